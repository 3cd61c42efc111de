package com.valsatra.distributor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends TestSupport {

    static String names(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            sb.append(((TextView) grid.getChildAt(i).findViewById(R.id.product_name)).getText()).append("|");
        }
        return sb.toString();
    }

    @Test
    public void explore() {
        signIn();
        CategoriesActivity a = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        RecyclerView grid = a.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        settle(2000);
        System.out.println("GRID " + grid.getAdapter().getItemCount() + " " + names(grid));
        LinearLayout cats = a.findViewById(R.id.categoriesLayout);
        System.out.println("CATS " + cats.getChildCount());
        System.out.println("LIST " + a.categoryProductEntities.size());
    }
}
