/*
 * Lists the stored notification messages newest first in a vertical RecyclerView, or shows an
 * empty-state layout when there are none. setReference inflates the layout into the base
 * activity's container, binds the views, starts the bell animation, then loads every message from
 * DBHelper and passes the list to setAdapter. Sorting is done by the inner comparator, which
 * parses each message's MessageTime. The back button and the toolbar home item both lead to
 * HomeScreen and finish this activity.
 */
package com.valsatra.distributor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsatra.distributor.adapter.NotificationRecyclerViewAdapter;
import com.valsatra.distributor.model.NotificationEntityModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationActivity extends Baseactivity {
    RecyclerView notificationRecyclerView;

    private View view;

    RelativeLayout back_layout;
    TextView title;
    RelativeLayout nonotificationLayout;
    RelativeLayout toolbar_layout;
    private NotificationRecyclerViewAdapter notificationAdapter;
    private List<NotificationEntityModel> allnotifications;

    ImageView groups_empty_icon;

    MainActivity mainActivity;

    Animation shake;
    DBHelper dbHelper;
    public static NotificationActivity notificationActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setReference();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setReference() {
        view = LayoutInflater.from(NotificationActivity.this).inflate(R.layout.activity_notification, container);

        nonotificationLayout = view.findViewById(R.id.nonotificationLayout);
        toolbar_layout = view.findViewById(R.id.toolbar_layout);
        back_layout = view.findViewById(R.id.back_layout);
        groups_empty_icon = view.findViewById(R.id.groups_empty_icon);
        title = view.findViewById(R.id.title);
        notificationRecyclerView = view.findViewById(R.id.notificationRecyclerView);


        title.setText("Notifications");

        mainActivity = new MainActivity();

        shake = AnimationUtils.loadAnimation(this, R.anim.rotation_bell);

        dbHelper = new DBHelper(getApplicationContext());
        // The animation starts whether or not the list turns out to be empty.
        groups_empty_icon.startAnimation(shake);

        allnotifications = dbHelper.getAllNotificationMessages();
        setAdapter(allnotifications);


        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent( getApplicationContext(), HomeScreen.class );
            startActivity( intent );
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the given list in place, so the caller's list order changes, then builds a new adapter
     * each time it is called. A null list throws inside the try and is only logged, so neither the
     * list nor the empty state is updated.
     */
    public void setAdapter(List<NotificationEntityModel> newReturnOrderEntityList) {
        try {
            // With an empty list only the empty-state layout is made visible, and the RecyclerView
            // keeps any adapter it already had.
            if (newReturnOrderEntityList.size() > 0) {

                Collections.sort(newReturnOrderEntityList, new StringDateComparator());
                notificationAdapter = new NotificationRecyclerViewAdapter(NotificationActivity.this, newReturnOrderEntityList);
                notificationRecyclerView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                mLayoutManager.setOrientation(RecyclerView.VERTICAL);
                notificationRecyclerView.setLayoutManager(mLayoutManager);
                notificationRecyclerView.setAdapter(notificationAdapter);
                notificationAdapter.notifyDataSetChanged();
                nonotificationLayout.setVisibility(View.GONE);
            } else {
                nonotificationLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // After navigating home this still falls through to the base implementation, which
        // provides the return value.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // Sorts notifications newest first
    class StringDateComparator implements Comparator<NotificationEntityModel> {
        /**
         * The pattern has no time zone, so times are parsed in the device's default zone. A
         * MessageTime without the ".SSS" milliseconds part fails to parse.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        @Override
        public int compare(NotificationEntityModel obj1, NotificationEntityModel obj2) {
            try {
                // The arguments are compared in reverse (obj2 against obj1), so later times sort
                // first.
                return dateFormat.parse(obj2.MessageTime).compareTo(dateFormat.parse(obj1.MessageTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A parse failure makes the pair count as equal. Collections.sort is stable, so such a
            // pair keeps its original relative order.
            return 0;
        }
    }
}
