/*
 * Carries an Int size value to subscribers through EventManager.
 */
package com.cyriro.graffiti.event

class GetCardSizeEvent(val size: Int) : BaseEvent() {
}
