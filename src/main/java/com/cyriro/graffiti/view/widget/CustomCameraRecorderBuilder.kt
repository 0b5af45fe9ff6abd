/*
 * Fluent builder: each setter stores one setting and returns the builder. build hands all the
 * settings to a new CustomCameraRecorder, which starts opening the camera straight away. The
 * defaults are a 1280x720 camera size, 720x1280 video, the back lens and no listener.
 */
package com.cyriro.graffiti.view.widget

import android.app.Activity
import android.opengl.GLSurfaceView

import com.daasuu.gpuv.camerarecorder.LensFacing

/**
 * Collects the settings of a CustomCameraRecorder. Camera sizes are landscape (sensor), video
 * sizes portrait.
 */
class CustomCameraRecorderBuilder(private val activity: Activity?, private val glSurfaceView: GLSurfaceView) {

    private var listener: CustomCameraRecordListener? = null
    private var cameraWidth = 1280
    private var cameraHeight = 720
    private var videoWidth = 720
    private var videoHeight = 1280
    private var lensFacing = LensFacing.BACK

    fun cameraRecordListener(listener: CustomCameraRecordListener): CustomCameraRecorderBuilder {
        this.listener = listener
        return this
    }

    fun cameraSize(width: Int, height: Int): CustomCameraRecorderBuilder {
        cameraWidth = width
        cameraHeight = height
        return this
    }

    fun videoSize(width: Int, height: Int): CustomCameraRecorderBuilder {
        videoWidth = width
        videoHeight = height
        return this
    }

    fun lensFacing(lensFacing: LensFacing): CustomCameraRecorderBuilder {
        this.lensFacing = lensFacing
        return this
    }

    /**
     * Each call makes another recorder with its own camera thread.
     */
    fun build(): CustomCameraRecorder {
        // Without an activity, the GLSurfaceView's own context is used.
        return CustomCameraRecorder(
            activity ?: glSurfaceView.context, glSurfaceView, listener,
            cameraWidth, cameraHeight, videoWidth, videoHeight, lensFacing
        )
    }
}
