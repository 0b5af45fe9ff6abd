/*
 * Serializable base class that Comment, DrawModel and Feed extend.
 */
package com.cyriro.graffiti.model

import java.io.Serializable

open class BaseModel : Serializable
