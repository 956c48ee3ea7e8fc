/*
 * Shows a circular card holding three rotating icon buttons that toggle sound, switch day or night
 * mode and open info through MainState. Each click also increments a local counter. A
 * LaunchedEffect keyed on that counter restarts a 10-second timer on every change, and when the
 * timer runs out it closes the settings through settingsClicked(false).
 */
package com.gartador.spanish90.customcomposables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.gartador.spanish90.R
import com.gartador.spanish90.getWhiteOrBlack
import com.gartador.spanish90.viewstates.MainState
import kotlinx.coroutines.delay

@Composable
fun Settings(
    state: MainState,
    modifier: Modifier
) {
    // Starting at 0 means the effect also runs on first composition, so the panel closes 10
    // seconds after opening even with no click.
    var isClicked by remember { mutableIntStateOf(0) }
    // The background is black when dayMode is false and white otherwise.
    val color = if (!state.dayMode) Color.Black else Color.White
    val padding = 4.dp
    val sizes = 60.dp

    // Hides the settings after 10 seconds without any further click
    LaunchedEffect(key1 = isClicked) {
        // A key change already cancels this coroutine, so comparing the captured value after the
        // delay is only a second guard against a newer click.
        val wasClicked = isClicked
        delay(10_000)
        // Checking settingsVisible avoids calling settingsClicked(false) when the panel is already
        // hidden.
        if (state.settingsVisible && wasClicked == isClicked)
            state.settingsClicked(false)
    }

    Card(
        shape = CircleShape,
        elevation =  CardDefaults.cardElevation(defaultElevation = 3.dp)
    ) {
        Row(modifier = modifier
            .background(color = color,
                shape = CircleShape
            ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // Padding comes before width, so each button takes 4 + 60 + 4 = 68dp and the row of
            // three is 204dp wide. The icon shows the current sound state.
            RotatingIcon(
                modifier = Modifier
                    .padding(padding)
                    .width(sizes)
                    .aspectRatio(1.0f),
                icon =
                if (state.soundON) R.drawable.sound
                else R.drawable.sound_off,
                color = getWhiteOrBlack(!state.dayMode),
                onClick = {
                    state.switchSound()
                    isClicked++
                }
            )
            // The sun icon shows while dayMode is true and the night icon otherwise.
            RotatingIcon(
                modifier = Modifier
                    .padding(padding)
                    .width(sizes)
                    .aspectRatio(1.0f),
                icon = if(state.dayMode) R.drawable.sun_24
                else R.drawable.night_24,
                color = getWhiteOrBlack(!state.dayMode),
                onClick = {
                    state.changeDayNight()
                    isClicked++
                }
            )
            // Unlike the other two buttons, this one uses a vector icon rather than a drawable
            // resource.
            RotatingIcon(
                modifier = Modifier
                    .padding(padding)
                    .width(sizes)
                    .aspectRatio(1.0f),
                imageVector = Icons.Default.Info,
                color = getWhiteOrBlack(!state.dayMode),
                onClick = {
                    state.infoClicked()
                    isClicked++
                }
            )
        }
    }
}
