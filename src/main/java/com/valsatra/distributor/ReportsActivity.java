/*
 * Shows a report of the orders created on one chosen day. It reads all orders from the local
 * database, keeps those whose created date matches the day, and fills a list, a price total and
 * order counts from them. A horizontal strip of day buttons covers the last 7 or 30 days. Clicking
 * a button turns its month name back into a month number, stores it in shared preferences and
 * reloads the report through setFullData. A filter popup rebuilds the strip for the other range.
 * setFullData appends to orderEntityList and adds to sum without resetting them, so both must be
 * empty and zero before each call, as they are at first load and as the day click makes them.
 */
package com.valsatra.distributor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valsatra.distributor.Ui.RobotoTextView;
import com.valsatra.distributor.adapter.ReportsOrderAdapter;
import com.valsatra.distributor.model.MonthEntity;
import com.valsatra.distributor.model.OrderEntity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Inflates its screen into container, which comes from Baseactivity.
 */
public class ReportsActivity extends Baseactivity {

    RelativeLayout back_layout;
    RobotoTextView total_price;
    TextView title;
    RelativeLayout toolbar_layout;
    RelativeLayout filter_layout;
    ListView listView_orders;
    RelativeLayout no_orders_layout;
    List<OrderEntity> orderEntityList;
    DBHelper dbHelper;
    LinearLayout gradient_bg,data_layout;
    RobotoTextView month_tv,runninglist_quantity,approvedlist_quantity;
    private View view;
    /**
     * The day bar highlighted by the last click, whose background is reset on the next click;
     * rebuilding the strip does not clear it.
     */
    View previouslySelectedItem=null;
    SharedPreferencesActivity sharedPreferencesActivity;
    ReportsOrderAdapter reportsOrderAdapter;
    HorizontalScrollView hsv;
    LinearLayout orders_layout,hsv_linear,linear_months_layout;
    private SimpleDateFormat dateFormat,dateFinalFormat;
    private PopupWindow changeStatusPopUp;
    MainActivity mainActivity;
    /**
     * The bar highlighted while the strip is built, because its day matches the stored date name;
     * the first click after a rebuild clears it.
     */
    View hsv_button;
    TextView total_orders_tv,rs_text;
    ScrollView scrollView;
    int running_count,approved_count;
    TextView total_orders_count;
    /**
     * Set only by revealMenu and hideMenu; nothing in this class reads it.
     */
    private boolean menuOpen;

    ArrayList<MonthEntity> months_arraylist;

