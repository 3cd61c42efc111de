package com.selderen.dotnetcoresignalrclientjava;

/**
 * Stand-in for the SignalR client's hub connection interface.
 */
public interface HubConnection {
    void connect();

    void disconnect();

    boolean isConnected();

    void addListener(HubConnectionListener listener);

    void removeListener(HubConnectionListener listener);

    void subscribeToEvent(String eventName, HubEventListener eventListener);

    void unSubscribeFromEvent(String eventName, HubEventListener eventListener);

    void invoke(String event, Object... parameters);
}
