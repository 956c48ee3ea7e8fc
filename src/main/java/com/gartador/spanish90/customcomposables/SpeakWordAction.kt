/*
 * Callable that speaks the word's text through the injected function, passing an empty string when
 * the word or its text is null.
 */
package com.gartador.spanish90.customcomposables

import android.content.Context
import com.gartador.spanish90.datacontrol.Word

class SpeakWordAction(
    private val textToSpeech: (Context, String) -> Unit,
    private val context: Context, private val word: Word?
) : () -> Unit {

    override fun invoke() {
        textToSpeech(context, word?.word ?: "")
    }
}
