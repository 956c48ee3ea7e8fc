/*
 * Runs a timed vocabulary drill on Compose state. Batches of open words come from the
 * RoomController and are asked one at a time, either as a multiple-choice question or as a
 * scrambled-letter spelling question. The answer is scored, points are stored, and a new word is
 * unlocked once enough match points have built up. All UI state lives in one PlayState value that
 * is replaced through copy, and PlayState also carries the callbacks the screen uses to reach this
 * class. nextWord starts each question, and answer, whether called by the UI or by the timer
 * running out, leads into scoring, the wrong-answer screen or the new-word screen.
 */
package com.gartador.spanish90.viewmodels

import android.content.Context
import android.content.SharedPreferences
import android.os.CountDownTimer
import android.speech.tts.TextToSpeech
import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.gartador.spanish90.SoundConf
import com.gartador.spanish90.Sounds
import com.gartador.spanish90.datacontrol.RoomController
import com.gartador.spanish90.datacontrol.Sentence
import com.gartador.spanish90.datacontrol.Word
import com.gartador.spanish90.viewstates.PlayState
import java.util.Locale
import java.util.Random

private const val TAG = "PlayVM"

/**
 * The points of a fully learnt word; such a word earns nothing more.
 */
private const val FULL_POINT = 100

/**
 * Uses room for words, sentences and points, soundConf for sound effects, shared to keep
 * matchPoint between sessions, and mainVM for day mode, sound switching and total-point checks.
 */
