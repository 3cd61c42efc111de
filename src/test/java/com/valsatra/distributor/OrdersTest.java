package com.valsatra.distributor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends TestSupport {

    @Test
    public void explore() {
        signIn();
        OrdersTabLayoutActivity activity = Robolectric.buildActivity(OrdersTabLayoutActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        View page0 = ((MyOrdersFragment) activity.getSupportFragmentManager().getFragments().get(0)).getView();
        RecyclerView list = page0.findViewById(R.id.recycler_orderslist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        System.out.println("CHILDREN " + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("ROW " + ((TextView) list.getChildAt(i).findViewById(R.id.product_id)).getText() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.cost_tv)).getText());
        }
        System.out.println("FRAGS " + activity.getSupportFragmentManager().getFragments());
    }
}
