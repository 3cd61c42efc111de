/*
 * Lists place-name strings in a ListView, one google_place_search_listview_row per entry, reusing
 * row views through a view holder kept in each view's tag. It keeps the caller's ArrayList itself
 * rather than a copy, so changes to that list show once the caller notifies the adapter.
 */
package com.valsatra.distributor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsatra.distributor.R;

import java.util.ArrayList;

public class GooglePlacesSearchAdapter extends BaseAdapter {

    private ArrayList<String> mSubcategories;
    private LayoutInflater mInflater;

    public GooglePlacesSearchAdapter(Context context, ArrayList<String> subcategories) {

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSubcategories = subcategories;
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
        // Ids are positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.google_place_search_listview_row, parent, false);

            holder = new ViewHolder();
            holder.placeName = (TextView) convertView.findViewById(R.id.placename);


            // The stored holder lets recycled rows skip findViewById; the text is still reset
            // below for each position.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        String item = mSubcategories.get(position);

        holder.placeName.setText(item);

        return convertView;
    }

    private static class ViewHolder {
        public TextView placeName;

    }
}
