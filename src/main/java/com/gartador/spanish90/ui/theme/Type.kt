/*
 * Manrope family: Compose draws normal weight from the regular file and FontWeight.Bold from the
 * bold one.
 */
package com.gartador.spanish90.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.gartador.spanish90.R

val manrope = FontFamily(
    Font(R.font.manrope_regular),
    Font(R.font.manrope_bold, FontWeight.Bold)
)
