/*
 * Holds one digit character with its full number and place; equality and hashing compare only the
 * character.
 */
package com.gartador.spanish90.customcomposables

data class Digit(
    val digitChar: Char,
    val fullNumber: Int,
    val place: Int
) {
    override fun equals(other: Any?): Boolean {
        if (other !is Digit) return super.equals(other)
        return digitChar == other.digitChar
    }

    override fun hashCode(): Int {
        return digitChar.hashCode()
    }
}
