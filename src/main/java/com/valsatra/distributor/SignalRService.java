/*
 * Keeps a websocket connection to the chat hub open while the service is started or bound.
 * startSignalR replaces any existing connection, registers this service for connection callbacks
 * and for the sendPrivateMessage event, and then connects. onConnected registers the distributor
 * id with the hub, and onMessage turns an incoming payload into a ChatMessageEntity. Bound clients
 * reach sendMessage through LocalBinder.
 */
package com.valsatra.distributor;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selderen.dotnetcoresignalrclientjava.HubConnection;
import com.selderen.dotnetcoresignalrclientjava.HubConnectionListener;
import com.selderen.dotnetcoresignalrclientjava.HubEventListener;
import com.selderen.dotnetcoresignalrclientjava.HubMessage;
import com.selderen.dotnetcoresignalrclientjava.WebSocketHubConnectionP2;
import com.valsatra.distributor.model.ChatMessageEntity;

public class SignalRService extends Service implements HubConnectionListener, HubEventListener {

    private final IBinder mBinder = new SignalRService.LocalBinder();

    private Handler mHandler;
    /**
     * Because this field is static, a new start or bind from any instance tears down the
     * connection opened by the previous one.
     */
    public  static HubConnection mHubConnection;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns whatever restart policy the superclass chose, after opening the connection.
        int result = super.onStartCommand(intent, flags, startId);
        startSignalR();
        return result;
    }

    @Override
    public void onDestroy() {
        stopSignalR();
        super.onDestroy();
    }

    /**
     * Detaches this service from the current connection and closes it.
     */
    private void stopSignalR() {
        // The listener and event subscription are removed before disconnecting, so the closing
        // connection no longer calls back into this service.
        mHubConnection.removeListener(this);
        mHubConnection.unSubscribeFromEvent("sendPrivateMessage", this);
        mHubConnection.disconnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also rebuilds the connection, so a bind that follows a start replaces the
        // connection the start opened.
        startSignalR();
        return mBinder;
    }

    @Override
    public void onConnected() {
        // Connected
        System.out.println("Socket COnnected");
        String connectionId = AppConstant.DISTRIBUTOR_ID;
        System.out.println("COnnectionId "+connectionId);
        // Registers with the hub by invoking GetConnectionId with the distributor id and true as
        // arguments.
        mHubConnection.invoke("GetConnectionId", connectionId,true);

       
    }

    @Override
    public void onDisconnected() {
        // Disconnected
        System.out.println("Socket disconnected");

    }

    @Override
    public void onMessage(HubMessage message) {

        System.out.println("message reveived.."+new Gson().toJson(message));

        // Expects the first argument to be a JSON object containing every key listed below;
        // JsonObject.get returns null for a missing key, and getAsString on it then throws. The
        // server field activityId maps to ChatDetailsId and messageTime maps to CreatedOn.
        JsonObject messageBody = message.getArguments()[0].getAsJsonObject();
        ChatMessageEntity chatMessageEntity = new ChatMessageEntity();
        chatMessageEntity.ChatId = messageBody.get("chatId").getAsString();
        chatMessageEntity.PharmacyId = messageBody.get("pharmacyId").getAsString();
        chatMessageEntity.MessageBody = messageBody.get("messageBody").getAsString();
        chatMessageEntity.MessageType = messageBody.get("messageType").getAsString();
        chatMessageEntity.ChatDetailsId = messageBody.get("activityId").getAsString();
        chatMessageEntity.CreatedOn = messageBody.get("messageTime").getAsString();
        chatMessageEntity.UserType = messageBody.get("userType").getAsString();

        boolean isScreenvisible = ChatActivity.isScreenVisible;

    }

    @Override
    public void onError(Exception exception) {
    }

    @Override
    public void onEventMessage(HubMessage message) {
        System.out.println("event message reveived.."+new Gson().toJson(message));
    }

    public class LocalBinder extends Binder {
        public SignalRService getService() {
            return SignalRService.this;
        }
    }
    public void sendMessage(ChatMessageEntity chatMessageEntity) {
        // Invokes the hub method that has the same name as the event this service subscribes to.
        mHubConnection.invoke("sendPrivateMessage", chatMessageEntity);
    }

    private void startSignalR() {

        if (mHubConnection != null) {
            stopSignalR();
        }

        mHubConnection = new WebSocketHubConnectionP2("https://api-host.example/api/chathub", null);

        // The listener has to be registered before connect() is called.
        mHubConnection.addListener(this);

        mHubConnection.subscribeToEvent("sendPrivateMessage", this);

        try {
            // Connect failures are printed and swallowed; the new connection stays in the static
            // field with its listeners still attached.
            mHubConnection.connect();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
