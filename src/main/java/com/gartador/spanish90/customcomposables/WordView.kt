/*
 * Builds a full-screen overlay that shows a word, its translation and an example sentence, and
 * lets the user tap words in the sentence to see their help entry. WordView draws the backdrop,
 * the word card, an optional "New Word Added" banner and a bottom-end button that reports closing
 * through onClose. SentenceView keeps the help state: a tap in ClickableWordsText reports a
 * cleaned token, SentenceView looks up its lowercase form in the ws map, and Help shows the
 * resulting list. findHigh and clearStringFromSymbols are plain helpers that choose which sentence
 * token is highlighted and strip non-letters from tokens.
 */
package com.gartador.spanish90.customcomposables

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.animation.expandVertically
import androidx.compose.animation.slideInVertically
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.gartador.spanish90.R
import com.gartador.spanish90.datacontrol.Sentence
import com.gartador.spanish90.datacontrol.Word
import com.gartador.spanish90.getWhiteOrBlack
import com.gartador.spanish90.ui.theme.black2
import com.gartador.spanish90.views.playviews.PopSwipeFadeAnimation
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The look depends on wordViewOption: WORD_INFO gets a close icon on a getWhiteOrBlack(day)
 * button, and the other options get a next icon on green. The border colour is picked per option.
 * Pressing the button calls onClose and then sets closed, which hides the cards but keeps the
 * backdrop and the button on screen while WordView stays composed.
 */
