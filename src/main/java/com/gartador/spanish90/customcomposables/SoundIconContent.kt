/*
 * Composable callable that draws the sound drawable as an icon, black when day is true and white
 * otherwise, with a fixed content description.
 */
package com.gartador.spanish90.customcomposables

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.gartador.spanish90.R

class SoundIconContent(private val day: Boolean): @Composable () -> Unit {

    @Composable
    override fun invoke() {

        Icon(
            painter = painterResource(id = R.drawable.sound), contentDescription = "next",
            tint = if (day) Color.Black else Color.White,
        )
    }
}
