package com.selderen.dotnetcoresignalrclientjava;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Stand-in for the SignalR client's WebSocket hub connection: the JSON hub protocol over an
 * OkHttp WebSocket. When the system property backend.url is set, its scheme (as ws), host and
 * port replace those of the hub URL. Callbacks run on OkHttp's socket thread.
 */
public class WebSocketHubConnectionP2 implements HubConnection {
    private static final char RECORD_SEPARATOR = '\u001e';
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String hubUrl;
    private final String authHeader;
    private final Gson gson = new Gson();
    private final List<HubConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, List<HubEventListener>> eventListeners = new ConcurrentHashMap<>();
    private WebSocket webSocket;
    private volatile boolean connected;

    public WebSocketHubConnectionP2(String hubUrl, String authHeader) {
        this.hubUrl = hubUrl;
        this.authHeader = authHeader;
    }

    @Override
    public void connect() {
        String url = hubUrl;
        String base = System.getProperty("backend.url");
        if (base != null && !base.isEmpty()) {
            HttpUrl to = HttpUrl.get(base);
            url = HttpUrl.get(hubUrl).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
        }
        // OkHttp opens http(s) URLs as ws(s).
        Request.Builder request = new Request.Builder().url(url);
        if (authHeader != null) {
            request.header("Authorization", authHeader);
        }
        webSocket = CLIENT.newWebSocket(request.build(), new SocketListener());
    }

    @Override
    public void disconnect() {
        connected = false;
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void addListener(HubConnectionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(HubConnectionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void subscribeToEvent(String eventName, HubEventListener eventListener) {
        eventListeners.computeIfAbsent(eventName, k -> new CopyOnWriteArrayList<>()).add(eventListener);
    }

    @Override
    public void unSubscribeFromEvent(String eventName, HubEventListener eventListener) {
        List<HubEventListener> subscribers = eventListeners.get(eventName);
        if (subscribers != null) {
            subscribers.remove(eventListener);
        }
    }

    /** Sends a non-blocking invocation; throws when the socket is not open. */
    @Override
    public void invoke(String event, Object... parameters) {
        if (!connected) {
            throw new RuntimeException("Not connected");
        }
        JsonArray arguments = new JsonArray();
        for (Object parameter : parameters) {
            arguments.add(gson.toJsonTree(parameter));
        }
        JsonObject message = new JsonObject();
        message.addProperty("type", 1);
        message.addProperty("target", event);
        message.add("arguments", arguments);
        webSocket.send(gson.toJson(message) + RECORD_SEPARATOR);
    }

    private void received(String record) {
        JsonObject message = JsonParser.parseString(record).getAsJsonObject();
        // The handshake reply has no type; pings (6) and everything but invocations (1) are ignored.
        if (!message.has("type") || message.get("type").getAsInt() != 1) {
            return;
        }
        JsonArray array = message.has("arguments") ? message.getAsJsonArray("arguments") : new JsonArray();
        JsonElement[] arguments = new JsonElement[array.size()];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = array.get(i);
        }
        String invocationId = message.has("invocationId") ? message.get("invocationId").getAsString() : null;
        String target = message.get("target").getAsString();
        HubMessage hubMessage = new HubMessage(invocationId, target, arguments);
        for (HubConnectionListener listener : listeners) {
            listener.onMessage(hubMessage);
        }
        List<HubEventListener> subscribers = eventListeners.get(target);
        if (subscribers != null) {
            for (HubEventListener subscriber : subscribers) {
                subscriber.onEventMessage(hubMessage);
            }
        }
    }

    private class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            socket.send("{\"protocol\":\"json\",\"version\":1}" + RECORD_SEPARATOR);
            connected = true;
            for (HubConnectionListener listener : listeners) {
                listener.onConnected();
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            for (String record : text.split(String.valueOf(RECORD_SEPARATOR))) {
                if (record.isEmpty()) {
                    continue;
                }
                try {
                    received(record);
                } catch (RuntimeException e) {
                    for (HubConnectionListener listener : listeners) {
                        listener.onError(e);
                    }
                }
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            connected = false;
            for (HubConnectionListener listener : listeners) {
                listener.onDisconnected();
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            connected = false;
            Exception exception = t instanceof Exception ? (Exception) t : new Exception(t);
            for (HubConnectionListener listener : listeners) {
                listener.onError(exception);
            }
        }
    }
}