@SuppressLint("UnrememberedMutableInteractionSource")
@Composable
fun WordView(
    wordViewOption: WordViewOption,
    day: Boolean,
    word: Word?,
    sentence: Sentence?,
    ws: Map<String,List<String>>,
    textToSpeech: (context: Context, text: String) -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val alignment = Alignment.BottomEnd
    val buttonColor = if (wordViewOption == WordViewOption.WORD_INFO) getWhiteOrBlack(day) else Color.Green
    val buttonIcon = if (wordViewOption == WordViewOption.WORD_INFO) painterResource(id = R.drawable.close) else painterResource(R.drawable.next)
    val borderColor = when (wordViewOption) {
        WordViewOption.NEW_WORD -> {
            Color.Green
        }
        WordViewOption.WRONG_CHOICE -> {
            Color.Red
        }
        WordViewOption.WORD_INFO -> {
            Color.Blue
        }
    }
    // The backdrop's clickable uses this remembered source with no indication and an empty action,
    // so taps on the overlay do nothing and show no ripple.
    val mutableInteractionSource by remember { mutableStateOf(MutableInteractionSource()) }
    // popup starts true and nothing here sets it back to true. The banner therefore shows at most
    // once each time WordView enters composition, for whichever option it was given.
    var popup by remember { mutableStateOf(true) }
    var closed by remember { mutableStateOf(false) }
    // Either this 2000 ms timer or the animation's onAnimationEnd turns popup off, whichever comes
    // first. When popup becomes false the effect restarts with that key and does nothing.
    LaunchedEffect(key1 = popup) {
        if (popup) {
            delay(2000)
            popup = false
        }
    }
    Box(modifier = Modifier
        .fillMaxSize()
        .clickable(
            interactionSource = mutableInteractionSource,
            indication = null,
            onClick = {}
        )
        .background(if (day) Color.White.copy(alpha = 0.9f) else black2.copy(alpha = 0.9f)),
        contentAlignment = Alignment.Center
    ){
        // The banner is drawn only for NEW_WORD. The popup timer still runs for the other options,
        // but it has no visible effect there.
        if (popup && wordViewOption == WordViewOption.NEW_WORD) {
            val density = LocalDensity.current
            // The banner slides down from 100 dp above its place while expanding from the top.
            // initialOffsetY expects pixels, so the dp value is converted with the current
            // density.
            PopSwipeFadeAnimation(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 30.dp),
                duration = 2000,
                onAnimationEnd = { popup = false },
                enter = slideInVertically(
                    initialOffsetY = { with(density) { -100.dp.roundToPx() } },
                ) + expandVertically(
                    expandFrom = Alignment.Top
                ),
                content = {
                    Card(
                        modifier = Modifier
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                            .zIndex(1f),
                        colors = CardDefaults.cardColors(Color.Green),
                        elevation = CardDefaults.cardElevation(defaultElevation = 30.dp)
                    ) {
                        Text(
                            modifier = Modifier.padding(4.dp),
                            text = "New Word Added",
                            textAlign = TextAlign.Center,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            )
        }
        // Once closed is true, only the word and sentence cards disappear. The Row with the button
        // below is outside this branch.
        if (!closed) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth(0.8f)
                        .padding(top = 16.dp)
                        .border(3.dp, borderColor, shape = CardDefaults.shape),
                    colors = CardDefaults.cardColors(if (day) Color.White else Color.Black),
                    elevation = CardDefaults.cardElevation(defaultElevation = 30.dp),
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // A null word shows "Not Found" here and in the translation line
                            // below.
                            Text(
                                modifier = Modifier.align(Alignment.Center),
                                text = word?.word ?: "Not Found",
                                color = if (day) Color.Black else Color.White,
                                fontSize = 32.sp,
                                style = MaterialTheme.typography.titleLarge
                            )
                            // With a null word, the text-to-speech callback receives an empty
                            // string instead of being skipped.
                            IconButton(
                                onClick = { textToSpeech(context, word?.word ?: "") },
                                content = {
                                    Icon(
                                        painter = painterResource(id = R.drawable.sound),
                                        contentDescription = "sound",
                                        tint = getWhiteOrBlack(!day)
                                    )
                                },
                                modifier = Modifier
                                    .padding(end = 8.dp)
                                    .align(Alignment.CenterEnd)
                            )
                        }
                        Divider(
                            modifier = Modifier
                                .fillMaxWidth(0.6f)
                                .padding(top = 4.dp), color = Color.Black
                        )
                        Text(
                            modifier = Modifier.padding(top = 4.dp, bottom = 6.dp),
                            text = word?.tr ?: "Not Found",
                            color = if (day) Color.Black else Color.White,
                            fontSize = 24.sp,
                            fontStyle = FontStyle.Italic,
                            textAlign = TextAlign.Center
                        )
                    }
                }
                // When word is null, the literal "000" is passed as mainWord, so the highlight
                // lookup runs on that string.
                SentenceView(day = day, sentence = sentence, ws = ws, mainWord = word?.word ?: "000")
            }

        }
        Row(
            modifier = Modifier
                .align(alignment)
                .fillMaxWidth()
                .padding(end = 16.dp, top = 16.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Bottom
        ){
            // onClose runs before closed is set, so the caller sees the close while the cards are
            // still composed.
            FloatingActionButton(
                onClick = {
                    onClose()
                    closed = true
                },
                elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 10.dp),
                shape = CircleShape,
                containerColor = buttonColor,
                modifier = Modifier.border(1.dp, Color.Blue, CircleShape),
            ){
                // The tint is the inverse of the button colour for WORD_INFO and matches
                // getWhiteOrBlack(day) otherwise, which keeps the icon distinct from the
                // container.
                Icon(
                    painter = buttonIcon, contentDescription = "next",
                    tint = if (wordViewOption == WordViewOption.WORD_INFO) getWhiteOrBlack(!day)
                    else getWhiteOrBlack(day)
                )
            }
        }
    }
}

/**
 * If mainWord is a key of ws it is highlighted as given. Otherwise findHigh looks for a list that
 * contains it and uses that list's first item.
 */
