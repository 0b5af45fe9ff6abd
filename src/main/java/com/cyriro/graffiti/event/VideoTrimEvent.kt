/*
 * Carries a path string to subscribers posted through EventManager.
 */
package com.cyriro.graffiti.event

class VideoTrimEvent(val path : String) : BaseEvent() {
}
