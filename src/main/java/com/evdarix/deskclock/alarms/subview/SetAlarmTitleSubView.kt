/*
 * A settings row whose title area holds a plain EditText built in initViews; title reads and
 * writes that field, reading as an empty string and ignoring writes until initViews has run.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.evdarix.deskclock.R

/**
 * 设置闹铃标题的窗口
 *
 */
class SetAlarmTitleSubView : BaseSetAlarmSubview {

    // 标题内容视图
    private var titleEdit: EditText? = null

    var title: String
        get() {
            return titleEdit?.text?.toString() ?: ""
        }
        set(value) {
            titleEdit?.setText(value)
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initViews() {
        super.initViews()

        // 添加EditText到视图
        titleEdit = EditText(context)
        // Hint and text colours, and a 16sp text size, are fixed in code here.
        titleEdit?.apply {
            setHint(R.string.label)
            setHintTextColor(Color.parseColor("#4d000000"))
            setTextColor(Color.parseColor("#cc000000"))
            textSize = 16f
        }
        // The field fills mTitleContent in both directions; if mTitleContent is null the EditText
        // is never attached, yet title still reads and writes it.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        mTitleContent?.addView(titleEdit, params)

        mIcon?.setImageResource(R.drawable.t_icon_title)
        mIcon?.setColorFilter(Color.parseColor("#80000000"))
    }


}
