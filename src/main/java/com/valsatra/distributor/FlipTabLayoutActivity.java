package com.valsatra.distributor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valsatra.distributor.custom_tab.FlipTabAdapter;
import com.valsatra.distributor.fragments.RunningListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the "Running" and "Approved" tabs of the running list and opens the tab named by the
 * intent extra "MedicineType".
 */
public class FlipTabLayoutActivity extends Baseactivity {

    public static FlipTabLayoutActivity flipTabLayoutActivity;
    ViewPager viewPager;
    View view;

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
    protected void onPause() {
        super.onPause();
        if (flipTabLayoutActivity == this) {
            flipTabLayoutActivity = null;
        }
    }

    @Override
    public void setReference() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_flip_tab_layout, this.container);
        try {
            viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            setupViewPager(viewPager);
            TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.colorPrimary));
            // Any value other than "Approved" opens the running tab.
            String medicineType = getIntent().getStringExtra("MedicineType");
            if ("Approved".equalsIgnoreCase(medicineType)) {
                viewPager.setCurrentItem(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        Fragment[] pages = {RunningListFragment.newInstance("Running"), RunningListFragment.newInstance("Approved")};
        viewPager.setAdapter(new FlipTabAdapter(getSupportFragmentManager(), pages, new String[]{"Running", "Approved"}));
    }

    /**
     * Replaces both pages with new fragments, which load their lists again, and stays on the
     * current tab.
     */
    public void refreshRunning() {
        int currentItem = viewPager.getCurrentItem();
        List<Fragment> oldPages = new ArrayList<>(getSupportFragmentManager().getFragments());
        viewPager.setAdapter(null);
        // The pager adapter would find its old, now detached, fragments by tag and reuse them, so
        // they are removed first.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : oldPages) {
            transaction.remove(fragment);
        }
        transaction.commitNowAllowingStateLoss();
        setupViewPager(viewPager);
        viewPager.setCurrentItem(currentItem);
    }

    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
