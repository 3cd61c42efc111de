/*
 * Shows a reports dashboard: product counts, an orders total and an approved-returns total, a line
 * chart of daily order totals over the last seven days, and a bottom sheet that collects a from/to
 * date range and opens FullReportsActivity with it. onCreate calls setReference, which inflates
 * the layout, reads everything from DBHelper, fills the text views, wires the click listeners and
 * finally calls setData. setData draws the chart from setYAxisValues, which fills both the entry
 * list and xVals; the axis formatter later reads xVals by index. The two date listeners share
 * myCalendar and write into the date views of whichever filter sheet was opened last.
 */
package com.valsatra.distributor;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.valsatra.distributor.model.OrderEntity;
import com.valsatra.distributor.model.OrderReturnEntity;
import com.valsatra.distributor.model.PharmacyDetailsEntity;
import com.valsatra.distributor.model.ProductEntity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class ReportsActivityNew extends Baseactivity {
    MainActivity mainActivity;
    TextView total_approved_tv, running_total_tv;
    DBHelper dbHelper;
    int toatlApprovedCount, runningProductsTotalCount;
    ArrayList<ProductEntity> totalApprovedProducts, runningProductsTotal;
    ArrayList<OrderReturnEntity> orderReturnEntities;
    RelativeLayout back_layout;
    TextView start_date, end_date;
    /**
     * These point into the filter bottom sheet, not the main layout; they stay null until the
     * sheet is first opened and are rebound every time it opens.
     */
    private TextView from_date_tv, from_date_tv_hide, to_date_tv, to_date_tv_hide;
    private View view;
    Calendar myCalendar;
    RelativeLayout filter_layout;
    PharmacyDetailsEntity pharmacyDetailsEntity;
    private SharedPreferencesActivity sharedPreferencesActivity;
    LineChart mChart;
    TextView total_cost, total_return;
    /**
     * Replaced in setReference by the full list from dbHelper.getOrders(); the initial empty list
     * is only what exists before that runs.
     */
    ArrayList<OrderEntity> orderEntities = new ArrayList<OrderEntity>();


    /**
     * Both listeners share myCalendar. The hidden view holds the machine form (the from date at
     * the start of its day, the to date at its end) and the visible view holds the "MMMM d, yyyy"
     * form that the report button parses back.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try {
                // DatePicker's monthOfYear is zero-based like Calendar.MONTH, so it is passed
                // through unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The time part is a quoted literal, so the stored from date always ends in
                // T00:00:00.000 whatever time myCalendar holds; month index 2, day 5 gives
                // ...-03-05T00:00:00.000.
                String myFormat = "yyyy-MM-dd'T'00:00:00.000";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                from_date_tv_hide.setText(sdf.format(myCalendar.getTime()).toString());
                String myFormat1 = "MMMM d, yyyy";
                SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat1, Locale.US);
                from_date_tv.setText(sdf1.format(myCalendar.getTime()).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Quoted literal again, so the to date always ends in T23:59:59.999, making the
                // range include the whole last day.
                String myFormat = "yyyy-MM-dd'T'23:59:59.999";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                to_date_tv_hide.setText(sdf.format(myCalendar.getTime()).toString());
                String myFormat1 = "MMMM d, yyyy";
                SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat1, Locale.US);
                to_date_tv.setText(sdf1.format(myCalendar.getTime()).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must be set up first, because setReference inflates into the inherited
        // container.
        super.onCreate(savedInstanceState);
        setReference();
    }

    @Override
    public void setReference() {
        try {
            // Given a non-null root, inflate attaches the layout to container and returns
            // container, so the lookups below search inside it.
            view = LayoutInflater.from(this).inflate(R.layout.activity_reports_new, container);
            mChart = (LineChart) view.findViewById(R.id.lineChart);
            running_total_tv = (TextView) view.findViewById(R.id.running_total_tv);
            total_approved_tv = (TextView) view.findViewById(R.id.total_approved_tv);
            start_date = (TextView) view.findViewById(R.id.start_date);
            end_date = (TextView) view.findViewById(R.id.end_date);
            filter_layout = (RelativeLayout) view.findViewById(R.id.filter_layout);
            total_cost = (TextView) view.findViewById(R.id.total_cost);
            total_return = (TextView) view.findViewById(R.id.total_return);
            back_layout = (RelativeLayout) view.findViewById(R.id.back_layout);
            dbHelper = new DBHelper(getApplicationContext());
            mainActivity = new MainActivity();
            pharmacyDetailsEntity = dbHelper.getPharmacyDetails();
            // getAllProducts returns a count here, not a list, so it is shown directly.
            runningProductsTotalCount = dbHelper.getAllProducts();
            totalApprovedProducts = dbHelper.getAllApprovedProducts();
            running_total_tv.setText(runningProductsTotalCount + "");
            // The approved figure is the size of the returned list.
            total_approved_tv.setText(totalApprovedProducts.size() + "");

            // No locale is given, so the device default is used; CreatedOn must start with
            // yyyy-MM-ddTHH:mm:ss or parse throws and aborts setup.
            SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The pharmacy's creation date becomes the start of the range shown in the header.
            Date date = sdfSource.parse(pharmacyDetailsEntity.CreatedOn);
            SimpleDateFormat sdfDestination = new SimpleDateFormat("dd-MM-yyyy");
            String strDate = sdfDestination.format(date);
            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());
            orderReturnEntities = new ArrayList<OrderReturnEntity>();
            orderEntities = dbHelper.getOrders();
            orderReturnEntities = dbHelper.getReturnOrders();
            ArrayList<OrderReturnEntity> ordersReturnFilteredList = new ArrayList<OrderReturnEntity>();
            // Only the first return of each order is checked, and only the exact, case-sensitive
            // "true" counts. Blank IsApproved is skipped. An empty ReturnOrders list is skipped.
            for (int i = 0; i < orderEntities.size(); i++) {
                if (orderEntities.get(i).ReturnOrders != null && !orderEntities.get(i).ReturnOrders.isEmpty()) {
                    if (StringUtils.isBlank(orderEntities.get(i).ReturnOrders.get(0).IsApproved)) {

                    } else {
                        if ("true".equals(orderEntities.get(i).ReturnOrders.get(0).IsApproved)) {
                            ordersReturnFilteredList.add(orderEntities.get(i).ReturnOrders.get(0));
                        }
                    }
                }
            }
            // This must be created before the filter sheet can open, because both date listeners
            // write into it.
            myCalendar = Calendar.getInstance();
            // Formatting now and parsing it back only drops the milliseconds; the result is
            // today's date.
            SimpleDateFormat sdfSource1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date1 = sdfSource1.parse(sdfSource1.format(Calendar.getInstance().getTime()));
            SimpleDateFormat sdfDestination1 = new SimpleDateFormat("dd-MM-yyyy");
            String strDate1 = sdfDestination1.format(date1);

            end_date.setText("" + strDate1);
            // Header reads "( creation date to today )", both dd-MM-yyyy.
            start_date.setText("( " + strDate + " to " + strDate1 + " )");

            // Sums TotalPrice of every order from getOrders with no approval check. "##.##" keeps
            // at most two decimals and drops trailing zeros: 10.0 shows "10", 3.456 shows "3.46".
            total_cost.setText(sharedPreferencesActivity.getCurrency() + " " + new DecimalFormat("##.##").format(getTotalApprovedPrice(orderEntities)) + "");
            // Uses only the approved first returns gathered in the loop above.
            total_return.setText(sharedPreferencesActivity.getCurrency() + " " + new DecimalFormat("##.##").format(getTotalReturnPrice(ordersReturnFilteredList)) + "");
            filter_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // A new sheet is built on each click, so the four date fields always refer
                        // to the views of this sheet.
                        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(ReportsActivityNew.this);
                        mBottomSheetDialog.setContentView(R.layout.bottom_sheet_reports_filter);
                        from_date_tv = mBottomSheetDialog.findViewById(R.id.from_date_tv);
                        from_date_tv_hide = mBottomSheetDialog.findViewById(R.id.from_date_tv_hide);
                        to_date_tv = mBottomSheetDialog.findViewById(R.id.to_date_tv);
                        to_date_tv_hide = mBottomSheetDialog.findViewById(R.id.to_date_tv_hide);
                        RelativeLayout get_reports_layout = (RelativeLayout) mBottomSheetDialog.findViewById(R.id.get_reports_layout);
                        setHeader(get_reports_layout);
                        get_reports_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // The from date is checked before the to date, so with both
                                    // blank the from-date message shows.
                                    if (StringUtils.isBlank(from_date_tv.getText().toString())) {
                                        Toast t = Toast.makeText(getApplicationContext(), "Select From Date", Toast.LENGTH_SHORT);
                                        t.show();
                                    } else if (StringUtils.isBlank(to_date_tv.getText().toString())) {
                                        Toast t = Toast.makeText(getApplicationContext(), "Select To Date", Toast.LENGTH_SHORT);
                                        t.show();
                                    } else if (StringUtils.isBlank(from_date_tv.getText().toString()) && StringUtils.isBlank(to_date_tv.getText().toString())) {
                                        Toast t = Toast.makeText(getApplicationContext(), "Select FROM date and TO date to get Orders", Toast.LENGTH_SHORT);
                                        t.show();
                                    } else {
                                        Date d1 = null;
                                        Date d2 = null;
                                        // Parses the visible text with the same pattern and
                                        // Locale.US used to write it, so the round trip matches.
                                        SimpleDateFormat format = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
                                        d1 = format.parse(from_date_tv.getText().toString());
                                        d2 = format.parse(to_date_tv.getText().toString());

                                        // Difference in milliseconds between the two chosen days
                                        // at the same time of day.
                                        long diff = d2.getTime() - d1.getTime();

                                        // convert truncates toward zero; day 1 to day 8 of one
                                        // month gives "7", and a to date before the from date
                                        // gives a negative count.
                                        String days = String.valueOf(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                                        Intent i = new Intent(getApplicationContext(), FullReportsActivity.class);
                                        // "fromDate" and "toDate" carry the machine form from the
                                        // hidden views, while "fromDateHide" and "toDateHide"
                                        // carry the visible text.
                                        i.putExtra("fromDate", from_date_tv_hide.getText().toString());
                                        i.putExtra("fromDateHide", from_date_tv.getText().toString());
                                        i.putExtra("toDateHide", to_date_tv.getText().toString());
                                        i.putExtra("toDate", to_date_tv_hide.getText().toString());
                                        i.putExtra("Days", days);


                                        startActivity(i);
                                    }
                                } catch (Exception e) {
                                    // A parse failure or null view lands here and only shows a
                                    // toast; no activity is started.
                                    Toast t = Toast.makeText(getApplicationContext(), "Something went wrong..", Toast.LENGTH_SHORT);
                                    t.show();
                                    e.printStackTrace();
                                }

                            }
                        });
                        from_date_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // The picker always opens on today, not on the date chosen
                                    // earlier.
                                    Calendar c = Calendar.getInstance();

                                    DatePickerDialog dpg = new DatePickerDialog(ReportsActivityNew.this, ReportsActivityNew.this.fromDateListener,
                                            c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                                    dpg.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        to_date_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {

                                    Calendar c = Calendar.getInstance();

                                    // Same as the from picker, but results go to toDateListener
                                    // and get end-of-day times.
                                    DatePickerDialog dpg = new DatePickerDialog(ReportsActivityNew.this, toDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                                    dpg.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        mBottomSheetDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Behaves like the system back button.
                    onBackPressed();
                }
            });
            // Runs last, after the database reads, so the chart uses the same DBHelper instance.
            setData();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for an empty list; a null or non-numeric TotalPrice throws, which reaches the
     * caller's catch and stops setReference.
     */
    public double getTotalApprovedPrice(ArrayList<OrderEntity> orderEntities) {
        double total_price = 0;

        for (int i = 0; i < orderEntities.size(); i++) {
            double total = Double.parseDouble(orderEntities.get(i).TotalPrice) + total_price;
            total_price = total;
        }
        return total_price;
    }

    /**
     * Same summing rule as getTotalApprovedPrice, over return entries; the throw on a bad price
     * also aborts setReference.
     */
    public double getTotalReturnPrice(ArrayList<OrderReturnEntity> orderEntities) {
        double total_price = 0;

        for (int i = 0; i < orderEntities.size(); i++) {
            double total = Double.parseDouble(orderEntities.get(i).TotalPrice) + total_price;
            total_price = total;
        }
        return total_price;
    }

    /**
     * Labels indexed by chart x; entry x's label must sit at index x. It is only appended to, so
     * it lines up with one run of setYAxisValues.
     */
    ArrayList<String> xVals = new ArrayList<>();

    // One entry per day for the last seven days, each holding that day's order total
    private ArrayList<Entry> setYAxisValues() {
        ArrayList<Entry> yVals = new ArrayList<>();
        // n counts down 7..1 and the day offset is -n, so x=0 is seven days ago and x=6 is
        // yesterday; today is not plotted.
        int n = 7;


        while (n > 0) {
            try {
                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                // Midnight is set in UTC, so the day boundaries and the date string below are UTC
                // dates.
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                cal.add(Calendar.DAY_OF_MONTH, -n);
                int month = cal.get(Calendar.MONTH);
                SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MMM");
                // Zero-padding day and month builds yyyy-MM-dd, the same shape as the part of
                // CreatedDate before "T".
                String dayNumber = String.format(Locale.US, "%02d", cal.get(Calendar.DAY_OF_MONTH));
                String months = "";
                if ((month + 1) < 10) {
                    months = "0" + (month + 1);
                } else {
                    months = "" + (month + 1);
                }
                String getFormatedDate = cal.get(Calendar.YEAR) + "-" + months + "-" + dayNumber;

                // All orders are read again for each of the seven days.
                List<OrderEntity> orderEntities = dbHelper.getOrders();
                ArrayList<OrderEntity> filteredOrderList = new ArrayList<>();
                // Kept as float because Entry takes float values; each sum is cast back after
                // adding.
                float total_price = 0;
                for (int i = 0; i < orderEntities.size(); i++) {
                    // Without a "T" the whole string is compared; a null CreatedDate throws, which
                    // reaches the outer catch and ends the loop.
                    String myDate = orderEntities.get(i).CreatedDate.split("T")[0];
                    if (getFormatedDate.equalsIgnoreCase(myDate)) {
                        filteredOrderList.add(orderEntities.get(i));
                    }
                }
                for (int i = 0; i < filteredOrderList.size(); i++) {

                    try {
                        OrderEntity item = filteredOrderList.get(i);
                        // Blank prices add nothing; a non-numeric price is caught per item, so
                        // only that order is skipped.
                        if (StringUtils.isBlank(item.TotalPrice)) {

                        } else {
                            double val = (Double.valueOf(item.TotalPrice));


                            double total = (val) + (total_price);
                            total_price = (float) total;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                // turn your data into Entry objects

                yVals.add(new Entry((float) (7 - n), total_price));
                // Axis label is dd/MM; day 5 of month index 2 gives "05/03".
                String tempFormat = dayNumber + "/" + months;
                xVals.add(tempFormat);
                n--;
            } catch (Exception e) {
                e.printStackTrace();
                // Stops the loop, so the chart shows fewer than seven points; xVals and yVals stay
                // the same length because both are added only after all work for a day succeeds.
                break;
            }
        }

        return yVals;
    }

    /**
     * Any exception inside leaves the chart without data; it is caught here and not passed on.
     */
    private void setData() {
        try {
            ArrayList<Entry> values = setYAxisValues();

            // The label is never shown because the legend is turned off below.
            LineDataSet set1 = new LineDataSet(values, "DataSet 1");
            // Overridden by the red setColor call further down, so the line ends up red.
            set1.setColor(Color.BLACK);
            set1.setCircleColor(Color.BLACK);
            set1.setLineWidth(3f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(7f);
            set1.setDrawValues(true);
            // With circles off, the circle color and hole settings above have no visible effect.
            set1.setDrawCircles(false);
            set1.setDrawFilled(true);
            set1.setFillAlpha(255);
            set1.setFillColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
            set1.setColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            // create a data object with the datasets
            LineData data = new LineData(dataSets);

            mChart.getAxisLeft().setDrawGridLines(false);
            mChart.getXAxis().setDrawGridLines(false);
            mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            mChart.getAxisRight().setDrawGridLines(false);
            mChart.getDescription().setEnabled(false);
            mChart.getLegend().setEnabled(false);
            mChart.setDrawGridBackground(false);
            mChart.setDrawBorders(false);
            mChart.getAxisLeft().setEnabled(false);
            mChart.getAxisRight().setEnabled(false);
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            mChart.setOnTouchListener(null);
            mChart.setDrawMarkerViews(true);
            mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The float x value is truncated to an int index into xVals.
                    return xVals.get((int) value);
                }
            });


            // set data
            mChart.setData(data);

            mChart.animate();

            // Animates the Y values over 2000 ms, which also triggers the chart redraw after
            // setData.
            mChart.animateY(2000);
            mChart.startLayoutAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
