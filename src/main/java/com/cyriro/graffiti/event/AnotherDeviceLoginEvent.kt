/*
 * Carries no data; posting it alone signals subscribers of its type.
 */
package com.cyriro.graffiti.event

class AnotherDeviceLoginEvent : BaseEvent() {
}
