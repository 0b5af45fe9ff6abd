/*
 * Event subclass of BaseEvent that carries no fields of its own.
 */
package com.cyriro.graffiti.model

import com.cyriro.graffiti.event.BaseEvent

class CommentDeleteEvent : BaseEvent()
