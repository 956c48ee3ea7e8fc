/*
 * Holds the home screen's MainState in Compose state and builds the play and vocabulary child view
 * models, handing them this instance so they can call back into it. Each click handler swaps in a
 * copy of the state that changes which panels are visible, and most also play a click sound. A
 * day/night toggle updates the LiveData, the state, both children and the "dayMode" preference
 * entry. Back presses go to the first visible panel in a fixed order.
 */
package com.gartador.spanish90.viewmodels

import android.content.SharedPreferences
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.gartador.spanish90.SoundConf
import com.gartador.spanish90.Sounds
import com.gartador.spanish90.datacontrol.RoomController
import com.gartador.spanish90.viewstates.MainState

private const val TAG = "MainVM"

class MainVM(
    private val room: RoomController,
    private val soundConf: SoundConf,
    private val shared: SharedPreferences,
    dayNight: Boolean
) : ViewModel() {

    /**
     * Seeded from the constructor flag; changeDayNight treats a null value the same as false, so
     * the first toggle then switches to day.
     */
    var dayMode: MutableLiveData<Boolean> = MutableLiveData(dayNight)
    /**
     * Exposed read-only through mainState; every change replaces the whole value with a copy so
     * Compose observers see a new state.
     */
    private val _mainState: MutableState<MainState>
    val mainState: State<MainState> get() = _mainState
    val playVM: PlayVM
    val vocabularyVM: VocabularyVM

    init {
        // The visibility flags keep MainState's defaults
        _mainState = mutableStateOf(
            MainState(
                dayMode.value ?: false,
                room.getTotalPoint(),
                libraryClicked = this::libraryClicked,
                settingsClicked = this::settingClicked,
                playClicked = this::playClicked,
                infoClicked = this::infoClicked,
                closeAll = this::closeAll,
                soundON = soundConf.soundOn.value ?: false,
                changeDayNight = this::changeDayNight,
                switchSound = this::switchSound
            )
        )
        // Built after _mainState is assigned, so the state already exists when this instance is
        // handed to them.
        playVM = PlayVM(room, soundConf, shared, this)
        vocabularyVM = VocabularyVM(room, this, soundConf)
    }

    private fun settingClicked(open: Boolean) {
        // Changes only settings and allClosed; the other panels keep their state.
        _mainState.value = mainState.value.copy(settingsVisible = open, allClosed = false)
        // Closing settings plays no sound.
        if (open) {
            soundConf.startSound(Sounds.CLICK)
        }
    }

    private fun libraryClicked() {
        _mainState.value = mainState.value.copy(
            settingsVisible = false,
            libraryVisible = true,
            playVisible = false,
            infoVisible = false,
            allClosed = false
        )
        // Asks the vocabulary view model to load the word list each time the library opens.
        vocabularyVM.getAllWords()
        soundConf.startSound(Sounds.CLICK)
    }

    private fun playClicked() {
        _mainState.value = mainState.value.copy(
            settingsVisible = false,
            libraryVisible = false,
            playVisible = true,
            infoVisible = false,
            allClosed = false
        )
        Log.d(TAG, "playClicked: nextWord 2222121212")
        // Requests the first word each time the play panel opens.
        playVM.nextWord(true)
        soundConf.startSound(Sounds.CLICK)
    }

    /**
     * Opens settings together with info, so later back presses first close info and then settings.
     */
    private fun infoClicked() {
        _mainState.value = mainState.value.copy(
            settingsVisible = true,
            libraryVisible = false,
            playVisible = false,
            infoVisible = true,
            allClosed = false
        )
        soundConf.startSound(Sounds.CLICK)
    }

    /**
     * Leaves settingsVisible untouched, so an open settings panel stays open.
     */
    fun closeAll() {
        _mainState.value = mainState.value.copy(
            libraryVisible = false,
            playVisible = false,
            infoVisible = false,
            allClosed = true
        )
    }

    fun changeDayNight() {
        if (dayMode.value == true) {
            dayMode.value = false
            dayModeChange(false)
            shared.edit().putBoolean("dayMode", false).apply()
        } else {
            dayMode.value = true
            dayModeChange(true)
            shared.edit().putBoolean("dayMode", true).apply()
        }
    }

    /**
     * Keeps the children's day mode matching this state's dayMode.
     */
    private fun dayModeChange(day: Boolean) {
        _mainState.value = mainState.value.copy(dayMode = day)
        vocabularyVM.dayModeChange(day)
        playVM.dayModeChange(day)
        soundConf.startSound(Sounds.LIGHTS)
    }

    fun switchSound() {
        soundConf.switchSound()
        // Flips the state's own flag without reading soundConf again; soundConf's value was read
        // only once, at construction.
        _mainState.value = mainState.value.copy(soundON = !_mainState.value.soundON)
        soundConf.startSound(Sounds.CLICK)
    }

    /**
     * Reads the total once from room and sends the same value to both this state and playVM.
     */
    fun checkTotalPoint() {
        val totalPoint = room.getTotalPoint()
        _mainState.value = mainState.value.copy(totalPoint = totalPoint)
        playVM.updateTotalPoint(totalPoint)
    }

    /**
     * With onPause set, only an open play panel is handled, by playVM. Otherwise the first visible
     * panel in the order play, info, library, settings takes the press, and superBack runs only
     * when none is visible. For example, after infoClicked both info and settings are visible: the
     * first press runs closeAll, the second closes settings, and the third calls superBack.
     */
    fun onBackPressed(onPause: Boolean = false, superBack: () -> Unit) {
        if (onPause) {
            if (mainState.value.playVisible) {
                playVM.onBackPressed { closeAll() }
            }
            return
        }

        when {
            mainState.value.playVisible -> playVM.onBackPressed { closeAll() }
            mainState.value.infoVisible -> closeAll()
            mainState.value.libraryVisible -> vocabularyVM.onBackPressed { closeAll() }
            mainState.value.settingsVisible -> settingClicked(false)
            else -> superBack()
        }
    }
}
