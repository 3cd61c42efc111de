/*
 * Supplies navigation-drawer rows from the list DummyContent returns, each showing an icon and a
 * title taken from string resources. Row views are reused through a view holder stored in each
 * view's tag, so inflation and view lookups happen only for new rows. On API 21 and above each
 * icon is also passed to MainActivity.setBadgeColor.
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

import com.valsatra.distributor.MainActivity;
import com.valsatra.distributor.R;
import com.valsatra.distributor.model.DummyContent;
import com.valsatra.distributor.model.DummyModel;

import java.util.List;

public class DrawerMediaAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<DummyModel> mDrawerItems;
    private Context mContext;
    MainActivity mainActivity;

    public DrawerMediaAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDrawerItems = DummyContent.getDrawerMediaDummyList();
        mContext = context;
        mainActivity = new MainActivity();
    }

    @Override
    public int getCount() {
        return mDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from each model's getId rather than from its position.
        return mDrawerItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_view_item_navigation_drawer_media, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.list_item_navigation_drawer_media_icon);
            holder.title = (TextView) convertView.findViewById(R.id.list_item_navigation_drawer_media_title);

            // Storing the holder in the tag lets a recycled convertView skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        DummyModel drawerItem = mDrawerItems.get(position);


        // Icon and title are set on every call because a reused view still holds the previous
        // row's content.
        holder.icon.setBackgroundResource(drawerItem.getIconRes());
        holder.title.setText(mContext.getResources().getString(drawerItem.getString()));


        // Badge coloring is applied only on SDK 21 and above; older devices keep the plain icon
        // background.
        if (Build.VERSION.SDK_INT >= 21) {
            mainActivity.setBadgeColor(mContext, holder.icon);
        }

        return convertView;
    }

    private static class ViewHolder {
        public ImageView icon;
        public TextView title;
    }


}
