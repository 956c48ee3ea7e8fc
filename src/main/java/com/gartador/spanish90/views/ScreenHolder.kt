/*
 * Stacks the panels in one Box, so children declared later are drawn over earlier ones: Main sits
 * at the bottom and Info on top. Settings and Info slide down from above, Play slides in from the
 * right, and Library slides in from the left. Entry delays differ by panel (Info 0 ms, Settings
 * 200 ms, Play and Library 800 ms), while every exit starts with no delay. Play and Library take
 * their data from the view model's child view models rather than from the shared state.
 */
package com.gartador.spanish90.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartador.spanish90.customcomposables.Settings
import com.gartador.spanish90.viewmodels.MainVM
import com.gartador.spanish90.views.playviews.PlayView

/*
======================================================================================================================================================
   SCREEN_HOLDER
   Draws the main screen and layers the Settings, Play, Library and Info panels on top of it.
   Each panel slides in or out according to the visibility flags of the MainState taken from the view model.
   The MainState is hoisted to this level so that all panels share the same MainState object.
=======================================================================================================================================================
*/

@Composable
fun ScreenHolder(viewModel: MainVM) {
    // The value is read once per composition, so every panel below and the close callback work on
    // this same object.
    val mainState = viewModel.mainState.value

    // Children with no alignment of their own are placed at the top-left corner.
    Box(modifier = Modifier.fillMaxSize(), Alignment.TopStart) {

        // Main is composed whatever the visibility flags say, so the panels always slide over it,
        // never over an empty screen.
        Main(state = mainState)
        // --------------------------------------------- Settings Composable ---------------------------------------------------------------------

        AnimatedVisibility(
            mainState.settingsVisible,
            enter = slideInVertically(
                animationSpec = tween(durationMillis = 1000, delayMillis = 200),
                initialOffsetY = { fullHeight -> -fullHeight }
            ),
            exit = slideOutVertically(
                animationSpec = tween(durationMillis = 1000, delayMillis = 0),
                targetOffsetY = { fullHeight -> -fullHeight }
            )
        ) {
            // The Row fills the width and centres its child, so Settings is centred horizontally
            // whatever its own width. The 16 dp top padding keeps it off the top edge. The slide
            // offset is the panel's own height, so it starts exactly one panel-height above its
            // resting place.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // An empty Modifier is passed, so Settings keeps its own sizing.
                Settings(mainState, Modifier)
            }
        }

        // ------------------------------------------------- Play Composable -----------------------------------------------------------------------


        AnimatedVisibility(
            mainState.playVisible,
            enter = slideInHorizontally(
                animationSpec = tween(durationMillis = 1000, delayMillis = 800),
                initialOffsetX = { fullWidth -> fullWidth }),
            exit = slideOutHorizontally(
                animationSpec = tween(durationMillis = 1000, delayMillis = 0),
                targetOffsetX = { fullWidth -> fullWidth }
            )
        ) {
            // Play enters after an 800 ms delay plus a 1000 ms slide, which puts it in place about
            // 1.8 s after the flag turns true. It leaves straight away over 1000 ms.
            PlayView(viewModel.playVM.playState.value)
        }

        // ------------------------------------------------ Library Composable ----------------------------------------------------------------------
        AnimatedVisibility(
            mainState.libraryVisible,
            enter = slideInHorizontally(
                animationSpec = tween(durationMillis = 1000, delayMillis = 800),
                initialOffsetX = { fullWidth -> -fullWidth }),
            exit = slideOutHorizontally(
                animationSpec = tween(durationMillis = 1000, delayMillis = 0),
                targetOffsetX = { fullWidth -> -fullWidth }
            )
        ) {
            // Library mirrors Play but uses negative offsets, so it enters from and leaves towards
            // the left edge.
            LibraryView(viewModel.vocabularyVM.dbState.value)
        }

        // --------------------------------------------- Info Composable ---------------------------------------------------------------------------

        AnimatedVisibility(
            mainState.infoVisible,
            enter = slideInVertically(
                animationSpec = tween(durationMillis = 1000, delayMillis = 0),
                initialOffsetY = { fullHeight -> -fullHeight },
            ),
            exit = slideOutVertically(
                animationSpec = tween(durationMillis = 500),
                targetOffsetY = { fullHeight -> -fullHeight }
            )
        ) {
            // Info starts sliding at once and leaves in 500 ms, half the time of the other panels.
            // Its close action calls closeAll on the shared state, which is the same object the
            // visibility flags above are read from.
            InfoView(mainState.dayMode,
                Modifier,
                close = {mainState.closeAll()}
            )
        }
    }
}
