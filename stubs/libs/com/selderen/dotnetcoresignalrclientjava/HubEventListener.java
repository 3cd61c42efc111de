package com.selderen.dotnetcoresignalrclientjava;

/**
 * Stand-in for the SignalR client's callback for one subscribed event.
 */
public interface HubEventListener {
    void onEventMessage(HubMessage message);
}
