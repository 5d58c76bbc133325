/*
 * A Volley error subtype that adds only a static int field set to zero.
 */
package com.almenix.mightycall.ui.login;

import com.android.volley.VolleyError;

public final class SubscriptionError extends VolleyError {
    public static final int $stable = 0;
}
