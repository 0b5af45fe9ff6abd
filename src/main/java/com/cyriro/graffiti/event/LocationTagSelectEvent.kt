/*
 * Carries a single title string to subscribers through EventManager.
 */
package com.cyriro.graffiti.event

class LocationTagSelectEvent (val title: String) : BaseEvent() {
}
