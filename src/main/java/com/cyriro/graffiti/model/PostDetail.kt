/*
 * Groups one DetailInfo with an ArrayList of Comment records.
 */
package com.cyriro.graffiti.model

data class PostDetail(var detail_info: DetailInfo,
                      var comment: ArrayList<Comment>)
