/*
 * Event subclass carrying a read-only position and an integer value.
 */
package com.cyriro.graffiti.model

import com.cyriro.graffiti.event.BaseEvent

class CommentUpdateEvent(val position: Int, val value: Int) : BaseEvent()
