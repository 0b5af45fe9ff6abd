/*
 * Wraps a mutable list of Post items as a serializable model.
 */
package com.cyriro.graffiti.model

import java.util.ArrayList

data class Feed(var feed: ArrayList<Post>) : BaseModel()
