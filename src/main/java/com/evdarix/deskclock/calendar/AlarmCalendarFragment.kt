/*
 * Shows a month calendar grid with the alarms of the selected day listed below it. The alarm
 * loader's cursor is turned into list items in onLoadFinished, which calls updateDayMarkers. That
 * method filters the items into the adapter through applyAlarmList and flags each grid day that
 * has an alarm or an enabled alarm. The selected date lives in calendar.monthCalendar; day clicks,
 * the date picker and the today title move it and then rebuild the grid and the list. The app
 * bar's scroll offset fades later weeks and swaps in a single review week when fully collapsed.
 */
package com.evdarix.deskclock.calendar

import android.app.Dialog
import android.app.LoaderManager
import android.content.Loader
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.support.design.widget.AppBarLayout
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.android.absbase.utils.DisplayUtils
import com.evdarix.deskclock.AlarmsAdapter
import com.evdarix.deskclock.BaseTabFragment
import com.evdarix.deskclock.Logger
import com.evdarix.deskclock.R
import com.evdarix.deskclock.AlarmItemAnimator
import com.evdarix.deskclock.Utils
import com.evdarix.deskclock.alarms.AlarmActionHandler
import com.evdarix.deskclock.alarms.AlarmDialogs
import com.evdarix.deskclock.alarms.AlarmListEvents
import com.evdarix.deskclock.alarms.AlarmsPresenter
import com.evdarix.deskclock.alarms.FabActions
import com.evdarix.deskclock.alarms.list.AlarmItem
import com.evdarix.deskclock.alarms.list.AlarmItemViewHolder
import com.evdarix.deskclock.alarms.list.CollapsedAlarmViewHolder
import com.evdarix.deskclock.alarms.list.ExpandableAlarmItem
import com.evdarix.deskclock.alarms.list.ExpandedAlarmViewHolder
import com.evdarix.deskclock.alarms.list.ListItem
import com.evdarix.deskclock.ad.AdBarViewHolder
import com.evdarix.deskclock.ad.AdItem
import com.evdarix.deskclock.ad.AdListItem
import com.evdarix.deskclock.data.CalendarData
import com.evdarix.deskclock.data.DataModel
import com.evdarix.deskclock.data.Weekdays
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.PluginManager
import com.evdarix.deskclock.plugin.ThemeResources
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.provider.ProviderInfo
import com.evdarix.deskclock.uidata.UiDataModel
import com.evdarix.deskclock.ui.AdDialogFragment
import com.evdarix.deskclock.ui.Dialogs
import com.evdarix.deskclock.ui.DividerDecoration
import com.evdarix.deskclock.widget.toast.Toaster
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Calendar screen showing the alarms of the selected day.
 */
