package com.almenix.mightycall.util.ext

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.preference.PreferenceManager

fun Context.isNetworkAvailable(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

/**
 * The app's receivers listen to its own broadcasts only, so they are registered not exported
 * where the platform asks for the flag.
 */
fun Context.registerReceiverCompat(receiver: BroadcastReceiver, filter: IntentFilter) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
    } else {
        registerReceiver(receiver, filter)
    }
}

/**
 * True when the context is (or wraps) an activity that is finishing or destroyed.
 */
fun Context.isFinishingActivity(): Boolean {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is Activity) return context.isFinishing || context.isDestroyed
        context = context.baseContext
    }
    return false
}

fun Context.defaultSharedPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
