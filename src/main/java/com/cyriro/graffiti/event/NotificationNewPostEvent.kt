/*
 * Carries no fields; its type alone is the message delivered.
 */
package com.cyriro.graffiti.event

class NotificationNewPostEvent : BaseEvent() {
}
