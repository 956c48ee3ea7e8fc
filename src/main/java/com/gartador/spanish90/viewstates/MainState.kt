/*
 * Holds an immutable snapshot of the main screen's theme, point total, sound flag and panel
 * visibility, together with the click callbacks.
 */
package com.gartador.spanish90.viewstates

/**
 * Every callback defaults to a no-op, and dayMode starts false with soundON true; settingsClicked
 * alone takes a Boolean argument.
 */
data class MainState(
    val dayMode: Boolean = false,
    val totalPoint: Int = 0,
    val settingsVisible: Boolean = false,
    val libraryVisible: Boolean = false,
    val playVisible: Boolean = false,
    val infoVisible: Boolean = false,
    val allClosed: Boolean = false,
    val libraryClicked: () -> Unit = {},
    val settingsClicked: (Boolean) -> Unit = {},
    val playClicked: () -> Unit = {},
    val infoClicked: () -> Unit = {},
    val closeAll: () -> Unit = {},
    val soundON: Boolean = true,
    val changeDayNight: () -> Unit = {},
    val switchSound: () -> Unit = {}
)
