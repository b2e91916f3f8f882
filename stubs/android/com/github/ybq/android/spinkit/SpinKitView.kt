// Stand-in for the SpinKit library (com.github.ybq), which no registry serves.
package com.github.ybq.android.spinkit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A spinning arc, redrawn while the view is shown.
 */
class SpinKitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8f
        // Fixed colour and shape: this stub ignores attrs, unlike the real view, which reads
        // SpinKit_Style and SpinKit_Color.
        color = Color.parseColor("#29D0C5")
    }
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bounds.set(8f, 8f, width - 8f, height - 8f)
        val start = (System.currentTimeMillis() % 1000) * 360f / 1000
        canvas.drawArc(bounds, start, 270f, false, paint)
        if (visibility == VISIBLE) postInvalidateDelayed(16)
    }
}
