/*
 * Callback with a single no-argument method, called when a response arrives.
 */
package com.almenix.mightycall.network.response_listeners;

public interface OnBlackListResponseListener {
    void onResponse();
}
