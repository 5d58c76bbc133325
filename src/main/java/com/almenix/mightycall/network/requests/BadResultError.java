/*
 * Volley error for server replies whose result code means failure. The constants name those codes,
 * and the one-argument constructor keeps the code as the message, so callers can compare the
 * message against them.
 */
package com.almenix.mightycall.network.requests;

import com.android.volley.VolleyError;

public class BadResultError extends VolleyError {

    public static final String USER_ALREADY_EXISTS_ERROR = "406";
    public static final String PHONE_IS_REQUIRED_ERROR = "300";
    public static final String INPUT_PARAMETERS_ERROR = "400";
    public static final String NOT_FOUND_ERROR = "404";
    public static final String ACCOUNT_MAINTENANCE = "503";
    public static final String USER_REG_LIMIT_EXCEEDED_ERROR = "403";

    public BadResultError() {
        super();
    }

    public BadResultError(String result) {
        super(result);
    }
}
