/*
 * Times one download of ConfigurationManager.speedTestUrl per call to downloadFile, off the main
 * thread, and appends each run to results. progress is true while a download runs. error holds the
 * last failure message, or is empty. A missing URL sets error without adding a result.
 */
package com.almenix.mightycall.ui.dev

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.network.RetrofitHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Downloads the speed test file of the configuration once a tap and keeps the timing of each run.
 */
class SpeedTestViewModel : ViewModel() {

    private val _progress = MutableStateFlow(false)
    val progress: StateFlow<Boolean> = _progress.asStateFlow()

    private val _results = MutableStateFlow<List<SpeedTestResult>>(emptyList())
    val results: StateFlow<List<SpeedTestResult>> = _results.asStateFlow()

    private val _error = MutableStateFlow("")
    val error: StateFlow<String> = _error.asStateFlow()

    fun downloadFile() {
        val address = ConfigurationManager.speedTestUrl
        if (address.isNullOrBlank()) {
            _error.value = "No speed test file in the configuration"
            return
        }
        _progress.value = true
        _error.value = ""
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    val url = URL(address)
                    val start = System.currentTimeMillis()
                    // url.file is the path and query of the URL.
                    val response = RetrofitHelper().buildApiForUrl(url, false).downloadFile(url.file)
                    // The body is read in full before the clock stops, so the timing includes the
                    // transfer. A missing body counts as 0 bytes.
                    val size = response.body()?.bytes()?.size ?: 0
                    val duration = System.currentTimeMillis() - start
                    // A success lasts at least 1 ms, so it is never taken for a failure below,
                    // where a duration of 0 marks failure.
                    if (response.isSuccessful) SpeedTestResult(maxOf(duration, 1), "$address ($size bytes)")
                    else SpeedTestResult(0, "HTTP ${response.code()}")
                } catch (e: Exception) {
                    SpeedTestResult(0, e.message ?: e.toString())
                }
            }
            if (result.duration <= 0) _error.value = result.description
            // A new list is assigned rather than changing the old one, so the StateFlow sees a
            // different value and emits it. Failed runs are added too, with duration 0.
            _results.value = _results.value + result
            _progress.value = false
        }
    }
}
