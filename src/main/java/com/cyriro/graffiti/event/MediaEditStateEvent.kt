/*
 * Carries one Boolean flag, isEditing, to subscribers through EventManager.
 */
package com.cyriro.graffiti.event

class MediaEditStateEvent(val isEditing: Boolean) : BaseEvent() {
}
