/*
 * Publishes one diagnostics run through read-only StateFlows that the screen observes. performTest
 * marks the run WORKING and resets every check to null. It then measures the speed and runs the
 * checks one after another on the IO dispatcher, publishing each partial result as soon as it is
 * known, and ends by writing the full ExtraChecks and COMPLETED. Call statistics come from a
 * separate collector started in init. That collector runs for the life of viewModelScope and does
 * not depend on performTest.
 */
package com.almenix.mightycall.ui.settings.diagnostics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.configuration.PolicyManager
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.network.RetrofitHelper
import com.almenix.mightycall.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * One diagnostics run: the download speed from the speed test file of the configuration, the four
 * service checks, and jitter and packet loss of the running call from the SIP stats.
 */
class DiagnosticsViewModel : ViewModel() {
    private val TAG = "DiagnosticsViewModel"

    /**
     * Starts at INITIAL. Only performTest changes it, first to WORKING and then to COMPLETED once
     * every check has returned.
     */
    private val _state = MutableStateFlow(DiagnosticsState.INITIAL)
    val state: StateFlow<DiagnosticsState> = _state.asStateFlow()

    private val _speed = MutableStateFlow(0.0)
    val speed: StateFlow<Double> = _speed.asStateFlow()

    private val _extraChecks = MutableStateFlow<ExtraChecks?>(null)
    val extraChecks: StateFlow<ExtraChecks?> = _extraChecks.asStateFlow()

    private val _jitter = MutableStateFlow<Int?>(null)
    val jitter: StateFlow<Int?> = _jitter.asStateFlow()

    private val _packetLoss = MutableStateFlow<Double?>(null)
    val packetLoss: StateFlow<Double?> = _packetLoss.asStateFlow()

    init {
        // Null (no call) shows "..." on the screen.
        viewModelScope.launch {
            // The collection lasts until the ViewModel is cleared and viewModelScope is cancelled.
            CallStateManager.audioStats.collect { stats ->
                _jitter.value = stats?.jitter
                // Packet loss comes from the manager's running average, not from the emitted
                // stats. The stats value only decides whether the average is shown or null.
                _packetLoss.value = stats?.let { CallStateManager.averagePacketLoss }
            }
        }
    }

    fun performTest() {
        _state.value = DiagnosticsState.WORKING
        // A null field means the check has not finished yet. Calling performTest again clears the
        // results of the previous run.
        _extraChecks.value = ExtraChecks(null, null, null, null)
        viewModelScope.launch {
            _speed.value = measureSpeed()
            val helper = RetrofitHelper()
            // The private API check passes only on a successful response. The next two checks pass
            // whenever their call returns without throwing, whatever the response holds.
            val privateApi = check { helper.getPrivateAPI().getUser().isSuccessful }
            // Copying the current value keeps fields already filled in. The safe call is needed
            // only because the flow's type is nullable.
            _extraChecks.value = _extraChecks.value?.copy(privateApi = privateApi)
            val publicApi = check {
                helper.getPublicAPI().getJournalItems(1, 1, null, null, null, null, null, null, null, null, null, null, null, null, null)
                true
            }
            _extraChecks.value = _extraChecks.value?.copy(publicApi = publicApi)
            val configs = check {
                val url = URL(PolicyManager.resellersConfigUrl)
                // The API is built for the URL's host, and url.file (path plus query) is the
                // request path. A malformed address throws inside check and counts as false.
                helper.buildApiForUrl(url, false).getResellers(url.file)
                true
            }
            // Read directly rather than through check, because it makes no network call. A null
            // sipManager counts as not logged in.
            val telephony = MightyCallApplication.getInstance().sipManager?.isSIPLoggedIn == true
            _extraChecks.value = ExtraChecks(privateApi, publicApi, configs, telephony)
            _state.value = DiagnosticsState.COMPLETED
        }
    }

    /**
     * Megabits per second of one download of the speed test file; 0 when there is none or it fails.
     */
    private suspend fun measureSpeed(): Double {
        val address = ConfigurationManager.speedTestUrl ?: return 0.0
        return withContext(Dispatchers.IO) {
            try {
                val url = URL(address)
                val start = System.currentTimeMillis()
                val response = RetrofitHelper().buildApiForUrl(url, false).downloadFile(url.file)
                val size = response.body()?.bytes()?.size ?: 0
                // Timing includes reading the body, and the duration is at least 1 ms so the
                // division can't fail. For example, 1,000,000 bytes in 800 ms gives 8,000,000 bits
                // / 1000 / 800 = 10.0 Mbps.
                val duration = maxOf(System.currentTimeMillis() - start, 1)
                if (response.isSuccessful) size * 8.0 / 1000.0 / duration else 0.0
            } catch (e: Exception) {
                Log.d(TAG, "speed test error: ${e.message}")
                0.0
            }
        }
    }

    /**
     * Any exception from the call is logged and reported as a failed check, so one failure never
     * stops the run.
     */
    private suspend fun check(call: suspend () -> Boolean): Boolean = withContext(Dispatchers.IO) {
        try {
            call()
        } catch (e: Exception) {
            Log.d(TAG, "check error: ${e.message}")
            false
        }
    }
}
