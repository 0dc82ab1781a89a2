/*
 * Shows the time as either a digital TextClock or one of two analog clocks, along with date and
 * next-alarm text, and restyles them when the theme changes. onFinishInflate looks up the child
 * views, registers with NextAlarmDisplay and applies the current theme, which also runs
 * updateDisplay. If ticks are enabled, it builds a receiver that redraws on each ACTION_TIME_TICK.
 * Attaching and detaching register and unregister both PluginManager and that receiver.
 * updateDisplay picks the visible clock from DataModel's clock style and the theme's dial, then
 * links the shown analog clock and the hidden one with a FlipClickListener.
 */
package com.evdarix.deskclock.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextClock
import android.widget.TextView
import com.evdarix.deskclock.NextAlarmDisplay
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.AppState
import com.evdarix.deskclock.data.DataModel
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.PluginManager
import com.evdarix.deskclock.plugin.clockface.FlipClickListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainClockView : LinearLayout {

    private var hairline: View? = null
    private var animatedView: View? = null
    private var changeThemeTips: TextView? = null
    private var digitalClock: TextClock? = null
    private var analogClock: com.evdarix.deskclock.ui.AnalogClock? = null
    @JvmField
    var clockView: com.evdarix.deskclock.ui.AnalogClock2? = null
    private var nextAlarmIcon: TextView? = null
    private var nextAlarm: TextView? = null
    private var dateView: TextView? = null

    /**
     * Null when NextAlarmDisplay reports ticks disabled; otherwise it is created once in
     * onFinishInflate and registered only while the view is attached to a window.
     */
    @JvmField
    var tickReceiver: BroadcastReceiver? = null
    private var abbrevDateFormat: String? = null
    private var fullDateFormat: String? = null
    /**
     * Last visibility passed to updateDisplay. The tick receiver, theme events, refreshDate and
     * the flip-in callback reuse it, so their redraws keep the hairline state.
     */
    private var visible = false

    /**
     * Replaced each time updateDisplay shows an analog clock; it holds the flip listener between
     * the shown analog view and the hidden one.
     */
    private var animator: FlipClickListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onFinishInflate() {
        super.onFinishInflate()
        hairline = findViewById(R.id.hairline)
        // TextClock is only looked up from API 17, so on older versions digitalClock stays null
        // and the digital branches in updateDisplay skip it.
        digitalClock = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            findViewById<View>(R.id.digital_clock) as TextClock
        } else {
            null
        }
        changeThemeTips = findViewById(R.id.change_theme_tips)
        analogClock = findViewById<View>(R.id.analog_clock) as com.evdarix.deskclock.ui.AnalogClock
        clockView = findViewById<View>(R.id.clock_view) as com.evdarix.deskclock.ui.AnalogClock2
        nextAlarmIcon = findViewById(R.id.nextAlarmIcon)
        nextAlarm = findViewById(R.id.nextAlarm)
        dateView = findViewById(R.id.date)
        NextAlarmDisplay.register(this)
        // Must run after the lookups above so the theme colours reach the child views; it also
        // performs the first updateDisplay when a theme is current.
        onApplyThemeEvent(null)
        tickReceiver = if (NextAlarmDisplay.isTickEnabled()) {
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    updateDisplay(context, visible, abbrevDateFormat, fullDateFormat)
                }
            }
        } else {
            null
        }
        updateTipVisibility()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        PluginManager.register(this)
        // Paired with the unregister in onDetachedFromWindow; the same receiver object is reused
        // across attach and detach cycles.
        tickReceiver?.let { context.registerReceiver(it, IntentFilter(Intent.ACTION_TIME_TICK)) }
    }

    override fun onDetachedFromWindow() {
        PluginManager.unregister(this)
        tickReceiver?.let { context.unregisterReceiver(it) }
        super.onDetachedFromWindow()
    }

    private fun updateTipVisibility() {
        if (AppState.isTipHidden()) {
            changeThemeTips?.visibility = View.GONE
        } else {
            changeThemeTips?.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Redraws with the view's current visible flag and null formats, so the default no-year
         * date formats from resources are used.
         */
        fun refreshDate(clockView: MainClockView, context: Context) {
            clockView.updateDisplay(context, clockView.visible, null, null)
        }
    }

    /**
     * Null format arguments fall back to the no-year weekday, month and day resources. to and from
     * end up as the shown analog view and the hidden one; in DIGITAL style both stay null and no
     * flip listener is made.
     */
    fun updateDisplay(context: Context, visible: Boolean, _abbrevDateFormat: String?, _fullDateFormat: String?) {
        var to: View? = null
        var from: View? = null

        val abbrevDateFormat = _abbrevDateFormat
                ?: context.getString(R.string.abbrev_wday_month_day_no_year)
        val fullDateFormat = _fullDateFormat
                ?: context.getString(R.string.full_wday_month_day_no_year)

        this.visible = visible
        NextAlarmDisplay.update(context, this)
        NextAlarmDisplay.updateDates(abbrevDateFormat, fullDateFormat, this)

        if (hairline != null) {
            hairline!!.visibility = if (visible) View.VISIBLE else View.GONE
        }

        val showSeconds = DataModel.getDataModel().isShowSeconds
        val style = DataModel.getDataModel().clockStyle
        val theme = PluginManager.getCurrentTheme()

        when (style) {
            DataModel.ClockStyle.ANALOG -> {
                if (digitalClock != null) {
                    NextAlarmDisplay.setDigitalSeconds(digitalClock!!, false)
                    digitalClock?.visibility = View.GONE
                }

                // The dial only chooses between the two analog views. With no current theme, or a
                // theme whose buildDial returns null, analogClock is shown and clockView hidden;
                // otherwise clockView is shown and analogClock hidden.
                val dialBitmap = theme?.buildDial()
                if (dialBitmap == null) {
                    analogClock?.visibility = View.VISIBLE
                    analogClock?.setShowSeconds(showSeconds)
                    clockView?.visibility = View.GONE
                    to = analogClock
                    from = clockView
                } else {
                    clockView?.setShowSeconds(showSeconds)
                    analogClock?.visibility = View.GONE
                    clockView?.visibility = View.VISIBLE
                    to = clockView
                    from = analogClock
                }
            }

            DataModel.ClockStyle.DIGITAL -> {
                if (digitalClock != null) {
                    NextAlarmDisplay.setDigitalSeconds(digitalClock!!, showSeconds)
                    digitalClock?.visibility = View.VISIBLE
                }
                analogClock?.setShowSeconds(false)
                analogClock?.visibility = View.GONE
                clockView?.setShowSeconds(false)
                clockView?.visibility = View.GONE
                to = null
                from = null
            }

        }

        // On flip-out the theme tip is marked shown and hidden the first time only. On flip-in the
        // whole display is redrawn, which also builds a fresh listener.
        if (to != null) {
            animator = FlipClickListener(to, from).apply {
                callback = object : FlipClickListener.FlipCallback {
                    override fun onFlipOut() {
                        if (!AppState.isTipHidden()) {
                            AppState.markTipShown()
                            updateTipVisibility()
                        }
                    }

                    override fun onFlipIn() {
                        updateDisplay(context, this@MainClockView.visible,
                                this@MainClockView.abbrevDateFormat, this@MainClockView.fullDateFormat)
                    }
                }
            }
        }

        animatedView = to
    }

    /**
     * The value becomes clockView's alpha, so it belongs in 0..1; analogClock and the digital
     * clock are left as they are.
     */
    internal fun setOffsetY(offset: Float) {
        clockView?.alpha = offset
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onApplyThemeEvent(event: ApplyThemeEvent?) {
        // With no current theme this returns before any change, so the call from onFinishInflate
        // then skips updateDisplay as well.
        val theme = PluginManager.getCurrentTheme() ?: return
        val textColor = theme.resolveColor(theme.themeData.textColor)
        dateView?.setTextColor(textColor)
        nextAlarm?.setTextColor(textColor)
        nextAlarmIcon?.setTextColor(textColor)
        digitalClock?.setTextColor(textColor)
        clockView?.onApplyThemeEvent(event)
        updateDisplay(context, visible, abbrevDateFormat, fullDateFormat)
    }
}
