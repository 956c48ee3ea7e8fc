@file:JvmName("MainActivityKt")

package com.gartador.spanish90

import android.content.SharedPreferences
import com.gartador.spanish90.datacontrol.RoomController
import com.gartador.spanish90.viewmodels.MainVM

private const val TAG = "MainActivity"

/**
 * These are shared across the process; reading one before MainActivity.onCreate assigns it throws
 * UninitializedPropertyAccessException.
 */
lateinit var room: RoomController
lateinit var viewModel: MainVM
lateinit var shared: SharedPreferences
