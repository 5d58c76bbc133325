/*
 * Wraps NetworkManager.checkInternetConnection as a Callable and returns its result as an Object
 * when run.
 */
package com.almenix.mightycall.network;

import java.util.concurrent.Callable;

public final class NetworkManagerCallable implements Callable {
    @Override
    public final Object call() {
        return NetworkManager.checkInternetConnection();
    }
}
