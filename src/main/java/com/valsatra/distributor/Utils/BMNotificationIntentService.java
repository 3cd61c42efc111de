/*
 * Receives push messages delivered through Google Cloud Messaging and turns each regular message
 * into local state changes, an optional system notification and, for some message kinds, a
 * follow-up server sync. onHandleIntent runs on the service's worker thread, builds the
 * preference, database and audio helpers, and passes the message extras to sendNotification, which
 * dispatches on the ActivityType extra. Branches that need fresher data post a JSON body to the
 * server through the Rx networking methods at the bottom. Their callbacks run later on the main
 * thread and write into DBHelper and preferences. Incremental syncs send the last stored time
 * ticks and save the new ticks from each successful reply.
 */
package com.valsatra.distributor.Utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.valsatra.distributor.AppConstant;
import com.valsatra.distributor.ChatActivity;
import com.valsatra.distributor.DBHelper;
import com.valsatra.distributor.FlipTabLayoutActivity;
import com.valsatra.distributor.HomeScreen;
import com.valsatra.distributor.MainActivity;
import com.valsatra.distributor.MyOrdersFragment;
import com.valsatra.distributor.OrdersTabLayoutActivity;
import com.valsatra.distributor.R;
import com.valsatra.distributor.SharedPreferencesActivity;
import com.valsatra.distributor.fragments.RunningListFragment;
import com.valsatra.distributor.model.ChatMessageEntity;
import com.valsatra.distributor.model.DistributorModel;
import com.valsatra.distributor.model.NotificationEntityModel;
import com.valsatra.distributor.model.OrderEntity;
import com.valsatra.distributor.model.OrderReturnEntity;
import com.valsatra.distributor.model.PharmacyDetailsEntity;
import com.valsatra.distributor.model.ProductEntity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Keeps the helpers built in onHandleIntent as fields so that the asynchronous network callbacks,
 * which may run after onHandleIntent has returned, can still reach preferences and the database.
 * IntentService queues incoming intents and handles them one after another on a single worker
 * thread, so each intent overwrites these fields before its own handling starts.
 */
public class BMNotificationIntentService extends IntentService
{
    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "BMNotificationService";
    /**
     * Fetched again from the system service in each notifying branch of sendNotification before it
     * is used.
     */
    private NotificationManager mNotificationManager;
    /**
     * A fresh builder is created for every notification, so title, channel and intent settings
     * from an earlier message never carry over.
     */
    Notification.Builder builder;
    String OrderId;
    String deliveryfee;
    private static final String MyPREFERENCES = null;
    /**
     * Rebuilt at the start of every intent; the user id it returns decides whether regular
     * messages are processed, and the sync callbacks store new time ticks through it.
     */
    SharedPreferencesActivity sharedPreferencesActivity;
    /**
     * Recreated per intent; the dispatch branches and every network callback write through it,
     * including callbacks that arrive on the main thread.
     */
    private DBHelper dbHelper;
    MainActivity mainActivity = null;
    Bitmap myBitmap;
    int tabPosition = 0;
    AudioManager audioManager;
    boolean hasMultipleSender = false;
    boolean hasSingleSender = true;
    boolean hasOrder = false;
    boolean hasChat = false;
    boolean hasMultipleOrder = false;
    SharedPreferences app_preference = null;
    /**
     * Shared by the request side, which turns entities into JSON bodies, and the response side,
     * which maps each JSON reply back onto an entity class.
     */
    private Gson gson;

