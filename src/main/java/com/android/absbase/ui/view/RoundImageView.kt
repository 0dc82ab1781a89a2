/*
 * Paints the image view's drawable, or a fallback resource when none is set, through a
 * BitmapShader clipped to a circle or a rounded rectangle. The image is stretched to the view
 * size. onDraw does not call super, so the image shows only through these shaped fills. Corner
 * behaviour comes from XML attributes. The lock flags paint square patches over chosen corners so
 * those corners stay square, and the roundOnly flags push the opposite edges 20 pixels out of
 * view. Any exception while drawing, including one caused by bounds not being set yet by
 * onSizeChanged, is caught and printed only in debug builds.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import com.all.`in`.one.R
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.DisplayUtils

class RoundImageView : AppCompatImageView {
    private var bounds: RectF? = null

    /**
     * lockBottomRight default false. if not set lockBottomRight true, right bottom will round.
     */
    private var lockBottomRight = false
    /**
     * lockBottomLeft default false. if not set lockBottomLeft true, left bottom will round.
     */
    private var lockBottomLeft = false
    /**
     * lockTopLeft default false. if not set lockTopLeft true, upper left will round.
     */
    private var lockTopLeft = false
    /**
     * lockTopRight default false. if not set lockTopRight true, upper right will round.
     */
    private var lockTopRight = false

    /**
     * roundOnlyTopLeft default false. if set true, only upper left will round.
     */
    private var roundOnlyTopLeft = false
    /**
     * roundOnlyTopRight default false. if set true, only upper right will round.
     */
    private var roundOnlyTopRight = false

    private var circle = false
    private var radius = 0f
    private var defaultImageResId: Int = 0

    // shader
    private var shaderMatrix: Matrix? = null

    // paint renderer
    private var paint: Paint? = null

    @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView)
        lockBottomRight = ta.getBoolean(R.styleable.RoundImageView_lockBottomRightNotRound, false)
        lockBottomLeft = ta.getBoolean(R.styleable.RoundImageView_lockBottomLeftNotRound, false)
        lockTopLeft = ta.getBoolean(R.styleable.RoundImageView_lockTopLeftNotRound, false)
        lockTopRight = ta.getBoolean(R.styleable.RoundImageView_lockTopRightNotRound, false)
        roundOnlyTopLeft = ta.getBoolean(R.styleable.RoundImageView_lockTopLeftRoundOnly, false)
        roundOnlyTopRight = ta.getBoolean(R.styleable.RoundImageView_lockTopRightRoundOnly, false)
        circle = ta.getBoolean(R.styleable.RoundImageView_lockIsCircle, false)
        // The default radius is 7dp, converted to pixels.
        radius = ta.getDimension(R.styleable.RoundImageView_lockRoundRadius, DisplayUtils.dpToPx(getContext(), 7.0f))
        ta.recycle()

        shaderMatrix = Matrix()
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    /**
     * set the corner radius of image view.
     * @param radius the corner radius in pixels.
     */
    fun setRadius(radius: Int) {
        // No invalidate is issued here, so the new radius shows on the next draw.
        this.radius = radius.toFloat()
    }

    fun setDefaultImageResource(defaultResourceId: Int) {
        // A value of 0 means there is no fallback image.
        this.defaultImageResId = defaultResourceId
    }

    override fun onDraw(canvas: Canvas) {
        try {
            val drawable: Drawable?
            if (getDrawable() != null) {
                drawable = getDrawable()
            } else if (defaultImageResId != 0) {
                drawable = context.resources.getDrawable(defaultImageResId)
            } else {
                // When there is neither a drawable nor a fallback, nothing is drawn.
                return
            }
            setUpShader(drawable)
            if (circle) {
                // The circle is centred and its radius is half the width minus 4, so a view 100
                // wide gets radius 46. The height is not used for the radius.
                canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), (width / 2 - 4).toFloat(), paint)
            } else {
                if (roundOnlyTopLeft) {
                    // These edits change the stored bounds in place. They push the bottom and
                    // right edges 20 pixels past the view so the other rounded corners fall
                    // outside the visible area.
                    bounds!!.bottom += 20f
                    bounds!!.right += 20f
                }
                if (roundOnlyTopRight) {
                    bounds!!.bottom += 20f
                    bounds!!.left -= 20f
                }
                canvas.drawRoundRect(bounds!!, radius, radius, paint)
                if (lockTopLeft)
                    // Each lock fills a radius-by-radius square with the same shader paint, which
                    // covers the rounded cut at that corner.
                    canvas.drawRect(0f, 0f, radius, radius, paint)
                if (lockTopRight)
                    canvas.drawRect(width - radius, 0f, width.toFloat(), radius, paint)
                if (lockBottomLeft)
                    canvas.drawRect(0f, height - radius, radius, height.toFloat(), paint)
                if (lockBottomRight)
                    canvas.drawRect(width - radius, height - radius, width.toFloat(), height.toFloat(), paint)
            }
        } catch (ignore: Exception) {
            // Errors are printed only in debug builds. Otherwise the view simply draws nothing for
            // that frame.
            if (DebugUtils.isDebug()) {
                ignore.printStackTrace()
            }
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Before the first size change, bounds is null, and a non-circle draw fails inside the
        // catch in onDraw.
        bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    private fun setUpShader(drawable: Drawable?) {
        if (drawable == null) {
            return
        }
        val bitmap: Bitmap
        // A BitmapDrawable is used directly. Other drawables are drawn into a new ARGB_8888
        // bitmap.
        if (drawable is BitmapDrawable) {
            bitmap = drawable.bitmap
        } else {
            var width = drawable.intrinsicWidth
            var height = drawable.intrinsicHeight
            // A nine-patch is drawn at the view size so its stretch areas match the view. Other
            // drawables use their intrinsic size. A non-positive size makes Bitmap.createBitmap
            // throw IllegalArgumentException.
            if (drawable is NinePatchDrawable && getWidth() != 0 && getHeight() != 0) {
                width = getWidth()
                height = getHeight()
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)
        }
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // The width and height here are the view's, not the local ones above. For example, a 50×50
        // bitmap in a 100×200 view is scaled by 2 and 4, so it fills the whole view.
        shaderMatrix!!.setScale(width * 1.0f / bitmap.width, height * 1.0f / bitmap.height)
        shader.setLocalMatrix(shaderMatrix)
        paint!!.shader = shader
    }
}
