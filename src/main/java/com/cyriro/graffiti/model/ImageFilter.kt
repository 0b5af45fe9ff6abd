/*
 * Builds a single GPUImage filter chain from one MediaFilter preset by parsing each string setting
 * with toFloat and adding seventeen filters to this group during construction. The group runs its
 * filters in the order they are added, so every stage works on the output of the one before it,
 * and reordering the addFilter calls changes the result. A setting that toFloat cannot parse
 * throws NumberFormatException here, before any filter is used. Nothing needs to be called after
 * construction.
 */
package com.cyriro.graffiti.model

import android.graphics.PointF
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class ImageFilter(filterData: MediaFilter) : GPUImageFilterGroup() {

    init {

        // The single-value filters reuse num as a scratch holder, while filters with several
        // parameters take their converted values inline.
        var num: Float

        num = filterData.red.toFloat()
        // GPUImageRGBFilter multiplies each colour channel by its factor, so a value of 1 leaves
        // that channel unchanged.
        val filter_RGB = GPUImageRGBFilter(num, filterData.green.toFloat(), filterData.blue.toFloat())
        addFilter(filter_RGB)

        num = filterData.saturation.toFloat()
        val filter_Saturation = GPUImageSaturationFilter(num)
        addFilter(filter_Saturation)

        num = filterData.contrast.toFloat()
        val filter_Contrast = GPUImageContrastFilter(num)
        addFilter(filter_Contrast)

        num = filterData.brightness.toFloat()
        val filter_Brightness = GPUImageBrightnessFilter(num)
        addFilter(filter_Brightness)

        num = filterData.vibrance.toFloat()
        val filter_Vibrance = GPUImageVibranceFilter(num)
        addFilter(filter_Vibrance)

        // The vignette is centred at texture coordinate (0.5, 0.5) and fades to black. Its start
        // is 0.9 minus the setting and its end is fixed at 0.9. For example, a vignette of "0.3"
        // starts the darkening at 0.6, while "0" makes start and end both 0.9.
        val filter_Vignette = GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0.0f, 0.0f, 0.0f), 0.9f - filterData.vignette.toFloat(), 0.9f)
        addFilter(filter_Vignette)

        num = filterData.gaussian_blur.toFloat()
        val filter_GaussianBlur = GPUImageGaussianBlurFilter(num)
        addFilter(filter_GaussianBlur)

        num = filterData.zoom_blur.toFloat()
        // The zoom blur radiates from the centre of the image.
        val filter_ZoomBlur = GPUImageZoomBlurFilter(PointF(0.5f, 0.5f), num)
        addFilter(filter_ZoomBlur)

        num = filterData.box_blur.toFloat()
        val filter_BoxBlur = GPUImageBoxBlurFilter(num)
        addFilter(filter_BoxBlur)

        // The arguments are radius, then scale, then the centre point.
        val filter_BulgeDistortion = GPUImageBulgeDistortionFilter(filterData.bulge_distortion_radius.toFloat(), filterData.bulge_distortion_scale.toFloat(), PointF(0.5f, 0.5f))
        addFilter(filter_BulgeDistortion)

        val filter_Exposure = GPUImageExposureFilter(filterData.exposure.toFloat())
        addFilter(filter_Exposure)

        val filter_Gamma = GPUImageGammaFilter(filterData.gamma.toFloat())
        addFilter(filter_Gamma)

        val filter_Haze = GPUImageHazeFilter(filterData.haze_distance.toFloat(), filterData.haze_slope.toFloat())
        addFilter(filter_Haze)

        // This constructor takes shadows first and highlights second, which is the reverse of the
        // field order in MediaFilter.
        val filter_Highlight = GPUImageHighlightShadowFilter(filterData.shadow.toFloat(), filterData.highlight.toFloat())
        addFilter(filter_Highlight)

        num = filterData.hue.toFloat()
        val filter_Hue = GPUImageHueFilter(num)
        addFilter(filter_Hue)

        val filter_Pixelation = GPUImagePixelationFilter()
        // The pixel size is set through setPixel after the filter is built, not passed to the
        // constructor.
        filter_Pixelation.setPixel(filterData.pixelation.toFloat())
        addFilter(filter_Pixelation)

        num = filterData.sharpen.toFloat()
        val filter_Sharpen = GPUImageSharpenFilter(num)
        addFilter(filter_Sharpen)

    }
}
