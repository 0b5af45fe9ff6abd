/*
 * Post detail record whose fields are all strings except the integer comment count.
 */
package com.cyriro.graffiti.model

data class DetailInfo(var media: String, var text: String, var nickname: String,
                      var user_idx: String, var datetime: String, var location_tag: String,
                      var type: String, var comment_count: Int)
