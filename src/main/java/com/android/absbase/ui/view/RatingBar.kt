/*
 * Draws maxRating star bitmaps in a row, centred horizontally, and picks a full, half or empty
 * bitmap for each position by comparing it with rating. The star size comes from the measured
 * width and height, so onMeasure calls setMaxRating again to recompute it after each measure.
 * Until the view is measured, starSize is computed from zero dimensions.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.all.`in`.one.R

class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * The size of each star icon
     */
    private var starSize = 0

    /**
     * Space between star icons
     */
    private val starSpacing = 4

    /**
     * The rating value
     */
    private var rating = 0f

    /**
     * The total stars
     */
    private var maxRating = 0

    /**
     * The paint object that used to paint the icons
     */
    private var paint: Paint? = null

    private var measuredWidth = 0
    private var measuredHeight = 0

    private var drawFilter: PaintFlagsDrawFilter? = null

    private var starFullBitmap: Bitmap? = null
    private var starHalfBitmap: Bitmap? = null
    private var starEmptyBitmap: Bitmap? = null

    init {
        maxRating = 5
        // A new bar starts with every star full.
        rating = maxRating.toFloat()

        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint!!.isAntiAlias = true


        drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        starFullBitmap = BitmapFactory.decodeResource(resources, R.drawable.sc_ad_star)
        starHalfBitmap = BitmapFactory.decodeResource(resources, R.drawable.sc_star_half)
        starEmptyBitmap = BitmapFactory.decodeResource(resources, R.drawable.sc_star_blank)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredWidth = getMeasuredWidth()
        measuredHeight = getMeasuredHeight()
        setMaxRating(maxRating)
    }

    private var srcRect = Rect()
    private var destRect = Rect()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The whole star bitmap is scaled into each starSize square.
        srcRect = Rect(0, 0, starFullBitmap!!.width, starFullBitmap!!.height)
        // The destination rectangle is a starSize square that is shifted right for each star in
        // the loop below.
        destRect = Rect(0, 0, starSize, starSize)
        canvas.drawFilter = drawFilter
        // This centres the row. For example, width 200, starSize 36, 5 stars and spacing 4 take up
        // 180 + 16 = 196 pixels, so the row starts at left = 2.
        destRect.left = (measuredWidth - starSize * maxRating - starSpacing * (maxRating - 1)) / 2
        destRect.right = destRect.left + starSize
        for (i in 0 until maxRating) {
            if (i > 0) {
                destRect.left = destRect.right + starSpacing
                destRect.right = destRect.left + starSize
            }
            // Example for rating 3.5: i=2 gives 2.5 ≤ 3.5 and 3 > 3.5 is false, so the star is
            // full. i=3 gives 3.5 ≤ 3.5 and 4 > 3.5, so it is half. i=4 gives 4.5 > 3.5, so it is
            // empty. With rating 3.2, the star at i=3 is empty because 3.5 > 3.2.
            if (i + 0.5f <= rating)
                if (i + 1 > rating)
                    canvas.drawBitmap(starHalfBitmap!!, srcRect, destRect, paint)
                else
                    canvas.drawBitmap(starFullBitmap!!, srcRect, destRect, paint)
            else
                canvas.drawBitmap(starEmptyBitmap!!, srcRect, destRect, paint)
        }
    }

    fun setRating(rating: Float) {
        this.rating = rating
        // postInvalidate may be called from any thread and schedules a redraw on the UI thread.
        postInvalidate()
    }

    fun setMaxRating(maxRating: Int) {
        this.maxRating = maxRating
        // Integer division sets the width share per star, and the height caps it. For example,
        // width 200 and height 40 give (200 − 16) / 5 = 36, and min(36, 40) = 36. This method does
        // not request a redraw.
        starSize = Math.min((measuredWidth - (maxRating - 1) * starSpacing) / maxRating, measuredHeight)
    }
}
