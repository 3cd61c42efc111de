/*
 * Drives the home screen, the notification list and the settings screen against the data signIn
 * seeds, reading views through the small text helpers. Banner tests read page ids through pages
 * and can cut off the network through offline or seed cached banners through banners. The
 * notification test stores rows with notification and switches the default time zone, restoring it
 * in a finally block so later tests keep their zone. chooseCountry drives the currency picker
 * dialog fragment, idling the main looper so its transactions commit.
 */
package com.valsatra.distributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valsatra.distributor.model.NotificationEntityModel;
import com.valsatra.distributor.model.PharmacyDetailsEntity;
import com.valsatra.distributor.model.Sliders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Home dashboard, its tiles and drawer, the call button, notifications and settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {

    static String text(Activity activity, int id) {
        // Searching the decor view also finds views outside the content layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The BannerIds of the slider's pages, in page order. */
    static List<String> pages(ViewPager pager) {
        List<String> ids = new ArrayList<>();
        // Each page's entity_id view holds its BannerId, and child order is taken as page order.
        for (int k = 0; k < pager.getChildCount(); k++) {
            ids.add(text(pager.getChildAt(k), R.id.entity_id));
        }
        return ids;
    }

    @Test
    public void homeShowsBannersApprovalTimesAndVersion() {
        signIn();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ViewPager pager = home.findViewById(R.id.viewPager_home_image);
        // The slider fills in asynchronously, so the test waits for the adapter and both pages.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 2);

        // the active banners in their display order, one dot each, the first filled; the list kept for offline starts
        assertEquals(List.of("2", "1"), pages(pager));
        // There is one dot per page, each followed by two spaces, and the first one is filled.
        assertEquals(context.getString(R.string.material_icon_point_full) + "  "
                + context.getString(R.string.material_icon_point_empty) + "  ", text(home, R.id.activity_wizard_media_possition));
        assertEquals(2, SharedPreferencesActivity.getInstance(context).getsliderImages().size());
        // seeded slots 10:00, 14:00, 18:00: the next one to come (tomorrow's first after the last), the last one passed
        int now = LocalTime.now().getHour() * 60 + LocalTime.now().getMinute();
        assertEquals("Next approval @" + (now < 600 ? "10 AM" : now < 840 ? "02 PM" : now < 1080 ? "06 PM" : "10 AM"),
                text(home, R.id.next_approval_text));
        // Here the bounds use <=, not <. At exactly 10:00 (600), the next slot reads 02 PM and the
        // passed one reads 06 PM.
        assertEquals("Approved @ " + (now <= 600 ? "06 PM" : now <= 840 ? "10 AM" : now <= 1080 ? "02 PM" : "06 PM"),
                text(home, R.id.approved_time));
        assertEquals("Version : 1.0", text(home, R.id.version_name));
        // An approved pharmacy gets no blocking dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineHomeShowsTheCachedBannersThatHaveAnImage() {
        signIn();
        offline();
        ArrayList<Sliders> cached = banners(7, 8, 9);
        // A whitespace-only ImageUrl counts as having no image, so the middle banner is dropped.
        cached.get(1).ImageUrl = " ";
        SharedPreferencesActivity.getInstance(context).setSliderImages(cached);

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ViewPager pager = home.findViewById(R.id.viewPager_home_image);
        // Offline there is nothing to wait for, so a short settle lets the cached list load.
        settle(200);
        assertEquals(List.of("7", "9"), pages(pager));
    }

    /** Every network the device has, disconnected. */
    void offline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            // Each network is replaced by a disconnected one of the same type.
            shadowOf(manager).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    static ArrayList<Sliders> banners(int... ids) {
        ArrayList<Sliders> list = new ArrayList<>();
        for (int id : ids) {
            Sliders banner = new Sliders();
            banner.BannerId = id;
            // Every banner gets the same non-blank ImageUrl, so none is dropped for lack of an
            // image.
            banner.ImageUrl = "http://127.0.0.1:1/images/banner.png";
            list.add(banner);
        }
        return list;
    }

    @Test
    public void unapprovedPharmacyIsBlocked() {
        signIn();
        PharmacyDetailsEntity pharmacy = new DBHelper(context).getPharmacyDetails();
        // The stored pharmacy is rewritten as unapproved before the screen starts.
        pharmacy.IsApproved = "false";
        new DBHelper(context).AddUpdatePharmacyDetails(pharmacy);

        Robolectric.buildActivity(HomeScreen.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You cannot use until your pharmacy is approved",
                text(dialog.getWindow().getDecorView(), android.R.id.message));
        // The dialog cannot be dismissed, so the user cannot get past it.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    /** A later visit's slider moves one slide a tick: an earlier visit's timer is stopped and no longer moves it. */
    @Test
    public void sliderAdvancesOneSlideATickAfterAnEarlierVisit() {
        signIn();
        offline();
        // Four banners let the slider move twice without wrapping back to the first page.
        SharedPreferencesActivity.getInstance(context).setSliderImages(banners(1, 2, 3, 4));
        ActivityController<HomeScreen> first = Robolectric.buildActivity(HomeScreen.class).setup();
        // settle lets the first visit's timer start before the visit ends.
        settle(300);
        first.pause().stop().destroy();

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        List<Integer> shown = new ArrayList<>();
        ((ViewPager) home.findViewById(R.id.viewPager_home_image)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                shown.add(position);
            }
        });
        waitFor(() -> shown.size() >= 2);
        // The positions 1 then 2 show one move per tick from the first page. A timer left running
        // by the first visit would skip or repeat a position.
        assertEquals(List.of(1, 2), shown);
    }

    @Test
    public void eachTileAndDrawerRowOpensItsScreen() {
        signIn();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Each row pairs a clickable view with the activity class it should start.
        Object[][] tiles = {
                {R.id.my_orders_layout, OrdersTabLayoutActivity.class}, {R.id.call_layout, ChatActivity.class},
                {R.id.dashbord_layout, ReportsActivityNew.class}, {R.id.catalogue_layout, CategoriesActivity.class},
                {R.id.approved_list_layout, SchemeActivity.class}, {R.id.running_list_layout, FlipTabLayoutActivity.class},
                {R.id.notification_iv, NotificationActivity.class}};
        for (Object[] tile : tiles) {
            home.findViewById((int) tile[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // intent started by its own click.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(tile[1], shadowOf(next).getIntentClass());
            if (tile[1] == FlipTabLayoutActivity.class) {
                // The running list tile also opens the list in Running mode.
                assertEquals("Running", next.getStringExtra("MedicineType"));
            }
        }

        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.menu_toggle).performClick();
        waitFor(() -> {
            // The drawer slides open over several frames, so each poll draws one frame until it
            // settles open.
            drawFrame(home);
            return drawerLayout.isDrawerOpen(Gravity.START);
        });
        ListView drawer = home.findViewById(R.id.list_view);
        View header = drawer.getChildAt(0);  // the rows below are the adapter's, as scrolling would show them
        assertEquals("City Care Pharmacy", text(header, R.id.header_navigation_drawer_media_username));
        assertEquals("citycare@pharmacy.example", text(header, R.id.header_navigation_drawer_email));
        // Position 0 is the header and has no title. Home's null screen means clicking it starts
        // nothing.
        String[] titles = {null, "Home", "Running List", "Schemes", "My Orders", "Chat", "Catalogue", "Dashboard"};
        Class<?>[] screens = {MyProfile.class, null, FlipTabLayoutActivity.class, SchemeActivity.class, OrdersTabLayoutActivity.class,
                ChatActivity.class, CategoriesActivity.class, ReportsActivityNew.class};
        // The adapter's count includes the header row.
        assertEquals(screens.length, drawer.getAdapter().getCount());
        for (int position = 0; position < screens.length; position++) {
            // Each row is built fresh from the adapter, so rows below the visible area are checked
            // as well.
            View row = drawer.getAdapter().getView(position, null, drawer);
            if (position > 0) {
                assertEquals(titles[position], text(row, R.id.list_item_navigation_drawer_media_title));
            }
            drawer.performItemClick(row, position, position);
            Intent next = shadowOf(home).getNextStartedActivity();
            // A null intent maps to null, so the Home row's expectation can be compared directly.
            assertEquals(screens[position], next == null ? null : shadowOf(next).getIntentClass());
        }
    }

    @Test
    public void callDialsTheDistributorOncePhoneStateIsGranted() {
        signIn();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.call_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Call customer care?", text(dialog.getWindow().getDecorView(), R.id.delete_text));
        dialog.findViewById(R.id.ok_tv).performClick();
        // only the permission is asked for
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        // No dial intent follows the request.
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        home.findViewById(R.id.call_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number comes from the seeded distributor data.
        assertEquals("tel:9800000001", dial.getDataString());
        // The confirm dialog closes once the dial starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static NotificationEntityModel notification(String activityId, String type, String body, String time) {
        NotificationEntityModel notification = new NotificationEntityModel();
        notification.ActivityId = activityId;
        notification.MessageType = type;
        notification.MessageBody = body;
        notification.MessageTime = time;
        return notification;
    }

    @Test
    public void notificationsShowNewestFirstAndOpenTheScreenTheirTypeNames() {
        // This runs before anything is stored, so the empty-state layout shows.
        NotificationActivity empty = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nonotificationLayout).getVisibility());

        // stored as the push service stores them, times in UTC
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.AddUpdateNotifications(notification("1003", "OrderApproved", "Your order is approved", "2026-12-15T10:30:00.000"));
        // An ActivityId of "0" marks a running-list notification, which has no order id to show.
        dbHelper.AddUpdateNotifications(notification("0", "RunningListApproved", "Your running list is approved", "2026-12-16T08:00:00.000"));
        dbHelper.AddUpdateNotifications(notification("1", "Promotion", "20% off on syrups", "2026-12-14T06:15:00.000"));
        TimeZone zone = TimeZone.getDefault();
        // The screen shows times in the default zone, so fixing it at UTC+5:30 makes them
        // predictable: 10:30 becomes 04:00 PM, 08:00 becomes 01:30 PM, and 06:15 becomes 11:45 AM.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
            assertEquals(View.GONE, activity.findViewById(R.id.nonotificationLayout).getVisibility());
            RecyclerView list = activity.findViewById(R.id.notificationRecyclerView);
            // The rows come newest first. Only the order notification shows an "Order ID" title; a
            // hidden title is compared as "".
            String[][] rows = {{"", "Your running list is approved", "Wednesday, Dec 16 01:30 PM"},
                    {"Order ID: 1003", "Your order is approved", "Tuesday, Dec 15 04:00 PM"},
                    {"", "20% off on syrups", "Monday, Dec 14 11:45 AM"}};
            assertEquals(rows.length, list.getAdapter().getItemCount());
            for (int k = 0; k < rows.length; k++) {
                // findViewHolderForAdapterPosition needs the row to be laid out, and three rows
                // fit on the screen.
                View row = list.findViewHolderForAdapterPosition(k).itemView;
                TextView title = row.findViewById(R.id.txtnoti_heading);
                assertEquals(rows[k][0], title.getVisibility() == View.VISIBLE ? title.getText().toString() : "");
                assertEquals(rows[k][1], text(row, R.id.txt_notiDesc));
                assertEquals(rows[k][2], text(row, R.id.txt_notiDate));
            }

            list.findViewHolderForAdapterPosition(2).itemView.performClick();
            // A promotion opens nothing.
            assertNull(shadowOf(activity).getNextStartedActivity());
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            // An approved order opens the orders screen.
            assertEquals(OrdersTabLayoutActivity.class, shadowOf(shadowOf(activity).getNextStartedActivity()).getIntentClass());
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(FlipTabLayoutActivity.class, shadowOf(next).getIntentClass());
            // An approved running list opens the list in Approved mode.
            assertEquals("Approved", next.getStringExtra("MedicineType"));
            // The notification screen finishes after this tap.
            assertTrue(activity.isFinishing());
        } finally {
            // The default zone is process-wide, so it is restored even if an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    /** Opens the currency's country picker, taps the country and checks that the picker closes. */
    static void chooseCountry(SettingsActivity settings, String country) {
        ((View) settings.findViewById(R.id.tv_currency).getParent()).performClick();
        // Idling commits the fragment transaction, so the picker exists and has a view.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        ListView countries = (ListView) picker.getView();
        int position = 0;
        // This is a linear search by name. A country that is not in the list runs past the end and
        // throws.
        while (!country.equals(countries.getAdapter().getItem(position))) {
            position++;
        }
        countries.performItemClick(null, position, 0);
        // A second idle commits the picker's dismissal before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isAdded());
    }

    @Test
    public void settingsRestyleTheScreensAndSetTheCurrencyPricesShow() {
        signIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Before any choice, the currency is the default symbol.
        assertEquals("\u20b9", text(settings, R.id.tv_currency));
        settings.findViewById(R.id.themeLayout).performClick();
        // Tapping the theme row reveals the colour choices.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.color_full_layout).getVisibility());
        settings.findViewById(R.id.Layout_green).performClick();
        // The chosen theme is stored by name.
        assertEquals("Green", UserPreferenceManager.preferenceGetString("AppliedTheme", ""));
        // the task is rebuilt (home, then settings); the host does not record startActivities, so a new home is started here
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        TypedValue primary = new TypedValue();
        home.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // A new home screen takes its primary colour from the stored theme.
        assertEquals(context.getColor(R.color.primary_green), primary.data);

        // a currency that no locale uses leaves the currency as it was; Japan gives the yen, as Japan's own locale writes it
        chooseCountry(settings, "Maldives");
        assertEquals("\u20b9", text(settings, R.id.tv_currency));
        chooseCountry(settings, "Japan");
        assertEquals("\uffe5", text(settings, R.id.tv_currency));
        // The chosen symbol is also saved for other screens.
        assertEquals("\uffe5", SharedPreferencesActivity.getInstance(context).getCurrency());
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        // The profile shows the saved symbol, then a space, then the credit limit.
        assertEquals("\uffe5 50000", text(profile, R.id.credit_limit));
    }
}
