/*
 * Wraps content in MaterialTheme with the dark or light scheme, following the system setting
 * unless the caller passes darkTheme.
 */
package com.gartador.spanish90.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * The two schemes swap primary and secondary, so spanishYellow leads in dark mode and spanishRed
 * in light.
 */
private val DarkColors = darkColorScheme(primary = spanishYellow, secondary = spanishRed, background = black2, surface = black2)
private val LightColors = lightColorScheme(primary = spanishRed, secondary = spanishYellow, background = white2, surface = white2)

@Composable
fun Spanish90Theme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}
