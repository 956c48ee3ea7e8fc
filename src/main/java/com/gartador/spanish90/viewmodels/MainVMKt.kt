@file:JvmName("MainVMKt")

package com.gartador.spanish90.viewmodels

/**
 * Log tag, private to this file only.
 */
private const val TAG = "MainVM"
