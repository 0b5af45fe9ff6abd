/*
 * Shows the filtered result bitmap in the photo view on the UI thread and reapplies the saved zoom
 * level.
 */
package com.cyriro.graffiti.view.fragment

class VideoFilterSelectRunnable(private val fragment: MediaEditFragment) : Runnable {

    override fun run() {
        fragment.runOnUiThread {
            // A null resultImage passes null to setImageBitmap.
            fragment.ivPhoto.setImageBitmap(fragment.resultImage?.bitmapWithFilterApplied)
            fragment.ivPhoto.zoomTo(fragment.imageZoomLev, false)
        }
    }
}