class AlarmCalendarFragment : BaseTabFragment(UiDataModel.Tab.CALENDAR),
        LoaderManager.LoaderCallbacks<Cursor>, FabActions, AlarmListEvents.Listener {
    private var calendarMonth: CalendarMonth? = null
    private var weekTitle: CalendarWeek? = null
    private var dayTitle: TextView? = null
    private var monthTitle: TextView? = null
    private var appBarLayout: AppBarLayout? = null
    /**
     * Holds the selected date in monthCalendar. The month title, the grid rows, the list filter in
     * applyAlarmList and the date picker's start date all read it.
     */
    private var calendar: CalendarData = CalendarData()
    /**
     * Flat copy of the grid's days, rebuilt by refreshCalendarViews. updateDayMarkers writes
     * hasAlarm and hasEnabledAlarm onto these same objects, and the week views later redraw from
     * them.
     */
    private var dayCells: ArrayList<CalendarData.Day> = ArrayList()
    /**
     * Stays null until the first load result. It holds every alarm regardless of day, and each
     * refresh filters it again for the selected date.
     */
    private var alarmItems: ArrayList<ListItem>? = null
    private var fragmentView: View? = null

    /** The loader that watches the alarms in the database.  */
    private var loader: Loader<*>? = null

    /** Adapter that shows the alarms of the selected day.  */
    private var adapter: AlarmsAdapter<AlarmsAdapter.ViewHolder<*>>? = null

    private var layoutManager: LinearLayoutManager? = null

    /**
     * When set, a scroll is pending after the next adapter update.
     */
    private var pendingScrollId: Long = -1L

    /** Delegate responsible for handling actions related to alarms.  */
    private var alarmController: AlarmActionHandler? = null

    private var dividerDrawable: ColorDrawable? = null

    private var alarmsPresenter: AlarmsPresenter? = null

    private var ads: MutableList<AdItem>? = null

    private var mainLayout: ViewGroup? = null

    /**
     * Item id of the one expanded alarm, or -1 when none is expanded. It is saved and restored
     * under stateKey.
     */
    private var expandedId = -1L
    private var alarmsRecyclerView: RecyclerView? = null
    /**
     * elapsedRealtime stamp of the most recently applied list. A later call that carries an older
     * stamp is dropped.
     */
    private var lastAdapterUpdate: Long = 0

    private val stateKey = "expandedId"

    /**
     * The day title always shows today's day of month, not the selected day. The month title shows
     * the selected month as year-month. This method does not recompute alarm flags, so every
     * caller that changes the date also calls updateDayMarkers afterwards.
     */
    private fun refreshCalendarViews() {
        val today = Calendar.getInstance()
        val day = CalendarUtils.getDayOfMonth(today)
        dayTitle?.text = day.toString()
        val monthFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
        val monthTxt = monthFormat.format(calendar.monthCalendar.time)
        monthTitle?.text = monthTxt

        val dataModel = DataModel.getDataModel()
        val weekdayOrder = dataModel.weekdayOrder
        // Week header labels follow the user's weekday order, so the first column matches
        // whichever weekday the data model puts first.
        val weekTitleStrs = weekdayOrder.calendarDays
                .map { UiDataModel.getDataModel().getWeekdayLabel(it) }.toTypedArray()
        weekTitle?.setText(weekTitleStrs)
        // The grid's current row count is passed in, or 0 before the view exists. The returned
        // rows are flattened into dayCells in row order so that updateDayMarkers can walk every
        // cell.
        val monthDays = calendar.getMonthDays(calendarMonth?.row ?: 0)
        val days = ArrayList<CalendarData.Day>()
        monthDays.forEach { it1 -> it1.forEach { days.add(it) } }
        dayCells = days
        calendarMonth?.setMonth(monthDays)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loader starts here, but its results reach onLoadFinished, which dereferences
        // alarmController with !!. Results therefore rely on onCreateView having created the
        // controller.
        loader = loaderManager.initLoader(0, null, this)
        if (savedInstanceState != null) {
            // Restore the expanded alarm.
            expandedId = savedInstanceState.getLong(stateKey, -1L)
        }
    }
    /**
     * Builds one list item per cursor row. On an empty cursor, isAfterLast is already true and the
     * loop is skipped. The list stays non-null but empty, so updateDayMarkers still clears the
     * flags on every day.
     */
    override fun onLoadFinished(cursorLoader: Loader<Cursor>, data: Cursor) {
        val newAlarmList = ArrayList<ListItem>(data.count)
        data.moveToFirst()
        while (!data.isAfterLast) {
            val alarm = Alarm(data)
            // Provider details are read from the same row, and only for alarms that report a
            // provider.
            val provider = if (alarm.hasProvider()) ProviderInfo(data, true) else null
            // Type 0 rows become expandable items. Any other type becomes a plain AlarmItem
            // stamped with the current wall-clock time.
            val item = if (alarm.type == 0)
                ExpandableAlarmItem(alarm, provider, alarmController!!)
            else
                AlarmItem(alarm, System.currentTimeMillis(), provider, alarmController!!)
            newAlarmList.add(item)
            data.moveToNext()
        }

        alarmItems = newAlarmList
        updateDayMarkers()
    }
        override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.calendar_fragment, container, false)
        val activity = activity
        fragmentView = view
        calendarMonth = view.findViewById(R.id.calendar_month)
        calendarMonth?.setOnDayClickListener(object  : OnDayClickListener {
            // Clicking the day that is already selected (pre equals current) opens the add dialog
            // preset to that day. Clicking a different day moves the selected date and refilters
            // the list and markers. When both are null, the dialog falls back to today.
            override fun onDayClick(pre: CalendarData.Day?, current: CalendarData.Day?) {
                if (pre == current) {
                    showAddAlarmDialog(current?.timeMillis)
                } else if (current != null) {
                    calendar.monthCalendar.timeInMillis = current.timeMillis
                    updateDayMarkers()
                }
            }

        })
        weekTitle = view.findViewById(R.id.week_title)
        dayTitle = view.findViewById(R.id.day_title)
        monthTitle = view.findViewById(R.id.month_title)
        monthTitle?.setOnClickListener { showDatePicker() }
        // Tapping the today title jumps the selection back to today. It then rebuilds the grid and
        // recomputes the markers for the new month.
        dayTitle?.setOnClickListener{
            calendar.resetToToday()
            refreshCalendarViews()
            updateDayMarkers()
        }
        val titleLayout = view.findViewById<View>(R.id.title_layout) as AppBarLayout
        appBarLayout = titleLayout
        // The offset is 0 when the bar is fully expanded and grows more negative as it collapses.
        // The selected week starts shifting only once absOffset passes its top: with top 200 and
        // absOffset 250, the week is offset by 50.
        titleLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
                val range = appBarLayout.totalScrollRange
                val absOffset = Math.abs(offset)
                val calendarView = calendarMonth ?: return
                val selectedWeek = calendarView.selectedWeek ?: return
                val diff = absOffset - selectedWeek.top
                if (diff >= 0) {
                    selectedWeek.setOffset(diff)
                } else {
                    selectedWeek.setOffset(0)
                }
                // The selected week's tag must hold its Int row index. Weeks at or above that
                // index stay opaque, and the weeks below it fade.
                val weekId = selectedWeek.getTag() as Int
                val weekCount = calendarView.weekCount
                for (index in 0 until weekCount) {
                    val week = calendarView.weekContainer?.getChildAt(index) as CalendarWeek
                    if (index <= weekId) {
                        week.alpha = 1f
                        week.visibility = View.VISIBLE
                    } else {
                        // A week's alpha drops as absOffset approaches its top. For example, top
                        // 300 and absOffset 150 gives alpha of about 0.5. The value is clamped so
                        // that alpha is 0 once absOffset reaches top.
                        var f = ((absOffset + 0.01f) / week.top)
                        if (f > 1f) {
                            f = 1f
                        }
                        week.alpha = 1f - f
                    }
                }
                // When the bar is fully collapsed, the whole grid is hidden. A single review week
                // then shows a copy of the selected week's days. Any smaller offset restores the
                // grid.
                if (range == absOffset) {
                    calendarView.reviewWeek?.setDays(calendarView.selectedWeek?.days)
                    calendarView.weekContainer?.visibility = View.INVISIBLE
                    calendarView.reviewWeek?.visibility = View.VISIBLE
                } else {
                    calendarView.weekContainer?.visibility = View.VISIBLE
                    calendarView.reviewWeek?.visibility = View.GONE
                }
            }

        })
        alarmsRecyclerView = view.findViewById<View>(R.id.alarms_recycler_view) as RecyclerView

        layoutManager = object : LinearLayoutManager(activity) {
            override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
                val superSpace = super.getExtraLayoutSpace(state)
                // When predictive animations will run, the extra layout space is at least the manager's own
                // height.
                return if (state.willRunPredictiveAnimations()) Math.max(height, superSpace) else superSpace
            }
        }
        alarmsRecyclerView!!.layoutManager = layoutManager
        mainLayout = view.findViewById<View>(R.id.main) as ViewGroup
        alarmsPresenter = AlarmsPresenter(activity, this, mainLayout)
        val emptyView = view.findViewById<View>(R.id.alarms_empty_view) as TextView
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null,
                Utils.loadDrawable(activity, R.drawable.ic_noalarms),
                null, null)

        // The controller receives savedInstanceState so that it can restore its own state. It must
        // exist before any load result arrives, because item creation passes it with !!.
        alarmController = AlarmActionHandler(this, savedInstanceState, alarmsPresenter,
                this)

        // Setup the adapter to show the list of alarms/
        adapter = AlarmsAdapter()
        // Four view holder factories are registered, each keyed by its layout. Collapsed and
        // expanded alarms, the ad bar and the scene-style AlarmItem rows each get their own
        // holder.
        adapter?.clearFactories()
        adapter!!.register(CollapsedAlarmViewHolder.Factory(inflater), null, R.layout.alarm_time_collapsed)
        adapter!!.register(ExpandedAlarmViewHolder.Factory(activity), null, R.layout.alarm_time_expanded)
        adapter!!.register(AdBarViewHolder.Factory(activity), null, R.layout.ad_item_bar)
        adapter!!.register(AlarmItemViewHolder.Factory(inflater), null, R.layout.alarm_time_scene)

        adapter!!.setBindListener(object : AlarmsAdapter.BindListener {
            override fun onBind(vh: AlarmsAdapter.ViewHolder<*>) {
                val item = vh.itemHolder as? ExpandableAlarmItem ?: return
                val selected = item.isExpanded
                if (selected) {
                    // Keeps a single expanded alarm. When another alarm binds expanded, expandedId
                    // moves to it, and the holder recorded before collapses if it is still bound,
                    // once the list is out of this layout pass.
                    if (expandedId != vh.itemId) {
                        // This lookup runs before expandedId moves, so it finds the previously
                        // expanded item rather than the one being bound.
                        val lastHolder = adapter?.findHolderById(expandedId) as? ExpandableAlarmItem
                        expandedId = vh.itemId
                        if (lastHolder != null) {
                            // The collapse is posted rather than run immediately, because this
                            // callback runs during binding.
                            alarmsRecyclerView?.post { lastHolder.collapse() }

                            // The lookup uses the new expandedId, so the list scrolls to the newly
                            // expanded alarm. This happens only when an earlier expanded item was
                            // found.
                            val holder = alarmsRecyclerView
                                    ?.findViewHolderForItemId(expandedId)
                            if (holder != null) {
                                scrollToPosition(holder.adapterPosition)
                            }
                        }
                    }
                } else {
                    // When the tracked alarm rebinds collapsed, no alarm counts as expanded
                    // anymore.
                    if (expandedId == vh.itemId) {
                        expandedId = -1L
                    }
                }
            }

            override fun onBind(vh: AlarmsAdapter.ViewHolder<*>, payload: Any) {
            }
        })

        val dw = DividerDecoration(activity)
        val dh = DisplayUtils.dpToPx(1f)
        // The overridden intrinsic height gives the hairline divider a thickness of 1 dp,
        // converted to pixels.
        val d = object : ColorDrawable(resources.getColor(R.color.hairline)) {
            override fun getIntrinsicHeight(): Int {
                return dh
            }
        }
        d.mutate()
        dw.setDivider(d)

        dividerDrawable = d
        alarmsRecyclerView!!.addItemDecoration(dw)
        val scrollPositionListener = ScrollAndLayoutListener()
        // The same listener is registered for both layout changes and scrolls. The tab's
        // scrolled-to-top state is therefore refreshed after data changes as well as after user
        // scrolls.
        alarmsRecyclerView!!.addOnLayoutChangeListener(scrollPositionListener)
        alarmsRecyclerView!!.addOnScrollListener(scrollPositionListener)

        alarmsRecyclerView!!.adapter = adapter
        // Don't change items if they change (only if they are added/removed).
        val animator = AlarmItemAnimator()
        animator.disableChangeAnimations()
        animator.disableMoveAnimations()
        alarmsRecyclerView!!.itemAnimator = animator
        // The grid is filled before any load result, so dayCells exist when updateDayMarkers first
        // runs. A null event applies the current theme at creation.
        refreshCalendarViews()
        onApplyThemeEvent(null)
        return view
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both the controller's own state and the expanded alarm id are saved. onCreate reads the
        // id back under stateKey.
        alarmController?.saveState(outState)
        outState.putLong(stateKey, expandedId)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each color resolves to null when no theme is current, and a null color leaves that view's
     * existing color alone. The month icons and the today background, however, are set even when
     * null, which clears them.
     */
    override fun onApplyThemeEvent(event: ApplyThemeEvent?) {
        super.onApplyThemeEvent(event)
        val theme = PluginManager.getCurrentTheme()
        val titleDateTextColor = if (theme != null) {
            ThemeResources.resolveColor(theme, theme.themeData!!.calendarTitleDateTextColor)
        } else {
            null
        }
        val titleDayTextColor = if (theme != null) {
            ThemeResources.resolveColor(theme, theme.themeData!!.calendarTitleDayTextColor)
        } else {
            null
        }
        val calendarWeekTextColor = if (theme != null) {
            ThemeResources.resolveColor(theme, theme.themeData!!.calendarTitleWeekTextColor)
        } else {
            null
        }
        val calendarWeekBgColor = if (theme != null) {
            ThemeResources.resolveColor(theme, theme.themeData!!.calendarTitleWeekBgColor)
        } else {
            null
        }

        val calendarMonthBgColor = if (theme != null) {
            ThemeResources.resolveColor(theme, theme.themeData!!.calendarMonthBgColor)
        } else {
            null
        }
        val calendarIconLeft  = if (theme != null) {
            ThemeResources.getDrawable(theme, theme.themeData!!.calendarIconLeft)
        } else {
            null
        }
        val calendarIconRight  = if (theme != null) {
            ThemeResources.getDrawable(theme, theme.themeData!!.calendarIconRight)
        } else {
            null
        }
        monthTitle?.setCompoundDrawablesWithIntrinsicBounds(calendarIconLeft, null, calendarIconRight, null)

        if (titleDateTextColor != null) {
            monthTitle?.setTextColor(titleDateTextColor)
        }
        if (titleDayTextColor != null) {
            dayTitle?.setTextColor(titleDayTextColor)
        }
        if (calendarMonthBgColor != null) {
            calendarMonth?.background = ColorDrawable(calendarMonthBgColor)
            fragmentView?.findViewById<View>(R.id.month_title_layout)
                    ?.background = ColorDrawable(calendarMonthBgColor)
        }
        if (calendarWeekBgColor != null) {
            weekTitle?.background = ColorDrawable(calendarWeekBgColor)
        }
        if (calendarWeekTextColor != null) {
            weekTitle?.setTextColor(calendarWeekTextColor)
        }
        // The calendar view always receives an event. When none was passed, one is built for the
        // current theme package.
        calendarMonth?.onApplyThemeEvent(event ?: ApplyThemeEvent(PluginManager.currentPackage ?: ""))
        dayTitle?.background = if (theme != null) ThemeResources.getDrawable(theme,
                theme.themeData!!.calendarIconToday) else null
        // Forwards the theme to the adapter and rebinds every row so that visible alarms pick up
        // the new look.
        if (adapter != null) {
            adapter?.onApplyThemeEvent(event)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun configureFab(fab: ImageView) {
        fab.visibility = View.VISIBLE
        // The built-in add icon is used when no theme is current or the theme has none.
        val theme = PluginManager.getCurrentTheme()
        val icon = if (theme != null) ThemeResources.getDrawable(theme, theme.themeData!!.mainBottomIconAdd) else null
        if (icon != null) {
            fab.setImageDrawable(icon)
        } else {
            fab.setImageResource(R.drawable.ic_add_white_24dp)
        }
        fab.contentDescription = fab.resources.getString(R.string.button_alarms)
    }

    /**
     * This tab hides both side buttons but keeps their space in the layout.
     */
    override fun hideButtons(left: Button, right: Button) {
        left.visibility = View.INVISIBLE
        right.visibility = View.INVISIBLE
    }

    override fun onFabClick(fab: ImageView) {
        // The presenter is reset, then the add dialog opens preset to today.
        alarmsPresenter?.reset()

        showAddAlarmDialog(null)
    }

    /**
     * The controller's selected alarm is cleared before the dialog opens. The date is defaultDate,
     * or now when it is null, and the time is preset to 09:00. For example, clicking the 14th
     * twice opens the dialog at the 14th, 09:00.
     */
    private fun showAddAlarmDialog(defaultDate: Long?) {
        alarmController?.setSelectedAlarm(null)
        val calendar = if (defaultDate == null) Calendar.getInstance() else CalendarUtils.getCalendar(defaultDate)
        CalendarUtils.setHour(calendar, 9)
        CalendarUtils.setMinute(calendar, 0)

        AdDialogFragment.showDialog(this@AlarmCalendarFragment, object :
                AdDialogFragment.DialogConfig {
            override fun getUnitId(): String {
                return "ad8"
            }

            override fun getTag(): String {
                return "dialog"
            }

            override fun setupWindow(dialog: Dialog) {
                super.setupWindow(dialog)
            }

            override fun createDialog(dlg: AdDialogFragment): Dialog {
                val alarmDialogView = AlarmDialogs.createAlarmView(activity, calendar,
                        object : AlarmDialogs.AlarmActionListener {
                            override fun onAlarmUpdated(alarm: Alarm) {

                            }

                            // A picked alarm is handed to the controller and the dialog is
                            // dismissed.
                            override fun onAlarmSelected(alarm: Alarm) {
                                alarmController?.onAlarmPicked(alarm)
                                dlg.dismiss()

                            }
                        })

                return AlertDialog.Builder(activity)
                            .setView(alarmDialogView)
                            .create()
            }
        })
    }

    /**
     * Every loader id gets the same alarms cursor loader, and onCreate only requests id 0.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return Alarm.getAlarmsCursorLoader(activity)
    }


    /**
     * Example: a call stamped 100 that arrives after one stamped 120 was applied is ignored.
     * Deferred retries keep their original stamp, so a newer update that lands first still wins.
     */
    private fun applyAlarmList(items: List<ListItem>?, timeStamp: Long) {
        if (timeStamp < lastAdapterUpdate) {
            Logger.w("Ignoring adapter update: %d < %d",
                    timeStamp, lastAdapterUpdate)
            return
        }

        if (alarmsRecyclerView != null) {
            // While item animations run, the same call is retried once they finish.
            if (alarmsRecyclerView?.itemAnimator?.isRunning == true) {
                alarmsRecyclerView?.itemAnimator?.isRunning(object : RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
                    override fun onAnimationsFinished() {
                        applyAlarmList(items, timeStamp)
                    }
                })
                return
            }
        }

        if (alarmsRecyclerView != null) {
            // While the list is computing a layout, the call is reposted to run after that pass.
            if (alarmsRecyclerView!!.isComputingLayout) {
                alarmsRecyclerView?.post { applyAlarmList(items, timeStamp) }
                return
            }
        }
        // The stamp is recorded only once the update is actually applied, not when it is deferred.
        lastAdapterUpdate = timeStamp
        val dateList = ArrayList<ListItem>()
        var showEmpty = true
        if (items != null && items.isNotEmpty()) {
            items.forEach {
                // Only alarms that occur on the selected date are kept.
                if (it.alarm.occursOn(calendar.monthCalendar.timeInMillis)) {
                    dateList.add(it)
                }
            }
            val ads = ads
            // The first ad goes at index 1, after the first matching alarm. When no alarm matches,
            // it goes in alone. For example, three alarms with two on the day produce alarm, ad,
            // alarm. No ad is added when items is null or empty.
            if (ads != null && ads.size > 0) {
                val adItem = AdListItem(ads[0])
                if (dateList.size > 0) {
                    dateList.add(1, adItem)
                } else {
                    dateList.add(adItem)
                }
            }
            showEmpty = false
        }
        adapter?.setItems(dateList)
        // The empty view follows the filtered list, so a day with only the ad row hides it.
        fragmentView?.findViewById<View>(R.id.alarms_empty_view)?.visibility = if (dateList.isEmpty()) View.VISIBLE else View.GONE
        // showEmpty stays true only when no alarms are loaded at all, not when just the selected
        // day is empty.
        if (showEmpty) {
            setTabScrolledToTop(true)
        }

        // Select the active item in the list.
        if (expandedId != -1L) {
            // After the list is replaced, the expanded alarm becomes the controller's selection
            // again, if it is still among the items.
            val selected = adapter?.findHolderById(expandedId)
            if (selected is ExpandableAlarmItem) {
                alarmController?.setSelectedAlarm(selected.alarm)
                selected.onExpanded()
            }
        }

        // A pending scroll is consumed once and then cleared; an alarm kept on another day is not scrolled to.
        if (pendingScrollId != -1L) {
            if (items.orEmpty().none { it.alarm.id == pendingScrollId && it !in dateList }) scrollToAlarm(pendingScrollId)
            pendingScrollId = -1L
        }
    }

    override fun onLoaderReset(cursorLoader: Loader<Cursor>) {
    }

    /**
     * The id is stored for the next applyAlarmList, which scrolls to it or shows a snackbar.
     */
    override fun setPendingScrollId(pendingScrollId: Long) {
        this.pendingScrollId = pendingScrollId
    }

    /**
     * The adapter's ids are listed in position order, and the alarm's index is its position. For
     * example, ids 5, 7, 9 put alarm 9 at position 2.
     */
    private fun scrollToAlarm(alarmId: Long) {
        val ids = (0 until (adapter?.itemCount ?: 0))
                .map { adapter?.getItemId(it) }
        val position = ids.indexOf(alarmId)
        if (position >= 0) {
            // The alarm is in the list so head there.
            val holder = adapter?.findHolderById(alarmId)
            if (holder is ExpandableAlarmItem) {
                holder.onExpanded()
            }
            scrollToPosition(position)
        } else {
            // The alarm is not in the list; show a snackbar to explain.
            val container = mainLayout
            if (container != null) {
                Toaster.show(Snackbar.make(container,
                        R.string.missed_alarm_has_been_deleted, Snackbar.LENGTH_LONG))
            }
        }
    }

    /**
     * An offset of 0 places the item at the top edge of the list.
     */
    fun scrollToPosition(position: Int) {
        layoutManager?.scrollToPositionWithOffset(position, 0)
    }

    /**
     * The save is forwarded unchanged to the controller.
     */
    override fun onAlarmSaved(hour: Int, minute: Int, label: String, weekdays: Weekdays) {
        alarmController?.handleAlarmSaved(hour, minute, label, weekdays)
    }

    private class DateSelectCallback(private val fragment: AlarmCalendarFragment) :
            Dialogs.ResultCallback {

        /**
         * Only a Calendar in the first argument is used, and anything else is ignored. Its
         * zero-based month is made one-based here, and setDate subtracts one again. For example,
         * March arrives as 2, is passed as 3, and is stored as 2.
         */
        override fun onResult(vararg extra: Any?) {
            val calendar = extra[0]
            if (calendar is Calendar) {
                val year = CalendarUtils.getYear(calendar)
                val month = CalendarUtils.getMonth(calendar) + 1
                val day = CalendarUtils.getDayOfMonth(calendar)
                fragment.setDate(year, month, day)
            }

        }
    }

    /**
     * The fields of the selected date are set, then the grid and the day markers are rebuilt for
     * the new month.
     */
    private fun setDate(year: Int, month: Int, day: Int) {
        calendar.monthCalendar.set(Calendar.YEAR, year)
        calendar.monthCalendar.set(Calendar.MONTH, month - 1)
        calendar.monthCalendar.set(Calendar.DAY_OF_MONTH, day)
        refreshCalendarViews()
        updateDayMarkers()
    }

    private fun showDatePicker() {
        // A clone is handed to the picker so that the dialog cannot change the selected date. Its
        // day is set to the calendar's selected day.
        val calendar = calendar.monthCalendar.clone() as Calendar
        CalendarUtils.setDayOfMonth(calendar, this.calendar.getSelectedDay())
        Dialogs.showDatePicker(activity, calendar, DateSelectCallback(this))
    }

    private fun updateDayMarkers() {
        // The list refreshes first, even before any load. applyAlarmList treats a null list as
        // empty, and the markers are skipped until alarmItems exists.
        applyAlarmList(alarmItems, SystemClock.elapsedRealtime())
        val alarmItems = alarmItems ?: return

        if (alarmItems.isEmpty()) {
            // The app bar is expanded when no alarms are loaded, because there is nothing below
            // the calendar to scroll.
            appBarLayout?.setExpanded(true)
        }
        dayCells.forEach { day ->

            val nowAt = day.timeMillis
            // Both flags are cleared before the scan so that a day whose alarms were removed loses
            // its marker. A day with only a disabled alarm ends up with hasAlarm true and
            // hasEnabledAlarm false.
            day.hasAlarm = false
            day.hasEnabledAlarm = false
            alarmItems.forEach { listItem ->
                val alarm = listItem.alarm
                if (alarm.occursOn(nowAt)) {
                    if ((!day.hasEnabledAlarm) && alarm.enabled) {
                        day.hasEnabledAlarm = true
                    }
                    if (!day.hasAlarm) {
                        day.hasAlarm = true
                    }
                }
            }
        }
        // Every week view and the review week redraw from the updated flags.
        val calendarView = calendarMonth ?: return
        val weekCount = calendarView.weekCount
        for (i in 0 until weekCount) {
            (calendarView.weekContainer?.getChildAt(i) as CalendarWeek).refresh()
        }
        calendarView.reviewWeek?.refresh()
    }

    /**
     * Reports whether the alarm list is scrolled to the top whenever it scrolls or is laid out.
     */
    private inner class ScrollAndLayoutListener : RecyclerView.OnScrollListener(),
            View.OnLayoutChangeListener {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            setTabScrolledToTop(Utils.isScrolledToTop(alarmsRecyclerView))
        }

        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            setTabScrolledToTop(Utils.isScrolledToTop(alarmsRecyclerView))
        }
    }
}
