/*
 * Shows a three-page orders screen (my, credit and return orders) inside the base activity's
 * container, with a tab strip bound to a ViewPager. onCreate calls setReference, which inflates
 * the layout, builds the pager's adapter through setupViewPager and routes the back control to
 * onBackPressed. The pager and the resumed activity are held in static fields so other code can
 * reach them. refreshRunning rebuilds the adapter on that shared pager, and onDestroy clears each
 * static only if it still belongs to this instance.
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
import com.valsatra.distributor.fragments.ReturnOrdersFragment;

public class OrdersTabLayoutActivity extends Baseactivity implements FlipTabAdapter.IconFetcher {

    public static ViewPager viewPager;
    View view;
    LinearLayout search_linear,toolbar_layout;
    RelativeLayout back_layout;
    TextView title;
    /**
     * Set in onResume and cleared in onDestroy only when it still points here, so a newer
     * instance's reference is not wiped.
     */
    public static OrdersTabLayoutActivity flipTabLayoutActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReference();
    }

    @Override
    protected void onResume() {
        super.onResume();
        flipTabLayoutActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (flipTabLayoutActivity == this) {
            flipTabLayoutActivity = null;
        }
        // Only the pager inflated by this instance is cleared; one set by another instance stays.
        if (view != null && viewPager != null && viewPager == view.findViewById(R.id.viewpager)) {
            viewPager = null;
        }
        super.onDestroy();
    }

    @Override
    public void setReference() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflating into the base class's container attaches the layout there, so view is that
        // container and the lookups below search it.
        view = layoutInflater.inflate(R.layout.activity_tab, this.container);

        // A failed lookup or cast skips the remaining wiring and is only printed.
        try {
            viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            search_linear = (LinearLayout) view.findViewById(R.id.search_linear);
            toolbar_layout = (LinearLayout) view.findViewById(R.id.toolbar_layout);
            back_layout = (RelativeLayout) view.findViewById(R.id.back_layout);

            setupViewPager(viewPager);
            search_linear.setVisibility(View.GONE);
            TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
            tabLayout.setupWithViewPager(viewPager);
            // Black is the unselected tab text colour, colorPrimary the selected one.
            tabLayout.setTabTextColors(getResources().getColor(R.color.black),getResources().getColor(R.color.colorPrimary));
            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    private void setupViewPager(ViewPager viewPager) {
        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager only asks for a position's fragment when the fragment manager does not
                // already hold one for it.
                if(position==0)
                    return MyOrdersFragment.newInstance("MyOrders","","");
                else if(position==1)
                    return MyCreditOrdersFragment.newInstance("CreditOrders","","");
                // Every position other than 0 and 1 lands here; with getCount at 3 that is
                // position 2.
                return ReturnOrdersFragment.newInstance("ReturnOrders","","");

            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return "My Orders";
                    case 1:
                        return "Credit Orders";
                    case 2:
                        return "Return Orders";
                }
                // Reached only for positions outside 0 to 2.
                return "";
            }
        };
        viewPager.setAdapter(mAdapter);


    }

    /**
     * Needs viewPager to be set, so it must run after setReference and before onDestroy clears it.
     */
    public void refreshRunning(){
        setupViewPager(viewPager);
        viewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        try {
            // Back always opens HomeScreen and finishes this screen instead of returning to the
            // previous one.
            Intent intent=new Intent(getApplicationContext(), HomeScreen.class);
            startActivity(intent);
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getIcon(int position) {
        switch (position) {
            case 0:
                return R.drawable.running_png;
            case 1:
                return R.drawable.approved_png;
        }
        return R.mipmap.ic_launcher;
    }

}
