/*
 * Volley error raised when a server reply's result field reports failure; the constants are result
 * codes kept as strings, as they appear in that field.
 */
package com.almenix.mightycall.model;

import com.android.volley.VolleyError;

public class BadResultError extends VolleyError {

    public static final String PHONE_IS_REQUIRED_ERROR = "300";
    public static final String INPUT_PARAMETERS_ERROR = "400";
    public static final String USER_REG_LIMIT_EXCEEDED_ERROR = "403";
    public static final String USER_ALREADY_EXISTS_ERROR = "406";
    public static final String NOT_FOUND_ERROR = "404";

    public BadResultError() {
        super();
    }

    /**
     * The request passes the raw result value as the message, e.g. "406".
     */
    public BadResultError(String message) {
        super(message);
    }

}
