/*
 * Lists notifications, each with an order-id title, a message body and a local date, and routes a
 * tap to a screen chosen by the message type. onBindViewHolder writes MessageType into the
 * groupType view and ActivityId into the activityid view. The holder's click handler reads
 * groupType back from the tapped view, not from the list. RunningListApproved opens
 * FlipTabLayoutActivity with MedicineType "Approved", and OrderApproved and ReturnRequestApproved
 * open OrdersTabLayoutActivity; each of these finishes the current activity, and any other type
 * does nothing. refresh puts a new notification at the top of the caller's list.
 */
package com.valsatra.distributor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valsatra.distributor.FlipTabLayoutActivity;
import com.valsatra.distributor.OrdersTabLayoutActivity;
import com.valsatra.distributor.R;
import com.valsatra.distributor.Ui.RobotoTextView;
import com.valsatra.distributor.model.NotificationEntityModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class NotificationRecyclerViewAdapter extends RecyclerView.Adapter<NotificationRecyclerViewAdapter.MyViewHolder> {

    /**
     * The caller's list object; getItemCount treats null as empty, but onBindViewHolder and
     * refresh index into it and need it non-null.
     */
    List<NotificationEntityModel> notificationList;
    Activity activity;
    /**
     * The last item bound; it is overwritten on each bind and belongs to no holder.
     */
    NotificationEntityModel map;


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        RobotoTextView notification_title, notification_description, activityGuid, groupType,txt_notiDate;
        CardView card_notification;

        public MyViewHolder(View view) {
            super(view);


            try {
                // The whole item view is the click target, and the holder handles the click
                // itself.
                view.setOnClickListener(this);

                card_notification = view.findViewById(R.id.card_notification);
                notification_title = view.findViewById(R.id.txtnoti_heading);
                notification_description = view.findViewById(R.id.txt_notiDesc);
                activityGuid = view.findViewById(R.id.activityid);
                groupType = (RobotoTextView) view.findViewById(R.id.groupType);
                txt_notiDate = (RobotoTextView) view.findViewById(R.id.txt_notiDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            try {
                // The item's root view must be a RelativeLayout; otherwise the cast throws, is
                // caught, and the tap does nothing.
                RelativeLayout rl = ((RelativeLayout) v);
                RobotoTextView groupType = (RobotoTextView) rl.findViewById(R.id.groupType);
                RobotoTextView txtnoti_heading = (RobotoTextView) rl.findViewById(R.id.txtnoti_heading);
                RobotoTextView activityid = (RobotoTextView) rl.findViewById(R.id.activityid);
                // Matching ignores case, so "orderapproved" also opens the orders screen.
                if (groupType.getText().toString().equalsIgnoreCase("RunningListApproved")) {
                    try {
                        Intent mIntent = new Intent(activity, FlipTabLayoutActivity.class);
                        mIntent.putExtra("MedicineType", "Approved");
                        activity.startActivity(mIntent);
                        // Finishing removes this screen, so going back from the opened screen does
                        // not return here.
                        activity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (groupType.getText().toString().equalsIgnoreCase("OrderApproved")) {
                    try {
                        Intent mIntent = new Intent(activity, OrdersTabLayoutActivity.class);
                        activity.startActivity(mIntent);
                        activity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (groupType.getText().toString().equalsIgnoreCase("ReturnRequestApproved")) {
                    try {
                        Intent mIntent = new Intent(activity, OrdersTabLayoutActivity.class);
                        activity.startActivity(mIntent);
                        activity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    public NotificationRecyclerViewAdapter(Activity activity, List<NotificationEntityModel> notificationList) {

        try {
            this.activity = activity;
            this.notificationList = notificationList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        try {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_list_adapter, parent, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (notificationList != null)
            return notificationList.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // Cleared first because a recycled holder keeps the previous item's text, and the body
            // below is set only when it is non-blank.
            holder.notification_title.setText("");
            holder.notification_description.setText("");

            map = notificationList.get(position);
            holder.groupType.setText(map.MessageType);

            if (!StringUtils.isBlank(map.ActivityId)) {
                // An ActivityId of "0" or "1" hides the title; any other non-blank id, such as
                // "4521", shows the orderID string followed by "4521".
                if (map.ActivityId.equalsIgnoreCase("0") || map.ActivityId.equalsIgnoreCase("1")) {
                    holder.notification_title.setVisibility(View.GONE);
                } else {
                    holder.notification_title.setText(activity.getResources().getString(R.string.orderID) + map.ActivityId);
                    holder.notification_title.setVisibility(View.VISIBLE);
                }
            } else {
                holder.notification_title.setVisibility(View.GONE);
            }
            if (!StringUtils.isBlank(map.MessageBody)) {
                holder.notification_description.setText(map.MessageBody);
            }

            if (!StringUtils.isBlank(map.MessageTime)) {
                SimpleDateFormat def = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                Date formattedDate = null;
                // Message time arrives in UTC and is shown in the device's zone
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
                // Parsed as UTC. A MessageTime without milliseconds fails here, formattedDate
                // stays null, and the date is hidden.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    formattedDate = sdf.parse(map.MessageTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (formattedDate == null) {
                    holder.txt_notiDate.setVisibility(View.GONE);
                } else {
                    // Switching sdf to the device zone makes the formatted text local time;
                    // parsing it back with the same zone gives the same instant.
                    sdf.setTimeZone(TimeZone.getDefault());
                    String output = sdf.format(formattedDate);
                    try {
                        formattedDate = sdf.parse(output);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // sdf2 uses the default zone and locale, so a UTC time of 09:00 in a zone five
                    // and a half hours ahead shows as 02:30 PM after the weekday, month and day.
                    SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, MMM dd hh:mm a");
                    String dateString = sdf2.format(formattedDate);
                    holder.txt_notiDate.setText(dateString);
                    holder.txt_notiDate.setVisibility(View.VISIBLE);
                }
            } else {
                holder.txt_notiDate.setVisibility(View.GONE);
            }

            // The activityid text is replaced only when ActivityId is non-null.
            if (map.ActivityId != null) {
                holder.activityGuid.setText(map.ActivityId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the item at that position without a bounds check, so an index outside the list
     * throws.
     */
    public NotificationEntityModel getDashboardModel(int position) {
        return notificationList.get(position);
    }


    public void refresh(NotificationEntityModel model) {
        // Inserts at index 0 of the caller's list, so the newest notification comes first;
        // notifyDataSetChanged then redraws every row.
        notificationList.add(0, model);
        notifyDataSetChanged();
    }

}
