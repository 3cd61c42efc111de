/*
 * Binds OrderEntity records to swipeable RecyclerView rows. Each row shows the pharmacy name,
 * price, order number, item count, local creation time and a colored status badge. The adapter
 * displays MedicineEntityList and keeps arraylist as a copy; filter searches arraylist by OrderId
 * and rebuilds the displayed list from it, while clear and addAll change both lists together.
 * onCreateViewHolder always builds the swipe holder, so onBindViewHolder can cast each holder both
 * to GeneralViewHolder for the fields and to ItemSwipeWithActionWidthViewHolder for the chat
 * action. Tapping a row opens OrderDetailsTabLayoutActivity with the order's fields as extras, and
 * tapping the chat action opens ChatActivity.
 */
package com.valsatra.distributor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valsatra.distributor.ChatActivity;
import com.valsatra.distributor.MainActivity;
import com.valsatra.distributor.MyOrdersFragment;
import com.valsatra.distributor.OrderDetailsTabLayoutActivity;
import com.valsatra.distributor.R;
import com.valsatra.distributor.SharedPreferencesActivity;
import com.valsatra.distributor.Ui.RobotoTextView;
import com.valsatra.distributor.iswipe.Extension;
import com.valsatra.distributor.model.OrderEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class MyOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View item) {
            super(item);
        }
    }

    /**
     * Adds the chat action view on top of the GeneralViewHolder fields; onBindViewHolder casts
     * every holder to this type to attach the chat click.
     */
    class ItemSwipeWithActionWidthViewHolder extends GeneralViewHolder implements Extension {

        /**
         * Holds the view with id view_list_repo_action_chat; tapping it opens ChatActivity for the
         * row's order.
         */
        View mActionViewDelete;

        public ItemSwipeWithActionWidthViewHolder(View itemView) {
            super(itemView);
            mActionViewDelete = itemView.findViewById(R.id.view_list_repo_action_chat);
        }

        /**
         * Uses the action container's current width as the action width, so the value follows the
         * layout and is 0 before the first layout pass.
         */
        @Override
        public float getActionWidth() {
            return mActionContainer.getWidth();
        }
    }

    /**
     * The only holder type onCreateViewHolder creates; it repeats the parent's getActionWidth
     * unchanged.
     */
    public class ItemSwipeWithActionWidthNoSpringViewHolder extends ItemSwipeWithActionWidthViewHolder implements Extension {
        public ItemSwipeWithActionWidthNoSpringViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public float getActionWidth() {
            return mActionContainer.getWidth();
        }
    }

    /**
     * Looks up the row views once per holder, so binding does not search the layout again.
     */
    public class GeneralViewHolder extends RecyclerView.ViewHolder {
        RobotoTextView medicine_name, medicine_description, cost_tv, tax, discount,
                product_id, date_tv, quantity_tv, sub_total_price, total_price, delivery_price;
        ImageView profile, conveniencefee_icon;
        LinearLayout credit_layout;
        RelativeLayout view_list_main_content, statusBg;
        RobotoTextView orderStatus1;
        public View mActionContainer;
        public View mViewContent;

        public GeneralViewHolder(View view) {
            super(view);
            // If a cast fails, the catch stops the lookups and leaves that field and all later
            // ones null; an id missing from the layout yields null without an exception.
            try {
                medicine_name = (RobotoTextView) itemView.findViewById(R.id.medicine_name);
                medicine_description = (RobotoTextView) itemView.findViewById(R.id.medicine_description);
                cost_tv = (RobotoTextView) itemView.findViewById(R.id.cost_tv);
                tax = (RobotoTextView) itemView.findViewById(R.id.tax);
                discount = (RobotoTextView) itemView.findViewById(R.id.discount);
                product_id = (RobotoTextView) itemView.findViewById(R.id.product_id);
                date_tv = (RobotoTextView) itemView.findViewById(R.id.date_tv);
                quantity_tv = (RobotoTextView) itemView.findViewById(R.id.quantity_tv);
                delivery_price = (RobotoTextView) itemView.findViewById(R.id.delivery_price);
                sub_total_price = (RobotoTextView) itemView.findViewById(R.id.sub_total_price);
                total_price = (RobotoTextView) itemView.findViewById(R.id.total_price);
                credit_layout = (LinearLayout) itemView.findViewById(R.id.credit_layout);
                view_list_main_content = (RelativeLayout) itemView.findViewById(R.id.view_list_main_content);
                conveniencefee_icon = (ImageView) itemView.findViewById(R.id.conveniencefee_icon);
                orderStatus1 =  (RobotoTextView) itemView.findViewById(R.id.orderStatus1);
                statusBg = (RelativeLayout) itemView.findViewById(R.id.statusBg);
                mActionContainer = itemView.findViewById(R.id.view_list_repo_action_container);
                // Refers to the same view as view_list_main_content, once typed as RelativeLayout
                // and once as a plain View.
                mViewContent = itemView.findViewById(R.id.view_list_main_content);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    Activity activity;
    List<OrderEntity> MedicineEntityList = new ArrayList<>();
    /**
     * This is a copy made at construction, and filter searches only this copy. Items added later
     * through addAll are also added to this copy.
     */
    List<OrderEntity> arraylist = new ArrayList<OrderEntity>();
    private SharedPreferencesActivity sharedPreferencesActivity;
    MainActivity mainActivity;
    private Gson gson = new Gson();

    /**
     * Keeps the caller's list itself as the displayed list, so filter, clear and addAll change the
     * caller's list too, while arraylist starts as a separate copy of its contents.
     */
    public MyOrdersAdapter(Activity activity,List<OrderEntity> MedicineEntityList_) {
        MedicineEntityList = MedicineEntityList_;
        this.activity = activity;
        mainActivity = new MainActivity();
        arraylist.addAll(MedicineEntityList_);
        sharedPreferencesActivity = new SharedPreferencesActivity(activity);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_item_main, parent, false);

        // viewType is ignored; every row uses order_item_main and this holder, which is what lets
        // both casts in onBindViewHolder succeed.
        return new ItemSwipeWithActionWidthNoSpringViewHolder(v);
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any exception from a field, parse or cast ends binding for this row at that step and is
        // only printed, so the row's remaining views keep what they held before.
        try {
            GeneralViewHolder orderHolder = (GeneralViewHolder) holder;
            final OrderEntity medicineEntity = MedicineEntityList.get(position);

            orderHolder.medicine_name.setText(medicineEntity.PharmacyName);
            orderHolder.medicine_description.setVisibility(View.GONE);
            // A blank TotalPrice leaves cost_tv as it was; otherwise non-credit orders, and orders
            // with a blank IsCreditOrder, show the currency and TotalPrice unchanged.
            if (!StringUtils.isBlank(medicineEntity.TotalPrice)) {
                if (!StringUtils.isBlank(medicineEntity.IsCreditOrder)) {
                    if (medicineEntity.IsCreditOrder.equalsIgnoreCase("true")) {
                        // Credit orders show the price plus interest to two decimals. For example,
                        // TotalPrice "100.5" with CreditInterest "2.25" shows as "<currency>
                        // 102.75". A missing or non-numeric CreditInterest shows the plain
                        // TotalPrice instead.
                        try {
                            Double priceDouble = Double.valueOf(medicineEntity.TotalPrice);
                            Double interestDouble = Double.valueOf(medicineEntity.CreditInterest);
                            Double price_ = priceDouble + interestDouble;
                            orderHolder.cost_tv.setText(sharedPreferencesActivity.getCurrency() + " " + String.format("%.2f", price_));
                        } catch (Exception e) {
                            orderHolder.cost_tv.setText(sharedPreferencesActivity.getCurrency() + " " + medicineEntity.TotalPrice);
                        }
                    } else {
                        orderHolder.cost_tv.setText(sharedPreferencesActivity.getCurrency() + " " + medicineEntity.TotalPrice);
                    }
                } else {
                    orderHolder.cost_tv.setText(sharedPreferencesActivity.getCurrency() + " " + medicineEntity.TotalPrice);
                }

            }

            orderHolder.product_id.setText("Order no : " + medicineEntity.OrderId);
            // Shows the number of order detail entries, not a sum of their quantities; with null
            // OrderDetails the view keeps its previous text.
            if (medicineEntity.OrderDetails != null)
                orderHolder.quantity_tv.setText(medicineEntity.OrderDetails.size() + "");
            mainActivity.setTextColor(activity, orderHolder.product_id);
            // CreatedDate is read as UTC; DateFormat.parse ignores text after the seconds, so a
            // value with fractional seconds still parses.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date inputDate = null;
            try {
                inputDate = inputFormat.parse(medicineEntity.CreatedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Formatting and reparsing in the device time zone gives back the same instant. The
            // output format below also uses the device zone, so for example 10:00:00 UTC shows as
            // 10:00 AM on a UTC device and as 03:30 PM on a device at UTC+05:30.
            inputFormat.setTimeZone(TimeZone.getDefault());
            String s1 = inputFormat.format(inputDate);
            try {
                inputDate = inputFormat.parse(s1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Uses the default locale for day and month names, unlike the English input format.
            SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE, MMM dd hh:mm a");
            String output = outputFormat.format(inputDate);

            orderHolder.date_tv.setText("" + output);

            // Made visible first because the unknown-status branch hides it, and the same holder
            // may be bound again.
            orderHolder.statusBg.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(medicineEntity.CurrentOrderStatus)) {
                String CurrentOrderStatus  = String.valueOf(medicineEntity.CurrentOrderStatus);
                if (Build.VERSION.SDK_INT >= 21) {
                    mainActivity.setBadgeColor(activity, orderHolder.conveniencefee_icon);
                }
                try {
                    if (StringUtils.isBlank(CurrentOrderStatus)) {
                        orderHolder.orderStatus1.setText(R.string.orderApproved);
                        orderHolder.statusBg.setBackground(activity.getResources().getDrawable(R.drawable.order_approved_bg));
                    } else {
                        // Maps numeric status codes: 10 and 50 show approved, 20 dispatched, 30
                        // delivered and 40 completed, while any other number hides the badge. A
                        // non-numeric status throws here, and the catch leaves the status text and
                        // background as they were.
                        if (10 == Integer.valueOf(CurrentOrderStatus)) {
                            orderHolder.orderStatus1.setText(R.string.orderApproved);
                            orderHolder.statusBg.setBackground(activity.getResources().getDrawable(R.drawable.order_approved_bg));
                        } else if (50 == Integer.valueOf(CurrentOrderStatus)) {
                            orderHolder.orderStatus1.setText(R.string.orderApproved);
                            orderHolder.statusBg.setBackground(activity.getResources().getDrawable(R.drawable.order_approved_bg));
                        } else if (20 == Integer.valueOf(CurrentOrderStatus)) {
                            orderHolder.orderStatus1.setText(R.string.orderDispatched);
                            orderHolder.statusBg.setBackground(activity.getResources().getDrawable(R.drawable.rectangle_round_corner_order));
                        }else if (30 == Integer.valueOf(CurrentOrderStatus)) {
                            orderHolder.orderStatus1.setText(R.string.orderDelivered);
                            orderHolder.statusBg.setBackground(activity.getResources().getDrawable(R.drawable.order_delivered_bg));
                        }else if (40 == Integer.valueOf(CurrentOrderStatus)) {
                            orderHolder.orderStatus1.setText(R.string.orderCompleted);
                            orderHolder.statusBg.setBackground(activity.getResources().getDrawable(R.drawable.order_completed_bg));
                        }  else {
                            orderHolder.statusBg.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // A blank status is shown as approved with the approved background.
                orderHolder.orderStatus1.setText(R.string.orderApproved);
                orderHolder.statusBg.setBackground(activity.getResources().getDrawable(R.drawable.order_approved_bg));
            }
            // String concatenation writes a null amount as the text null.
            orderHolder.delivery_price.setText("" + medicineEntity.DeliveryPrice);
            orderHolder.total_price.setText("" + medicineEntity.TotalPrice);
            orderHolder.sub_total_price.setText("" + medicineEntity.SubTotalPrice);
            orderHolder.tax.setText("" + medicineEntity.TotalTax);
            orderHolder.discount.setText("" + medicineEntity.TotalDiscount);

            // Each bind replaces the listener, so a tap always reads the entity bound last.
            orderHolder.view_list_main_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the fragment's shared search UI before leaving; failures here are
                    // printed and do not stop the navigation below.
                    try {
                        MyOrdersFragment.myOrdersActivity.hideKeyboard(activity);
                        MyOrdersFragment.plus_iv.setImageResource(R.drawable.ic_search_white_24dp);
                        MyOrdersFragment.search_linear.setVisibility(View.GONE);
                        MyOrdersFragment.search_editText.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(activity, OrderDetailsTabLayoutActivity.class);
                    intent.putExtra("OrderId", medicineEntity.OrderId);
                    intent.putExtra("DeliveryPrice", medicineEntity.DeliveryPrice);
                    intent.putExtra("TotalPrice", medicineEntity.TotalPrice);
                    intent.putExtra("SubTotalPrice", medicineEntity.SubTotalPrice);
                    intent.putExtra("CreatedDate", medicineEntity.CreatedDate);
                    intent.putExtra("TotalTax", medicineEntity.TotalTax);
                    intent.putExtra("TotalDiscount", medicineEntity.TotalDiscount);
                    intent.putExtra("IsCreditOrder", medicineEntity.IsCreditOrder);
                    intent.putExtra("CreditDays", medicineEntity.CreditDays);
                    intent.putExtra("CreditInterest", medicineEntity.CreditInterest);
                    intent.putExtra("OrderStatus", medicineEntity.CurrentOrderStatus);
                    intent.putExtra("TotalAmountPaid", medicineEntity.TotalAmountPaid);
                    intent.putExtra("PackagingCharges", medicineEntity.PackagingCharges);
                    intent.putExtra("ShippingCharges", medicineEntity.ShippingCharges);
                    intent.putExtra("ExpectedDeliveryDate", medicineEntity.ExpectedDeliveryDate);
                    // TaxUsageHistory travels as a Gson JSON string, so the receiving screen has
                    // to parse it back.
                    intent.putExtra("TaxList",  gson.toJson(medicineEntity.TaxUsageHistory));
                    // Passes the count of return orders as text, for example two returns give "2",
                    // or an empty string when the list is null.
                    if(medicineEntity.ReturnOrders != null)
                        intent.putExtra("ReturnOrders",  ""+medicineEntity.ReturnOrders.size());
                    else
                        intent.putExtra("ReturnOrders",  "");

                    activity.startActivity(intent);
                }
            });

            // This cast succeeds because onCreateViewHolder only creates the NoSpring subclass of
            // this type.
            final ItemSwipeWithActionWidthViewHolder swipeWithActionWidthViewHolder = (ItemSwipeWithActionWidthViewHolder) holder;
            swipeWithActionWidthViewHolder.mActionViewDelete.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Opens the chat for this order with message_type set to Order;
                                // any error starting it is only printed.
                                Intent intent = new Intent(activity, ChatActivity.class);
                                intent.putExtra("OrderId", medicineEntity.OrderId);
                                intent.putExtra("message_type", "Order");
                                activity.startActivity(intent);

                            } catch (Exception ex) {
                                try {
                                    ex.printStackTrace();
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                }
                            }
                        }
                    });


        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }

    // Clean all elements of the recycler
    public void clear() {
        // This also empties the list passed to the constructor and the filter snapshot.
        MedicineEntityList.clear();
        arraylist.clear();
        notifyDataSetChanged();
    }

    // Add a list of items
    public void addAll(List<OrderEntity> list) {
        // Added items are shown and are searchable by filter.
        MedicineEntityList.addAll(list);
        // While a filter is active, the new items join the displayed list whether or not they
        // match, until filter runs again.
        arraylist.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, which filter may have shrunk, not the full copy.
        return MedicineEntityList.size();
    }

    /**
     * Case-insensitive substring search on OrderId over arraylist, lowercasing both sides with the
     * default locale. For example "12" keeps A120 and 3125 but drops 4521, and empty text restores
     * every item of the copy.
     */
    public void filter(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing first makes the result replace the displayed list rather than extend it. A
            // null query or an item with a null OrderId throws into the catch, which leaves the
            // list as rebuilt so far and skips the notify.
            MedicineEntityList.clear();
            if (charText.length() == 0) {
                MedicineEntityList.addAll(arraylist);
            } else {
                for (OrderEntity wp : arraylist) {
                    if (wp.OrderId.toLowerCase(Locale.getDefault()).contains(charText)) {
                        MedicineEntityList.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
