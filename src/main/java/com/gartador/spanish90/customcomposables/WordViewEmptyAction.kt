package com.gartador.spanish90.customcomposables

/**
 * Single shared no-op for callbacks that must exist but do nothing.
 */
object WordViewEmptyAction : () -> Unit {
    override fun invoke() {
        // Does nothing (empty action)
    }
}
