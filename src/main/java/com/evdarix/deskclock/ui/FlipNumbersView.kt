/*
 * Shows a number as a right-aligned row of mSize FlipNumberView digits. setNumber writes the ones
 * digit to the last view and moves leftward, filling unused positions with 0 or hiding them, as
 * mPrefix decides. setMargin rebuilds the row with the new spacing.
 */
package com.evdarix.deskclock.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import kotlin.math.log10
import kotlin.math.pow

class FlipNumbersView(context: Context, set: AttributeSet? = null) : LinearLayout(context, set) {
  var rightMargin = 0
  var leftMargin = 0
  var centerMargin = 0

  var mPrefix = true
  /**
   * Read only when the views are rebuilt, so changing it alone does not change the row.
   */
  var mSize = 2

  var mFlipNumberViews = ArrayList<FlipNumberView>()

  init {
    setOrientation(HORIZONTAL)
    rebuildViews()
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
  }

  private fun rebuildViews() {
    removeAllViews()
    mFlipNumberViews.clear()
    // Built in init and again by setMargin, from the margin and mSize values at that time.
    repeat(mSize) {
      val view = FlipNumberView(context)
      mFlipNumberViews.add(view)
      val layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
      layoutParams.weight = 1f
      // With mSize 1 only this branch runs, so the single view never gets centerMargin or
      // rightMargin.
      if (it == 0) {
        layoutParams.leftMargin = leftMargin
      }else if(it == mSize - 1) {
        layoutParams.rightMargin = rightMargin
        layoutParams.leftMargin = centerMargin
      }else {
        layoutParams.leftMargin = centerMargin
      }
      addView(view, layoutParams)
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
  }

  fun setNumber(number: Int) {
    // Digit count, e.g. 123 gives 3. For 0, log10 is -Infinity, so the count is raised to one
    // digit, the 0 itself.
    var digits = maxOf(log10(number.toFloat()).toInt() + 1, 1)
    // Example with mSize 2: 7 shows as 0 7, or as 7 with the first view hidden when mPrefix is
    // false. 123 shows as 2 3, since digits beyond mSize are dropped.
    repeat(mSize) {
      val flv = mFlipNumberViews[mSize - it - 1]
      if (it < digits) {
        flv.setDigit(number / 10.0.pow(it).toInt() % 10)
        // Made visible again here, because an earlier, shorter number may have hidden this view.
        flv.visibility = VISIBLE
      } else {
        if (mPrefix) flv.setDigit(0)
        else flv.visibility = INVISIBLE
      }
    }
  }

  fun setColorFilter(color: Int) {
    mFlipNumberViews.forEach {
      it.setColorFilter(color)
    }
  }

  fun setMargin(margin: Int) {
    centerMargin = margin
    leftMargin = 0
    rightMargin = 0
    // Rebuilding replaces every FlipNumberView, so the digits and colour filter must be set again
    // afterwards.
    rebuildViews()
  }
}
