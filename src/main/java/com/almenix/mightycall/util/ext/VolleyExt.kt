package com.almenix.mightycall.util.ext

import com.android.volley.VolleyError

/**
 * For logs: the kind of error, the HTTP status when there was a response, and the message.
 */
fun VolleyError.description(): String {
    val status = networkResponse?.statusCode?.let { " $it" } ?: ""
    return "${javaClass.simpleName}$status: ${message ?: cause?.message ?: ""}"
}
