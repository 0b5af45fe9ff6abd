// Stand-in for GPUImage's offscreen renderer: the device draws a filtered photo through its GPU (EGL), which
// Robolectric lacks, so the photo comes back as it was given, unfiltered. Registered in robolectric.properties.
package com.cyriro.graffiti.stub

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.GPUImage
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GPUImage::class)
class ShadowGPUImage {
    /**
     * Ignores recycle; GPUImage recycles the input bitmap when it is true.
     */
    @Implementation
    fun getBitmapWithFilterApplied(bitmap: Bitmap, recycle: Boolean): Bitmap = bitmap
}
