/*
 * Robolectric tests that drive the orders screens against the stub backend and the app's own
 * database. They check what each RecyclerView shows before and after a sync, a pull, a search, a
 * swipe or a date filter. Each test signs in, may edit or store backend orders of pharmacy 101,
 * builds the activity with setup(), then waits for background work to change the list. The static
 * helpers share no state. They seed DBHelper, find a tab's fragment view, switch every emulated
 * network off, read row texts after idling the main looper, and replay a pull or a leftward drag
 * the way the widgets receive them.
 */
package com.valsatra.distributor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valsatra.distributor.fragments.ReturnOrdersFragment;
import com.valsatra.distributor.model.OrderEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.backend.Backend;

/** My Orders, credit orders, returns and the full orders list, as OrdersTabLayoutActivity and FullOrdersListActivity show them. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends TestSupport {

    /** Stores the backend's orders of pharmacy 101 with the given ids, as GetOrders would have. */
    static void store(Backend backend, String... orderIds) {
        // Orders are kept in the backend's order, not in the order the ids are given; an id the
        // backend lacks is skipped, and a repeated id still adds its order once.
        ArrayList<OrderEntity> orders = new ArrayList<>();
        for (JsonElement order : backend.orders("101")) {
            if (Arrays.asList(orderIds).contains(order.getAsJsonObject().get("OrderId").getAsString())) {
                orders.add(new Gson().fromJson(order, OrderEntity.class));
            }
        }
        // A fresh DBHelper on the application stores the list, so screens built afterwards can
        // read these orders from the database before any sync answers.
        new DBHelper(RuntimeEnvironment.getApplication()).AddUpdateOrders(orders);
    }

    /**
     * Gives the matching element of backend.orders("101") itself rather than a parsed copy, so the
     * tests' addProperty calls act on what that array holds; null when no order has the id.
     */
    static JsonObject backendOrder(Backend backend, String orderId) {
        for (JsonElement order : backend.orders("101")) {
            if (order.getAsJsonObject().get("OrderId").getAsString().equals(orderId)) {
                return order.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Null when no fragment of the type is attached yet or its view has not been made; returnsTab
     * and the offline test select tab 2 before reading the returns page.
     */
    static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    static void offline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network the manager lists is replaced by a DISCONNECTED one of the same type, so
        // the app's connectivity checks find no connection on any of them.
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(manager).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String iso(Instant instant) {
        // UTC time with milliseconds and no zone suffix; its first 10 characters are the
        // yyyy-MM-dd day, which the date-range test splits on "-".
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC).format(instant);
    }

    /** The rows the list shows, by the text of the given view, after a layout pass. */
    static List<String> shown(RecyclerView list, int textId) {
        // Running 20 ms of queued main-looper work lets pending adapter changes bind and lay out
        // first; only rows attached as children are read, not rows scrolled out of view.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static List<String> orderIds(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (String text : shown(list, R.id.product_id)) {
            // A row reading "Order no : 1003" gives "1003".
            ids.add(text.replace("Order no : ", ""));
        }
        return ids;
    }

    static View returnsTab() {
        // setup() takes the activity through create, start, resume and visible, so its fragments
        // exist and their first loads are under way on return.
        OrdersTabLayoutActivity activity = Robolectric.buildActivity(OrdersTabLayoutActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        return page(activity, ReturnOrdersFragment.class);
    }

    /** Pulls the list down as far as SwipeRefreshLayout needs: it shows its spinner and calls the app's listener. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private, so reflection reads the listener the app set; setRefreshing(true)
        // only shows the spinner and never calls it, which is why it is invoked by hand, and tests
        // then wait for isRefreshing to turn false.
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Drags a row of the list to the left by the given distance and lets go, drawing each step as the display would. */
    static void swipe(Activity activity, RecyclerView list, View row, float distance) {
        long down = SystemClock.uptimeMillis();
        // row.getTop() is relative to the list, so the touch starts in the list's frame, 10 px
        // inside the row's right edge at its vertical middle.
        float x = row.getRight() - 10, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves, 16 ms apart, each a tenth further: with distance 400 the x falls by 40
            // per step and reaches x - 400 on the tenth.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x - distance * step / 10, y, 0));
            drawFrame(activity);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x - distance, y, 0));
    }

    @Test
    public void myOrdersShowsStoredOrdersThenSynced() throws Exception {
        signIn();
        store(backend, "1003");
        OrdersTabLayoutActivity activity;
        synchronized (backend) { // the backend answers once the stored orders show
            activity = Robolectric.buildActivity(OrdersTabLayoutActivity.class).setup().get();
            // Read while the backend is held, the list can hold only the order stored before the
            // activity was built.
            assertEquals(Arrays.asList("1003"), orderIds(page(activity, MyOrdersFragment.class).findViewById(R.id.recycler_orderslist)));
        }
        View page = page(activity, MyOrdersFragment.class);
        RecyclerView list = page.findViewById(R.id.recycler_orderslist);
        // Once the lock is released the sync answers and 1001 joins the list.
        waitFor(() -> orderIds(list).size() == 2);
        assertEquals(Arrays.asList("1001", "1003"), orderIds(list));
        // The database holds three orders while the list shows two, so the screen lists fewer
        // orders than the sync stored.
        assertEquals(3, new DBHelper(context).getOrdersCount());

        // a change the incremental sync would not bring: the pull's full sync brings it, and the spinner stops
        backendOrder(backend, "1001").addProperty("TotalPrice", "999.00");
        SwipeRefreshLayout pull = page.findViewById(R.id.pullToRefresh);
        pullToRefresh(pull);
        // The spinner stops only when the pull's sync has finished, so the new price is in place
        // after this wait.
        waitFor(() -> !pull.isRefreshing());
        // Row 0 is order 1001, its cost shown as "₹ " followed by the backend's TotalPrice text.
        assertEquals("₹ 999.00", shown(list, R.id.cost_tv).get(0));

        // The first click opens the search box and typing filters at once; the second click closes
        // it and both orders come back.
        page.findViewById(R.id.search_layout).performClick();
        ((EditText) page.findViewById(R.id.search_editText)).setText("1003");
        assertEquals(Arrays.asList("1003"), orderIds(list));
        page.findViewById(R.id.search_layout).performClick();
        assertEquals(2, orderIds(list).size());

        View row = list.getChildAt(0);
        swipe(activity, list, row, 400);
        // The row is open only when its main content has moved left by exactly the action
        // container's width; drawing a frame per check lets the settle animation advance.
        waitFor(() -> {
            drawFrame(activity);
            return row.findViewById(R.id.view_list_main_content).getTranslationX() == -row.findViewById(R.id.view_list_repo_action_container).getWidth();
        });
        // The chat action on row 0 opens ChatActivity for order 1001, with message_type "Order".
        row.findViewById(R.id.view_list_repo_action_chat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class, shadowOf(chat).getIntentClass());
        assertEquals("1001", chat.getStringExtra("OrderId"));
        assertEquals("Order", chat.getStringExtra("message_type"));

        assertEquals(View.VISIBLE, page.findViewById(R.id.get_All_orders).getVisibility());
        page.findViewById(R.id.get_All_orders).performClick();
        assertEquals(FullOrdersListActivity.class, shadowOf(shadowOf(activity).getNextStartedActivity()).getIntentClass());

        activity.onBackPressed();
        assertEquals(HomeScreen.class, shadowOf(shadowOf(activity).getNextStartedActivity()).getIntentClass());
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void creditOrdersShowAllStoredCreditOrdersAndTheCreditUsed() throws Exception {
        signIn();
        JsonObject credit = backendOrder(backend, "1002");
        // Order 1002 is dated ten days back before storing; of the three stored orders only it
        // shows on the credit tab.
        credit.addProperty("CreatedDate", iso(Instant.now().minus(10, ChronoUnit.DAYS)));
        store(backend, "1001", "1002", "1003");
        OrdersTabLayoutActivity activity = Robolectric.buildActivity(OrdersTabLayoutActivity.class).setup().get();
        View page = page(activity, MyCreditOrdersFragment.class);
        RecyclerView list = page.findViewById(R.id.recycler_orderslist);
        // Used credit is TotalPrice plus CreditInterest to two decimals in the default locale,
        // after "Rs. ".
        String used = String.format("Rs. %.2f", Double.parseDouble(credit.get("TotalPrice").getAsString())
                + Double.parseDouble(credit.get("CreditInterest").getAsString()));
        // The second pass checks the same list and credit figures after a pull, so a refresh
        // leaves them as they were.
        for (int pull = 0; pull < 2; pull++) {
            assertEquals(Arrays.asList("1002"), orderIds(list));
            assertEquals(used, text(page, R.id.used_credit_tv));
            assertEquals("Rs. 48236.40", text(page, R.id.available_credit_tv));
            SwipeRefreshLayout refresh = page.findViewById(R.id.pullToRefresh);
            pullToRefresh(refresh);
            waitFor(() -> !refresh.isRefreshing());
        }
    }

    @Test
    public void returnOrdersShowTheStoredAndSyncedReturnsAndSearch() throws Exception {
        signIn();
        // Nothing is stored on this first visit, so the single return comes from the sync.
        RecyclerView first = returnsTab().findViewById(R.id.recycler_orderslist);
        waitFor(() -> orderIds(first).size() == 1);
        JsonObject item = backend.returns("101").get(0).getAsJsonObject();
        View row = first.getChildAt(0);
        assertEquals(Arrays.asList("Order no : 1003", "Antiseptic Cream 30g", "2 item(s)", "₹ " + item.get("TotalPrice").getAsString(), "Return approved"),
                Arrays.asList(text(row, R.id.product_id), text(row, R.id.product_name_tv), text(row, R.id.quantity_tv), text(row, R.id.cost_tv), text(row, R.id.orderStatus1)));
        assertEquals(1, new DBHelper(context).getReturnOrders().size());

        // the next visit: the stored return at once, then the incremental sync brings it again, changed
        backend.touch(item);
        SharedPreferencesActivity preferences = SharedPreferencesActivity.getInstance(context);
        // The returns sync mark is read before the second visit; waiting for it to change shows
        // the incremental sync has run and saved a new mark.
        long ticks = preferences.getReturnOrdersLastTimeTicks();
        View page = returnsTab();
        RecyclerView list = page.findViewById(R.id.recycler_orderslist);
        assertEquals(Arrays.asList("1003"), orderIds(list));
        waitFor(() -> preferences.getReturnOrdersLastTimeTicks() != ticks);
        // After that sync the changed return still fills one row, not two.
        assertEquals(Arrays.asList("1003"), orderIds(list));

        SwipeRefreshLayout refresh = page.findViewById(R.id.pullToRefresh);
        pullToRefresh(refresh);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(Arrays.asList("1003"), orderIds(list));

        page.findViewById(R.id.search_layout).performClick();
        ((EditText) page.findViewById(R.id.search_editText)).setText("1001");
        // "1001" matches no return, while "100", part of "1003", keeps its row.
        assertEquals(0, orderIds(list).size());
        ((EditText) page.findViewById(R.id.search_editText)).setText("100");
        assertEquals(1, orderIds(list).size());
    }

    @Test
    public void fullOrdersListFiltersTheLastThirtyDaysAndADateRange() {
        signIn();
        // Order 1003 is dated 40 days back, outside the thirty-day filter but still in the
        // unfiltered list.
        backendOrder(backend, "1003").addProperty("CreatedDate", iso(Instant.now().minus(40, ChronoUnit.DAYS)));
        store(backend, "1001", "1002", "1003");
        FullOrdersListActivity activity = Robolectric.buildActivity(FullOrdersListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_orderslist);
        // Unfiltered, 1003 then 1001 show, and 1002 does not.
        assertEquals(Arrays.asList("1003", "1001"), orderIds(list));

        activity.findViewById(R.id.filter_layout).performClick();
        // The filter menu is a PopupWindow, reached through the application shadow's latest popup.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.month_filter).performClick();
        assertEquals(Arrays.asList("1001"), orderIds(list));

        // a range of one day: the day 1003 was ordered
        String[] day = backendOrder(backend, "1003").get("CreatedDate").getAsString().substring(0, 10).split("-");
        activity.findViewById(R.id.filter_layout).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.between_filter).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The same day goes into both the from and the to picker, so the range is one day long.
        for (int picker : new int[]{R.id.from_date_tv, R.id.to_date_tv}) {
            sheet.findViewById(picker).performClick();
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from zero, hence the minus one: a month part "03" is set as
            // 2.
            dialog.updateDate(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2]));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        sheet.findViewById(R.id.get_reports_layout).performClick();
        assertEquals(Arrays.asList("1003"), orderIds(list));
    }

    @Test
    public void offlineWithNothingStoredLeavesNoLoadingDialog() throws Exception {
        signIn();
        offline(context);
        OrdersTabLayoutActivity activity = Robolectric.buildActivity(OrdersTabLayoutActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // After the failed loads settle, getLatestDialog is null only if no dialog was shown at
        // any point, loading dialogs included.
        settle(100);
        assertEquals(null, ShadowDialog.getLatestDialog());
        View page = page(activity, MyOrdersFragment.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_relative).getVisibility());
        // a pull on each tab says so and stops spinning
        for (Class<? extends Fragment> tab : List.of(MyOrdersFragment.class, MyCreditOrdersFragment.class, ReturnOrdersFragment.class)) {
            SwipeRefreshLayout pull = page(activity, tab).findViewById(R.id.pullToRefresh);
            pullToRefresh(pull);
            // The pull reports the missing connection by toast and the spinner is already off,
            // with no wait needed.
            assertEquals("Check internet connection", ShadowToast.getTextOfLatestToast());
            assertEquals(false, pull.isRefreshing());
        }
    }
}
