/*
 * Robolectric tests that deliver push messages through the app's receiver to
 * BMNotificationIntentService and check what each ActivityType leaves behind. Depending on the
 * type that is notification 5 and the screen it opens, records among DBHelper's notification
 * messages, refreshed stored data, preferences, or a started activity. Tests usually change a
 * backend item with touch first, so any fetch the push starts brings the change, then push and
 * wait for the effect. Some types take their value from the push alone, and malformed or unsigned
 * pushes must still end with the wake lock released.
 */
package com.valsatra.distributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valsatra.distributor.Utils.BMNotificationIntentService;
import com.valsatra.distributor.fragments.RunningListFragment;
import com.valsatra.distributor.model.NotificationEntityModel;
import com.valsatra.distributor.model.ProductEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Push messages: each ActivityType, delivered as the push service does, handled by BMNotificationIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends TestSupport {

    @Before
    public void noScreenOpen() {
        // as in a fresh process: no screen of an earlier test counts as showing
        HomeScreen.isScreenVisible = false;
        MyOrdersFragment.isScreenVisible = false;
        RunningListFragment.isScreenVisible = false;
        ChatActivity.isScreenVisible = false;
    }

    /**
     * Delivers a push as the push service does: its broadcast to the app's receiver, which starts the service that handles it
     * under a wake lock; returns once the service has released the lock (its fetches may still be on the way).
     */
    static void push(Context context, String... extras) {
        // The c2dm RECEIVE action, limited to the app's package, is the broadcast the app's push
        // receiver answers.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
        // Extras come as key, value pairs; an odd count fails on extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Clearing first makes the service read below the one this broadcast started.
        shadowOf((Application) context).clearStartedServices();
        context.sendBroadcast(intent);
        // Idling the main looper runs the receiver, which starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf((Application) context).getNextStartedService();
        // The service is built from the Intent the receiver started, created, then given one start
        // command with flags 0 and start id 1.
        Robolectric.buildService(BMNotificationIntentService.class, started).create().startCommand(0, 1);
        // The latest wake lock is the one taken for this push; its release marks the end of the
        // service's handling.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        waitFor(() -> !lock.isHeld());
    }

    void push(String type, String body, String activityId) {
        // Every push from this helper carries an ActivityId and a MessageTime of now.
        push(context, "ActivityType", type, "MessageBody", body, "ActivityId", activityId, "MessageTime", iso(Instant.now()));
    }

    /** Waits for the notification with this title and gives the screen it opens. */
    static Intent notified(Context context, String title) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> {
            // Only notification id 5 is checked, and it must carry this title, so a notification
            // from an earlier push under the same id does not count.
            Notification n = shadowOf(manager).getNotification(5);
            return n != null && title.equals(String.valueOf(shadowOf(n).getContentTitle()));
        });
        // The saved Intent is what the notification's PendingIntent would start when tapped.
        return shadowOf(shadowOf(manager).getNotification(5).contentIntent).getSavedIntent();
    }

    List<String> recorded() {
        List<String> types = new ArrayList<>();
        // Records read as "Type: Body", in the order the database returns them.
        for (NotificationEntityModel record : new DBHelper(context).getAllNotificationMessages()) {
            types.add(record.MessageType + ": " + record.MessageBody);
        }
        return types;
    }

    static String iso(Instant instant) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC).format(instant);
    }

    /**
     * Null when no item holds the id under the key.
     */
    JsonObject backendItem(JsonArray items, String key, String id) {
        for (JsonElement item : items) {
            if (id.equals(item.getAsJsonObject().get(key).getAsString())) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    static List<String> shownOrders(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Texts are kept as shown, the "Order no : " prefix included.
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.product_id)).getText().toString());
        }
        return shown;
    }

    /** Stores the pharmacy's running list as the running list screen does after its sync. */
    void storeRunningList() {
        // The anonymous TypeToken subclass carries the ArrayList<ProductEntity> type to Gson.
        ArrayList<ProductEntity> lines = new Gson().fromJson(backend.runningList("101"), new TypeToken<ArrayList<ProductEntity>>() {
        }.getType());
        new DBHelper(context).AddUpdateProducts(lines);
    }

    static boolean hasLine(List<ProductEntity> lines, String id) {
        return lines.stream().anyMatch(line -> id.equals(line.Id));
    }

    @Test
    public void runningListApprovedStoresTheApprovalAndNotifiesTheApprovedTab() {
        signIn();
        storeRunningList();
        backend.touch(backendItem(backend.runningList("101"), "Id", "501")).addProperty("IsApproved", "true");

        push("RunningListApproved", "Your running list is approved", "501");

        Intent opens = notified(context, "Your running list is approved");
        assertEquals(FlipTabLayoutActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Approved", opens.getStringExtra("MedicineType"));
        assertEquals(Arrays.asList("RunningListApproved: Your running list is approved"), recorded());
        // The line moves: it appears among the approved orders and leaves the running ones.
        waitFor(() -> hasLine(new DBHelper(context).getApprovedOrders(), "501"));
        assertFalse(hasLine(new DBHelper(context).getRunningOrders(), "501"));
    }

    @Test
    public void orderApprovedStoresTheOrdersAndTheOpenListShowsTheNewOne() {
        signIn();
        JsonObject order = backendItem(backend.orders("101"), "OrderId", "1001");
        // Dated 20 days back, order 1001 is left out of My Orders at first, which shows only 1003.
        backend.touch(order).addProperty("CreatedDate", iso(Instant.now().minus(20, ChronoUnit.DAYS)));
        OrdersTabLayoutActivity orders = Robolectric.buildActivity(OrdersTabLayoutActivity.class).setup().get();
        RecyclerView list = orders.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyOrdersFragment)
                .findFirst().get().getView().findViewById(R.id.recycler_orderslist);
        waitFor(() -> shownOrders(list).equals(Arrays.asList("Order no : 1003")));

        // the distributor approves the pharmacy's lines into order 1001, made now
        backend.touch(order).addProperty("CreatedDate", iso(Instant.now()));
        push("OrderApproved", "Your order 1001 is approved", "1001");

        assertEquals(OrdersTabLayoutActivity.class.getName(), notified(context, "Your order 1001 is approved").getComponent().getClassName());
        assertEquals(Arrays.asList("OrderApproved: Your order 1001 is approved"), recorded());
        // The open list updates without a new visit, showing 1001 beside 1003.
        waitFor(() -> shownOrders(list).size() == 2 && shownOrders(list).contains("Order no : 1001"));
    }

    @Test
    public void distributorAndPharmacyUpdatesFetchAndStoreTheNewDetails() {
        signIn();
        JsonArray slots = new JsonArray();
        slots.add("09:00");
        slots.add("21:00");
        // Both the distributor and the pharmacy are touched, so each update push fetches the new
        // details.
        backend.touch(backend.distributor()).add("TimeSlots", slots);
        backend.touch(backend.pharmacy("101")).addProperty("StoreName", "City Care Pharmacy and Clinic");

        push("DistributorUpdate", "", "1");
        push("PharmacyUpdated", "", "101");

        waitFor(() -> new DBHelper(context).getDistributorDetails().TimeSlots.equals(Arrays.asList("09:00", "21:00")));
        waitFor(() -> "City Care Pharmacy and Clinic".equals(new DBHelper(context).getPharmacyDetails().StoreName));
        // The pharmacy fetch changes StoreName but keeps the stored Name.
        assertEquals("Ravi Kumar", new DBHelper(context).getPharmacyDetails().Name);
    }

    @Test
    public void creditLimitCurrencyAndDeletedLineAreTakenFromThePushItself() {
        signIn();
        storeRunningList();

        // These three types take their values from the push body or id; none is recorded as a
        // notification message.
        push("AvailableCreditLimit", "45000.00", "101");
        push("CurrencyChanged", "$", "1");
        push("RunningListDeleted", "", "501");

        assertFalse(hasLine(new DBHelper(context).getRunningOrders(), "501"));
        assertEquals("$", SharedPreferencesActivity.getInstance(context).getCurrency());
        assertEquals("45000.00", SharedPreferencesActivity.getInstance(context).getAvailableCreditLimit());
        // The credit limit lands in both the preferences and the stored pharmacy.
        assertEquals("45000.00", new DBHelper(context).getPharmacyDetails().AvailableCreditLimit);
        assertTrue(hasLine(new DBHelper(context).getRunningOrders(), "502"));
        assertEquals(0, recorded().size());
    }

    @Test
    public void paymentPromotionAndApprovedReturnNotifyToTheHomeScreen() {
        signIn();

        push("CreditPayment", "Payment of Rs. 500 received", "1002");
        assertEquals(HomeScreen.class.getName(), notified(context, "Payment of Rs. 500 received").getComponent().getClassName());
        push("Promotion", "10% off on syrups this week", "9");
        assertEquals(HomeScreen.class.getName(), notified(context, "10% off on syrups this week").getComponent().getClassName());
        push("ReturnRequestApproved", "Your return for order 1003 is approved", "1003");
        assertEquals(HomeScreen.class.getName(), notified(context, "Your return for order 1003 is approved").getComponent().getClassName());

        // The approved return is also fetched and stored, as order 1003.
        waitFor(() -> new DBHelper(context).getReturnOrders().size() == 1);
        assertEquals("1003", new DBHelper(context).getReturnOrders().get(0).OrderId);
        assertEquals(Arrays.asList("CreditPayment: Payment of Rs. 500 received", "Promotion: 10% off on syrups this week",
                "ReturnRequestApproved: Your return for order 1003 is approved"), recorded());
    }

    @Test
    public void disapprovalOpensTheBlockedHomeScreenAndApprovalLiftsTheBlock() {
        signIn();

        push("PharmacyDisApproved", "Your pharmacy is not approved", "101");
        // The service starts HomeScreen itself from the application context, which is why
        // FLAG_ACTIVITY_NEW_TASK must be set.
        Intent opened = shadowOf((Application) context).getNextStartedActivity();
        assertEquals("false", new DBHelper(context).getPharmacyDetails().IsApproved);
        assertEquals(HomeScreen.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Built from that Intent, the home screen shows the blocking dialog.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, opened).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("You cannot use until your pharmacy is approved",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        push("PharmacyApproved", "Your pharmacy is approved", "101");
        // The approval push finishes the blocked home screen.
        assertTrue(home.isFinishing());
        assertEquals("true", new DBHelper(context).getPharmacyDetails().IsApproved);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The HomeScreen it starts next opens with no new dialog, so the block is lifted.
        Robolectric.buildActivity(HomeScreen.class, shadowOf(home).getNextStartedActivity()).setup();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(Arrays.asList("PharmacyDisApproved: Your pharmacy is not approved", "PharmacyApproved: Your pharmacy is approved"),
                recorded());
    }

    @Test
    public void pushesWithNothingToDoStillReleaseTheirWakeLock() {
        push("CurrencyChanged", "$", "1"); // nobody signed in
        // With nobody signed in, the currency stays at "₹".
        assertEquals("₹", SharedPreferencesActivity.getInstance(context).getCurrency());

        signIn();
        // send_error and deleted_messages pushes, and one with no ActivityType, give no
        // notification and no record, yet push still returns, so each wake lock was released.
        push(context, "message_type", "send_error", "ActivityType", "Promotion", "MessageBody", "lost");
        push(context, "message_type", "deleted_messages", "ActivityType", "Promotion", "MessageBody", "lost");
        push(context, "MessageBody", "no type");
        assertNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5));
        assertEquals(0, recorded().size());
    }
}
