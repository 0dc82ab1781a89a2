/*
 * Builds a delete row on top of the base settings row: a programmatically created ripple text view
 * labeled with the delete string fills the title area, and the icon shows a tinted delete
 * drawable.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.android.absbase.ui.widget.RippleTextView
import com.evdarix.deskclock.R

class SetAlarmDeleteSubView : BaseSetAlarmSubview {
    /**
     * lateinit with no initializer is needed because initViews assigns this during the base
     * constructor, before this class's initializers would run.
     */
    private lateinit var deleteText: TextView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Every constructor ends here, and the base constructor then calls the override below.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun initViews() {
        super.initViews()
        // The textSize setter takes scaled pixels, so 16f follows the user's font scale.
        deleteText = RippleTextView(context)
        deleteText.textSize = 16f
        deleteText.setText(R.string.delete)
        deleteText.gravity = Gravity.CENTER_VERTICAL
        deleteText.setTextColor(Color.parseColor("#cc000000"))
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // If the base layout has no title container, the text view is created but never shown.
        mTitleContent?.addView(deleteText, params)

        mIcon?.setImageResource(R.drawable.t_icon_del)
        mIcon?.setColorFilter(Color.parseColor("#80000000"))
    }
}
