/*
 * Builds the app's modal dialogs: date and time pickers, a generic message box and an alarm editor
 * hosted by AdDialogFragment. Each picker inflates a selector layout into an AlertDialog and seeds
 * it with the given time. When Done is pressed, it reports the choice through ResultCallback and
 * then dismisses. The message box swaps in a custom layout after showing and wraps its buttons so
 * a click also closes it. The alarm editor reuses the message box to confirm deletion before
 * passing the alarm to the AlarmActionHandler.
 */
package com.evdarix.deskclock.ui

import android.app.Dialog
import android.app.Fragment
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.android.absbase.utils.DisplayUtils
import com.android.absbase.utils.ThemeUtils
import com.evdarix.deskclock.R
import com.evdarix.deskclock.alarms.AlarmActionHandler
import com.evdarix.deskclock.alarms.AlarmDialogs
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.data.CalendarData
import com.evdarix.deskclock.provider.Alarm
import java.util.Calendar

object Dialogs {
  @JvmStatic
  fun showDatePicker(context: Context, date: Calendar?, listener: ResultCallback?) {
    val color = ThemeUtils.getThemeColor()
    val builder = AlertDialog.Builder(context)
    val view = LayoutInflater.from(context).inflate(R.layout.selector_day_dialog, null)
    val picker = view.findViewById<DaySelector>(R.id.day_selector)
    picker.setTime(date)
    picker.setColors(color, Color.parseColor("#aa000000"))
    val dialog = builder.setView(view).create()
    view.findViewById<View>(R.id.done).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        val year = picker.year
        val month = picker.month
        val day = picker.day
        // The picker's year, month and day are packed into CalendarData, and only its date value
        // reaches the listener, as a single vararg argument.
        val calendarData = CalendarData(year, month, day)
        listener?.onResult(calendarData.date)
        // Dismissal follows the callback, so a null listener just closes the dialog.
        dialog.dismiss()
      }
    })
    dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
      override fun onDismiss(di: DialogInterface) {
      }
    })
    dialog.setOnShowListener(object : DialogInterface.OnShowListener {
      override fun onShow(di: DialogInterface) {
      }
    })
    dialog.show()
    // The width is set on the window after show(), fixing the dialog at 312 dp wide; if the window
    // is null the default width stays.
    val window = dialog.window
    if (window != null) {
      val params = window.attributes
      params.width = DisplayUtils.dpToPx(312F)
      window.attributes = params
    }
  }

  @JvmStatic
  fun showTimePicker(context: Context, date: Calendar?, listener: ResultCallback?) {
    // A null date falls back to the current time, so the picker always starts from a concrete hour
    // and minute.
    val newDate = date ?: Calendar.getInstance()
    val color = ThemeUtils.getThemeColor()
    val builder = AlertDialog.Builder(context)
    val view = LayoutInflater.from(context).inflate(R.layout.selector_time_dialog, null)
    val picker = view.findViewById<TimeSelector>(R.id.time_selector)
    val hour = CalendarUtils.getHour(newDate)
    val minute = CalendarUtils.getMinute(newDate)
    picker.setTime(hour, minute)
    picker.setColors(color, Color.parseColor("#aa000000"))
    val dialog = builder.setView(view).create()
    view.findViewById<View>(R.id.done).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        val hour = picker.hour
        val minute = picker.minute
        // Unlike the date picker, the callback gets two arguments here, hour then minute, so a
        // shared ResultCallback has to tell the cases apart by argument count.
        listener?.onResult(hour, minute)
        dialog.dismiss()
      }
    })
    dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
      override fun onDismiss(di: DialogInterface) {
      }
    })
    dialog.setOnShowListener(object : DialogInterface.OnShowListener {
      override fun onShow(di: DialogInterface) {
      }
    })
    dialog.show()
    val window = dialog.window
    if (window != null) {
      val params = window.attributes
      params.width = DisplayUtils.dpToPx(312F)
      window.attributes = params
    }
  }

  /**
   * Shows a title, a message and an OK button; the cancel button appears only when cancelListener
   * is given, and the defaults supply the stock title and button labels.
   */
  @JvmStatic
  fun showMessageDialog(context: Context, msg: String,
                        titleRes: Int = R.string.dlg_title, okRes: Int = R.string.dlg_btn_ok,
                        cancelRes: Int = R.string.dlg_btn_cancel, okListener: View.OnClickListener? = null, cancelListener: View.OnClickListener? = null) {
    val dialog = AlertDialog.Builder(context).create()
    // The dialog is shown first and its window content is then replaced with the custom layout, so
    // the views below are looked up in that layout.
    dialog.show()
    val wnd = dialog.window
    wnd.setContentView(R.layout.layout_alert_dialog)
    val titleView = wnd.findViewById<TextView>(R.id.title)
    val msgView = wnd.findViewById<TextView>(R.id.detail)
    val cancelBtn = wnd.findViewById<TextView>(R.id.btn_cancel)
    val okBtn = wnd.findViewById<TextView>(R.id.btn_ok)
    titleView.setText(titleRes)
    msgView.text = msg
    cancelBtn.visibility = View.GONE
    okBtn.setText(okRes)
    // OK always dismisses, running okListener first when one is given.
    okBtn.setOnClickListener(DismissingClickListener(okListener, dialog))
    // Passing NoOpClickListener is enough to get a cancel button that only closes the dialog.
    if (cancelListener != null) {
      cancelBtn.visibility = View.VISIBLE
      cancelBtn.setText(cancelRes)
      cancelBtn.setOnClickListener(DismissAfterClickListener(cancelListener, dialog))
    } else
      cancelBtn.visibility = View.GONE
  }

  @JvmStatic
  fun showAlarmDialog(fragment: Fragment, alarm: Alarm?, handler: AlarmActionHandler?) {
    // AdDialogFragment takes its tag, unit id, window styling and dialog content from this config.
    AdDialogFragment.DialogLauncher.showDialog(fragment, object : AdDialogFragment.DialogConfig {
      override fun getUnitId(): String {
        return "ad8";
      }

      override fun getTag(): String {
        return "dialog"
      }

      override fun setupWindow(dialog: Dialog) {
        AdDialogFragment.DialogConfig.WindowStyler.applyBottomSheetStyle(dialog)
      }

      override fun createDialog(dlg: AdDialogFragment): Dialog {
        val builder = AlertDialog.Builder(fragment.activity)
        val view = AlarmDialogs.createAlarmView(fragment.activity, alarm,
            object : AlarmDialogs.AlarmActionListener {
              override fun onAlarmDelete(alarm: Alarm) {
                // Deletion needs confirmation: the OK handler passes the alarm to the handler and
                // closes the alarm dialog, while the message box closes itself through its own
                // wrapper.
                Dialogs.showMessageDialog(fragment.activity,
                    fragment.resources.getString(R.string.set_alarm_delete_alarm_confirm_message),
                    okRes = R.string.dlg_btn_confirm, cancelRes = R.string.dlg_btn_cancel,
                    okListener = View.OnClickListener {
                      handler?.handleAlarmDelete(alarm)
                      dlg.dismiss()
                    }, cancelListener = NoOpClickListener)
              }

              override fun onAlarmChanged(alarm: Alarm) {
                // Changes go straight to the handler; with a null handler the dialog still closes
                // and nothing is forwarded.
                handler?.handleAlarmChanged(alarm)
                dlg.dismiss()
              }
            })
        return builder.setView(view).create()
      }
    })
  }

  /**
   * Result sink for the pickers; callers receive either one date or an hour and a minute, so the
   * argument shape depends on which picker fired.
   */
  interface ResultCallback {
    fun onResult(vararg param: Any?)
  }
}
