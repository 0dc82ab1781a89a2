/*
 * Reserves space below each row but the last and paints the divider drawable into that space. With
 * no drawable set, neither happens.
 */
package com.evdarix.deskclock.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View

/** Draws [setDivider]'s drawable under every row of a list but the last. */
class DividerDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private var divider: Drawable? = null

    fun setDivider(drawable: Drawable?) {
        divider = drawable
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        // The adapter position decides which row is last, not the child index: in a list of 5
        // items, only position 4 gets no offset.
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) outRect.bottom = d.intrinsicHeight
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) >= state.itemCount - 1) continue
            // Adding translationY keeps the divider under a row while it is being animated.
            val top = child.bottom + child.translationY.toInt()
            d.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + d.intrinsicHeight)
            d.draw(c)
        }
    }
}
