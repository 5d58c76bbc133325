package com.almenix.mightycall.util

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Logs a request's error; [kind] tells which request it was in the log line.
 */
class AppLogger(private val kind: Int) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {
        Log.d(TAG, "Request $kind error: ${error?.message ?: error?.javaClass?.simpleName}")
    }

    companion object {
        private const val TAG = "AppLogger"

        /**
         * Logs "prefix + message" under the tag at info level.
         */
        @JvmStatic
        fun i(prefix: String, message: String?, tag: String) {
            Log.i(tag, prefix + message)
        }

        /**
         * Logs "prefix + message" under the tag at debug level.
         */
        @JvmStatic
        fun log(prefix: String, message: String?, tag: String) {
            Log.d(tag, prefix + message)
        }

        @JvmStatic
        fun logMessage(prefix: String, message: String?, tag: String) {
            Log.d(tag, prefix + message)
        }

        /**
         * Sets the request's timeout, retries and backoff multiplier, and the tag it is cancelled by.
         */
        @JvmStatic
        fun configure(timeoutMs: Int, maxRetries: Int, backoffMultiplier: Int, request: Request<*>, tag: Any?) {
            request.retryPolicy = DefaultRetryPolicy(timeoutMs, maxRetries, backoffMultiplier.toFloat())
            request.tag = tag
        }
    }
}
