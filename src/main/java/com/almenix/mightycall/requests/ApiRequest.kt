/*
 * Volley request that adds token authentication, sends an optional JSON body or form parameters,
 * and parses the reply into clazz with Gson before handing it to the listener. Which constructor
 * is used decides which fields are set: headerKey switches the auth header format and the grant
 * type, while jsonString switches the body and its content type. Volley calls the header, params
 * and body methods while sending, then calls parseNetworkResponse on a worker thread and
 * deliverResponse on the main thread.
 */
package com.almenix.mightycall.requests

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class ApiRequest<T> : Request<T> {

    private var jsonString: String? = null
    private var clazz: Class<T>? = null
    private val gson = Gson()
    private var listener: Response.Listener<T>? = null
    private var token: String? = null
    private var headerKey: String? = null
    private var params: HashMap<String, String>? = null
    private var data: ByteArray? = null

    constructor(method: Int, url: String?, clazz: Class<T>?,
                listener: Response.Listener<T>?,
                errorListener: Response.ErrorListener?,
                token: String?) : super(method, url, errorListener) {
        this.clazz = clazz
        this.listener = listener
        this.token = token
    }

    constructor(method: Int, url: String?, clazz: Class<T>?,
                listener: Response.Listener<T>,
                errorListener: Response.ErrorListener?,
                token: String?,
                jsonString: String?
                ) : super(method, url, errorListener) {
        this.clazz = clazz
        this.listener = listener
        this.token = token
        this.jsonString = jsonString
    }

    constructor(method: Int, url: String?, clazz: Class<T>?,
                listener: Response.Listener<T>,
                errorListener: Response.ErrorListener?,
                token: String?,
                headerKey: String?,
                params: HashMap<String, String>?) : super(method, url, errorListener) {
        this.clazz = clazz
        this.listener = listener
        this.token = token
        this.headerKey = headerKey
        this.params = params
    }

    constructor(method: Int, url: String?, clazz: Class<T>?,
                listener: Response.Listener<T>,
                errorListener: Response.ErrorListener?,
                token: String?,
                params: HashMap<String, String>?) : super(method, url, errorListener) {
        this.clazz = clazz
        this.listener = listener
        this.token = token
        this.params = params
    }

    private val PROTOCOL_CONTENT_TYPE = java.lang.String.format(
            "application/json; charset=%s", "utf-8")

    /**
     * A non-empty token replaces the default headers with a single header. With token "abc" and no
     * headerKey, this sends "Authorization: bearer abc". With headerKey "X" it sends "X: abc".
     */
    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        if (token != null && token!!.isNotEmpty()) {
            val customHeaders = HashMap<String, String>()
            if (headerKey == null) {
                customHeaders["Authorization"] = "bearer $token"
            } else {
                customHeaders[headerKey!!] = token!!
            }
            return customHeaders
        }
        return super.getHeaders()
    }

    // A custom header key marks a web token exchange, which needs the grant type.
    @Throws(AuthFailureError::class)
    override fun getParams(): MutableMap<String, String>? {
        if (params != null && headerKey != null) {
            // This writes into the caller's map itself, so repeated calls only overwrite the same
            // key.
            params?.put("grant_type", "web_token")
        }
        return params
    }

    @Throws(AuthFailureError::class)
    override fun getBody(): ByteArray? {
        var bytes: ByteArray? = null
        try {
            if (data == null) {
                // A JSON string takes priority. Otherwise super.getBody() form-encodes whatever
                // getParams() returns, and it returns null when there are no params.
                bytes = if (jsonString == null) super.getBody() else jsonString?.toByteArray(Charset.forName("utf-8"))
            } else {
                bytes = data
            }
        } catch (uee: UnsupportedEncodingException) {
        }
        return bytes
    }

    override fun getBodyContentType(): String {
        // The content type follows the same choice as getBody, so a JSON body is always labelled
        // as JSON.
        return if (jsonString != null) PROTOCOL_CONTENT_TYPE else super.getBodyContentType()
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        try {

            // If the response has no body, it is parsed as empty text instead of failing on null.
            val bytes = response.data ?: ByteArray(0)
            // The charset comes from the Content-Type header. Volley falls back to ISO-8859-1 when
            // the header does not name one.
            val json = String(bytes, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
            return Response.success(gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            // Parse failures become ParseError, which Volley passes to the errorListener instead
            // of the listener.
            return Response.error(ParseError(e))
        } catch (e: JsonSyntaxException) {
            return Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: T) {
        // Constructors given a null listener simply drop the parsed result.
        listener?.onResponse(response)
    }
}
