/*
 * Shows one order in a ViewPager driven by a TabLayout, with a second "ReturnOrder Details" tab
 * only when the intent reports a positive return count. Every order value arrives as a string
 * extra and is stored in a field. The pager adapter reads those fields when it creates
 * OrderDetailFragment, and the return fragment gets only OrderId and CreatedDate. The static
 * viewPager and flipTabLayoutActivity let refreshRunning reach the live pager: onResume sets the
 * activity reference, and onDestroy clears both references only when they still belong to the
 * instance being destroyed. getIcon supplies tab icons for FlipTabAdapter.
 */
package com.valsatra.distributor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valsatra.distributor.custom_tab.FlipTabAdapter;

import org.apache.commons.lang3.StringUtils;

public class OrderDetailsTabLayoutActivity extends Baseactivity implements FlipTabAdapter.IconFetcher {
    public TabLayout tabLayout;
    View view;
    /**
     * Static and shared by all instances, so setReference in a newer instance replaces the pager
     * set by an older one.
     */
    public static ViewPager viewPager;
    /**
     * A missing extra leaves its field null, and the null is passed to the fragment unchanged.
     */
    String OrderId, DeliveryPrice, TotalTax, TotalDiscount, TotalPrice, SubTotalPrice, CreatedDate, TaxList,
            OrderStatus, IsCreditOrder, CreditDays, CreditInterest, ReturnOrders, PackagingCharges, ShippingCharges, ExpectedDeliveryDate, TotalAmountPaid;

    RelativeLayout back_layout;
    LinearLayout search_linear;
    LinearLayout toolbar_layout;

    TextView title;

    public static OrderDetailsTabLayoutActivity flipTabLayoutActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReference();
    }

    @Override
    public void setReference() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_tab, container);
        try {

            viewPager = view.findViewById(R.id.viewpager);
            search_linear = view.findViewById(R.id.search_linear);
            toolbar_layout = view.findViewById(R.id.toolbar_layout);
            back_layout = view.findViewById(R.id.back_layout);


            search_linear.setVisibility(View.GONE);
            tabLayout = view.findViewById(R.id.tablayout);
            Intent orderIntent = getIntent();
            OrderId = orderIntent.getStringExtra("OrderId");
            DeliveryPrice = orderIntent.getStringExtra("DeliveryPrice");
            IsCreditOrder = orderIntent.getStringExtra("IsCreditOrder");
            CreditDays = orderIntent.getStringExtra("CreditDays");
            CreditInterest = orderIntent.getStringExtra("CreditInterest");

            TotalTax = orderIntent.getStringExtra("TotalTax");
            TotalDiscount = orderIntent.getStringExtra("TotalDiscount");
            TotalPrice = orderIntent.getStringExtra("TotalPrice");
            SubTotalPrice = orderIntent.getStringExtra("SubTotalPrice");
            CreatedDate = orderIntent.getStringExtra("CreatedDate");
            TaxList = orderIntent.getStringExtra("TaxList");
            OrderStatus = orderIntent.getStringExtra("OrderStatus");
            ReturnOrders = orderIntent.getStringExtra("ReturnOrders");
            PackagingCharges = orderIntent.getStringExtra("PackagingCharges");
            ShippingCharges = orderIntent.getStringExtra("ShippingCharges");
            ExpectedDeliveryDate = orderIntent.getStringExtra("ExpectedDeliveryDate");
            TotalAmountPaid = orderIntent.getStringExtra("TotalAmountPaid");


            // With no return count, the screen has a single tab. It uses the same black for
            // selected and unselected text, so that tab shows no selection colour.
            if (StringUtils.isBlank(ReturnOrders)) {
                setupViewPager(viewPager, 1);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.black));
                tabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.value0));
            } else {

                // A value that is not a plain integer, such as "2.0", throws a
                // NumberFormatException. The outer catch only logs it, so no pager adapter is set
                // and the back listener is never attached. A count of zero or less gives the
                // single-tab layout.
                if (Integer.valueOf(ReturnOrders) > 0) {
                    addNewTab();
                } else {
                    setupViewPager(viewPager, 1);
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.black));
                    tabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.value0));
                }
            }


            back_layout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    onBackPressed();
                }
            } );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addNewTab() {
        // Existing pager child views are removed before the two-page adapter is installed.
        viewPager.removeAllViews();
        setupViewPager(viewPager, 2);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.colorPrimary));
        tabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.value2));
    }

    /**
     * The adapter keeps count for its whole life and reads the order fields only when it builds a
     * fragment. Position 0 gives the order details, and any other position gives the return-order
     * fragment.
     */
    private void setupViewPager(ViewPager viewPager, int count) {

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override

            public Fragment getItem(int position) {
                if (position == 0) {
                    return OrderDetailFragment.newInstance(OrderId, DeliveryPrice, TotalTax, TotalDiscount, TotalPrice, SubTotalPrice, CreatedDate, TaxList, OrderStatus, IsCreditOrder, CreditDays, CreditInterest, ReturnOrders, PackagingCharges, ShippingCharges, ExpectedDeliveryDate, TotalAmountPaid);
                } else {
                    return ReturnOrderDetailFragment.newInstance(OrderId, CreatedDate);
                }
            }

            @Override
            public int getCount() {
                return count;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return "Order Details";

                    case 1:
                        return "ReturnOrder Details";

                }
                return "";
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This static reference points at the most recently resumed instance. It is cleared when
        // that instance is destroyed.
        flipTabLayoutActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (flipTabLayoutActivity == this) {
            flipTabLayoutActivity = null;
        }
        // The pager is inflated with LayoutInflater.from(this), so its context is this activity
        // only if it was created here. This check stops one instance from clearing a pager that a
        // newer instance installed.
        if (viewPager != null && viewPager.getContext() == this) {
            viewPager = null;
        }
        super.onDestroy();
    }

    /**
     * Throws a NullPointerException if the static pager has been cleared or never got an adapter.
     * With the default PagerAdapter.getItemPosition, fragments that already exist are not
     * recreated by this call.
     */
    public void refreshRunning() {
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Unlike the other screens, back here only finishes the activity, so the previous activity is
     * shown again.
     */
    @Override
    public void onBackPressed() {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // get the icon depending on the position
    @Override
    public int getIcon(int position) {
        // Positions after 1 fall back to the launcher icon.
        switch (position) {
            case 0:
                return R.drawable.running_png;
            case 1:
                return R.drawable.approved_png;
        }
        return R.mipmap.ic_launcher;
    }
}
