/*
 * Carries a post type string and a Post object through EventManager.
 */
package com.cyriro.graffiti.event

import com.cyriro.graffiti.model.Post

class PostUploadCompletedEvent(val postType: String, val postData: Post) : BaseEvent() {
}