@Composable
fun SentenceView(day: Boolean, sentence: Sentence?, ws: Map<String,List<String>>, mainWord: String) {
    val textES = sentence?.es
    val textEN = sentence?.en
    val helpVisible = remember { mutableStateOf(false) }
    val helpEntry = remember { mutableStateOf(listOf<String>()) }
    val scope = rememberCoroutineScope()
    var job by remember { mutableStateOf<Job?>(null) }
    val high = if (ws.containsKey(mainWord))
        mainWord else findHigh(mainWord, ws)
    // Keyed on the list and on visibility, so the timer starts each time help is shown and restarts
    // when a word with a different entry is clicked. Re-clicking the same word while help is shown
    // assigns an equal list and leaves the running job alone. Cancelling first keeps at most one
    // hideHelpAfterDelay job alive.
    LaunchedEffect(helpEntry.value, helpVisible.value) {
        job?.cancel()
        if (helpVisible.value) {
            // The job runs in the composition's scope rather than the effect's own scope, so
            // restarting the effect does not stop it by itself. Only the cancel above stops it.
            job = scope.launch {
                hideHelpAfterDelay(helpVisible = helpVisible)
            }
        }
    }
    Card(
        modifier = Modifier
            .fillMaxWidth(0.8f)
            .padding(top = 16.dp),
        colors = CardDefaults.cardColors(if (day) Color.White else Color.Black),
        elevation = CardDefaults.cardElevation(defaultElevation = 20.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The tapped token arrives already stripped of symbols and is lowercased before the
            // lookup. An unknown token yields an empty list: Help then draws nothing, yet the
            // English line is still hidden while helpVisible is true.
            ClickableWordsText(
                dayMode = day,
                text = textES ?: "",
                word = high,
                onWordClick = { clickedWord ->
                    helpEntry.value = ws[clickedWord.lowercase()] ?: emptyList()
                    helpVisible.value = true
                }
            )
            Divider(
                modifier = Modifier.fillMaxWidth(0.6f).padding(top = 6.dp),
                color = Color.Black
            )
            Box(
                modifier = Modifier,
                contentAlignment = Alignment.TopStart
            ){
                // The English text stays in the layout but turns transparent while help is
                // visible. This keeps the Box at the sentence's size, and Help is centered over
                // that space.
                Text(
                    modifier = Modifier
                        .padding(6.dp),
                    text = textEN ?: "Not Found",
                    color = if (!helpVisible.value) {
                        if (day) Color.Black else Color.White
                    }
                    else Color.Transparent,
                    fontSize = 20.sp,
                    fontStyle = FontStyle.Italic,
                    textAlign = TextAlign.Center,
                )
                if (helpVisible.value){
                    Help(
                        modifier = Modifier.align(Alignment.Center),
                        day = day,
                        ws = helpEntry.value,
                        remember(helpVisible) { {helpVisible.value = false} }
                    )
                }
            }
        }
    }
}

// ws holds two word/translation pairs: [word, translation, word, translation]
@Composable
fun Help(modifier: Modifier, day: Boolean, ws:List<String>, close:() -> Unit){
    // Exactly four entries are needed. Any other size, including the empty list from an unknown
    // word, draws nothing, not even the close button.
    if (ws.size == 4) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .padding(start = 4.dp, end = 4.dp, bottom = 4.dp),
            contentAlignment = Alignment.Center
        ){
            Column(
                modifier = Modifier
                    .padding(start = 8.dp, top = 20.dp, end = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = ws[0] + " - " + ws[1],
                    color = if (day) Color.Black else Color.White,
                    textAlign = TextAlign.Center,
                    fontSize = 16.sp,
                )
                // The second pair is shown only when its word differs from the first ignoring
                // case. For ["Casa","house","casa","house"] only "Casa - house" appears.
                if (ws[0].lowercase() != ws[2].lowercase()) {
                    Divider(
                        modifier = Modifier.fillMaxWidth(0.5f)
                    )
                    Text(
                        text = ws[2] + " - " + ws[3],
                        textAlign = TextAlign.Center,
                        fontSize = 16.sp,
                    )
                }
            }
            // remember(close) reuses the wrapper lambda as long as the same close instance is
            // passed in.
            IconButton(
                onClick = remember(close) { { close() } },
                content = {
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = "close",
                        tint = Color.Red
                    )
                },
                modifier = Modifier.align(Alignment.TopEnd)
            )
        }
    }
}

