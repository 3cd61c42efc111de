/*
 * Tests the running list screen. It opens FlipTabLayoutActivity with a MedicineType extra, finds a
 * tab's page by the fragment argument "number", and waits until the fake backend has seen
 * GetRunningList and the list shows the expected item count. Tests then swipe rows, tap buttons in
 * dialogs, or pull to refresh, and check rows, toasts, the requests and lines the backend holds,
 * and what DBHelper stored. Several tests change backend lines through line(...) before opening
 * the screen so the screen starts from the changed data. Helpers that read rows poll with waitFor
 * because pages are rebuilt after each action.
 */
package com.valsatra.distributor;

import static com.valsatra.distributor.SchemesTest.row;
import static com.valsatra.distributor.SchemesTest.swipe;
import static com.valsatra.distributor.SchemesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The running list screen (FlipTabLayoutActivity): its Running and Approved tabs and their actions. */
@RunWith(RobolectricTestRunner.class)
public class RunningListTest extends TestSupport {

    FlipTabLayoutActivity open(String medicineType) {
        // The "MedicineType" extra chooses the tab the screen shows, and it must equal a tab's
        // "number" argument for tab() to find the page.
        return Robolectric.buildActivity(FlipTabLayoutActivity.class,
                new Intent(context, FlipTabLayoutActivity.class).putExtra("MedicineType", medicineType)).setup().get();
    }

