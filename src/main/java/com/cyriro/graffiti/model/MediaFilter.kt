/*
 * Holds one filter preset: its idx, name and path, plus colour, blur, distortion and white-balance
 * settings. ImageFilter converts the numeric settings to Float to configure its filters.
 */
package com.cyriro.graffiti.model

/**
 * Every setting is stored as a String, so a value that toFloat cannot parse makes ImageFilter
 * construction throw.
 */
class MediaFilter(var idx: String, var name: String, var path: String,
                  var red: String, var green: String, var blue: String,
                  var saturation: String, var contrast: String, var brightness: String,
                  var vibrance: String, var vignette: String, var gaussian_blur: String,
                  var zoom_blur: String, var box_blur: String,
                  var bulge_distortion_radius: String, var bulge_distortion_scale: String,
                  var exposure: String, var gamma: String,
                  var haze_distance: String, var haze_slope: String,
                  var highlight: String,
                  var shadow: String,
                  var hue: String, var pixelation: String,
                  var sharpen: String,
                  var white_balance_temperature: String, var white_balance_tint: String) : BaseModel()
