/*
 * Draws a pill-shaped progress bar whose fill grows from the left, with leaf bitmaps drifting
 * leftward on a sine path ahead of the fill and a ring-and-disc cap on the right. onSizeChanged
 * derives the radii and lengths from the width and builds the leaves. setCurrentProgress turns
 * 0–100 into a fill length and invalidates, and onDraw reads both. Leaf positions come from the
 * clock, but onDraw never invalidates itself, so leaves move only when something else triggers a
 * redraw.
 */
package com.belrotix.inenglish.ui.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.belrotix.inenglish.R

import java.util.Random

class ProgressBarView  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private val FIRST_COLOR = -0x158EF
    private val SECOND_COLOR = -0x41C64

    private val progressPadding = 30
    private val maxProgress = 100
    private val paint = Paint()
    private val rectF = RectF()
    /**
     * Fill length in pixels; onDraw clamps it to mFirstWidth and keeps the clamped value.
     */
    private var currentValue=0f
    private var mFirstRadius=0
    private var mSecondRadius=0
    private var mHeight = 0
    private var mFirstWidth = 0
    private var mSecondWidth = 0
    private lateinit var mLeafInfos:List<Leaf>
    private val leafBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.moments_icon)
    private var mLeafWidth =leafBitmap.width
    private var mLeafHeight =leafBitmap.height

    init {
        paint.style = Paint.Style.FILL
        paint.color = FIRST_COLOR
        paint.isAntiAlias = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        this.mHeight=h
        this.mSecondWidth=w
        // The outer radius is a tenth of the width: for w = 1000, mSecondRadius = 50, mFirstWidth
        // = 1000 - 30 - 50 = 920 and mFirstRadius = 50 - 30 = 20.
        mSecondRadius=(1.0f * w / 5 / 2).toInt()
        mFirstWidth=w-progressPadding- mSecondRadius

        mFirstRadius = mSecondRadius - progressPadding
        var leafFactory = LeafFactory(mFirstRadius - mLeafWidth, 6)
        mLeafInfos = leafFactory.generateLeafs()
    }

    /**
     * Values over 100 are ignored, and 50 on a 920-pixel track gives 460. Before the first layout
     * mFirstWidth is 0, so the fill stays 0 and is not rescaled when the size is later set.
     */
    fun setCurrentProgress(currentProgress: Float) {
        if (currentProgress > maxProgress) return
        currentValue = (currentProgress / maxProgress) * mFirstWidth

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //把画布的起点平移到垂直居中的地方
        canvas.translate(mSecondRadius.toFloat(), mHeight / 2f)
        // 内层第二个ring
        paint.style = Paint.Style.FILL
        // The origin is now the centre of the left semicircle. The pill is that half disc, a right
        // half disc centred at mSecondWidth - 2 * mSecondRadius, and the rectangle between them.
        paint.color = SECOND_COLOR
        rectF.left = (-mSecondRadius).toFloat()
        rectF.top = (-mSecondRadius).toFloat()
        rectF.right = mSecondRadius.toFloat()
        rectF.bottom = mSecondRadius.toFloat()
        canvas.drawArc(rectF, 90f, 180f, false, paint)

        rectF.left = mSecondWidth - 3f * mSecondRadius
        rectF.top = (-mSecondRadius).toFloat()
        rectF.right = mSecondWidth - mSecondRadius.toFloat()
        rectF.bottom = mSecondRadius.toFloat()
        //画右半圆
        canvas.drawArc(rectF, -90f, 180f, false, paint)
        rectF.left = 0f
        rectF.top = (-mSecondRadius).toFloat()
        rectF.right = mSecondWidth - 2f * mSecondRadius//确定内心矩形的上下左右坐标
        rectF.bottom = mSecondRadius.toFloat()
        //画中间的矩形
        canvas.drawRect(rectF, paint)

        // 内部第一个ring
        paint.color = FIRST_COLOR

        // While the fill is shorter than the inner radius, only a slice of the left inner circle
        // is filled. With mFirstRadius = 20 and currentValue = 10, to = 10 and acos(10 / 20) is 60
        // degrees. The arc then spans 120 to 240 degrees, closed by its chord at x = -10.
        val to = when (mFirstRadius - currentValue > 0) {
            true -> mFirstRadius - currentValue
            else -> 0f
        }
        val toDegrees = Math.toDegrees(Math.acos(to.toDouble() / mFirstRadius)).toFloat()
        rectF.left = (-mFirstRadius).toFloat()
        rectF.top = (-mFirstRadius).toFloat()
        rectF.right = mFirstRadius.toFloat()
        rectF.bottom = mFirstRadius.toFloat()
        //画左侧已完成部分的弧形
        canvas.drawArc(rectF, 180f - toDegrees, 2 * toDegrees, false, paint)


        // From the inner radius on, the left half disc is whole, and a rectangle runs from its
        // centre to currentValue - mFirstRadius.
        if (currentValue >= mFirstRadius) {
            currentValue = if (currentValue > mFirstWidth) mFirstWidth.toFloat() else  currentValue
            rectF.left = 0f
            rectF.top = (-mFirstRadius).toFloat()
            rectF.right =  (currentValue - mFirstRadius)
            rectF.bottom = (mFirstRadius).toFloat()

            canvas.drawRect(rectF, paint)
        }

        // 画叶子
        if (currentValue > 0 && currentValue < mFirstWidth) {

            val currentTimeMillis = System.currentTimeMillis()

            for (leaf: Leaf in mLeafInfos) {
                // Milliseconds into this leaf's cycle; the random startTime shifts each leaf
                // within the shared period. x runs leftward from mFirstWidth - mFirstRadius,
                // covering mFirstWidth per cycle.
                val mover = ((currentTimeMillis - leaf.startTime) % Leaf.CIRCLE_TIME).toInt()
                //初始位置，动画位移
                leaf.x = mFirstWidth - mFirstRadius -mover * (mFirstWidth * 1.0F / Leaf.CIRCLE_TIME)

                //过界了，跳过这片叶子
                if (leaf.x + mFirstRadius + mLeafWidth  < currentValue) {
                    // The leaf's right edge is behind the fill front, so it is not drawn.
                    continue
                }
                //这里的Math.Sin()得到的结果是[-1,1],偏移角度由8种状态，振幅由3种状态
                leaf.y = (leaf.amplitude * Math.sin(2 * Math.PI / Leaf.CIRCLE_TIME * mover + leaf.phaseOffeset)).toFloat()
                //矩阵操作，可以让图片旋转，平移和缩放
                val matrix = Matrix()
                // y is the amplitude times a sine of one turn per CIRCLE_TIME, plus phaseOffeset
                // in radians. The bitmap is moved there, then rotated about its centre by plus or
                // minus x modulo 360 degrees, so its spin follows its horizontal position.
                matrix.postTranslate(leaf.x, leaf.y)//每个Bitmap每次在不同的位置
                //顺时针或逆时针，leaf.x是当前的位置，mLeafWidth/2，mLeafHeight/2是Bitmap的中心位置
                matrix.postRotate((if (leaf.rotateOrientation) leaf.x else -leaf.x) % 360, leaf.x + (mLeafWidth / 2), leaf.y + (mLeafHeight / 2))

                canvas.drawBitmap(leafBitmap, matrix, paint)
            }
        }

        //右侧白色圆环
        val circleX = mSecondWidth - 2f * mSecondRadius
        // A 10-pixel white ring around a disc 5 pixels smaller, drawn last over the right
        // semicircle.
        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 10f
        canvas.drawCircle(circleX, 0f, mSecondRadius.toFloat(), paint)

        //右侧粉色实心圆
        paint.style = Paint.Style.FILL
        paint.color = -0x32EA8
        canvas.drawCircle(circleX, 0f, (mSecondRadius - 5).toFloat(), paint)
    }


    class LeafFactory(private val mHeight: Int, private val mLeafSize: Int) {
        private val random = Random()
        var randomValue = 0

        fun generateLeafs(): List<Leaf> {
            val leafs: MutableList<Leaf> = ArrayList()
            for (i in 0 until mLeafSize) {
                leafs.add(generateLeaf())
            }
            return leafs
        }

        private fun generateLeaf(): Leaf {
            val leaf: Leaf = Leaf()
            // nextInt(3) gives 0, 1 or 2, matched to Amplitude for a third, two thirds or all of
            // mHeight. Here mHeight is the largest amplitude, not the view height.
            randomValue = random.nextInt(3)
            if (randomValue == Amplitude.SMALL) {
                leaf.amplitude = (1.0f * mHeight / 3).toInt()
            } else if (randomValue == Amplitude.MIDDLE) {
                leaf.amplitude = (2.0f * mHeight / 3).toInt()
            } else if (randomValue == Amplitude.LARGE) {
                leaf.amplitude = (3.0f * mHeight / 3).toInt()
            }
            leaf.startTime = random.nextInt(Leaf.CIRCLE_TIME.toInt()).toLong()
            leaf.phaseOffeset = random.nextInt(8)
            leaf.rotateOrientation = random.nextBoolean()
            return leaf
        }
    }

    //振幅等级
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Amplitude {
        companion object {
            var SMALL = 0
            var MIDDLE = 1
            var LARGE = 2
        }
    }


    //水滴的类
    class Leaf {
        /**
         * 坐标
         */
        var x:Float =0.toFloat()
        var y:Float =0.toFloat()
        /**
         * 振幅
         */
        var amplitude: Int = 0
        /**
         * 偏移角度
         */
        var phaseOffeset: Int = 0
        /**
         * 开始时间
         */
        var startTime: Long = 0
        /**
         * 旋转的方向
         */
        var rotateOrientation:Boolean = false
        override fun toString(): String {
            return "Leaf{" +
                    "amplitude=" + amplitude +
                    ", phaseOffeset=" + phaseOffeset +
                    ", rotateOrientation=" + rotateOrientation +
                    ", startTime=" + startTime +
                    ", x=" + x +
                    ", y=" + y +
                    '}'
        }

        /**
         * One period in milliseconds shared by every leaf; changing it alters all leaves' speed
         * and sine frequency together.
         */
        companion object {
            /**
             * 运动周期
             */
            var CIRCLE_TIME: Long = 3000
        }
    }


}
