/*
 * Builds the app's main screen: three circular buttons stacked in a centered column, each drawn by
 * MainViewCircleButton from a color, an icon, a width fraction and a destination. All of them read
 * the same MainState. Its visibility flags decide whether each button is open, and clicks go back
 * to MainState through its click methods. Its day-mode flag picks the background.
 */
package com.gartador.spanish90.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.gartador.spanish90.customcomposables.MainViewCircleButton
import com.gartador.spanish90.ui.theme.black2
import com.gartador.spanish90.ui.theme.spanishRed
import com.gartador.spanish90.ui.theme.spanishYellow
import com.gartador.spanish90.viewstates.MainState

@Composable
fun Main(state: MainState)
{
    // The same padding applies above and below each button, so neighbouring buttons sit 16.dp
    // apart (8 + 8).
    val padding        = 8.dp
    val settingsDelay  = 200
    // Width fractions of the column width grow from 0.2 to 0.4 to 0.6, so each button down the
    // screen is wider than the one above.
    val settingsFactor = .2f
    val libraryFactor  = .4f
    val playFactor     = .6f

    // Each button gets the negation of its flag as open, so a visible panel passes false.
    val settingsVisible = state.settingsVisible
    val libraryVisible  = state.libraryVisible
    val playVisible     = state.playVisible

    // The column fills the screen and centers the buttons on both axes. The background is white in
    // day mode and black2 otherwise.
    Column(
        modifier              = Modifier
            .fillMaxSize()
            .background( if( state.dayMode ) Color.White else black2 ),
        verticalArrangement   = Arrangement.Center,
        horizontalAlignment   = Alignment.CenterHorizontally
    )
    {
        // Only this button passes an explicit delay. It also calls settingsClicked with true,
        // unlike the no-argument callbacks of the other two.
        MainViewCircleButton(
            state        = state,
            color        = spanishRed,
            contentDescription = "settings",
            modifier     = Modifier.padding(vertical = padding).fillMaxWidth(settingsFactor),
            imageVector  = Icons.Default.Settings,
            destination  = Destination.TOP,
            delay        = settingsDelay,
            open         = !settingsVisible,
            onClick      = { state.settingsClicked(true) }
        )
        // Passes no delay argument, so whatever MainViewCircleButton does without one applies
        // here.
        MainViewCircleButton(
            state        = state,
            color        = spanishYellow,
            contentDescription = "library",
            modifier     = Modifier.padding(vertical = padding).fillMaxWidth(libraryFactor),
            imageVector  = Icons.Filled.AutoStories,
            destination  = Destination.START,
            open         = !libraryVisible,
            onClick      = { state.libraryClicked() }
        )
        // Also passes no delay argument. Its destination END pairs with the library button's
        // START.
        MainViewCircleButton(
            state        = state,
            color        = spanishRed,
            contentDescription = "play",
            modifier     = Modifier.padding(vertical = padding).fillMaxWidth(playFactor),
            imageVector  = Icons.Filled.PlayArrow,
            destination  = Destination.END,
            open         = !playVisible,
            onClick      = { state.playClicked() }
        )
    }
}
