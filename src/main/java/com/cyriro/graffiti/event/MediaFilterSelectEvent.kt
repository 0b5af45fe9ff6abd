/*
 * Carries a MediaFilter object to subscribers posted through EventManager.
 */
package com.cyriro.graffiti.event

import com.cyriro.graffiti.model.MediaFilter

class MediaFilterSelectEvent(val filterData : MediaFilter) : BaseEvent() {
}
