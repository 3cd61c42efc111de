/*
 * Tests SchemeActivity under Robolectric against the backend that TestSupport starts fresh for
 * each test, checking both the screen and the stored results. Each test calls signIn before it
 * builds the activity, so the preferences and pharmacy 101 are already stored when the screen
 * reads them. The static helpers do the user's part: row lays out a list position, pull fires the
 * refresh listener, swipe feeds touch events and sortBy picks a sort item. The tests then check
 * views, dialogs and toasts, the app's database through DBHelper, and what the backend received
 * (lastRequest) or now holds (runningList).
 */
package com.valsatra.distributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valsatra.distributor.model.ProductEntity;
import com.valsatra.distributor.model.SchemeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import stubs.backend.Backend;

/** Schemes: SchemeActivity's list, its search and sort, Buy (add or update) and the chat action. */
@RunWith(RobolectricTestRunner.class)
public class SchemesTest extends TestSupport {

    /**
     * Returns the text of the TextView with this id inside view, as a String, so it can be
     * compared with assertEquals.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row at an adapter position once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        // Scrolling first makes the list bind the position if it is off screen; until then
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        // Waits until no layout pass is pending and the holder exists, so the next line gets a
        // bound row and not null; waitFor fails the test if this never happens.
        waitFor(() -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pulls the list down and lets go, as SwipeRefreshLayout reports it: spinner on, then its listener. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is the private field that holds the OnRefreshListener the activity set; the
        // view has no getter, so reflection is used to reach it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on before the listener runs, as a real pull does, so the tests can
        // wait for the activity to turn it off again.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Drags a row of the list from its right edge to the left, frame by frame, lets go and lets it settle. */
    static void swipe(Activity activity, RecyclerView list, View row) {
        long time = SystemClock.uptimeMillis();
        // x starts 5 px inside the list's right edge and y at the row's vertical middle, both in
        // the list's own coordinates, because the row's top is measured within the list.
        float x = list.getWidth() - 5, y = row.getTop() + row.getHeight() / 2f;
        // Every event shares the same down time, and the event times step 16 ms per move, about
        // one frame each.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of width/12 carry the finger 10/12 of the list's width to the left; for a
            // 1080 px list it goes from 1075 to 175.
            x -= list.getWidth() / 12f;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
            // A frame is drawn between moves so that anything the row draws or animates per frame
            // keeps up with the finger.
            drawFrame(activity);
        }
        // The finger is lifted 200 ms after the down event, at the last move's position.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y, 0));
        // Fifty rounds of 20 ms looper time and one frame each give the row about a second to
        // finish moving.
        for (int i = 0; i < 50; i++) {
            settle(20);
            drawFrame(activity);
        }
    }

    /** Pharmacy 101's running list stored as the Running tab stores GetRunningList's reply. */
    static void storeRunningList(Backend backend, Context context) {
        // Gson reads the pharmacy's lines from the backend's state into ProductEntity objects; the
        // anonymous TypeToken subclass carries the generic list type.
        ArrayList<ProductEntity> lines = new Gson().fromJson(backend.runningList("101"), new TypeToken<ArrayList<ProductEntity>>() {
        }.getType());
        for (ProductEntity line : lines) {
            // The boolean IsSchemeBenifitProduct is copied into the text field
            // IsSchemeBenifitedProduct, so true becomes "true".
            line.IsSchemeBenifitedProduct = String.valueOf(line.IsSchemeBenifitProduct);
        }
        // With these rows stored, the app finds product 11 already in the running list, and Buy
        // then asks whether to update it.
        new DBHelper(context).AddUpdateProducts(lines);
    }

    /**
     * Finds pharmacy 101's running-list line in the backend for a product: benefit false gives the
     * main line, true gives the free benefit line, and null means there is none. If several lines
     * match, the first one is returned.
     */
    JsonObject line(String productId, boolean benefit) {
        for (JsonElement line : backend.runningList("101")) {
            JsonObject o = line.getAsJsonObject();
            if (o.get("ProductId").getAsString().equals(productId) && o.get("IsSchemeBenifitProduct").getAsBoolean() == benefit) {
                return o;
            }
        }
        return null;
    }

    /**
     * Builds SchemeActivity and waits until its list has an adapter with two rows, the number of
     * schemes the first test finds stored; call it only after signIn.
     */
    SchemeActivity openSchemes() {
        SchemeActivity activity = Robolectric.buildActivity(SchemeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_orderslist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return activity;
    }

    @Test
    public void showsServerSchemesStoredHidesExpiredAndShowsThemOffline() throws Exception {
        signIn();
        SchemeActivity activity = Robolectric.buildActivity(SchemeActivity.class).setup().get();
        // This is checked right after setup, before the looper has delivered the reply, so the
        // loading dialog is still showing.
        assertEquals("Loading..", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        RecyclerView list = activity.findViewById(R.id.recycler_orderslist);
        // Waits until the schemes reply has arrived and the loading dialog has been dismissed.
        waitFor(() -> list.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
        // Both schemes are stored, the expired one included, even though only one shows in full.
        ArrayList<SchemeEntity> stored = new DBHelper(context).getSchemes(false);
        assertEquals(2, stored.size());

        // the expired "Buy 5 get 1 free" (Cough Syrup) is hidden, the live one shows in full
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.view_list_main_content).getVisibility());
        View row = row(list, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_list_main_content).getVisibility());
        assertEquals("Buy 10 get 1 free", text(row, R.id.scheme_name_tv));
        assertEquals("Paracetamol 500mg", text(row, R.id.medicine_name));
        // The cost is 20.00 × 10 = 200.0, and the benefit below is 20.00 × 1 = 20.0.
        assertEquals("Rs.20.00 x 10 (Qty)", text(row, R.id.product_quantity));
        assertEquals("200.0", text(row, R.id.product_cost));
        assertEquals("Paracetamol 500mg", text(row, R.id.benefit_medicine_name));
        assertEquals("Rs.20.00 x 1 (Qty)", text(row, R.id.benefit_quantity));
        assertEquals("20.0", text(row, R.id.benefit_cost));
        SimpleDateFormat wire = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The date is shown as month name, two-digit day and year; parse reads from the start of
        // EndDate, so any text after the seconds is ignored.
        assertEquals(new SimpleDateFormat("MMMM dd, yyyy").format(wire.parse(stored.get(0).EndDate)), text(row, R.id.date_tv));
        assertTrue(text(row, R.id.days_left_tv).matches("(29|30) days left")); // 30 days ahead, less the seconds since

        // a pull reloads and stops; offline it stops on the error, and the screen opens on the stored schemes
        SwipeRefreshLayout pullToRefresh = activity.findViewById(R.id.pullToRefresh);
        // The first pull is made while the server is up: it reloads, and the activity turns the
        // spinner off when the reply comes.
        pull(pullToRefresh);
        waitFor(() -> !pullToRefresh.isRefreshing());
        // With the server stopped, the next reload fails and the activity takes its error path,
        // which shows the toast.
        backend.stop();
        pull(pullToRefresh);
        waitFor(() -> !pullToRefresh.isRefreshing());
        assertEquals("Sorry something went wrong..", ShadowToast.getTextOfLatestToast());
        // A new activity opened with the server down still lists both schemes, read from the
        // database.
        SchemeActivity again = Robolectric.buildActivity(SchemeActivity.class).setup().get();
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.recycler_orderslist)).getAdapter().getItemCount());
    }

    @Test
    public void offlineWithNothingStoredShowsTheEmptyViewAndNoDialog() throws Exception {
        signIn();
        // Every network that Robolectric reports is marked disconnected, so the activity's
        // connectivity check fails before any request is made.
        for (NetworkInfo network : context.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        SchemeActivity activity = Robolectric.buildActivity(SchemeActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_relative).getVisibility());
        // No dialog is left showing: the loading dialog is either never shown or already
        // dismissed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // a pull says so and stops spinning
        SwipeRefreshLayout pullToRefresh = activity.findViewById(R.id.pullToRefresh);
        pull(pullToRefresh);
        assertEquals("Check internet connection", ShadowToast.getTextOfLatestToast());
        // The pull turns the spinner off at once rather than waiting for a reply.
        assertFalse(pullToRefresh.isRefreshing());
    }

    @Test
    public void searchesAndSortsWithEachSchemeOnce() {
        signIn();
        SchemeActivity activity = openSchemes();
        RecyclerView list = activity.findViewById(R.id.recycler_orderslist);
        // A first click opens the search bar and a second one closes it, which brings the list
        // back to both schemes.
        activity.findViewById(R.id.search_layout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_linear).getVisibility());
        ((EditText) activity.findViewById(R.id.search_editText)).setText("paracetamol");
        assertEquals(1, list.getAdapter().getItemCount());
        activity.findViewById(R.id.search_layout).performClick();
        assertEquals(2, list.getAdapter().getItemCount());

        // scheme 21 gets a second, dearer benefit (2 x Cough Syrup at 95.00): the biggest saving
        DBHelper dbHelper = new DBHelper(context);
        ArrayList<SchemeEntity> schemes = dbHelper.getSchemes(false);
        SchemeEntity benefit = new SchemeEntity();
        benefit.Quantity = "2";
        // The new benefit takes its Product from the first benefit of the other stored scheme; its
        // Quantity is text, as the entity stores it.
        benefit.Product = schemes.get(1).SchemeBenifits.get(0).Product;
        schemes.get(0).SchemeBenifits.add(benefit);
        // The change is written back so that the sort reads the added benefit from the database.
        dbHelper.AddUpdateSchemes(schemes);

        sortBy(activity, R.id.saving_value);
        // A scheme with two benefits still gives a single row, so the list keeps two rows after
        // sorting.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Paracetamol 500mg", text(row(list, 0), R.id.medicine_name));
        // Sorting by expiry puts the expired Cough Syrup scheme first and the scheme ending later
        // second.
        sortBy(activity, R.id.expiry_date);
        assertEquals("Cough Syrup 100ml", text(row(list, 0), R.id.medicine_name));
        assertEquals("Paracetamol 500mg", text(row(list, 1), R.id.medicine_name));
    }

    /**
     * Opens the filter popup and calls its click listener directly with the menu item for the
     * given id; getLatestPopupMenu returns the last popup shown, so this depends on
     * filter_layout's click showing one.
     */
    static void sortBy(Activity activity, int item) {
        activity.findViewById(R.id.filter_layout).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void buyAddsTheLineAndItsBenefitUnderTheScheme() {
        signIn();
        SchemeActivity activity = openSchemes();
        RecyclerView list = activity.findViewById(R.id.recycler_orderslist);
        // Buy on the live scheme row opens a quantity dialog set to 10 at 10 × 20.00 = 200.0.
        row(list, 1).findViewById(R.id.buy_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("10", text(dialog.findViewById(android.R.id.content), R.id.quantity_tv));
        assertEquals("200.0", text(dialog.findViewById(android.R.id.content), R.id.price_tv));
        // Lowering the quantity below 10 is refused with a toast, and the quantity stays at 10.
        dialog.findViewById(R.id.minus_layout).performClick();
        assertEquals("Scheme not applicable on this quantity", ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(dialog.findViewById(android.R.id.content), R.id.quantity_tv));

        // The edit icon switches to a typed quantity; 12 is accepted because it is above 10.
        dialog.findViewById(R.id.edit_imageView).performClick();
        ((EditText) dialog.findViewById(R.id.quantity_edittext)).setText("12");
        dialog.findViewById(R.id.add_to_running_list).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Product added to running list", ShadowToast.getTextOfLatestToast());

        JsonObject request = backend.lastRequest("AddRunningList");
        assertEquals("21", request.get("SchemeId").getAsString());
        JsonArray lines = request.getAsJsonArray("ProductDetail");
        assertEquals("12", lines.get(0).getAsJsonObject().get("Quantity").getAsString());
        // The price is 12 × 20.00 = 240, and the second ProductDetail entry is the free unit, with
        // quantity 1 although 12 were bought.
        assertEquals("240", lines.get(0).getAsJsonObject().get("Price").getAsString());
        assertEquals("1", lines.get(1).getAsJsonObject().get("Quantity").getAsString());
        // In the backend, the main line holds 12 units under scheme 21, and a separate benefit
        // line holds the free unit.
        assertEquals("12", line("11", false).get("Quantity").getAsString());
        assertEquals("21", line("11", false).get("SchemeAppliedId").getAsString());
        assertEquals("1", line("11", true).get("Quantity").getAsString());
        // The app has also stored product 11 in its own database.
        assertTrue(new DBHelper(context).CheckProductExists("11"));
        ImageView searchIcon = activity.findViewById(R.id.plus_iv);
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(searchIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void buyingAProductAlreadyRunningUpdatesItsLine() {
        signIn();
        // The running list is stored locally first, so Buy finds product 11 already there and asks
        // before updating it.
        storeRunningList(backend, context);
        SchemeActivity activity = openSchemes();
        row(activity.findViewById(R.id.recycler_orderslist), 1).findViewById(R.id.buy_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Product already exist in running list. Do you want to update with Scheme?",
                text(confirm.findViewById(android.R.id.content), R.id.delete_text));
        // OK closes the confirmation and opens the update dialog, which starts from the scheme's
        // quantity of 10.
        confirm.findViewById(R.id.ok_tv).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertFalse(confirm.isShowing());
        assertEquals("10", text(update.findViewById(android.R.id.content), R.id.quantity_tv));
        assertEquals("Buy 10 get 1 free", text(update.findViewById(android.R.id.content), R.id.scheme_name));
        // Plus raises the quantity from 10 to 11, and the checked box sends IsPrioritize as true.
        update.findViewById(R.id.plus_layout).performClick();
        ((CheckBox) update.findViewById(R.id.priority_checkbox)).setChecked(true);
        update.findViewById(R.id.add_to_running_list).performClick();
        waitFor(() -> !update.isShowing());

        assertEquals("Product Updated", ShadowToast.getTextOfLatestToast());
        JsonObject line = line("11", false);
        assertEquals("11", line.get("Quantity").getAsString());
        // The price is 198 = 11 × 18, using the stored line's own unit price rather than the
        // scheme's 20.00.
        assertEquals("198", line.get("Price").getAsString());
        assertEquals("true", line.get("IsPrioritize").getAsString());
        // the free unit is priced at the line's unit price, 180 / 10
        assertEquals("18.0", backend.lastRequest("UpdateRunningList").getAsJsonArray("ProductDetail").get(1).getAsJsonObject().get("Price").getAsString());
        // The local copy of the line is updated to 11 as well.
        assertEquals("11", new DBHelper(context).getProductMainId("11").Quantity);
    }

    @Test
    public void swipingASchemeOpensItsChat() {
        signIn();
        SchemeActivity activity = openSchemes();
        RecyclerView list = activity.findViewById(R.id.recycler_orderslist);
        View row = row(list, 1);
        swipe(activity, list, row);
        View actions = row.findViewById(R.id.view_list_repo_action_container);
        // After the swipe, the row's content sits to the left by exactly the width of the action
        // container, within half a pixel.
        assertEquals(-actions.getWidth(), row.findViewById(R.id.view_list_main_content).getTranslationX(), 0.5);
        row.findViewById(R.id.view_list_repo_action_chat).performClick();

        // Clicking chat starts ChatActivity, and the shadow records the intent so its extras can
        // be read.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Scheme", chat.getStringExtra("message_type"));
        assertEquals("Buy 10 get 1 free", chat.getStringExtra("scheme_name"));
        assertEquals("Paracetamol 500mg", chat.getStringExtra("scheme_primary_product"));
        assertEquals("Paracetamol 500mg", chat.getStringExtra("scheme_benefit_product"));
    }
}