    /**
     * False right after setDataForPstDays builds the strip and true after any day click, so the
     * build-time highlight on hsv_button is removed only once.
     */
    private boolean firstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setFullCornerLayout, because gradient_bg is only looked up inside
        // setReference.
        setReference();
        setFullCornerLayout(gradient_bg);
    }

    @Override
    public void setReference() {
        try {
            // With a root and no attach flag, inflate attaches the layout and returns container,
            // so the lookups below search container.
            view=LayoutInflater.from(ReportsActivity.this).inflate(R.layout.activity_reports, container);
            toolbar_layout = (RelativeLayout) view.findViewById(R.id.toolbar_layout);
            back_layout = (RelativeLayout) view.findViewById(R.id.back_layout);
            filter_layout = (RelativeLayout) view.findViewById(R.id.filter_layout);
            listView_orders = (ListView) view.findViewById(R.id.listView_orders);
            no_orders_layout = (RelativeLayout) view.findViewById(R.id.no_orders_layout);
            gradient_bg = (LinearLayout)  view.findViewById(R.id.gradient_bg);
            data_layout = (LinearLayout) view.findViewById(R.id.data_layout);
            hsv_linear = (LinearLayout) view.findViewById(R.id.hsv_linear);
            hsv = (HorizontalScrollView) view.findViewById(R.id.hsv);
            orders_layout = (LinearLayout) view.findViewById(R.id.orders_layout);
            total_price = (RobotoTextView) view.findViewById(R.id.total_price);
            title = (TextView) view.findViewById(R.id.title);
            month_tv = (RobotoTextView) view.findViewById(R.id.month_tv);
            runninglist_quantity = (RobotoTextView) view.findViewById(R.id.runninglist_quantity);
            approvedlist_quantity = (RobotoTextView) view.findViewById(R.id.approvedlist_quantity);
            total_orders_tv = (TextView) view.findViewById(R.id.total_orders_tv);
            rs_text = (TextView) view.findViewById(R.id.rs_text);
            total_orders_count = (TextView) view.findViewById(R.id.total_orders_count);
            linear_months_layout = (LinearLayout) view.findViewById(R.id.linear_months_layout);
            scrollView = (ScrollView) view.findViewById(R.id.scrollView);


            title.setText("Reports");
            dbHelper = new DBHelper(getApplicationContext());
            // This instance is used only for setBgCornerGradient, which paints the selected day
            // bar.
            mainActivity = new MainActivity();

            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());

            orderEntityList = new ArrayList<>();
            Calendar c = Calendar.getInstance();

            // Year, month and day all come from today for the first load.
            int year = c.get(Calendar.YEAR);
            // "MMM" gives the short month name in the default locale and "MM" the zero-padded
            // number; setFullData uses the number in its date key and in the month count queries.
            String month = new SimpleDateFormat("MMM").format(c.getTime());
            String monthNumber = new SimpleDateFormat("MM").format(c.getTime());

            // Both formats must be set before setDataForPstDays runs, since it formats every strip
            // entry with them.
            dateFormat = new SimpleDateFormat("dd");
            dateFinalFormat = new SimpleDateFormat("dd/MM");
            Date today_date = c.getTime();
            String date = dateFormat.format(today_date);
            // First load shows today's orders; the list is new and sum is still zero, so nothing
            // needs clearing.
            setFullData(monthNumber,month,year,date);

            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            months_arraylist = new ArrayList<>();
            // Default range is the past week, which gives eight bars.
            setDataForPstDays(7);


            listView_orders.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Disallow the touch request for parent scroll on touch of child view
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning false leaves the event to the ListView so it still scrolls; only
                    // the ScrollView parent is stopped from taking the gesture.
                    return false;
                }
            });

            filter_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int[] location = new int[2];
                        // Screen coordinates of the filter button's top-left corner, passed on as
                        // the popup's anchor.
                        view.getLocationOnScreen(location);

                        //Initialize the Point with x, and y positions
                        Point point = new Point();
                        point.x = location[0];
                        point.y = location[1];

                        showStatusPopup(ReportsActivity.this, point);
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
     * Builds number_of_days + 1 entries, oldest first and ending with today; for 7 the loop runs i
     * from 7 down to 0, giving eight days from a week ago through today. Each entry holds the year
     * as "yyyy", the month as "MMM", the day as "dd" and the label as "dd/MM". Then one bar per
     * entry replaces the strip's old bars.
     */
    public void setDataForPstDays(int number_of_days)
    {
        SimpleDateFormat sdf_month = new SimpleDateFormat("MMM");
        SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy");
        months_arraylist.clear();
        // Reset so that the first click on the new strip clears the bar highlighted during the
        // build.
        firstTime=false;
        for (int i = number_of_days; i >=0; i--) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR,-i);
            Date today_date=c.getTime();
            String final_date=dateFinalFormat.format(today_date);
            String lastDay = dateFormat.format(today_date);
            String month_name = sdf_month.format(today_date);
            String year = sdf_year.format(today_date);

            MonthEntity monthEntity=new MonthEntity();
            monthEntity.year=year;
            monthEntity.month=month_name;
            monthEntity.date=lastDay;
            monthEntity.dateFinal=final_date;
            months_arraylist.add(monthEntity);
        }
        // hsv_linear is detached from hsv before it is cleared and added back. Adding a view that
        // still has a parent throws IllegalStateException, and a HorizontalScrollView holds one
        // direct child.
        hsv.removeAllViews();
        hsv_linear.removeAllViews();
        for (int i=0;i<months_arraylist.size();i++)
        {
            // A final copy for the click listener, which can only capture effectively final
            // locals.
            final int finalI = i;
            View view = LayoutInflater.from(ReportsActivity.this).inflate(R.layout.reports_months_child, hsv_linear, false);
            final View view_month = view.findViewById(R.id.view_month);
            TextView month_name = (TextView) view.findViewById(R.id.month_name);
            month_name.setText(months_arraylist.get(i).dateFinal);
            // Only the "dd" day is compared, not the month or year. In a 30-day strip of 31
            // entries, two bars can share a day number, and hsv_button then keeps the later one.
            if(sharedPreferencesActivity.getDateName().equalsIgnoreCase(months_arraylist.get(i).date))
            {
                mainActivity.setBgCornerGradient(getApplicationContext(),view_month);
                hsv_button=view_month;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Date date=null;
                    try {
                        // Parses the short month name back to a date, of which only the month is
                        // used. For example "Mar" gives Calendar.MONTH 2, which becomes 3 and then
                        // "03" below.
                        date = new SimpleDateFormat("MMM").parse(months_arraylist.get(finalI).month);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int month_name = calendar.get(Calendar.MONTH);
                    sharedPreferencesActivity.setMonth(months_arraylist.get(finalI).month);

                    String month = "";
                    // Calendar.MONTH is zero-based, so one is added; numbers below 10 get a
                    // leading zero to match the "MM" form used elsewhere.
                    month_name+=1;
                    if (month_name < 10) {
                        month = "0" + month_name;
                    } else {
                        month = "" + month_name;
                    }
                    sharedPreferencesActivity.setMonthNumber(month);
                    // Required, because setFullData appends matching orders and adds their prices
                    // to sum.
                    orderEntityList.clear();
                    sum=0;
                    if(previouslySelectedItem!=null)
                        previouslySelectedItem.setBackgroundResource(R.drawable.vertical_line_curve);

                    mainActivity.setBgCornerGradient(getApplicationContext(),view_month);
                    // Only the first click after a rebuild clears the build-time highlight; later
                    // clicks rely on previouslySelectedItem.
                    if(!firstTime && hsv_button!=null)
                        hsv_button.setBackgroundResource(R.drawable.vertical_line_curve);

                    firstTime=true;
                    previouslySelectedItem=view_month;
                    // Reloads the report with this entry's month number, month name, year and day.
                    setFullData(month,months_arraylist.get(finalI).month, Integer.parseInt(months_arraylist.get(finalI).year),months_arraylist.get(finalI).date);
                }
            });
            hsv_linear.addView(view);
        }
        hsv.addView(hsv_linear);
    }
    public void setAdapter(List<OrderEntity> orderEntityList)
    {
        // A new adapter on each reload, over the same list object that setFullData fills.
        reportsOrderAdapter = new ReportsOrderAdapter(ReportsActivity.this, orderEntityList);
        listView_orders.setAdapter(reportsOrderAdapter);
    }

    /**
     * Running total of TotalPrice over orderEntityList. setFullData adds to it and the day click
     * resets it to zero.
     */
    double sum;
    List<String> total_price_approved;


    /**
     * Opens the range filter popup at a point near the filter button. The month choice rebuilds
     * the strip for 30 days, giving 31 bars, and the days choice rebuilds it for 7. The between
     * choice only moves the check mark. No choice closes the popup.
     */
    private void showStatusPopup(final Activity context, Point p) {


        try {
            View popupView=null;
            // Inflate the pop_up_menu layout
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            popupView = layoutInflater.inflate(R.layout.pop_up_menu, null);
            changeStatusPopUp = new PopupWindow(context);
            changeStatusPopUp.setContentView(popupView);

            // Set content width and height
            changeStatusPopUp.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
            changeStatusPopUp.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Because it is focusable and has a background drawable, the back key or a touch
            // outside dismisses it.
            changeStatusPopUp.setFocusable(true);
            // Removes default background.
            changeStatusPopUp.setBackgroundDrawable(new BitmapDrawable());

            // Placed against the decor view in screen pixels, 20 left of and 50 below the filter
            // button's top-left corner.
            changeStatusPopUp.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, p.x - 20, p.y + 50);
            RelativeLayout month_filter;
            RelativeLayout days_filter;
            RelativeLayout between_filter;
            final ImageView month_imageView;
            final ImageView between_imageView;
            final ImageView days_imageView;

            month_filter = (RelativeLayout) popupView.findViewById(R.id.month_filter);
            days_filter = (RelativeLayout) popupView.findViewById(R.id.days_filter);
            between_filter = (RelativeLayout) popupView.findViewById(R.id.between_filter);

            month_imageView = (ImageView) popupView.findViewById(R.id.month_imageView);
            between_imageView = (ImageView) popupView.findViewById(R.id.between_imageView);
            days_imageView = (ImageView) popupView.findViewById(R.id.days_imageView);

            // The check mark starts on the days choice each time the popup is built, whatever
            // range the strip currently shows.
            days_imageView.setVisibility(View.VISIBLE);
            between_imageView.setVisibility(View.INVISIBLE);
            month_imageView.setVisibility(View.INVISIBLE);

            month_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    days_imageView.setVisibility(View.INVISIBLE);
                    between_imageView.setVisibility(View.INVISIBLE);
                    month_imageView.setVisibility(View.VISIBLE);

                    try {
                        // Passing 30 yields 31 bars: today and the 30 days before it.
                        setDataForPstDays(30);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            days_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    days_imageView.setVisibility(View.VISIBLE);
                    between_imageView.setVisibility(View.INVISIBLE);
                    month_imageView.setVisibility(View.INVISIBLE);

                    try {
                        setDataForPstDays(7);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            between_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the check mark changes; the strip and the report stay as they are.
                    days_imageView.setVisibility(View.INVISIBLE);
                    between_imageView.setVisibility(View.VISIBLE);
                    month_imageView.setVisibility(View.INVISIBLE);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Circular reveal of the months layout. It is centred 200 px left of the layout's right edge
     * at its top and grows from radius 0 to the larger of width and height over 600 ms; before
     * Lollipop the layout is simply shown.
     */
    public void revealMenu() {
        menuOpen = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            linear_months_layout.setVisibility(View.INVISIBLE);
            int cx = (linear_months_layout.getRight()-200);
            int cy = linear_months_layout.getTop();
            int finalRadius = Math.max(linear_months_layout.getWidth(), linear_months_layout.getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(linear_months_layout, cx, cy, 0, finalRadius);
            anim.setDuration(600);

            // The view must be visible when the animation starts; because the reveal begins at
            // radius 0, nothing shows until the circle grows.
            linear_months_layout.setVisibility(View.VISIBLE);
            anim.start();
        }
        else {
            linear_months_layout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds the key year-month_number-date, so month_number "03" and date "07" give the
     * four-digit year followed by "-03-07". It keeps the orders whose CreatedDate matches that
     * key, ignoring case, and then updates the visibility, total, counts and list.
     */
    public void setFullData(String month_number,String month_name,int year,String date) {
        try {

            String dateName=year+"-"+ month_number +"-"+date;
            month_tv.setText(date+" "+month_name+", "+year);
            List<OrderEntity> arraylist_orders = dbHelper.getOrders();

            for (int i = 0; i < arraylist_orders.size(); i++) {
                String date_temp=arraylist_orders.get(i).CreatedDate;

                // Only the part before the first "T" is compared, so a timestamp such as one
                // ending "-03-07T10:15:00" yields its date part. A value with no "T" is compared
                // whole.
                String date_temp_2=date_temp.split("T")[0];
                if(dateName.equalsIgnoreCase(date_temp_2))
                {
                    orderEntityList.add(arraylist_orders.get(i));
                }
            }

            // An empty day hides the data and order sections and shows the no-orders layout
            // instead.
            if (orderEntityList.size() > 0)
            {
                data_layout.setVisibility(View.VISIBLE);
                orders_layout.setVisibility(View.VISIBLE);
                no_orders_layout.setVisibility(View.GONE);
            }
            else {
                data_layout.setVisibility(View.GONE);
                orders_layout.setVisibility(View.GONE);
                no_orders_layout.setVisibility(View.VISIBLE);
            }
            total_price_approved=new ArrayList<String>();
            for(int i=0;i<orderEntityList.size();i++)
            {
                total_price_approved.add(orderEntityList.get(i).TotalPrice);
            }
            // Each TotalPrice string is parsed as a double. One that fails throws
            // NumberFormatException, which the catch swallows, leaving the price, counts and list
            // views as they were.
            for (int i = 0; i < total_price_approved.size(); i++) {
                sum = sum + Double.parseDouble(String.valueOf(total_price_approved.get(i)));

            }
            // "##.##" shows at most two decimals, drops trailing zeros, uses half-even rounding
            // and no grouping: 150.50 shows "150.5" and 99.999 shows "100".
            total_price.setText(new DecimalFormat("##.##").format(sum));

            // These counts come from queries by month number alone, so they cover the whole month,
            // while total_orders_count counts only the chosen day.
            running_count = dbHelper.getRunningOrdersByMonth(month_number);
            approved_count = dbHelper.getApprovedOrdersByMonth(month_number);
            runninglist_quantity.setText(""+running_count);
            approvedlist_quantity.setText(""+approved_count);
            total_orders_count.setText(""+orderEntityList.size());
            rs_text.setText(sharedPreferencesActivity.getCurrency());
            setAdapter(orderEntityList);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of revealMenu: the circle shrinks from the layout's width to 0 around the same
     * centre, and the layout is hidden when the animation ends; before Lollipop it is hidden at
     * once.
     */
    public void hideMenu() {
        menuOpen = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = (linear_months_layout.getRight()-200);
            int cy = linear_months_layout.getTop();
            int initialRadius = linear_months_layout.getWidth();

            // create the animation (the final radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(linear_months_layout, cx, cy, initialRadius, 0);

            // hide the view when the animation is done
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The final state is GONE, so the layout also gives up its space in the
                    // parent.
                    linear_months_layout.setVisibility(View.INVISIBLE);
                    linear_months_layout.setVisibility(View.GONE);
                }
            });
            anim.start();
        } else {
            linear_months_layout.setVisibility(View.INVISIBLE);
            linear_months_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts this screen with its own intent and no transition, then finishes the current
     * instance; if that throws, it opens HomeScreen instead and finishes.
     */
    public void refreshScreen() {
        try {
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();

        } catch (Exception e)
        {
            startActivity(new Intent(getApplicationContext(), HomeScreen.class));
            finish();
            e.printStackTrace();
        }
    }

}
