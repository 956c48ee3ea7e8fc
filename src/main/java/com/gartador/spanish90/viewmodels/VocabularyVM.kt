/*
 * Keeps the vocabulary screen's state in a Compose State and updates it by copying it in response
 * to user actions. The state carries references to the private handlers, so the screen calls them
 * directly. getAllWords loads the open words from room and must run before searching, because
 * search only filters the loaded wordList. Back presses close the search first, then an open word,
 * and only then pass through. Day/night and close actions are forwarded to mainVM.
 */
package com.gartador.spanish90.viewmodels

import android.content.Context
import android.speech.tts.TextToSpeech
import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.gartador.spanish90.SoundConf
import com.gartador.spanish90.Sounds
import com.gartador.spanish90.datacontrol.RoomController
import com.gartador.spanish90.datacontrol.Word
import com.gartador.spanish90.viewstates.VocabularyState
import java.util.Locale

private const val TAG = "WordsDatabaseViewModel"

class VocabularyVM(
    val room: RoomController,
    val mainVM: MainVM,
    val soundConf: SoundConf
) : ViewModel() {


    private var tts: TextToSpeech? = null

    /**
     * Day mode starts true only when mainVM.dayMode holds true, and a null sound setting counts as
     * off.
     */
    private val _dbState =
        mutableStateOf(
            VocabularyState(
                dayMode = mainVM.dayMode.value == true,
                voiceOn = soundConf.soundOn.value ?: false,
                wordClick = ::wordClick,
                changeDayNight = ::changeDayNight,
                activateSearch = ::activateSearch,
                searchWord = ::searchWord,
                textToSpeech = ::textToSpeech,
                closeAll = ::closeAll
            )
        )
    val dbState: State<VocabularyState> = _dbState


    /**
     * Returns null for null input. sortedBy is stable, so words with equal point keep their order
     * from sortWordsByLastLearning, with the most recently learnt first.
     */
    private fun filterSortList(words: List<Word>?): List<Word>? {
        return words?.sortedBy { it.point }
    }

    fun getAllWords() {
        // Words are ordered by learntime, newest first, and then by point through filterSortList,
        // so point is the main order.
        val dbList =
            sortWordsByLastLearning(true, room.getAllOpen())
        _dbState.value = _dbState.value.copy(
            wordList = filterSortList(dbList.toMutableList()),
            sentences = room.getSentences(dbList)
        )
    }

    fun dayModeChange(day: Boolean) {
        _dbState.value = _dbState.value.copy(dayMode = day)
    }

    private fun wordClick(clicked: Boolean) {
        _dbState.value = _dbState.value.copy(wordClicked = clicked)
        if (clicked) {
            soundConf.startSound(Sounds.CLICK)
        }
    }

    private fun changeDayNight() {

        mainVM.changeDayNight()
    }

    private fun searchWord(query: String) {
        Log.d(TAG, "searchWord: $query")
        // An empty query clears the text and results but leaves searchActive as it is.
        if (query.isNotEmpty()) {
            val matches = mutableListOf<Word>()
            // Filters the full wordList, not the previous searchResult, so each new query starts
            // from all words.
            _dbState.value.wordList?.filter {
                // A word whose word and tr are both null never matches.
                it.word?.contains(query, ignoreCase = true) == true
                        || it.tr?.contains(query, ignoreCase = true) == true
            }
                ?.forEach { matches.add(it) }
            _dbState.value =
                _dbState.value.copy(searchText = query, searchActive = true, searchResult = matches)
        } else {
            _dbState.value = _dbState.value.copy(searchText = "", searchResult = emptyList())
        }
    }


    private fun activateSearch(active: Boolean = true) {
        _dbState.value = _dbState.value.copy(
            searchActive = active,
        )
    }

    private fun textToSpeech(context: Context, textToSpell: String) {
        // A new engine is created on every call, after the previous one is released, which also
        // stops its speech. Language, rate and speech are set only once its init callback reports
        // SUCCESS.
        tts?.shutdown()
        tts = TextToSpeech(context) {
            if (it == TextToSpeech.SUCCESS) {
                tts?.apply {
                    language = Locale("es", "ES")
                    setSpeechRate(1.0f)
                    speak(textToSpell, TextToSpeech.QUEUE_ADD, null, null)
                }
            }
        }
    }

    /**
     * Each press undoes one layer. If search is open and a word is open too, the first press
     * closes only the search.
     */
    fun onBackPressed(superBack: () -> Unit) {
        when {
            (_dbState.value.searchActive) -> {
                activateSearch(false)
                searchWord("")
            }

            _dbState.value.wordClicked -> {
                wordClick(false)
            }

            else -> superBack()
        }
    }

    private fun closeAll() {
        mainVM.closeAll()
    }
}


/**
 * compareValues puts a null learntime first. With reverse = true, learntimes [null, 5, 9] come out
 * as [9, 5, null]. A null list gives an empty list.
 */
fun sortWordsByLastLearning(reverse: Boolean? = null, words: List<Word>?): List<Word> {
    val sortedByLearntime =
        words?.sortedWith { a, b ->
            compareValues(a.learntime?.toLong(), b.learntime?.toLong())
        } ?: return emptyList()
    return if (reverse == true) sortedByLearntime.reversed() else sortedByLearntime
}
