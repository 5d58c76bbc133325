package com.almenix.mightycall.network

import android.content.Context
import android.net.ConnectivityManager
import com.almenix.mightycall.ui.NetworkBannerState
import com.almenix.mightycall.util.ContextProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The device's connectivity as the screens see it: whether a network is up now, and the banner
 * state that NetworkChangeReceiver moves on each change.
 */
object NetworkManager {

    private val _networkBanner = MutableStateFlow(NetworkBannerState.HIDDEN)
    val networkBanner: StateFlow<NetworkBannerState> = _networkBanner.asStateFlow()

    val isConnected: Boolean
        get() = checkInternetConnection()

    @JvmStatic
    fun checkInternetConnection(): Boolean {
        val cm = ContextProvider.context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo?.isConnected == true
    }

    /**
     * The check runs off the main thread; the answer comes on the main thread.
     */
    fun hasInternetConnection(): Single<Boolean> {
        return Single.fromCallable(NetworkManagerCallable())
            .map { it as Boolean }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A loss shows the disconnected banner; the next connection after a loss shows connected.
     */
    fun onNetworkChanged(connected: Boolean) {
        if (!connected) {
            _networkBanner.value = NetworkBannerState.DISCONNECTED
        } else if (_networkBanner.value == NetworkBannerState.DISCONNECTED) {
            _networkBanner.value = NetworkBannerState.CONNECTED
        }
    }
}
