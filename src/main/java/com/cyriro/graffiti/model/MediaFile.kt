/*
 * Holds a media file's path together with a playTime Long.
 */
package com.cyriro.graffiti.model

class MediaFile(var path: String, var playTime: Long)
