/*
 * Generic Volley request that authenticates with either Basic credentials or a token header, sends
 * a raw or JSON body, and turns the JSON reply into T through a Parser. The constructor used
 * decides which credentials and body are set; getHeaders and getBody then pick them in a fixed
 * order. parseNetworkResponse checks the reply's result field and returns BadResultError for
 * failures, with special cases for autopay and activities parsers, and deliverResponse hands
 * successes to the listener.
 */
package com.almenix.mightycall.model;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.almenix.mightycall.parsers.json.ActivitiesDataParser;
import com.almenix.mightycall.parsers.json.AutopayInfoStateParser;
import com.almenix.mightycall.parsers.json.Parser;
import com.almenix.mightycall.types.ActivitiesData;
import com.almenix.mightycall.types.ActivitiesFilter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MightyCallRequest<T> extends Request<T> {

    /**
     * A reply passes when result equals this string or reads as boolean true.
     */
    public static final String RESULT_OK = "200";
    public static final String RESULT = "result";

    private final Response.Listener<T> mListener;
    protected static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private final com.almenix.mightycall.parsers.json.Parser<? extends T> mParser;
    private String mLogin;
    private String mPassword;
    private String mJSONString;
    private String mYaToken;
    /**
     * Raw body; when set it takes precedence over the JSON string.
     */
    private byte[] mData;
    private Map<String, String> customHeaders;

    public MightyCallRequest(int method, String url, Parser<? extends T> parser, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParser = parser;
        mListener = listener;
    }

    /**
     * The JSON object is serialised here, so later changes to it are not sent; a null object
     * throws NullPointerException.
     */
    public MightyCallRequest(int method, String url, Parser<? extends T> parser, Response.Listener<T> listener, Response.ErrorListener errorListener, String login, String password, JSONObject JSONString) {
        super(method, url, errorListener);
        mParser = parser;
        mListener = listener;
        mPassword = password;
        mLogin = login;
        mJSONString = JSONString.toString();
    }

    public MightyCallRequest(int method, String url, Parser<? extends T> parser, Response.Listener<T> listener, Response.ErrorListener errorListener, String yaToken, JSONObject JSONString) {
        super(method, url, errorListener);
        mParser = parser;
        mListener = listener;
        mYaToken = yaToken;
        mJSONString = JSONString.toString();
    }

    public MightyCallRequest(int method, String url, Parser<? extends T> parser, Response.Listener<T> listener, Response.ErrorListener errorListener, String login, String password, byte[] data) {
        super(method, url, errorListener);
        mParser = parser;
        mListener = listener;
        mPassword = password;
        mLogin = login;
        mData = data;
    }

    public MightyCallRequest(int method, String url, Parser<? extends T> parser, Response.Listener<T> listener, Response.ErrorListener errorListener, String yaToken, byte[] data) {
        super(method, url, errorListener);
        mParser = parser;
        mListener = listener;
        mYaToken = yaToken;
        mData = data;
    }

    public MightyCallRequest(int method, String url, Parser<? extends T> parser, Response.Listener<T> listener, Response.ErrorListener errorListener, String login, String password) {
        super(method, url, errorListener);
        mParser = parser;
        mListener = listener;
        mPassword = password;
        mLogin = login;
    }

    public MightyCallRequest(int method, String url, Parser<? extends T> parser, Response.Listener<T> listener, Response.ErrorListener errorListener, String yaToken) {
        super(method, url, errorListener);
        mParser = parser;
        mListener = listener;
        mYaToken = yaToken;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Basic credentials win when login and password are both non-empty; the token is then
        // ignored.
        if (mLogin != null && mLogin.length() != 0 && mPassword != null && mPassword.length() != 0) {
            Map<String, String> headers = new HashMap<String, String>();
            // The header is "Basic " followed by Base64 of login:password; NO_WRAP keeps it on one
            // line, and getBytes uses the platform default charset.
            headers.put("Authorization", "Basic " + Base64.encodeToString((mLogin + ":" + mPassword).getBytes(), Base64.NO_WRAP));
            // Custom headers are added last, so one named Authorization or ytoken replaces the
            // generated value.
            if (this.customHeaders != null) {
                headers.putAll(this.customHeaders);
            }
            return headers;
        }
        if (mYaToken != null && mYaToken.length() > 0) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("ytoken", mYaToken);
            if (this.customHeaders != null) {
                headers.putAll(this.customHeaders);
            }
            return headers;
        }
        // With no credentials, custom headers are not added; only Volley's default headers are
        // returned.
        return super.getHeaders();

    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {

            // Body order: raw bytes, then the JSON string in UTF-8, then Volley's default built
            // from request params.
            byte[] bodyData = mData;
            if (bodyData == null) {
                if (mJSONString != null) {
                    bodyData = mJSONString.getBytes(PROTOCOL_CHARSET);
                } else {
                    bodyData = super.getBody();
                }
            }
            return bodyData;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so in practice the body is not replaced by null
            // here.
            return null;
        }
    }

    /**
     * The first call creates the map even when name or value is null; null pairs are just not
     * stored.
     */
    public void setCustomHeader(String name, String value) {
        if (this.customHeaders == null) {
            this.customHeaders = new HashMap<String, String>();
        }
        if(name != null && value != null) {
            this.customHeaders.put(name, value);
        }
    }

    public void clearCustomHeaders() {
        this.customHeaders = null;
    }

    /**
     * The older POST-specific methods are forwarded so either Volley path sends the same body and
     * content type.
     */
    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody() throws AuthFailureError {
        return getBody();
    }

    @Override
    public String getBodyContentType() {
        // JSON content type only when a JSON body was given; raw byte bodies use Volley's default
        // type.
        return mJSONString != null ? PROTOCOL_CONTENT_TYPE : super.getBodyContentType();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset from the response headers, falling back to Volley's default
            // when none is given.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // A body that is not a JSON object throws JSONException and becomes a ParseError.
            JSONObject jO = new JSONObject(json);

            // getString throws when Settings is missing, so an autopay reply without it becomes a
            // ParseError; with it, the reply is parsed without checking result.
            if (mParser instanceof AutopayInfoStateParser && jO.getString("Settings") != null) {
                return Response.success(mParser.parse(jO),
                        HttpHeaderParser.parseCacheHeaders(response));
            } else if (mParser instanceof ActivitiesDataParser && jO.optString("result").equals("404")) {
                ActivitiesData data = new ActivitiesData(ActivitiesFilter.ALL, 0);
                data.setActivitiesList(new ArrayList<>(0));
                return Response.success((T) data, HttpHeaderParser.parseCacheHeaders(response));
            }

            if (!jO.has("result")) {
                // Without a result key, only the HTTP status decides: 200 goes on to parsing,
                // anything else fails.
                if (response.statusCode != 200) {
                    return Response.error(new BadResultError());
                }
            } else {
                // result may be a status code string or a boolean
                if (!jO.getString(RESULT).equals(RESULT_OK) && !jO.optBoolean(RESULT)) {
                    return Response.error(new BadResultError(jO.getString(RESULT)));
                }
            }

            if (jO.has("result")) {
                if (jO.getString(RESULT).equals("404")) {
                    return Response.error(new BadResultError());
                }
            }
            // A JSONException thrown inside the parser is also caught below and reported as a
            // ParseError.
            return Response.success(mParser.parse(jO),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener the parsed result is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

}
