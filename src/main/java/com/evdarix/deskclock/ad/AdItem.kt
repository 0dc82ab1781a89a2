package com.evdarix.deskclock.ad

import android.view.View

/** An ad ready for the alarm list: its view and a stable row id. */
class AdItem(val view: View, val id: Long)
