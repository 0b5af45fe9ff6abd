/*
 * An event carrying a read-only Int position and Long time.
 */
package com.cyriro.graffiti.model

import com.cyriro.graffiti.event.BaseEvent

class VideoSeekToEvent(val position: Int, val time: Long) : BaseEvent()
