// Stands in for GPUVideo-android's com.daasuu.gpuv.egl.filter classes: each filter keeps the values
// set on it by name; no GL shader runs here.
package com.daasuu.gpuv.egl.filter

open class GlFilter {
    /**
     * This map belongs only to this stub. The library's filters keep these values in fields that
     * feed their shaders when a frame is drawn, and have no such map.
     */
    val parameters = LinkedHashMap<String, Float>()
}

open class GlFilterGroup(vararg filters: GlFilter) : GlFilter() {
    val filters: List<GlFilter> = filters.toList()
}

class GlRGBFilter : GlFilter() {
    fun setRed(red: Float) { parameters["red"] = red }
    fun setGreen(green: Float) { parameters["green"] = green }
    fun setBlue(blue: Float) { parameters["blue"] = blue }
}

class GlSaturationFilter : GlFilter() {
    fun setSaturation(saturation: Float) { parameters["saturation"] = saturation }
}

class GlContrastFilter : GlFilter() {
    fun setContrast(contrast: Float) { parameters["contrast"] = contrast }
}

class GlBrightnessFilter : GlFilter() {
    fun setBrightness(brightness: Float) { parameters["brightness"] = brightness }
}

class GlVibranceFilter : GlFilter() {
    fun setVibrance(vibrance: Float) { parameters["vibrance"] = vibrance }
}

class GlVignetteFilter : GlFilter() {
    fun setVignetteStart(start: Float) { parameters["vignetteStart"] = start }
    fun setVignetteEnd(end: Float) { parameters["vignetteEnd"] = end }
}

class GlGaussianBlurFilter : GlFilter() {
    fun setBlurSize(blurSize: Float) { parameters["blurSize"] = blurSize }
}

class GlZoomBlurFilter : GlFilter() {
    fun setBlurSize(blurSize: Float) { parameters["blurSize"] = blurSize }
}

class GlBoxBlurFilter : GlFilter() {
    fun setBlurSize(blurSize: Float) { parameters["blurSize"] = blurSize }
}

class GlBulgeDistortionFilter : GlFilter() {
    fun setRadius(radius: Float) { parameters["radius"] = radius }
    fun setScale(scale: Float) { parameters["scale"] = scale }
}

class GlExposureFilter : GlFilter() {
    fun setExposure(exposure: Float) { parameters["exposure"] = exposure }
}

class GlGammaFilter : GlFilter() {
    fun setGamma(gamma: Float) { parameters["gamma"] = gamma }
}

class GlHazeFilter : GlFilter() {
    fun setDistance(distance: Float) { parameters["distance"] = distance }
    fun setSlope(slope: Float) { parameters["slope"] = slope }
}

class GlHighlightShadowFilter : GlFilter() {
    fun setHighlights(highlights: Float) { parameters["highlights"] = highlights }
    fun setShadows(shadows: Float) { parameters["shadows"] = shadows }
}

class GlHueFilter : GlFilter() {
    fun setHue(hue: Float) { parameters["hue"] = hue }
}

class GlPixelationFilter : GlFilter() {
    fun setPixel(pixel: Float) { parameters["pixel"] = pixel }
}

class GlSharpenFilter : GlFilter() {
    fun setSharpness(sharpness: Float) { parameters["sharpness"] = sharpness }
}