    /** The page of a tab ("Running" or "Approved"). */
    static View tab(FlipTabLayoutActivity activity, String type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A fragment without arguments would throw here, so every fragment the manager holds
            // is taken to be a tab page.
            if (type.equals(fragment.getArguments().getString("number"))) {
                return fragment.getView();
            }
        }
        // Null means no page carries that tab name.
        return null;
    }

    /** The product names the list shows, in order, once it has laid them out; date headers are left out. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // This walks the adapter's full count rather than laid-out children, and rows without a
        // medicine_name view, the date headers, are skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View name = row(list, i).findViewById(R.id.medicine_name);
            if (name != null) {
                names.add(text(row(list, i), R.id.medicine_name));
            }
        }
        return names;
    }

    JsonObject line(String id) {
        for (JsonElement line : backend.runningList("101")) {
            // Only the first line with a matching Id is returned, and null here is how the delete
            // tests check that a line is gone.
            if (line.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return line.getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens the screen on a tab and waits for GetRunningList's reply to be shown. */
    RecyclerView openAndLoad(FlipTabLayoutActivity[] activity, String type, int rows) {
        // The array lets the caller keep the activity while the method returns the list.
        activity[0] = open(type);
        RecyclerView list = tab(activity[0], type).findViewById(R.id.recycler_runinnglist);
        // All three conditions must hold: the request was made, an adapter is set, and its count
        // equals rows, which counts date headers too.
        waitFor(() -> backend.lastRequest("GetRunningList") != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void runningTabShowsStoredThenServerLinesUnderTheirDateAndSwipesToChat() {
        signIn();
        SchemesTest.storeRunningList(backend, context);
        line("501").addProperty("Quantity", "12");
        backend.touch(line("501"));
        FlipTabLayoutActivity activity = open("Running");
        RecyclerView list = tab(activity, "Running").findViewById(R.id.recycler_runinnglist);
        // The three stored items, a date header and two lines, show before any reply.
        assertEquals(3, list.getAdapter().getItemCount());
        // The wait ends only when the server's 12 replaces the stored quantity.
        waitFor(() -> "12 (Qty)".equals(text(row(list, 2), R.id.quantity_tv)));

        assertEquals(line("501").get("ApprovedSlot").getAsString(), text(row(list, 0), R.id.date_tv));
        View paracetamol = row(list, 1), amoxicillin = row(list, 2);
        assertEquals("Paracetamol 500mg", text(paracetamol, R.id.medicine_name));
        assertEquals("10 (Qty)", text(paracetamol, R.id.quantity_tv));
        assertEquals(View.VISIBLE, paracetamol.findViewById(R.id.scheme_layout).getVisibility());
        assertEquals("1", text(paracetamol, R.id.scheme_benefit_quantity));
        // Paracetamol's scheme benefit is one unit, shown with its price.
        assertEquals("Rs.20.0", text(paracetamol, R.id.scheme_benefit_total_price));
        assertEquals(View.GONE, paracetamol.findViewById(R.id.priority_image).getVisibility());
        assertEquals("Amoxicillin 250mg", text(amoxicillin, R.id.medicine_name));
        assertEquals(View.VISIBLE, amoxicillin.findViewById(R.id.priority_image).getVisibility());
        assertEquals(View.GONE, amoxicillin.findViewById(R.id.scheme_layout).getVisibility());

        swipe(activity, list, row(list, 0));
        // Swiping the date header must not slide the next row's content.
        assertEquals(0, row(list, 1).findViewById(R.id.view_list_main_content).getTranslationX(), 0);
        swipe(activity, list, amoxicillin);
        View actions = amoxicillin.findViewById(R.id.view_list_repo_action_container);
        // A swiped row's content moves left by exactly the width of its action buttons, within
        // half a pixel.
        assertEquals(-actions.getWidth(), amoxicillin.findViewById(R.id.view_list_main_content).getTranslationX(), 0.5);
        amoxicillin.findViewById(R.id.view_list_repo_action_chat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Product", chat.getStringExtra("message_type"));
        assertEquals("Amoxicillin 250mg", chat.getStringExtra("text_message"));
        // The chat extras carry the server's quantity of 12, not the stored one.
        assertEquals("12", chat.getStringExtra("medicine_quantity"));
        assertEquals("600.00", chat.getStringExtra("medicine_price"));
        assertEquals("true", chat.getStringExtra("medicine_priority"));
    }

    @Test
    public void approvedTabCountsItsLinesAndShowsTheirDetails() throws Exception {
        signIn();
        FlipTabLayoutActivity[] activity = new FlipTabLayoutActivity[1];
        RecyclerView list = openAndLoad(activity, "Approved", 2);
        View page = tab(activity[0], "Approved");
        // The count shows one approved line while the adapter holds two items, and the first
        // item's date is hidden on this tab.
        assertEquals("( 1 )", text(page, R.id.count_number));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.date_tv).getVisibility());
        View row = row(list, 1);
        assertEquals("Antiseptic Cream 30g", text(row, R.id.medicine_name));
        row.findViewById(R.id.view_list_main_content).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Antiseptic Cream 30g", text(details.findViewById(android.R.id.content), R.id.search_tv));
        assertEquals("5", text(details.findViewById(android.R.id.content), R.id.quantity_tv));
        assertEquals("200.00", text(details.findViewById(android.R.id.content), R.id.price_tv));
        details.findViewById(R.id.add_to_running_list).performClick();
        // The dialog's add button closes the details dialog.
        assertFalse(details.isShowing());

        // a line approved since is counted after a pull; each approved line is stored once, however often it comes
        backend.touch(line("501")).addProperty("IsApproved", "true");
        SchemesTest.pull(page.findViewById(R.id.pullToRefresh));
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("( 2 )", text(page, R.id.count_number));
        // Only two approved lines are stored even though the first is sent again on every pull.
        assertEquals(2, new DBHelper(context).getApprovedOrders().size());

        // a pull that meets a network error stops spinning
        backend.stop();
        SwipeRefreshLayout pullToRefresh = page.findViewById(R.id.pullToRefresh);
        SchemesTest.pull(pullToRefresh);
        waitFor(() -> !pullToRefresh.isRefreshing());
        // offline a pull says so and stops spinning
        OrdersTest.offline(context);
        SchemesTest.pull(pullToRefresh);
        // Offline, the toast and stopped spinner happen at once, so no wait is needed.
        assertEquals("Check internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(pullToRefresh.isRefreshing());
    }

    @Test
    public void addsAProductFromTheSearchRow() {
        signIn();
        FlipTabLayoutActivity[] activity = new FlipTabLayoutActivity[1];
        RecyclerView list = openAndLoad(activity, "Running", 3);
        View page = tab(activity[0], "Running");
        page.findViewById(R.id.add_medicine).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_linear).getVisibility());
        ListView results = page.findViewById(R.id.mListView);
        // The search list first offers five products, and typing "vitamin" narrows the laid-out
        // rows to one.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 5);
        ((EditText) page.findViewById(R.id.search_editText)).setText("vitamin");
        waitFor(() -> results.getChildCount() == 1);
        results.performItemClick(results.getChildAt(0), 0, 0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Vitamin C Chewable", text(dialog.findViewById(android.R.id.content), R.id.search_tv));
        assertEquals("1", text(dialog.findViewById(android.R.id.content), R.id.quantity_tv));
        // The edit icon shows the quantity field, which replaces the default quantity of 1 with 3.
        dialog.findViewById(R.id.edit_imageView).performClick();
        ((EditText) dialog.findViewById(R.id.quantity_edittext)).setText("3");
        dialog.findViewById(R.id.add_to_running_list).performClick();
        waitFor(() -> !dialog.isShowing());

        assertEquals("Product added to running list", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.search_linear).getVisibility());
        assertTrue(names(list).contains("Vitamin C Chewable"));
        // The backend's last running-list line is taken as the one just added, for product 15.
        JsonObject added = backend.runningList("101").get(backend.runningList("101").size() - 1).getAsJsonObject();
        assertEquals("15", added.get("ProductId").getAsString());
        assertEquals("3", added.get("Quantity").getAsString());
        assertEquals("105", added.get("Price").getAsString());
        // The product is also stored locally after the add.
        assertTrue(new DBHelper(context).CheckProductExists("15"));
    }

    @Test
    public void editsASwipedLinesQuantityAndPriority() {
        signIn();
        FlipTabLayoutActivity[] activity = new FlipTabLayoutActivity[1];
        RecyclerView list = openAndLoad(activity, "Running", 3);
        View paracetamol = row(list, 1);
        swipe(activity[0], list, paracetamol);
        paracetamol.findViewById(R.id.view_list_repo_action_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("10", text(dialog.findViewById(android.R.id.content), R.id.quantity_tv));
        dialog.findViewById(R.id.minus_layout).performClick();
        // At this quantity the minus tap leaves 10 unchanged.
        assertEquals("10", text(dialog.findViewById(android.R.id.content), R.id.quantity_tv));
        dialog.findViewById(R.id.edit_imageView).performClick();
        ((EditText) dialog.findViewById(R.id.quantity_edittext)).setText("20");
        ((CheckBox) dialog.findViewById(R.id.priority_checkbox)).setChecked(true);
        dialog.findViewById(R.id.add_to_running_list).performClick();
        waitFor(() -> !dialog.isShowing());

        assertEquals("Product Updated", ShadowToast.getTextOfLatestToast());
        // the rebuilt page shows the new quantity, star and benefit at once
        View edited = paracetamolRow(activity[0], "20 (Qty)");
        assertEquals(View.VISIBLE, edited.findViewById(R.id.priority_image).getVisibility());
        // Doubling the quantity from 10 to 20 raises the scheme benefit from 1 unit to 2, and the
        // update names scheme 21.
        assertEquals("2", text(edited, R.id.scheme_benefit_quantity));
        assertEquals("21", backend.lastRequest("UpdateRunningList").get("SchemeId").getAsString());
        // the free unit sent is priced at the line's unit price, 180 / 10
        assertEquals("18.0", backend.lastRequest("UpdateRunningList").getAsJsonArray("ProductDetail").get(1).getAsJsonObject().get("Price").getAsString());
        assertEquals("20", line("502").get("Quantity").getAsString());
        // The line's price is 20 units times the unit price of 180 / 10, which is 360.
        assertEquals("360", line("502").get("Price").getAsString());
        assertEquals("true", line("502").get("IsPrioritize").getAsString());
        assertEquals("20", new DBHelper(context).getProductMainId("11").Quantity);
        assertEquals("true", new DBHelper(context).getProductMainId("11").IsPrioritize);
    }

    /** Paracetamol's row on the Running page as it is rebuilt, once it shows the quantity. */
    static View paracetamolRow(FlipTabLayoutActivity activity, String quantity) {
        View[] row = new View[1];
        waitFor(() -> {
            // The list is looked up again on every poll because the page is rebuilt and an earlier
            // reference can go stale.
            RecyclerView list = tab(activity, "Running").findViewById(R.id.recycler_runinnglist);
            if (list.getAdapter() == null || !names(list).contains("Paracetamol 500mg")) {
                return false;
            }
            // names() skips headers, so one is added for the single date header above the lines.
            // This works only while one header comes first.
            row[0] = row(list, 1 + names(list).indexOf("Paracetamol 500mg"));
            return quantity.equals(text(row[0], R.id.quantity_tv));
        });
        return row[0];
    }

    /** Swipes the line at the position, deletes it and confirms; waits for the screen to reload. */
    RecyclerView delete(FlipTabLayoutActivity activity, RecyclerView list, int position) {
        View row = row(list, position);
        swipe(activity, list, row);
        row.findViewById(R.id.view_list_repo_action_delete).performClick();
        // The first dialog asks for confirmation, and its ok button starts the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv).performClick();
        // After confirming, the latest dialog is the progress dialog, which stays open until the
        // delete finishes.
        ProgressDialog deleting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deleting product..", shadowOf(deleting).getMessage());
        waitFor(() -> !deleting.isShowing());
        assertEquals("Product Deleted", ShadowToast.getTextOfLatestToast());
        // The list is looked up again because the page is rebuilt after the delete, and two items
        // remain: the header and Amoxicillin.
        RecyclerView reloaded = tab(activity, "Running").findViewById(R.id.recycler_runinnglist);
        waitFor(() -> reloaded.getAdapter() != null && reloaded.getAdapter().getItemCount() == 2);
        return reloaded;
    }

    @Test
    public void deletesASwipedLineWithItsBenefit() {
        signIn();
        FlipTabLayoutActivity[] activity = new FlipTabLayoutActivity[1];
        RecyclerView list = openAndLoad(activity, "Running", 3);
        list = delete(activity[0], list, 1);

        assertEquals(List.of("Amoxicillin 250mg"), names(list));
        assertNull(line("502"));
        assertNull(line("503"));
        // The local product row for 11 is removed too.
        assertFalse(new DBHelper(context).CheckProductExists("11"));
    }

    @Test
    public void deletesALineWithASchemeButNoAppliedBenefit() {
        signIn();
        line("502").addProperty("IsSchemeApplied", "false");
        line("503").addProperty("PharmacyId", "999");
        FlipTabLayoutActivity[] activity = new FlipTabLayoutActivity[1];
        RecyclerView list = openAndLoad(activity, "Running", 3);
        list = delete(activity[0], list, 1);

        assertEquals(List.of("Amoxicillin 250mg"), names(list));
        assertNull(line("502"));
    }

    @Test
    public void searchingAProductRunningWithoutItsSchemeOpensItsUpdate() {
        signIn();
        JsonObject paracetamol = line("502");
        // Paracetamol now carries no scheme at all, and 503 is moved out of this pharmacy.
        paracetamol.addProperty("IsSchemeApplied", "false");
        paracetamol.addProperty("SchemeAppliedId", "0");
        paracetamol.remove("Scheme");
        line("503").addProperty("PharmacyId", "999");
        FlipTabLayoutActivity[] activity = new FlipTabLayoutActivity[1];
        openAndLoad(activity, "Running", 3);
        View page = tab(activity[0], "Running");
        page.findViewById(R.id.add_medicine).performClick();
        ListView results = page.findViewById(R.id.mListView);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 5);
        ((EditText) page.findViewById(R.id.search_editText)).setText("paracetamol");
        waitFor(() -> results.getChildCount() == 1);
        results.performItemClick(results.getChildAt(0), 0, 0);
        // Picking a product already running opens a prompt, and its ok button leads to that line's
        // update dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv).performClick();

        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("10", text(update.findViewById(android.R.id.content), R.id.quantity_tv));
        // The update dialog starts from the line's 10 units and shows no scheme section.
        assertEquals(View.GONE, update.findViewById(R.id.scheme_layout).getVisibility());
        update.findViewById(R.id.plus_layout).performClick();
        update.findViewById(R.id.add_to_running_list).performClick();
        waitFor(() -> !update.isShowing());
        // The plus tap takes 10 to 11, and the wait ends once the rebuilt row shows it.
        paracetamolRow(activity[0], "11 (Qty)");
    }
}
