/*
 * Holds one notification as parsed from the server list; thumbnail and reaction fields are
 * nullable, and idx is the paging key.
 */
package com.cyriro.graffiti.model

class Notification (
        var idx: String,
        var title: String,
        var type: String,
        var date: String,
        var pretty_time: String,
        var group_date: String,
        var post_idx: String,
        var url: String,
        var thumbnail_filename: String?,
        var reaction_type: String?,
        var reaction_character: String?
) : BaseModel()
