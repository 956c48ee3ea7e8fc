/*
 * Shows the current word through the shared WordView in wrong-choice mode, with its sentence
 * looked up by the word's text; the trailing callback resumes training.
 */
package com.gartador.spanish90.views.playviews

import androidx.compose.runtime.Composable

import com.gartador.spanish90.customcomposables.WordView
import com.gartador.spanish90.customcomposables.WordViewOption
import com.gartador.spanish90.viewstates.PlayState

@Composable
fun WrongView(state: PlayState) {
    WordView(
        WordViewOption.WRONG_CHOICE,
        state.dayMode,
        state.word,
        state.sentences[state.word?.word],
        state.ws,
        state.textToSpeech
    ) {
        state.resumeTraining(false)
    }
}
