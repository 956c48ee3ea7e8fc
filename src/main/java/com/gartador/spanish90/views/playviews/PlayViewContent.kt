/*
 * Holds a reusable composable lambda that draws a large white "Correct!" label on a translucent
 * green background with rounded corners.
 */
package com.gartador.spanish90.views.playviews

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.gartador.spanish90.ui.theme.manrope

internal val correctBanner: @Composable () -> Unit = {
    Text(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(Color.Green.copy(alpha = 0.8f)),
        text = "Correct!",
        color = Color.White,
        fontFamily = manrope,
        fontSize = 50.sp
    )
}
