/*
 * Holds one immutable snapshot of the play screen: points, timer values, the current and next word
 * with their sentences and choices, and callbacks the screen can invoke; copy() keeps every field
 * it is not given, lambdas included.
 */
package com.gartador.spanish90.viewstates

import android.content.Context
import com.gartador.spanish90.datacontrol.Sentence
import com.gartador.spanish90.datacontrol.Word
import com.gartador.spanish90.viewmodels.RandomChar

/**
 * Every parameter but showAd has a default, so building one needs at least that callback; copy()
 * passes ws and newWs by reference, so mutating either map changes every state sharing it.
 */
data class PlayState(
    val dayMode: Boolean = true,
    val totalPoint: Double = 0.0,
    val tillNextWord: Double = 0.0,
    val screen: Int = 0,
    val word: Word? = null,
    val questionType: Int = 0,
    val answer: String = "",
    val randomChars: List<RandomChar>? = null,
    val wrongChoices: List<String> = listOf("TRAIN", "TREE", "CLEAN", "TODAY", "YOU"),
    val wordSelected: (String) -> Unit = {},
    val spellWord: (Context, String) -> Unit = { _, _ -> },
    val resumeTraining: (Boolean) -> Unit = {},
    val changeDayAndNight: () -> Unit = {},
    val switchSound: () -> Unit = {},
    val sentences: Map<String, Sentence?> = emptyMap<String, Sentence?>(),
    val showAd: () -> Unit,
    val changeScreen: (Int) -> Unit = {},
    val newWord: Word? = null,
    val ws: MutableMap<String, List<String>> = mutableMapOf(),
    val newWs: MutableMap<String, List<String>> = mutableMapOf(),
    val newSentence: Map<String, Sentence?> = emptyMap(),
    val remainingTime: Int = 20,
    val maxTime: Int = 20,
    val correctAnswered: Int = 0,
    val withBonus: Int = 0,
    val correctAnswerRestart: (Boolean, Int?) -> Unit = {_,_->},
    val soundON:Boolean=false,
    val textToSpeech:(Context,String?)->Unit = {_,_->}
)