class PlayVM(
    private val room: RoomController,
    private val soundConf: SoundConf,
    private val shared: SharedPreferences,
    private val mainVM: MainVM
) : ViewModel() {

    /**
     * Match-point threshold for unlocking a word. getTrainWords recomputes it as batch pool size /
     * 3 + 90, so 45 words give 105.
     */
    private var newWordPoint: Int = 90
    /**
     * Points saved toward the next unlocked word. It is loaded in init and written to preferences
     * after every change.
     */
    private var matchPoint = 0
    private var tts: TextToSpeech? = null
    /**
     * Created by setTimer. stopTimer reads it.
     */
    private lateinit var countDownTimer: CountDownTimer

    /**
     * The callbacks are bound here so UI events call back into this class. dayMode is read once
     * here and updated later only by dayModeChange.
     */
    private val _playState = mutableStateOf(
        PlayState(
            dayMode = mainVM.dayMode.value == true,
            resumeTraining = ::nextWord,
            textToSpeech = ::textToSpeech,
            changeScreen = ::changeScreen,
            wordSelected = ::answer,
            correctAnswerRestart = ::correctAnswered,
            changeDayAndNight = mainVM::changeDayNight,
            switchSound = mainVM::switchSound,
            showAd = ::showAd,
        )
    )

    /**
     * Queue for the current batch. Its head is the word being asked, and an empty or null queue
     * makes nextWord fetch a new batch.
     */
    private val trainingNow = MutableLiveData<List<Word>?>(null)
    /**
     * Pool that addWrongChoices draws distractors from.
     */
    private val forWrongChoices = MutableLiveData<List<Word>?>(null)
    /**
     * Whole seconds left. answer reads it to decide the speed bonus.
     */
    private val remainingTime = MutableLiveData(20)
    val playState: State<PlayState> = _playState

    init {
        matchPoint = shared.getInt("matchPoint", 0)
    }

    /**
     * maxTime is stored in whole seconds, and any running timer is cancelled first so only one
     * countdown ever drives the state.
     */
    private fun setTimer(timeInMilliSeconds: Long) {
        _playState.value = playState.value.copy(
            maxTime = (timeInMilliSeconds / 1000).toInt()
        )
        if (::countDownTimer.isInitialized) {
            stopTimer()
        }

        // Runs one second longer than the question time and ticks each second. Each tick's
        // remaining milliseconds are floored to whole seconds.
        countDownTimer = object : CountDownTimer(timeInMilliSeconds + 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingTime.value = (millisUntilFinished / 1000).toInt()
                _playState.value = playState.value.copy(
                    remainingTime = (millisUntilFinished / 1000).toInt()
                )
            }

            override fun onFinish() {
                Log.d(TAG, "stopTimer: 0")
                remainingTime.value = 0
                _playState.value = _playState.value.copy(
                    remainingTime = 0
                )
                // Timeout submits a fixed string. Unless the word equals it case-insensitively,
                // this takes answer's wrong path.
                answer("000")
            }
        }.start()
    }

    private fun stopTimer() {
        countDownTimer.cancel()
    }

    private fun getTrainWords() {

        val closedWords = room.getClosedWordsCount()
        Log.d(TAG, "getTrainWords closedWords: $closedWords")

        val allWords = room.readOpenWords()
        // If closed words exist, the pool is sorted by ascending points with fully learnt words
        // removed. Otherwise it is just shuffled, so the bands below are random. An empty result
        // falls back to all open words.
        val sortedWords: List<Word> = if (closedWords != 0) {
            allWords.sortedBy { it.point }.filter { it.point < FULL_POINT }
        } else {
            allWords.shuffled()
        }.ifEmpty { allWords.shuffled() }

        newWordPoint = (sortedWords.size.toDouble() / 3 + 90).toInt()

        // Progress is refreshed here because newWordPoint just changed.
        tillNextWordCheck()

        // A small pool serves both as the whole batch and as the pool of choices.
        if (sortedWords.size <= 20) {
            Log.d(TAG, "getTrainWords: $sortedWords")
            setTrainingWords(sortedWords.shuffled())
            forWrongChoices.value = sortedWords
            return
        }

        // With 50 words, lowest is 10 and lowSecond is 15. The batch then takes up to 12 of words
        // 0–9, up to 6 of words 10–14 and 2 of words 15–49, which gives 10 + 5 + 2 = 17 words.
        val lowest = (sortedWords.size * 0.2).toInt()
        val lowSecond = (sortedWords.size * 0.3).toInt()

        val order: MutableList<Word> = ArrayList()
        val forChoices: MutableList<Word> = ArrayList()
        // The choice pool is the 10 words from the lowest 30% with the largest learntime.
        forChoices.addAll(
            sortWordsByLastLearning(true, sortedWords.subList(0, lowSecond)).take(10)
        )

        forWrongChoices.value = forChoices

        // Ascending learntime puts the smallest values (nulls first) at the front of each band.
        order.addAll(sortWordsByLastLearning(null, sortedWords.subList(0, lowest)).take(12))
        order.addAll(sortWordsByLastLearning(null, sortedWords.subList(lowest, lowSecond)).take(6))
        order.addAll(
            sortWordsByLastLearning(
                null,
                sortedWords.subList(lowSecond, sortedWords.size)
            ).take(2)
        )

        setTrainingWords(order.shuffled())
    }

    /**
     * Ratio of matchPoint to newWordPoint, rounded to two decimals. For example, 45/100 gives
     * 0.45, and 120/100 gives 1.2, which becomes 0.2 after the single subtraction.
     */
    private fun tillNextWordCheck() {

        val progress: Double = if (matchPoint == 0) {
            0.0
        } else {
            matchPoint.toDouble() / newWordPoint
        }
        val roundedDouble = String.format(Locale.US, "%.2f", progress)
        var newPercent = roundedDouble.toDouble()
        if (newPercent >= 1) {
            newPercent -= 1.0
        }
        _playState.value = playState.value.copy(
            tillNextWord = newPercent
        )
    }

    /**
     * Sentences for the whole batch are loaded together with it.
     */
    private fun setTrainingWords(words: List<Word>) {
        trainingNow.value = words
        setSentences(room.getSentences(words))
    }

    /**
     * When isWrong is true the head is kept, so the same word is asked again. The steps run in
     * order because each one reads state that the one before it set.
     */
    fun nextWord(isWrong: Boolean = false) {
        changeAnswer("")

        if (!isWrong) {
            dropPlayedWord()
        }

        if (trainingNow.value.isNullOrEmpty()) {
            getTrainWords()
        }

        val selectedWord: Word? = trainingNow.value?.get(0)

        changeWord(selectedWord)
        Log.d(TAG, "nextWord: 111111 " + selectedWord?.word)

        val timeForGame = setQuestionType(selectedWord)

        addWrongChoices(selectedWord)
        // Reads the word that changeWord just put in state.
        changeRandomChars(
            createRandomListOfChars(
                playState.value.word?.word
            ).toMutableList()
        )

        // The timer starts last, after the question state is complete.
        setTimer(timeForGame)
    }

    /**
     * Stopping the timer first keeps onFinish from answering the same question again. The
     * comparison ignores case.
     */
    private fun answer(choice: String?) {
        Log.d(TAG, "answer: $choice")
        stopTimer()
        if (choice?.uppercase() == (playState.value.word?.word ?: "").uppercase()) {
            soundConf.startSound(Sounds.CORRECT)
            // The remaining seconds decide the speed bonus.
            addPoint(playState.value.word, remainingTime.value ?: 0, playState.value.maxTime)
        } else {
            // A wrong answer gives no points and moves to screen 1.
            changeScreen(1)
            soundConf.startSound(Sounds.WRONG)
        }
    }

    private fun addPoint(word: Word?, remTime: Int, waitTime: Int) {

        // Fully learnt words return here, so correctAnswered is not updated either.
        if ((word?.point ?: 0) >= FULL_POINT) {
            return
        }

        val extraBonus: Boolean
        // The bonus needs at least 80% of the time left: with a maxTime of 10, 8 seconds
        // qualifies. The bonus gives 20 points unless that would pass FULL_POINT, so a word at 85
        // gets 10 and reaches 95.
        val pp = if (remTime >= waitTime * 0.8) {
            extraBonus = true
            if ((word?.point ?: 0) + 20 <= FULL_POINT) {
                20
            } else {
                10
            }
        } else {
            extraBonus = false
            10
        }

        correctAnswered(extraBonus, word?.nn)

        matchPoint += pp
        val wordPoint = word?.point ?: 0


        // Saved before checkNewWord, which may lower matchPoint and save it again.
        shared.edit()
            .putInt("matchPoint", matchPoint)
            .apply()


        val pointedWord = word?.copy(
            point = wordPoint + pp
        )

        // The order matters: checkNewWord may spend match points before tillNextWordCheck reads
        // them.
        room.addPoint(pointedWord)
        checkNewWord()
        changeTotalPoint(pp)
        tillNextWordCheck()
    }

    /**
     * When room unlocks a word, the threshold is subtracted and the excess carries over, so 110
     * with a threshold of 100 leaves 10. If room returns null, nothing changes and the check runs
     * again after the next correct answer.
     */
    private fun checkNewWord() {
        if (matchPoint >= newWordPoint) {
            val newWord: Word? = room.addNewWord()

            if (newWord != null) {
                setNewWordSentence(room.getSentences(listOf(newWord)))
                _playState.value = playState.value.copy(
                    newWord = newWord
                )
                showAd()
                matchPoint -= newWordPoint

                shared.edit()
                    .putInt("matchPoint", matchPoint)
                    .apply()
            }
        }
    }

    /**
     * Removes the head, which is the word just played.
     */
    private fun dropPlayedWord() {
        trainingNow.value = trainingNow.value?.drop(1)
    }

    /**
     * Keeps the raw sentences and also a merged map of their parsed word lists. Keys repeated in
     * later sentences overwrite earlier ones.
     */
    private fun setSentences(result: Map<String, Sentence?>) {
        _playState.value = playState.value.copy(
            sentences = result
        )

        val sentencesBigMap: MutableMap<String, List<String>> =
            mutableMapOf()

        for (entry in result.entries) {
            val currentSentences: Map<String, List<String>> =
                parseJsonToList(entry.value?.words)
            sentencesBigMap.putAll(currentSentences)
        }
        _playState.value = playState.value.copy(
            ws = sentencesBigMap
        )
    }

    /**
     * Same parsing as setSentences, but kept in separate newSentence and newWs fields so the
     * batch's sentences stay in place.
     */
    private fun setNewWordSentence(result: Map<String, Sentence?>) {
        _playState.value = playState.value.copy(
            newSentence = result
        )

        val sentencesBigMap: MutableMap<String, List<String>> =
            mutableMapOf()

        for (entry in result.entries) {
            val currentSentences: Map<String, List<String>> =
                parseJsonToList(entry.value?.words)
            sentencesBigMap.putAll(currentSentences)
        }
        _playState.value = playState.value.copy(
            newWs = sentencesBigMap
        )
    }

    fun dayModeChange(newMode: Boolean) {
        _playState.value = playState.value.copy(
            dayMode = newMode
        )
    }

    private fun changeRandomChars(randomChars: List<RandomChar>) {
        _playState.value = playState.value.copy(
            randomChars = randomChars
        )
    }

    //true for bonus
    private fun correctAnswered(extraBonus: Boolean = false, index: Int? = 0) {

        // withBonus is 0 unless a bonus was earned.
        _playState.value = playState.value.copy(
            correctAnswered = index ?: 0,
            withBonus = if (extraBonus && index != null) index else 0
        )
    }

    private fun changeAnswer(answer: String) {
        _playState.value = playState.value.copy(
            answer = answer
        )
    }

    /**
     * Each new word also returns the screen to 0.
     */
    private fun changeWord(word: Word?) {
        changeScreen(0)
        _playState.value = playState.value.copy(
            word = word
        )
    }

    /**
     * Screen codes here are 0 for a question, 1 after a wrong answer and 2 after a word is
     * unlocked.
     */
    private fun changeScreen(screenNum: Int) {
        Log.d(TAG, "changeScreen: $screenNum")
        _playState.value = playState.value.copy(
            screen = screenNum
        )
    }

    private fun addWrongChoices(word: Word?) {
        Log.d(TAG, "addWrongChoices: ${forWrongChoices.value?.size}")
        val words = forWrongChoices.value?.toMutableList()
        // With five or fewer pool words there is no sampling: every pool word's spelling becomes a
        // choice.
        if (words == null || words.size <= 5) {
            val listOfLearning = words?.mapNotNull {
                it.word
            } ?: emptyList()
            _playState.value = playState.value.copy(
                wrongChoices = listOfLearning
            )
            return
        }

        // Drops every word sharing the current translation, the current word included, so no other
        // choice is also correct.
        words.removeAll { it.tr == (word?.tr ?: "") }

        val fewWords = words.shuffled().take(5).mapNotNull {
            it.word
        }.toMutableList()

        val rnd = Random()
        // A random slot is replaced with the correct spelling when it is absent, so the five
        // choices include it.
        val randomIndex = rnd.nextInt(fewWords.size)

        // make sure the correct word is among the choices
        if (!fewWords.contains(word?.word)) {
            fewWords.set(randomIndex, word?.word ?: "")
        }


        _playState.value = playState.value.copy(
            wrongChoices = fewWords.toList()
        )
    }

    /**
     * Adds to the stored total in room, then has mainVM check the new total.
     */
    private fun changeTotalPoint(earnedPoint: Int) {
        room.changeTotalPoint(room.getTotalPoint() + earnedPoint)
        checkTotalPoint()

    }

    private fun checkTotalPoint() {
        mainVM.checkTotalPoint()

    }

    fun updateTotalPoint(currentPoints: Int) {
        // Percentage of room.totalMaxPoint, so 250 of 1000 gives 25.0. Zero points short-circuits
        // to 0.0.
        val progress = ((currentPoints.toDouble() / room.totalMaxPoint()).times(100))
        _playState.value = playState.value.copy(
            totalPoint = if (currentPoints == 0) 0.0 else progress
        )
    }

    // spelling question for well-known mid-length words or words equal to their translation
    private fun setQuestionType(word: Word?): Long {
        val spelling = word?.word ?: ""
        // Spelling time is 5 s plus 2 s per letter, so a 4-letter word gets 13000 ms.
        val questionTime: Long = if ((word?.point ?: 0) >= 50 && spelling.length in 4..10) {
            5000L + (spelling.length * 2000L)
        } else if (word?.word == word?.tr) {
            5000L + (spelling.length * 2000L)
        } else {
            10000L
        }

        // 5000 + 2000·n is never 10000 for whole n, so 10000 only comes from the choice branch.
        // That makes the time a reliable way to tell the question type.
        _playState.value = playState.value.copy(
            questionType = if (questionTime == 10000L) 0 else 1,
        )
        return questionTime
    }

    private fun textToSpeech(context: Context, text: String?) {


        // Empty or blank text skips creating an engine.
        if (text.isNullOrBlank()) {
            return
        }

        // The previous engine is released, which also stops its speech, before a new one is bound.
        // The language can be set only inside the init callback, once the engine reports SUCCESS.
        tts?.shutdown()
        tts = TextToSpeech(context) { i ->
            if (i == TextToSpeech.SUCCESS) {
                // Speech uses Spanish as spoken in Spain.
                val locale = Locale("es", "ES")
                tts?.setLanguage(locale)

                tts?.setSpeechRate(1.0f)
                // The engine is new, so QUEUE_ADD starts on an empty queue.
                tts?.speak(text, TextToSpeech.QUEUE_ADD, null, null)
            }
        }
    }

    private fun createRandomListOfChars(word: String?): List<RandomChar> {
        if (word.isNullOrBlank()) {
            return emptyList()
        }
        // Each id is the letter's original index, so repeated letters stay distinct.
        val listOfChar: MutableList<RandomChar> = ArrayList()
        for (i in word.indices) {
            listOfChar.add(
                RandomChar(
                    id = i,
                    char = word[i].toString(),
                    visible = true
                )
            )
        }

        var resultList = listOfChar.shuffled()

        var reshuffles = 0

        // reshuffle a few times if the letters stayed in the original order
        while (randomToWord(resultList) == word && reshuffles < 5) {
            resultList = listOfChar.shuffled()
            reshuffles += 1
        }
        return resultList
    }

    /**
     * Concatenates the letters in list order, which is how the shuffle is compared with the word.
     */
    fun randomToWord(rndList: List<RandomChar>): String = buildString {
        for (i in rndList.indices) {
            append(rndList[i].char)
        }
    }

    /**
     * Reached after a word is unlocked, and the UI can also call it through PlayState.
     */
    private fun showAd() {
        changeScreen(2)
        soundConf.startSound(Sounds.NEW_WORD)
    }

    // parses text like [["a", "b"], ["c", "d"]] into a map keyed by the lowercased first item
    fun parseJsonToList(jsonString: String?): Map<String, List<String>> {
        if (jsonString.isNullOrBlank()) {
            return mutableMapOf()
        }
        try {
            val map = mutableMapOf<String, List<String>>()

            // "[["a", "b"], ["c", "d"]]" is trimmed to "a", "b"], ["c", "d", then split into the
            // groups "a", "b" and "c", "d". Each group loses its outer quotes and is split into
            // items. The value keeps the first item in its original case.
            jsonString.drop(2).dropLast(2).split("], [").forEach { str ->
                str.drop(1).dropLast(1).split("\", \"").let {
                    val key = it[0].lowercase()
                    map[key] = it
                }
            }

            return map.toMap()
        } catch (e: Exception) {
            return mutableMapOf()
        }
    }

    /**
     * true sorts by descending learntime, while null or false sorts ascending. A null list gives
     * an empty list.
     */
    private fun sortWordsByLastLearning(reverse: Boolean?, words: List<Word>?): List<Word> {
        return if (reverse == true) {
            words?.sortedBy { it.learntime?.toLong() }?.reversed() ?: emptyList()
        } else {
            words?.sortedBy { it.learntime?.toLong() } ?: emptyList()
        }
    }

    fun onBackPressed(
        superBack: () -> Unit
    ) {
        Log.d(TAG, "777777 onBackPressed: nextWord " + playState.value.screen)
        // After a wrong answer (1) or an unlocked word (2), Back moves on to the next word. On any
        // other screen, Back clears the queue so the next session fetches a new batch, stops the
        // timer and hands off to superBack.
        when (playState.value.screen) {
            1 -> {
                nextWord(false) //to next word
            }
            2 -> {
                nextWord(false) //to next word
            }
            else -> {
                trainingNow.value = ArrayList()
                stopTimer()
                superBack()
            }
        }
    }


}
