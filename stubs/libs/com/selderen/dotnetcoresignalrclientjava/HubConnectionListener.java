package com.selderen.dotnetcoresignalrclientjava;

/**
 * Stand-in for the SignalR client's connection callbacks.
 */
public interface HubConnectionListener {
    void onConnected();

    void onDisconnected();

    void onMessage(HubMessage message);

    void onError(Exception exception);
}
