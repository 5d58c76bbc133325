/*
 * Wraps a Volley request that sends either a JSON string or form parameters and parses the
 * response body with Gson into the class given at construction. The constructor chosen decides
 * which of these fields are set: the auth string, the token and header key, the JSON body, the
 * content type and the params. getHeaders, getBody and getBodyContentType each build their output
 * from whichever of those fields are non-null. Volley calls parseNetworkResponse first and
 * deliverResponse afterwards, which hands the parsed object to the listener.
 */
package com.almenix.mightycall.network.requests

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
    private val gson = Gson()
    private var clazz: Class<T>? = null
    private var listener: Response.Listener<T>? = null
    private var authString: String? = null
    private var protocolType: String? = null
    /**
     * Default content type, used when a JSON string is set but no explicit content type was given.
     */
    private val PROTOCOL_CONTENT_TYPE: String = String.format("application/json; charset=%s", "utf-8")
    private var jsonString: String? = null
    private var headerKey: String? = null
    private var token: String? = null
    private var params: java.util.HashMap<String, String>? = null
    private var data: ByteArray? = null

    constructor(
        method: Int,
        url: String?,
        clazz: Class<T>?,
        listener: Response.Listener<T>?,
        errorListener: Response.ErrorListener?,
        authString: String?
    ) : super(method, url, errorListener) {
        this.clazz = clazz
        this.listener = listener
        this.authString = authString
    }

    constructor(
        method: Int,
        url: String?,
        clazz: Class<T>?,
        listener: Response.Listener<T>,
        errorListener: Response.ErrorListener?,
        authString: String?,
        jsonString: String?,
        contentType: String?
    ) : super(method, url, errorListener) {
        this.clazz = clazz
        this.listener = listener
        this.authString = authString
        this.jsonString = jsonString
        // The content type is treated as a format pattern with the charset as its argument, so
        // "application/json; charset=%s" becomes "application/json; charset=utf-8".
        protocolType = contentType?.let { String.format(it, "utf-8") }
    }

    constructor(
        method: Int,
        url: String?,
        clazz: Class<T>?,
        listener: Response.Listener<T>,
        errorListener: Response.ErrorListener?,
        authString: String?,
        jsonString: String?,
    ) : super(method, url, errorListener) {
        this.clazz = clazz
        this.listener = listener
        this.authString = authString
        this.jsonString = jsonString
    }

    /**
     * The token is sent only when both token and headerKey are non-null, as a header named by
     * headerKey.
     */
    constructor(
        method: Int,
        url: String?,
        clazz: Class<T>?,
        listener: Response.Listener<T>,
        errorListener: Response.ErrorListener?,
        token: String?,
        headerKey: String?,
        params: HashMap<String, String>?
    ) : super(method, url, errorListener) {
        this.clazz = clazz
        this.listener = listener
        this.token = token
        this.headerKey = headerKey
        this.params = params
    }

    constructor(
        method: Int,
        url: String?,
        clazz: Class<T>?,
        listener: Response.Listener<T>,
        errorListener: Response.ErrorListener?,
        authString: String?,
        params: HashMap<String, String>?
    ) : super(method, url, errorListener) {
        this.clazz = clazz
        this.listener = listener
        this.authString = authString
        this.params = params
    }

    constructor(
        method: Int,
        url: String?,
        clazz: Class<T>?,
        listener: Response.Listener<T>,
        errorListener: Response.ErrorListener?,
        params: HashMap<String, String>?
    ) : super(method, url, errorListener) {
        this.clazz = clazz
        this.listener = listener
        this.params = params
    }

    constructor(
        method: Int,
        url: String?,
        clazz: Class<T>?,
        listener: Response.Listener<T>,
        errorListener: Response.ErrorListener?
    ) : super(method, url, errorListener) {
        this.clazz = clazz
        this.listener = listener
    }

    public override fun deliverResponse(response: T) {
        // With a null listener the parsed response is dropped without notice.
        listener?.onResponse(response)
    }

    override fun getBody(): ByteArray? {
        return try {
            // The body is chosen in this order: raw data bytes first, then the JSON string encoded
            // as UTF-8, then Volley's default, which form-encodes getParams().
            data ?: jsonString?.toByteArray(Charset.forName("utf-8")) ?: super.getBody()
        } catch (uee: UnsupportedEncodingException) {
            null
        }
    }

    override fun getBodyContentType(): String {
        // An explicit content type wins. Otherwise a JSON string implies the JSON type, and with
        // neither, Volley's form-encoded type matches the params body.
        return protocolType ?: (if (jsonString != null) PROTOCOL_CONTENT_TYPE else super.getBodyContentType())
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()
        // At most one credential header is sent, and authString takes precedence, so a request
        // with both an auth string and a token sends only the Authorization header.
        when {
            authString != null -> {
                params["Authorization"] = authString!!
            }
            token != null && headerKey != null -> {
                params[headerKey!!] = token!!
            }
            else -> {
                // Falling back to the superclass keeps Volley's default headers when no
                // credentials are set.
                return super.getHeaders()
            }
        }
        return params
    }

    @Throws(AuthFailureError::class)
    public override fun getParams(): Map<String, String>? {
        return params
    }

    public override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        return try {
            // The charset comes from the response Content-Type header, with HttpHeaderParser's
            // default when none is declared. A null body decodes as an empty string.
            val json = String(response.data ?: ByteArray(0), Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
            // The cache headers from the response are attached so that Volley can store and reuse
            // the entry.
            Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            Response.error(ParseError(e))
        } catch (e: JsonSyntaxException) {
            // Malformed JSON becomes a ParseError sent to the error listener rather than an
            // exception thrown out of parsing.
            Response.error(ParseError(e))
        }
    }
}
