/*
 * Provide settings rows that inflate a shared base layout into themselves from the constructor and
 * expose its icon, title area, list stub and divider to subclasses. Subclasses override initViews,
 * call super first, and then fill the exposed views.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.evdarix.deskclock.R

open class BaseSetAlarmSubview : RelativeLayout {
    var mIcon: ImageView? = null
    var mTitleContent: LinearLayout? = null
    var mListContent: ViewStub? = null
    var mDividingLine: View? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Calls initViews from the constructor, before subclass property initializers run, so a
     * subclass must not give initializers to fields it sets in initViews, or those values are
     * overwritten afterwards.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    protected open fun initViews() {
        inflate(context, R.layout.layout_setalarm_base, this)
        // The nullable casts leave a field null if the layout lacks that id, and the setters below
        // then do nothing.
        mIcon = findViewById(R.id.setalarm_icon) as ImageView?
        mTitleContent = findViewById(R.id.setalarm_title_content) as LinearLayout?
        mListContent = findViewById(R.id.setalarm_list_content) as ViewStub?
        mDividingLine = findViewById(R.id.setalarm_dividing_line)
    }

    fun setDividingLineVisibility(visibility: Int) {
        mDividingLine?.visibility = visibility
    }

    fun setIconVisibility(visibility: Int) {
        mIcon?.visibility = visibility
    }
}
