package com.gartador.spanish90.customcomposables

import androidx.compose.runtime.MutableState

class WordLookup(
    private val ws: Map<String, List<String>>,
    private val word: MutableState<List<String>>,
    private val helpVisible: MutableState<Boolean>
) : (String) -> Unit
{
    override fun invoke(it: String) {
        // Keys are matched in lowercase; an unknown word yields an empty list, not null.
        word.value = ws[it.lowercase()] ?: emptyList()
        // hide first so the help is shown again for the new word
        helpVisible.value = false
        helpVisible.value = true
    }
}