    /**
     * A service needs a public no-argument constructor so the system can instantiate it from the
     * manifest.
     */
    public BMNotificationIntentService() {
        // IntentService uses this string only as the name of its worker thread.
        super("YOUR_GCM_SENDER_ID");
        mainActivity = new MainActivity();
        gson = new Gson();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            System.out.println("onHandleIntent Sampleeee");
            // Helpers are created here rather than in the constructor because a service's base
            // context is attached only after construction, so getBaseContext would return null
            // there.
            sharedPreferencesActivity = new SharedPreferencesActivity(getBaseContext());
            dbHelper = new DBHelper(getBaseContext());
            audioManager = (AudioManager)getSystemService(getBaseContext().AUDIO_SERVICE);
            // getExtras returns null when the intent carries no extras; the isEmpty call below
            // then throws, the catch block logs it, and the finally block still releases the wake
            // lock.
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);
            app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            if (!extras.isEmpty()) { // has effect of unparcelling Bundle
                /**                Filter messages based on message type. Since it is likely that GCM will be
                 extended in the future with new message types, just ignore any message types you're
                 not interested in, or that you don't recognize.
                 **/
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    // Send-error and deleted messages pass a null bundle, and sendNotification
                    // returns at its first check, so these types end without a notification or a
                    // database write.
                    sendNotification("Send error: " + extras.toString(),null);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    sendNotification("Deleted messages on server: " + extras.toString(),null);
                    // If it's a regular GCM message, do some work.
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    //user id cannnot be empty
                    if(!sharedPreferencesActivity.getUserId().equalsIgnoreCase("")){
                        // Regular messages are handled only once a user id is stored; with an
                        // empty id the message is dropped without any local change.
                        sendNotification("",extras);
                    }

                }
            }
        } catch (Exception ex) {
            // Any exception from setup or from the synchronous part of sendNotification is logged
            // here instead of escaping onHandleIntent and crashing the service, so later queued
            // intents are still handled.
            ex.printStackTrace();
        } finally {
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
    /**
     * Dispatches a regular message by its ActivityType extra; type strings are matched with
     * equalsIgnoreCase, so "promotion" and "Promotion" take the same branch, and a type matching
     * no branch changes nothing. Seven branches follow one shape: start any server sync, post a
     * notification on API 16 and later, then store the message as a NotificationEntityModel row,
     * so the message is kept in the database even where no system notification was shown.
     */
    private void sendNotification(String msg, Bundle extras) {

        String messageType = null;

        // Guards the error and deleted paths from onHandleIntent, which pass no bundle.
        if(extras == null){
            return;
        }

        if(extras.containsKey("ActivityType")){
            messageType = extras.getString("ActivityType");
        }


        // The branches are tested in order and only the first match runs.
        if(messageType.equalsIgnoreCase("RunningListApproved"))
        {
            // The request carries the distributor id, the stored user id as PharmacyId and the
            // ticks saved by the last successful running-list sync; GetRunningListItems replaces
            // those ticks with the ones from its next successful reply.
            ProductEntity productEntity = new ProductEntity();
            productEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
            productEntity.PharmacyId = sharedPreferencesActivity.getUserId();
            productEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getProductsLastTimeTicks();
            // Runs asynchronously: the notification below is posted without waiting for the list,
            // and the type passed here makes the callback store the products with
            // AddUpdateProducts.
            GetRunningListItems(productEntity,messageType);
            NotificationEntityModel notificationEntityModel;
            // Below API 16 no system notification is posted, but the message record after this
            // block is still stored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                builder = new Notification.Builder(getBaseContext());
                // From API 26 a notification without a channel is not shown, so the channel is
                // created before the builder is bound to it; creating a channel whose id already
                // exists does not add a second one, which lets every message repeat this step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel androidChannel = new NotificationChannel("Distributor",
                            "Distributor", NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(androidChannel);
                    builder.setChannelId("Distributor");
                }
                // The back stack for a tapped notification is built here, so Back from the target
                // screen walks the app's declared parent activities instead of leaving the app.
                TaskStackBuilder stackBuilder = TaskStackBuilder
                        .create(getBaseContext());

                Intent resultIntent;

                resultIntent = new Intent(getApplicationContext(),
                        FlipTabLayoutActivity.class);
                // This is the only branch that sets an extra on its target intent;
                // FlipTabLayoutActivity receives MedicineType with the value "Approved".
                resultIntent.putExtra("MedicineType", "Approved");
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // addParentStack adds the parent chain declared in the manifest for HomeScreen,
                // ahead of the target intent added next.
                stackBuilder.addParentStack(HomeScreen.class);
                stackBuilder.addNextIntent(resultIntent);
                // With FLAG_UPDATE_CURRENT an existing matching PendingIntent is kept but takes
                // the extras of this new intent, so a tap opens the screen with the latest values.
                PendingIntent resultPendingIntent = stackBuilder
                        .getPendingIntent(0,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                // The message body becomes the title. The vibrate pattern starts with a delay and
                // then alternates on and off times in milliseconds: wait 100, vibrate 200, pause
                // 100, vibrate 500. Auto-cancel removes the notification once tapped; the priority
                // only matters before API 26, where no channel importance applies.
                builder.setContentTitle(extras.getString("MessageBody"))
                        .setVibrate(new long[] { 100, 200, 100, 500 })
                        .setSmallIcon(R.drawable.icon).setAutoCancel(true)
                        .setContentIntent(resultPendingIntent).setPriority(Notification.PRIORITY_HIGH);

                // Every branch posts with id 5, so a newer message replaces any notification from
                // this service that is still showing instead of stacking beside it.
                mNotificationManager.notify(5, builder.build());
            }

            // ActivityId, MessageBody, ActivityType and MessageTime are copied straight from the
            // push extras.
            notificationEntityModel = new NotificationEntityModel();
            notificationEntityModel.ActivityId = extras.getString("ActivityId");
            notificationEntityModel.MessageBody = extras.getString("MessageBody");
            notificationEntityModel.MessageType = extras.getString("ActivityType");
            notificationEntityModel.MessageTime = extras.getString("MessageTime");
            dbHelper.AddUpdateNotifications(notificationEntityModel);
        }
        else if(messageType.equalsIgnoreCase("OrderApproved"))
        {
            // Order sync uses its own stored ticks, separate from the running-list and
            // return-order ticks, so each sync point advances independently.
            OrderEntity orderEntity = new OrderEntity();
            orderEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
            orderEntity.PharmacyId = sharedPreferencesActivity.getUserId();
            orderEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getOrdersLastTimeTicks();
            // GetOrders and the running-list request below start back to back and may finish in
            // either order; each callback writes its own table and its own ticks.
            GetOrders(orderEntity);

            ProductEntity productEntity = new ProductEntity();
            productEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
            productEntity.PharmacyId = sharedPreferencesActivity.getUserId();
            productEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getProductsLastTimeTicks();
            // Passing "OrderApproved" as the type sends the returned products to
            // AddUpdateProductsNotification, since the callback picks AddUpdateProducts only for
            // "RunningListApproved".
            GetRunningListItems(productEntity,messageType);
            NotificationEntityModel notificationEntityModel;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                builder = new Notification.Builder(getBaseContext());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel androidChannel = new NotificationChannel("Distributor",
                            "Distributor", NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(androidChannel);
                    builder.setChannelId("Distributor");
                }
                TaskStackBuilder stackBuilder = TaskStackBuilder
                        .create(getBaseContext());

                Intent resultIntent;

                // A tap on this notification opens OrdersTabLayoutActivity with no extras.
                resultIntent = new Intent(getApplicationContext(),
                        OrdersTabLayoutActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                stackBuilder.addParentStack(HomeScreen.class);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent = stackBuilder
                        .getPendingIntent(0,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentTitle(extras.getString("MessageBody"))
                        .setVibrate(new long[] { 100, 200, 100, 500 })
                        .setSmallIcon(R.drawable.icon).setAutoCancel(true)
                        .setContentIntent(resultPendingIntent).setPriority(Notification.PRIORITY_HIGH);

                mNotificationManager.notify(5, builder.build());
            }

            notificationEntityModel = new NotificationEntityModel();
            notificationEntityModel.ActivityId = extras.getString("ActivityId");
            notificationEntityModel.MessageBody = extras.getString("MessageBody");
            notificationEntityModel.MessageType = extras.getString("ActivityType");
            notificationEntityModel.MessageTime = extras.getString("MessageTime");
            dbHelper.AddUpdateNotifications(notificationEntityModel);
        }
        else if(messageType.equalsIgnoreCase("DistributorUpdate"))
        {
            DistributorModel distributorModel = new DistributorModel();
            distributorModel.DistributorId = AppConstant.DISTRIBUTOR_ID;
            // Only the distributor id is sent; the reply's Response is handed to the distributor
            // table, and no notification is posted for this type.
            longOperationDistributorDetails(distributorModel);
        }
        else if(messageType.equalsIgnoreCase("AvailableCreditLimit"))
        {
            // The new limit arrives as the message body and is written both to preferences and to
            // the pharmacy details row with the current user id as PharmacyId; no notification is
            // posted.
            sharedPreferencesActivity.setAvailableCreditLimit(extras.getString("MessageBody"));
            PharmacyDetailsEntity pharmacyDetailsEntity = new PharmacyDetailsEntity();
            pharmacyDetailsEntity.PharmacyId = sharedPreferencesActivity.getUserId();
            pharmacyDetailsEntity.AvailableCreditLimit = extras.getString("MessageBody");
            dbHelper.AddUpdatePharmacyDetails(pharmacyDetailsEntity);
        }
        else if(messageType.equalsIgnoreCase("CreditPayment"))
        {
            NotificationEntityModel notificationEntityModel;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                builder = new Notification.Builder(getBaseContext());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel androidChannel = new NotificationChannel("Distributor",
                            "Distributor", NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(androidChannel);
                    builder.setChannelId("Distributor");
                }
                TaskStackBuilder stackBuilder = TaskStackBuilder
                        .create(getBaseContext());

                Intent resultIntent;

                // CreditPayment, ReturnRequestApproved, Promotion and both pharmacy approval
                // branches open HomeScreen when tapped.
                resultIntent = new Intent(getApplicationContext(),
                        HomeScreen.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                stackBuilder.addParentStack(HomeScreen.class);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent = stackBuilder
                        .getPendingIntent(0,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentTitle(extras.getString("MessageBody"))
                        .setVibrate(new long[] { 100, 200, 100, 500 })
                        .setSmallIcon(R.drawable.icon).setAutoCancel(true)
                        .setContentIntent(resultPendingIntent).setPriority(Notification.PRIORITY_HIGH);

                mNotificationManager.notify(5, builder.build());
            }

            notificationEntityModel = new NotificationEntityModel();
            notificationEntityModel.ActivityId = extras.getString("ActivityId");
            notificationEntityModel.MessageBody = extras.getString("MessageBody");
            notificationEntityModel.MessageType = extras.getString("ActivityType");
            notificationEntityModel.MessageTime = extras.getString("MessageTime");
            dbHelper.AddUpdateNotifications(notificationEntityModel);
        }
        else if(messageType.equalsIgnoreCase("CurrencyChanged"))
        {
            // Only preferences change for a currency update; no notification or database row is
            // written.
            String currency = extras.getString("MessageBody");
            sharedPreferencesActivity.setCurrency(currency);
        }
        else if(messageType.equalsIgnoreCase("PharmacyUpdated"))
        {
            PharmacyDetailsEntity pharmacyDetailsEntity = new PharmacyDetailsEntity();
            pharmacyDetailsEntity.PharmacyId = sharedPreferencesActivity.getUserId();
            pharmacyDetailsEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
            // Nothing changes locally until the server reply arrives; the callback stores the
            // returned pharmacy details.
            longOperationConfirmDetails(pharmacyDetailsEntity);
        }
        else if(messageType.equalsIgnoreCase("RunningListDeleted"))
        {
            // ActivityId carries the id of the product to remove; the local row is deleted without
            // a server call or notification.
            String productId = extras.getString("ActivityId");
            dbHelper.deleteProduct(productId);
        }
        else if(messageType.equalsIgnoreCase("ReturnRequestApproved"))
        {
            // Return orders keep their own ticks; the request is built on OrderEntity while the
            // reply is parsed as OrderReturnEntity.
            OrderEntity orderEntity = new OrderEntity();
            orderEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
            orderEntity.PharmacyId = sharedPreferencesActivity.getUserId();
            orderEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getReturnOrdersLastTimeTicks();
            GetReturnOrders(orderEntity);
            NotificationEntityModel notificationEntityModel;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                builder = new Notification.Builder(getBaseContext());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel androidChannel = new NotificationChannel("Distributor",
                            "Distributor", NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(androidChannel);
                    builder.setChannelId("Distributor");
                }
                TaskStackBuilder stackBuilder = TaskStackBuilder
                        .create(getBaseContext());

                Intent resultIntent;

                resultIntent = new Intent(getApplicationContext(),
                        HomeScreen.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                stackBuilder.addParentStack(HomeScreen.class);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent = stackBuilder
                        .getPendingIntent(0,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentTitle(extras.getString("MessageBody"))
                        .setVibrate(new long[] { 100, 200, 100, 500 })
                        .setSmallIcon(R.drawable.icon).setAutoCancel(true)
                        .setContentIntent(resultPendingIntent).setPriority(Notification.PRIORITY_HIGH);

                mNotificationManager.notify(5, builder.build());
            }

            notificationEntityModel = new NotificationEntityModel();
            notificationEntityModel.ActivityId = extras.getString("ActivityId");
            notificationEntityModel.MessageBody = extras.getString("MessageBody");
            notificationEntityModel.MessageType = extras.getString("ActivityType");
            notificationEntityModel.MessageTime = extras.getString("MessageTime");
            dbHelper.AddUpdateNotifications(notificationEntityModel);
        }
        else if(messageType.equalsIgnoreCase("Promotion"))
        {
            // Promotion only notifies and stores the message; no server sync starts.
            NotificationEntityModel notificationEntityModel;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                builder = new Notification.Builder(getBaseContext());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel androidChannel = new NotificationChannel("Distributor",
                            "Distributor", NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(androidChannel);
                    builder.setChannelId("Distributor");
                }
                TaskStackBuilder stackBuilder = TaskStackBuilder
                        .create(getBaseContext());

                Intent resultIntent;

                resultIntent = new Intent(getApplicationContext(),
                        HomeScreen.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                stackBuilder.addParentStack(HomeScreen.class);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent = stackBuilder
                        .getPendingIntent(0,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentTitle(extras.getString("MessageBody"))
                        .setVibrate(new long[] { 100, 200, 100, 500 })
                        .setSmallIcon(R.drawable.icon).setAutoCancel(true)
                        .setContentIntent(resultPendingIntent).setPriority(Notification.PRIORITY_HIGH);

                mNotificationManager.notify(5, builder.build());
            }

            notificationEntityModel = new NotificationEntityModel();
            notificationEntityModel.ActivityId = extras.getString("ActivityId");
            notificationEntityModel.MessageBody = extras.getString("MessageBody");
            notificationEntityModel.MessageType = extras.getString("ActivityType");
            notificationEntityModel.MessageTime = extras.getString("MessageTime");
            dbHelper.AddUpdateNotifications(notificationEntityModel);
        }
        else if(messageType.equalsIgnoreCase("PharmacyApproved"))
        {
            // The approval flag is set locally as the string "true" straight from the push,
            // together with the stored phone number and user id, before the notification is built.
            PharmacyDetailsEntity pharmacyDetailsEntity = new PharmacyDetailsEntity();
            pharmacyDetailsEntity.PhoneNumber = sharedPreferencesActivity.getPhoneNumber();
            pharmacyDetailsEntity.PharmacyId = sharedPreferencesActivity.getUserId();
            pharmacyDetailsEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
            pharmacyDetailsEntity.IsApproved = "true";
            dbHelper.AddUpdatePharmacyDetails(pharmacyDetailsEntity);
            NotificationEntityModel notificationEntityModel;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                builder = new Notification.Builder(getBaseContext());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel androidChannel = new NotificationChannel("Distributor",
                            "Distributor", NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(androidChannel);
                    builder.setChannelId("Distributor");
                }
                TaskStackBuilder stackBuilder = TaskStackBuilder
                        .create(getBaseContext());

                Intent resultIntent;

                resultIntent = new Intent(getApplicationContext(),
                        HomeScreen.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                stackBuilder.addParentStack(HomeScreen.class);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent = stackBuilder
                        .getPendingIntent(0,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentTitle(extras.getString("MessageBody"))
                        .setVibrate(new long[] { 100, 200, 100, 500 })
                        .setSmallIcon(R.drawable.icon).setAutoCancel(true)
                        .setContentIntent(resultPendingIntent).setPriority(Notification.PRIORITY_HIGH);

                mNotificationManager.notify(5, builder.build());
            }

            notificationEntityModel = new NotificationEntityModel();
            notificationEntityModel.ActivityId = extras.getString("ActivityId");
            notificationEntityModel.MessageBody = extras.getString("MessageBody");
            notificationEntityModel.MessageType = extras.getString("ActivityType");
            notificationEntityModel.MessageTime = extras.getString("MessageTime");
            dbHelper.AddUpdateNotifications(notificationEntityModel);
            // When HomeScreen's static visibility flag is set, its static instance is asked to
            // refresh; otherwise nothing more happens for this type.
            if(HomeScreen.isScreenVisible)
            {
                HomeScreen.homeScreen.refreshScreen();
            }
        }
        else if(messageType.equalsIgnoreCase("PharmacyDisApproved"))
        {
            PharmacyDetailsEntity pharmacyDetailsEntity = new PharmacyDetailsEntity();
            pharmacyDetailsEntity.PhoneNumber = sharedPreferencesActivity.getPhoneNumber();
            pharmacyDetailsEntity.PharmacyId = sharedPreferencesActivity.getUserId();
            pharmacyDetailsEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
            // Same local update as the approved branch, with IsApproved set to "false".
            pharmacyDetailsEntity.IsApproved = "false";
            dbHelper.AddUpdatePharmacyDetails(pharmacyDetailsEntity);
            NotificationEntityModel notificationEntityModel;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                builder = new Notification.Builder(getBaseContext());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel androidChannel = new NotificationChannel("Distributor",
                            "Distributor", NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(androidChannel);
                    builder.setChannelId("Distributor");
                }
                TaskStackBuilder stackBuilder = TaskStackBuilder
                        .create(getBaseContext());

                Intent resultIntent;

                resultIntent = new Intent(getApplicationContext(),
                        HomeScreen.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                stackBuilder.addParentStack(HomeScreen.class);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent = stackBuilder
                        .getPendingIntent(0,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentTitle(extras.getString("MessageBody"))
                        .setVibrate(new long[] { 100, 200, 100, 500 })
                        .setSmallIcon(R.drawable.icon).setAutoCancel(true)
                        .setContentIntent(resultPendingIntent).setPriority(Notification.PRIORITY_HIGH);

                mNotificationManager.notify(5, builder.build());
            }

            notificationEntityModel = new NotificationEntityModel();
            notificationEntityModel.ActivityId = extras.getString("ActivityId");
            notificationEntityModel.MessageBody = extras.getString("MessageBody");
            notificationEntityModel.MessageType = extras.getString("ActivityType");
            notificationEntityModel.MessageTime = extras.getString("MessageTime");
            dbHelper.AddUpdateNotifications(notificationEntityModel);
            if(HomeScreen.isScreenVisible)
            {
                HomeScreen.homeScreen.refreshScreen();
            }
            else {
                // When HomeScreen is not showing it is started from here; FLAG_ACTIVITY_NEW_TASK
                // is required to start an activity from a service context.
                Intent intent1 = new Intent(this, HomeScreen.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }
        }
        else if(messageType.equalsIgnoreCase("Chat"))
        {
            // Only chat messages whose UserType equals "Distributor", ignoring case, are handled;
            // any other sender type is ignored.
            if(extras.getString("UserType").equalsIgnoreCase("Distributor")){
                // Push extras map onto the chat entity with renames: Type becomes MessageType,
                // MessageTime becomes CreatedOn and ActivityId becomes ChatDetailsId.
                ChatMessageEntity chatMessageEntity = new ChatMessageEntity();
                chatMessageEntity.ChatId = extras.getString("ChatId");
                chatMessageEntity.PharmacyId = extras.getString("PharmacyId");
                chatMessageEntity.MessageType = extras.getString("Type");
                chatMessageEntity.MessageBody = extras.getString("MessageBody");
                chatMessageEntity.UserType = extras.getString("UserType");
                chatMessageEntity.CreatedOn = extras.getString("MessageTime");
                chatMessageEntity.ChatDetailsId = extras.getString("ActivityId");
                // When the chat screen is open the message goes straight to it, and this path
                // posts no notification and does not call InsertChatDetails.
                if (ChatActivity.isScreenVisible) {
                    ChatActivity.chatActivity.addAdminMessage(chatMessageEntity);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                        mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        builder = new Notification.Builder(getBaseContext());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel androidChannel = new NotificationChannel("Distributor",
                                    "Distributor", NotificationManager.IMPORTANCE_DEFAULT);
                            mNotificationManager.createNotificationChannel(androidChannel);
                            builder.setChannelId("Distributor");
                        }
                        TaskStackBuilder stackBuilder = TaskStackBuilder
                                .create(getBaseContext());

                        Intent resultIntent;

                        // The chat notification targets ChatActivity, while its parent chain is
                        // still taken from HomeScreen.
                        resultIntent = new Intent(getApplicationContext(),
                                ChatActivity.class);
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        stackBuilder.addParentStack(HomeScreen.class);
                        stackBuilder.addNextIntent(resultIntent);
                        PendingIntent resultPendingIntent = stackBuilder
                                .getPendingIntent(0,
                                        PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.setContentTitle(extras.getString("MessageBody"))
                                .setVibrate(new long[]{100, 200, 100, 500})
                                .setSmallIcon(R.drawable.icon).setAutoCancel(true)
                                .setContentIntent(resultPendingIntent).setPriority(Notification.PRIORITY_HIGH);

                        mNotificationManager.notify(5, builder.build());
                    }
                    // InsertChatDetails takes a list, so the single message is wrapped in a
                    // one-element list.
                    ArrayList<ChatMessageEntity> chatMessageEntities = new ArrayList<>();
                    chatMessageEntities.add(chatMessageEntity);
                    dbHelper.InsertChatDetails(chatMessageEntities);
                }
            }
        }
    }

    /**
     * Fetches return orders changed since the stored return-order ticks. The entity is serialized
     * with Gson into a JSONObject body; the reply is parsed as OrderReturnEntity, and only a
     * Status of Success, in any case, updates the ticks and then the return-order table.
     */
    private void GetReturnOrders(OrderEntity orderEntity) {

        String json = gson.toJson(orderEntity);

        try {
            // The request runs on an io thread and its result is delivered on the main thread, so
            // the DBHelper and preference writes in onNext run there. Each request yields one JSON
            // reply; debounce holds it until 300 ms pass without a newer item or the source
            // completes, and distinctUntilChanged has no earlier item to compare it with.
            Rx2AndroidNetworking.post("https://orders-api.example/api/GetReturnOrder")
                    .addJSONObjectBody(new JSONObject(json)) // posting json
                    .addHeaders("Content-Type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {

                        // The Disposable is not kept, so the request cannot be cancelled from this
                        // class.
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {

                            // A null reply is skipped without any write.
                            if (response != null) {

                                try {
                                    // Status, Response.ReturnOrderList and
                                    // Response.LastUpdatedTimeTicks are read from the parsed
                                    // reply; a missing field throws and the catch below logs it
                                    // with nothing written.
                                    OrderReturnEntity orderEntity = gson.fromJson(response.toString(), OrderReturnEntity.class);

                                    // Any status other than Success leaves the stored ticks and
                                    // the table as they were.
                                    if (orderEntity.Status.
                                            equalsIgnoreCase("Success")) {
                                        ArrayList<OrderReturnEntity> orderEntities;
                                        orderEntities = orderEntity.Response.ReturnOrderList;
                                        sharedPreferencesActivity.setReturnOrdersLastTimeTicks(orderEntity.Response.LastUpdatedTimeTicks);
                                        dbHelper.AddUpdateReturnOrdersDetails(orderEntities);
                                    }
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }

                            }
                        }

                        // Network and parse failures end here; the message is read but neither
                        // logged nor shown, and the stored ticks stay unchanged, so the next sync
                        // resends them.
                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            // new JSONObject(json) throws the checked JSONException, which forces this catch; it
            // also covers failures while building or subscribing the request.
            e.printStackTrace();
        }
    }

    /**
     * Posts the pharmacy and distributor ids and, on a Success reply, stores the reply's Response
     * object as the pharmacy details row.
     */
    private void longOperationConfirmDetails(final PharmacyDetailsEntity pharmacyDetailsEntity) {

        String json = gson.toJson(pharmacyDetailsEntity);

        try {
            Rx2AndroidNetworking.post("https://orders-api.example/api/ConfirmPharmacy")
                    .addJSONObjectBody(new JSONObject(json)) // posting json
                    .addHeaders("Content-Type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {

                            if (response != null) {

                                try {
                                    // The reply is read into the same entity type, whose Status
                                    // gives the outcome and whose Response holds the details.
                                    PharmacyDetailsEntity pharmacyDetails = gson.fromJson(response.toString(), PharmacyDetailsEntity.class);

                                    if (pharmacyDetails.Status.
                                            equalsIgnoreCase("Success")) {
                                        // Only the nested Response is written; the outer entity
                                        // serves just to carry Status.
                                        dbHelper.AddUpdatePharmacyDetails(pharmacyDetails.Response);
                                    }
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the distributor's details by id and, on Success, passes the reply's Response object
     * to AddUpdateDistributorTable.
     */
    private void longOperationDistributorDetails(final DistributorModel distributorEntity) {

        String json = gson.toJson(distributorEntity);

        try {
            Rx2AndroidNetworking.post("https://orders-api.example/api/GetDistributorDetails")
                    .addJSONObjectBody(new JSONObject(json)) // posting json
                    .addHeaders("Content-Type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {

                            if (response != null) {

                                try {
                                    // A reply without Status throws on the check below and is
                                    // logged by the catch, with nothing written.
                                    DistributorModel distributorDetails = gson.fromJson(response.toString(), DistributorModel.class);

                                    if (distributorDetails.Status.
                                            equalsIgnoreCase("Success")) {
                                        dbHelper.AddUpdateDistributorTable(distributorDetails.Response);
                                    }
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches running-list products changed since the stored product ticks. type is the push's
     * ActivityType and picks the DBHelper method for the result: "RunningListApproved" uses
     * AddUpdateProducts, any other value, here "OrderApproved", uses
     * AddUpdateProductsNotification.
     */
    private void GetRunningListItems(ProductEntity productEntity, final String type) {

        String json = gson.toJson(productEntity);

        try {
            Rx2AndroidNetworking.post("https://orders-api.example/api/GetRunningList")
                    .addJSONObjectBody(new JSONObject(json)) // posting json
                    .addHeaders("Content-Type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {

                            // A null reply is skipped without any write.
                            if (response != null) {

                                try {
                                    ProductEntity runningList = gson.fromJson(response.toString(), ProductEntity.class);

                                    if (runningList.Status.
                                            equalsIgnoreCase("Success")) {
                                        ArrayList<ProductEntity> products = runningList.Response.RunningList;
                                        // New ticks are stored for both types, so either calling
                                        // branch advances the product sync point.
                                        sharedPreferencesActivity.setProductsLastTimeTicks(runningList.Response.LastUpdatedTimeTicks);
                                        if(type.equalsIgnoreCase("RunningListApproved")) {
                                            //for running list
                                            dbHelper.AddUpdateProducts(products);
                                        }
                                        else
                                        {
                                            dbHelper.AddUpdateProductsNotification(products);
                                        }
                                        // After the write, an open running list is refreshed
                                        // through RunningListFragment's static instance; this runs
                                        // on the main thread because of observeOn, which view
                                        // updates need.
                                        if (RunningListFragment.isScreenVisible) {
                                            RunningListFragment.runningListActivity.refreshApprovedScreen();
                                        }
                                    }
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches orders since the stored order ticks; on Success it saves the new ticks, stores the
     * returned OrderList and then refreshes MyOrdersFragment if it is visible.
     */
    private void GetOrders(OrderEntity orderEntity) {

        String json = gson.toJson(orderEntity);

        try {
            Rx2AndroidNetworking.post("https://orders-api.example/api/GetOrders")
                    .addJSONObjectBody(new JSONObject(json)) // posting json
                    .addHeaders("Content-Type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {

                            if (response != null) {

                                try {
                                    // The reply is parsed into a new OrderEntity that shadows the
                                    // method parameter; its Response carries OrderList and
                                    // LastUpdatedTimeTicks.
                                    OrderEntity orderEntity = gson.fromJson(response.toString(), OrderEntity.class);

                                    // Any other status leaves the stored order ticks in place, so
                                    // the next request sends the same ticks again.
                                    if (orderEntity.Status.
                                            equalsIgnoreCase("Success")) {
                                        ArrayList<OrderEntity> orderEntities;
                                        orderEntities = orderEntity.Response.OrderList;
                                        sharedPreferencesActivity.setOrdersLastTimeTicks(orderEntity.Response.LastUpdatedTimeTicks);
                                        dbHelper.AddUpdateOrders(orderEntities);
                                        // The refresh runs after AddUpdateOrders, so a visible
                                        // orders screen reloads after the new rows are written.
                                        if (MyOrdersFragment.isScreenVisible) {
                                            MyOrdersFragment.myOrdersActivity.refreshScreen();
                                        }
                                    }
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            // Catches the checked JSONException from building the body and any failure while
            // setting up the request.
            e.printStackTrace();
        }
    }
}
