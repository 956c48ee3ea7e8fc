/*
 * Shows the word library screen. A black header holds a back button, a title and a search field
 * that slides in from the right, with a toggle icon beside them. Below is a lazy list of word
 * rows, and a WordView overlay covers the screen while a word is open. Everything shown is read
 * from VocabularyState, and every user action goes back to it through searchWord, activateSearch,
 * wordClick and closeAll. Only the selected word, its sentence and the parsed word map live in
 * local remembered state. An effect fills the sentence and the map whenever the selected word
 * changes.
 */
package com.gartador.spanish90.views

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartador.spanish90.whiteOrBlack
import com.gartador.spanish90.customcomposables.SoundButton
import com.gartador.spanish90.customcomposables.WordView
import com.gartador.spanish90.customcomposables.WordViewOption
import com.gartador.spanish90.datacontrol.Sentence
import com.gartador.spanish90.datacontrol.Word
import com.gartador.spanish90.ui.theme.black2
import com.gartador.spanish90.ui.theme.white2
import com.gartador.spanish90.viewstates.VocabularyState

/**
 * Log tag for the debug output printed when the parsed word map changes.
 */
private const val TAG = "LibraryView"

@Composable
fun LibraryView(
    state: VocabularyState
) {
    // A null word list is treated as empty, so the list shows no rows instead of failing.
    val wordList = state.wordList ?: listOf()
    val searchActive = state.searchActive
    // This is a local copy taken from state on each recomposition. Assigning to it inside the
    // search toggle only changes the value passed to searchWord in that click, and the next
    // recomposition reads state.searchText again.
    var text = state.searchText
    val lazyListState = rememberLazyListState()
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val dayMode = state.dayMode
    val searchResult = state.searchResult
    val sentences = state.sentences
    // The selected word is kept only in this composable. It is set by a row click and read by the
    // overlay and by the effect below.
    val word = remember{ mutableStateOf<Word?>(null) }
    val sentence = remember{ mutableStateOf<Sentence?>(null) }
    // This holds the map produced by parseJsonToList for the selected word's sentence. It starts
    // empty, so the overlay gets an empty map until a word with sentence data is chosen.
    val matchingWords = remember{ mutableStateOf<Map<String, List<String>>>(mutableMapOf()) }
    // When this flag is true, the WordView overlay is drawn over the list.
    val wordClicked = state.wordClicked

    // Focus the search field whenever search gets activated
    LaunchedEffect(searchActive) {
        if (searchActive) {
            focusRequester.requestFocus()
        }
    }

    // The effect reruns each time a different word is selected. It looks up the sentence by the
    // word's text and parses that sentence's words string. A missing sentence or a blank words
    // string gives an empty map.
    LaunchedEffect(key1 = word.value) {
        sentence.value = sentences[word.value?.word]
        matchingWords.value = parseJsonToList(sentence.value?.words)
        Log.d(TAG, "LibraryView: ${matchingWords.value}")
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(if (dayMode) white2 else black2),
        contentAlignment = Alignment.TopStart
        ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            //->Search Bar
            Row(
                modifier = Modifier
                    .background(color = Color.Black)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title block takes 80% of the header width. The search field and the toggle
                // icon share the rest.
                Box(
                    modifier = Modifier.fillMaxWidth(.8f),
                    contentAlignment = Alignment.TopStart
                ) {
                    Row(
                        modifier = Modifier.padding(vertical = 2.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        IconButton(onClick = { state.closeAll() }) {
                            Icon(
                                imageVector = Icons.Filled.ArrowBack,
                                contentDescription = null,
                                tint = Color.White,
                            )
                        }
                        Spacer(modifier = Modifier.size(20.dp))
                        Text(
                            text = "Library",
                            color = Color.White,
                            fontSize = 24.sp
                        )
                    }
                }

                //Search Field
                AnimatedVisibility(
                    visible = searchActive,
                    enter = slideInHorizontally(
                        animationSpec = tween(1000),
                        initialOffsetX = { fullWidth -> fullWidth }
                    ),
                    exit = slideOutHorizontally(
                        animationSpec = tween(1000),
                        targetOffsetX = { fullWidth -> fullWidth}
                    )
                ) {
                    // Typed text is not stored here. Each edit goes to state.searchWord, and the
                    // field shows state.searchText, so a change only appears once state updates.
                    BasicTextField(
                        value = text,
                        onValueChange = { state.searchWord(it) },
                        readOnly = false,
                        textStyle = TextStyle.Default.copy(
                            color = (!dayMode).whiteOrBlack,
                            fontSize = 20.sp
                        ),
                        singleLine = true,
                        modifier = Modifier.focusRequester(focusRequester),
                        cursorBrush = SolidColor((!dayMode).whiteOrBlack),
                        decorationBox = { innerTextField ->
                            Box(contentAlignment = Alignment.CenterStart) {
                                // The "Search" placeholder shows only while the query is empty and
                                // there are no results. Otherwise it would overlap the typed text.
                                if (text.isEmpty() && searchResult.isEmpty()) {
                                    Text(
                                        text = "Search",
                                        color = (!dayMode).whiteOrBlack,
                                        fontSize = 20.sp
                                    )
                                }
                                innerTextField()
                            }
                        }
                    )
                }
                // The toggle clears the query before flipping search mode, so both opening and
                // closing start from an empty search. Opening search also makes the focus effect
                // above request focus for the field.
                IconButton(
                    onClick = {
                        text = ""
                        state.searchWord(text)
                        state.activateSearch(!state.searchActive)
                    },
                    ){
                    // While search is active, the icon becomes a red SearchOff. Otherwise it is a
                    // Search icon in the normal text colour for the mode.
                    Icon(
                        imageVector = if (searchActive) Icons.Filled.SearchOff else Icons.Filled.Search,
                        contentDescription = "",
                        tint = if (searchActive) Color.Red else dayMode.whiteOrBlack,
                    )
                }
            }

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = lazyListState,
            ){
                // The full word list shows only when there is no query and no result. A typed
                // query with no matches, for example "xyz" with an empty searchResult, shows an
                // empty list rather than the full list.
                itemsIndexed(
                    items = if(searchResult.isEmpty() && text.length == 0) wordList else searchResult
                ) { index, item ->
                    LearningItem(
                        index = index,
                        state = state,
                        word = item,
                        onClick = {
                            focusManager.clearFocus()
                            word.value = item
                            state.wordClick(true)
                        }
                    )
                }
            }
        }

        if (wordClicked)
            Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The overlay is drawn after the Column inside the same Box, so it sits on top of
                // the list. It receives the locally held word, sentence and parsed map.
                WordView(
                    wordViewOption = WordViewOption.WORD_INFO,
                    day = dayMode,
                    word = word.value,
                    sentence = sentence.value,
                    ws = matchingWords.value,
                    textToSpeech = state.textToSpeech,
                    onClose = {
                        state.wordClick(false)
                    }
                )
            }
    }
}

