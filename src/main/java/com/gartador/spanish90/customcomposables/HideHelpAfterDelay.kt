/*
 * Suspends ten seconds and then hides help; cancelling the coroutine first leaves help visible.
 */
package com.gartador.spanish90.customcomposables

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun hideHelpAfterDelay(helpVisible: MutableState<Boolean>) {
    delay(10_000)
    helpVisible.value = false
}
