/*
 * Comment record with its index, author index and nickname, text and timestamp.
 */
package com.cyriro.graffiti.model

data class Comment(
    var idx: String,
    var user_idx: String,
    var text: String,
    var datetime: String,
    var nickname: String) : BaseModel()
