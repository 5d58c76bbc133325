/*
 * Sends a Volley request with an optional Authorization header, optional custom headers and a body
 * that is either raw bytes or JSON text, then turns the reply into T through a Parser.
 * parseNetworkResponse decodes the reply as JSON and checks its "result" field before handing the
 * object to the parser. Failures come back as BadResultError or ParseError. deliverError follows a
 * 307 redirect to a same-origin Location by queuing a copy of this request through MobileAPI; the
 * copy has the same method, parser, listeners, auth and body. Custom headers are not carried into
 * that copy.
 */
package com.almenix.mightycall.network.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.almenix.mightycall.models.types.ActivitiesData;
import com.almenix.mightycall.models.types.ActivitiesFilter;
import com.almenix.mightycall.network.api.MobileAPI;
import com.almenix.mightycall.network.json.ActivitiesDataParser;
import com.almenix.mightycall.network.json.AutopayInfoStateParser;
import com.almenix.mightycall.network.json.Parser;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MightyCallRequest<T> extends Request<T> {
    public static final String RESULT = "result";
    public static final String RESULT_OK = "200";

    /** Default charset for JSON request. */
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /** Content type for request. */
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);


    /**
     * Turns the reply JSON into T once the result checks pass. Its concrete class also selects the
     * special cases in parseNetworkResponse.
     */
    private final Parser<? extends T> mParser;
    private final Response.Listener<T> mListener;
    private final Response.ErrorListener mErrorListener;
    /**
     * Kept so that a redirect copy can reuse the same HTTP method.
     */
    private final int mMethod;
    /**
     * Each constructor sets at most one of mJSONString and mData; getBody prefers mData, then the
     * JSON text, then the base body.
     */
    private String mAuthString;
    private String mJSONString;
    private byte[] mData;

    /**
     * Null until setCustomHeader is first called; clearCustomHeaders sets it back to null.
     */
    private Map<String, String> customHeaders;

    public MightyCallRequest(int method, String url, Parser<? extends T> parser, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {

        super(method, url, errorListener);
        mParser = parser;
        mListener = listener;
        mErrorListener = errorListener;
        mMethod = method;
    }

    /**
     * The text of json is taken at once, so json must not be null; storing it selects the JSON
     * content type and body.
     */
    public MightyCallRequest(int method, String url, Parser<? extends T> parser, Response.Listener<T> listener,
            Response.ErrorListener errorListener, String authString, JSONObject json) {

        super(method, url, errorListener);
        mParser = parser;
        mListener = listener;
        mErrorListener = errorListener;
        mAuthString = authString;
        mJSONString = json.toString();
        mMethod = method;
    }

    public MightyCallRequest(int method, String url, Parser<? extends T> parser, Response.Listener<T> listener,
                             Response.ErrorListener errorListener, String authString, byte[] data) {

        super(method, url, errorListener);
        mParser = parser;
        mListener = listener;
        mErrorListener = errorListener;
        mAuthString = authString;
        mData = data;
        mMethod = method;
    }

    /**
     * Auth-only variant with no body, so getBody falls back to the base request.
     */
    public MightyCallRequest(int method, String url, Parser<? extends T> parser, Response.Listener<T> listener,
            Response.ErrorListener errorListener, String authString) {

        super(method, url, errorListener);
        mParser = parser;
        mListener = listener;
        mErrorListener = errorListener;
        mAuthString = authString;
        mMethod = method;
    }
    
    public void clearCustomHeaders() {
    	customHeaders = null;
    }


    @Override
    public void deliverError(VolleyError error) {
        if (error != null) {
            NetworkResponse resp = error.networkResponse;

            if (resp != null) {
                // A 307 is handled only when an HTTP response exists; other status codes go
                // straight to the base delivery.
                if (resp.statusCode == 307) {
                    // Temporary redirect: re-send the same request to the Location header target.
                    String redirectLocation = resp.headers.get("Location");

                    // Any Location that does not resolve to the same host and scheme is not
                    // followed, and the original 307 error is delivered.
                    if (!isSameOrigin(redirectLocation)) {
                        super.deliverError(error);
                        return;
                    }

                    MightyCallRequest<T> redirectRequest = null;
                    // A copy is built only when an auth string is set. Without one, or when the
                    // stored JSON fails to reparse, redirectRequest stays null and the 307 error
                    // is delivered instead.
                    if (mAuthString != null) {
                        if (mJSONString == null) {
                            if (mData != null) {
                                redirectRequest = new MightyCallRequest<>(mMethod, redirectLocation, mParser, mListener, mErrorListener, mAuthString, mData);
                            } else {
                                redirectRequest = new MightyCallRequest<>(mMethod, redirectLocation, mParser, mListener, mErrorListener, mAuthString);
                            }
                        } else {
                            try {
                                // The stored text is parsed back into an object because this
                                // constructor takes a JSONObject.
                                redirectRequest = new MightyCallRequest<>(mMethod, redirectLocation, mParser, mListener, mErrorListener, mAuthString, new JSONObject(mJSONString));
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }

                    if (redirectRequest != null) {
                        // The copy carries the same listeners and this request delivers nothing,
                        // so the caller hears only from the copy.
                        MobileAPI.getInstance().addRequest(redirectRequest);
                    } else {
                        super.deliverError(error);
                    }

                } else {
                    super.deliverError(error);
                }
                return;
            }
        }
        // Reached when the error or its network response is null, such as a failure with no HTTP
        // reply.
        super.deliverError(error);
    }

    /**
     * Resolves location against this request's URL, so a relative "/next" inherits the original
     * host and scheme and passes. An absolute URL passes only when host and scheme match, ignoring
     * case; ports are not compared. A null, malformed or host-less target gives false.
     */
    private boolean isSameOrigin(String location) {
        if (location == null) {
            return false;
        }
        try {
            URI original = new URI(getUrl());
            URI target = original.resolve(location);
            return target.getHost() != null && target.getHost().equalsIgnoreCase(original.getHost())
                    && target.getScheme() != null && target.getScheme().equalsIgnoreCase(original.getScheme());
        } catch (URISyntaxException | IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public void deliverResponse(T response) {
        if(mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mData != null ? mData : (mJSONString != null ? mJSONString.getBytes(StandardCharsets.UTF_8) :  super.getBody());
    }

    @Override
    public String getBodyContentType() {
        // Only JSON text bodies get the JSON content type; raw byte bodies keep the base type.
        return mJSONString != null ? PROTOCOL_CONTENT_TYPE : super.getBodyContentType();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With an auth string, a new map holds Authorization, and the custom headers are added
        // after it, so a custom Authorization entry overrides it. Without auth, the stored custom
        // map itself is returned.
        if (mAuthString != null) {
            Map<String, String> headers = null;
            headers = new HashMap<String, String>();
            if (mAuthString != null) {
                headers.put("Authorization", mAuthString);
            }
            if (customHeaders != null) {
            	headers.putAll(customHeaders);
            }
            return headers;
        } else
        if (customHeaders != null) {
        	return customHeaders;
        }
        // Neither auth nor custom headers are set, so the base headers apply.
        return super.getHeaders();
    }

    @Override
    public byte[] getPostBody() throws AuthFailureError {
        return getBody();
    }

    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoded with the charset named in the Content-Type header, using HttpHeaderParser's
            // default when none is given.
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            JSONObject json = new JSONObject(jsonString);

            if (mParser instanceof AutopayInfoStateParser) {
                // getString either returns the value or throws, so a reply with "Settings" is
                // parsed without the result checks, and one without it ends as a ParseError.
                if (json.getString("Settings") != null)
                    return Response.success(mParser.parse(json),
                            HttpHeaderParser.parseCacheHeaders(response));
            } else if (mParser instanceof ActivitiesDataParser) {
                // For activities a "404" result is a success with an empty list, not an error; a
                // missing result field goes on to the checks below.
                if (json.optString(RESULT).equals("404")) {
                    // Stands in for the reply with the ALL filter and an empty list.
                    ActivitiesData data = new ActivitiesData(ActivitiesFilter.ALL, 0);
                    data.setActivitiesList(new ArrayList<>(0));
                    // The cast is unchecked, so T must accept ActivitiesData for requests using
                    // this parser.
                    return Response.success((T) data,
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            }

            // With no result field, the HTTP status decides: a 200 goes to the parser, and any
            // other status fails with a message-less BadResultError.
            if (!json.has(RESULT)) {
                if (response.statusCode != 200) {
                    return Response.error(new BadResultError());
                }
            } else {
                String result = json.getString(RESULT);
                // "503" keeps the code as the message, while "404" below gives an error with no
                // message.
                if (result.equals(BadResultError.ACCOUNT_MAINTENANCE)) {
                    return Response.error(new BadResultError(result));
                }
                if (result.equals(BadResultError.NOT_FOUND_ERROR)) {
                    return Response.error(new BadResultError());
                }
                else if (!(result.equals(RESULT_OK) ||  json.optBoolean(RESULT))) {
                    return Response.error(new BadResultError(json.getString(RESULT)));
                }
            }

            return Response.success(mParser.parse(json), HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException|JSONException e) {
            // UnsupportedEncodingException comes from an unknown charset name; JSONException comes
            // from a non-JSON body or a missing key.
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Creates the map on the first call even when key or value is null, but skips null pairs; a
     * repeated key replaces the earlier value.
     */
    public void setCustomHeader(String key, String value) {
    	if (customHeaders == null) customHeaders = new HashMap<String, String>();
		if (key != null && value != null) customHeaders.put(key, value);
    }
}
