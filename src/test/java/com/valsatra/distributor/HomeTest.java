package com.valsatra.distributor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {

    @Test
    public void probe() {
        signIn();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ViewPager pager = home.findViewById(R.id.viewPager_home_image);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        System.out.println("DOTS " + ((TextView) home.findViewById(R.id.activity_wizard_media_possition)).getText());
        System.out.println("NEXT " + ((TextView) home.findViewById(R.id.next_approval_text)).getText());
        System.out.println("APPR " + ((TextView) home.findViewById(R.id.approved_time)).getText());
        System.out.println("VER " + ((TextView) home.findViewById(R.id.version_name)).getText());
        System.out.println("DIALOG " + ShadowAlertDialog.getLatestAlertDialog());
    }
}
