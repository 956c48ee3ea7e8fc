/*
 * Draws a round, clickable icon button whose look comes from a few local state flags, each feeding
 * an animated value. A one-time intro spins the icon and sweeps a gradient of the given color
 * across it. When `open` is true, a click toggles the clicked state and calls onClick. The clicked
 * state recolors the button and slides it about 1000 dp off screen toward its destination. Taps
 * are ignored while `open` is false.
 */
package com.gartador.spanish90.customcomposables

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.gartador.spanish90.views.Destination
import com.gartador.spanish90.viewstates.MainState
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

@Composable
fun MainViewCircleButton(
    state: MainState,
    color: Color,
    contentDescription: String,
    modifier: Modifier = Modifier,
    imageVector: ImageVector,
    destination: Destination,
    targetValue: Float = 360F,
    delay: Int = 300,
    open: Boolean = false,
    onClick: () -> Unit
) {
    // Background and icon colors are always opposite: a black button with a white icon unless day
    // mode is on, in which case the two swap.
    val buttonColor = if (!state.dayMode) Color.Black else Color.White
    val iconColor = if (state.dayMode) Color.Black else Color.White
    var isClicked by remember { mutableStateOf(false) }
    var startRotation by remember{ mutableStateOf(false) }

    var startGradientBox by remember { mutableStateOf(false) }
    // Eases between 0 and 1 over 1000 ms; the intro turns it back after 500 ms, so it usually
    // rises only partway before falling back to 0.
    val animateGradient by animateFloatAsState(if (startGradientBox) 1F else 0F, tween(1000), label = "")
    // The gradient's end point scales with animateGradient, so a value of 0.5 puts it at (1000,
    // 1000) px, letting the color spread further across the button as the value grows.
    val gradientBox = Brush.linearGradient(
        listOf(
            color,
            buttonColor
        ),
        Offset(0F, 0F),
        Offset(2000f *animateGradient, 2000f*animateGradient)
    )

    // Resets the clicked state shortly after an open button was clicked
    LaunchedEffect(open) {
        // This effect reruns only when `open` changes, so a clicked button is reset 300 ms after
        // `open` switches to true.
        if (isClicked && open) {
            delay(300)
            isClicked = false
        }
    }

    // One-time intro animation: rotate the icon and sweep the gradient across the button
    LaunchedEffect(Unit){
        // Intro timeline: rotation and gradient start at 1 s, the gradient reverses at 1.5 s and
        // the rotation target returns at 2 s.
        delay(1000)
        startRotation=true
        startGradientBox = true
        delay(500)
        startGradientBox = false
        delay(500)
        startRotation = false
    }

    val density = LocalDensity.current
    // 1000 dp converted to whole pixels, used as a slide distance large enough to carry the button
    // off screen.
    val longSideDist = with(density) { 1000.dp.toPx() }.roundToInt()

    // When clicked, the button slides far off screen towards its destination
    val offset = when (isClicked) {
        true -> {
            when (destination) {
                Destination.START -> IntOffset(-longSideDist, 0)
                Destination.END -> IntOffset(longSideDist, 0)
                Destination.TOP -> IntOffset(0, -longSideDist)
                Destination.BOTTOM -> IntOffset(0, longSideDist)
            }
        }
        false -> IntOffset.Zero
    }

    // The slide runs 800 ms, starting at once when `open` is true and otherwise after `delay` ms.
    val offsetAnimateValue by animateIntOffsetAsState(
        targetValue = offset,
        animationSpec = tween(800, if(open) 0 else delay),
        label = "offset"
    )
    // With the default 360, the angle rests at 0 and turns to 360 in 300 ms while clicked or
    // during the intro. Any other targetValue keeps the icon held at that angle.
    val valueProgress by animateFloatAsState(
        if (!isClicked && targetValue == 360F && !startRotation) 0F else targetValue,
        tween(300, 0, FastOutSlowInEasing),
        label = "angle"
    )
    // The outer shadow is dropped while the button is away from its resting offset, so none is
    // left behind at the old spot.
    val modifier = modifier.shadow(elevation = if (offsetAnimateValue != IntOffset.Zero) 0.dp else 10.dp, shape = CircleShape)

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Surface(
            shape = CircleShape,
            modifier = Modifier
                .aspectRatio(1f)
                .offset { offsetAnimateValue }
                .clip(CircleShape)
                .clickable {
                    // Clicks do nothing unless `open`; a second click toggles isClicked back and
                    // slides the button home.
                    if (open) {
                        isClicked = !isClicked
                        onClick()
                    }
                },
            color = if (isClicked) Color.Green
            else Color.White.copy(alpha = 0.4f),
            shadowElevation = 10.dp
        ) {
            // Background priority: solid color when clicked, then the gradient while it is
            // animating above 0, otherwise the plain button color.
            val modifierBack = if (isClicked) Modifier.background(color = color, shape = CircleShape)
            else if (animateGradient > 0F) Modifier.background(brush = gradientBox, shape = CircleShape)
            else Modifier.background(color = buttonColor, shape = CircleShape)
            Box(contentAlignment = Alignment.Center) {
                Box(modifier = modifierBack.fillMaxSize())

                // In day mode a clicked icon is tinted white (buttonColor) instead of black, so it
                // stands out on the colored background.
                Icon(
                    imageVector = imageVector,
                    contentDescription = contentDescription,
                    modifier = Modifier
                        .fillMaxWidth(0.5f)
                        .aspectRatio(1f)
                        .graphicsLayer { this.rotationZ = valueProgress },
                    tint = if (isClicked && state.dayMode) buttonColor
                    else iconColor
                )
            }
        }
    }
}
