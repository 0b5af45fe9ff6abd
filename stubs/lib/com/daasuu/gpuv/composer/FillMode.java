// Stands in for GPUVideo-android's com.daasuu.gpuv.composer.FillMode: how a composed frame fits the
// output.
package com.daasuu.gpuv.composer;

public enum FillMode {
    /**
     * Only this constant; the library also has PRESERVE_ASPECT_CROP and CUSTOM.
     */
    PRESERVE_ASPECT_FIT
}
