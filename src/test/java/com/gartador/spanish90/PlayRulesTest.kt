/*
 * Checks the rules of play and of the library below the screens, calling the play view model's
 * nextWord, wordSelected and onBackPressed and the library's state callbacks directly. setPoints
 * and trainOnly decide which words are trained and at what points, and results are read from the
 * play state, the database and the matchPoint preference.
 */
package com.gartador.spanish90

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.gartador.spanish90.datacontrol.RoomController
import com.gartador.spanish90.viewstates.PlayState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import android.content.Context
import com.gartador.spanish90.views.parseJsonToList

/** The rules that play and the library rest on, run through the app's own view models. */
@RunWith(AndroidJUnit4::class)
class PlayRulesTest {
    /**
     * Getters, so each use sees the current view model and state.
     */
    private val playVM get() = viewModel.playVM
    private val state: PlayState get() = playVM.playState.value

    /** Asks the words of one whole round; each entry is the word asked and its choices. */
    private fun round(size: Int): List<Pair<String, List<String>>> = (0 until size).map {
        // nextWord(true) opens the round on the first call; the later calls continue it.
        playVM.nextWord(it == 0)
        state.word!!.word!! to state.wrongChoices
    }

    /** Starts a fresh round (after one has started) that holds only the given word at the given points. */
    private fun ask(text: String, point: Int): PlayState {
        trainOnly(text)
        setPoints(point, text)
        // onBackPressed with an empty callback ends the running round, so the following
        // nextWord(true) builds a new one from the new points.
        playVM.onBackPressed {}
        playVM.nextWord(true)
        return state
    }

    private fun answerRight() = state.wordSelected(state.word!!.word!!)

