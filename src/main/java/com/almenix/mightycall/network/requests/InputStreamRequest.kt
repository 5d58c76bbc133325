/*
 * Fetches a response body as raw bytes with caching turned off, sending the given parameters.
 * Every request carries a JSON Content-Type header. Parsing hands the byte array on unchanged and
 * records the response headers on the instance, and the bytes then go to the listener.
 */
package com.almenix.mightycall.network.requests

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import java.io.UnsupportedEncodingException

class InputStreamRequest(method: Int, url: String?, listener: Response.Listener<ByteArray>, errorListener: Response.ErrorListener?, params: HashMap<String, String>) : Request<ByteArray>(method, url, errorListener) {
    private val mListener: Response.Listener<ByteArray>
    private val mParams: Map<String, String>
    private var responseHeaders: Map<String, String>? = null

    public override fun deliverResponse(response: ByteArray) {
        mListener.onResponse(response)
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = java.util.HashMap()
        // This replaces Volley's default headers entirely, so this is the only header sent.
        headers["Content-Type"] = "application/json"
        return headers
    }

    @Throws(AuthFailureError::class)
    public override fun getParams(): Map<String, String> {
        // Volley's default getBody form-encodes these params as the request body.
        return mParams
    }

    /**
     * overriding parseNetworkResponse to keep the headers object from NetworkResponse
     *
     * @see com.android.volley.Request.parseNetworkResponse
     */
    public override fun parseNetworkResponse(response: NetworkResponse): Response<ByteArray> {
        return try {
            responseHeaders = response.headers
            // The body is passed on exactly as received, with no charset or format handling.
            Response.success(
                response.data,
                HttpHeaderParser.parseCacheHeaders(response)
            )
        } catch (e: UnsupportedEncodingException) {
            Response.error(ParseError(e))
        } catch (e: NetworkError) {
            Response.error(ParseError(e))
        }
    }

    init {
        // Turning off Volley's cache makes each call go to the network.
        setShouldCache(false)
        mListener = listener
        mParams = params
    }
}
