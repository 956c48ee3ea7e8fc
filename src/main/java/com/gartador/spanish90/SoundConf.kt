/*
 * Plays the app's short sound effects through five preloaded MediaPlayer instances and keeps an
 * on/off flag in LiveData, saved under "soundOn". startSound stops every player before it picks
 * one, so only one effect plays at a time.
 */
package com.gartador.spanish90

import android.app.Application
import android.content.SharedPreferences
import android.media.MediaPlayer
import androidx.lifecycle.MutableLiveData

class SoundConf(application: Application, val shared: SharedPreferences) {

    /**
     * Starts from the stored preference and defaults to on.
     */
    var soundOn = MutableLiveData(shared.getBoolean("soundOn", true))

    private val cashSound: MediaPlayer = MediaPlayer.create(application, R.raw.success)
    private val switchSound: MediaPlayer = MediaPlayer.create(application, R.raw.sw)
    private val clickSound: MediaPlayer = MediaPlayer.create(application, R.raw.click)
    private val failLongSound: MediaPlayer = MediaPlayer.create(application, R.raw.fail2)
    private val winSound: MediaPlayer = MediaPlayer.create(application, R.raw.win)

    private fun stopAllSounds() {
        cashSound.stop()
        switchSound.stop()
        clickSound.stop()
        failLongSound.stop()
        winSound.stop()
    }

    fun switchSound() {
        // A null value counts as off, so toggling it turns sound on.
        soundOn.value = soundOn.value == false
        shared.edit().putBoolean("soundOn", soundOn.value == true).apply()
    }


    fun startSound(track: Sounds) {
        // stop puts every player in the Stopped state, which is why prepare must run before start
        // below.
        stopAllSounds()
        val player = when (track) {
            Sounds.WRONG -> failLongSound
            Sounds.CORRECT -> winSound
            Sounds.CLICK -> clickSound
            Sounds.NEW_WORD -> cashSound
            Sounds.LIGHTS -> switchSound
        }
        if (soundOn.value == true) {
            if (!winSound.isPlaying) stopAllSounds()
            player.apply {
                prepare()
                start()
            }
        }
    }
}
