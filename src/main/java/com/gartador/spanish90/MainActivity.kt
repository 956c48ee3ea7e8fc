/*
 * Hosts the single Compose screen: onCreate builds the Room controller, the preferences and
 * MainVM, stores them in file-level properties, then renders ScreenHolder. Back presses and
 * onPause both go through viewModel.onBackPressed, and onDestroy closes the Room controller. The
 * theme follows the view model's dayMode LiveData.
 */
package com.gartador.spanish90

import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.gartador.spanish90.datacontrol.RoomController
import com.gartador.spanish90.ui.theme.Spanish90Theme
import com.gartador.spanish90.viewmodels.MainVM
import com.gartador.spanish90.views.ScreenHolder
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics

private const val TAG = "MainActivity"

/**
 * These top-level properties are set only in MainActivity.onCreate, so reading them before it runs
 * throws UninitializedPropertyAccessException.
 */
lateinit var room: RoomController
lateinit var viewModel: MainVM
lateinit var shared: SharedPreferences

class MainActivity : ComponentActivity() {

    private lateinit var cm: ConnectivityManager


    private lateinit var firebaseAnalytics: FirebaseAnalytics


    /**
     * Enabled from the start, so it intercepts every system back press and lets the view model
     * decide whether to call finish.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewModel.onBackPressed { finish() }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager


        firebaseAnalytics = Firebase.analytics
        room = RoomController(this)
        // Day mode and the sound flag are both read from this "wordsPref" file, and each defaults
        // to true.
        shared = getSharedPreferences("wordsPref", MODE_PRIVATE)
        val isDay = shared.getBoolean("dayMode", true)
        // The view model must exist before setContent, because the composition observes
        // viewModel.dayMode.
        viewModel = MainVM(
            room,
            SoundConf(application, shared), shared, isDay
        )
        viewModel.checkTotalPoint()
        // darkTheme is true only when dayMode is exactly false, so a null value before the
        // LiveData emits gives the light theme.
        setContent { Spanish90Theme(darkTheme = viewModel.dayMode.observeAsState().value == false) {Surface(modifier = Modifier
            .background(Color.Black)
            .navigationBarsPadding()
            .statusBarsPadding()
            .fillMaxSize(), color = MaterialTheme.colorScheme.background) { ScreenHolder(viewModel) } }  }
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause: 7777777777777 11")

        // Passes onPause = true with an empty callback, so this call cannot finish the activity
        // through that callback.
        viewModel.onBackPressed(onPause = true) {}
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the controller opened in onCreate.
        room.close()
    }

    private fun isInternetAvailable(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = cm.activeNetwork ?: return false
            val networkCapabilities = cm.getNetworkCapabilities(activeNetwork) ?: return false
            return when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                else -> false
            }
        } else {
            val nwInfo = cm.activeNetworkInfo
            return nwInfo != null && nwInfo.isConnectedOrConnecting
        }
    }
}