/**
 * Draws one word row: the index, a sound button and the word on the left, and the translation on
 * the right. Behind them a coloured bar fills a fraction of the row width equal to the word's
 * points divided by 100.
 */
@Composable
fun LearningItem(
    index: Int,
    state: VocabularyState,
    word: Word,
    onClick: () -> Unit
){
    val dayMode = state.dayMode
    val context = LocalContext.current
    // For example, 25 points gives 0.25, which is red with a bar a quarter of the row wide. 50
    // gives 0.5, yellow and half wide. 85 gives 0.85, green. Values that fall outside all three
    // ranges are white. The colour is more opaque in day mode (0.8) than in night mode (0.5).
    val progress = word.point / 100f
    val progColor =
        (if (0f <= progress && progress <= 0.29f) Color.Red
        else if (0.3f <= progress && progress <= 0.7f) Color.Yellow
        else if (0.71f <= progress && progress <= 2f) Color.Green
        else Color.White).copy(alpha = if (state.dayMode) 0.8f else 0.5f)
    Row(
        modifier = Modifier
            .padding(horizontal = 2.dp, vertical = 2.dp)
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(RoundedCornerShape(30))
            .background(color = if (dayMode) Color.White else Color.Black, shape = RoundedCornerShape(30))
            .drawBehind {
                // The bar starts at the left edge and grows rightward with progress. The earlier
                // clip keeps it inside the rounded shape.
                drawRect(
                    color = progColor ,
                    topLeft = Offset(0f, 0f),
                    size = Size(size.width * progress, size.height)
                )
            }
            .clickable { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ){
        // The weights 0.5 and 0.4 split the row width between the word side and the translation
        // side in a 5:4 ratio.
        Row(
            modifier = Modifier
                .weight(.5f)
                .padding(start = 4.dp, end = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ){
            Text(
                modifier = Modifier.padding(start = 2.dp),
                text = "$index." ,
                color = (!state.dayMode).whiteOrBlack,
                style = MaterialTheme.typography.titleLarge,
                fontSize = 14.sp,
            )
            // Speaks the word's text through the state's text-to-speech, using the current
            // context.
            SoundButton(
                dayMode,
                tint = (!dayMode).whiteOrBlack,
                onClick = {
                    state.textToSpeech(context, word.word.toString())
                }
            )
            Text(
                text = word.word.toString() ,
                color = (!state.dayMode).whiteOrBlack,
                style = MaterialTheme.typography.titleLarge,
                fontSize = 18.sp,
            )
        }

        Row(
            modifier = Modifier
                .weight(.4f)
                .padding(end = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ){
            // A long translation stays on one line and is cut with an ellipsis, so every row keeps
            // the same height.
            Text(
                text = word.tr.toString(),
                color = (!state.dayMode).whiteOrBlack,
                style = MaterialTheme.typography.titleLarge,
                fontSize = 18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

// Parses a string like [["a", "b"], ["c", "d"]] into a map keyed by the lowercased first entry of each group
fun parseJsonToList(jsonString: String?): Map<String, List<String>> {
    // Null, empty or whitespace-only input returns an empty map without parsing.
    if(jsonString.isNullOrBlank()) return mutableMapOf()
    return try {
        // Worked trace: `[["a", "b"], ["c", "d"]]` loses its outer `[[` and `]]`, then splits on
        // `], [` into `"a", "b"` and `"c", "d"`. Each part then drops its outer quotes and splits
        // on `", "`, giving [a, b] and [c, d]. The code depends on this exact spacing and quoting.
        val result = jsonString.drop(2).dropLast(2).split("], [").map { resultString ->
            resultString.drop(1).dropLast(1).split("\", \"")
        }
        val resultMap = mutableMapOf<String, List<String>>()
        result.forEach {
            // The key is the group's first entry in lowercase, and the value keeps the whole group
            // in its original case. If two groups share a key, the later one replaces the earlier
            // one.
            resultMap[it[0].lowercase()] = it
        }
        resultMap
    }catch (e: Exception){
        // Any exception during parsing gives an empty map, so the overlay always receives a map.
        mutableMapOf()
    }
}
