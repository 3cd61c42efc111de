/*
 * Builds a home screen that inflates its layout into the base activity's container and wires
 * tiles, a side drawer and a call dialog to other screens. It also shows the next and the last
 * approval time, both taken from the distributor's time slots. Banner images come from a network
 * request when the device is online, or from the list saved in shared preferences when it is not,
 * and they fill a ViewPager that a Timer advances every five seconds. SliderImageCount is set
 * whenever the pager adapter is rebuilt, and both the auto-advance runnable and setNavigator read
 * it to know how many pages exist. onResume and onPause publish the running instance and its
 * visibility through static fields, and onDestroy stops the timer.
 */
package com.valsatra.distributor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.valsatra.distributor.Ui.MaterialDesignIconsTextView;
import com.valsatra.distributor.Utils.CircleTransformGlide;
import com.valsatra.distributor.adapter.DrawerMediaAdapter;
import com.valsatra.distributor.model.DistributorModel;
import com.valsatra.distributor.model.PharmacyDetailsEntity;
import com.valsatra.distributor.model.Sliders;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Relies on Baseactivity for the container that setReference inflates into and for setTextColor,
 * which styles the dot indicator and the dialog buttons.
 */
public class HomeScreen extends Baseactivity {
    /**
     * Request code sent with the phone-state permission request in requestPhonStatePermission.
     */
    public static final int PERMISSIONS_PHONESTATE_REQUEST_CODE = 5;
    /**
     * Assigned to this instance in onResume, so other classes can reach the resumed home screen
     * statically; nothing in this class resets it.
     */
    public static HomeScreen homeScreen;
    public static String PERMISSIONS_PHONESTATE[] = {Manifest.permission.READ_PHONE_STATE};
    /**
     * Page index the banner runnable shows next; it goes up by one on each tick and restarts at 0
     * after the last page.
     */
    int i = 0;
    /**
     * True from onResume until onPause, so it reports whether this screen is in the foreground.
     */
    public static boolean isScreenVisible = false;
    /**
     * Latest time slot, as an "HH:mm" string, that is earlier than the current time, or the last
     * slot when none is earlier.
     */
    String ApprovedTime;
    MaterialDesignIconsTextView activity_wizard_media_possition;
    RelativeLayout approved_list_layout;

    TextView approved_time;
    RelativeLayout badge1_layout;
    RelativeLayout badge2_layout;
    RelativeLayout badge4_layout;
    RelativeLayout my_orders_layout;
    ImageView call_iv;
    RelativeLayout call_layout;
    RelativeLayout catalogue_layout;
    RelativeLayout dashbord_layout;
    DBHelper dbHelper;
    DistributorModel distributorModel;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    MainActivity mainActivity;
    RelativeLayout menu_toggle_Layout;
    TextView next_approval_text;
    ImageView notification_iv;
    PharmacyDetailsEntity paPharmacyDetailsEntity;
    RelativeLayout relative_layout;
    RelativeLayout running_list_layout;
    SharedPreferencesActivity sharedPreferencesActivity;
    /**
     * Earliest time slot, in list order, that is later than the current time, or the first slot
     * when none is later.
     */
    String nextApporvalTime;
    LinearLayout top_layout;
    TextView version_name;

    ViewPager viewPager;

    private View view;
    private Gson gson = new Gson();
    private ArrayList<Sliders> sliders;
    /**
     * Number of banners with a non-blank image URL. It stays 0 until SetMainProductImage builds an
     * adapter, and while it is 0 the dot indicator is empty.
     */
    int SliderImageCount = 0;
    /**
     * Created together with the activity, scheduled once in setReference and cancelled in
     * onDestroy; its background thread only posts work to the main-thread handler.
     */
    Timer swipeTimer = new Timer();
    
    AlertDialog alert11 = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            // setReference must run first because it assigns activity_wizard_media_possition; if
            // setReference fails before that assignment, the field stays null and the exception is
            // logged by the catch below.
            setReference();

