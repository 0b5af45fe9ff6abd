/*
 * Carries a title and an id string to subscribers via EventManager.
 */
package com.cyriro.graffiti.event

class AlbumSelectEvent (val title: String, val id: String) : BaseEvent() {
}
