/*
 * Volley error with a fixed message and no code or cause.
 */
package com.almenix.mightycall.model;

import com.android.volley.VolleyError;

public class UnexpectedError extends VolleyError {

    public UnexpectedError() {
        super("Uexpected error");
    }

}
