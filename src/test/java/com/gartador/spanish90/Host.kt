package com.gartador.spanish90

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.gartador.spanish90.datacontrol.Word
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Starts MainActivity as its host does, with the preferences a test sets first. */
fun startApp(setUp: SharedPreferences.Editor.() -> Unit = {}): ActivityScenario<MainActivity> {
    ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(500, 0) }
    prefs().edit().apply(setUp).commit()
    return ActivityScenario.launch(MainActivity::class.java)
}

fun prefs(): SharedPreferences =
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("wordsPref", Context.MODE_PRIVATE)

/** Lets the main looper's clock run, which drives the play timer. */
fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

fun ComposeTestRule.back(scenario: ActivityScenario<MainActivity>) {
    scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}

fun word(text: String): Word = room.readOpenWords().first { it.word == text }

/** Stores points through the app's own controller, as a right answer does. */
fun setPoints(point: Int, vararg words: String) = words.forEach { room.addPoint(word(it).copy(point = point)) }

/** Leaves only the given words under 100 points (at 0), so they alone are trained. */
fun trainOnly(vararg words: String) {
    setPoints(100, *room.readOpenWords().mapNotNull { it.word }.filter { it !in words }.toTypedArray())
    setPoints(0, *words)
}
