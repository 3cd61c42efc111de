/*
 * Binds a list of category products to RecyclerView rows showing name, type, description,
 * manufacturer, price with currency, image and a label for unexpired schemes, and lets the user
 * narrow the rows by name. Rows are drawn from productList, while arraylist keeps the full set
 * that filter rebuilds productList from, so hidden rows can be brought back. Tapping the buy area
 * works out a quantity and price from the first live scheme and hands them to the host
 * CategoriesActivity, either to update an entry DBHelper already holds or to add a new one.
 * Tapping the row opens product details.
 */
package com.valsatra.distributor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valsatra.distributor.CategoriesActivity;
import com.valsatra.distributor.CategoryDetailsActivity;
import com.valsatra.distributor.DBHelper;
import com.valsatra.distributor.MainActivity;
import com.valsatra.distributor.R;
import com.valsatra.distributor.SharedPreferencesActivity;
import com.valsatra.distributor.Ui.RobotoTextView;
import com.valsatra.distributor.model.CategoryProductEntity;
import com.valsatra.distributor.model.ProductEntity;
import com.valsatra.distributor.model.SchemeEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class CategoryProductsAdapter extends RecyclerView.Adapter<CategoryProductsAdapter.MyViewHolder> {
    String screenName;
    Activity activity;
    /**
     * Rows currently shown; getItemCount and onBindViewHolder read this list, and filter replaces
     * its contents.
     */
    List<CategoryProductEntity> productList = new ArrayList<>();
    /**
     * Full unfiltered set; filter reads from it and never changes it.
     */
    List<CategoryProductEntity> arraylist = new ArrayList<>();
    private ProductItemActionListener actionListener;
    String previousScreen;
    DBHelper dbHelper;
    MainActivity mainActivity;
    SharedPreferencesActivity preferencesActivity;

    /**
     * productList and arraylist are copies of the caller's list, so filter, which clears and
     * refills productList, never changes the caller's list.
     */
    public CategoryProductsAdapter(final Activity activity, final List<CategoryProductEntity> productList) {

        this.productList = new ArrayList<>(productList);
        this.activity = activity;
        this.arraylist.addAll(productList);
        this.previousScreen = previousScreen;
        screenName = activity.getLocalClassName();
        dbHelper = new DBHelper(this.activity);
        mainActivity = new MainActivity();
        preferencesActivity = SharedPreferencesActivity.getInstance(this.activity);
    }


    /**
     * Returning the position makes every row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    /**
     * Ids are positions, so after filter they no longer point to the same product.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    public void setActionListener(ProductItemActionListener actionListener) {
        this.actionListener = actionListener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        try {
            // Inflating with the parent but attachToRoot false keeps the row's layout params while
            // leaving attachment to RecyclerView.
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_row, parent, false);
            return new MyViewHolder(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

        try {
            // Collects the entity's unexpired schemes; the label below and the buy handler both
            // read this same list, so a tap uses the schemes the row shows.
            final ArrayList<SchemeEntity> new_schemes = new ArrayList<>();
            final CategoryProductEntity entity = productList.get(listPosition);
            holder.product_id.setText(entity.ProductId);
            holder.product_name.setText(entity.Name);
            if (StringUtils.isBlank(entity.ProductType)) {
                holder.product_type.setText("Capsule");
            } else {
                holder.product_type.setText("" + entity.ProductType);
                holder.product_type.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isBlank(entity.ShortDescription)) {
                holder.product_description.setText("");
            } else {
                holder.product_description.setText("" + entity.ShortDescription);
            }

            if (StringUtils.isBlank(entity.Manufacturer)) {
                holder.manufacture_name.setText("");
            } else {
                holder.manufacture_name.setText("" + entity.Manufacturer);
            }
            if(entity.Schemes!=null) {
                if (entity.Schemes.size() > 0) {
                    // keep only schemes that have not expired yet
                    for (int i = 0; i < entity.Schemes.size(); i++) {
                        // Now is formatted and parsed back with the same pattern, so both dates
                        // drop milliseconds and use the same default time zone. A scheme ending in
                        // the same second as now gives difference 0 and is kept; one ending a
                        // second earlier gives a negative value and is dropped. An EndDate that
                        // does not match the pattern throws, and the outer catch then skips the
                        // rest of this row's binding.
                        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        final Date end_date = format.parse(entity.Schemes.get(i).EndDate);
                        final Date current_date = format.parse(format.format(Calendar.getInstance().getTime()));
                        final long difference = end_date.getTime() - current_date.getTime();
                        if (difference >= 0) {
                            new_schemes.add(entity.Schemes.get(i));
                        }
                    }

                    // One live scheme shows its name, three show "3 Schemes available", and none
                    // leaves the label INVISIBLE so it still takes its space in the layout.
                    if (new_schemes.size() > 0) {
                        if (new_schemes.size() == 1) {
                            holder.scheme_name.setText(new_schemes.get(0).Name);
                        } else {
                            holder.scheme_name.setText(new_schemes.size() + " Schemes available");
                        }
                        holder.scheme_name.setVisibility(View.VISIBLE);
                    } else {
                        holder.scheme_name.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.scheme_name.setVisibility(View.INVISIBLE);
                }
            }else{
                holder.scheme_name.setVisibility(View.INVISIBLE);
            }
            holder.rs.setText(preferencesActivity.getCurrency());
            // Double.valueOf reformats the text, so "120" shows as "120.0"; a blank price leaves
            // the view's previous text.
            if (!StringUtils.isBlank(entity.MaxRetailPrice)) {
                holder.price.setText("" + Double.valueOf(entity.MaxRetailPrice));
            }
            mainActivity.setTextColor(activity, holder.scheme_name);
            mainActivity.setHeader(activity, holder.buy_now_rel);
            holder.stocklevel_layout.setVisibility(View.GONE);
            // Only a quantity of exactly "0" counts as out of stock; blank or any other value
            // shows the buy label. Both click handlers test this label text, so any change to the
            // wording must be made there too.
            if (!StringUtils.isBlank(entity.StockQuantity)&&entity.StockQuantity.equalsIgnoreCase("0")) {
              holder.buy_product_text.setText("Out of stock");
            } else {
                holder.buy_product_text.setText("BUY PRODUCT");
            }

            // Picasso shows the placeholder until the image loads.
            if (!StringUtils.isBlank(entity.Image)) {
                Picasso.with(activity)
                        .load(entity.Image)
                        .placeholder(R.drawable.loadingimage)
                        .into(holder.imageView2);
            } else {
                // With no image URL, any pending Picasso load for this view is cancelled so it
                // cannot later overwrite the fallback icon.
                Picasso.with(activity).cancelRequest(holder.imageView2);
                holder.imageView2.setImageResource(R.drawable.ic_tablet);
            }

            holder.buy_now_rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (holder.buy_product_text.getText().toString().equalsIgnoreCase("Out of stock")) {
                            return;
                        }
                        boolean available_scheme = false;
                        // new_schemes is always created above, so available_scheme depends only on
                        // whether any scheme survived the date check.
                        if (new_schemes != null && new_schemes.size() > 0) {
                            available_scheme = true;
                        }
                        String quantity = "1";
                        double price = 0.0f;
                        // With a live scheme that has a Quantity, price is the retail price times
                        // that quantity, e.g. a price of "50" and scheme quantity "3" give 150.0
                        // and quantity "3". Without a live scheme, or when its Quantity is blank,
                        // price is the retail price and quantity stays "1". A non-numeric value
                        // throws, and the tap ends after the logged trace.
                        if (new_schemes == null) {
                            price = Double.parseDouble(entity.MaxRetailPrice);
                        } else if (new_schemes.size() > 0) {
                            if (StringUtils.isBlank(new_schemes.get(0).Quantity)) {
                                price = Double.parseDouble(entity.MaxRetailPrice);
                            } else {
                                int quant = Integer.parseInt(new_schemes.get(0).Quantity);
                                price = Double.parseDouble(entity.MaxRetailPrice) * quant;
                                quantity = String.valueOf(new_schemes.get(0).Quantity);
                            }
                        } else {
                            price = Double.parseDouble(entity.MaxRetailPrice);
                        }

                        // The id is read from the row's TextView, which binding set from
                        // entity.ProductId. A product already stored opens an update dialog;
                        // otherwise the host's add dialog gets the computed quantity (passed
                        // twice), the price as text and the live schemes. Both paths need the host
                        // activity to be a CategoriesActivity.
                        if (dbHelper.CheckProductExists(holder.product_id.getText().toString())) {

                            try {
                                final List<ProductEntity> tempProducts = new ArrayList<>();
                                final ProductEntity dbproduct = dbHelper.getProductMainId(holder.product_id.getText().toString());
                                final Dialog dialog = new Dialog(activity);
                                dialog.setContentView(R.layout.delete_dialog);
                                final TextView delete_text = dialog.findViewById(R.id.delete_text);
                                final TextView ok_tv = dialog.findViewById(R.id.ok_tv);
                                final TextView cancel_tv = dialog.findViewById(R.id.cancel_tv);
                                ok_tv.setText("UPDATE");
                                delete_text.setText("Product already exist in running list. Do you want to update?");
                                // These TextViews are never shown; they only carry the stored
                                // quantity, price and description into updateProduct, so an update
                                // resends the stored values rather than the price and quantity
                                // computed above.
                                final TextView quantity_tv = new TextView(activity);
                                quantity_tv.setText("" + dbproduct.Quantity);
                                final TextView price_tv = new TextView(activity);
                                price_tv.setText("" + dbproduct.Price);
                                final TextView short_description = new TextView(activity);
                                short_description.setText("" + dbproduct.Product.ShortDescription);
                                final boolean finalAvailable_scheme = available_scheme;
                                ok_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((CategoriesActivity) activity).updateProduct(dbproduct, null, null, price_tv, quantity_tv, short_description,
                                                dbproduct.IsPrioritize, finalAvailable_scheme, dbproduct.Scheme);
                                        dialog.dismiss();
                                    }
                                });
                                cancel_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ((CategoriesActivity) activity).addToRunningListDialog(activity, quantity, holder.product_name.getText().toString(),
                                    price + "", holder.product_id.getText().toString(),
                                    entity.ShortDescription, available_scheme, new_schemes, entity, quantity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Out-of-stock rows only show a toast; other rows open CategoryDetailsActivity with
            // the id under the "productId" extra.
            holder.product_rel_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (holder.buy_product_text.getText().toString().equalsIgnoreCase("Out of stock")) {
                            Toast.makeText(activity, "Product is out of stock", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(activity, CategoryDetailsActivity.class);
                            intent.putExtra("productId", holder.product_id.getText().toString());
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return productList.size();
    }


    /**
     * Holds a row's views, looked up once when the holder is created so binding does not repeat
     * findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        RobotoTextView product_name, scheme_name, product_id, price, quantity, brand_name, sku, product_type, rs;
        RobotoTextView product_description, manufacture_name, stockCount, buy_product_text;
        RelativeLayout minus_relativeLayout, plus_relativeLayout;
        RelativeLayout product_rel_layout, buy_now_rel;
        ImageView imageView, imageView2;
        LinearLayout stocklevel_layout;
        RobotoTextView stockLevel;

        public MyViewHolder(View view) {
            super(view);
            try {
                product_id = view.findViewById(R.id.product_id);
                product_name = view.findViewById(R.id.product_name);
                brand_name = view.findViewById(R.id.brand_name);
                stockCount = view.findViewById(R.id.stockCount);
                sku = view.findViewById(R.id.sku);
                scheme_name = view.findViewById(R.id.scheme_name);
                price = view.findViewById(R.id.price);
                quantity = view.findViewById(R.id.quantity);
                minus_relativeLayout = view.findViewById(R.id.minus_relativeLayout);
                plus_relativeLayout = view.findViewById(R.id.plus_relativeLayout);
                product_rel_layout = view.findViewById(R.id.product_rel_layout);
                buy_now_rel = view.findViewById(R.id.buy_now_rel);
                stocklevel_layout = view.findViewById(R.id.stocklevel_layout);
                stockLevel = view.findViewById(R.id.stockLevel);
                rs = view.findViewById(R.id.rs);
                product_type = view.findViewById(R.id.product_type);
                product_description = view.findViewById(R.id.product_description);
                manufacture_name = view.findViewById(R.id.manufacture_name);
                buy_product_text = view.findViewById(R.id.buy_product_text);
                imageView = view.findViewById(R.id.imageView);
                imageView2 = view.findViewById(R.id.imageView2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    public interface ProductItemActionListener {
        void onItemTap(final ImageView imageView, final CategoryProductEntity entity);
    }

    /**
     * Case-insensitive substring match on Name in the default locale, e.g. "amo" keeps
     * "Amoxicillin"; matches keep the order of arraylist. An empty string restores every item.
     */
    public void filter(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            productList.clear();
            if (charText.length() == 0) {
                productList.addAll(arraylist);
            } else {
                for (CategoryProductEntity wp : arraylist) {
                    if (wp.Name.toLowerCase(Locale.getDefault()).contains(charText)) {
                        productList.add(wp);
                    }
                }
            }
            // A full refresh is needed because any number of rows may have been added or removed.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
