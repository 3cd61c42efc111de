/*
 * Shows a distributor's own orders, read from a local database and kept in step with a web
 * service. onCreateView picks a mode from the date arguments. With no dates it shows the cached
 * seven-day orders, attaches swipe handling and, when online, calls GetOrders with the stored tick
 * value; a successful response is saved through DBHelper and the list is rebuilt from a fresh
 * query. With a date range it only queries the database. setAdapter is the single place that
 * filters, orders and binds orders to the list. Public static fields hold this instance and its
 * search views; onResume sets the instance, and onDestroyView and onDestroy clear them only while
 * they still point at this fragment.
 */
package com.valsatra.distributor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.valsatra.distributor.adapter.MyOrdersAdapter;
import com.valsatra.distributor.iswipe.ItemTouchHelperCallbackOrder;
import com.valsatra.distributor.iswipe.ItemTouchHelperExtension;
import com.valsatra.distributor.model.ListItem;
import com.valsatra.distributor.model.OrderEntity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class MyOrdersFragment extends Fragment {
    RecyclerView recycler_orderslist;
    RelativeLayout empty_relative;
    RelativeLayout back_layout;
    TextView title;
    SharedPreferencesActivity sharedPreferencesActivity;
    private ProgressDialog progressDialog;
    MyOrdersAdapter ordersAdapter;
    ArrayList<OrderEntity> orderEntities;
    private DBHelper dbHelper;
    String toDate, fromDate;
    private View view;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Set in onResume and cleared in onDestroy only when it is still this instance, so destroying
     * an older fragment leaves a newer one in place.
     */
    public static MyOrdersFragment myOrdersActivity;
    /**
     * True between onResume and onPause.
     */
    public static boolean isScreenVisible;
    /**
     * Set only when the cache is empty and the device is online, and passed along with that first
     * request.
     */
    private boolean first_time;
    RelativeLayout search_bg, search_layout;
    /**
     * Static views of the current fragment's search panel. onDestroyView sets them to null, but
     * only when they belong to the view being destroyed.
     */
    public static LinearLayout search_linear;
    public static EditText search_editText;
    public static ImageView plus_iv;
    MainActivity mainActivity;
    public ItemTouchHelperExtension.Callback mCallback;
    public ItemTouchHelperExtension mItemTouchHelper;
    private Gson gson = new Gson();
    /**
     * Collects each request's subscription in onSubscribe, so onDestroyView can cancel all pending
     * responses at once.
     */
    private final CompositeDisposable ordersDisposables = new CompositeDisposable();
    List<ListItem> consolidatedList = new ArrayList<>();
    TextView empty_tv, get_All_orders;
    /**
     * Row count of the whole orders table. setAdapter compares it with the number of shown orders
     * to decide whether the link to all orders appears. It stays 0 in date-range mode.
     */
    int total_orders_count;

    /**
     * Stores the three values under the keys "MyOrders", "fromDate" and "toDate". onCreateView
     * reads only the two date keys, so newInstance(notes, "", "") opens the seven-day mode.
     */
    public static MyOrdersFragment newInstance(String notes, String fromDate, String toDate) {
        MyOrdersFragment myOrdersFragment = new MyOrdersFragment();
        Bundle args = new Bundle();
        args.putString("MyOrders", notes);
        args.putString("fromDate", fromDate);
        args.putString("toDate", toDate);
        myOrdersFragment.setArguments(args);
        return myOrdersFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_my_orders, container, false);
        recycler_orderslist = (RecyclerView) view.findViewById(R.id.recycler_orderslist);
        empty_relative = (RelativeLayout) view.findViewById(R.id.empty_relative);
        back_layout = (RelativeLayout) view.findViewById(R.id.back_layout);
        search_layout = (RelativeLayout) view.findViewById(R.id.search_layout);
        search_bg = (RelativeLayout) view.findViewById(R.id.search_bg);
        search_linear = (LinearLayout) view.findViewById(R.id.search_linear);
        plus_iv = (ImageView) view.findViewById(R.id.plus_iv);
        search_editText = (EditText) view.findViewById(R.id.search_editText);
        empty_tv = (TextView) view.findViewById(R.id.empty_tv);
        title = (TextView) view.findViewById(R.id.title);
        get_All_orders = (TextView) view.findViewById(R.id.get_All_orders);

        orderEntities = new ArrayList<>();
        dbHelper = new DBHelper(getActivity());
        sharedPreferencesActivity = new SharedPreferencesActivity(getActivity());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading..");

        title.setText("My Orders");

        // A plain MainActivity object is made here only to call its isInternetConnected and
        // setBgCornerGradient helpers.
        mainActivity = new MainActivity();

        // getArguments() must not be null, so the fragment has to be created with arguments such
        // as those from newInstance.
        toDate = getArguments().getString("toDate");
        fromDate = getArguments().getString("fromDate");

        // Both dates blank selects seven-day mode. If even one date is set, the range branch runs,
        // with no network request.
        if (StringUtils.isBlank(toDate) && StringUtils.isBlank(fromDate)) {

            // The cached rows are shown at once. The network reply, which arrives later, replaces
            // them.
            orderEntities = dbHelper.getLastSevenDaysOrders();
            total_orders_count = dbHelper.getOrdersCount();

            // An empty local cache blocks the screen with the progress dialog until the first
            // response is handled, when there is a request to wait for.
            if (orderEntities.size() <= 0 && mainActivity.isInternetConnected(getActivity())) {
                first_time = true;
                progressDialog.show();
            }

            mainActivity.setBgCornerGradient(getActivity(), search_bg);

            // Swipe handling is attached only in seven-day mode.
            mCallback = new ItemTouchHelperCallbackOrder();
            mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
            mItemTouchHelper.attachToRecyclerView(recycler_orderslist);

            if (mainActivity.isInternetConnected(getActivity())) {
                OrderEntity ordersListEntity = new OrderEntity();
                ordersListEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                ordersListEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                // The stored tick value makes this an incremental request. GetOrders later saves
                // the server's new value.
                ordersListEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getOrdersLastTimeTicks();
                GetOrders(ordersListEntity, first_time);
            }

            // Runs before GetOrders can answer, because the request is asynchronous.
            setAdapter(orderEntities);
        } else {
            orderEntities = dbHelper.getOrdersBetweenDates(fromDate, toDate);
            get_All_orders.setVisibility(View.GONE);
            // total_orders_count is still 0 here. setAdapter therefore hides the link again when
            // any order is shown and makes it visible when none is.
            setAdapter(orderEntities);
            empty_tv.setText("No Orders Found");
        }

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        // Pull-to-refresh shows the dialog and asks the server with a tick value of zero. Offline,
        // it only shows a toast and stops the spinner.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (mainActivity.isInternetConnected(getActivity())) {
                    progressDialog.show();
                    OrderEntity ordersListEntity = new OrderEntity();
                    ordersListEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                    ordersListEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                    // Zero replaces the stored tick value, so this request carries no last-sync
                    // point.
                    ordersListEntity.LastUpdatedTimeTicks = (long) 0;
                    GetOrders(ordersListEntity, true);
                } else {
                    Toast.makeText(getActivity(), "Check internet connection", Toast.LENGTH_SHORT).show();
                    swipeContainer.setRefreshing(false);
                }
            }
        });

        search_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search panel toggles. Closing it clears the text, and through the
                // TextWatcher that calls filter with an empty string.
                if (search_linear.getVisibility() == View.VISIBLE) {
                    plus_iv.setImageResource(R.drawable.ic_search_white_24dp);
                    search_linear.setVisibility(View.GONE);
                    search_editText.setText("");
                    closeKeyboard(search_editText);
                } else {
                    plus_iv.setImageResource(R.drawable.ic_remove_white_24dp);
                    search_linear.setVisibility(View.VISIBLE);
                    search_editText.requestFocus();
                    openKeyboad(search_editText);
                }
            }
        });

        search_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String search_txt;
                    search_txt = search_editText.getText().toString();

                    // If setAdapter never built an adapter because no order passed its filter,
                    // this call throws and the catch just prints the trace.
                    ordersAdapter.filter(search_txt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });


        // Opens FullOrdersListActivity, which is where the link points when more orders exist than
        // this list shows.
        get_All_orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(getActivity(), FullOrdersListActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return view;
    }

    /**
     * toggleSoftInputFromWindow flips the keyboard state, so it shows the keyboard only while the
     * keyboard is hidden.
     */
    public void openKeyboad(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

    }

    public void closeKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Keeps orders whose IsCreditOrder equals "false" in any case, then reverses them and binds a
     * brand-new adapter on each call. For example, [A false, B true, C false] becomes [C, A]. A
     * null IsCreditOrder throws, and the catch leaves the list as it was. The link appears when
     * shown orders are fewer than the total: 5 shown of 12 makes it visible.
     */
    public void setAdapter(ArrayList<OrderEntity> orderentityList) {
        try {
            ArrayList<OrderEntity> orderentityList_new = new ArrayList<>();
            for (int i = 0; i < orderentityList.size(); i++) {
                if (orderentityList.get(i).IsCreditOrder.equalsIgnoreCase("false")) {
                    orderentityList_new.add(orderentityList.get(i));
                }
            }

            if (orderentityList_new.size() > 0) {
                // The reversal puts the last row of the query first. For this reason callers pass
                // an unreversed list.
                Collections.reverse(orderentityList_new);
                empty_relative.setVisibility(View.GONE);
                ordersAdapter = new MyOrdersAdapter(getActivity(), orderentityList_new);
                recycler_orderslist.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recycler_orderslist.setLayoutManager(linearLayoutManager);
                recycler_orderslist.setAdapter(ordersAdapter);
                ordersAdapter.notifyDataSetChanged();
                if (orderentityList_new.size() < total_orders_count) {
                    get_All_orders.setVisibility(View.VISIBLE);
                } else {
                    get_All_orders.setVisibility(View.GONE);
                }

            } else {
                // The empty case leaves the old adapter on the RecyclerView. Callers that rebuild
                // the list clear that adapter first.
                empty_relative.setVisibility(View.VISIBLE);
                get_All_orders.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so code that holds only an Activity can hide the keyboard.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The request entity goes to Gson for JSON and is posted to the GetOrders endpoint. The
     * network work runs on the io scheduler, and results come back on the main thread so that
     * onNext can touch views. On success, rows are saved, then the tick value, then the count, and
     * only then is the list rebuilt.
     */
    private void GetOrders(final OrderEntity ordersListEntity, final boolean first_time) {

        // If the Gson output cannot be parsed by JSONObject, the outer catch swallows the
        // exception and no request is sent.
        String ordersJson = gson.toJson(ordersListEntity);

        String linkOrders = "https://orders-api.example/api/" + "GetOrders";

        try {
            Rx2AndroidNetworking.post(linkOrders)
                    .addJSONObjectBody(new JSONObject(ordersJson))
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
                            // Lets onDestroyView dispose of this request, so a late response never
                            // reaches views that no longer exist.
                            ordersDisposables.add(d);
                        }

                        @Override
                        public void onNext(JSONObject response) {

                            if (response != null) {
                                try {

                                    OrderEntity ordersList = gson.fromJson(response.toString(), OrderEntity.class);
                                    // Any exception in this block, such as a null Status, goes to
                                    // the catch below, which only dismisses the dialog.
                                    if (ordersList.Status.equalsIgnoreCase("Success")) {
                                        ArrayList<OrderEntity> orderListfromApi = ordersList.Response.OrderList;
                                        // The server's tick value is stored after the orders are
                                        // saved. The next incremental sync asks only for changes
                                        // after it.
                                        dbHelper.AddUpdateOrders(orderListfromApi);
                                        sharedPreferencesActivity.setOrdersLastTimeTicks(ordersList.Response.LastUpdatedTimeTicks);
                                        total_orders_count = dbHelper.getOrdersCount();

                                        // orderEntities is refilled with the unreversed seven-day
                                        // list so a later non-success response has something to
                                        // show. setAdapter below gets a fresh, unreversed query
                                        // because setAdapter reverses its input itself.
                                        orderEntities.clear();
                                        orderEntities.addAll(dbHelper.getLastSevenDaysOrders());

                                        if (ordersAdapter != null) {
                                            // Clears the current adapter before setAdapter builds
                                            // a new one, so the old rows do not stay if the fresh
                                            // list filters to empty.
                                            ordersAdapter.clear();
                                        }
                                        setAdapter(dbHelper.getLastSevenDaysOrders());
                                    } else {
                                        // A response that is not a success shows orderEntities
                                        // again. That list holds the cached rows or the rows from
                                        // the last success.
                                        setAdapter(orderEntities);
                                    }

                                    // Both the dialog and the pull-to-refresh spinner end after
                                    // either branch.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    if (swipeContainer != null) {
                                        swipeContainer.setRefreshing(false);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network and HTTP failures arrive here. The toast is shown only while
                            // the fragment is still attached to an activity.
                            e.getMessage();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (swipeContainer != null) {
                                swipeContainer.setRefreshing(false);
                            }
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                            }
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
     * Groups orders by local calendar day. CreatedDate is parsed as UTC, formatted again in the
     * device time zone, parsed back, and keyed as "EEEE, MMM dd", for example a weekday name
     * followed by a short month and day. Within each key, orders keep their input order. Being a
     * HashMap, the keys come back in no defined order.
     */
    private HashMap<String, List<OrderEntity>> groupDataIntoHashMap(List<OrderEntity> listOfPojosOfModelClass) {
        HashMap<String, List<OrderEntity>> groupedHashMap = new HashMap<>();
        for (OrderEntity orderItem : listOfPojosOfModelClass) {
            String Date = orderItem.CreatedDate;
            Date date1 = null;

            SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
            fromUser.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                date1 = fromUser.parse(Date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // From here on the formatter uses the device zone, so the round trip gives the same
            // instant. The day key below then reflects local time, not UTC.
            fromUser.setTimeZone(TimeZone.getDefault());
            String createdDate = fromUser.format(date1);

            try {
                date1 = fromUser.parse(createdDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat newTimeformat = new SimpleDateFormat("HH:mm:ss");
            String createdTime = newTimeformat.format(date1);

            SimpleDateFormat newformat = new SimpleDateFormat("EEEE, MMM dd");
            String finalDateString = newformat.format(date1);
            try {
                // The first order for a day creates that day's list. Later orders for the same day
                // are appended to it.
                if (groupedHashMap.containsKey(finalDateString)) {
                    // The key is already in the HashMap; add the pojo object
                    // against the existing key.
                    groupedHashMap.get(finalDateString).add(orderItem);
                } else {
                    // The key is not there in the HashMap; create a new key-value pair
                    List<OrderEntity> list = new ArrayList<>();
                    list.add(orderItem);
                    groupedHashMap.put(finalDateString, list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return groupedHashMap;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Publishes this instance through the static field while the fragment is in the
        // foreground.
        myOrdersActivity = this;
        isScreenVisible = true;
    }

    @Override
    public void onPause() {

        super.onPause();
        isScreenVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the pending requests first means no response can update the list or the
        // dialog during or after teardown.
        ordersDisposables.clear();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        View root = getView();
        // getView() still returns the root before super.onDestroyView. The static views are
        // cleared only if they came from this root, so a newer fragment's search views stay set.
        if (root != null && search_linear == root.findViewById(R.id.search_linear)) {
            search_linear = null;
            search_editText = null;
            plus_iv = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Same guard as for the views: a newer instance registered by its onResume is not cleared.
        if (myOrdersActivity == this) {
            myOrdersActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the list from the database without a network call. The count is read first so that
     * setAdapter decides the link from the current total.
     */
    public void refreshScreen() {
        total_orders_count = dbHelper.getOrdersCount();
        if (ordersAdapter != null) {
            ordersAdapter.clear();
        }
        setAdapter(dbHelper.getLastSevenDaysOrders());
    }

    /**
     * Sorts by CreatedDate parsed in the default time zone. If either date fails to parse, the
     * comparator returns 0 and treats the two orders as equal.
     */
    class StringDateComparator implements Comparator<OrderEntity> {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        @Override
        public int compare(OrderEntity lhs, OrderEntity rhs) {
            try {
                return sdf.parse(lhs.CreatedDate).compareTo(sdf.parse(rhs.CreatedDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
