/*
 * Lets views receive the theme change passed down by their parent.
 */
package com.evdarix.deskclock.plugin

/**
 * A view that recolours itself from the current theme when its parent hands it an ApplyThemeEvent.
 */
interface ThemeAware {
    fun onApplyThemeEvent(event: ApplyThemeEvent)
}
