/*
 * Renders one quiz screen from a PlayState: a header with points, a give-up button and a countdown
 * bar, then the prompt text, and below it one of two answer styles picked by questionType. Both
 * answer styles pass the user's choice to state.wordSelected and raise a local answered flag. A
 * LaunchedEffect then waits one second, calls state.resumeTraining(false) only if the answer
 * equals word.word and screen is 0, and resets the local state. Remaining time gates input: once
 * it is not above zero, cards and keys ignore taps and turn grey. The letter-key style keeps a
 * stack of tapped RandomChar keys, so backspace and clear can show them again in reverse order.
 */
package com.gartador.spanish90.views.playviews

import android.util.Log
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartador.spanish90.brush
import com.gartador.spanish90.whiteOrBlack
import com.gartador.spanish90.customcomposables.ShowProgress
import com.gartador.spanish90.customcomposables.TotalPoint
import com.gartador.spanish90.ui.theme.black2
import com.gartador.spanish90.ui.theme.white2
import com.gartador.spanish90.viewmodels.RandomChar
import com.gartador.spanish90.viewstates.PlayState
import kotlinx.coroutines.delay

/**
 * Tag for the Log.d debug lines written by ButtonsQuestion's key callbacks.
 */
private const val TAG = "GameView"

@Composable
fun GameView(
    state: PlayState
) {
    val remainingTime = state.remainingTime
    val dayMode = state.dayMode

    // The root column is clickable with an empty handler and no indication, so taps on empty parts
    // of the screen are consumed without any ripple.
    val interactionSource = remember { MutableInteractionSource() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {}
            )
            .background(brush = (!dayMode).brush),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The upper block scrolls on its own, and the outer SpaceBetween keeps the answer area
        // pinned to the bottom even when the prompt wraps to several lines.
        Column(
            modifier = Modifier
                .padding(top = 8.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                TotalPoint(state, state.tillNextWord)

                GiveUpAndTimerButton(
                    state = state,
                    icon = Icons.Default.Flag,
                    modifier = Modifier
                        .padding(vertical = 2.dp, horizontal = 4.dp)
                )
            }

            ShowProgress(
                modifier = Modifier,
                maxTime = state.maxTime,
                remainingTime = remainingTime
            )

            // The prompt shows word.tr and falls back to "Not Found" when state.word is null; text
            // past five lines is cut off.
            Text(
                text = state.word?.tr ?: "Not Found",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                color = (!dayMode).whiteOrBlack,
                fontSize = 32.sp,
                textAlign = TextAlign.Center,
                maxLines = 5,
                style = MaterialTheme.typography.titleLarge
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Type 0 shows tappable choice cards and type 1 shows letter keys; any other value
            // leaves the answer area empty.
            when (state.questionType) {
                0 -> SelectionQuestion(state)
                1 -> ButtonsQuestion(state)
            }
        }
    }
}

@Composable
fun GiveUpAndTimerButton(
    state: PlayState,
    icon: ImageVector,
    modifier: Modifier = Modifier
) {
    // Read once per composition, so the click lambda below checks the time as of the last
    // recomposition, not the live clock.
    val remainingTime = state.remainingTime
    // Flipped on every press, so the animation target swings between 0 and 360: each press spins
    // the icon one full turn over 300 ms, alternating direction.
    val isClicked = remember { mutableStateOf(false) }
    val angle by animateFloatAsState(
        targetValue = if (isClicked.value) 360f else 0f,
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        ), label = ""
    )

    IconButton(
        onClick = {
            isClicked.value = !isClicked.value
            if (remainingTime > 1) {
                // Gives up by submitting the fixed string "000" as the answer, only while more
                // than 1 unit of time is left; at 1 or less the press only spins the icon.
                state.wordSelected("000")
            }
        },
        modifier = modifier
            .border(
                width = 1.dp,
                color = Color.Red.copy(alpha = 0.1f),
                shape = CircleShape
            ),
        colors = IconButtonDefaults.iconButtonColors(
            containerColor = Color.Red
        )
    ) {
        Icon(
            imageVector = icon,
            contentDescription = "give up button",
            modifier = Modifier
                .graphicsLayer {
                    rotationZ = angle
                },
            tint = Color.White
        )
    }
}

