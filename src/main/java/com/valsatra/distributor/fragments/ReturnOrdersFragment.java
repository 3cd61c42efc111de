/*
 * Lists the user's return orders from the local database and, when no date range is given, syncs
 * them with the server. With fromDate and toDate both blank, onCreateView shows every cached
 * return and posts a request carrying the stored last-update ticks; otherwise it shows only the
 * local date-range query. A successful response saves the new ticks, writes the returns through
 * DBHelper and rebuilds the list from the database. Pull-to-refresh repeats the request with ticks
 * 0, and the search box filters the current adapter. Static fields expose the live instance, its
 * visibility and its search views, and lifecycle callbacks set and clear them.
 */
package com.valsatra.distributor.fragments;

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
import com.valsatra.distributor.AppConstant;
import com.valsatra.distributor.DBHelper;
import com.valsatra.distributor.FullOrdersListActivity;
import com.valsatra.distributor.MainActivity;
import com.valsatra.distributor.R;
import com.valsatra.distributor.SharedPreferencesActivity;
import com.valsatra.distributor.adapter.MyReturnOrdersAdapter;
import com.valsatra.distributor.model.ListItem;
import com.valsatra.distributor.model.OrderEntity;
import com.valsatra.distributor.model.OrderReturnEntity;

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

public class ReturnOrdersFragment extends Fragment {
    RecyclerView recycler_orderslist;
    /**
     * Points at the instance last resumed. onDestroy clears it only while it still points here, so
     * destroying an older instance leaves a newer one in place.
     */
    public static ReturnOrdersFragment myOrdersActivity;
    ArrayList<OrderReturnEntity> orderEntities;
    RelativeLayout empty_relative, back_layout, search_layout, search_bg;
    int total_orders_count;
    /**
     * The search views are static so other classes can reach them; they outlive the view they came
     * from until this fragment's onDestroyView nulls them.
     */
    public static ImageView plus_iv;
    public static EditText search_editText;
    TextView get_All_orders;
    String fromDate, toDate;

    MyReturnOrdersAdapter ordersAdapter;
    public static LinearLayout search_linear;
    TextView title, empty_tv;
    SharedPreferencesActivity sharedPreferencesActivity;
    private boolean first_time;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeContainer;
    MainActivity mainActivity;
    /**
     * True between onResume and onPause, and shared by every instance of this fragment.
     */
    public static boolean isScreenVisible;
    private DBHelper dbHelper;
    private Gson gson = new Gson();
    private View view;
    /**
     * Holds each network subscription so onDestroyView can dispose it before the views it updates
     * are gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The dates select the mode in onCreateView: both blank means cache plus server sync, and
     * anything else means a local range query only.
     */
    public static ReturnOrdersFragment newInstance(String param1, String param2, String param3) {
        ReturnOrdersFragment fragment = new ReturnOrdersFragment();
        Bundle args = new Bundle();
        args.putString("Orders", param1);
        args.putString("fromDate", param2);
        args.putString("toDate", param3);
        fragment.setArguments(args);
        return fragment;
    }

