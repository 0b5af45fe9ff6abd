/*
 * Carries an Int position to subscribers posted through EventManager.
 */
package com.cyriro.graffiti.event

class FeedDeleteEvent(val position: Int) : BaseEvent() {
}
