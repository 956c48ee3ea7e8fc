@file:JvmName("PlayVMKt")

package com.gartador.spanish90.viewmodels

private const val TAG = "PlayVM"

/**
 * Private points constant, equal to 100.
 */
private const val FULL_POINT = 100
