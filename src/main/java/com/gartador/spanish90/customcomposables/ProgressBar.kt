/*
 * Draws a horizontal countdown bar whose filled width and colour follow the remaining time.
 * ShowProgress animates a fraction from remainingTime and maxTime. It maps that fraction through
 * mapDoubleToColorIndex to a colour in colorsArray and paints a rectangle of that width behind a
 * rounded Box. A transparent Text sized by sizeHeight gives the Box its height.
 */
package com.gartador.spanish90.customcomposables

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartador.spanish90.R

/**
 * Index 0 is gr30 and the last index is gr1, so an empty bar picks gr30 and a full bar picks gr1.
 */
val colorsArray = arrayOf<Int>(
    R.color.gr30,
    R.color.gr29,
    R.color.gr28,
    R.color.gr27,
    R.color.gr26,
    R.color.gr25,
    R.color.gr24,
    R.color.gr23,
    R.color.gr22,
    R.color.gr21,
    R.color.gr20,
    R.color.gr19,
    R.color.gr18,
    R.color.gr17,
    R.color.gr16,
    R.color.gr15,
    R.color.gr14,
    R.color.gr13,
    R.color.gr12,
    R.color.gr11,
    R.color.gr10,
    R.color.gr9,
    R.color.gr8,
    R.color.gr7,
    R.color.gr6,
    R.color.gr5,
    R.color.gr4,
    R.color.gr3,
    R.color.gr2,
    R.color.gr1
)

@Composable
fun ShowProgress(
    modifier: Modifier = Modifier,
    maxTime: Int,
    sizeHeight: TextUnit = 2.sp,
    remainingTime: Int = 20
) {


    // The bar runs one second ahead: with maxTime 20, remainingTime 20 targets 0.95 and
    // remainingTime 1 targets 0.
    val progress = animateFloatAsState(
        targetValue = ((remainingTime - 1).toFloat() / (maxTime).toFloat()),
        animationSpec = tween(
            durationMillis = when {
                // At the start the bar jumps without animating; after that, each change glides
                // linearly over one second.
                remainingTime == maxTime -> 0
                else -> 1000
            },
            easing = LinearEasing
        ), label = ""
    )
    // The colour is recomputed from the animated value, so it steps through the palette as the bar
    // shrinks.
    val progressColor = colorResource(
        id = colorsArray[
                mapDoubleToColorIndex(
                    value = progress.value,
                    numColors = colorsArray.size
                )
        ]
    ).copy(
        alpha = .6f //change alpha here 0.1f to 0.9f
    )
    val modifierTop = modifier
        .padding(8.dp)
        .fillMaxWidth()
        .clip(RoundedCornerShape(50, 50, 50, 50))
        .drawBehind {
            // Reading progress.value inside the draw lambda makes the width follow the animation
            // frame by frame.
            val progressWidth = size.width * progress.value
            drawRect(
                color = progressColor,
                topLeft = Offset.Zero,
                size = Size(progressWidth, size.height)
            )
        }
        .background(Color.Transparent)

    Box(modifier = modifierTop, contentAlignment = Alignment.TopStart) {
        // The text is invisible; its font size only sets the bar's height.
        Text(
            text = remainingTime.toString(),
            modifier = Modifier.align(Alignment.Center),
            color = Color.Transparent,
            fontSize = sizeHeight
        )
    }

}

fun mapDoubleToColorIndex(value: Float, numColors: Int): Int {
    // Rounds to the nearest index: value 0.5 with 30 colours gives 0.5*29+0.5 = 15.0, so index 15.
    // coerceIn keeps values outside 0..1 inside the array.
    var index = (value * (numColors - 1) + 0.5).toInt()
    index = index.coerceIn(0, numColors - 1)
    return index
}
