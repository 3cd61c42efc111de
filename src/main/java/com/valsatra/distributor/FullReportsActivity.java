/*
 * Shows purchase and return totals for a date range passed in through the launching Intent, as
 * text and as a two-bar chart, above a two-tab pager that lists the orders and the return orders
 * of the same range. Both DBHelper queries and both pager fragments use the "fromDate" and
 * "toDate" extras. "fromDateHide", "toDateHide" and "Days" are only displayed. Each total is the
 * sum of the records' TotalPrice strings parsed as doubles.
 */
package com.valsatra.distributor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.tabs.TabLayout;
import com.valsatra.distributor.fragments.ReturnOrdersFragment;
import com.valsatra.distributor.model.OrderEntity;
import com.valsatra.distributor.model.OrderReturnEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FullReportsActivity extends Baseactivity
{
    View view;
    RelativeLayout back_layout;
    BarChart barchart;
    SharedPreferencesActivity sharedPreferencesActivity;
    String fromDateHide,toDateHide,fromDate,toDate,Days;

    ArrayList<OrderEntity> orderEntities=new ArrayList<OrderEntity>();
    DBHelper dbHelper;
    ArrayList<OrderReturnEntity> OrderReturnEntity=new ArrayList<>();
    TextView total_revenue_tv,text_past_days,from_to_date,purchase_amount,return_amount;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setReference();
    }

    @Override
    public void setReference()
    {
        view = LayoutInflater.from(this).inflate(R.layout.activity_full_reports, container);

        back_layout=(RelativeLayout) view.findViewById(R.id.back_layout);
        barchart=view.findViewById(R.id.barchart);
        total_revenue_tv=view.findViewById(R.id.total_revenue_tv);
        text_past_days=view.findViewById(R.id.text_past_days);
        from_to_date=view.findViewById(R.id.from_to_date);
        purchase_amount=view.findViewById(R.id.purchase_amount);
        return_amount=view.findViewById(R.id.return_amount);



        ArrayList<BarEntry> barEntries = new ArrayList<>();

        sharedPreferencesActivity=new SharedPreferencesActivity(getApplicationContext());

        fromDateHide=getIntent().getStringExtra("fromDateHide");
        toDateHide=getIntent().getStringExtra("toDateHide");
        fromDate=getIntent().getStringExtra("fromDate");
        Days=getIntent().getStringExtra("Days");
        toDate=getIntent().getStringExtra("toDate");

        dbHelper=new DBHelper(getApplicationContext());


        // The queries use fromDate and toDate; the fromDateHide and toDateHide extras feed only
        // the range label below.
        orderEntities=dbHelper.getOrdersBetweenDates(fromDate,toDate);
        OrderReturnEntity=dbHelper.getReturnOrdersBetWeenDates(fromDate,toDate);

        double AmountList=getTotalApprovedPrice(orderEntities);
        double ReturnList=getTotalReturnPrice(OrderReturnEntity);

        // The purchase bar sits at x 0 and the return bar at x 1. The color list below is applied
        // by entry index, so purchase is drawn red and return green.
        barEntries.add(new BarEntry(0f, (float) AmountList));
        barEntries.add(new BarEntry(1f, (float) ReturnList));

        ArrayList<String> theDates = new ArrayList<>();
        theDates.add("Purchase");
        theDates.add("Return");


        // "##.##" keeps at most two decimals, drops trailing zeros and sets no minimum integer
        // digits. For example, 3.456 prints "3.46", 10.0 prints "10", and 0.5 prints ".5".
        total_revenue_tv.setText(sharedPreferencesActivity.getCurrency()+" "+new DecimalFormat("##.##").format(getTotalApprovedPrice(orderEntities)));

        purchase_amount.setText(new DecimalFormat("##.##").format(getTotalApprovedPrice(orderEntities)));
        return_amount.setText(new DecimalFormat("##.##").format(ReturnList));

        from_to_date.setText("( "+fromDateHide+" - "+toDateHide+" )");
        text_past_days.setText("Your total purchase for past "+Days+" days");

        final ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.red));
        colors.add(getResources().getColor(R.color.Green));


        BarDataSet barDataSet = new BarDataSet(barEntries, "No Of Employee");
        // Bars grow upward over 1200 ms when the chart first draws.
        barchart.animateY(1200);

        BarData theData = new BarData(barDataSet);

        barDataSet.setColors(colors);
        barchart.getAxisLeft().setEnabled(false);
        barchart.getAxisRight().setEnabled(false);
        barchart.getAxisLeft().setDrawGridLines(false);
        barchart.getXAxis().setDrawGridLines(false);
        barchart.getXAxis().setEnabled(false);
        barchart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barchart.getAxisRight().setDrawGridLines(false);
        barchart.getDescription().setEnabled(false);
        barchart.getLegend().setEnabled(false);
        barchart.setDrawGridBackground(false);

        barchart.setData(theData);


        back_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        // Looked up on the activity, which works because the layout was attached to container
        // above.
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager_rounded);
        // A count of 2 matches the two titles; any higher page would fall to getItem's else branch
        // and the default blank title.
        setupViewPager(viewPager, 2);

        TabLayout roundTabLayout = (TabLayout) findViewById(R.id.roundTabLayout);
        roundTabLayout.setupWithViewPager(viewPager);
    }


    private void setupViewPager(ViewPager viewPager, final int siz) {
        FragmentPagerAdapter adapterPager = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {   // page 0 shows the orders
                    return MyOrdersFragment.newInstance("MyReportsOrders",fromDate,toDate);
                }
                else {          // every other page shows the return orders
                    return ReturnOrdersFragment.newInstance("ReturnOrders",fromDate,toDate);
                }

            }
            @Override
            public int getCount() {
                return siz;
            }

            @Override
            public CharSequence getPageTitle(int position)
            {
                switch (position)
                {
                    case 0:
                        return "My Orders";

                    case 1:
                        return "Return Orders";

                    default:
                        return "";
                }
            }
        };
        viewPager.setAdapter(adapterPager);
    }


    /**
     * Adds every entry's TotalPrice as parsed by Double.parseDouble, with no filtering by status.
     * An empty list gives 0.0, and ["120.50", "79.5"] gives 200.0. A string parseDouble rejects
     * throws out of this method, and onCreate does not catch it.
     */
    public double getTotalApprovedPrice(ArrayList<OrderEntity> list)
    {

        double TotalPrice=0.0;

        for (int i=0;i<list.size();i++)
        {
            TotalPrice=TotalPrice+Double.parseDouble(list.get(i).TotalPrice);
        }

        return TotalPrice;

    }

    /**
     * Sums returns the same way: every entry's TotalPrice parsed as a double, with 0.0 for an
     * empty list.
     */
    public double getTotalReturnPrice(ArrayList<OrderReturnEntity> list)
    {

        double returningPrice=0.0;

        for (int i=0;i<list.size();i++)
        {
            returningPrice=returningPrice+Double.parseDouble(list.get(i).TotalPrice);
        }

        return returningPrice;

    }
}
