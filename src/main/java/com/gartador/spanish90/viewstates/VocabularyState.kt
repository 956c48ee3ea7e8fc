package com.gartador.spanish90.viewstates

import android.content.Context
import com.gartador.spanish90.datacontrol.Sentence
import com.gartador.spanish90.datacontrol.Word

/**
 * State of the library. searchResult holds the words that match searchText; sentences maps each
 * listed word to its example sentence.
 */
data class VocabularyState(
    val dayMode: Boolean = true,
    val voiceOn: Boolean = true,
    val wordList: List<Word>? = null,
    val sentences: Map<String, Sentence?> = emptyMap(),
    val searchActive: Boolean = false,
    val searchText: String = "",
    val searchResult: List<Word> = emptyList(),
    val wordClicked: Boolean = false,
    val wordClick: (Boolean) -> Unit = {},
    val changeDayNight: () -> Unit = {},
    val activateSearch: (Boolean) -> Unit = {},
    val searchWord: (String) -> Unit = {},
    val textToSpeech: (Context, String) -> Unit = { _, _ -> },
    val closeAll: () -> Unit = {}
)
