/*
 * Holds one character with an id and a changeable visibility flag.
 */
package com.gartador.spanish90.viewmodels

data class RandomChar(
    val id: Int,
    val char: String,
    var visible: Boolean = true,
)
