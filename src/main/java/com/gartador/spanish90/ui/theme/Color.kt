/*
 * Fixed colours that Theme.kt builds its dark and light colour schemes from.
 */
package com.gartador.spanish90.ui.theme

import androidx.compose.ui.graphics.Color

val black2 = Color(0xFF1C1C1E)
val black3 = Color(0xFF3A3A3C)
val white2 = Color(0xFFF2F2F7)
val golden = Color(0xFFFFC107)
val spanishRed = Color(0xFFAA151B)
val spanishYellow = Color(0xFFF1BF00)
