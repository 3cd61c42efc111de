/*
 * Shows the returned lines of an order in RecyclerView rows inflated from order_medicine_item.
 * Each row shows the product name, manufacturer, product type, returned quantity, unit price and a
 * subtotal of price times returned quantity. Prices carry the currency from
 * SharedPreferencesActivity. The list given to the constructor is read directly by binding and by
 * the item count.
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
import com.valsatra.distributor.model.OrderReturnEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ReturnOrderDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list object itself, not a copy.
     */
    List<OrderReturnEntity> MedicineEntityList = new ArrayList<>();

    /**
     * A copy of the returned lines present at construction.
     */
    List<OrderReturnEntity> arraylist = new ArrayList<>();

    Activity activity;
    private SharedPreferencesActivity sharedPreferencesActivity;

    public ReturnOrderDetailsAdapter(Activity act, List<OrderReturnEntity> medicineList) {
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


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        try {
            // The cast holds because onCreateViewHolder only creates GeneralViewHolder instances.
            final GeneralViewHolder holder = (GeneralViewHolder) holder1;
            final OrderReturnEntity entity = MedicineEntityList.get(position);
            // Clears every text field first, so that if a later step throws, the recycled row
            // shows blanks instead of values left over from the line it showed before.
            holder.medicineName.setText("");
            holder.manufacturerName.setText("");
            holder.productType.setText("");
            holder.medicineqty.setText("");
            holder.productpriceToShow.setText("");
            holder.sub_total_price.setText("");
            holder.medicineName.setText("" + entity.Product.Name);


            // Visibility is set both ways because a recycled row may have had this view hidden.
            // StringUtils.isBlank treats null, empty and whitespace-only text alike.
            if (StringUtils.isBlank(entity.Product.Manufacturer)) {
                holder.manufacturerName.setVisibility(View.GONE);
            } else {
                holder.manufacturerName.setVisibility(View.VISIBLE);
                holder.manufacturerName.setText("" + entity.Product.Manufacturer);
            }

            if (StringUtils.isBlank(entity.Product.ProductType)) {
                holder.productType.setVisibility(View.GONE);
                holder.tv_dotted.setVisibility(View.GONE);
            } else {
                holder.productType.setVisibility(View.VISIBLE);
                holder.tv_dotted.setVisibility(View.VISIBLE);
                holder.productType.setText("" + entity.Product.ProductType);
            }

            // The quantity column shows the returned count, not the ordered quantity.
            holder.medicineqty.setText("" + entity.ReturnedQuantities);
            // The unit price is the product's Price as stored; no tax or discount share is added
            // here.
            holder.productpriceToShow.setText(sharedPreferencesActivity.getCurrency() + " " + entity.Product.Price);


            double price = Double.parseDouble(entity.Product.Price);
            int quantity = Integer.parseInt(entity.ReturnedQuantities);
            // Example: a price of "49.99" and a returned quantity of "3" give 149.97, which the
            // cast on the next line shows as "149" because it drops the fraction.
            double sub_tota = price * quantity;
            holder.sub_total_price.setText(sharedPreferencesActivity.getCurrency() + " " + (int) sub_tota);
        } catch (Exception e) {
            // A null product, or a non-numeric price or count, ends this row's binding at that
            // step, and the fields not yet reached stay blank from the clearing above.
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    @Override
    public int getItemCount() {
        // Counts the live list passed to the constructor.
        return MedicineEntityList.size();
    }

    /**
     * Looks up the row's views once at creation, so binding does not search the view tree again.
     */
    class GeneralViewHolder extends RecyclerView.ViewHolder {

        RobotoTextView medicineName;
        RobotoTextView manufacturerName;
        RobotoTextView productType;
        RobotoTextView tv_dotted;
        RobotoTextView productpriceToShow;
        RobotoTextView sub_total_price;
        RobotoTextView medicineqty;

        public GeneralViewHolder(View itemView) {
            super(itemView);
            try {
                medicineName = (RobotoTextView) itemView
                        .findViewById(R.id.medicineName);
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
