/*
 * Holds a user's profile as a data record; the push settings, birthday, gender and update_info are
 * all kept as plain strings.
 */
package com.cyriro.graffiti.model

data class User(var user_idx: String,
                var nickname: String,
                var update_info: String,
                var push_new_post: String,
                var push_reaction: String,
                var push_comment: String,
                var push_time: String,
                var phone_number: String,
                var birthday: String,
                var gender: String): BaseModel()
