/*
 * Field-less event; subscribers handle it purely by its type.
 */
package com.cyriro.graffiti.event

class UserLogoutEvent : BaseEvent() {
}
