/*
 * Carries a type string and a path string through EventManager.
 */
package com.cyriro.graffiti.event

class MediaSelectEvent(val type: String, val path : String) : BaseEvent() {
}
