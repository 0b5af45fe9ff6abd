/*
 * Records a reaction type with its count and a checked flag stored as a string.
 */
package com.cyriro.graffiti.model

data class Reaction(var type: Int,
                    var checked: String,
                    var count: Int): BaseModel()
