/*
 * Carries a mode string to subscribers posted through EventManager.
 */
package com.cyriro.graffiti.event

class CameraModeChanged(val mode: String) : BaseEvent() {
}
