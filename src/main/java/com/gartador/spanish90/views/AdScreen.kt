/*
 * Shows a translucent white full-screen layer with a "Calculating..." label above a progress
 * spinner. On first composition it calls the showAd callback held in the PlayState.
 */
package com.gartador.spanish90.views

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.gartador.spanish90.viewstates.PlayState

@Composable
fun AdScreen(
    state: PlayState
) {
    // The 0.8 alpha lets whatever is drawn beneath show through faintly while the layer covers it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White.copy(alpha = .8f)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Calculating...",
            color = Color.Black,
            fontSize = 25.sp
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // fillMaxSize makes the spinner as large as the Row's constraints allow, not a fixed
            // size.
            CircularProgressIndicator(
                modifier = Modifier
                    .fillMaxSize()
            )
        }
    }

    // The key is a constant, so the block runs once when AdScreen enters composition and not on
    // recomposition.
    LaunchedEffect(key1 = true) {
        Log.d("TAG", "nextWord AdScreen: AD_SCREEN000")
        // The callback is invoked as a function value, and its effect depends on the PlayState.
        state.showAd.invoke()
    }
}
