/*
 * Callable that hides help by setting the shared visibility flag to false.
 */
package com.gartador.spanish90.customcomposables

import androidx.compose.runtime.MutableState

class HideHelpAction(private val helpVisible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        helpVisible.value = false
    }
}
