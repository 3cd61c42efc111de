/*
 * Binds each line of an order to a RecyclerView row inflated from order_medicine_item. Each row
 * shows the product name, manufacturer, product type, quantity, unit price and line subtotal, with
 * every price prefixed by the currency from SharedPreferencesActivity. The adapter reads the list
 * passed to its constructor directly, so clear and addAll change that same list and then ask the
 * RecyclerView to rebind every row. Lines flagged as scheme benefit products show a zero price and
 * subtotal, while other lines are priced at the product's maximum retail price.
 */
package com.valsatra.distributor.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.valsatra.distributor.R;
import com.valsatra.distributor.SharedPreferencesActivity;
import com.valsatra.distributor.Ui.RobotoTextView;
import com.valsatra.distributor.model.OrderEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrderDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the very list object the caller passed in, not a copy, so changes made through clear()
     * or addAll() are seen by the caller as well.
     */
    List<OrderEntity> MedicineEntityList = new ArrayList<>();

    /**
     * A separate copy of the lines present at construction; clear() and addAll() leave it
     * untouched.
     */
    List<OrderEntity> arraylist = new ArrayList<>();

    Activity activity;
    private SharedPreferencesActivity sharedPreferencesActivity;

    public OrderDetailsAdapter(Activity act, List<OrderEntity> medicineList) {
        MedicineEntityList = medicineList;
        activity = act;
        arraylist.addAll(medicineList);
        sharedPreferencesActivity = new SharedPreferencesActivity(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.order_medicine_item, parent, false);
        return new GeneralViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Empties the shared list and rebinds all rows; getItemCount then returns 0, so the
     * RecyclerView shows nothing.
     */
    public void clear() {
        MedicineEntityList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after the current lines rather than replacing them, so a caller wanting a fresh list
     * calls clear() first.
     */
    public void addAll(List<OrderEntity> medicineList) {
        MedicineEntityList.addAll(medicineList);
        notifyDataSetChanged();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        try {
            // The cast holds because onCreateViewHolder only ever creates GeneralViewHolder
            // instances.
            final GeneralViewHolder holder = (GeneralViewHolder) holder1;
            final OrderEntity entity = MedicineEntityList.get(position);
            double sub_tota = 0;

            // Scheme benefit products are shown free of charge
            if (entity.IsSchemeBenifitProduct.equalsIgnoreCase("true")) {
                holder.medicineName.setText(entity.Product.Name + " (*SP)");
                holder.productpriceToShow.setText(sharedPreferencesActivity.getCurrency() + "0");
                holder.sub_total_price.setText(sharedPreferencesActivity.getCurrency() + " 0 ");
            } else {
                holder.medicineName.setText("" + entity.Product.Name);
                holder.productpriceToShow.setText(sharedPreferencesActivity.getCurrency()+" "+entity.Product.MaxRetailPrice);

                double price = Double.parseDouble(entity.Product.MaxRetailPrice);
                int quantity = Integer.parseInt(entity.Quantity);
                // Example: a maximum retail price of "12.75" and a quantity of "3" give 38.25. The
                // cast on the next line shows this as "38" because it drops the fraction rather
                // than rounding.
                sub_tota = price * quantity;
                holder.sub_total_price.setText(sharedPreferencesActivity.getCurrency() + " " + (int) sub_tota);
            }

            // Both branches set visibility because rows are recycled: a row hidden for one line
            // must be shown again when bound to a line that has a manufacturer.
            // StringUtils.isBlank treats null, empty and whitespace-only text alike.
            if (StringUtils.isBlank(entity.Product.Manufacturer)) {
                holder.manufacturerName.setVisibility(View.GONE);
            } else {
                holder.manufacturerName.setVisibility(View.VISIBLE);
                holder.manufacturerName.setText("" + entity.Product.Manufacturer);
            }

            if (StringUtils.isBlank(entity.Product.ProductType)) {
                holder.productType.setVisibility(View.GONE);
                // The dotted separator is shown and hidden together with the product type.
                holder.tv_dotted.setVisibility(View.GONE);
            } else {
                holder.productType.setVisibility(View.VISIBLE);
                holder.tv_dotted.setVisibility(View.VISIBLE);
                holder.productType.setText("" + entity.Product.ProductType);
            }

            holder.medicineqty.setText("" + entity.Quantity);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    @Override
    public int getItemCount() {
        // Counts the live shared list, so the count follows clear() and addAll() once they notify.
        return MedicineEntityList.size();
    }

    /**
     * Looks up each child view once, when the row is created, so binding does not search the view
     * tree again.
     */
    class GeneralViewHolder extends RecyclerView.ViewHolder {
        RobotoTextView medicineName;
        RobotoTextView schemeProduct;
        RobotoTextView manufacturerName;
        RobotoTextView productType;
        RobotoTextView tv_dotted;
        RobotoTextView medicineqty;
        RobotoTextView productpriceToShow;
        RobotoTextView sub_total_price;

        public GeneralViewHolder(View itemView) {
            super(itemView);
            try {
                medicineName = (RobotoTextView) itemView
                        .findViewById(R.id.medicineName);
                schemeProduct = (RobotoTextView) itemView
                        .findViewById(R.id.schemeProduct);
                manufacturerName = (RobotoTextView) itemView
                        .findViewById(R.id.manufacturerName);
                productType = (RobotoTextView) itemView
                        .findViewById(R.id.productType);
                tv_dotted = (RobotoTextView) itemView
                        .findViewById(R.id.tv_dotted);
                medicineqty = (RobotoTextView) itemView
                        .findViewById(R.id.medicineqty);
                productpriceToShow = (RobotoTextView) itemView
                        .findViewById(R.id.productpriceToShow);
                sub_total_price = (RobotoTextView) itemView
                        .findViewById(R.id.sub_total_price);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
