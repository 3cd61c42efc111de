/*
 * Runs a four-page introduction pager that ends by opening the login screen. setReference inflates
 * the layout into the inherited container, gives the JazzyViewPager its accordion transition and
 * adapter, attaches the circle indicator, and installs the listeners. A page change switches
 * between the next button with the indicator and the bottom login button. The next button moves
 * one page forward; the login button starts LogInActivity and finishes this activity. onCreate has
 * to call setReference before styling the two buttons, because the view fields stay null until it
 * runs.
 */
package com.valsatra.distributor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valsatra.distributor.Ui.CirclePageIndicator;
import com.valsatra.distributor.Ui.JazzyViewPager;
import com.valsatra.distributor.fragments.IntroScreen1;
import com.valsatra.distributor.fragments.IntroScreen2;
import com.valsatra.distributor.fragments.IntroScreen3;
import com.valsatra.distributor.fragments.IntroScreen4;

import java.util.ArrayList;
import java.util.List;

public class IntroductionScreen extends Baseactivity {

    RelativeLayout next_layout, bottom_layout2;

    JazzyViewPager pager;
    CirclePageIndicator indicator;

    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before the setFullCornerLayout calls, which take next_layout and bottom_layout2
        // as set here.
        setReference();

        setFullCornerLayout(next_layout);
        setFullCornerLayout(bottom_layout2);

    }

    @Override
    public void setReference() {

        // Inflates into the inherited container, so the returned view is that container, and the
        // lookups below search the whole of its contents.
        view = LayoutInflater.from(this).inflate(R.layout.introduction, container);

        next_layout = (RelativeLayout) view.findViewById(R.id.next_layout);
        bottom_layout2 = (RelativeLayout) view.findViewById(R.id.bottom_layout2);

        pager = (JazzyViewPager) view.findViewById(R.id.pager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

        // valueOf throws IllegalArgumentException unless a constant is named exactly "Accordion".
        JazzyViewPager.TransitionEffect effect = JazzyViewPager.TransitionEffect.valueOf("Accordion");

        pager.setTransitionEffect(effect);

        setupViewPager(pager);

        indicator.setViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Index 3 is the fourth fragment added in setupViewPager, so this constant has to
            // change whenever pages are added or removed there.
            @Override
            public void onPageSelected(int i) {

                // The last page swaps the "next" button for the login button
                if (i == 3) {
                    indicator.setVisibility(View.GONE);
                    next_layout.setVisibility(View.GONE);
                    bottom_layout2.setVisibility(View.VISIBLE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                    next_layout.setVisibility(View.VISIBLE);
                    bottom_layout2.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        next_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // Moves one page forward. On the last page this button is hidden, so it only
                    // runs from pages 0 to 2.
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        bottom_layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // finish() removes the introduction from the back stack, so Back from the
                    // login screen does not return here.
                    Intent intent = new Intent(getApplicationContext(), LogInActivity.class);
                    startActivity(intent);
                    finish();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

    }


    /**
     * The order of the addFragment calls sets each page's index, which onPageSelected depends on.
     * Any exception is printed and leaves the pager without an adapter.
     */
    private void setupViewPager(ViewPager viewPager) {
        try {

            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            Fragment one = new IntroScreen1();
            Fragment two = new IntroScreen2();
            Fragment three = new IntroScreen3();
            Fragment four = new IntroScreen4();

            adapter.addFragment(one, "ONE");
            adapter.addFragment(two, "ONE1");
            adapter.addFragment(three, "ONE2");
            adapter.addFragment(four, "ONE3");

            viewPager.setAdapter(adapter);

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Holds fragments and titles in two parallel lists, so position n in one always matches
     * position n in the other.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * The super call returns the fragment for this position, which is then registered with the
         * JazzyViewPager under the same position before it is returned.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            pager.setObjectForPosition(obj, position);
            return obj;
        }

        @Override
        public Fragment getItem(int position) {

            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * POSITION_NONE makes the pager treat every page as removed when notifyDataSetChanged is
         * called, so all pages are rebuilt instead of being kept.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

}
