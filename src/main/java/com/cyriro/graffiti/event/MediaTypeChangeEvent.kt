/*
 * Carries a single type string to subscribers through EventManager.
 */
package com.cyriro.graffiti.event

class MediaTypeChangeEvent(val type: String) : BaseEvent() {
}