    @Test
    fun aPoolOfTwentyOrFewerIsTrainedWholeAndTheRightWordIsAlwaysAChoice() {
        startApp()
        // The app's database file is edited directly so that coche and casa share the translation
        // house.
        val db = ApplicationProvider.getApplicationContext<Context>().getDatabasePath("data.db")
        SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READWRITE)
            .use { it.execSQL("update word set tr = 'house' where word = 'coche'") }
        val pool = room.readOpenWords().mapNotNull { it.word }.take(18)
        trainOnly(*pool.toTypedArray())
        val asked = round(18)
        // Eighteen words, fewer than twenty, are each asked once in a round of 18.
        assertEquals(pool.toSet(), asked.map { it.first }.toSet())
        asked.forEach { (word, choices) ->
            assertEquals(5, choices.size)
            assertTrue(word in choices)
            // No second right answer: a word of the same translation is never offered beside it.
            if (word == "casa") assertFalse("coche" in choices)
            if (word == "coche") assertFalse("casa" in choices)
        }
        playVM.onBackPressed {}
        trainOnly("sol", "dinero", "mano", "gato")
        playVM.nextWord(true)
        // With only four words trained, the choices are exactly those four.
        assertEquals(listOf("dinero", "gato", "mano", "sol"), state.wrongChoices.sorted())
    }

    @Test
    fun aLargerPoolTrainsTheWeakestWordsFirst() {
        startApp()
        val words = room.readOpenWords().mapNotNull { it.word }.shuffled()
        // Points 0, 3, 6 … 87 go to the words in random order; the 9 lowest must all be among the
        // 11 asked.
        words.forEachIndexed { i, w -> setPoints(i * 3, w) }
        val asked = round(11)
        assertEquals(11, asked.map { it.first }.toSet().size)
        assertTrue(asked.map { it.first }.containsAll(words.take(9)))
        asked.forEach { (word, choices) -> assertTrue(word in choices) }
    }

    @Test
    fun questionTypeAndTimeFollowPointsAndLength() {
        startApp()
        playVM.nextWord(true)
        // Below 50 points gato gets a choice question with 10 s, and at 50 a spelling question
        // with 13 s; the shorter sol stays a choice even at 60, and hotel, the same in both
        // languages, is spelled even at 0, with 15 s for its five letters.
        ask("gato", 49).let { assertEquals(0, it.questionType); assertEquals(10, it.maxTime) }
        ask("gato", 50).let { assertEquals(1, it.questionType); assertEquals(13, it.maxTime) }
        ask("sol", 60).let { assertEquals(0, it.questionType); assertEquals(10, it.maxTime) }
        ask("hotel", 0).let { assertEquals(1, it.questionType); assertEquals(15, it.maxTime) }
    }

    @Test
    fun aRightAnswerEarnsTwentyWithEightyPercentOfTheTimeLeftElseTen() {
        startApp()
        trainOnly("sol", "mano")
        playVM.nextWord(true)
        // 3 s on the looper clock still earns 20; 4 s on the next word earns only 10.
        idleFor(3)
        val quick = state.word!!.word!!
        answerRight()
        assertEquals(20, word(quick).point)
        playVM.nextWord()
        idleFor(4)
        val slow = state.word!!.word!!
        answerRight()
        assertEquals(10, word(slow).point)
        assertEquals(30, room.getTotalPoint())
    }

    @Test
    fun nearOneHundredABonusGivesTenAndAtOneHundredNothing() {
        startApp()
        trainOnly("sol")
        setPoints(85, "sol")
        playVM.nextWord(true)
        // At 85 a right answer adds only 10, giving 95; at 100 it adds nothing, so the total and
        // matchPoint both end at 10.
        answerRight()
        assertEquals(95, word("sol").point)
        playVM.onBackPressed {}
        setPoints(100, "sol")
        playVM.nextWord(true)
        answerRight()
        assertEquals(100, word(state.word!!.word!!).point)
        assertEquals(10, room.getTotalPoint())
        assertEquals(10, prefs().getInt("matchPoint", 0))
    }

    @Test
    fun aNewWordComesWhenTheGatheredPointsReachPoolSizeByThreePlusNinety() {
        startApp { putInt("matchPoint", 79) }
        playVM.nextWord(true)
        answerRight()
        // 30 words in play: the threshold is 100, so 99 adds nothing.
        assertEquals(0, state.screen)
        assertEquals(99, prefs().getInt("matchPoint", 0))
        // The next 20 make 119: a new word is added and 119 − 100 = 19 carries over.
        playVM.nextWord()
        answerRight()
        assertEquals(2, state.screen)
        assertEquals(1, word(state.newWord!!.word!!).learning)
        assertEquals(19, prefs().getInt("matchPoint", 0))
    }

    @Test
    fun findLevelRoundsUpToTheNextFiveHundredUpToFiveThousand() {
        startApp()
        // findLevel is private and is reached by reflection.
        val findLevel = RoomController::class.java.getDeclaredMethod("findLevel", Int::class.java)
            .apply { isAccessible = true }
        val levels = listOf(-1, 0, 500, 501, 1234, 4501, 5000, 5001).map { findLevel.invoke(room, it) }
        // Values round up to a multiple of 500, with 0 going to 500 and 1234 to 1500; values below
        // 0 or above 5000 give 0.
        assertEquals(listOf(0, 500, 500, 1000, 1500, 5000, 5000, 0), levels)
    }

    @Test
    fun librarySearchStartsFromAllWordsAndClearingKeepsSearchOpen() {
        startApp()
        val library = viewModel.vocabularyVM
        viewModel.mainState.value.libraryClicked()
        library.dbState.value.activateSearch(true)
        library.dbState.value.searchWord("CAS")
        assertEquals(listOf("casa"), library.dbState.value.searchResult.map { it.word })
        // Each search starts again from all words: after CAS, ho finds hotel, hombre and hola, and
        // casa and escuela through their translations.
        library.dbState.value.searchWord("ho")
        assertEquals(setOf("casa", "hotel", "hombre", "hola", "escuela"),
            library.dbState.value.searchResult.map { it.word }.toSet())
        // An empty text empties the result but keeps search open.
        library.dbState.value.searchWord("")
        assertTrue(library.dbState.value.searchResult.isEmpty())
        assertTrue(library.dbState.value.searchActive)
    }

    @Test
    fun bothParsersReadTheSentenceWordsAndRejectWhatTheyCannotRead() {
        startApp()
        // Keys are lower-cased, so Mi and mi collide and the later entry wins.
        val text = """[["Mi", "my", "mi", "my"], ["casa", "house", "casa", "house"], ["mi", "my", "yo", "I"]]"""
        listOf<(String?) -> Map<String, List<String>>>(playVM::parseJsonToList, ::parseJsonToList).forEach { parse ->
            assertEquals(mapOf("mi" to listOf("mi", "my", "yo", "I"), "casa" to listOf("casa", "house", "casa", "house")), parse(text))
            // Null and blank text both give an empty map.
            assertEquals(emptyMap<String, List<String>>(), parse(null))
            assertEquals(emptyMap<String, List<String>>(), parse("  "))
        }
    }
}
