/*
 * Tests three report screens against orders, returns and running-list lines that are loaded from
 * the fake backend's replies for pharmacy "101" and stored through DBHelper. The first test opens
 * the dashboard and checks its counts, totals, seven-day line chart and the intent its date-range
 * sheet starts. The second replays that intent into the range report and checks its totals, bar
 * chart and the rows of both tab pages. The third checks the day-by-day screen, where each tapped
 * day chip fills the totals and order list, and a row opens the order details. Every test must
 * call storeSynced first, since the screens read only what is stored.
 */
package com.valsatra.distributor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.valsatra.distributor.model.OrderEntity;
import com.valsatra.distributor.model.OrderReturnEntity;
import com.valsatra.distributor.model.ProductEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The reports: dashboard, date-range report and day-by-day report, on the orders, returns and running list the syncs store. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends TestSupport {

    /** Signs in and stores the seeded orders, returns and running list as GetOrders, GetReturnOrder and GetRunningList do. */
    private void storeSynced() {
        signIn();
        Gson gson = new Gson();
        DBHelper dbHelper = new DBHelper(context);
        // The anonymous TypeToken subclass keeps the generic type ArrayList<OrderEntity>, so Gson
        // builds entity objects rather than maps; the same pattern fills returns and products.
        dbHelper.AddUpdateOrders(gson.fromJson(backend.orders("101"), new TypeToken<ArrayList<OrderEntity>>() {}.getType()));
        dbHelper.AddUpdateReturnOrdersDetails(gson.fromJson(backend.returns("101"), new TypeToken<ArrayList<OrderReturnEntity>>() {}.getType()));
        dbHelper.AddUpdateProducts(gson.fromJson(backend.runningList("101"), new TypeToken<ArrayList<ProductEntity>>() {}.getType()));
    }

    private static String text(Activity activity, int id) {
        // The cast fails with ClassCastException if the id belongs to a view that is not a
        // TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        // A negative add rolls back across month and year ends and keeps the current time of day,
        // so daysAgo(0) is simply now.
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    private static String format(String pattern, Calendar day) {
        // Locale.US fixes month names for patterns like "MMMM d, yyyy", so expected strings do not
        // depend on the machine's default locale.
        return new SimpleDateFormat(pattern, Locale.US).format(day.getTime());
    }

    /** Opens the dashboard's filter sheet, picks both dates in their pickers, taps "get report" and returns what it started. */
    private static Intent pickRange(ReportsActivityNew dashboard, Calendar from, Calendar to) {
        dashboard.findViewById(R.id.filter_layout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Each pair is a field id and its date, which lets the same click, pick and confirm steps
        // run for both fields in the order "from" then "to".
        for (Object[] pick : new Object[][]{{R.id.from_date_tv, from}, {R.id.to_date_tv, to}}) {
            sheet.findViewById((Integer) pick[0]).performClick();
            // Clicking the date field is expected to show a date picker, which becomes the latest
            // dialog.
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            Calendar day = (Calendar) pick[1];
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs work queued by the positive button before the next field
            // is clicked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        sheet.findViewById(R.id.get_reports_layout).performClick();
        // This returns null if tapping "get report" started no activity.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static void assertPoints(float[] expected, List<? extends Entry> points) {
        assertEquals(expected.length, points.size());
        for (int i = 0; i < expected.length; i++) {
            // X must equal the index exactly, so points have to be one per slot and in order,
            // while y may differ by up to 0.01.
            assertEquals(i, points.get(i).getX(), 0f);
            assertEquals(expected[i], points.get(i).getY(), 0.01f);
        }
    }

    @Test
    public void dashboardShowsCountsTotalsAndDailyChartAndOpensTheRangeReport() {
        storeSynced();
        ReportsActivityNew dashboard = Robolectric.buildActivity(ReportsActivityNew.class).setup().get();

        // Four running-list lines and one approved line come from the seeded data. The cost total
        // is the sum of the three orders, 828.80 + 1763.60 + 788.00 = 3380.4, shown without
        // trailing zeros.
        assertEquals("4", text(dashboard, R.id.running_total_tv));
        assertEquals("1", text(dashboard, R.id.total_approved_tv));
        assertEquals("₹ 3380.4", text(dashboard, R.id.total_cost));
        assertEquals("₹ 85.12", text(dashboard, R.id.total_return));
        String createdOn = backend.pharmacy("101").get("CreatedOn").getAsString();
        String today = format("dd-MM-yyyy", daysAgo(0));
        // CreatedOn starts with year, month and day at fixed places, and the substrings reorder
        // them to dd-MM-yyyy, the format of today.
        assertEquals("( " + createdOn.substring(8, 10) + "-" + createdOn.substring(5, 7) + "-" + createdOn.substring(0, 4)
                + " to " + today + " )", text(dashboard, R.id.start_date));
        assertEquals(today, text(dashboard, R.id.end_date));

        // seven days ago .. yesterday: 1003 five days ago, 1002 three days ago, 1001 yesterday
        LineChart chart = dashboard.findViewById(R.id.lineChart);
        // Index i is daysAgo(7 - i), so 1003 lands at index 2, 1002 at index 4, 1001 at index 6,
        // and days with no order are zero.
        assertPoints(new float[]{0f, 0f, 828.80f, 0f, 1763.60f, 0f, 788.00f}, chart.getData().getDataSets().get(0).getEntries());
        // The x-axis label for the last point, x = 6, must be yesterday in dd/MM.
        assertEquals(format("dd/MM", daysAgo(1)), chart.getXAxis().getValueFormatter().getFormattedValue(6f, chart.getXAxis()));

        Intent report = pickRange(dashboard, daysAgo(4), daysAgo(0));
        assertEquals(FullReportsActivity.class, shadowOf(report).getIntentClass());
        assertEquals(format("MMMM d, yyyy", daysAgo(4)), report.getStringExtra("fromDateHide"));
        assertEquals(format("MMMM d, yyyy", daysAgo(0)), report.getStringExtra("toDateHide"));
        // Only the first ten characters, the date, are compared, so any time part after them is
        // not checked.
        assertEquals(format("yyyy-MM-dd", daysAgo(4)), report.getStringExtra("fromDate").substring(0, 10));
        assertEquals(format("yyyy-MM-dd", daysAgo(0)), report.getStringExtra("toDate").substring(0, 10));
        // "Days" is the gap between the two picked dates, today minus four days ago, so it is 4
        // and not 5.
        assertEquals("4", report.getStringExtra("Days"));
    }

    @Test
    @Config(qualifiers = "h800dp") // the pager gets what the chart leaves of Robolectric's default 470dp
    public void rangeReportShowsTotalsBarsAndTheRangesOrdersAndReturns() {
        storeSynced();
        Intent report = pickRange(Robolectric.buildActivity(ReportsActivityNew.class).setup().get(), daysAgo(4), daysAgo(0));
        FullReportsActivity screen = Robolectric.buildActivity(FullReportsActivity.class, report).setup().get();
        // Idling lets posted work, such as page and chart setup, finish before reading views.
        shadowOf(Looper.getMainLooper()).idle();

        // 1001 (788.00) and the credit order 1002 (1763.60) are in range, 1003 is not; its return of three days ago is
        assertEquals("₹ 2551.6", text(screen, R.id.total_revenue_tv));
        // The purchase amount is 788.00 + 1763.60 = 2551.6.
        assertEquals("2551.6", text(screen, R.id.purchase_amount));
        assertEquals("85.12", text(screen, R.id.return_amount));
        assertEquals("( " + format("MMMM d, yyyy", daysAgo(4)) + " - " + format("MMMM d, yyyy", daysAgo(0)) + " )",
                text(screen, R.id.from_to_date));
        // The wording takes its number from the "Days" extra set by pickRange.
        assertEquals("Your total purchase for past 4 days", text(screen, R.id.text_past_days));
        BarChart chart = screen.findViewById(R.id.barchart);
        DataSet<?> bars = (DataSet<?>) chart.getData().getDataSets().get(0);
        assertPoints(new float[]{2551.60f, 85.12f}, bars.getEntries());
        // The bars are colored red for purchases and green for returns, in that order.
        assertEquals(List.of(ContextCompat.getColor(context, R.color.red), ContextCompat.getColor(context, R.color.Green)), bars.getColors());

        TabLayout tabs = screen.findViewById(R.id.roundTabLayout);
        assertEquals("My Orders", tabs.getTabAt(0).getText().toString());
        assertEquals("Return Orders", tabs.getTabAt(1).getText().toString());
        List<String> rows = new ArrayList<>();
        // Each fragment the manager holds is taken as a tab page with an orders list, and only
        // rows laid out as children are read.
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            RecyclerView list = page.getView().findViewById(R.id.recycler_orderslist);
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(page.getClass().getSimpleName() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.product_id)).getText());
            }
        }
        // the credit order counts in the purchase total but is listed under Credit Orders, not here
        assertEquals(List.of("MyOrdersFragment Order no : 1001", "ReturnOrdersFragment Order no : 1003"), rows);
    }

    @Test
    public void dayReportListsATappedDaysOrdersWithDecimalTotalsAndOpensOne() {
        storeSynced();
        ReportsActivity screen = Robolectric.buildActivity(ReportsActivity.class).setup().get();
        LinearLayout chips = screen.findViewById(R.id.hsv_linear);
        // The eight chips are the last eight days, with chip i standing for daysAgo(7 - i), so
        // chip 7 is today.
        assertEquals(8, chips.getChildCount());
        assertEquals(format("dd/MM", daysAgo(0)), ((TextView) chips.getChildAt(7).findViewById(R.id.month_name)).getText().toString());

        // no chip matches a stored date yet: the first tap must not throw; a later tap doesn't add to the earlier total
        chips.getChildAt(4).performClick();
        // Chip 4 is three days ago, which is order 1002's day.
        assertEquals("1763.6", text(screen, R.id.total_price));
        chips.getChildAt(6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar yesterday = daysAgo(1);
        String month = format("MM", yesterday);
        // The expected running quantity counts the backend's lines that are not approved and whose
        // CreatedDate month, characters 5 to 7, matches yesterday's month.
        long running = 0;
        for (JsonElement line : backend.runningList("101")) {
            String created = line.getAsJsonObject().get("CreatedDate").getAsString();
            running += "false".equals(line.getAsJsonObject().get("IsApproved").getAsString()) && created.substring(5, 7).equals(month) ? 1 : 0;
        }
        assertEquals(format("dd MMM, yyyy", yesterday), text(screen, R.id.month_tv));
        assertEquals("₹", text(screen, R.id.rs_text));
        // Chip 6 is yesterday, order 1001. The total shows 788.00 as "788", while the row below
        // keeps two decimals.
        assertEquals("788", text(screen, R.id.total_price));
        assertEquals("1", text(screen, R.id.total_orders_count));
        assertEquals("" + running, text(screen, R.id.runninglist_quantity));
        assertEquals("1", text(screen, R.id.approvedlist_quantity));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.orders_layout).getVisibility());
        ListView list = screen.findViewById(R.id.listView_orders);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Order 1001", ((TextView) row.findViewById(R.id.order_name)).getText().toString());
        assertEquals("₹ 788.00", ((TextView) row.findViewById(R.id.cost_products)).getText().toString());

        row.performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailsTabLayoutActivity.class, shadowOf(details).getIntentClass());
        assertEquals("1001", details.getStringExtra("OrderId"));
        // The details screen gets every value as a string, and the empty ReturnOrders string
        // stands for an order with no returns.
        assertEquals("10", details.getStringExtra("OrderStatus"));
        assertEquals("false", details.getStringExtra("IsCreditOrder"));
        assertEquals("", details.getStringExtra("ReturnOrders"));

        screen.findViewById(R.id.filter_layout).performClick();
        shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.month_filter).performClick();
        // The month filter from the popup reuses the same chip layout, which then holds 31 chips.
        assertEquals(31, chips.getChildCount());
    }
}
