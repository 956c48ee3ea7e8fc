/*
 * Shows the training state's new word through the shared WordView in new-word mode, with its
 * sentence looked up by the word's text; the trailing callback resumes training.
 */
package com.gartador.spanish90.views.playviews

import androidx.compose.runtime.Composable

import com.gartador.spanish90.customcomposables.WordView
import com.gartador.spanish90.customcomposables.WordViewOption
import com.gartador.spanish90.viewstates.PlayState

@Composable
fun NewWordView(state: PlayState) {
    WordView(
        WordViewOption.NEW_WORD,
        state.dayMode,
        state.newWord,
        state.newSentence[state.newWord?.word],
        state.newWs,
        state.textToSpeech
    ) {
        state.resumeTraining(false)
    }
}
