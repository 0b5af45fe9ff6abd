/*
 * Carries a nullable action string and a Float distance through EventManager.
 */
package com.cyriro.graffiti.event

class UpdateLocationEvent(val action: String?, val distance: Float) : BaseEvent() {
}
