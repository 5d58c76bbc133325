/*
 * Declares three push operations: register, unregister and recreating the endpoint.
 */
package com.almenix.mightycall.managers.push;

public interface PushNotificationsInterface {

    public void recreateEndpoint();

    public void register();

    public void unregister();
}
