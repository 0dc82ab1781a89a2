package com.evdarix.deskclock.settings

/** An entry of the drop-down menu: view id, icon and label (-1: no label). */
data class MenuItem(val id: Int, val iconRes: Int, val labelRes: Int)
