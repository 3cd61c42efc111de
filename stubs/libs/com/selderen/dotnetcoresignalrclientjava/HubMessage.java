package com.selderen.dotnetcoresignalrclientjava;

import com.google.gson.JsonElement;

/**
 * Stand-in for the SignalR client's received invocation: its id, target and arguments.
 */
public class HubMessage {
    private String invocationId;
    private String target;
    private JsonElement[] arguments;

    public HubMessage(String invocationId, String target, JsonElement[] arguments) {
        this.invocationId = invocationId;
        this.target = target;
        this.arguments = arguments;
    }

    public JsonElement[] getArguments() {
        return arguments;
    }
}
