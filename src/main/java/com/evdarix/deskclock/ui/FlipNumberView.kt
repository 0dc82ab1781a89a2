/*
 * Draws one digit that, when it changes, flips like a split-flap card: the old digit's upper half
 * folds down to the middle, then the new digit's lower half unfolds from it. Two full-size
 * ImageViews are stacked: upperImage keeps the old digit and lowerImage shows the new one. A
 * ValueAnimator drives progress from 0 to 1. Each animation update turns progress into two Camera
 * rotations about the horizontal centre line, and dispatchDraw clips to the upper and lower halves
 * to put the frame together.
 */
package com.evdarix.deskclock.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SparseArray
import android.widget.FrameLayout
import android.widget.ImageView
import com.evdarix.deskclock.R

class FlipNumberView : FrameLayout, ValueAnimator.AnimatorUpdateListener {
  /**
   * 0 means no flip is running, and dispatchDraw then draws the children normally.
   */
  private var progress = 0f
  /**
   * True while the latest setDigit changed the digit; applyAlpha does nothing when it is false.
   */
  private var changed = false
  private val upperImage: ImageView = ImageView(context)
  private val lowerImage: ImageView = ImageView(context)
  private val upperMatrix = Matrix()
  private val lowerMatrix = Matrix()
  private val camera = Camera()
  /**
   * Half-height clip areas set in onSizeChanged. For a height of 101, the upper one spans 0 to 50
   * and the lower one 50 to 101.
   */
  private val upperRect = Rect()
  private val lowerRect = Rect()

  constructor(context: Context, set: AttributeSet? = null) : super(context, set) {
    addView(upperImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    // lowerImage is added last, so outside a flip it draws on top.
    addView(lowerImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    val middleH = h / 2
    upperRect[0, 0, w] = middleH
    lowerRect[0, middleH, w] = h
  }

  /**
   * Maps 0..1 to 0..255, so 0.25 gives 63. It is skipped when the digit did not change, so a first
   * or repeated digit keeps full opacity.
   */
  private fun applyAlpha(view: ImageView, alpha: Float) = if(changed) view.setImageAlpha((alpha * 255).toInt()) else Unit

  /**
   * Stays -1 until the first setDigit, which then sets both images without animating.
   */
  private var currentDigit = -1

  override fun dispatchDraw(canvas: Canvas) {
    if (progress == 0f) {
      super.dispatchDraw(canvas)
      return
    }

    // Half the view's size, the point that the flip scaling is centred on.
    val width = width / 2
    val height = height / 2

    canvas.apply {
      save()
      // Upper half: the new digit fades in underneath, and during the first half of the flip the
      // old digit folds down over it and fades out.
      clipRect(upperRect)
      applyAlpha(lowerImage, progress)
      lowerImage.draw(canvas)
      if (progress <= 0.5) {
        // The rotation is wrapped in vertical scales of 1/flipScale and flipScale about the
        // centre, so the camera's matrix acts on a vertically squeezed copy.
        scale(1f, 1f / flipScale, width.toFloat(), height.toFloat())
        concat(upperMatrix)
        scale(1f, flipScale, width.toFloat(), height.toFloat())
        applyAlpha(upperImage, 1f - progress)
        upperImage.draw(canvas)
      }
      restore()
      save()
      // Lower half: the old digit stays flat, and once progress passes 0.5 the new digit unfolds
      // over it.
      clipRect(lowerRect)
      upperImage.draw(canvas)
      if (progress > 0.5) {
        applyAlpha(upperImage, 1f - progress)
        scale(1f, 1f / flipScale, width.toFloat(), height.toFloat())
        concat(lowerMatrix)
        scale(1f, flipScale, width.toFloat(), height.toFloat())
        applyAlpha(lowerImage, progress)
        lowerImage.draw(canvas)
      }
      restore()
    }
  }

  fun setDigit(digit: Int) {
    // A flip runs only when a digit was shown before and the new one differs. For example, 3 then
    // 3 changes nothing visible, while 3 then 4 flips.
    changed = currentDigit != -1 && currentDigit != digit
    currentDigit = digit
    // A changed digit keeps the old upper image until the flip ends, which then shows the new one.
    if (!changed) upperImage.setImageDrawable(getDigitDrawable(currentDigit))
    lowerImage.setImageDrawable(getDigitDrawable(currentDigit))
    // Each change starts a new animator, and each one reports to this view through
    // onAnimationUpdate.
    if (changed) ValueAnimator.ofFloat(0f, 1f).apply {
      duration = flipDuration
      addUpdateListener(this@FlipNumberView)
      start()
    }
  }

  override fun onAnimationUpdate(animation: ValueAnimator) {
    progress = animation.animatedValue as Float
    val width = width / 2
    val height = height / 2
    camera.apply {
      save()
      // The upper angle goes from 0 to -180 and the lower from 180 to 0. At progress 0.75 they are
      // -135 and 45, and only the lower one is drawn.
      rotateX(-progress * 180)
      getMatrix(upperMatrix)
      restore()
      save()
      rotateX(180 - progress * 180)
      getMatrix(lowerMatrix)
      restore()
    }
    upperMatrix.apply {
      // Moves the rotation axis from the origin to the view's centre.
      preTranslate(-width.toFloat(), -height.toFloat())
      postTranslate(width.toFloat(), height.toFloat())
    }
    lowerMatrix.apply {
      preTranslate(-width.toFloat(), -height.toFloat())
      postTranslate(width.toFloat(), height.toFloat())
    }
    // At the end, progress returns to 0 so dispatchDraw draws normally, and the upper image takes
    // the new digit at full opacity.
    if (progress == 1f) {
      progress = 0f
      applyAlpha(upperImage, 1f)
      upperImage.setImageDrawable(getDigitDrawable(currentDigit))
    }
    invalidate()
  }

  /**
   * One drawable per digit, loaded once; each call gives a new instance of it, so an alpha set on
   * one image does not reach the other.
   */
  private val drawableCache = SparseArray<Drawable>(10)
  private fun getDigitDrawable(digit: Int): Drawable {
    // Out-of-range values, such as -1 or 12, are shown as 0.
    val digit = if(digit < 0 || digit >= 10) 0 else digit
    var drawable = drawableCache[digit]
    if(drawable == null) {
      drawable = resources.getDrawable(intArrayOf(
        R.drawable.clock_number_0,
        R.drawable.clock_number_1,
        R.drawable.clock_number_2,
        R.drawable.clock_number_3,
        R.drawable.clock_number_4,
        R.drawable.clock_number_5,
        R.drawable.clock_number_6,
        R.drawable.clock_number_7,
        R.drawable.clock_number_8,
        R.drawable.clock_number_9,
      )[digit])
      drawableCache.put(digit, drawable)
    }
    return drawable!!.constantState!!.newDrawable(resources)
  }

  fun setColorFilter(color: Int) {
    upperImage.setColorFilter(color)
    lowerImage.setColorFilter(color)
  }

  companion object {
    /**
     * Flip length in milliseconds.
     */
    private val flipDuration = 500L
    private var flipScale = 1 / 2f
  }
}
