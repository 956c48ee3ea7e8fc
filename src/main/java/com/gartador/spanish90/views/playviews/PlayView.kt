/*
 * Draws the play screen: the game view always sits underneath, and one overlay chosen by the
 * state's screen number goes on top. Each time the state's correct-answer count changes to a new
 * non-zero value, a "Wow!" label drops in at the top for one second. If that count equals the
 * bonus count at the same moment, a golden word also slides across the screen. Changes to the
 * screen number and the correct-answer count each reach the view through a LaunchedEffect keyed on
 * that value.
 */
package com.gartador.spanish90.views.playviews

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartador.spanish90.ui.theme.golden
import com.gartador.spanish90.ui.theme.manrope
import com.gartador.spanish90.views.AdScreen
import com.gartador.spanish90.viewstates.PlayState
import kotlinx.coroutines.delay
import kotlin.math.roundToInt
import kotlin.random.Random

@Composable
fun PlayView(
    state: PlayState
) {
    val animate = remember { mutableStateOf(false) }
    val lastCorrect = remember { mutableIntStateOf(0) }
    val screenShown = remember { mutableIntStateOf(0) }
    val correctAnswered = state.correctAnswered
    val withBonus = state.withBonus

    // Screen 0 takes effect at once and any other screen after 300 ms, with screenShown mirroring
    // it; values other than 1, 2 or 3 leave only GameView visible.
    LaunchedEffect(state.screen) {
        val delay = if (state.screen == 0) 0L else 300L
        delay(delay)
        screenShown.intValue = state.screen
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        GameView(state)
        if (screenShown.intValue == 1) WrongView(state)
        if (screenShown.intValue == 2) NewWordView(state)
        if (screenShown.intValue == 3) AdScreen(state)
        if (animate.value) {
            val density = LocalDensity.current
            PopSwipeFadeAnimation(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 30.dp),
                duration = 1000,
                onAnimationEnd = { animate.value = false },
                enter = slideInVertically(initialOffsetY = { -density.run { 100.dp.roundToPx() } }) + expandVertically(
                    expandFrom = Alignment.Top
                )
            ) { Text("Wow!") }
            if (withBonus == correctAnswered) AnimatedBonus()
        }
    }

    // lastCorrect stops a repeat of the same count from replaying the pop: going 3, then 0
    // (skipped as zero), then 3 again matches lastCorrect, so nothing is shown.
    LaunchedEffect(correctAnswered) {
        if (correctAnswered != lastCorrect.intValue && correctAnswered != 0) {
            animate.value = true
            lastCorrect.intValue = correctAnswered
            delay(1000)
            animate.value = false
            // Runs only after the one-second pop has been cleared, which also happens through
            // onAnimationEnd.
            state.correctAnswerRestart(false, 0)
        }
    }
}

@Composable
fun PopSwipeFadeAnimation(
    modifier: Modifier = Modifier,
    duration: Long,
    onAnimationEnd: () -> Unit = {},
    enter: EnterTransition,
    content: @Composable () -> Unit
) {
    // Starts hidden so that the switch to true below gives AnimatedVisibility a change to run the
    // enter transition on.
    var visible by remember { mutableStateOf(false) }

    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = enter
    ) { Box(contentAlignment = Alignment.TopStart) { content() } }

    // Setting visible to true changes this effect's key, so the first run is cancelled and a
    // second run waits the duration, then calls onAnimationEnd about that long after the enter
    // starts.
    LaunchedEffect(visible) {
        visible = true
        delay(duration)
        onAnimationEnd()
    }
}

@Composable
fun AnimatedBonus() {
    var visible by remember { mutableStateOf(true) }
    var word by remember { mutableStateOf("Fast!") }
    val wordsList = listOf(
        "Fast!",
        "Quick!",
        "Speedy!",
        "Rapid!",
        "Swift!",
        "Hasty!",
        "Brisk!",
        "Expeditious!"
    )
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    val screenWidth = screenWidthDp.dp
    // The vertical offset lifts the word one fifth of the screen height above the centred spot,
    // for example 160 dp on an 800 dp screen.
    val fifthScreenHeightDp = screenHeightDp.dp / 5
    val delay: Long = 1000
    val density = LocalDensity.current
    val screenWidthPx = with(density) { screenWidth.toPx() }
    val fifthScreenHeightPx = with(density) { fifthScreenHeightDp.toPx() }
    // Slides in from off-screen left, pauses in the centre, then slides out to the right
    val translateStart = -screenWidthPx
    val translateEnd = screenWidthPx
    // Remembered so the horizontal position survives recomposition and moves from minus to plus
    // the screen width in pixels.
    val animatedOffsetX = remember { Animatable(translateStart) }
    LaunchedEffect(visible) {
        if (visible) {
            word = chooseRandomWord(wordsList)
            animatedOffsetX.animateTo(0f)
            delay(delay)
            animatedOffsetX.animateTo(translateEnd)
            visible = false
        } else animatedOffsetX.animateTo(0f)
    }
    if (visible) Text(
        modifier = Modifier.offset {
            IntOffset(
                animatedOffsetX.value.roundToInt(),
                -fifthScreenHeightPx.roundToInt()
            )
        },
        text = word,
        color = golden,
        fontSize = 50.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = manrope,
        textAlign = TextAlign.Center
    )
}

/**
 * Picks a uniform index in [0, size), and Random.nextInt throws IllegalArgumentException when the
 * list is empty.
 */
fun chooseRandomWord(words: List<String>): String {
    val randomIndex = Random.nextInt(words.size)
    return words[randomIndex]
}
