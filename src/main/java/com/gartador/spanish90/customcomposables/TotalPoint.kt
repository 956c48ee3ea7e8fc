/*
 * Draws a score readout: a rounded, bordered row whose background is a green bar filled from the
 * left in proportion to tillNextWord, holding the score printed to three decimals and then a
 * golden percent sign. Each character of the formatted score becomes a Digit and gets its own
 * AnimatedContent. The slide direction comes from the comparison operator below, which compares
 * Digit.fullNumber values. A separate helper groups the digits of an integer with dots.
 */
package com.gartador.spanish90.customcomposables

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.gartador.spanish90.getWhiteOrBlack
import com.gartador.spanish90.ui.theme.black3
import com.gartador.spanish90.ui.theme.golden
import com.gartador.spanish90.ui.theme.manrope
import com.gartador.spanish90.ui.theme.white2
import com.gartador.spanish90.viewstates.PlayState

@Composable
fun TotalPoint(state: PlayState, tillNextWord: Double) {
    val point = state.totalPoint
    // dayMode sets the digit colour and, inverted through getWhiteOrBlack, the border colour at
    // 10% alpha.
    val dayMode = state.dayMode

    Card(
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent,
            contentColor = Color.Transparent
        ),
        shape = RoundedCornerShape(15.dp)
    ) {

        // The clip comes before drawBehind in the chain, so the green bar is cut to the 10dp
        // rounded shape.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .drawBehind {
                    // Progress bar towards the next word
                    drawRect(
                        color = Color.Green,
                        topLeft = Offset(0f, 0f),
                        size = Size(
                            width = (this.size.width * tillNextWord).toFloat(),
                            height = this.size.height
                        )
                    )
                }
                .animateContentSize()
                .background(
                    shape = RoundedCornerShape(10.dp),
                    color = Color.Transparent
                )
                .border(
                    width = 1.dp,
                    color = getWhiteOrBlack(!dayMode).copy(alpha = 0.1f),
                    shape = RoundedCornerShape(10.dp)
                )
            ,
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier
                    .animateContentSize()
                    .padding(start = 8.dp, top = 2.dp, end = 2.dp, bottom = 2.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // "%.3f" always gives three decimals, so 12.5 becomes "12.500", six characters
                // including the separator, each wrapped with its index. String.format uses the
                // default locale, so the separator follows it.
                val digits =
                    String.format("%.3f", point).mapIndexed { index, c -> Digit(c, point.toInt(), index) }

                digits.forEach { digit ->
                    AnimatedContent(
                        targetState = digit,
                        transitionSpec = {
                            if (targetState > initialState) {
                                // When the new Digit compares greater, the new character enters
                                // from above and the old one leaves downward.
                                slideInVertically { height -> -height } togetherWith
                                        slideOutVertically { height -> height }
                            } else {
                                // Equal or smaller values fall here, and the directions are
                                // reversed.
                                slideInVertically { height -> height } togetherWith
                                        slideOutVertically { height -> -height }
                            }
                        },
                        label = ""
                    ) { dig ->
                        Text(
                            text = "${dig.digitChar}",
                            color = if (dayMode) black3 else white2,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = manrope,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
            // The percent sign sits outside the animated row, so it never slides.
            Text(
                modifier = Modifier.padding(end = 4.dp),
                text = "%",
                color = golden,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = manrope,
                textAlign = TextAlign.Center
            )
        }

    }
}

/**
 * This operator is what lets the transitionSpec above use ">" on Digit.
 */
operator fun Digit.compareTo(other: Digit): Int {
    return fullNumber.compareTo(other.fullNumber)
}

/**
 * Groups digits in threes from the right by working on the reversed string. For example, 1234567
 * reverses to "7654321", becomes "765.432.1", and reverses back to "1.234.567".
 */
fun formatNumberWithDots(number: Int): String {
    val numberString = number.toString()
    val reversedString = numberString.reversed()
    val formattedString = StringBuilder()

    // Add the dots after every 3rd digit
    for (i in reversedString.indices) {
        formattedString.append(reversedString[i])
        // The length check stops a dot after the last reversed digit, so 123456 gives "123.456"
        // and not ".123.456".
        if ((i + 1) % 3 == 0 && i + 1 != reversedString.length) {
            formattedString.append('.')
        }
    }
    return formattedString.reverse().toString()
}