            setTextColor(activity_wizard_media_possition);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setReference() {
        try {

            // Passing container as the root attaches the inflated layout to it and returns the
            // container itself, so every findViewById below searches the whole attached layout.
            view = LayoutInflater.from(this).inflate(R.layout.home_screen_main, container);


            notification_iv = view.findViewById(R.id.notification_iv);
            my_orders_layout = view.findViewById(R.id.my_orders_layout);
            call_layout = view.findViewById(R.id.call_layout);

            top_layout = view.findViewById(R.id.top_layout);



            badge1_layout = view.findViewById(R.id.badge1_layout);
            badge2_layout = view.findViewById(R.id.badge2_layout);
            badge4_layout = view.findViewById(R.id.badge4_layout);
            dashbord_layout = view.findViewById(R.id.dashbord_layout);
            catalogue_layout = view.findViewById(R.id.catalogue_layout);
            approved_list_layout = view.findViewById(R.id.approved_list_layout);
            running_list_layout = view.findViewById(R.id.running_list_layout);
            menu_toggle_Layout = view.findViewById(R.id.menu_toggle);
            call_iv = view.findViewById(R.id.call_iv);
            this.relative_layout = view.findViewById(R.id.relative_layout);
            // The drawer list is looked up inside relative_layout, not in the whole view.
            mDrawerList = relative_layout.findViewById(R.id.list_view);


            next_approval_text = view.findViewById(R.id.next_approval_text);
            approved_time = view.findViewById(R.id.approved_time);
            version_name = view.findViewById(R.id.version_name);



            activity_wizard_media_possition = view.findViewById(R.id.activity_wizard_media_possition);


            viewPager = view.findViewById(R.id.viewPager_home_image);
            mDrawerLayout = view.findViewById(R.id.drawer_layout);
            // The pharmacy and distributor records are read from the local database once.
            // setLeftMenu, the approval-time code and the call dialog all read these two fields,
            // so they must be loaded before any of those steps.
            dbHelper = new DBHelper(getApplicationContext());
            // MainActivity is created with new only to use its helpers setBadgeColor and
            // isInternetConnected; it is never started as an activity.
            mainActivity = new MainActivity();
            paPharmacyDetailsEntity = dbHelper.getPharmacyDetails();
            distributorModel = dbHelper.getDistributorDetails();
            sharedPreferencesActivity = new SharedPreferencesActivity(
                    getApplicationContext());


            // The orders, chat, scheme, running-list and notification tiles finish this activity
            // after starting their target, while the catalogue and dashboard tiles do not, so back
            // returns here only from those two.
            my_orders_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(getApplicationContext(), OrdersTabLayoutActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            call_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                    startActivity(intent);
                    finish();
                }
            });


            dashbord_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    // Stores the current month and day for the reports screen. For the third month
                    // Calendar.MONTH gives 2, Month_Number is 3 and mon becomes "03"; on day 5,
                    // todaysDate is "05".
                    final Calendar c_get = Calendar.getInstance();
                    int month = c_get.get(Calendar.MONTH);
                    String Month = "";
                    // "MMM" formats the short month name in the device's default locale, so the
                    // stored Month text depends on locale.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM");
                    SimpleDateFormat simpleD = new SimpleDateFormat("dd");
                    Month = simpleDateFormat.format(c_get.getTime());
                    String todaysDate = simpleD.format(c_get.getTime());
                    sharedPreferencesActivity.setMonth(Month);
                    int Month_Number = month+1;
                    String mon=Month_Number<10?"0"+Month_Number:Month_Number+"";
                    sharedPreferencesActivity.setMonthNumber(mon);
                    sharedPreferencesActivity.seDateNumber(todaysDate);

                    Intent intent = new Intent(getApplicationContext(), ReportsActivityNew.class);

