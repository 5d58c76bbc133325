/*
 * Holds one app-wide Volley request queue in a static field. init must run first, since
 * getRequestQueue throws IllegalStateException until it has.
 */
package com.almenix.mightycall.network.requests;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static RequestQueue mRequestQueue;

    private RequestManager(){

    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("Not initialized");
        }
        return mRequestQueue;
    }

    public static void init(Context context) {
        // Each call builds a new queue from the given context and replaces the old one.
        mRequestQueue = Volley.newRequestQueue(context);
    }
}
