/*
 * Binds OrderReturnEntity records to RecyclerView rows. Each row shows the pharmacy name, price,
 * order number, returned and total quantities, product name, local creation time and a return
 * status badge. The adapter displays MedicineEntityList, which is the caller's own list, and keeps
 * arraylist as the copy that filter searches by OrderId; clear and addAll change both. Every row
 * is inflated from order_adapter into a GeneralViewHolder.
 */
package com.valsatra.distributor.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valsatra.distributor.MainActivity;
import com.valsatra.distributor.R;
import com.valsatra.distributor.SharedPreferencesActivity;
import com.valsatra.distributor.Ui.RobotoTextView;
import com.valsatra.distributor.model.OrderReturnEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class MyReturnOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    class DateViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtTitle, slot_tv;

        public DateViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.date_tv);
            slot_tv = (TextView) itemView.findViewById(R.id.slot_tv);
        }
    }

    /**
     * Looks up each row view once per holder; a failing cast stops the lookups and leaves that
     * field and the later ones null.
     */
    class GeneralViewHolder extends RecyclerView.ViewHolder {
        RobotoTextView medicine_name, medicine_description, cost_tv, tax, discount, return_qunatity_tv,
                product_id, date_tv, quantity_tv, sub_total_price, total_price, delivery_price, total_quantity_tv, product_name_tv;
        LinearLayout product_layout, total_quantity_layout;
        ImageView profile, conveniencefee_icon;
        RelativeLayout view_list_main_content, statusBg;
        RobotoTextView orderStatus1;

        public GeneralViewHolder(View view) {
            super(view);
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
                view_list_main_content = (RelativeLayout) itemView.findViewById(R.id.view_list_main_content);
                conveniencefee_icon = (ImageView) itemView.findViewById(R.id.conveniencefee_icon);
                orderStatus1 =  (RobotoTextView) itemView.findViewById(R.id.orderStatus1);
                return_qunatity_tv =  (RobotoTextView) itemView.findViewById(R.id.return_qunatity_tv);
                total_quantity_tv =  (RobotoTextView) itemView.findViewById(R.id.total_quantity_tv);
                product_name_tv =  (RobotoTextView) itemView.findViewById(R.id.product_name_tv);
                product_layout =  (LinearLayout) itemView.findViewById(R.id.product_layout);
                total_quantity_layout =  (LinearLayout) itemView.findViewById(R.id.total_quantity_layout);
                statusBg = (RelativeLayout) itemView.findViewById(R.id.statusBg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View item) {
            super(item);
        }
    }
    Activity activity;
    List<OrderReturnEntity> MedicineEntityList = new ArrayList<>();
    /**
     * This is a copy made at construction and kept in step by clear and addAll. Filter searches
     * only this copy.
     */
    List<OrderReturnEntity> arraylist = new ArrayList<OrderReturnEntity>();
    private SharedPreferencesActivity sharedPreferencesActivity;
    MainActivity mainActivity;
    private Gson gson = new Gson();

    /**
     * Shares the caller's list as the displayed list and copies its contents into arraylist.
     */
    public MyReturnOrdersAdapter(Activity activity, List<OrderReturnEntity> MedicineEntityList_) {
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
                .inflate(R.layout.order_adapter, parent, false);
        // viewType is ignored, so every position gets the same layout and holder type, which the
        // cast in onBindViewHolder relies on.
        return new GeneralViewHolder(v);
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any exception ends binding for the row at that step and is only printed, leaving the
        // rest of the row's views as they were.
        try {
            GeneralViewHolder orderHolder = (GeneralViewHolder) holder;
            final OrderReturnEntity medicineEntity = MedicineEntityList.get(position);

            orderHolder.medicine_name.setText(medicineEntity.PharmacyName);
            orderHolder.medicine_description.setVisibility(View.GONE);
            // Shows the currency and TotalPrice as given, with no interest added; a blank
            // TotalPrice leaves cost_tv unchanged.
            if (!StringUtils.isBlank(medicineEntity.TotalPrice)) {
                orderHolder.cost_tv.setText(sharedPreferencesActivity.getCurrency() + " " +medicineEntity.TotalPrice);
            }

            orderHolder.product_id.setText("Order no : " + medicineEntity.OrderId);
            // Both layouts are made visible before the checks below can hide them, since a holder
            // may be bound again.
            orderHolder.product_layout.setVisibility(View.VISIBLE);
            orderHolder.total_quantity_layout.setVisibility(View.VISIBLE);
            // ReturnedQuantities gets a suffix, so for example 3 becomes "3 item(s)"; when it is
            // null the view keeps its previous text.
            if (medicineEntity.ReturnedQuantities != null)
                orderHolder.quantity_tv.setText(medicineEntity.ReturnedQuantities+" item(s)");
            // A blank TotalQuantities hides the whole total row instead of showing an empty value.
            if (!StringUtils.isBlank(medicineEntity.TotalQuantities)) {
                orderHolder.total_quantity_tv.setText(medicineEntity.TotalQuantities+" item(s)");
            }else {
                orderHolder.total_quantity_layout.setVisibility(View.GONE);
            }
            // Product must be non-null, or the exception ends binding before the date and status
            // are set; a blank name hides the product row.
            if (!StringUtils.isBlank(medicineEntity.Product.Name))
                orderHolder.product_name_tv.setText(""+medicineEntity.Product.Name);
            else
                orderHolder.product_layout.setVisibility(View.GONE);
            mainActivity.setTextColor(activity, orderHolder.product_id);
            orderHolder.return_qunatity_tv.setText("Return Quantity : ");
            // The pattern requires milliseconds after the seconds, read as UTC, so a CreatedDate
            // without a fractional part fails to parse.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date inputDate = null;
            try {
                inputDate = inputFormat.parse(medicineEntity.CreatedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Reformatting and reparsing in the device zone keeps the instant but drops nothing
            // visible. The output is in device time, so for example 10:00:00.000 UTC shows as
            // 03:30 PM at UTC+05:30.
            inputFormat.setTimeZone(TimeZone.getDefault());
            String s1 = inputFormat.format(inputDate);
            try {
                inputDate = inputFormat.parse(s1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Day and month names use the default locale.
            SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE, MMM dd hh:mm a");
            String output = outputFormat.format(inputDate);

            orderHolder.date_tv.setText("" + output);

            // The badge is never hidden in this adapter, so it needs no visibility reset.
            if (!StringUtils.isBlank(medicineEntity.CurrentOrderStatus)) {
                String CurrentOrderStatus = String.valueOf(medicineEntity.CurrentOrderStatus);
                if (Build.VERSION.SDK_INT >= 21) {
                    mainActivity.setBadgeColor(activity, orderHolder.conveniencefee_icon);
                }
                try {
                    if (StringUtils.isBlank(CurrentOrderStatus)) {
                            orderHolder.orderStatus1.setText(R.string.requestpending);
                            orderHolder.statusBg.setBackground(activity.getResources().getDrawable(R.drawable.rectangle_round_corner_order));
                    } else {
                        // The status field holds a flag: "true" in any letter case shows return
                        // approved. Any other value shows request pending with the
                        // rectangle_round_corner_order background.
                        if (CurrentOrderStatus.equalsIgnoreCase("true")) {
                            orderHolder.orderStatus1.setText(R.string.returnapproved);
                            orderHolder.statusBg.setBackground(activity.getResources().getDrawable(R.drawable.order_approved_bg));
                        } else {
                            orderHolder.orderStatus1.setText(R.string.requestpending);
                            orderHolder.statusBg.setBackground(activity.getResources().getDrawable(R.drawable.rectangle_round_corner_order));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                orderHolder.orderStatus1.setText(R.string.requestpending);
                orderHolder.statusBg.setBackground(activity.getResources().getDrawable(R.drawable.rectangle_round_corner_order));
            }
            // String concatenation writes a null amount as the text null.
            orderHolder.delivery_price.setText("" + medicineEntity.DeliveryPrice);
            orderHolder.total_price.setText("" + medicineEntity.TotalPrice);
            orderHolder.sub_total_price.setText("" + medicineEntity.SubTotalPrice);
            orderHolder.tax.setText("" + medicineEntity.TotalTax);
            orderHolder.discount.setText("" + medicineEntity.TotalDiscount);
            orderHolder.view_list_main_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        // This also empties the list passed to the constructor, and the filter snapshot.
        MedicineEntityList.clear();
        arraylist.clear();
        notifyDataSetChanged();
    }

    // Add a list of items
    public void addAll(List<OrderReturnEntity> list) {
        // While a filter is active, the new items join the displayed list whether or not they
        // match, until filter runs again.
        MedicineEntityList.addAll(list);
        arraylist.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts the displayed, possibly filtered list rather than the full copy.
        return MedicineEntityList.size();
    }

    /**
     * Case-insensitive substring match on OrderId over the filter snapshot, using the default
     * locale. Empty text restores the full snapshot.
     */
    public void filter(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing first makes the result replace the displayed list. For example "ab" keeps
            // orders AB1 and xab but not BA2. A null query or an item with a null OrderId throws
            // into the catch, leaving the list as rebuilt so far without a notify.
            MedicineEntityList.clear();
            if (charText.length() == 0) {
                MedicineEntityList.addAll(arraylist);
            } else {
                for (OrderReturnEntity wp : arraylist) {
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

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

}
