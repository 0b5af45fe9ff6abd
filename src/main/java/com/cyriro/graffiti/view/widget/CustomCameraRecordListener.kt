/*
 * Callbacks a camera recording component uses to report start, completion, file readiness, thread
 * end, captured image paths, errors and flash support.
 */
package com.cyriro.graffiti.view.widget

interface CustomCameraRecordListener {
    fun onRecordStart()
    fun onRecordComplete()
    fun onVideoFileReady()
    fun onCameraThreadFinish()
    fun onCapture(path: String)
    fun onError(e :Exception)
    fun onGetFlashSupport(hasFlashSupport: Boolean)
}
