/*
 * Draws everything in onDraw with one shared Paint: an 8dp-radius dot centred horizontally near
 * the top, then the sign below it and the match text above. Each setter stores its value and
 * invalidates, so the next frame redraws.
 */
package com.belrotix.inenglish.soulplanet.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.belrotix.inenglish.soulplanet.utils.SizeUtils

/**
 * A planet: a dot in starColor (an RGB value) with its sign under it, and the match text, when
 * there is one, above it.
 */
class PlanetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var starColor = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }
    private var sign = ""
    private var match = ""
    private var matchColor = Color.WHITE
    private var hasShadow = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = SizeUtils.dp2px(context, 12f).toFloat()
    }

    fun setSign(sign: String) {
        this.sign = sign
        invalidate()
    }

    fun setHasShadow(hasShadow: Boolean) {
        this.hasShadow = hasShadow
        invalidate()
    }

    fun setMatch(match: String, color: String) {
        this.match = match
        // An empty colour keeps the previous match colour. A string that parseColor cannot read
        // throws IllegalArgumentException.
        if (color.isNotEmpty()) matchColor = Color.parseColor(color)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = SizeUtils.dp2px(context, 8f).toFloat()
        val cx = width / 2f
        val cy = paddingTop + radius
        // Rebuilt from red, green and blue only, so any alpha in starColor is dropped and the dot
        // is always opaque.
        paint.color = Color.rgb(Color.red(starColor), Color.green(starColor), Color.blue(starColor))
        // The glow takes the dot's own colour with a blur of half the radius.
        if (hasShadow) paint.setShadowLayer(radius / 2, 0f, 0f, paint.color) else paint.clearShadowLayer()
        canvas.drawCircle(cx, cy, radius, paint)
        // Cleared so that the texts are drawn without the glow.
        paint.clearShadowLayer()
        paint.color = Color.WHITE
        // The baseline sits 1.2 text sizes below the dot's bottom edge. At xhdpi, with a 16 px
        // radius and 24 px text, that is 60.8 px below paddingTop.
        canvas.drawText(sign, cx, cy + radius + paint.textSize * 1.2f, paint)
        if (match.isNotEmpty()) {
            paint.color = matchColor
            canvas.drawText(match, cx, cy - radius - paint.textSize / 2, paint)
        }
    }
}
