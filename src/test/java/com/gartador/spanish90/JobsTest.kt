/*
 * Drives the app through its screens, one test per job: settings, day/night, sound, info, library
 * search and word cards, choice and spelling questions, points, new words and back handling. Each
 * test launches MainActivity through startApp, taps nodes found by content description or text,
 * and checks the view-model states, the database or the preferences. The compose main clock moves
 * animations and delayed hides, while idleFor moves the looper clock that the play timer runs on.
 */
package com.gartador.spanish90

import android.content.Context
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.gartador.spanish90.viewmodels.MainVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/** One short test a job of the app, through MainActivity as its host starts it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class JobsTest {
    /**
     * An empty rule, because startApp launches the activity itself; the rule only finds nodes and
     * owns the compose clock.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Every tap waits for idle so that the state read next already reflects it.
     */
    private fun click(description: String) {
        compose.onNodeWithContentDescription(description).performClick()
        compose.waitForIdle()
    }

    /**
     * The settings panel holds three "icon" nodes; by the tests below, index 0 switches sound, 1
     * day/night and 2 opens info.
     */
    private fun settingsIcon(index: Int) {
        compose.onAllNodesWithContentDescription("icon")[index].performClick()
        compose.waitForIdle()
    }

    /**
     * Getters, so each read takes the current state value rather than one captured earlier.
     */
    private val play get() = viewModel.playVM.playState.value
    private val library get() = viewModel.vocabularyVM.dbState.value

    /**
     * Only a node that both shows the text and can be clicked is tapped; onNode fails if more than
     * one node matches.
     */
    private fun pick(text: String) {
        compose.onNode(hasText(text) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    /** Starts play on choice questions only (the words equal to their translation are done). */
    private fun startChoicePlay() {
        // hotel and animal read the same in both languages and would get spelling questions; at
        // 100 points they are left out of play.
        setPoints(100, "hotel", "animal")
        click("play")
    }

    @Test
    fun startShowsTheMainScreenInDayMode() {
        startApp()
        compose.onNodeWithContentDescription("settings").assertIsDisplayed()
        compose.onNodeWithContentDescription("library").assertIsDisplayed()
        compose.onNodeWithContentDescription("play").assertIsDisplayed()
        // With no stored preferences, day mode and sound start on, and 30 words are open.
        assertTrue(viewModel.mainState.value.dayMode)
        assertTrue(viewModel.mainState.value.soundON)
        assertEquals(30, room.readOpenWords().size)
    }

    @Test
    fun settingsSlideInAndHideAfterTenSecondsOrOnBack() {
        val app = startApp()
        click("settings")
        assertEquals(3, compose.onAllNodesWithContentDescription("icon").fetchSemanticsNodes().size)
        // 11 s on the compose clock passes the 10 s after which the panel hides itself.
        compose.mainClock.advanceTimeBy(11_000)
        compose.waitForIdle()
        assertFalse(viewModel.mainState.value.settingsVisible)
        click("settings")
        assertTrue(viewModel.mainState.value.settingsVisible)
        // Back hides the panel as well.
        compose.back(app)
        assertFalse(viewModel.mainState.value.settingsVisible)
    }

    @Test
    fun soundIconSwitchesSoundAndSoundsPlayOnlyWhileOn() {
        startApp()
        // soundConf and its clickSound are private, so reflection reaches the player to check
        // whether it plays.
        val field = MainVM::class.java.getDeclaredField("soundConf").apply { isAccessible = true }
        val clickSound = SoundConf::class.java.getDeclaredField("clickSound").apply { isAccessible = true }
            .get(field.get(viewModel)) as MediaPlayer
        click("settings")
        settingsIcon(0)
        assertFalse(viewModel.mainState.value.soundON)
        // The default given to getBoolean is the opposite of the expected value, so only a value
        // actually stored under soundOn passes.
        assertFalse(prefs().getBoolean("soundOn", true))
        // With sound off, switching plays no click.
        assertFalse(clickSound.isPlaying)
        settingsIcon(0)
        assertTrue(prefs().getBoolean("soundOn", false))
        // Switching back on plays the click; the 500 ms length given to the fake player in
        // startApp keeps it reporting playing.
        assertTrue(clickSound.isPlaying)
    }

    @Test
    fun dayNightIconSwitchesEveryScreenAndIsKept() {
        val app = startApp()
        click("settings")
        settingsIcon(1)
        assertFalse(viewModel.mainState.value.dayMode)
        // One switch reaches the play and library states too, and is stored under dayMode.
        assertFalse(play.dayMode)
        assertFalse(library.dayMode)
        assertFalse(prefs().getBoolean("dayMode", true))
        // Closing and relaunching reads the stored value back.
        app.close()
        startApp()
        assertFalse(viewModel.mainState.value.dayMode)
    }

    @Test
    fun infoShowsItsTabsAndCloses() {
        startApp()
        click("settings")
        settingsIcon(2)
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The shown texts are matched as substrings against the app's string resources.
        compose.onNodeWithText(context.getString(R.string.about), substring = true).assertExists()
        // Tapping a tab shows its title and text.
        compose.onNodeWithText("Privacy").performClick()
        compose.onNodeWithText("Privacy Policy").assertIsDisplayed()
        compose.onNodeWithText(context.getString(R.string.privacy), substring = true).assertExists()
        compose.onNodeWithText("Terms").performClick()
        compose.onNodeWithText(context.getString(R.string.terms), substring = true).assertExists()
        click("")
        assertFalse(viewModel.mainState.value.infoVisible)
    }

    @Test
    fun libraryListsTheWordsWeakestFirst() {
        val app = startApp()
        setPoints(60, "casa")
        setPoints(20, "perro")
        click("library")
        val points = library.wordList!!.map { it.point }
        // The list runs by points ascending, so the two raised words end it, perro with 20 before
        // casa with 60.
        assertEquals(points.sorted(), points)
        assertEquals(listOf(20, 60), points.takeLast(2))
        compose.onNodeWithText("0.").assertIsDisplayed()
        compose.back(app)
        assertFalse(viewModel.mainState.value.libraryVisible)
    }

    @Test
    fun librarySearchFiltersByWordOrTranslation() {
        startApp()
        click("library")
        click("")
        // Search ignores case and matches translations too: gato and coche hold no "ca" themselves
        // and come in through their translations.
        compose.onNode(hasSetTextAction()).performTextInput("CA")
        compose.waitForIdle()
        assertEquals(setOf("casa", "calle", "gato", "coche"), library.searchResult.map { it.word }.toSet())
        compose.onNodeWithText("perro").assertDoesNotExist()
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.waitForIdle()
        assertTrue(library.searchResult.isEmpty())
        // A second tap on the same control closes search.
        click("")
        assertFalse(library.searchActive)
    }

    @Test
    fun wordCardShowsTheSentenceAndItsHelp() {
        startApp()
        setPoints(100, *room.readOpenWords().mapNotNull { it.word }.filter { it != "casa" }.toTypedArray())
        click("library")
        pick("casa")
        // The card of casa shows its English example sentence.
        compose.onNodeWithText("My house is big.").assertIsDisplayed()
        // The help hides after 10 s, also when the same word is tapped again.
        repeat(2) {
            // Tapping 5 px from the left edge of the Spanish sentence hits its first word, Mi, and
            // opens that word's help; useUnmergedTree reaches the sentence's own text node.
            compose.onNodeWithText("Mi casa", substring = true, useUnmergedTree = true).performTouchInput { click(Offset(5f, centerY)) }
            compose.waitForIdle()
            compose.onNodeWithText("mi - my").assertExists()
            compose.mainClock.advanceTimeBy(11_000)
            compose.onNodeWithText("mi - my").assertDoesNotExist()
        }
        click("next")
        assertFalse(library.wordClicked)
    }

    @Test
    fun soundButtonsSpeakTheSpanishWord() {
        startApp()
        click("library")
        // The first tap creates a TextToSpeech instance; the second shuts that one down and
        // creates a new one.
        compose.onAllNodesWithContentDescription("sound")[0].performClick()
        val first = ShadowTextToSpeech.getLastTextToSpeechInstance()
        compose.onAllNodesWithContentDescription("sound")[0].performClick()
        assertTrue(shadowOf(first).isShutdown)
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // The test reports a successful init to the listener itself; after that the first listed
        // word is spoken in the es-ES locale.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(library.wordList!![0].word, shadowOf(tts).lastSpokenText)
        assertEquals(Locale("es", "ES"), shadowOf(tts).currentLanguage)
    }

    @Test
    fun choiceQuestionRewardsAQuickRightPick() {
        startApp()
        startChoicePlay()
        val asked = play.word!!
        compose.onNodeWithText(asked.tr!!).assertIsDisplayed()
        // Type 0 is the choice question: the translation is shown with five choices, the asked
        // word among them.
        assertEquals(0, play.questionType)
        assertEquals(5, play.wrongChoices.size)
        assertTrue(asked.word in play.wrongChoices)
        pick(asked.word!!)
        compose.onNodeWithText("Wow!").assertExists()
        // A pick straight away counts as quick and earns 20 from 0.
        assertEquals(20, word(asked.word!!).point)
        // After 1.5 s the next word is asked.
        compose.mainClock.advanceTimeBy(1500)
        compose.waitForIdle()
        assertNotEquals(asked.nn, play.word!!.nn)
    }

    @Test
    fun spellingQuestionTakesLetterKeysWithUndoAndClear() {
        startApp()
        trainOnly("gato")
        setPoints(60, "gato")
        click("play")
        // At 60 points a four-letter word gets the spelling question, type 1, with 13 s.
        assertEquals(1, play.questionType)
        assertEquals(13, play.maxTime)
        // DeleteAll empties the answer and Delete removes only the last letter, so g, t, Delete,
        // a, t, o spells gato.
        pick("g"); click("DeleteAll")
        pick("g"); pick("t"); click("Delete")
        pick("a"); pick("t"); pick("o")
        // The right spelling adds 20: 60 becomes 80.
        assertEquals(80, word("gato").point)
        // A wrong answer, then next and a key within the second before the answer is wiped.
        compose.mainClock.advanceTimeBy(1500)
        pick("o"); pick("t"); pick("a"); pick("g")
        compose.mainClock.advanceTimeBy(500)
        click("next")
        pick("g")
        compose.mainClock.advanceTimeBy(1000)
        // Even the key pressed just after next is visible again once the answer is wiped.
        assertTrue(play.randomChars!!.all { it.visible })
    }

    @Test
    fun wrongPickFlagOrTimeoutShowTheWordCard() {
        startApp()
        startChoicePlay()
        val asked = play.word!!
        // Any choice other than the asked word is wrong.
        pick(play.wrongChoices.first { it != asked.word })
        compose.mainClock.advanceTimeBy(500)
        // Screen 1 is the word card, up half a second after a wrong pick, with the English
        // sentence that getSentences returns for the word.
        assertEquals(1, play.screen)
        compose.onNodeWithText(room.getSentences(listOf(asked))[asked.word]!!.en!!).assertIsDisplayed()
        // A wrong answer leaves the points at 0.
        assertEquals(0, word(asked.word!!).point)
        click("sound")
        val first = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // As in the library, a second sound tap shuts down the first speech engine.
        click("sound")
        assertTrue(shadowOf(first).isShutdown)
        click("next")
        assertEquals(0, play.screen)
        // Giving up opens the card too.
        click("give up button")
        assertEquals(1, play.screen)
        click("next")
        // 12 s passes the 10 s of a choice question, so the timeout opens the card.
        idleFor(12)
        assertEquals(1, play.screen)
    }

    @Test
    fun pointsAreKeptPerWordAndInTotalAcrossARestart() {
        val app = startApp()
        startChoicePlay()
        val first = play.word!!
        pick(first.word!!)
        compose.mainClock.advanceTimeBy(1500)
        compose.waitForIdle()
        // idleFor(4) lets the second word's timer run 4 s, so it is answered slowly.
        idleFor(4)
        val second = play.word!!
        pick(second.word!!)
        assertEquals(20, word(first.word!!).point)
        // A slow answer earns 10 and stamps learntime.
        assertEquals(10, word(second.word!!).point)
        assertNotNull(word(second.word!!).learntime)
        assertEquals(30, room.getTotalPoint())
        // totalPoint is the stored total as a percentage of 3000: 30 / 3000 × 100 = 1.
        assertEquals(30.0 / 3000 * 100, play.totalPoint, 1e-9)
        app.close()
        startApp()
        // After the relaunch, the total and each word's points are read back from the database.
        assertEquals(30, room.getTotalPoint())
        assertEquals(10, word(second.word!!).point)
        click("library")
        // The library lists the two trained words weakest first, 10 before 20.
        assertEquals(listOf(10, 20), library.wordList!!.map { it.point }.filter { it in 1..99 })
    }

    @Test
    fun enoughPointsAddANewWordAndTheRestIsKept() {
        // matchPoint is stored before start, so the first right answer pushes it over the
        // threshold.
        val app = startApp { putInt("matchPoint", 95) }
        startChoicePlay()
        pick(play.word!!.word!!)
        compose.mainClock.advanceTimeBy(500)
        // Screen 2 announces the new word, which is marked learning.
        assertEquals(2, play.screen)
        val added = play.newWord!!
        assertEquals(1, word(added.word!!).learning)
        compose.onNodeWithText("New Word Added").assertExists()
        // 28 words in play: threshold 28 / 3 + 90 = 99; 95 + 20 - 99 = 16.
        assertEquals(16, prefs().getInt("matchPoint", 0))
        app.close()
        startApp()
        click("play")
        // After a restart, the carried 16 shows as 0.16 of the way to the next word.
        assertEquals(0.16, play.tillNextWord, 1e-9)
    }

    @Test
    fun backClosesEachScreenInOrderAndPauseClosesPlay() {
        val app = startApp()
        startChoicePlay()
        pick(play.wrongChoices.first { it != play.word!!.word })
        // Back first leaves the word card for the question, then closes play.
        compose.back(app)
        assertEquals(0, play.screen)
        assertTrue(viewModel.mainState.value.playVisible)
        compose.back(app)
        assertFalse(viewModel.mainState.value.playVisible)
        click("play")
        // Moving back to STARTED pauses the activity; play closes on that pause and stays closed
        // after RESUMED.
        app.moveToState(Lifecycle.State.STARTED)
        app.moveToState(Lifecycle.State.RESUMED)
        assertFalse(viewModel.mainState.value.playVisible)

        click("library")
        click("")
        pick(library.wordList!![0].word!!)
        // Back closes search before the open word card, then the card, then the library.
        compose.back(app)
        assertFalse(library.searchActive)
        assertTrue(library.wordClicked)
        compose.back(app)
        assertFalse(library.wordClicked)
        compose.back(app)
        assertFalse(viewModel.mainState.value.libraryVisible)

        click("settings")
        settingsIcon(2)
        // Back closes info but leaves settings open; the next back closes settings; with nothing
        // left open, the last one finishes the activity.
        compose.back(app)
        assertFalse(viewModel.mainState.value.infoVisible)
        assertTrue(viewModel.mainState.value.settingsVisible)
        compose.back(app)
        assertFalse(viewModel.mainState.value.settingsVisible)
        // The activity is captured so that isFinishing can be checked after the last back.
        var activity: MainActivity? = null
        app.onActivity { activity = it }
        compose.back(app)
        assertTrue(activity!!.isFinishing)
    }
}
