/*
 * Feeds a ListView of searched products: each row shows name, type, price, manufacturer,
 * description and stock, and keeps the product and its still-running schemes as JSON in hidden
 * text views. getView reuses rows through a ViewHolder kept in the view tag and rebuilds the
 * scheme text on every bind. filter narrows the shown list by a case-insensitive name match
 * against a copy taken at construction, then asks the list to redraw.
 */
package com.valsatra.distributor.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valsatra.distributor.MainActivity;
import com.valsatra.distributor.R;
import com.valsatra.distributor.Ui.FontelloIconTextView;
import com.valsatra.distributor.Ui.RobotoTextView;
import com.valsatra.distributor.model.CategoryProductEntity;
import com.valsatra.distributor.model.SchemeEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchAdapter extends BaseAdapter {
    View view;
    private LayoutInflater mInflater;
    private CategoryProductEntity subcategory;
    /**
     * This is the caller's list object, so filter clears and refills that same list.
     */
    private List<CategoryProductEntity> mSubcategories = new ArrayList<CategoryProductEntity>();
    Context context;
    String searchedText;
    boolean showSearchMed = false;
    /**
     * Full copy taken at construction; filter rebuilds the shown list from it, and an empty query
     * restores it completely.
     */
    List<CategoryProductEntity> arraylist = new ArrayList<>();
    MainActivity mainActivity;
    Gson gson = new Gson();
    String activityName;
    public SearchAdapter(Context context, List<CategoryProductEntity> subcategories, boolean showSearchMed, String searchedText) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSubcategories = subcategories;
        arraylist.addAll((mSubcategories));

        this.showSearchMed = showSearchMed;
        this.searchedText = searchedText;
        this.activityName =context.getClass().getSimpleName();
        this.context = context;
        this.mainActivity = new MainActivity();

    }

    @Override
    public int getCount() {
        return mSubcategories.size();
    }

    @Override
    public Object getItem(int position) {
        return mSubcategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows get their views looked up once and kept in the tag; recycled rows reuse them.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_view_item_search, parent, false);
            holder = new ViewHolder();
            holder.text = (RobotoTextView) convertView.findViewById(R.id.search_text);
            holder.tv_catrgory = (TextView) convertView.findViewById(R.id.MedicineType);
            holder.product_entity = (TextView) convertView.findViewById(R.id.product_entity);
            holder.view =  convertView.findViewById(R.id.view);
            holder.productPrice = (TextView) convertView.findViewById(R.id.productPrice);
            holder.manufacturerName = (TextView) convertView.findViewById(R.id.manufacturerName);
            holder.scheme_tv = (TextView)convertView. findViewById(R.id.scheme_tv);
            holder.scheme_tv_hide = (TextView)convertView. findViewById(R.id.scheme_tv_hide);
            holder.search_icon = (FontelloIconTextView) convertView.findViewById(R.id.search_icon);
            holder.productId = (TextView) convertView.findViewById(R.id.productId);
            holder.productDescription = (TextView) convertView.findViewById(R.id.productDescription);
            holder.productQuantity = (TextView) convertView.findViewById(R.id.productQuantity);
            holder.Id = (TextView) convertView.findViewById(R.id.Id);
            holder.plus =  convertView.findViewById(R.id.plus);
            // The search icon is hidden whether showSearchMed is true or false.
            if (showSearchMed) {
                holder.search_icon.setVisibility(View.GONE);
            }
            else {
                holder.search_icon.setVisibility(View.GONE);
            }

            // The badge tint is applied only on API 21 and above.
            if (Build.VERSION.SDK_INT >= 21) {
                mainActivity.setBadgeColor(context, holder.plus);

            }
            mainActivity.setTextColor(context,holder.scheme_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebuilt on each bind so a recycled row never shows a previous product's schemes.
        List<SchemeEntity> arrayList = new ArrayList<>();
        subcategory = mSubcategories.get(position);
        holder.manufacturerName.setText(subcategory.Manufacturer);
        holder.text.setText(subcategory.Name);
        holder.productId.setText(subcategory.ProductId);
        holder.tv_catrgory.setText(subcategory.ProductType);
        holder.productPrice.setText(subcategory.MaxRetailPrice);
        holder.productDescription.setText(subcategory.ShortDescription);
        holder.productQuantity.setText(subcategory.StockQuantity);
        String json = gson.toJson(subcategory);
        holder.product_entity.setText(""+json);
        try {
            if (subcategory.Schemes!=null){
                if (subcategory.Schemes.size() > 0){
                    for (int i=0;i<subcategory.Schemes.size();i++){
                        // EndDate is read without milliseconds or zone, in the device's default
                        // zone; now goes through the same pattern, dropping its milliseconds, so
                        // an end time equal to the current second still counts as running.
                        SimpleDateFormat sdf_current= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date SchemeEndDate = null;
                        SchemeEndDate = sdf_current.parse(subcategory.Schemes.get(i).EndDate);
                        Date date = Calendar.getInstance().getTime();
                        Date currentDate = null;
                        String dateString = sdf_current.format(date);
                        currentDate = sdf_current.parse(dateString);
                        long d1 = SchemeEndDate.getTime();
                        long d2 = currentDate.getTime();
                        long timeDifference = d1-d2;
                        // keep only schemes that have not ended yet
                        if (timeDifference>=0){
                            arrayList.add(subcategory.Schemes.get(i));

                        }

                    }
                    // One running scheme shows its name, three show "3 Schemes available", and
                    // none hides the label while the hidden JSON becomes "[]".
                    if (arrayList.size() > 0){
                        if (arrayList.size() == 1){
                            holder.scheme_tv.setText(arrayList.get(0).Name);

                        }else {
                            holder.scheme_tv.setText(arrayList.size()+" Schemes available");
                        }
                        holder.scheme_tv.setVisibility(View.VISIBLE);

                    }else {
                        holder.scheme_tv.setVisibility(View.GONE);

                    }
                    Gson gson = new Gson();
                    String json1 = gson.toJson(arrayList);
                    holder.scheme_tv_hide.setText(""+json1);
                }
                else {
                    holder.scheme_tv.setVisibility(View.GONE);
                    holder.scheme_tv_hide.setText("");
                }
            } else {
                holder.scheme_tv.setVisibility(View.GONE);
                holder.scheme_tv_hide.setText("");
            }

        }
        catch (Exception e){
            // A single unparsable end date hides the label and clears the hidden JSON for the
            // whole row, even if other schemes are valid.
            e.printStackTrace();
            holder.scheme_tv.setVisibility(View.GONE);
            holder.scheme_tv_hide.setText("");
        }
    return convertView;
    }

    public void filter(String charText) {
        try{
            // The query is lowercased in the default locale, so "PARA" and "para" both keep
            // "Paracetamol"; empty text restores every product.
            charText = charText.toLowerCase(Locale.getDefault());
            mSubcategories.clear();
            if (charText.length() == 0) {
                mSubcategories.addAll(arraylist);
            }
            else
            {
                for (CategoryProductEntity wp : arraylist)
                {
                    if (wp.Name.toLowerCase(Locale.getDefault()).contains(charText)) {
                        mSubcategories.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Static, holding no reference to the adapter; one instance is kept per row view in its tag.
     */
    private static class ViewHolder {
        TextView productId, productDescription, productQuantity,product_entity,Id,productPrice,manufacturerName,scheme_tv,scheme_tv_hide;
        public RobotoTextView text;
        FontelloIconTextView search_icon;
        View view;
        ImageView plus;
        TextView tv_catrgory;
        public View icon;
    }
}
