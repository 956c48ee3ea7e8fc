/*
 * Holds a composable lambda that draws a white back arrow labelled "back". The auto-mirrored icon
 * flips direction in right-to-left layouts, and @JvmField exposes it as a static field.
 */
package com.gartador.spanish90.views

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Suppress("unused")
object LibraryViewContent {
    @JvmField
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "back",
            tint = Color.White
        )
    }
}