                    startActivity(intent);
                }
            });

            catalogue_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getApplicationContext(), CategoriesActivity.class);
                    startActivity(intent);
                }
            });


            call_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    show_callDialog();
                }
            });


            approved_list_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getApplicationContext(), SchemeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });


            running_list_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getApplicationContext(), FlipTabLayoutActivity.class);
                    intent.putExtra("MedicineType", "Running");
                    startActivity(intent);
                    finish();
                }
            });


            // Opens the start-side drawer or closes it, depending on whether it is visible now.
            menu_toggle_Layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
            });



            notification_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
                    startActivity(intent);
                    finish();
                }
            });


            setLeftMenu();

            // Badge colours are set only on API level 21 and above.
            if (Build.VERSION.SDK_INT >= 21) {
                mainActivity.setBadgeColor(this, badge4_layout);
                mainActivity.setBadgeColor(this, badge1_layout);
                mainActivity.setBadgeColor(this, badge2_layout);
            }

            // When online, the pager is filled later by the asynchronous getBanners callback;
            // until the response arrives no adapter is set and SliderImageCount stays 0. Offline,
            // the list saved by an earlier successful request is used right away.
            if (mainActivity.isInternetConnected(this)) {
                try {
                    getBanners();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SetMainProductImage(sharedPreferencesActivity.getsliderImages());
            }



            // Advances the banner slider every five seconds, wrapping after the last image
            final Handler handler = new Handler();
            // When the current page is the last one, i restarts at 0. Example: with 3 images the
            // pages go 0, 1, 2, 0. When SliderImageCount is 0, the reset condition never matches.
            final Runnable Update = new Runnable() {
                public void run() {

                    if (viewPager.getCurrentItem() == SliderImageCount-1) {
                        i = 0;

                        viewPager.setCurrentItem(i);
                    }

                    // After a reset both calls move to page 0, and i then becomes 1, so the next
                    // tick shows page 1.
                    viewPager.setCurrentItem(i, true);
                    i = i + 1;
                }
            };


            // The first tick comes after 100 ms, then one every 5000 ms. The TimerTask runs on the
            // timer's own thread, so it only posts Update to the handler created on the main
            // thread, and the ViewPager is changed there.
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    handler.post(Update);

                }
            }, 100, 5000);

            // Redraws the dots each time the scroll state changes, which covers both manual swipes
            // and the timer's automatic moves.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                public void onPageSelected(int position) {
                }

                public void onPageScrollStateChanged(int state) {

                    setNavigator();
                }
            });

            // If IsApproved equals "false" in any letter case, a dialog with no buttons that
            // cannot be cancelled is shown, and the rest of setup still runs behind it. A null
            // IsApproved throws here, and the outer catch then skips the approval times and the
            // version label.
            if (paPharmacyDetailsEntity.IsApproved.equalsIgnoreCase("false")) {
                try {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);


                    builder.setMessage("You cannot use until your pharmacy is approved");

                    builder.setCancelable(false);
                    AlertDialog alert11 = builder.create();

                    alert11.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // The current time and every slot are parsed with the same "HH:mm" pattern, so they
            // all fall on the same base day and only hours and minutes are compared.
            Date c = Calendar.getInstance().getTime();


            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            String formattedDate = df.format(c);

            // Takes the first slot in list order that is strictly later than now. With slots
            // "09:00", "13:00" and "18:00" at 10:30, it picks "13:00"; at exactly 13:00 that slot
            // is not later, so it picks "18:00".
            for (int i = 0; i < distributorModel.TimeSlots.size(); i++) {
                if (df.parse(df.format(c)).before(df.parse(distributorModel.TimeSlots.get(i)))) {
                    nextApporvalTime = distributorModel.TimeSlots.get(i);
                    break;

                }
            }

            // When no slot is later, it wraps to the first slot. An empty TimeSlots list throws
            // here, and the outer catch logs the exception.
            if(StringUtils.isBlank(nextApporvalTime))
            nextApporvalTime = distributorModel.TimeSlots.get(0);

            SimpleDateFormat f24Hours = new SimpleDateFormat(
                    "HH:mm"
            );
            Date date = null;
            try {
                date = f24Hours.parse(nextApporvalTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat f12Hours = new SimpleDateFormat(
                    "hh a"
            );

            // "hh a" turns a 24-hour slot into hour and marker, so "13:00" is shown as "01 PM";
            // the marker text follows the default locale.
            String nextApprovalDisplay = f12Hours.format(date);

            next_approval_text.setText("Next approval @" + nextApprovalDisplay);

            // This loop has no break, so ApprovedTime ends as the last slot in list order that is
            // earlier than now. With the slots above at 10:30 it is "09:00"; at 08:00 no slot
            // matches.
            for (int i = 0; i < distributorModel.TimeSlots.size(); i++) {
                if (df.parse(df.format(c)).after(df.parse(distributorModel.TimeSlots.get(i)))) {
                    ApprovedTime = distributorModel.TimeSlots.get(i);

                }
            }

            // When no slot is earlier, as in the 08:00 case, it falls back to the last slot in the
            // list, "18:00".
            if(StringUtils.isBlank(ApprovedTime))
                ApprovedTime = distributorModel.TimeSlots.get(distributorModel.TimeSlots.size()-1);

            SimpleDateFormat new_date = new SimpleDateFormat(
                    "HH:mm"
            );
            Date date1 = null;
            try {
                date1 = new_date.parse(ApprovedTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat f_12Hours = new SimpleDateFormat(
                    "hh a"
            );
            String approvedDisplay = f_12Hours.format(date1);

            approved_time.setText("Approved @ " + approvedDisplay);


            try {

                // Reads this app's own package info to show its versionName.
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                String versionName = info.versionName;
                int versionCode = info.versionCode;
                version_name.setText("Version : " + versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            // Any exception during setup is only logged, so every step after the failing one is
            // skipped and its views keep their layout defaults.
            e.printStackTrace();
        }
    }

    /**
     * Fills the drawer header from the pharmacy record and attaches the drawer adapter and click
     * listener. The header is inflated with mDrawerList as parent but not attached, so it gets
     * list layout params; addHeaderView then makes it position 0.
     */
    private void setLeftMenu() {
        View header =
                getLayoutInflater().inflate(R.layout.header_navigation_drawer_media,
                        mDrawerList, false);

        ImageView images = header.findViewById(R.id.header_navigation_drawer_media_image);
        TextView pharmacy_name = header.findViewById(R.id.header_navigation_drawer_media_username);
        TextView pharmacy_email = header.findViewById(R.id.header_navigation_drawer_email);
        RelativeLayout relative_full = header.findViewById(R.id.relative_full);



        String store_name = paPharmacyDetailsEntity.StoreName;
        if (!StringUtils.isBlank(store_name)) {
            pharmacy_name.setText("" + store_name);
        }




        String email = paPharmacyDetailsEntity.Email;
        if (!StringUtils.isBlank(email)) {
            pharmacy_email.setText("" + email);
        }



        // The picture loads only when Image is non-null and not empty. It is cropped by
        // CircleTransformGlide, replaced by default_image if loading fails, and all of its data is
        // cached on disk.
        if (paPharmacyDetailsEntity.Image != null && !paPharmacyDetailsEntity.Image.equalsIgnoreCase("")) {

            Glide.with(getApplicationContext())
                    .load(paPharmacyDetailsEntity.Image)
                    .error(R.drawable.default_image)
                    .transform(new CircleTransformGlide(getApplicationContext()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(images);

        }


        // The header is added before setAdapter, the order that older ListView versions require.
        mDrawerList.addHeaderView(header);
        mDrawerList.setAdapter(new DrawerMediaAdapter(this));

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }


    private class DrawerItemClickListener implements ListView
            .OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions include the header, so position 0 is the header and adapter rows start at
            // 1.
            displayView(position);
            mDrawerLayout.closeDrawers();

        }
    }


    /**
     * Maps drawer positions to actions. 0 opens the profile with isMenuClick set, and 2 to 7 reuse
     * the home tiles' click handlers through performClick, so they finish or keep this activity
     * just as the tiles do. Position 1 and anything above 7 do nothing.
     */
    private void displayView(int position) {

        switch (position) {
            case 0:
                Intent intent = new Intent(this, MyProfile.class);
                intent.putExtra("isMenuClick", true);
                startActivity(intent);
                finish();
                break;
            case 2:
                running_list_layout.performClick();
                break;
            case 3:
                approved_list_layout.performClick();
                break;
            case 4:
                my_orders_layout.performClick();
                break;
            case 5:
                call_layout.performClick();
                break;
            case 6:
                catalogue_layout.performClick();
                break;
            case 7:
                dashbord_layout.performClick();
                break;
        }
    }


    /**
     * Reuses the delete_dialog layout and relabels its text and OK button for calling customer
     * care.
     */
    public void show_callDialog() {
        try {


            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.delete_dialog);

            TextView delete_txt = (TextView) dialog.findViewById(R.id.delete_text);
            TextView ok_txt = (TextView) dialog.findViewById(R.id.ok_tv);
            ok_txt.setText(getResources().getString(R.string.call));
            TextView cancel_txt = (TextView) dialog.findViewById(R.id.cancel_tv);
            delete_txt.setText(getResources().getString(R.string.callcustomercare));

            ok_txt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    // On API level 23 and above a missing READ_PHONE_STATE permission only
                    // triggers a request and the dialog closes without dialing, so the user has to
                    // tap call again after granting it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(HomeScreen.this, Manifest.permission.READ_PHONE_STATE) !=
                                PackageManager.PERMISSION_GRANTED) {

                            requestPhonStatePermission();
                        } else {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call. A blank distributor PhoneNumber falls back to the
                            // fixed number below.
                            Intent intent = new Intent(Intent.ACTION_DIAL);

                            if (!StringUtils.isBlank(distributorModel.PhoneNumber)) {
                                intent.setData(Uri.parse("tel:" + distributorModel.PhoneNumber));
                            } else {
                                intent.setData(Uri.parse("tel:5550100123"));
                            }


                            startActivity(intent);
                        }


                    } else {
                        Intent intent = new Intent(Intent.ACTION_DIAL);

                        if (!StringUtils.isBlank(distributorModel.PhoneNumber)) {
                            intent.setData(Uri.parse("tel:" + distributorModel.PhoneNumber));
                        } else {
                            intent.setData(Uri.parse("tel:5550100123"));
                        }


                        startActivity(intent);
                    }


                    dialog.dismiss();
                }
            });

            cancel_txt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            setTextColor(ok_txt);
            setTextColor(cancel_txt);


            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void requestPhonStatePermission() {
        try {
            // Requests READ_PHONE_STATE under PERMISSIONS_PHONESTATE_REQUEST_CODE in both
            // branches, whether or not the system says a rationale should be shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(HomeScreen.this,
                    Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(HomeScreen.this, PERMISSIONS_PHONESTATE,
                        PERMISSIONS_PHONESTATE_REQUEST_CODE);


            } else {

                ActivityCompat.requestPermissions(HomeScreen.this, PERMISSIONS_PHONESTATE,
                        PERMISSIONS_PHONESTATE_REQUEST_CODE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is closed.
        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }



    /**
     * Fetches the banners for AppConstant.DISTRIBUTOR_ID. The request runs on the io scheduler and
     * the result is delivered on the main thread, so the pager can be updated directly in onNext.
     * The request yields a single response, so debounce and distinctUntilChanged have at most one
     * item to act on.
     */
    public void getBanners() {
        try {

            Rx2AndroidNetworking.get("https://banners-api.example/api/GetBanners?distributorId="
                            + AppConstant.DISTRIBUTOR_ID)

                    .addHeaders("Content-Type", "application/json")

                    .build()


                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())

                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {


                            // Gson maps the whole JSON object onto Sliders, whose Response field
                            // holds the banner list. The list is saved to preferences before the
                            // pager is rebuilt, so a later offline launch can show it.
                            if (response != null) {

                                try {
                                    Sliders banners_obj =
                                            gson.fromJson(response.toString(), Sliders.class);
                                    sliders = banners_obj.Response;

                                    try {
                                        sharedPreferencesActivity.setSliderImages(sliders);
                                        SetMainProductImage(sliders);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a failed request nothing is shown or retried; the pager keeps
                            // whatever adapter it had, which is none on an online launch.
                            e.getMessage();
                        }

                        @Override
                        public void onComplete() {
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps only the banners with a non-blank ImageUrl, then rebuilds the pager and the dots. For
     * example, four banners with one blank URL give three pages and a SliderImageCount of 3. A
     * null list leaves the pager and the count as they were.
     */
    private void SetMainProductImage(List<Sliders> sliders) {

        try {
            List<Sliders> newList = new ArrayList<>();
            if (sliders != null) {

                for (int i = 0; i < sliders.size(); i++) {

                    if (!StringUtils.isBlank(sliders.get(i).ImageUrl)) {
                        try {
                            newList.add(sliders.get(i));


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }


                CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(this, newList);
                viewPager.setAdapter(customPagerAdapter);
                // The count has to be updated together with the adapter, because the timer's
                // runnable and setNavigator both use it as the page total.
                SliderImageCount = newList.size() ;

                setNavigator();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds one icon glyph per page followed by two spaces, using the full dot for the current
     * page. With three pages on page 1 the text is empty, full, empty; with no pages it is an
     * empty string.
     */
    public void setNavigator() {
        String navigator = "";
        for (int i = 0; i < SliderImageCount; i++) {
            if (i == viewPager.getCurrentItem()) {
                navigator += getString(R.string.material_icon_point_full) + "  ";
            } else {
                navigator += getString(R.string.material_icon_point_empty) + "  ";

            }
        }

        activity_wizard_media_possition.setText(navigator);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, so homeScreen always points at the instance
        // resumed most recently.
        homeScreen = this;
        isScreenVisible = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        isScreenVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks after the activity is destroyed.
        swipeTimer.cancel();
    }

   /**
    * Restarts this screen with its own intent and no animation, then finishes the current
    * instance. If that fails, it starts a new HomeScreen intent instead.
    */
   public void refreshScreen(){

        try {

            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();

        } catch (Exception e) {
            startActivity(new Intent(getApplicationContext(), HomeScreen.class));
            finish();
            e.printStackTrace();
        }




    }

    /**
     * Supplies one page per banner. Each page's view is also its key object, so isViewFromObject
     * compares by identity and destroyItem removes that same view from the container.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Activity mContext;
        LayoutInflater mLayoutInflater;
        Sliders imageModel;
        List<Sliders> imageList;


        public CustomPagerAdapter(Activity context, List<Sliders> imageList) {
            mContext = context;
            this.imageList = imageList;
            // LAYOUT_INFLATER_SERVICE is the Context constant, and the inflater is obtained from
            // the outer activity.
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);

        }


        @Override
        public int getCount() {
            // A null list yields zero pages instead of an exception.
            return imageList != null ? imageList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View itemView = mLayoutInflater.inflate(R.layout.image_view_pager, container, false);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.product_details_image);
            // imageModel is a shared field overwritten each time a page is built, so afterwards it
            // holds the last page built, which is not necessarily the visible one.
            imageModel = imageList.get(position);
            TextView entityId = itemView.findViewById(R.id.entity_id);


            // The banner id is written into a TextView in each page's layout.
            entityId.setText("" + imageModel.BannerId);


            if (imageModel.ImageUrl != null) {

                Glide.with(mContext)
                        .load(imageModel.ImageUrl)
                        .into(imageView);

            }

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                }

            });
            // The ViewPager contract requires instantiateItem to add the view to the container
            // itself and return the key that destroyItem later receives.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }


}
