/*
 * Carries no fields; posting it is the signal itself.
 */
package com.cyriro.graffiti.event

class VideoTrimStartEvent : BaseEvent() {
}
