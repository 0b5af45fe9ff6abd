/*
 * Pairs a location's name with its address as a BaseModel data class.
 */
package com.cyriro.graffiti.model

data class LocationTag(var name: String, var address: String) : BaseModel()
