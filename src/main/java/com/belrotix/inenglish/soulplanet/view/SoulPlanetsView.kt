/*
 * Holds one child for each adapter position, created when the adapter is set, and places them in
 * onLayout on points of a unit sphere. x and y give the position, and z sets scale, alpha and
 * translationZ. Nothing rotates; positions depend only on index and count. Each child's click
 * listener reads onTagClickListener when it is tapped, so the listener may be set before or after
 * the adapter.
 */
package com.belrotix.inenglish.soulplanet.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.belrotix.inenglish.soulplanet.adapter.PlanetAdapter
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Lays every view of its adapter out on a sphere seen from the front: nearer planets are larger and
 * drawn over farther ones, and a tap on one reports its position.
 */
class SoulPlanetsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private var adapter: PlanetAdapter? = null
    private var onTagClickListener: OnTagClickListener? = null

    fun setAdapter(adapter: PlanetAdapter) {
        this.adapter = adapter
        removeAllViews()
        for (position in 0 until adapter.getCount()) {
            val view = adapter.getView(context, position, this)
            // Popularity picks a colour by taking it modulo the five theme colours, so 7 gives
            // index 2. Popularity is expected to be zero or more.
            adapter.onThemeColorChanged(view, THEME_COLORS[adapter.getPopularity(position) % THEME_COLORS.size])
            view.setOnClickListener { onTagClickListener?.onItemClick(this, it, position) }
            addView(view)
        }
    }

    fun setOnTagClickListener(listener: OnTagClickListener) {
        onTagClickListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val count = childCount
        // The smaller side bounds the sphere, so it fits in a view that is not square.
        val radius = min(r - l, b - t) / 2f
        val centerX = (r - l) / 2f
        val centerY = (b - t) / 2f
        for (index in 0 until count) {
            // Even spread over the sphere: the index gives the height, the golden angle the turn.
            val polar = acos(1 - 2 * (index + 0.5) / count)
            // With a count of 4, sqrt(4π) ≈ 3.54, so index 0 turns about 2.56 rad.
            val azimuth = sqrt(count * PI) * polar
            val x = (sin(polar) * cos(azimuth)).toFloat()
            val y = cos(polar).toFloat()
            val z = (sin(polar) * sin(azimuth)).toFloat()
            val child = getChildAt(index)
            // A z of -1 (the back) gives scale 0.6 and alpha 0.4; a z of 1 (the front) gives 1.0
            // for both.
            val scale = 0.6f + 0.4f * (z + 1) / 2
            child.scaleX = scale
            child.scaleY = scale
            child.alpha = 0.4f + 0.6f * (z + 1) / 2
            // translationZ orders the drawing so front planets cover back ones; its range is only
            // ±1 px.
            child.translationZ = z
            // The radius is shrunk by half the child's size, so an x of 1 puts the child's right
            // edge exactly at centerX + radius.
            val left = (centerX + x * (radius - child.measuredWidth / 2f) - child.measuredWidth / 2f).toInt()
            val top = (centerY + y * (radius - child.measuredHeight / 2f) - child.measuredHeight / 2f).toInt()
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }

    interface OnTagClickListener {
        fun onItemClick(group: ViewGroup?, view: View?, position: Int)
    }

    companion object {
        private val THEME_COLORS = intArrayOf(Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA)
    }
}
