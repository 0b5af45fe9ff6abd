/*
 * Holds an album's title, id, total count and path, all as strings.
 */
package com.cyriro.graffiti.model

class AlbumTitleModel(val title: String, val id: String, val totalCount: String, val path: String)