@Composable
fun ClickableWordsText(
    modifier: Modifier = Modifier,
    dayMode: Boolean,
    text: String,
    word: String,
    onWordClick: (String) -> Unit
) {
    // Splitting on single spaces means two spaces in a row produce an empty token. That token is
    // still appended as a lone space with its own annotation.
    val words = text.split(" ") // Split the text into words
    val color = getWhiteOrBlack(!dayMode)
    // Each token is appended with a trailing space, and its annotation starts at the length before
    // the append. For "Hola mundo", "Hola " covers 0 to 5 and "mundo " covers 5 to 11, so tapping
    // a trailing space reports the token before it.
    val annotatedString = buildAnnotatedString {
        words.forEach { token ->
            val startIndex = length
            // Only the token side is cleaned and lowercased, so a highlight word containing
            // capitals or symbols never matches. Every token is underlined; only a match is green.
            val tokenColor = if (clearStringFromSymbols(token).lowercase() == word) Color.Green else color
            withStyle(style = SpanStyle(
                color = tokenColor,
                textDecoration = TextDecoration.Underline
            )){
                append("$token ")
            }
            addStringAnnotation("CLICK", token, startIndex, length)
        }
    }
    ClickableText(
        modifier = modifier.padding(8.dp),
        text = annotatedString ,
        style = TextStyle(fontSize = 22.sp, fontStyle = FontStyle.Italic),
        onClick = remember(annotatedString, onWordClick) { { offset ->
            annotatedString.getStringAnnotations("CLICK", offset, offset).firstOrNull()?.let { annotation ->
                onWordClick(clearStringFromSymbols(annotation.item))
            }
        }}
    )
}

@Composable
fun SoundButton(
    day:Boolean,
    tint: Color,
    onClick: () -> Unit
) {
    // isClicked drives a faint circular background behind the icon while it is true.
    val isClicked = remember { mutableStateOf(false) }
    // The effect also runs on first composition and after each reset, where it only writes false
    // again. Tapping while the highlight is still on does not change the key, so the one-second
    // timer is not restarted.
    LaunchedEffect(key1 = isClicked.value) {
        delay(1000) // Clear the click highlight after one second
        isClicked.value = false
    }
    IconButton(
        onClick = remember(onClick, isClicked) { {
            // The caller's action runs before the highlight turns on.
            onClick()
            isClicked.value = true
        } },
        modifier = Modifier
            .background(
                color = if (isClicked.value) getWhiteOrBlack(!day).copy(alpha = 0.2f)
                else Color.Transparent, shape = CircleShape
            )
    ) {
        Icon(
            painter = painterResource(id = R.drawable.sound),
            contentDescription = "sound",
            tint = tint
        )
    }
}

// Returns the first form of the first entry whose forms contain mainWord, or mainWord itself.
fun findHigh(mainWord: String, ws: Map<String,List<String>>): String {
    var high = mainWord
    // The Map's own key order decides which entry counts as first. Matching with contains is exact
    // and case-sensitive. With ws = {"k": ["a","x","b","y"]}, mainWord "b" returns "a", while "z"
    // finds no list and returns "z".
    for (key in ws.keys) {
        val words = ws[key] ?: emptyList()
        if (words.contains(mainWord)) {
            high = words[0]
            break
        }
    }
    return high
}

fun clearStringFromSymbols(input: String): String {
    // Every character that is not a Unicode letter or a plain space is removed, including digits,
    // apostrophes and combining marks. "¡Hola," becomes "Hola", and "3" becomes an empty string.
    val regex = Regex("[^\\p{L} ]")
    return regex.replace(input, "")
}
