/*
 * Holds one post as a data record; media, video preview and location fields may be null, and it
 * carries its Reaction list plus report and comment counts.
 */
package com.cyriro.graffiti.model

data class Post(var post_idx: String,
                var post_user_idx: String,
                var pretty_time: String,
                var step: String,
                var text: String,
                var media_filename: String?,
                var video_preview_filename: String?,
                var bg_color: String,
                var location_tag: String?,
                var nickname: String,
                var reaction: ArrayList<Reaction>,
                var report_count: Int,
                var comment_count: Int): BaseModel()
