/*
 * Lists the stored orders that are not credit orders in a swipeable RecyclerView, and lets the
 * user reload the list with last month's orders or with orders between two picked dates. On
 * creation the layout is inflated into the base activity's container, every order is read from
 * DBHelper, and the result goes through setAdapter, which filters, reverses and shows it. The
 * filter button opens a popup placed just under it. Its month entry reloads from
 * getLastMonthOrders. Its between entry opens a bottom sheet whose two date pickers fill a visible
 * label and a hidden timestamp through shared listeners. Those hidden timestamps are what
 * getOrdersBetweenDates receives. Opening the sheet repoints the date text fields at the sheet's
 * views, so the listeners always write into the sheet opened last.
 */
package com.valsatra.distributor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.valsatra.distributor.adapter.MyOrdersAdapter;
import com.valsatra.distributor.iswipe.ItemTouchHelperCallbackOrder;
import com.valsatra.distributor.iswipe.ItemTouchHelperExtension;
import com.valsatra.distributor.model.ListItem;
import com.valsatra.distributor.model.OrderEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class FullOrdersListActivity extends Baseactivity
{
    View view;
    RelativeLayout back_layout;
    /**
     * These start out bound to the activity layout and are rebound to the bottom sheet's views
     * each time the between filter opens; fromDateListener and toDateListener write to whichever
     * views they point at then.
     */
    TextView from_date_tv, to_date_tv, title, from_date_tv_hide, to_date_tv_hide;
    RelativeLayout get_orders_layout, filter_layout;
    RelativeLayout empty_relative;
    RecyclerView recycler_orderslist;

    private ProgressDialog progressDialog;

    Calendar myCalendar;
    private DBHelper dbHelper;
    MyOrdersAdapter ordersAdapter;
    /**
     * Holds the last list fetched from DBHelper before filtering; setAdapter builds its own
     * filtered copy, so this list can still contain credit orders.
     */
    ArrayList<OrderEntity> orderEntities;
    private PopupWindow changeStatusPopUp;
    private BottomSheetDialog bottomSheetDialog;
    SharedPreferencesActivity sharedPreferencesActivity;
    public ItemTouchHelperExtension.Callback mCallback;
    public ItemTouchHelperExtension mItemTouchHelper;
    RelativeLayout search_bg;
    private Gson gson=new Gson();
    MainActivity mainActivity;
    RelativeLayout search_layout;



    List<ListItem> consolidatedList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setReference();
        // setReference must run first so that get_orders_layout is already bound when it is passed
        // here.
        setHeader(get_orders_layout);
    }


    @Override
    public void setReference()
    {
        // With a non-null parent, inflate attaches the layout to container and returns container
        // itself, so the lookups below search the whole container.
        view = LayoutInflater.from(this).inflate(R.layout.activity_full_orders_list, container);
        from_date_tv=view.findViewById(R.id.from_date_tv);
        to_date_tv=view.findViewById(R.id.to_date_tv);
        get_orders_layout=view.findViewById(R.id.get_orders_layout);
        filter_layout=view.findViewById(R.id.filter_layout);
        empty_relative=view.findViewById(R.id.empty_relative);
        recycler_orderslist=view.findViewById(R.id.recycler_orderslist);


        /////////Instances//////

        sharedPreferencesActivity=new SharedPreferencesActivity(getApplicationContext());
        mainActivity=new MainActivity();
        dbHelper=new DBHelper(getApplicationContext());
        title=view.findViewById(R.id.title);
        from_date_tv_hide=view.findViewById(R.id.from_date_tv_hide);
        to_date_tv_hide=view.findViewById(R.id.to_date_tv_hide);
        back_layout=view.findViewById(R.id.back_layout);
        progressDialog=new ProgressDialog(FullOrdersListActivity.this);
        progressDialog.setMessage("Loading..");

        // Both date listeners share this calendar. The hidden timestamp strings take only its
        // date: the from date starts its day and the to date ends it.
        myCalendar = Calendar.getInstance();


        back_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        // Reads the tapped button's position on screen and opens the filter popup relative to it.
        filter_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                try
                {
                    // getLocationOnScreen writes x to index 0 and y to index 1 in absolute screen
                    // pixels, which matches the window coordinates showAtLocation uses with
                    // NO_GRAVITY.
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);

                    //Initialize the Point with x, and y positions
                    Point point = new Point();
                    point.x = location[0];
                    point.y = location[1];

                    //Display the popup window
                    showStatusPopup(FullOrdersListActivity.this, point);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // The swipe helper is bound once to the RecyclerView itself. setAdapter replaces only the
        // adapter on each reload, so it does not repeat this setup.
        mCallback = new ItemTouchHelperCallbackOrder();
        mItemTouchHelper=new ItemTouchHelperExtension(mCallback);
        mItemTouchHelper.attachToRecyclerView(recycler_orderslist);

        // The first load is every stored order; setAdapter drops the credit orders.
        orderEntities=dbHelper.getOrders();

        setAdapter(orderEntities);
    }



    /**
     * Keeps each order whose IsCreditOrder equals "false", ignoring case, reverses them, and shows
     * them in a new adapter, or shows the empty view when none remain. For example, fetched [A
     * "false", B "true", C "FALSE"] keeps [A, C] and displays [C, A]. Any other value, including
     * an empty string, is left out, and an exception anywhere ends the pass in the catch block.
     */
    public void setAdapter(ArrayList<OrderEntity> orderEntityArrayList)
    {
        try
        {
            // This local list shadows the field, so the caller's list is neither filtered nor
            // reordered.
            ArrayList<OrderEntity> orderEntities=new ArrayList<>();

            for(int i=0;i<orderEntityArrayList.size();i++)
            {
                if(orderEntityArrayList.get(i).IsCreditOrder.equalsIgnoreCase("false"))
                {
                    orderEntities.add(orderEntityArrayList.get(i));
                }
            }

            if(orderEntities.size() > 0)
            {
                // Reverses only the filtered copy, in place, so rows appear in the reverse of the
                // order DBHelper returned them.
                Collections.reverse(orderEntities);

                empty_relative.setVisibility(View.GONE);

                // Each non-empty load builds a new adapter and layout manager rather than
                // refreshing the previous adapter's data.
                ordersAdapter=new MyOrdersAdapter(FullOrdersListActivity.this,orderEntities);
                recycler_orderslist.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager=new LinearLayoutManager(FullOrdersListActivity.this);
                linearLayoutManager.setOrientation(linearLayoutManager.VERTICAL);
                recycler_orderslist.setLayoutManager(linearLayoutManager);
                recycler_orderslist.setAdapter(ordersAdapter);
                ordersAdapter.notifyDataSetChanged();
            }
            else
            {
                // No new adapter is made when nothing passes the filter. The month and range
                // handlers call clear on the old adapter before reloading, so its earlier rows are
                // not left showing under the empty view.
                empty_relative.setVisibility(View.VISIBLE);
                ordersAdapter.notifyDataSetChanged();

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }





    /**
     *
     * method to show the popup window
     *
     * @param activity
     * @param p
     */
    private void showStatusPopup(final Activity activity, Point p)
    {
        try
        {
            // Inflate the pop_up_menu layout
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
            // A null parent is passed because the PopupWindow supplies the container for this
            // view.
            View layout = layoutInflater.inflate(R.layout.pop_up_menu, null);

            // Create a new pop up window
            changeStatusPopUp = new PopupWindow(activity);

            changeStatusPopUp.setContentView(layout);


            // Set content width and height
            changeStatusPopUp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            changeStatusPopUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // Closes the popup window when touch outside of it - when looses focus
            changeStatusPopUp.setFocusable(true);


            // On older Android versions a PopupWindow closes on an outside touch only when it has
            // a background, so an empty drawable is set alongside focusability.
            changeStatusPopUp.setBackgroundDrawable(new BitmapDrawable());
            int OFFSET_X = 0;

            // Displaying the popup at the specified location, + offsets.
            changeStatusPopUp.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, p.x - OFFSET_X - 20, p.y + OFFSET_X + 50);

            RelativeLayout month_filter = (RelativeLayout) layout.findViewById(R.id.month_filter);
            RelativeLayout days_filter = (RelativeLayout) layout.findViewById(R.id.days_filter);
            RelativeLayout between_filter = (RelativeLayout) layout.findViewById(R.id.between_filter);


            final ImageView month_imageView = (ImageView) layout.findViewById(R.id.month_imageView);
            final ImageView between_imageView = (ImageView) layout.findViewById(R.id.between_imageView);
            final ImageView days_imageView = (ImageView) layout.findViewById(R.id.days_imageView);

            // The days entry is hidden, but its check mark starts visible, so it shows as the
            // current choice until month or between is tapped.
            days_filter.setVisibility(View.GONE);
            days_imageView.setVisibility(View.VISIBLE);
            between_imageView.setVisibility(View.INVISIBLE);
            month_imageView.setVisibility(View.INVISIBLE);


            // Marks month as the choice and reloads the list from getLastMonthOrders.
            month_filter.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismisses a date-range sheet left open from an earlier pick before showing last
                    // month's orders.
                    if(bottomSheetDialog!=null)
                    {
                        bottomSheetDialog.dismiss();
                    }
                    days_imageView.setVisibility(View.INVISIBLE);
                    between_imageView.setVisibility(View.INVISIBLE);
                    month_imageView.setVisibility(View.VISIBLE);
                    try
                    {
                        if(ordersAdapter!=null)
                        {
                            // Clears the old adapter first, so its rows do not stay on screen if
                            // the new list comes back empty and setAdapter keeps that adapter.
                            ordersAdapter.clear();
                        }
                        orderEntities.clear();
                        orderEntities=dbHelper.getLastMonthOrders();
                        setAdapter(orderEntities);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            days_filter.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only moves the check mark; it reloads nothing.
                    days_imageView.setVisibility(View.VISIBLE);
                    between_imageView.setVisibility(View.INVISIBLE);
                    month_imageView.setVisibility(View.INVISIBLE);

                }
            });

            between_filter.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    days_imageView.setVisibility(View.INVISIBLE);
                    between_imageView.setVisibility(View.VISIBLE);
                    month_imageView.setVisibility(View.INVISIBLE);

                    try
                    {
                        // A new sheet is built on every tap. The field keeps the latest one so the
                        // month handler and a successful load can dismiss it.
                        bottomSheetDialog = new BottomSheetDialog(FullOrdersListActivity.this);
                        bottomSheetDialog.setContentView(R.layout.bottom_sheet_reports_filter);

                        // Reassigns the activity's fields to this sheet's views. The shared date
                        // listeners and the load button below then read and write this sheet, not
                        // the activity layout.
                        from_date_tv=bottomSheetDialog.findViewById(R.id.from_date_tv);
                        from_date_tv_hide=bottomSheetDialog.findViewById(R.id.from_date_tv_hide);
                        to_date_tv=bottomSheetDialog.findViewById(R.id.to_date_tv);
                        to_date_tv_hide=bottomSheetDialog.findViewById(R.id.to_date_tv_hide);
                        RelativeLayout get_reports_layout=bottomSheetDialog.findViewById(R.id.get_reports_layout);

                        // The sheet's own load button is passed to setHeader, as get_orders_layout
                        // is in onCreate.
                        setHeader(get_reports_layout);


                        get_reports_layout.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {

                                try
                                {
                                    // Checks the visible labels, which the date listeners fill,
                                    // from date first and then to date. The query runs only when
                                    // both are non-blank.
                                    if (StringUtils.isBlank(from_date_tv.getText().toString()))
                                    {
                                        Toast.makeText(getApplicationContext(), "Select From Date", Toast.LENGTH_SHORT).show();
                                    }
                                    else if (StringUtils.isBlank(to_date_tv.getText().toString()))
                                    {
                                        Toast.makeText(getApplicationContext(), "Select To Date", Toast.LENGTH_SHORT).show();
                                    }
                                    else if (StringUtils.isBlank(from_date_tv.getText().toString()) && StringUtils.isBlank(to_date_tv.getText().toString()))
                                    {
                                        Toast.makeText(getApplicationContext(), "Select FROM date and TO date to get Orders", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        if(ordersAdapter!=null)
                                        {
                                            ordersAdapter.clear();
                                        }
                                        orderEntities.clear();
                                        // Queries with the hidden timestamps, not the visible
                                        // labels. Picking the 5th through the 7th of a month
                                        // passes "...-05T00:00:00.000" and "...-07T23:59:59.999",
                                        // which span from the start of the first day to the last
                                        // millisecond of the last.
                                        orderEntities=dbHelper.getOrdersBetweenDates(from_date_tv_hide.getText().toString(),to_date_tv_hide.getText().toString());
                                        setAdapter(orderEntities);
                                        // The sheet closes only after a successful reload; on a
                                        // blank date or an exception it stays open so the user can
                                        // correct the input.
                                        bottomSheetDialog.dismiss();
                                    }

                                }
                                catch (Exception e)
                                {
                                    Toast.makeText(getApplicationContext(), "Something went wrong..", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        });

                        from_date_tv.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    // Each picker opens on today's date, not on the date chosen
                                    // before.
                                    Calendar mcurrentDate = Calendar.getInstance();
                                    int mYear = mcurrentDate.get(Calendar.YEAR);
                                    int mMonth = mcurrentDate.get(Calendar.MONTH);
                                    int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);


                                    DatePickerDialog mDatePicker = new DatePickerDialog(FullOrdersListActivity.this, fromDateListener, mYear, mMonth, mDay);
                                    mDatePicker.show();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });

                        to_date_tv.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {

                                try
                                {
                                    Calendar mcurrentDate = Calendar.getInstance();
                                    int mYear = mcurrentDate.get(Calendar.YEAR);
                                    int mMonth = mcurrentDate.get(Calendar.MONTH);
                                    int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);


                                    DatePickerDialog mDatePicker = new DatePickerDialog(FullOrdersListActivity.this, toDateListener, mYear, mMonth, mDay);
                                    mDatePicker.show();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        });

                        bottomSheetDialog.show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

        }

        catch (Exception e)
        {
            e.printStackTrace();
        }


    }


    /**
     * Copies the picked date into the shared myCalendar and writes it twice: as a day-start
     * timestamp into the hidden view for the query, and as readable text into the visible label.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener()
    {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            try
            {
                myCalendar.set(Calendar.YEAR, year);
                // DatePicker reports monthOfYear counting from zero, as Calendar.MONTH does, so it
                // is stored unchanged.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Only 'T' is quoted, but digits, colons and dots are not pattern letters, so the
                // time part is copied literally and the calendar's actual time of day never
                // reaches this string.
                SimpleDateFormat sdf_dup = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000", Locale.US);          // Locale.US is put, we get date in English

                from_date_tv_hide.setText(sdf_dup.format(myCalendar.getTime()));


                // "MMMM d, yyyy" gives the full month name, the day without a leading zero, and a
                // four-digit year.
                SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);            // Locale.US is put, we get date in English

                from_date_tv.setText(sdf.format(myCalendar.getTime()));

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };


    /**
     * Mirrors fromDateListener but writes a day-end timestamp. Sharing myCalendar causes no mix-up
     * because each listener sets all three date fields before formatting.
     */
    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            try
            {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The time part is literal here as well, so any picked day ends at 23:59:59.999
                // whatever time myCalendar holds.
                SimpleDateFormat sdf_dup = new SimpleDateFormat("yyyy-MM-dd'T'23:59:59.999", Locale.US);          // Locale.US is put, we get date in English

                to_date_tv_hide.setText(sdf_dup.format(myCalendar.getTime()));


                SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);            // Locale.US is put, we get date in English

                to_date_tv.setText(sdf.format(myCalendar.getTime()));

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

}
