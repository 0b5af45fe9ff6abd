/*
 * Carries one Boolean, noResultChk, to subscribers through EventManager.
 */
package com.cyriro.graffiti.event

class NotificationLoadCompleteEvent(val noResultChk: Boolean) : BaseEvent() {
}
