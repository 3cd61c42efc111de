/*
 * Robolectric tests open one order the way a tap on its list row does, then check
 * OrderDetailFragment. They cover its header, lines and bill, the tax and discount popups, the
 * credit dialog and its effect on the backend order, and the return dialog with its quantity
 * steppers and confirmation. They also check the ReturnOrderDetailFragment tab. The OrdersTest
 * helpers store, backendOrder, page and text seed the backend's orders and find views inside a
 * tab's fragment, and signIn and backend come from TestSupport. Expected figures are mostly read
 * from the backend order JSON, so the comparisons follow the seeded data.
 */
package com.valsatra.distributor;

import static com.valsatra.distributor.OrdersTest.backendOrder;
import static com.valsatra.distributor.OrdersTest.page;
import static com.valsatra.distributor.OrdersTest.store;
import static com.valsatra.distributor.OrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** One order as OrderDetailsTabLayoutActivity shows it: details, paying on credit, asking for a return, the return's details. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest extends TestSupport {

    /** Opens the order from its row in the My Orders or Credit Orders tab, as a tap does. */
    static OrderDetailsTabLayoutActivity open(String orderId) {
        // setup() runs the orders screen's load so both tabs hold their rows before the search.
        OrdersTabLayoutActivity orders = Robolectric.buildActivity(OrdersTabLayoutActivity.class).setup().get();
        // Both tabs are searched because a credit order like 1002 is listed under Credit Orders
        // and not under My Orders.
        for (Class<? extends Fragment> tab : Arrays.asList(MyOrdersFragment.class, MyCreditOrdersFragment.class)) {
            RecyclerView list = page(orders, tab).findViewById(R.id.recycler_orderslist);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Rows are matched by their "Order no : " label, not by adapter position.
                if (text(list.getChildAt(i), R.id.product_id).equals("Order no : " + orderId)) {
                    // The click only records an activity start under Robolectric. The detail
                    // activity is then built by hand from that intent, so it receives the row's
                    // extras.
                    list.getChildAt(i).findViewById(R.id.view_list_main_content).performClick();
                }
            }
        }
        Intent intent = shadowOf(orders).getNextStartedActivity();
        return Robolectric.buildActivity(OrderDetailsTabLayoutActivity.class, intent).setup().get();
    }

    /** The texts of the TextViews under the view, in layout order. */
    static List<String> texts(View view) {
        // The walk is depth-first in child order, so the list follows layout order. Buttons and
        // EditTexts count because they are TextViews, and other leaf views add nothing.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static RecyclerView loadedLines(View detail, int count) {
        RecyclerView lines = detail.findViewById(R.id.orderDetailsRecyclerview);
        // Waits until exactly count rows are attached. getChildCount counts laid-out children, not
        // adapter items, so count must fit on screen.
        waitFor(() -> lines.getChildCount() == count);
        return lines;
    }

    static String money(double value) {
        // Formats with the rupee sign and two decimals, for example money(788) gives "₹ 788.00",
        // matching how the app prints amounts.
        return String.format("₹ %.2f", value);
    }

    static double num(JsonObject o, String key) {
        // Amounts are stored as JSON strings, so they are parsed rather than read with
        // getAsDouble.
        return Double.parseDouble(o.get(key).getAsString());
    }

    @Test
    public void orderDetailsShowTheOrderItsLinesAndItsBill() {
        signIn();
        store(backend, "1001", "1002", "1003");
        JsonObject order = backendOrder(backend, "1001");
        View detail = page(open("1001"), OrderDetailFragment.class);
        // The "Loading.." progress dialog is up as soon as the order opens, before its lines
        // arrive.
        assertEquals("Loading..", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        RecyclerView lines = loadedLines(detail, 3);
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        // The three fetched lines are also cached locally under the order id.
        assertEquals(3, new DBHelper(context).getOrdersDetails("1001").size());
        assertEquals("Paracetamol 500mg", text(lines.getChildAt(0), R.id.medicineName));
        // CreatedDate has no zone, so "Z" is appended to parse it as UTC before formatting in the
        // default zone.
        String created = new SimpleDateFormat("MMM dd, yyyy").format(Date.from(Instant.parse(order.get("CreatedDate").getAsString() + "Z")));
        assertEquals(Arrays.asList("Order details", "City Care Pharmacy", "9000000001", "1001", created),
                Arrays.asList(text(detail, R.id.title), text(detail, R.id.pharmacy_name), text(detail, R.id.pharmacy_number),
                        text(detail, R.id.order_id_tv), text(detail, R.id.date_tv)));
        // The bill adds up as 660 + 50 delivery + 10 package + 78 tax − 10 discount = 788.
        assertEquals(Arrays.asList("660.00", "₹ 50.00", "+ 10.00", "+ 78.00", "- 10.00", "₹ 788.00"),
                Arrays.asList(text(detail, R.id.sub_total_show), text(detail, R.id.delivery_fee_show), text(detail, R.id.package_chargeTv),
                        text(detail, R.id.TotalTaxTv), text(detail, R.id.discountTv), text(detail, R.id.tv_finalTotalToShow)));
        // A non-credit order hides the credit block and shows the grand total instead.
        assertEquals(View.GONE, detail.findViewById(R.id.credit_layout_display).getVisibility());

        detail.findViewById(R.id.tax_info).performClick();
        Dialog taxes = ShadowDialog.getLatestDialog();
        // The 78.00 tax is listed as two 6 % rows of 39.00 each.
        assertEquals(Arrays.asList("CGST", "6", "39.00", "SGST", "6", "39.00"), texts(taxes.findViewById(R.id.tax_list_layout)));
        taxes.findViewById(R.id.tax_ok_relative).performClick();
        assertEquals(false, taxes.isShowing());

        detail.findViewById(R.id.discount_info).performClick();
        assertTrue(texts(detail.findViewById(R.id.activity_main_tooltipframelayout)).contains("Pharmacy Discount 2 %"));

        // a credit order: its credit block instead of the total
        JsonObject credit = backendOrder(backend, "1002");
        View creditDetail = page(open("1002"), OrderDetailFragment.class);
        assertEquals(View.GONE, creditDetail.findViewById(R.id.grand_total_layout).getVisibility());
        // For a credit order the grand total is TotalPrice plus the 17.64 interest, shown next to
        // its 15 days and 2 % rate.
        assertEquals(Arrays.asList("15 Days", "2 %", "₹ " + credit.get("TotalPrice").getAsString(), "₹ 17.64",
                        money(num(credit, "TotalPrice") + 17.64), "Credit Applied"),
                Arrays.asList(text(creditDetail, R.id.duration_days), text(creditDetail, R.id.credit_intrest), text(creditDetail, R.id.credit_sub_total_show),
                        text(creditDetail, R.id.credit_intrest_total_show), text(creditDetail, R.id.tv_credit_grand_total), text(creditDetail, R.id.credit_text)));
    }

    @Test
    public void payingOnCreditMakesTheOrderCreditWithItsInterestCountedOnce() {
        signIn();
        store(backend, "1001", "1002", "1003");
        JsonObject order = backendOrder(backend, "1001");
        // Interest is total / 30 × rate % × days. With the 788.00 total at 2 % over 15 days: 788 /
        // 30 = 26.2667, × 0.02 = 0.5253, × 15 = 7.88, so the total is 795.88.
        double total = num(order, "TotalPrice"), interest = total / 30 * 2 / 100 * 15;
        View detail = page(open("1001"), OrderDetailFragment.class);
        detail.findViewById(R.id.credit_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.days_spinner)).setSelection(14);
        // Idling runs the spinner's selection callback, which refills the dialog's interest and
        // total texts.
        ShadowLooper.idleMainLooper();
        // The available limit "₹ 48236.40" comes from the seeded pharmacy record.
        assertEquals(Arrays.asList("₹ 48236.40", "2 %", "₹ 788.00", money(interest), money(total + interest)),
                Arrays.asList(dialogText(dialog, R.id.available_credit_limit), dialogText(dialog, R.id.intrest_tv), dialogText(dialog, R.id.sub_total_tv),
                        dialogText(dialog, R.id.total_intrest_tv), dialogText(dialog, R.id.total_tv)));
        dialog.findViewById(R.id.ok_layout).performClick();
        waitFor(() -> "Credit Applied Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // A second tap after success only toasts "Credit applied" and opens no dialog, so the
        // interest cannot be added twice.
        detail.findViewById(R.id.credit_layout).performClick();
        assertEquals("Credit applied", ShadowToast.getTextOfLatestToast());
        // The backend stores the interest rounded to two decimals, the same figure the dialog
        // showed.
        assertEquals(Arrays.asList("true", "15", String.format("%.2f", interest)),
                Arrays.asList(order.get("IsCreditOrder").getAsString(), order.get("CreditDays").getAsString(), order.get("CreditInterest").getAsString()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.credit_layout_display).getVisibility());
        assertEquals(Arrays.asList("15 Days", "₹ 788.00", money(interest), money(total + interest)),
                Arrays.asList(text(detail, R.id.duration_days), text(detail, R.id.credit_sub_total_show),
                        text(detail, R.id.credit_intrest_total_show), text(detail, R.id.tv_credit_grand_total)));
    }

    /** The row of the list whose medicineName is the given name, after a layout pass. */
    static View line(RecyclerView lines, String name) {
        // Idling 20 ms lets pending layout place the rows first. The method returns null when no
        // row has that name, and callers then fail on the null.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        for (int i = 0; i < lines.getChildCount(); i++) {
            if (text(lines.getChildAt(i), R.id.medicineName).equals(name)) {
                return lines.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the return dialog of the shown order, checks the line and taps its + the given times; returns the dialog. */
    static Dialog pickReturn(View detail, String name, int taps) {
        detail.findViewById(R.id.return_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View line = line(dialog.findViewById(R.id.orderDetailsRecyclerview), name);
        ((CheckBox) line.findViewById(R.id.cb_medicine)).setChecked(true);
        for (int tap = 0; tap < taps; tap++) {
            line.findViewById(R.id.plus_relativeLayout).performClick();
        }
        return dialog;
    }

    /** Taps RETURN, then OK on "Do you want to continue?". */
    static void confirmReturn(Dialog dialog) {
        dialog.findViewById(R.id.ok_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // RETURN asks for a second confirmation; only its OK sends the request.
        assertEquals("Do you want to continue?", dialogText(confirm, R.id.delete_text));
        confirm.findViewById(R.id.ok_tv).performClick();
    }

    @Test
    public void askingForAReturnSendsThePickedQuantityAndStoresTheReturn() {
        signIn();
        store(backend, "1001", "1002", "1003");
        JsonObject order = backendOrder(backend, "1003");
        View detail = page(open("1003"), OrderDetailFragment.class);
        loadedLines(detail, 2);
        Dialog dialog = pickReturn(detail, "Vitamin C Chewable", 2);
        // The refund per unit is the 30.00 price plus its share of the order tax, minus its share
        // of the discount, each share being 30 / SubTotalPrice of the order figure.
        double unit = 30 + 30 * num(order, "TotalTax") / num(order, "SubTotalPrice") - 30 * num(order, "TotalDiscount") / num(order, "SubTotalPrice");
        // The remaining total subtracts the refund already rounded to two decimals, matching the
        // displayed figures.
        assertEquals(Arrays.asList(money(unit * 2), money(num(order, "TotalPrice") - Double.parseDouble(String.format("%.2f", unit * 2)))),
                Arrays.asList(dialogText(dialog, R.id.return_amount_tv), dialogText(dialog, R.id.total_tv)));
        // the ticked row, reused for the other line and then for its own, shows each line's own tick and quantity
        RecyclerView lines = dialog.findViewById(R.id.orderDetailsRecyclerview);
        // Rebinding the ticked holder to the other position and back checks that the adapter keeps
        // tick and quantity per line, not per view. 1 − vitamin works because the order has
        // exactly two lines.
        RecyclerView.ViewHolder row = lines.getChildViewHolder(line(lines, "Vitamin C Chewable"));
        int vitamin = row.getAdapterPosition();
        lines.getAdapter().bindViewHolder(row, 1 - vitamin);
        assertEquals(Arrays.asList(false, "0"), Arrays.asList(((CheckBox) row.itemView.findViewById(R.id.cb_medicine)).isChecked(), text(row.itemView, R.id.quantity)));
        lines.getAdapter().bindViewHolder(row, vitamin);
        assertEquals(Arrays.asList(true, "2"), Arrays.asList(((CheckBox) row.itemView.findViewById(R.id.cb_medicine)).isChecked(), text(row.itemView, R.id.quantity)));
        // a second product in the same return: both items are stored
        View cream = line(dialog.findViewById(R.id.orderDetailsRecyclerview), "Antiseptic Cream 30g");
        ((CheckBox) cream.findViewById(R.id.cb_medicine)).setChecked(true);
        // One tap returns 1 cream alongside the 2 vitamins.
        cream.findViewById(R.id.plus_relativeLayout).performClick();
        confirmReturn(dialog);
        waitFor(() -> text(detail, R.id.return_tv).equals("Return requested"));
        assertEquals(false, dialog.isShowing());
        // Index 0 is the return seeded with order 1003, so index 1 is what this request added; its
        // quantity 2 is the vitamin pick.
        JsonObject item = backend.returns("101").get(1).getAsJsonObject();
        assertEquals(Arrays.asList("3006", "2"), Arrays.asList(item.get("OrderDetailId").getAsString(), item.get("ReturnedQuantities").getAsString()));
        // Both picked items are stored locally under order 1003.
        assertEquals(2, new DBHelper(context).getReturnOrdersById("1003").size());
        detail.findViewById(R.id.return_layout).performClick();
        // Once requested, tapping Return only toasts and opens no new dialog.
        assertEquals("Return requested..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void returnDetailsTabShowsTheReturnedItemsAndTotals() {
        signIn();
        store(backend, "1001", "1002", "1003");
        JsonObject ret = backendOrder(backend, "1003").getAsJsonArray("ReturnOrders").get(0).getAsJsonObject();
        OrderDetailsTabLayoutActivity activity = open("1003");
        // Order 1003 carries a return, so its second tab is titled "ReturnOrder Details".
        assertEquals("ReturnOrder Details", ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(1).getText());
        View returned = page(activity, ReturnOrderDetailFragment.class);
        View item = line(returned.findViewById(R.id.orderDetailsRecyclerview), "Antiseptic Cream 30g");
        // The seeded return holds 2 creams; the expected amounts are read from the same return
        // JSON.
        assertEquals("2", text(item, R.id.medicineqty));
        assertEquals(Arrays.asList("Return Order details", ret.get("SubTotalPrice").getAsString(), "+ " + ret.get("AppliedTax").getAsString(),
                        "- " + ret.get("AppliedDiscount").getAsString(), "₹ " + ret.get("TotalPrice").getAsString()),
                Arrays.asList(text(returned, R.id.title), text(returned, R.id.sub_total_show), text(returned, R.id.TotalTaxTv),
                        text(returned, R.id.discountTv), text(returned, R.id.tv_finalTotalToShow)));
    }

    @Test
    public void creditIsRefusedWithoutCreditDaysAndAsTheBackendWordsIt() {
        // Without EligibleCreditDays the credit tap only toasts and no dialog opens.
        backend.pharmacy("101").remove("EligibleCreditDays");
        signIn();
        store(backend, "1001", "1002", "1003");
        page(open("1001"), OrderDetailFragment.class).findViewById(R.id.credit_layout).performClick();
        assertEquals("Credit is not applicable to your pharmacy", ShadowToast.getTextOfLatestToast());

        backend.pharmacy("101").addProperty("EligibleCreditDays", "30");
        // A 100.00 limit is below the order's 788.00 total, so the backend refuses the credit.
        backend.pharmacy("101").addProperty("AvailableCreditLimit", "100.00");
        signIn();
        View detail = page(open("1001"), OrderDetailFragment.class);
        detail.findViewById(R.id.credit_layout).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_layout).performClick();
        // The refusal toast is the backend's own wording, including the order number.
        waitFor(() -> "Order 1001 is beyond the available credit limit".equals(ShadowToast.getTextOfLatestToast()));
        // The backend order stays non-credit and the screen keeps its credit block hidden.
        assertEquals("false", backendOrder(backend, "1001").get("IsCreditOrder").getAsString());
        assertEquals(View.GONE, detail.findViewById(R.id.credit_layout_display).getVisibility());
    }

    @Test
    public void aReturnNeedsAPickedLineAndAQuantityTheBackendAllows() {
        signIn();
        store(backend, "1001", "1002", "1003");
        View detail = page(open("1003"), OrderDetailFragment.class);
        loadedLines(detail, 2);
        Dialog dialog = pickReturn(detail, "Antiseptic Cream 30g", 0);
        // A ticked line still at quantity 0 counts as nothing picked.
        dialog.findViewById(R.id.ok_layout).performClick();
        assertEquals("Select return product", ShadowToast.getTextOfLatestToast());
        View line = line(dialog.findViewById(R.id.orderDetailsRecyclerview), "Antiseptic Cream 30g");
        // Twelve taps stop at 10, the ordered quantity, so + never exceeds what was bought.
        for (int tap = 0; tap < 12; tap++) {
            line.findViewById(R.id.plus_relativeLayout).performClick();
        }
        assertEquals("10", text(line, R.id.quantity));
        // 2 of the 10 were returned before: the backend refuses, nothing is stored
        confirmReturn(dialog);
        waitFor(() -> !dialog.isShowing());
        // The refused request leaves only the seeded return in the backend and nothing stored
        // locally, and the label still reads "Return".
        assertEquals(1, backend.returns("101").size());
        assertEquals(0, new DBHelper(context).getReturnOrdersById("1003").size());
        assertEquals("Return", text(detail, R.id.return_tv));
    }

    @Test
    public void noDialogStaysUpWhenNothingIsToComeOrTheBackendIsDown() throws Exception {
        signIn();
        // The seeded return gets an empty item list, so the return tab has nothing to load; no
        // dialog may stay up waiting for it.
        backendOrder(backend, "1003").getAsJsonArray("ReturnOrders").get(0).getAsJsonObject().add("ReturnOrderItems", new JsonArray());
        store(backend, "1001", "1002", "1003");
        View detail = page(open("1003"), OrderDetailFragment.class);
        loadedLines(detail, 2);
        settle(100);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertEquals(false, dialog.isShowing());
        }

        // With the backend stopped, the refresh spinner and the loading dialog must both end after
        // the failed calls.
        backend.stop();
        SwipeRefreshLayout refresh = detail.findViewById(R.id.pullToRefresh);
        OrdersTest.pullToRefresh(refresh);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !refresh.isRefreshing() && !loading.isShowing());
        confirmReturn(pickReturn(detail, "Vitamin C Chewable", 1));
        Dialog requesting = ShadowDialog.getLatestDialog();
        // The return request shows its own progress dialog, which must also close when the call
        // fails.
        assertEquals("Requesting return..", shadowOf((ProgressDialog) requesting).getMessage());
        waitFor(() -> !requesting.isShowing());

        // offline, a pull says so and stops spinning
        OrdersTest.offline(context);
        // Offline, the pull is answered at once with a toast and the spinner is turned off.
        OrdersTest.pullToRefresh(refresh);
        assertEquals("Check internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(false, refresh.isRefreshing());
    }
}
