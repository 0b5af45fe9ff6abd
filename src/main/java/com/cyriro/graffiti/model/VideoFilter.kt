/*
 * Turns one MediaFilter's adjustment values into a GPU video filter chain. buildFilters creates
 * one configured library filter per adjustment, converts each value with toFloat, and returns them
 * in a fixed order from RGB through sharpen. VideoFilter wraps that array in an inner
 * GlFilterGroup and hands that group to its own GlFilterGroup constructor, so each frame passes
 * through every adjustment in the array's order. All settings are read once at construction, so
 * later changes to the MediaFilter do not reach an existing VideoFilter.
 */
package com.cyriro.graffiti.model

import com.daasuu.gpuv.egl.filter.GlBoxBlurFilter
import com.daasuu.gpuv.egl.filter.GlBrightnessFilter
import com.daasuu.gpuv.egl.filter.GlBulgeDistortionFilter
import com.daasuu.gpuv.egl.filter.GlContrastFilter
import com.daasuu.gpuv.egl.filter.GlExposureFilter
import com.daasuu.gpuv.egl.filter.GlFilter
import com.daasuu.gpuv.egl.filter.GlFilterGroup
import com.daasuu.gpuv.egl.filter.GlGammaFilter
import com.daasuu.gpuv.egl.filter.GlGaussianBlurFilter
import com.daasuu.gpuv.egl.filter.GlHazeFilter
import com.daasuu.gpuv.egl.filter.GlHighlightShadowFilter
import com.daasuu.gpuv.egl.filter.GlHueFilter
import com.daasuu.gpuv.egl.filter.GlPixelationFilter
import com.daasuu.gpuv.egl.filter.GlRGBFilter
import com.daasuu.gpuv.egl.filter.GlSaturationFilter
import com.daasuu.gpuv.egl.filter.GlSharpenFilter
import com.daasuu.gpuv.egl.filter.GlVibranceFilter
import com.daasuu.gpuv.egl.filter.GlVignetteFilter
import com.daasuu.gpuv.egl.filter.GlZoomBlurFilter

/**
 * The outer group gets a single child, which is the inner group holding all the built filters in
 * order.
 */
class VideoFilter(filterData: MediaFilter) : GlFilterGroup(
    GlFilterGroup(*buildFilters(filterData))
)

/**
 * Order matters here, because each filter works on the previous one's output, so moving an entry
 * changes the final image.
 */
private fun buildFilters(filterData: MediaFilter): Array<GlFilter> {
    return arrayOf(
        GlRGBFilter().apply {
            setRed(filterData.red.toFloat())
            setGreen(filterData.green.toFloat())
            setBlue(filterData.blue.toFloat())
        },

        GlSaturationFilter().apply {
            setSaturation(filterData.saturation.toFloat())
        },
        GlContrastFilter().apply {
            setContrast(filterData.contrast.toFloat())
        },
        GlBrightnessFilter().apply {
            setBrightness(filterData.brightness.toFloat())
        },
        GlVibranceFilter().apply {
            setVibrance(filterData.vibrance.toFloat())
        },

        GlVignetteFilter().apply {
            // The vignette value moves the start inward from a fixed end of 0.9; for example, 0.3
            // gives a start of 0.6, and 0.0 makes the start equal the end.
            setVignetteStart(0.9f - filterData.vignette.toFloat())
            setVignetteEnd(0.9f)
        },

        GlGaussianBlurFilter().apply {
            // Only this blur is scaled down, so a stored 5 becomes a blur size of 0.5.
            setBlurSize(filterData.gaussian_blur.toFloat() / 10)
        },
        GlZoomBlurFilter().apply {
            setBlurSize(filterData.zoom_blur.toFloat())
        },
        GlBoxBlurFilter().apply {
            setBlurSize(filterData.box_blur.toFloat())
        },

        GlBulgeDistortionFilter().apply {
            setRadius(filterData.bulge_distortion_radius.toFloat())
            setScale(filterData.bulge_distortion_scale.toFloat())
        },

        GlExposureFilter().apply {
            setExposure(filterData.exposure.toFloat())
        },
        GlGammaFilter().apply {
            setGamma(filterData.gamma.toFloat())
        },
        GlHazeFilter().apply {
            setDistance(filterData.haze_distance.toFloat())
            setSlope(filterData.haze_slope.toFloat())
        },
        GlHighlightShadowFilter().apply {
            setHighlights(filterData.highlight.toFloat())
            setShadows(filterData.shadow.toFloat())
        },
        GlHueFilter().apply {
            setHue(filterData.hue.toFloat())
        },
        GlPixelationFilter().apply {
            setPixel(filterData.pixelation.toFloat())
        },
        GlSharpenFilter().apply {
            setSharpness(filterData.sharpen.toFloat())
        }
    )
}
