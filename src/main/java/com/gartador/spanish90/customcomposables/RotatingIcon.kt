/*
 * Draws a transparent circular icon button that spins when tapped, showing either a drawable
 * resource or a vector image. Each click flips a remembered boolean, which picks the angle
 * animateFloatAsState eases toward over 500 ms. The animated angle rotates the surface, and the
 * caller's onClick runs after the flip.
 */
package com.gartador.spanish90.customcomposables

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource

@Composable
fun RotatingIcon(
    modifier:Modifier = Modifier,
    iconModifier:Modifier = Modifier,
    imageVector: ImageVector? = null,
    icon: Int? = null,
    targetValue: Float = 360f,
    color: Color,
    onClick:() -> Unit = {}
) {
    // Throws IllegalArgumentException unless at least one image source is given, and the
    // imageVector!! below relies on this.
    require(imageVector != null || icon != null)

    var isClicked by remember {
        mutableStateOf(false)
    }
    val angle: Float by animateFloatAsState(
        targetValue = if (isClicked) targetValue else {
            // With the default 360, clicks alternate the target between 360 and 0, so the icon
            // turns a full revolution forward and then back.
            if (targetValue == 360f) 0f else targetValue
        },
        animationSpec = tween(
            durationMillis = 500,
            easing = FastOutSlowInEasing
        ), label = ""
    )
    Surface(
        shape = CircleShape,
        color = Color.Transparent,
        modifier = modifier.graphicsLayer {
            // Rotating in the graphics layer turns the drawn button without changing its measured
            // size or position.
            rotationZ = angle
        }
    ) {
        IconButton(
            onClick = {
                isClicked = !isClicked
                onClick()
            },
            modifier = Modifier.fillMaxSize()
        )
        {
            // When both sources are given, the resource id wins and imageVector is ignored.
            icon?.let {
                Icon(
                    painter = painterResource(id = it),
                    contentDescription = "icon",
                    modifier = iconModifier,
                    tint = color
                )
            }?: Icon(
                imageVector = imageVector!!,
                contentDescription = "icon",
                modifier = iconModifier,
                tint = color
            )
        }
    }
}
