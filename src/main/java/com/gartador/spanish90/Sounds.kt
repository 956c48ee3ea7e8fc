/*
 * Names the effects that SoundConf.startSound maps to audio players.
 */
package com.gartador.spanish90

enum class Sounds {
    CLICK, CORRECT, NEW_WORD, WRONG, LIGHTS
}