    List<ListItem> consolidatedList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_my_orders, container, false);
        get_All_orders = view.findViewById(R.id.get_All_orders);
        // Hidden on entry, and neither branch below makes it visible again.
        get_All_orders.setVisibility(View.GONE);
        recycler_orderslist = (RecyclerView) view.findViewById(R.id.recycler_orderslist);
        empty_relative = (RelativeLayout) view.findViewById(R.id.empty_relative);
        back_layout = (RelativeLayout) view.findViewById(R.id.back_layout);

        search_layout = (RelativeLayout) view.findViewById(R.id.search_layout);
        search_bg = (RelativeLayout) view.findViewById(R.id.search_bg);

        search_linear = (LinearLayout) view.findViewById(R.id.search_linear);
        plus_iv = (ImageView) view.findViewById(R.id.plus_iv);
        search_editText = (EditText) view.findViewById(R.id.search_editText);

        title = (TextView) view.findViewById(R.id.title);
        empty_tv = (TextView) view.findViewById(R.id.empty_tv);
        orderEntities = new ArrayList<>();
        dbHelper = new DBHelper(getActivity());
        sharedPreferencesActivity = new SharedPreferencesActivity(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading..");
        title.setText("My Orders");
        mainActivity = new MainActivity();

        // getArguments() must be non-null here; a fragment created without arguments throws
        // NullPointerException at this line.
        toDate = getArguments().getString("toDate");
        fromDate = getArguments().getString("fromDate");
        // isBlank treats null, empty and whitespace alike. fromDate null with toDate "" takes this
        // branch, but a blank toDate with a set fromDate goes to the range query with that blank
        // bound.
        if (StringUtils.isBlank(toDate) && StringUtils.isBlank(fromDate)) {
            orderEntities = dbHelper.getReturnOrders();
//           load current orders from offline
            total_orders_count = dbHelper.getOrdersCount();

            // The empty branch covers a non-empty cache or no connection. Either way no loading
            // dialog is shown, and when offline no request is sent below.
            if (orderEntities.size() > 0 || !mainActivity.isInternetConnected(getActivity())) {

            } else {
                // An empty cache counts as a first load, and the dialog is shown until the server
                // replies.
                first_time = true;
//               check if orders are first time, then display loading
                progressDialog.show();
            }
            // The search bar gradient is applied only in this branch; the range branch does not
            // call it.
            mainActivity.setBgCornerGradient(getActivity(), search_bg);

//           to get orders from server
            if (mainActivity.isInternetConnected(getActivity())) {
                OrderEntity orderEntity = new OrderEntity();
                orderEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                orderEntity.PharmacyId = sharedPreferencesActivity.getUserId();

                // Each successful response overwrites this value in onNext, so the request carries
                // the ticks of the last sync.
                orderEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getReturnOrdersLastTimeTicks();

                // Passing true makes onNext rebuild the list from the database rather than notify
                // the existing adapter.
                GetReturnOrders(orderEntity, true);
            }
            // Runs before the response arrives, so the cached returns show at once. setAdapter
            // reverses this same list in place, and onNext later appends to it.
            setAdapter(orderEntities);
        } else {
            // The range branch never contacts the server, so pull-to-refresh is the only way this
            // mode sends a request, and a refresh then replaces the range list with every cached
            // return.
            orderEntities = dbHelper.getReturnOrdersBetWeenDates(fromDate, toDate);
            get_All_orders.setVisibility(View.GONE);
            setAdapter(orderEntities);
            empty_tv.setText("No Return Orders Found");
        }

//        swipeRefreshLayout
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unlike the initial sync, the refresh sends ticks 0 instead of the stored value.
                // When offline, the toast is shown and the spinner stopped here, since no request
                // will stop it.
                if (mainActivity.isInternetConnected(getActivity())) {
                    progressDialog.show();
//           to get orders from server
                    OrderEntity orderEntity = new OrderEntity();
                    orderEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                    orderEntity.PharmacyId = sharedPreferencesActivity.getUserId();

                    orderEntity.LastUpdatedTimeTicks = 0;

                    GetReturnOrders(orderEntity, true);
                } else {
                    Toast.makeText(getActivity(), "Check internet connection", Toast.LENGTH_SHORT).show();
                    swipeContainer.setRefreshing(false);
                }
            }
        });
