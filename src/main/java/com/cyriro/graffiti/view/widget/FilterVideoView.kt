/*
 * A GPU player view whose surface-size callback has an empty body with no super call, so size
 * changes run none of the parent's handling.
 */
package com.cyriro.graffiti.view.widget

import android.content.Context
import android.util.AttributeSet
import com.daasuu.gpuv.player.GPUPlayerView

class FilterVideoView: GPUPlayerView{

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun onSurfaceSizeChanged(width: Int, height: Int) {

    }
}
