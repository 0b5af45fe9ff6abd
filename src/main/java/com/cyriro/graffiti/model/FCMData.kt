/*
 * Mutable holder for title, type, post_idx, reaction_character and url strings.
 */
package com.cyriro.graffiti.model

class FCMData(var title: String,
              var type: String,
              var post_idx: String,
              var reaction_character: String,
              var url: String)
