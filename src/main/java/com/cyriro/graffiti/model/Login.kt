/*
 * Holds a login response: the login value, a new-notification value, and the user's record.
 */
package com.cyriro.graffiti.model

data class Login(var new_notification: String, var login: String, var user_info: User) : BaseModel()
