/*
 * Shows scheme offers as swipeable rows, each pairing a primary product with a benefit product,
 * price lines, an expiry date and the days left. The constructor keeps the caller's list as the
 * displayed list plus a separate snapshot that filter rebuilds from by name. onBindViewHolder
 * fills a row, hides its content once the expiry has passed, and sets two click handlers. The buy
 * layout checks DBHelper for the product and then either offers an update dialog or opens the
 * add-to-running-list dialog on SchemeActivity. The swiped action view opens ChatActivity with the
 * scheme's names. Binding and clicks sit inside try blocks that print and continue, so a bad field
 * leaves part of a row blank rather than failing the list.
 */
package com.valsatra.distributor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.valsatra.distributor.ChatActivity;
import com.valsatra.distributor.DBHelper;
import com.valsatra.distributor.MainActivity;
import com.valsatra.distributor.R;
import com.valsatra.distributor.SchemeActivity;
import com.valsatra.distributor.SharedPreferencesActivity;
import com.valsatra.distributor.Ui.RobotoTextView;
import com.valsatra.distributor.iswipe.Extension;
import com.valsatra.distributor.model.ProductEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class MySchemesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The displayed list; it is the same list object the constructor receives, so clear, addAll
     * and filter change the caller's list too.
     */
    List<ProductEntity> MedicineEntityList = new ArrayList();
    Activity activity;
    DBHelper dbHelper;
    private Gson gson = new Gson();
    private SharedPreferencesActivity sharedPreferencesActivity;
    MainActivity mainActivity;
    /**
     * Snapshot of the constructor items that filter reads from; clear and addAll never touch it,
     * so any filter call rebuilds from the constructor items rather than the current ones.
     */
    List<ProductEntity> arraylist = new ArrayList<ProductEntity>();

    public MySchemesAdapter(Activity activity, List<ProductEntity> itemList) {
        MedicineEntityList = itemList;
        this.activity = activity;
        mainActivity = new MainActivity();
        dbHelper = new DBHelper(activity);
        this.arraylist.addAll(itemList);
        sharedPreferencesActivity = new SharedPreferencesActivity(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.scheme_item_main, parent, false);
        // Every row gets this holder type, which is both a GeneralViewHolder and an
        // ItemSwipeWithActionWidthViewHolder, so both casts in onBindViewHolder hold.
        return new ItemSwipeWithActionWidthNoSpringViewHolder(v);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        try {
            GeneralViewHolder itemHolder = (GeneralViewHolder) holder;

            ProductEntity entity = MedicineEntityList.get(pos);

            // Each nested try lets one failing group of fields be skipped while the later groups
            // are still bound.
            try {
                itemHolder.medicine_name.setText("" + entity.Name);

                itemHolder.scheme_name_tv.setText(entity.SchemeName);

                if (!StringUtils.isBlank(entity.Image)) {
                    Picasso.with(activity).load(entity.Image)
                            .placeholder(R.drawable.loading_new).into(itemHolder.icon);
                }


                // The expiry has no zone, so it is read in the device's default zone. A null or
                // differently shaped SchemeExpDate throws here, and the catch below skips only the
                // date, visibility and days-left text of this row.
                Date expiryDate = null;
                long diff = 0;
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    expiryDate = dateFormat.parse(entity.SchemeExpDate);

                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
                    String dateString = sdf.format(expiryDate);
                    itemHolder.date_tv.setText("" + dateString);

                    // Formatting the current time and parsing it back with the same pattern drops
                    // the milliseconds, so diff is measured from the current whole second.
                    String currentTime = dateFormat.format(Calendar.getInstance().getTime());
                    Date currentDate = dateFormat.parse(currentTime);

                    diff = expiryDate.getTime() - currentDate.getTime();

                    // Expired schemes are hidden
                    if (diff < 0) {
                        // Only the inner content and the action container are hidden; the item
                        // view itself is not set to GONE.
                        itemHolder.mViewContent.setVisibility(View.GONE);
                        itemHolder.mActionContainer.setVisibility(View.GONE);
                    } else {
                        // Both branches set visibility, so a holder's state depends only on the
                        // item it shows now.
                        itemHolder.mViewContent.setVisibility(View.VISIBLE);
                        itemHolder.mActionContainer.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Built from the raw strings: MaxRetailPrice "12.5" and Quantity "3" give the
                    // Rs string followed by "12.5 x 3 (Qty)".
                    String quantity = activity.getString(R.string.Rs)+entity.MaxRetailPrice + " x " + entity.Quantity+" (Qty)";
                    itemHolder.product_quantity.setText("" + quantity);

                    // Quantity must parse as an int and MaxRetailPrice as a float; "3" and "12.5"
                    // give 37.5, shown as "37.5". A Quantity such as "3.0", or a null, throws
                    // here, and the catch then skips this cost and every benefit field.
                    float cost = Integer.parseInt(entity.Quantity) * Float.valueOf(entity.MaxRetailPrice);
                    itemHolder.product_cost.setText("" + cost);


                    // A null BenefitProduct or Product throws here, after the primary quantity and
                    // cost are already set, and leaves the benefit fields unset.
                    itemHolder.benefit_medicine_name.setText("" + entity.BenefitProduct.Product.Name);

                    String benefit_quantity = activity.getString(R.string.Rs)+entity.BenefitProduct.Product.MaxRetailPrice + " x " + entity.BenefitProduct.Quantity+" (Qty)";
                    itemHolder.benefit_quantity.setText("" + benefit_quantity);

                    // Same arithmetic as the primary cost, using the benefit's own Quantity and
                    // its product's MaxRetailPrice.
                    float benefit_cost = Integer.parseInt(entity.BenefitProduct.Quantity) * Float.valueOf(entity.BenefitProduct.Product.MaxRetailPrice);
                    itemHolder.benefit_cost.setText("" + benefit_cost);

                    if (!StringUtils.isBlank(entity.BenefitProduct.Product.Image)) {
                        Picasso.with(activity).load(entity.BenefitProduct.Product.Image)
                                .placeholder(R.drawable.loading_new).into(itemHolder.benefit_icon);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // TimeUnit truncates toward zero, so 36 hours left (129,600,000 ms) shows "1
                    // days left", and anything under a day shows 0.
                    String daysLeft = String.valueOf(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                    // When the expiry did not parse, diff is still 0, and this check keeps "0 days
                    // left" off the row.
                    if (expiryDate != null) itemHolder.days_left_tv.setText(daysLeft + " days left");


                    // The listener captures this position's entity, so every later tap acts on the
                    // item that was bound here.
                    itemHolder.buy_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                double productPrice = 0.00;
                                int quantity = 0;

                                ProductEntity dbproduct;

                                // A stored product that carries a Scheme gets the update dialog. A
                                // stored product without one, or a product that is not stored,
                                // goes to addToRunningListDialog with identical arguments.
                                boolean checkDBValueId = dbHelper.CheckProductExists(entity.ProductId);

                                if (checkDBValueId == true) {
                                    try {
                                        List<ProductEntity> productEntityList = new ArrayList<ProductEntity>();
                                        dbproduct = dbHelper.getProductMainId(entity.ProductId);

                                        if (dbproduct.Scheme != null) {

                                            // Reuses the delete_dialog layout, relabelling its OK
                                            // button as UPDATE and replacing its message text.
                                            final Dialog dialog = new Dialog(activity);

                                            dialog.setContentView(R.layout.delete_dialog);

                                            TextView text = dialog.findViewById(R.id.delete_text);
                                            TextView okTv = dialog.findViewById(R.id.ok_tv);
                                            TextView cancelTv = dialog.findViewById(R.id.cancel_tv);
                                            okTv.setText("UPDATE");
                                            text.setText("Product already exist in running list. Do you want to update with Scheme?");
                                            // These TextViews are never added to a layout; they
                                            // only carry the stored quantity, price and short
                                            // description into updateProduct as views.
                                            TextView quantityTv = new TextView(activity);
                                            quantityTv.setText(dbproduct.Quantity + "");
                                            TextView price = new TextView(activity);
                                            price.setText(dbproduct.Price + "");
                                            TextView shortDescription = new TextView(activity);
                                            shortDescription.setText(dbproduct.Product.ShortDescription + "");

                                            okTv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // SchemeActivity.schemeActivity must be non-null
                                                    // when UPDATE is tapped, and this listener has no
                                                    // try block of its own.
                                                    SchemeActivity.schemeActivity.updateProduct(dbproduct,null,null,price, quantityTv, shortDescription, dbproduct.IsPrioritize, true, dbproduct.Scheme);
                                                    dialog.dismiss();
                                                }
                                            });

                                            cancelTv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });


                                            dialog.show();

                                        } else {
                                            // The total is computed in double: Quantity "2" and
                                            // MaxRetailPrice "10" give 20.0, which is passed on as
                                            // the string "20.0".
                                            productPrice = Double.parseDouble(entity.MaxRetailPrice);
                                            quantity = Integer.parseInt(entity.Quantity);
                                            double totalCost = quantity * productPrice;

                                            try {
                                                // A null BenefitProduct throws while these arguments
                                                // are built and is caught just below, so no dialog
                                                // opens.
                                                SchemeActivity.schemeActivity.addToRunningListDialog(activity, entity.Quantity, entity.Name, String.valueOf(totalCost), entity.ProductId, entity.ShortDescription, true, entity.SchemeName, entity,entity.BenefitProduct.Quantity,entity.SchemeId);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Same computation and call as the stored-product branch
                                    // without a Scheme.
                                    productPrice = Double.parseDouble(entity.MaxRetailPrice);
                                    quantity = Integer.parseInt(entity.Quantity);
                                    double totalCost = quantity * productPrice;
                                    try {
                                        SchemeActivity.schemeActivity.addToRunningListDialog(activity, entity.Quantity, entity.Name, String.valueOf(totalCost), entity.ProductId, entity.ShortDescription, true, entity.SchemeName, entity,entity.BenefitProduct.Quantity,entity.SchemeId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    ((ItemSwipeWithActionWidthViewHolder) holder).mActionViewDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            try {
                                Intent intent = new Intent(activity, ChatActivity.class);
                                // A null BenefitProduct or Product throws before startActivity,
                                // and nothing opens.
                                intent.putExtra("scheme_benefit_product", entity.BenefitProduct.Product.Name);
                                intent.putExtra("scheme_name", entity.SchemeName);
                                intent.putExtra("scheme_primary_product", entity.Name);
                                intent.putExtra("message_type", "Scheme");
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception f) {
                                    f.printStackTrace();
                                }
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception f) {
                f.printStackTrace();
            }
        }
    }

    public void clear() {
        // Empties the list the constructor received, not the filter snapshot.
        MedicineEntityList.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<ProductEntity> list) {
        // Appends to the displayed list only; a later filter call leaves these items out.
        MedicineEntityList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.MedicineEntityList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so an item's id changes when filter changes which items are shown.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position; onCreateViewHolder ignores viewType and inflates one layout for all.
        return position;
    }

    /**
     * Matches case-insensitively on a substring of the product's Name, using the default locale.
     * Empty text restores every constructor item. Every Name must be non-null.
     */
    public void filter(String charText) {
        try {
            // A null charText throws here, before the clear, so the displayed rows stay as they
            // were.
            charText = charText.toLowerCase(Locale.getDefault());
            MedicineEntityList.clear();
            if (charText.length() == 0) {
                MedicineEntityList.addAll(arraylist);
            } else {
                for (ProductEntity entity : arraylist) {
                    if (entity.Name.toLowerCase(Locale.getDefault()).contains(charText)) {
                        MedicineEntityList.add(entity);
                    }
                }
            }
            // Redraws every row, since the whole list may have changed.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every row view once; an id missing from the inflated layout leaves its field null,
     * and the later setText on it throws and is caught in onBindViewHolder.
     */
    public class GeneralViewHolder extends RecyclerView.ViewHolder {
        RobotoTextView medicine_name,benefit_medicine_name, product_id, scheme_name_tv, product_quantity, product_cost, manufacture_tv, benefit_quantity,benefit_cost, date_tv,days_left_tv;
        public View mActionContainer;
        public View mViewContent;
        ImageView icon,benefit_icon;
        LinearLayout buy_layout;
        public GeneralViewHolder(View v) {
            super(v);
            try {
                medicine_name = itemView.findViewById(R.id.medicine_name);
                benefit_medicine_name = itemView.findViewById(R.id.benefit_medicine_name);

                benefit_quantity = itemView.findViewById(R.id.benefit_quantity);
                benefit_cost = itemView.findViewById(R.id.benefit_cost);

                product_quantity = itemView.findViewById(R.id.product_quantity);
                product_cost = itemView.findViewById(R.id.product_cost);

                scheme_name_tv = itemView.findViewById(R.id.scheme_name_tv);
                manufacture_tv = itemView.findViewById(R.id.manufacture_tv);

                product_id = itemView.findViewById(R.id.product_id);
                date_tv = itemView.findViewById(R.id.date_tv);

                mActionContainer = itemView.findViewById(R.id.view_list_repo_action_container);
                mViewContent = itemView.findViewById(R.id.view_list_main_content);

                days_left_tv = itemView.findViewById(R.id.days_left_tv);

                icon = itemView.findViewById(R.id.icon);
                benefit_icon = itemView.findViewById(R.id.benefit_icon);
                buy_layout = itemView.findViewById(R.id.buy_layout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the chat action view and reports the action container's width through Extension.
     */
    class ItemSwipeWithActionWidthViewHolder extends GeneralViewHolder implements Extension {


        View mActionViewDelete;

        public ItemSwipeWithActionWidthViewHolder(View v) {
            super(v);
            mActionViewDelete = v.findViewById(R.id.view_list_repo_action_chat);
        }

        @Override
        public float getActionWidth() {
            // Current pixel width of the action container, which is 0 until the view has been laid
            // out.
            return mActionContainer.getWidth();
        }
    }

    /**
     * The holder type onCreateViewHolder builds; it reports the same width as its parent class.
     */
    public class ItemSwipeWithActionWidthNoSpringViewHolder extends ItemSwipeWithActionWidthViewHolder implements Extension {
        public ItemSwipeWithActionWidthNoSpringViewHolder(View v) {
            super(v);
        }

        @Override
        public float getActionWidth() {
            return mActionContainer.getWidth();
        }
    }
}
