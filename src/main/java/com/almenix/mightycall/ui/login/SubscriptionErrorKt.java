/*
 * Exposes the private int constant 555 through a public static getter.
 */
package com.almenix.mightycall.ui.login;

public final class SubscriptionErrorKt {
    private static final int SUBSCRIPTION_ERROR_CODE = 555;

    public static final int getSUBSCRIPTION_ERROR_CODE() {
        return SUBSCRIPTION_ERROR_CODE;
    }
}
