/*
 * Field-less event whose delivery by type is the entire signal.
 */
package com.cyriro.graffiti.event

class PostUploadStartEvent : BaseEvent() {
}
