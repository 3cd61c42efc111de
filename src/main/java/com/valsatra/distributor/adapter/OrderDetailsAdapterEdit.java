/*
 * Shows the lines of a placed order, with a checkbox on each line to pick items for return and
 * minus and plus buttons to set how many of each to return. The unit price shown for each line
 * includes its share of the order's tax and discount, read from static fields of
 * OrderDetailFragment, so those fields must hold the current order's totals before rows are bound.
 * Every change to a return count builds an OrderReturnEntity and a ProductEntity with the adjusted
 * unit price, then hands them with the new count to the fragment's updateReturnList. Tick states
 * and return counts are stored by adapter position, so a recycled row shows the values of the line
 * it is now bound to.
 */
package com.valsatra.distributor.adapter;

import android.app.Activity;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.valsatra.distributor.OrderDetailFragment;
import com.valsatra.distributor.R;
import com.valsatra.distributor.SharedPreferencesActivity;
import com.valsatra.distributor.Ui.RobotoTextView;
import com.valsatra.distributor.model.OrderEntity;
import com.valsatra.distributor.model.OrderReturnEntity;
import com.valsatra.distributor.model.ProductEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrderDetailsAdapterEdit extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The caller's own list object, read directly by onBindViewHolder and getItemCount.
     */
    List<OrderEntity> MedicineEntityList = new ArrayList<>();
    ArrayList<OrderReturnEntity> productEntityArrayList;
   /**
    * A copy of the lines present at construction.
    */
   List<OrderEntity> arraylist = new ArrayList<>();

    Activity activity;
    private SharedPreferencesActivity sharedPreferencesActivity;
    /**
     * Each line's tick and return quantity, by position, so that a reused row shows its own line's.
     */
    private final SparseBooleanArray checkedRows = new SparseBooleanArray();
    /**
     * Return counts stored as text and keyed by position; a position with no entry reads as "0"
     * when bound.
     */
    private final SparseArray<String> returnQuantities = new SparseArray<>();

    public OrderDetailsAdapterEdit(Activity act, List<OrderEntity> medicineList) {
        MedicineEntityList = medicineList;
        activity = act;
        productEntityArrayList = new ArrayList<>();
        arraylist.addAll(medicineList);
        sharedPreferencesActivity = new SharedPreferencesActivity(activity);
    }

    /**
     * Delegates to the base class, so all rows share one view type and one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Delegates to the base class, which gives no stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Rows use the order_detail_row_edit layout, which holds the checkbox and the return
        // stepper besides the product details.
        View view = inflater.inflate(R.layout.order_detail_row_edit, parent, false);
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
            final OrderEntity entity = MedicineEntityList.get(position);
            holder.medicineName.setText("" + entity.Product.Name);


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

            holder.medicineqty.setText("" + entity.Quantity);


            // Spread the order's discount and tax over the product in proportion to its price
            Double productDiscountAmount = Double.valueOf(entity.Product.Price) * Double.valueOf(OrderDetailFragment.TotalDiscount) / Double.valueOf(OrderDetailFragment.SubTotalPrice);
            // Both values are currency amounts. Each is the product's share of the order-wide
            // total, in the ratio of its price to the subtotal.
            // A zero subtotal does not throw: double division gives Infinity or NaN.
            Double productTaxAmount = (Double.valueOf(entity.Product.Price) * Double.valueOf(OrderDetailFragment.TotalTax)) / Double.valueOf(OrderDetailFragment.SubTotalPrice);
            // Example: a price of "100" in an order with subtotal 500, tax 25 and discount 20
            // gives a tax share of 100 × 25 / 500 = 5 and a discount share of 100 × 20 / 500 = 4,
            // so the unit price shown is 100 + 5 − 4 = 101.
            Double totalProductPrice = Double.parseDouble(entity.Product.Price) + productTaxAmount - productDiscountAmount;

            // Shown with up to two decimals, like the subtotal, so 105 appears as "105".
            holder.productpriceToShow.setText(sharedPreferencesActivity.getCurrency() + " " + new DecimalFormat(".##").format(totalProductPrice));


            double price = totalProductPrice;
            int quantity = Integer.parseInt(entity.Quantity);
            // Continuing the example, a quantity of "2" gives 202. The pattern ".##" has no
            // minimum integer digits, so a value below one prints without its leading zero, for
            // example 0.5 as ".5".
            double sub_tota = price * quantity;
            DecimalFormat decimalFormat = new DecimalFormat(".##");
            holder.sub_total_price.setText(sharedPreferencesActivity.getCurrency() + " " + decimalFormat.format(sub_tota));


            // The listener is replaced on every bind before setChecked below. As a result,
            // restoring the stored state reports to this row's current position and not to the
            // line the recycled view showed before.
            holder.cb_medicine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Records the tick before swapping views, so a later bind of this position
                    // restores it.
                    checkedRows.put(position, isChecked);

                    // A ticked row swaps the ordered quantity for the return stepper. Unticking
                    // only swaps the views back; it leaves the stored return count, and anything
                    // already sent to the fragment, as they were.
                    if (isChecked) {
                        holder.quantity_fullLayout.setVisibility(View.VISIBLE);
                        holder.medicineqty.setVisibility(View.GONE);

                    } else {
                        holder.quantity_fullLayout.setVisibility(View.GONE);
                        holder.medicineqty.setVisibility(View.VISIBLE);
                    }
                }
            });
            // setChecked calls the listener only when the state actually changes, so the views are
            // swapped here only when the stored state differs from the recycled checkbox's state.
            holder.cb_medicine.setChecked(checkedRows.get(position));
            // A line that was never stepped shows "0" as its return count.
            holder.quantity.setText(returnQuantities.get(position, "0"));


            holder.minus_relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The stepper text is the source of the count; a blank or non-numeric
                        // value throws here and is caught below.
                        int quantity = Integer.valueOf(holder.quantity.getText().toString().trim());
                        // The minus button cannot take the count below 1: from 3 it steps to 2 and
                        // then to 1, and at 1 it does nothing.
                        if (quantity > 1) {
                            holder.quantity.setText("" + (quantity - 1));
                            // The count is stored before the fragment is told, so it survives
                            // recycling even if the call below throws.
                            returnQuantities.put(position, holder.quantity.getText().toString());


                            // The same share calculation as in the bind above, recomputed from the
                            // static totals at click time.
                            Double productDiscountAmount = Double.valueOf(entity.Product.Price) * Double.valueOf(OrderDetailFragment.TotalDiscount) / Double.valueOf(OrderDetailFragment.SubTotalPrice);
                            Double productTaxAmount = (Double.valueOf(entity.Product.Price) * Double.valueOf(OrderDetailFragment.TotalTax)) / Double.valueOf(OrderDetailFragment.SubTotalPrice);

                            OrderReturnEntity orderReturnEntity = new OrderReturnEntity();

                            // The per-unit price after the tax and discount shares, not multiplied
                            // by the return count.
                            double sub_tota = Double.parseDouble(entity.Product.Price) + productTaxAmount - productDiscountAmount;

                            orderReturnEntity.ProductPrice = entity.Product.Price;
                            orderReturnEntity.ProductId=entity.Product.ProductId;
                            orderReturnEntity.DiscountAmount = entity.DiscountAmount;
                            // ReturnedQuantities is the new count just written to the stepper, and
                            // TotalQuantities is the ordered quantity shown in the row, both as
                            // text.
                            orderReturnEntity.ReturnedQuantities = holder.quantity.getText().toString();
                            orderReturnEntity.TotalQuantities = holder.medicineqty.getText().toString();
                            orderReturnEntity.OrderDetailId = entity.Id;

                            ProductEntity productEntity = new ProductEntity();
                            // String.valueOf gives the plain double text, for example "101.0", not
                            // the two-decimal form shown on screen.
                            productEntity.Price = String.valueOf(sub_tota);
                            productEntity.ProductId = entity.Product.ProductId;


                            // Passes the new count, one less than the value read before the click.
                            OrderDetailFragment.orderDetailFragment.updateReturnList(orderReturnEntity, quantity - 1, productEntity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            holder.plus_relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int quantity = Integer.valueOf(holder.quantity.getText().toString().trim());
                    // The plus button stops at the ordered quantity: with 3 ordered, the count
                    // steps 0, 1, 2, 3, and further taps do nothing. medicineqty still holds the
                    // ordered quantity even while the tick hides it.
                    if (quantity < Integer.valueOf(holder.medicineqty.getText().toString())) {
                        holder.quantity.setText("" + (quantity + 1));
                        returnQuantities.put(position, holder.quantity.getText().toString());

                        Double productDiscountAmount = Double.valueOf(entity.Product.Price) * Double.valueOf(OrderDetailFragment.TotalDiscount) / Double.valueOf(OrderDetailFragment.SubTotalPrice);
                        Double productTaxAmount = (Double.valueOf(entity.Product.Price) * Double.valueOf(OrderDetailFragment.TotalTax)) / Double.valueOf(OrderDetailFragment.SubTotalPrice);

                        OrderReturnEntity orderReturnEntity = new OrderReturnEntity();
                        double sub_tota = Double.parseDouble(entity.Product.Price) + productTaxAmount - productDiscountAmount;



                        orderReturnEntity.ProductPrice = entity.Product.Price;
                        orderReturnEntity.ProductId=entity.Product.ProductId;
                        orderReturnEntity.DiscountAmount = entity.DiscountAmount;
                        orderReturnEntity.ReturnedQuantities = holder.quantity.getText().toString();
                        orderReturnEntity.TotalQuantities = holder.medicineqty.getText().toString();
                        orderReturnEntity.OrderDetailId = entity.Id;

                        ProductEntity productEntity = new ProductEntity();
                        productEntity.Price = String.valueOf(sub_tota);
                        productEntity.ProductId = entity.Product.ProductId;

                        // Passes the new count, one more than the value read before the click; the
                        // entities are built as in the minus handler.
                        OrderDetailFragment.orderDetailFragment.updateReturnList(orderReturnEntity, quantity + 1, productEntity);
                    }
                }
            });
        } catch (Exception e) {
            // An exception during binding, such as from a null or non-numeric price or total,
            // skips the rest of this row's set-up, including the click listeners, and is only
            // printed.
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    @Override
    public int getItemCount() {
        return MedicineEntityList.size();
    }

    /**
     * Holds the row's views, looked up once at creation, including the checkbox, the return
     * stepper layout and its minus and plus buttons.
     */
    class GeneralViewHolder extends RecyclerView.ViewHolder {

        RobotoTextView medicineName;
        RobotoTextView manufacturerName;
        RobotoTextView productType;
        RobotoTextView tv_dotted;
        RobotoTextView productpriceToShow;
        RobotoTextView sub_total_price;
        RobotoTextView medicineqty,quantity;
        RelativeLayout minus_relativeLayout,plus_relativeLayout;
        LinearLayout quantity_fullLayout;
        CheckBox cb_medicine;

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
                productpriceToShow = (RobotoTextView) itemView
                        .findViewById(R.id.productpriceToShow);
                sub_total_price = (RobotoTextView) itemView
                        .findViewById(R.id.sub_total_price);
                medicineqty = (RobotoTextView) itemView
                        .findViewById(R.id.medicineqty);
                quantity = (RobotoTextView) itemView
                        .findViewById(R.id.quantity);
                minus_relativeLayout = (RelativeLayout) itemView
                        .findViewById(R.id.minus_relativeLayout);
                plus_relativeLayout = (RelativeLayout) itemView
                        .findViewById(R.id.plus_relativeLayout);
                quantity_fullLayout = (LinearLayout) itemView
                        .findViewById(R.id.quantity_fullLayout);
                cb_medicine = (CheckBox) itemView
                        .findViewById(R.id.cb_medicine);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
