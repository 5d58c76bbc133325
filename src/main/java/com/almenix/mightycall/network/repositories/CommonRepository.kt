/*
 * Downloads a file's bytes over HTTP with Volley. Every instance sends through one request queue
 * held in the companion object, created from the application context on the first download. Before
 * queueing, downloadFile rejects a blank URL and checks connectivity, so the caller hears back
 * through result with bytes or null, or through errorRes.
 */
package com.almenix.mightycall.network.repositories

import android.content.Context
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.network.requests.InputStreamRequest
import com.almenix.mightycall.util.ext.isNetworkAvailable

class CommonRepository {

    private val context: Context? by lazy {
        MightyCallApplication.getInstance().applicationContext
    }

    companion object {
        private val sharedQueue: RequestQueue by lazy {
            Volley.newRequestQueue(MightyCallApplication.getInstance().applicationContext)
        }
    }

    fun downloadFile(
        url: String,
        result: (ByteArray?) -> Unit,
        errorRes: (VolleyError?) -> Unit
    ) {

        // A blank URL yields result(null), not errorRes, so callers must treat null as a failure
        // too.
        if (url.isBlank() || context == null) {
            result(null)
            return
        }

        val queue: RequestQueue = sharedQueue
        val request = InputStreamRequest(Request.Method.GET, url, {
            result(it)
        }, {
            errorRes(it)
        }, HashMap())

        request.tag = "downloadFile"


        // When offline, the request built above is never queued, and errorRes gets a
        // NoConnectionError instead.
        val connected = context?.let { it.isNetworkAvailable() } ?: false
        if (connected) {
            // Earlier downloads are not cancelled: each caller waits for its own result.
            queue.add(request)
        } else {
            errorRes(NoConnectionError())
        }
    }

}