@Composable
fun SelectionQuestion(state: PlayState) {
    val dayMode = state.dayMode
    val word = state.word
    // The correct answer that each card and the selected word are compared against.
    val mWord = word?.word  //for remembering word
    val screen = state.screen
    //for controlling color change on correct or wrong answer
    val answered = remember { mutableStateOf(false) }
    // Empty means nothing chosen yet; the card click handler requires it to be empty, so only the
    // first tap counts until the delayed reset clears it.
    val selectedWord = remember { mutableStateOf("") }
    val remainingTime = state.remainingTime

    // Theme colours while time remains, grey after it runs out (translucent grey in night mode so
    // the dark background shows through).
    val cardMainColor = when {
        remainingTime > 0 -> if (dayMode) white2 else black2
        else -> if (dayMode) Color.Gray else Color.Gray.copy(alpha = 0.3f)
    }
    Column(
        modifier = Modifier
            .padding(top = 16.dp, bottom = 4.dp),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Every entry becomes one card, and the entry equal to mWord is the one painted green
        // after an answer, so the list is expected to contain the correct word too.
        state.wrongChoices.forEach { item ->
            val cardColor = if (answered.value) {
                // The correct word is matched first, so picking the right card shows it green
                // rather than red; picking a wrong card shows that card red and the correct one
                // green.
                when (item) {
                    mWord -> Color.Green
                    selectedWord.value -> Color.Red
                    else -> cardMainColor
                }
            } else {
                cardMainColor
            }
            Card(
                modifier = Modifier
                    .padding(horizontal = 24.dp, vertical = 4.dp)
                    .fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = cardColor),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                Box(
                    modifier = Modifier
                        .clickable(
                            // clicking handler for preventing repeating answer
                            onClick = {
                                if ((remainingTime > 0) && selectedWord.value.isEmpty()) {
                                    // selectedWord is set before reporting the choice so further
                                    // taps are ignored at once; answered starts the delayed effect
                                    // below and switches on the green/red colouring.
                                    selectedWord.value = item
                                    answered.value = true
                                    state.wordSelected(item)
                                }
                            }
                        )
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = item,
                        modifier = Modifier.padding(8.dp),
                        color = if (dayMode) Color.Black else white2,
                        fontSize = 25.sp,
                        style = MaterialTheme.typography.titleLarge
                    )
                }
            }
        }
    }

    // go to next item after 1 second
    LaunchedEffect(answered.value) {
        // The effect restarts on every change of answered, including the reset to false, which
        // returns here immediately.
        if (!answered.value) return@LaunchedEffect

        if (selectedWord.value.isNotEmpty()) {
            delay(1000)
            // mWord and screen are the values captured when the effect launched, so the check uses
            // the word that was on screen when the user answered.
            if (selectedWord.value == mWord && screen == 0) {
                state.resumeTraining(false)
            }
            // Clearing selectedWord first re-enables tapping; setting answered to false then
            // returns every card to its normal colour.
            selectedWord.value = ""
            answered.value = false
        }
    }
}

@Composable
fun ButtonsQuestion(state: PlayState) {
    val answered = remember { mutableStateOf(false) }
    val screen = state.screen
    val word = state.word
    val mWord = word?.word
    // Keys in the order they were tapped; each one is hidden while stored here, so backspace pops
    // the last one and clear-all shows all of them again.
    val removedKeys = remember { mutableStateListOf<RandomChar?>() }
    val answer = remember { mutableStateOf("") }
    // Empties the answer and shows every recorded key again; clear-all and the one-second wipe
    // both use it.
    val clearAnswer = {
        answer.value = ""
        removedKeys.forEach { it?.visible = true }
        removedKeys.clear()
    }

    // When the target word changes, the typed text is emptied so a new word never starts with
    // leftover letters.
    LaunchedEffect(mWord) {
        answer.value = ""
    }

    Column(
        modifier = Modifier
            .padding(top = 16.dp, bottom = 4.dp),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Green only after submission and when the typed text equals the correct word; a wrong
        // full answer keeps the normal colour until it is wiped.
        AnswerRow(
            day = state.dayMode,
            correct = answered.value && mWord == answer.value,
            answer = answer.value
        )
        ButtonSection(
            state = state,
            randomChars = state.randomChars,
            answer = answer.value,
            remove = {
                Log.d(TAG, "ButtonsQuestion22222: ${answer.value}")
                clearAnswer()
            },
            removeOneLetter = {
                Log.d(TAG, "ButtonsQuestion1111: ${answer.value}")
                answer.value = answer.value.dropLast(1)
                removedKeys.lastOrNull()?.visible = true
                removedKeys.removeLastOrNull()
            },
            onClick = { char ->
                removedKeys.add(char)
                char?.visible = false
                answer.value += char?.char
                Log.d(TAG, "ButtonsQuestion3333: ${answer.value}")

                mWord?.let {
                    // Submission fires as soon as the typed length reaches the word length,
                    // whether or not the letters are right; for example, with "casa" the fourth
                    // key press submits.
                    if (mWord.length == answer.value.length) {
                        state.wordSelected(answer.value)
                        // Starts the one-second effect below, which decides whether to advance.
                        answered.value = true
                    }
                }
            }
        )
    }

    // go to next item after 1 second
    LaunchedEffect(answered.value) {
        if (!answered.value) return@LaunchedEffect

        if (answer.value.isNotEmpty()) {
            delay(1000)
            // Moves on only when the typed answer matches and screen is 0. Otherwise the answer is
            // wiped and its keys are shown again, so the user can type it again.
            if (answer.value == mWord && screen == 0) {
                Log.d(TAG, "nextWord ButtonsQuestion222222222: $screen")
                state.resumeTraining(false)
            }
            // Resetting answered removes the green highlight and re-runs the effect, which then
            // returns at once.
            answered.value = false
            clearAnswer()
        }
    }
}

