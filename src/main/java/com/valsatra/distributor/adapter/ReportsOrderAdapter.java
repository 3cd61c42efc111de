/*
 * Fills a ListView with one row per order in the reports list, showing the number of order lines,
 * an "Order <id>" title and the total price with the stored currency. Rows are recycled through
 * convertView, and their child views are cached in a ViewHolder set as the view's tag. Each bind
 * gives the row's circle a random stroke colour and alternates the background between grey and
 * white. It also sets a tap handler that opens OrderDetailsTabLayoutActivity with the order's
 * fields passed as intent extras.
 */
package com.valsatra.distributor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valsatra.distributor.MainActivity;
import com.valsatra.distributor.OrderDetailsTabLayoutActivity;
import com.valsatra.distributor.R;
import com.valsatra.distributor.SharedPreferencesActivity;
import com.valsatra.distributor.model.OrderEntity;

import java.util.List;
import java.util.Random;

public class ReportsOrderAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so getCount and getView always read its current contents.
     */
    private List<OrderEntity> orderEntities;
    private Context mContext;
    SharedPreferencesActivity sharedPreferencesActivity;
    MainActivity mainActivity;

    public ReportsOrderAdapter(Context c, List<OrderEntity> orders) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        orderEntities = orders;
        mContext = c;
        sharedPreferencesActivity = new SharedPreferencesActivity(c);
        mainActivity = new MainActivity();
    }

    @Override
    public int getCount() {
        return orderEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the OrderEntity at that position, so callers cast the result back to
        // OrderEntity.
        return orderEntities.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        final ViewHolder holder;
        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.reports_order_adapter, parent, false);

            // Creates a ViewHolder and store references to the children views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.order_products = (TextView) convertView.findViewById(R.id.order_products);
            holder.order_name = (TextView) convertView.findViewById(R.id.order_name);
            holder.cost_products = (TextView) convertView.findViewById(R.id.cost_products);
            holder.relative_circle = (RelativeLayout) convertView.findViewById(R.id.relative_circle);
            holder.background_relative = (RelativeLayout) convertView.findViewById(R.id.background_relative);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        final OrderEntity item = orderEntities.get(position);
        // Orders without a details list show an empty count rather than 0. The text is set in both
        // cases, so a recycled row never keeps the previous order's count.
        if (item.OrderDetails != null) {
            holder.order_products.setText("" + item.OrderDetails.size());
        } else {
            holder.order_products.setText("");
        }
        holder.order_name.setText("Order " + item.OrderId);
        holder.cost_products.setText(sharedPreferencesActivity.getCurrency()+" " + item.TotalPrice);


        // mutate() gives this row's background its own drawable state, so setting the stroke does
        // not recolour other rows that share the same background resource. The cast expects
        // relative_circle's background to be a GradientDrawable.
        GradientDrawable bgShape = (GradientDrawable) holder.relative_circle.getBackground().mutate();
        // The stroke is 5 pixels wide. nextInt() yields any int as an ARGB colour, including
        // random transparency, and a new colour is drawn on every getView call, so the colour
        // changes whenever the row is rebound during scrolling.
        bgShape.setStroke(5, new Random().nextInt());

        // Set on every bind so that a recycled row opens the order it now shows; the listener
        // captures this call's item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent intent = new Intent(mContext, OrderDetailsTabLayoutActivity.class);
                    intent.putExtra("OrderId", item.OrderId);
                    intent.putExtra("DeliveryPrice", item.DeliveryPrice);
                    intent.putExtra("TotalPrice",item.TotalPrice);
                    intent.putExtra("SubTotalPrice",item.SubTotalPrice);
                    intent.putExtra("CreatedDate",item.CreatedDate);
                    intent.putExtra("TotalTax", item.TotalTax);
                    intent.putExtra("TotalDiscount", item.TotalDiscount);
                    intent.putExtra("IsCreditOrder", item.IsCreditOrder);
                    intent.putExtra("CreditDays", item.CreditDays);
                    intent.putExtra("CreditInterest", item.CreditInterest);
                    // The extra key "OrderStatus" carries the CurrentOrderStatus field.
                    intent.putExtra("OrderStatus", item.CurrentOrderStatus);
                    intent.putExtra("TotalAmountPaid", item.TotalAmountPaid);
                    intent.putExtra("PackagingCharges", item.PackagingCharges);
                    intent.putExtra("ShippingCharges", item.ShippingCharges);
                    intent.putExtra("ExpectedDeliveryDate", item.ExpectedDeliveryDate);
                    // The tax history is serialized to a JSON string with Gson.
                    intent.putExtra("TaxList", new Gson().toJson(item.TaxUsageHistory));
                    // Only the number of return orders is sent, as text, or an empty string when
                    // the list is null.
                    intent.putExtra("ReturnOrders", item.ReturnOrders != null ? "" + item.ReturnOrders.size() : "");
                    mContext.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // Alternates row backgrounds by position: position 0 is grey, 1 is white, 2 is grey, and
        // so on. Both branches set a colour because a recycled row keeps its previous one.
        if(position%2 == 1){
            holder.background_relative.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }else {
            holder.background_relative.setBackgroundColor(mContext.getResources().getColor(R.color.grey));
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change when items are inserted or removed.
        return position;
    }

    /**
     * A static nested class, so holders keep no reference to the adapter.
     */
    private static class ViewHolder {
        public TextView order_products;
        public TextView order_name;
        public TextView cost_products;
        RelativeLayout relative_circle;
        RelativeLayout background_relative;
    }
}
