/*
 * Checks three text helpers with fixed inputs: which form of a word a sentence uses, punctuation
 * stripping and the timer colour index.
 */
package com.gartador.spanish90

import com.gartador.spanish90.customcomposables.clearStringFromSymbols
import com.gartador.spanish90.customcomposables.findHigh
import com.gartador.spanish90.customcomposables.mapDoubleToColorIndex
import org.junit.Assert.assertEquals
import org.junit.Test

class HighlightAndColourTest {
    private val ws = mapOf(
        "como" to listOf("como", "I eat", "comer", "to eat"),
        "pan" to listOf("pan", "bread", "pan", "bread")
    )

    @Test
    fun findHighMarksTheFormOfTheSentenceThatTheWordTakes() {
        // ws lists comer as the base of como, so the sentence form comes back.
        assertEquals("como", findHigh("comer", ws))
        assertEquals("pan", findHigh("pan", ws))
        // A word without an entry comes back unchanged.
        assertEquals("leche", findHigh("leche", ws))
    }

    @Test
    fun clearStringFromSymbolsKeepsLettersAndSpacesOnly() {
        assertEquals("Hola", clearStringFromSymbols("¡Hola,"))
        assertEquals("cómo estás", clearStringFromSymbols("¿cómo estás?"))
        assertEquals("", clearStringFromSymbols("2."))
    }

    @Test
    fun timerColourIndexRoundsAndStaysInRange() {
        // 0.5 × 30 gives 15; 1 × 30 would give 30 and, like 1.2, is held at 29, while negatives
        // give 0.
        assertEquals(listOf(0, 0, 15, 29, 29), listOf(-0.05f, 0f, 0.5f, 1f, 1.2f).map { mapDoubleToColorIndex(it, 30) })
    }
}
