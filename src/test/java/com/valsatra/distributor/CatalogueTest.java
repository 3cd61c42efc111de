/*
 * Robolectric tests that drive the catalogue screen, the product details screen and their
 * add-to-running-list dialogs the way a user would. Each test signs in, opens the screen against
 * the stubbed backend and waits for the sync. It then acts through clicks, chips, the sort popup,
 * search or a pull-to-refresh gesture. Results are checked three ways: in the grid rows, in the
 * backend's running list for pharmacy "101", and in the local DBHelper tables. The helpers share
 * the catalogue and grid fields, so openCatalogue must run before row, shown, tapChip or sort.
 */
package com.valsatra.distributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valsatra.distributor.model.CategoryProductEntity;
import com.valsatra.distributor.model.ProductEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The catalogue, product details, and adding to and updating the running list from them. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends TestSupport {

    /**
     * The five seeded product names in alphabetical order, the catalogue's default A to Z view.
     */
    static final List<String> A_TO_Z = List.of("Amoxicillin 250mg", "Antiseptic Cream 30g", "Cough Syrup 100ml",
            "Paracetamol 500mg", "Vitamin C Chewable");

    /**
     * Set by openCatalogue or by a test that builds the activity itself, and read by the row, chip
     * and sort helpers.
     */
    CategoriesActivity catalogue;
    RecyclerView grid;

    /** Opens the catalogue (the home tile starts it with no extras) and waits until the sync has shown the seed. */
    void openCatalogue() {
        catalogue = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        grid = catalogue.findViewById(R.id.recyclerview);
        LinearLayout manufacturers = catalogue.findViewById(R.id.manufacturersLayout);
        // Five rows and three manufacturer chips (the "All" chip plus two manufacturers) mean both
        // the products and the manufacturers from the sync are on screen.
        waitFor(() -> shown().size() == 5 && manufacturers.getChildCount() == 3);
    }

    /** The product names in the grid, the grid laid out whole as if scrolled through. */
    List<String> shown() {
        // An exact 720 px width with an unspecified height lets the RecyclerView lay out every row
        // as a child, so getChildAt reaches all products and not only a screenful.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 720, grid.getMeasuredHeight());
        List<String> names = new ArrayList<>();
        // A hidden grid yields an empty list even if it still holds stale children.
        for (int i = 0; grid.getVisibility() == View.VISIBLE && i < grid.getChildCount(); i++) {
            names.add(text(grid.getChildAt(i), R.id.product_name));
        }
        return names;
    }

    View row(String name) {
        // Lays the grid out first so the children searched below match the current adapter
        // contents.
        shown();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i), R.id.product_name).equals(name)) {
                return grid.getChildAt(i);
            }
        }
        // Fails the test with the missing name instead of returning null for a later click.
        throw new AssertionError("no row " + name);
    }

    /** Opens the details of a product as its grid row does. */
    CategoryDetailsActivity openDetails(String name) {
        row(name).findViewById(R.id.product_rel_layout).performClick();
        // Takes the intent the row click recorded, so the check below proves the click started the
        // details screen.
        Intent intent = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(CategoryDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from that intent hands it the same extras the app passed.
        return Robolectric.buildActivity(CategoryDetailsActivity.class, intent).setup().get();
    }

    static List<String> chips(ViewGroup row) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            names.add(text(row.getChildAt(i), R.id.cat_name));
        }
        return names;
    }

    void tapChip(int rowId, String name) {
        ViewGroup row = catalogue.findViewById(rowId);
        // The name must be one of the row's chip labels; the click goes to the chip's cat_layout,
        // the view that holds its listener.
        row.getChildAt(chips(row).indexOf(name)).findViewById(R.id.cat_layout).performClick();
    }

    void sort(int itemId) {
        catalogue.findViewById(R.id.filter_layout).performClick();
        // Opening the filter layout shows the sort popup; calling its listener with the item found
        // by id stands in for the user choosing it.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The pharmacy's running-list line of a product on the backend (its scheme's benefit line if asked). */
    JsonObject backendLine(String productId, boolean benefit) {
        // Lines are matched on product id and on the benefit flag text, "true" or "false", because
        // a scheme's free line shares the product id of the line it belongs to.
        for (int i = 0; i < backend.runningList("101").size(); i++) {
            JsonObject line = backend.runningList("101").get(i).getAsJsonObject();
            if (line.get("ProductId").getAsString().equals(productId)
                    && line.get("IsSchemeBenifitedProduct").getAsString().equals(String.valueOf(benefit))) {
                return line;
            }
        }
        // Null means the backend has no such line; tests assert this when no benefit line may
        // exist.
        return null;
    }

    /** Stores the backend's running list in the app, as GetRunningList does. */
    void storeRunningList() {
        // Parsing the backend array straight into ProductEntity rows puts the products in the
        // local running list, so buying one of them asks whether to update instead of adding.
        new DBHelper(context).AddUpdateProducts(new ArrayList<>(Arrays.asList(
                new Gson().fromJson(backend.runningList("101"), ProductEntity[].class))));
    }

    /** Pulls the grid down past the refresh distance, as a finger would; the display then draws a frame. */
    static void pullToRefresh(CategoriesActivity activity) {
        SwipeRefreshLayout layout = activity.findViewById(R.id.pullToRefresh);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The finger goes down 10 px from the top, centred horizontally, so the layout can start a
        // pull from its top edge.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves go down in 40 px steps from 10 to 1170, with event times rising by the same
        // amounts, so the layout sees a steady drag well past its trigger distance.
        for (int y = 10; y <= 1200; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        // Fails here when the gesture did not start a refresh, rather than later in a wait that
        // never ends.
        assertTrue(layout.isRefreshing());
        drawFrame(activity);
    }

    @Test
    public void browseShowsTheStoredProductsAtOnceThenTheSyncedCatalogueAndRefreshReloadsIt() {
        signIn();
        CategoryProductEntity stored = new CategoryProductEntity();
        stored.ProductId = "15";
        stored.Name = "Vitamin C Chewable";
        stored.MaxRetailPrice = "35.00";
        stored.Schemes = new ArrayList<>();
        // A catalogue product stored before the screen exists, to show that the grid is filled
        // from the database during create.
        new DBHelper(context).AddUpdateCategoryProducts(stored);
        ActivityController<CategoriesActivity> controller = Robolectric.buildActivity(CategoriesActivity.class).create();
        catalogue = controller.get();
        grid = catalogue.findViewById(R.id.recyclerview);
        // Only create has run: the single stored product is already shown, before the sync
        // replaces it.
        assertEquals(List.of("Vitamin C Chewable"), shown());
        controller.start().postCreate(null).resume().visible();

        LinearLayout manufacturers = catalogue.findViewById(R.id.manufacturersLayout);
        // The sync has then delivered all five products and both manufacturers.
        waitFor(() -> shown().size() == 5 && manufacturers.getChildCount() == 3);
        assertEquals(A_TO_Z, shown());
        assertEquals(List.of("All Category Products", "Tablets", "Syrups", "Ointments"),
                chips(catalogue.findViewById(R.id.categoriesLayout)));
        assertEquals(List.of("All Manufacturer Products", "Sun Remedies", "Acme Labs"), chips(manufacturers));
        DBHelper dbHelper = new DBHelper(context);
        // The chip rows and the stored tables agree: three categories, two manufacturers and five
        // products under the "AtoZ" key.
        assertEquals(3, dbHelper.getCategories().size());
        assertEquals(2, dbHelper.getManufacturers().size());
        assertEquals(5, dbHelper.getCategoryProducts("AtoZ").size());

        // Renames product 12 on the backend only, so the new name can appear solely through the
        // refresh.
        backend.touch(backend.product("12")).addProperty("Name", "Cough Syrup 200ml");
        SwipeRefreshLayout swipe = catalogue.findViewById(R.id.pullToRefresh);
        pullToRefresh(catalogue);
        waitFor(() -> {
            drawFrame(catalogue);
            // Frames are drawn while waiting so the spinner's end and the reloaded grid become
            // visible.
            return !swipe.isRefreshing() && shown().contains("Cough Syrup 200ml");
        });
        tapChip(R.id.categoriesLayout, "All Category Products");
        assertEquals(List.of("Amoxicillin 250mg", "Antiseptic Cream 30g", "Cough Syrup 200ml", "Paracetamol 500mg",
                "Vitamin C Chewable"), shown());
        // Still four category chips after the reload, so refreshing rebuilt the row and did not
        // append a second set.
        assertEquals(4, chips(catalogue.findViewById(R.id.categoriesLayout)).size());
    }

    @Test
    public void chipsFilterByCategoryAndAfterTheSwitchByManufacturer() {
        signIn();
        openCatalogue();
        tapChip(R.id.categoriesLayout, "Tablets");
        // The Tablets chip narrows the grid to the three tablet products, in this order rather
        // than A to Z.
        assertEquals(List.of("Paracetamol 500mg", "Amoxicillin 250mg", "Vitamin C Chewable"), shown());

        // The switch hides the category row and shows the manufacturer row, so manufacturer chips
        // can be tapped.
        catalogue.findViewById(R.id.customSwitch).performClick();
        assertEquals(View.GONE, catalogue.findViewById(R.id.hsv_categories).getVisibility());
        assertEquals(View.VISIBLE, catalogue.findViewById(R.id.hsv_manufacturers).getVisibility());
        tapChip(R.id.manufacturersLayout, "Acme Labs");
        assertEquals(List.of("Cough Syrup 100ml", "Amoxicillin 250mg"), shown());
        tapChip(R.id.manufacturersLayout, "All Manufacturer Products");
        // The manufacturer "All" chip restores the full A to Z list.
        assertEquals(A_TO_Z, shown());
    }

    @Test
    public void sortsByPriceAndShowsTrendingForTheChosenChip() {
        signIn();
        openCatalogue();
        sort(R.id.price_low_to_high);
        // Ascending by price; the seed has no two equal prices, so reversing this list gives the
        // exact high-to-low order.
        List<String> byPrice = new ArrayList<>(List.of("Paracetamol 500mg", "Vitamin C Chewable", "Antiseptic Cream 30g",
                "Amoxicillin 250mg", "Cough Syrup 100ml"));
        assertEquals(byPrice, shown());
        sort(R.id.proce_high_to_low);
        Collections.reverse(byPrice);
        assertEquals(byPrice, shown());

        // the most ordered first: 22 of Paracetamol, 18 of the syrup, 12 of Vitamin C, 10 of the cream, 5 of Amoxicillin
        sort(R.id.trending);
        // Trending comes from the backend, so the order is waited for rather than asserted at
        // once.
        waitFor(() -> shown().equals(List.of("Paracetamol 500mg", "Cough Syrup 100ml", "Vitamin C Chewable",
                "Antiseptic Cream 30g", "Amoxicillin 250mg")));
        tapChip(R.id.categoriesLayout, "Tablets");
        // Choosing a chip under trending keeps the trending order within the category: 22, then
        // 12, then 5 ordered.
        waitFor(() -> shown().equals(List.of("Paracetamol 500mg", "Vitamin C Chewable", "Amoxicillin 250mg")));
    }

    @Test
    public void searchShowsTheMatchingProductsAndClosingItShowsAllAgain() {
        signIn();
        openCatalogue();
        catalogue.findViewById(R.id.search_layout).performClick();
        EditText search = catalogue.findViewById(R.id.search_editText);
        // One letter still shows all five, Amoxicillin included though it has no s.
        search.setText("S");
        assertEquals(A_TO_Z, shown());
        // "SYR" finds "Cough Syrup 100ml", so matching ignores case.
        search.setText("SYR");
        assertEquals(List.of("Cough Syrup 100ml"), shown());

        // A second click on the search icon closes the bar and brings back the whole list.
        catalogue.findViewById(R.id.search_layout).performClick();
        assertEquals(View.GONE, catalogue.findViewById(R.id.search_linear).getVisibility());
        assertEquals(A_TO_Z, shown());

        // a search leaves the catalogue's own list whole: "All" shows it during the next one
        catalogue.findViewById(R.id.search_layout).performClick();
        search.setText("SYR");
        tapChip(R.id.categoriesLayout, "All Category Products");
        assertEquals(A_TO_Z, shown());
    }

    /** Minus at the scheme quantity is refused, and quantity and price stay together. */
    static void assertRefusedMinusKeepsThePrice(Dialog dialog) {
        // The price is read before the click so the check below proves the refused minus left it
        // unchanged.
        String price = text(dialog.getWindow().getDecorView(), R.id.price_tv);
        click(dialog, R.id.minus_layout);
        assertEquals("Scheme not applicable on this quantity", ShadowToast.getTextOfLatestToast());
        // 10 is the scheme's buy quantity, so the dialog will not go below it while the scheme
        // applies.
        assertEquals("10", text(dialog.getWindow().getDecorView(), R.id.quantity_tv));
        assertEquals(price, text(dialog.getWindow().getDecorView(), R.id.price_tv));
    }

    @Test
    public void buyingAProductWithALiveSchemeStoresItsLineAndTheBenefitLine() {
        signIn();
        openCatalogue();
        // The row's buy button opens the quantity dialog directly, because the product is not yet
        // in the running list.
        row("Paracetamol 500mg").findViewById(R.id.buy_now_rel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Paracetamol 500mg", text(dialog.getWindow().getDecorView(), R.id.search_tv));
        LinearLayout schemes = dialog.findViewById(R.id.scheme_layout);
        // The live scheme is listed in the dialog, and the quantity starts at its buy quantity of
        // 10.
        assertEquals("Buy 10 get 1 free", text(schemes.getChildAt(1), R.id.scheme_name));
        assertEquals("10", text(dialog.getWindow().getDecorView(), R.id.quantity_tv));
        assertRefusedMinusKeepsThePrice(dialog);
        click(dialog, R.id.plus_layout);
        // Plus raises the quantity to 11, and the price follows: 11 × 20.00 = 220.
        assertEquals("220", text(dialog.getWindow().getDecorView(), R.id.price_tv));
        click(dialog, R.id.priority_checkbox);
        click(dialog, R.id.add_to_running_list);

        waitForToast("Product added to running list");
        assertFalse(dialog.isShowing());
        // Two backend lines come from one add: the product line with quantity 11, price 220,
        // priority and scheme 21, and a benefit line tagged with the same scheme.
        JsonObject line = backendLine("11", false);
        assertEquals("11", line.get("Quantity").getAsString());
        assertEquals("220", line.get("Price").getAsString());
        assertEquals("true", line.get("IsPrioritize").getAsString());
        assertEquals("21", line.get("SchemeAppliedId").getAsString());
        assertEquals("21", backendLine("11", true).get("SchemeAppliedId").getAsString());
        DBHelper dbHelper = new DBHelper(context);
        assertEquals("11", dbHelper.getProductMainId("11").Quantity);
        // The local benefit row, found by scheme id, carries the id the backend gave its line.
        assertEquals(backendLine("11", true).get("Id").getAsString(), dbHelper.getProductBySchemeId("21").Id);
    }

    @Test
    public void updatingAProductAlreadyInTheRunningListStoresTheNewQuantityAndPriority() {
        signIn();
        storeRunningList();
        openCatalogue();
        row("Amoxicillin 250mg").findViewById(R.id.buy_now_rel).performClick();
        // The product is already in the stored running list, so the buy button asks to confirm an
        // update first.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Product already exist in running list. Do you want to update?",
                text(confirm.getWindow().getDecorView(), R.id.delete_text));
        click(confirm, R.id.ok_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // shown in the screen's window: without its token the system refuses to show a dialog
        assertNotNull(dialog.getWindow().getAttributes().token);
        // The edit dialog starts from the stored line: quantity 10 with priority checked.
        assertEquals("10", text(dialog.getWindow().getDecorView(), R.id.quantity_tv));
        assertTrue(((CheckBox) dialog.findViewById(R.id.priority_checkbox)).isChecked());
        // Minus lowers the quantity to 9, and the priority click unchecks it.
        click(dialog, R.id.minus_layout);
        click(dialog, R.id.priority_checkbox);
        click(dialog, R.id.add_to_running_list);

        // The confirm dialog must be gone as well as the edit dialog.
        waitForToast("Product Updated");
        assertFalse(confirm.isShowing());
        JsonObject line = backendLine("13", false);
        assertEquals("9", line.get("Quantity").getAsString());
        // 540 is 9 units at 60, the price the updated Amoxicillin line is sent with.
        assertEquals("540", line.get("Price").getAsString());
        assertEquals("false", line.get("IsPrioritize").getAsString());
        ProductEntity stored = new DBHelper(context).getProductMainId("13");
        assertEquals("9", stored.Quantity);
        assertEquals("false", stored.IsPrioritize);

        // a line with a scheme: its free unit is priced at the line's unit price, 180 / 10
        row("Paracetamol 500mg").findViewById(R.id.buy_now_rel).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.ok_tv);
        Dialog scheme = ShadowDialog.getLatestDialog();
        click(scheme, R.id.plus_layout);
        click(scheme, R.id.add_to_running_list);
        // The second update is done once the backend line shows 11 Paracetamol.
        waitFor(() -> "11".equals(backendLine("11", false).get("Quantity").getAsString()));
        // The benefit line is the second entry of the request's ProductDetail array, after the
        // product line.
        JsonObject benefit = backend.lastRequest("UpdateRunningList").getAsJsonArray("ProductDetail").get(1).getAsJsonObject();
        assertEquals("1", benefit.get("Quantity").getAsString());
        assertEquals("18.0", benefit.get("Price").getAsString());
    }

    @Test
    public void productDetailsShowTheProductItsCategoriesAndLiveSchemesAndChatAboutIt() {
        signIn();
        openCatalogue();
        CategoryDetailsActivity details = openDetails("Paracetamol 500mg");
        View screen = details.getWindow().getDecorView();
        assertEquals("Paracetamol 500mg", text(screen, R.id.medicine_name));
        assertEquals("Sun Remedies", text(screen, R.id.medicine_manufacturer));
        // The screen shows the price with a rupee sign, while the chat extra below carries the
        // bare "20.00".
        assertEquals("\u20b9 20.00", text(screen, R.id.medicine_price));
        assertEquals(List.of("Tablets"), chips(details.findViewById(R.id.categoriesLayout)));
        LinearLayout schemes = details.findViewById(R.id.schemes_layout);
        // The live scheme is the last child of the schemes layout.
        assertEquals("Buy 10 get 1 free", text(schemes.getChildAt(schemes.getChildCount() - 1), R.id.scheme_name));
        details.findViewById(R.id.bottom_layout).performClick();
        // The bottom bar opens the same quantity dialog, with the same minus rule as the
        // catalogue.
        assertRefusedMinusKeepsThePrice(ShadowDialog.getLatestDialog());

        details.findViewById(R.id.chat_layout).performClick();
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is started about this product with its name and price as extras.
        assertEquals("Product", chat.getStringExtra("message_type"));
        assertEquals("Paracetamol 500mg", chat.getStringExtra("text_message"));
        assertEquals("20.00", chat.getStringExtra("medicine_price"));
    }

    @Test
    public void addingFromDetailsSendsATypedQuantityAndNoExpiredScheme() {
        signIn();
        openCatalogue();
        CategoryDetailsActivity details = openDetails("Cough Syrup 100ml");
        // The syrup's scheme has expired, so neither the details screen nor the dialog shows a
        // scheme.
        assertEquals(View.GONE, details.findViewById(R.id.schemes_layout).getVisibility());
        details.findViewById(R.id.bottom_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.scheme_layout).getVisibility());
        // The edit icon switches to a typed quantity field, so any number can be entered in place
        // of plus and minus.
        click(dialog, R.id.edit_imageView);
        ((EditText) dialog.findViewById(R.id.quantity_edittext)).setText("4");
        click(dialog, R.id.add_to_running_list);

        waitForToast("Product added to running list");
        JsonObject line = backendLine("12", false);
        assertEquals("4", line.get("Quantity").getAsString());
        // 4 units at 95 each give 380.
        assertEquals("380", line.get("Price").getAsString());
        // No scheme is sent: the applied id is "0", there is no benefit line and the request has
        // no SchemeId.
        assertEquals("0", line.get("SchemeAppliedId").getAsString());
        assertNull(backendLine("12", true));
        assertNull(backend.lastRequest("AddRunningList").get("SchemeId"));
        assertEquals("4", new DBHelper(context).getProductMainId("12").Quantity);
    }

    @Test
    public void updatingFromDetailsChangesTheLineAndKeepsItsSchemeBenefit() {
        signIn();
        // Puts Paracetamol's stored line (10 units for 180, with its benefit line) in the local
        // running list, so the details add becomes an update.
        storeRunningList();
        openCatalogue();
        CategoryDetailsActivity details = openDetails("Paracetamol 500mg");
        details.findViewById(R.id.bottom_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm, R.id.ok_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("10", text(dialog.getWindow().getDecorView(), R.id.quantity_tv));
        assertEquals("Buy 10 get 1 free", text(dialog.getWindow().getDecorView(), R.id.scheme_name));
        click(dialog, R.id.plus_layout);
        click(dialog, R.id.add_to_running_list);

        waitForToast("Product Updated");
        assertFalse(confirm.isShowing());
        JsonObject line = backendLine("11", false);
        assertEquals("11", line.get("Quantity").getAsString());
        // The line is repriced at its stored unit price: 11 × (180 / 10) = 198.
        assertEquals("198", line.get("Price").getAsString());
        // The benefit line is kept with its single free unit.
        assertEquals("1", backendLine("11", true).get("Quantity").getAsString());
        JsonObject benefit = backend.lastRequest("UpdateRunningList").getAsJsonArray("ProductDetail").get(1).getAsJsonObject();
        assertEquals("11", benefit.get("ProductId").getAsString());
        // the free unit is priced at the line's unit price, 180 / 10
        assertEquals("18.0", benefit.get("Price").getAsString());
        // The update request names the applied scheme 21.
        assertEquals("21", backend.lastRequest("UpdateRunningList").get("SchemeId").getAsString());
        DBHelper dbHelper = new DBHelper(context);
        assertEquals("11", dbHelper.getProductMainId("11").Quantity);
        // Locally the running list still holds just the product line and its benefit line.
        assertEquals(2, dbHelper.getRunningOrders().size());
        assertEquals("1", dbHelper.getProductBySchemeId("21").Quantity);
    }

    @Test
    public void pullingToRefreshOfflineSaysSoAndStopsTheSpinner() {
        signIn();
        openCatalogue();
        // Every network the shadowed ConnectivityManager reports is marked disconnected, so the
        // refresh sees no connection.
        for (NetworkInfo network : context.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        SwipeRefreshLayout swipe = catalogue.findViewById(R.id.pullToRefresh);
        pullToRefresh(catalogue);
        waitFor(() -> {
            drawFrame(catalogue);
            return !swipe.isRefreshing();
        });
        // The refresh ends with the toast and stops the spinner.
        assertEquals("Check internet connection", ShadowToast.getTextOfLatestToast());

        // trending offline shows the no-internet panel; products shown back online hide it
        sort(R.id.trending);
        View noInternet = catalogue.findViewById(R.id.no_internet_relative);
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        // Connectivity is restored before A to Z is chosen, so the grid can be shown again.
        for (NetworkInfo network : context.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        }
        sort(R.id.a_to_z);
        // Showing products back online hides the panel and restores the full A to Z list.
        assertEquals(View.GONE, noInternet.getVisibility());
        assertEquals(A_TO_Z, shown());
    }

    @Test
    public void anOutOfStockProductCanNeitherBeBoughtNorOpened() {
        signIn();
        // Product 14's stock is set to 0 on the backend before the catalogue syncs it.
        backend.touch(backend.product("14")).addProperty("StockQuantity", "0");
        openCatalogue();
        View row = row("Antiseptic Cream 30g");
        assertEquals("Out of stock", text(row, R.id.buy_product_text));
        // Dialogs are counted before the click so the check below proves the buy button opened
        // none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        row.findViewById(R.id.buy_now_rel).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        row.findViewById(R.id.product_rel_layout).performClick();
        assertEquals("Product is out of stock", ShadowToast.getTextOfLatestToast());
        // Opening the row only toasts; no details screen is started.
        assertNull(shadowOf(catalogue).getNextStartedActivity());
    }
}