//        to search bar
        search_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the bar clears the text, which fires onTextChanged with an empty string
                // and so resets the adapter filter before the keyboard is hidden.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // ordersAdapter stays null until setAdapter receives a non-empty list, so
                    // typing before that throws NullPointerException, which is only printed.
                    String text = search_editText.getText().toString();
                    ordersAdapter.filter(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        get_All_orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                show all orders in out adapter, after sync
                try {
                    // Opens FullOrdersListActivity; failures starting it are printed, not shown.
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
     * toggleSoftInputFromWindow toggles, so if the keyboard is already up this call hides it
     * instead of showing it.
     */
    public void openKeyboad(EditText input) {

        InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInputFromWindow(input.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);

    }

    public void closeKeyboard(EditText input) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    public void setAdapter(ArrayList<OrderReturnEntity> orderEntities) {
        try {
            // Collections.reverse changes the caller's list in place: rows A, B, C from the
            // database display as C, B, A, and a second call on the same list would restore A, B,
            // C. Each call builds a new adapter and layout manager.
            if (orderEntities.size() > 0) {
                Collections.reverse(orderEntities);
                empty_relative.setVisibility(View.GONE);
                ordersAdapter = new MyReturnOrdersAdapter(getActivity(), orderEntities);
                recycler_orderslist.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recycler_orderslist.setLayoutManager(linearLayoutManager);
                recycler_orderslist.setAdapter(ordersAdapter);
//            to refresh adapter
                ordersAdapter.notifyDataSetChanged();
            } else {
                empty_relative.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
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
        int menuItemId = item.getItemId();


        return super.onOptionsItemSelected(item);
    }

    /**
     * The parameter first_time shadows the field of the same name, so only the caller's value
     * decides the branch in onNext. The entity is sent as JSON built by Gson. The call runs on the
     * io scheduler and its callbacks run on the main thread, where views are touched.
     */
    private void GetReturnOrders(OrderEntity orderEntity, boolean first_time) {

        // A JSONException from building the body is caught by the outer catch and only printed,
        // and then no callback runs.
        String input = gson.toJson(orderEntity);
        try {
            Rx2AndroidNetworking.post("https://distributor-api.example/api/GetReturnOrder")
                    .addJSONObjectBody(new JSONObject(input))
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
                            // Registering the disposable lets onDestroyView cancel the request.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            if (response != null) {
                                try {
                                    OrderReturnEntity orderReturnEntity = gson.fromJson(response.toString(), OrderReturnEntity.class);
                                    // A null Status throws here and lands in the catch, which
                                    // dismisses the dialog and stops the swipe indicator.
                                    if (orderReturnEntity.Status.equalsIgnoreCase("Success")) {
                                        // A null Response throws here, before the ticks or the
                                        // database change, and lands in the catch.
                                        ArrayList<OrderReturnEntity> tempArrayList = orderReturnEntity.Response.ReturnOrderList;
                                        sharedPreferencesActivity.setReturnOrdersLastTimeTicks(orderReturnEntity.Response.LastUpdatedTimeTicks);
                                        dbHelper.AddUpdateReturnOrdersDetails(tempArrayList);
                                        // Appended to the list setAdapter reversed earlier; the
                                        // display itself comes from the fresh database query
                                        // below.
                                        orderEntities.addAll(tempArrayList);
                                        if (first_time) {
                                            if (ordersAdapter != null) {
                                                // Clearing first means that if the database query
                                                // comes back empty, the cleared adapter sits behind
                                                // the empty view instead of old rows.
                                                ordersAdapter.clear();
                                            }
                                            setAdapter(dbHelper.getReturnOrders());
                                        } else {
                                            // Not taken: both callers rebuild from the database,
                                            // which holds each return once, where appending would
                                            // show an updated return twice.
                                            ordersAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    // Also reached for a non-Success status, so the dialog and
                                    // spinner stop whatever the server answered.
                                    if (progressDialog != null) progressDialog.dismiss();
                                    if (swipeContainer != null) swipeContainer.setRefreshing(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (progressDialog != null) progressDialog.dismiss();
                                    if (swipeContainer != null) swipeContainer.setRefreshing(false);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String err = e.getMessage();
                            // On error the dialog is dismissed, the swipe indicator stopped and a
                            // message shown.
                            if (progressDialog != null) progressDialog.dismiss();
                            if (swipeContainer != null) swipeContainer.setRefreshing(false);
                            // getActivity() is null once the fragment is detached, so the toast is
                            // skipped then.
                            if (getActivity() != null) Toast.makeText(getActivity(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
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
     * Groups orders by the local calendar day of CreatedDate. Each value is parsed as UTC with
     * millisecond precision, read in the device zone, and keyed by a label of weekday, month and
     * day. An order at 23:30 UTC on a device two hours ahead is keyed by the following day. A
     * CreatedDate that fails to parse leaves date2 null, and format then throws out of the method.
     * Keys come back in HashMap order, not by date.
     */
    private HashMap<String, List<OrderEntity>> groupDataIntoHashMap(List<OrderEntity> listOfPojosOfJsonArray) {
        HashMap<String, List<OrderEntity>> groupedHashMap = new HashMap<>();
        for (OrderEntity pojoOfJsonArray : listOfPojosOfJsonArray) {
            String createdDate = pojoOfJsonArray.CreatedDate;
            Date date2 = null;
            String newstring = null;
            SimpleDateFormat inputFormat =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                date2 = inputFormat.parse(createdDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            TimeZone timezone = TimeZone.getDefault();
            inputFormat.setTimeZone(timezone);
            newstring = inputFormat.format(date2);
            try {
                date2 = inputFormat.parse(newstring);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat outputFormatTime = new SimpleDateFormat("HH:mm:ss");
            String output = outputFormatTime.format(date2);
            // The label has no year, so the same weekday, month and day in different years share
            // one key.
            SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE, MMM dd");
            String output1 = outputFormat.format(date2);
            String date = output1;
            try {
                if (groupedHashMap.containsKey(date)) {
// The key is already in the HashMap; add the pojo object
// against the existing key.
                    groupedHashMap.get(date).add(pojoOfJsonArray);
                } else {
// The key is not there in the HashMap; create a new key-value pair
                    List<OrderEntity> list = new ArrayList<>();
                    list.add(pojoOfJsonArray);
                    groupedHashMap.put(date, list);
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
        myOrdersActivity = ReturnOrdersFragment.this;
        // onResume re-registers this instance, so the most recently resumed one is the one other
        // classes reach.
        isScreenVisible = true;
    }

    /**
     * Orders by CreatedDate ascending, parsing both sides with one pattern in the device zone. A
     * value that fails to parse makes the pair compare as equal (0).
     */
    class StringDateComparator implements Comparator<OrderEntity> {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        @Override
        public int compare(OrderEntity lhs, OrderEntity rhs) {
            try {
                return format.parse(lhs.CreatedDate).compareTo(format.parse(rhs.CreatedDate));
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isScreenVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Disposing first stops pending callbacks from touching views of the destroyed view. The
        // dialog is dismissed so it doesn't stay on the activity.
        disposables.clear();
        if (progressDialog != null) progressDialog.dismiss();
        View root = getView();
        // getView() still returns this root because super.onDestroyView has not run yet. The
        // static views are nulled only when plus_iv came from this root, so another instance's
        // search views survive.
        if (root != null && plus_iv == root.findViewById(R.id.plus_iv)) {
            plus_iv = null;
            search_editText = null;
            search_linear = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cleared only if no newer instance has replaced it in onResume.
        if (myOrdersActivity == this) {
            myOrdersActivity = null;
        }
        super.onDestroy();
    }

    public void refreshScreen() {
    }
}
