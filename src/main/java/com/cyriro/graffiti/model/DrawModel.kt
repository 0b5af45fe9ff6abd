/*
 * Pairs a drawn Path with the Paint used to render it.
 */
package com.cyriro.graffiti.model

import android.graphics.Paint
import android.graphics.Path

data class DrawModel(var path: Path, var linePaint: Paint) : BaseModel()