@Composable
fun ButtonSection(
    state: PlayState,
    randomChars: List<RandomChar?>?,
    answer: String?,
    remove: () -> Unit,
    removeOneLetter: () -> Unit,
    onClick: (RandomChar?) -> Unit
) {
    val dayMode = state.dayMode
    // Splits the keys into rows of five; for example, 12 keys give rows of 5, 5 and 2, and a null
    // list gives no rows.
    val list = randomChars?.chunked(5) ?: emptyList()
    val remainingTime = state.remainingTime
    // Keys use theme colours while time remains and turn grey once it runs out.
    val keyColor = when {
        remainingTime > 0 -> if (dayMode) white2 else black2
        else -> Color.Gray
    }
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        list.forEachIndexed { i, _ ->
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {
                // Each row shows as many buttons as its chunk holds, and the flat index is
                // row*5+index: in the second row (i = 1) the fourth button (index 3) maps to
                // element 8.
                items(list[i].size) { index ->
                    // position of this button in the whole character list
                    val randomChar = randomChars?.get(i * 5 + index)
                    // The time check here and the visibility check inside RandomCharButton
                    // together mean a key fires only when time remains and it has not already been
                    // used.
                    RandomCharButton(
                        day = state.dayMode,
                        char = randomChar,
                        buttonColor = keyColor,
                        onClick = {
                            if (remainingTime > 0) onClick(randomChar)
                        }
                    )
                }
            }
        }
        Row(
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 2.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Backspace and clear-all are disabled while the answer is empty, and their icons turn
            // transparent, so they take up space but cannot be seen.
            IconButton(
                onClick = { removeOneLetter() },
                enabled = answer?.isNotEmpty() == true
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Delete",
                    tint = when {
                        answer?.isNotEmpty() == true -> (!dayMode).whiteOrBlack
                        else -> Color.Transparent
                    }
                )
            }

            IconButton(
                onClick = { remove() },
                enabled = answer?.isNotEmpty() == true
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "DeleteAll",
                    tint = when {
                        answer?.isNotEmpty() == true -> (!dayMode).whiteOrBlack
                        else -> Color.Transparent
                    }
                )
            }
        }
    }
}

@Composable
fun RandomCharButton(
    day: Boolean,
    modifier: Modifier = Modifier,
    char: RandomChar?,
    buttonColor: Color,
    onClick: () -> Unit
) {
    // The text takes the colour opposite the day mode so it contrasts with the key.
    val txtColor = (!day).whiteOrBlack
    // Used keys stay in place but turn grey, so the rows keep their layout while letters are being
    // typed.
    val color = when {
        (char?.visible == true) -> buttonColor
        else -> Color.Gray
    }
    // A null or already-used key ignores presses, so no letter is added twice from the same key.
    Button(
        onClick = { if (char?.visible == true) onClick() },
        modifier = modifier
            .padding(2.dp)
            .shadow(
                elevation = 10.dp,
                shape = CircleShape
            )
            .clip(CircleShape),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = if (day) color else color.copy(alpha = 0.5f)
        ),
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 10.dp
        )
    ) {
        // A null key shows as a blank button.
        Text(
            text = char?.char ?: "",
            color = txtColor,
            fontSize = 24.sp,
            style = MaterialTheme.typography.titleLarge
        )
    }
}

@Composable
fun AnswerRow(day: Boolean, correct: Boolean, answer: String?) {
    // The background is the colour opposite the day mode at 10% alpha, which gives a faint panel
    // in both modes; only a correct answer adds a faint green border.
    Column(
        modifier = Modifier
            .padding(bottom = 16.dp)
            .border(
                width = 1.dp,
                color = if (correct) Color.Green.copy(alpha = 0.1f)
                else Color.Transparent
            )
            .fillMaxWidth(0.9f)
            .background(
                color = (!day).whiteOrBlack.copy(alpha = 0.1f),
                shape = RoundedCornerShape(10.dp)
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null answer shows a single space; a correct answer is drawn in green, otherwise the
        // text is black in day mode and white at night.
        Text(
            text = answer ?: " ",
            color = if (correct) Color.Green else {
                if (day) Color.Black else Color.White
            },
            fontSize = 32.sp
        )
    }
}
