/*
 * Data model pairing a mutable version code with a mutable importance string.
 */
package com.cyriro.graffiti.model

data class Version(
        var version_code: String,
        var importance: String
) : BaseModel()
