/*
 * Holds composable lambdas as static fields. One draws a white upward-arrow icon labelled "back"
 * for accessibility, and the other is an empty slot that draws nothing.
 */
package com.gartador.spanish90.views

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Suppress("unused")
object InfoViewContent {
    @JvmField
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowUpward,
            contentDescription = "back",
            tint = Color.White
        )
    }

    @JvmField
    val emptyContent: @Composable () -> Unit = {
    }
}
