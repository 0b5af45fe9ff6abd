/*
 * Carries no data; subscribers act on receiving this type.
 */
package com.cyriro.graffiti.event

class UserInfoEditEvent : BaseEvent() {
}
