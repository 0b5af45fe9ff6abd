/*
 * Relays a request code, result code and nullable Intent through EventManager.
 */
package com.cyriro.graffiti.event

import android.content.Intent

class MediaActivityResultEvent(val requestCode: Int , val resultCode: Int, val data: Intent?) : BaseEvent() {
}
