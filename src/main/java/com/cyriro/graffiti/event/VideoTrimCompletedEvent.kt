/*
 * Carries a single path string to subscribers through EventManager.
 */
package com.cyriro.graffiti.event

class VideoTrimCompletedEvent(val path : String) : BaseEvent() {
}
