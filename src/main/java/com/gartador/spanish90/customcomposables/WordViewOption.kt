/*
 * The three kinds of word display: new word, wrong choice and word info.
 */
package com.gartador.spanish90.customcomposables

enum class WordViewOption {
    NEW_WORD, WRONG_CHOICE, WORD_INFO
}
