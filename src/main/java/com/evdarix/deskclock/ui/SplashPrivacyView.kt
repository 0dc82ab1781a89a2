/*
 * Consent panel with a checkbox icon, a link text that opens the privacy page and an agree button.
 * onFinishInflate binds the layout children and uses the layout direction to decide which text
 * acts as the link. Clicks go through one onClick, dispatched by view id. Toggling the checkbox
 * enables or disables the agree button, and pressing agree notifies the registered listener and
 * hides the panel.
 */
package com.evdarix.deskclock.ui

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.absbase.utils.BrowserUtils
import com.evdarix.deskclock.R

class SplashPrivacyView : RelativeLayout, View.OnClickListener {

  private var privacyViewClickListener: OnPrivacyViewClickListener? = null
  private lateinit var checkIcon: ImageView
  private lateinit var checkTextView: TextView
  private lateinit var privacyMessageView: TextView
  private lateinit var agreeButton: Button
  /**
   * Starts true, so the agree button is active until the icon is first tapped.
   */
  private var checked = true

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context,
      attrs, defStyle)

  override fun onFinishInflate() {
    super.onFinishInflate()
    checkIcon = findViewById(R.id.iv_check_privacy)
    checkTextView = findViewById(R.id.tv_check_privacy)
    privacyMessageView = findViewById(R.id.tv_privacy_pre)
    agreeButton = findViewById(R.id.btn_privacy_check)
    val configuration = resources.configuration
    // Right-to-left layouts swap the two texts and make the message the link
    if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
      privacyMessageView.setText(R.string.privacy_message)
      checkTextView.setText(R.string.privacy_message_pre)
      val tvPaint = privacyMessageView.paint
      // Assigning flags replaces the paint's existing flags with just underline and anti-aliasing.
      tvPaint.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
      privacyMessageView.setOnClickListener(this)
    } else {
      val tvPaint = checkTextView.paint
      tvPaint.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
      checkTextView.setOnClickListener(this)
    }
    checkIcon.setOnClickListener(this)
    agreeButton.setOnClickListener(this)
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.iv_check_privacy -> {
        checked = !checked
        // Clearing clickability stops agree from firing while unchecked; the background and icon
        // change only to show the state.
        agreeButton.isClickable = checked
        agreeButton.setBackgroundResource(if (checked) R.drawable.button_bg_normal else R.drawable.button_bg_disabled)
        checkIcon.setImageResource(if (checked) R.drawable.privacy_icon_choose else R.drawable.privacy_icon_choose_bg)
      }
      // Without a registered listener, pressing agree does nothing and the panel stays visible.
      R.id.btn_privacy_check -> privacyViewClickListener?.let {
        it.onPrivacyAccept()
        visibility = View.GONE
      }

      // Both link texts open the same privacy page; which id is clickable depends on the layout
      // direction handled in onFinishInflate.
      R.id.tv_privacy_pre -> BrowserUtils.openUrl(context,
          """https://policy.example/privacy""")
      R.id.tv_check_privacy -> BrowserUtils.openUrl(context,
          """https://policy.example/privacy""")
    }
  }

  fun setOnPrivacyViewClickListener(onPrivacyViewClickListener: OnPrivacyViewClickListener) {
    privacyViewClickListener = onPrivacyViewClickListener
  }

  interface OnPrivacyViewClickListener {
    fun onPrivacyAccept()
  }
}
