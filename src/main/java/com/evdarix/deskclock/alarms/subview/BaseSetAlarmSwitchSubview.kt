/*
 * Inflates the switch variant of the settings row into itself at construction and keeps its icon,
 * title, switch, list stub and divider for subclasses.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evdarix.deskclock.R

open class BaseSetAlarmSwitchSubview : RelativeLayout {
    protected var mIcon: ImageView? = null
    protected var mTitle: TextView? = null
    protected var mSwitch: SwitchCompat? = null
    protected var mListContent: ViewStub? = null
    protected var mDividingLine: View? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * initViews runs inside this constructor, ahead of any subclass property initializers, so
     * fields a subclass assigns in initViews must have no initializer of their own.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    protected open fun initViews() {
        // Attaches the layout's views to this RelativeLayout, which makes them findable right
        // away.
        inflate(context, R.layout.layout_setalarm_switch_base, this)
        mIcon = findViewById(R.id.setalarm_icon) as ImageView?
        mTitle = findViewById(R.id.setalarm_title) as TextView?
        mSwitch = findViewById(R.id.setalarm_onoff) as SwitchCompat?
        mListContent = findViewById(R.id.setalarm_list_content) as ViewStub?
        mDividingLine = findViewById(R.id.setalarm_dividing_line)
    }

    /**
     * A missing divider view leaves this call without effect, and setIconVisibility behaves the
     * same for the icon.
     */
    fun setDividingLineVisibility(visibility: Int) {
        mDividingLine?.visibility = visibility
    }

    fun setIconVisibility(visibility: Int) {
        mIcon?.visibility = visibility
    }
}
