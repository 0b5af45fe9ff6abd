/*
 * Data-free event; subscribers react only to its arrival.
 */
package com.cyriro.graffiti.event

class NotificationEvent : BaseEvent() {
}
