package com.gartador.spanish90

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.gartador.spanish90.ui.theme.black2
import com.gartador.spanish90.ui.theme.white2

/**
 * Both gradient stops share one color, so this paints a flat fill: black when dayMode is true,
 * white otherwise.
 */
fun getBrush(dayMode: Boolean): Brush =
    Brush.verticalGradient(colors = if (dayMode) listOf(Color.Black, Color.Black) else listOf(Color.White, Color.White))


/**
 * Returns white when dayMode is true, the opposite of getBrush.
 */
fun getWhiteOrBlack(dayMode: Boolean): Color = if (dayMode) Color.White else Color.Black

// The same values as extension properties; their getters take other JVM names than the functions.
@get:JvmName("whiteOrBlack")
val Boolean.whiteOrBlack: Color get() = getWhiteOrBlack(this)

@get:JvmName("brush")
val Boolean.brush: Brush get() = getBrush(this)

fun getSecondaryWhiteOrBlack(dayMode: Boolean): Color = if (dayMode) white2 else black2
