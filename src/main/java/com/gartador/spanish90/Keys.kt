/*
 * Loads native-lib on first use of the object and exposes getAd as a native call.
 */
package com.gartador.spanish90

object Keys {

    init {
        System.loadLibrary("native-lib")
    }

    external fun getAd(): String

}
