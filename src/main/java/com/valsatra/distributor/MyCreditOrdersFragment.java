/*
 * Shows the pharmacy's credit orders from the local database, optionally limited to the
 * fromDate/toDate arguments, along with the used credit total and the available credit limit.
 * onCreateView loads the orders and passes them to setAdapter, which keeps only credit orders,
 * sums what they use and binds the list. A pull to refresh posts a request through GetOrders,
 * stores the returned orders and sync ticks, then rebuilds the list from the database. Text typed
 * in the search box filters the adapter. Static fields share the current instance, its visibility
 * and its search views with other code; they are set in onCreateView and onResume, and cleared in
 * onDestroyView.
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
import com.valsatra.distributor.model.PharmacyDetailsEntity;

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

public class MyCreditOrdersFragment extends Fragment {

    RecyclerView recycler_orderslist;

    RelativeLayout back_layout, empty_relative, search_layout, search_bg;

    /**
     * Points at the resumed instance. It is cleared in onDestroyView only while it still refers to
     * that instance, so a newer fragment's reference is not wiped.
     */
    public static MyCreditOrdersFragment myOrdersActivity;

    List<ListItem> consolidatedList = new ArrayList<>();

    SharedPreferencesActivity sharedPreferencesActivity;

    MyOrdersAdapter ordersAdapter;
    /**
     * Static, so every instance writes the same field; the view created last wins until
     * onDestroyView clears it.
     */
    public static EditText search_editText;

    MainActivity mainActivity;
    /**
     * Working list: replaced in onCreateView, then cleared and refilled in GetOrders after a
     * successful refresh.
     */
    ArrayList<OrderEntity> orderEntities;
    private DBHelper dbHelper;
    /**
     * Only set when no date range is given; with a range it stays 0.
     */
    int total_orders_count;

    private View view;

    TextView empty_tv, title, get_All_orders, available_credit_tv, used_credit_tv;
    LinearLayout credit_limt_layout;
    public static LinearLayout search_linear;
    public static ImageView plus_iv;
    private Gson gson= new Gson();
    private ProgressDialog progressDialog;
    PharmacyDetailsEntity pharmacyDetailsEntity;

    /**
     * True from onResume until onPause.
     */
    public static boolean isScreenVisible;
    private boolean first_time;

    private SwipeRefreshLayout swipeContainer;
    /**
     * Collects the network subscriptions so onDestroyView can dispose of them and stop callbacks
     * into a destroyed view.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    public ItemTouchHelperExtension mItemTouchHelper;
    public ItemTouchHelperExtension.Callback mCallback;

    /**
     * Read from the arguments; both blank means no date filter.
     */
    String toDate, fromDate;

    /**
     * Only fromDate and toDate are read back in onCreateView. Pass blank values for both to list
     * every stored order.
     */
    public static MyCreditOrdersFragment newInstance(String myOrders, String fromDate, String toDate) {

        MyCreditOrdersFragment fragment = new MyCreditOrdersFragment();

        Bundle bundle = new Bundle();
        bundle.putString("MyOrders", myOrders);
        bundle.putString("fromDate", fromDate);
        bundle.putString("toDate", toDate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layoutView = inflater.inflate(R.layout.activity_my_orders, container, false);

        recycler_orderslist = (RecyclerView) layoutView.findViewById(R.id.recycler_orderslist);
        empty_relative = (RelativeLayout) layoutView.findViewById(R.id.empty_relative);
        back_layout = (RelativeLayout) layoutView.findViewById(R.id.back_layout);
        search_layout = (RelativeLayout) layoutView.findViewById(R.id.search_layout);
        search_bg = (RelativeLayout) layoutView.findViewById(R.id.search_bg);
        search_linear = (LinearLayout) layoutView.findViewById(R.id.search_linear);
        plus_iv = (ImageView) layoutView.findViewById(R.id.plus_iv);
        credit_limt_layout = (LinearLayout) layoutView.findViewById(R.id.credit_limt_layout);
        available_credit_tv = (TextView) layoutView.findViewById(R.id.available_credit_tv);
        used_credit_tv = (TextView) layoutView.findViewById(R.id.used_credit_tv);


        search_editText = (EditText) layoutView.findViewById(R.id.search_editText);

        empty_tv = (TextView) layoutView.findViewById(R.id.empty_tv);
        title = (TextView) layoutView.findViewById(R.id.title);
        get_All_orders = (TextView) layoutView.findViewById(R.id.get_All_orders);

        orderEntities = new ArrayList<OrderEntity>();
        dbHelper = new DBHelper(getActivity());
        sharedPreferencesActivity = new SharedPreferencesActivity(getActivity());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading..");

        title.setText("My Orders");

        // This instance is only used for its helper methods setBgCornerGradient and
        // isInternetConnected.
        mainActivity = new MainActivity();


        // Read once here. setAdapter shows its AvailableCreditLimit, and nothing re-reads it after
        // a refresh.
        pharmacyDetailsEntity = dbHelper.getPharmacyDetails();

        // getArguments() is non-null only when the fragment was built through newInstance.
        toDate= getArguments().getString("toDate");
        fromDate= getArguments().getString("fromDate");

        empty_tv.setText("No Credit Orders Found");
        get_All_orders.setVisibility(View.GONE);
        credit_limt_layout.setVisibility(View.VISIBLE);

        // Only the unfiltered view sets total_orders_count, the search background and the swipe
        // helper.
        if (StringUtils.isBlank(toDate) && StringUtils.isBlank(fromDate)) {

                orderEntities = dbHelper.getOrders();
                total_orders_count = dbHelper.getOrdersCount();

                if (orderEntities.size() <= 0) {
                    first_time = true;
                }

                mainActivity.setBgCornerGradient(getActivity(), search_bg);

                mCallback = new ItemTouchHelperCallbackOrder();
                mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
                mItemTouchHelper.attachToRecyclerView(recycler_orderslist);

                setAdapter(orderEntities);

        } else {

                orderEntities = dbHelper.getOrdersBetweenDates(fromDate, toDate);
                get_All_orders.setVisibility(View.GONE);
                setAdapter(orderEntities);

        }

        swipeContainer = layoutView.findViewById(R.id.pullToRefresh);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Without a connection the spinner is stopped at once, so it does not stay on
                // screen.
                if (mainActivity.isInternetConnected(getActivity())) {
                    progressDialog.show();

                    OrderEntity orderEntity = new OrderEntity();
                    orderEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                    orderEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                    // Sends zero ticks rather than a stored sync value; isPullToRefresh true makes
                    // GetOrders rebuild the adapter.
                    orderEntity.LastUpdatedTimeTicks = 0L;

                    GetOrders(orderEntity, true);

                } else {
                    Toast.makeText(getActivity(), "Check internet connection", Toast.LENGTH_SHORT).show();
                    swipeContainer.setRefreshing(false);
                }
            }
        });

        search_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the search row. Closing it also clears the text, which fires
                // onTextChanged and calls filter with an empty string.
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
                    String search_txt = search_editText.getText().toString();

                    // ordersAdapter stays null when there are no credit orders; the
                    // NullPointerException this throws is caught below.
                    ordersAdapter.filter(search_txt);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        get_All_orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Intent intent = new Intent(getActivity(), FullOrdersListActivity.class);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        return layoutView;
    }

    public void openKeyboad(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as closeKeyboard
        // does.
        imm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    public void closeKeyboard(EditText editText) {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Keeps orders whose IsCreditOrder equals "true" in any case and sums what each one uses. It
     * writes the used and available credit texts, then binds a new MyOrdersAdapter, or shows the
     * empty view when no credit order is left. Any exception, such as a null flag or an amount
     * that cannot be converted, is printed and leaves the views partly updated.
     */
    public void setAdapter(ArrayList<OrderEntity> orderEntities) {

        try {

            // Shown in used_credit_tv.
            double usedCredit = 0.0;

            ArrayList<OrderEntity> creditEntities = new ArrayList<>();
            ArrayList<Double> orderCredits = new ArrayList<>();

            for (int i = 0; i < orderEntities.size(); i++) {

                // Compared without regard to case, so "TRUE" and "True" both count as credit
                // orders.
                if (orderEntities.get(i).IsCreditOrder.equalsIgnoreCase("true")) {
                    creditEntities.add(orderEntities.get(i));
                }
            }


            // Each credit order uses its total price plus the credit interest
            for (int i = 0; i < creditEntities.size(); i++) {

                // For example, TotalPrice 100 with CreditInterest 2.5 gives 102.5 for that order.
                orderCredits.add(
                        Double.valueOf(creditEntities.get(i).TotalPrice) +

                        Double.valueOf(creditEntities.get(i).CreditInterest));

            }

            // Two orders using 102.5 and 50 give a usedCredit of 152.5, shown as 152.50.
            for(int i=0; i<orderCredits.size(); i++){
                usedCredit = usedCredit + orderCredits.get(i);
            }

            // %.2f formats with the default locale, so the decimal separator can be a comma on
            // some devices.
            used_credit_tv.setText(""+ getActivity().getString(R.string.Rs) + " "+ String.format("%.2f", usedCredit));
            // Shows the stored limit as it is, with no formatting and no deduction of usedCredit.
            available_credit_tv.setText(""+ getActivity().getString(R.string.Rs) + " "+ pharmacyDetailsEntity.AvailableCreditLimit);

            if (creditEntities.size() > 0) {
                // Reverses whatever order the database returned before binding.
                Collections.reverse(creditEntities);
                empty_relative.setVisibility(View.GONE);
                ordersAdapter = new MyOrdersAdapter(getActivity(), creditEntities);
                recycler_orderslist.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recycler_orderslist.setLayoutManager(mLayoutManager);
                recycler_orderslist.setAdapter(ordersAdapter);
                ordersAdapter.notifyDataSetChanged();
                // Without a date range this hides the all-orders link once the credit orders reach
                // the stored count. With a range the count is 0, so the test always passes.
                if (creditEntities.size() >= total_orders_count) {
                    get_All_orders.setVisibility(View.GONE);
                }
            } else {
                empty_relative.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Needs an activity; with no focused view, the fresh view supplies a window token for the hide
     * call.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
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
        // The id is read and dropped; handling is left to the superclass.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts orderEntity as JSON. On "Success" it saves the returned orders and the new sync ticks,
     * then reloads all stored orders from the database.
     */
    private void GetOrders(OrderEntity orderEntity, boolean isPullToRefresh) {


        // The request body is the entity serialised by Gson, so only the fields set by the caller
        // carry values.
        String json = gson.toJson(orderEntity);

        try {
            // The request runs on the io scheduler and results arrive on the main thread. debounce
            // waits 300 ms of quiet, or for completion, before passing on the single response.
            Rx2AndroidNetworking.post("https://orders-service.example/api/GetOrders")
                    .addJSONObjectBody(new JSONObject(json))
                    .addHeaders("Content-Type", "application/json").build()
                    .getJSONObjectObservable().subscribeOn(Schedulers.io())
                    .debounce(300, TimeUnit.MILLISECONDS).distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {

                        @Override
                        public void onNext(JSONObject response) {

                            if (response != null) {
                                try {

                                    // The response is parsed back into OrderEntity; Status and
                                    // Response have to be present, or the NullPointerException is
                                    // caught below.
                                    OrderEntity orderEntity = gson.fromJson(response.toString(), OrderEntity.class);

                                    if (orderEntity.Status.equalsIgnoreCase("Success")) {

                                        // The returned list goes to AddUpdateOrders, which merges
                                        // it into the local table before anything is read back.
                                        ArrayList<OrderEntity> list = orderEntity.Response.OrderList;

                                        sharedPreferencesActivity
                                                .setOrdersLastTimeTicks(orderEntity.Response.LastUpdatedTimeTicks);

                                        // The ticks are saved first and then the orders are
                                        // written, so the next sync value is stored even if the
                                        // database write throws.
                                        dbHelper.AddUpdateOrders(list);
                                        orderEntities.clear();
                                        ArrayList<OrderEntity> lastSevenDaysOrders = dbHelper.getOrders();
                                        Collections.reverse(lastSevenDaysOrders);
                                        orderEntities.addAll(lastSevenDaysOrders);

                                        // On a pull to refresh the old adapter is emptied, then
                                        // setAdapter builds a new one from the database, honouring
                                        // the date range when one is set.
                                        if (isPullToRefresh) {

                                            if (ordersAdapter != null) {
                                                ordersAdapter.clear();
                                            }

                                            setAdapter(StringUtils.isBlank(toDate) && StringUtils.isBlank(fromDate)
                                                    ? dbHelper.getOrders()
                                                    : dbHelper.getOrdersBetweenDates(fromDate, toDate));

                                        } else {
                                            // Outside a pull to refresh this assumes an existing
                                            // ordersAdapter and only notifies it of the change.
                                            ordersAdapter.notifyDataSetChanged();
                                        }


                                    } else {
                                        // A status other than "Success" redraws the current list
                                        // unchanged.
                                        setAdapter(orderEntities);
                                    }

                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    if (swipeContainer != null) {
                                        swipeContainer.setRefreshing(false);
                                    }


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }


                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();
                            // On error the dialog is dismissed, the swipe indicator is
                            // stopped and a message is shown.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (swipeContainer != null) {
                                swipeContainer.setRefreshing(false);
                            }
                            // getActivity() is null once the fragment is detached, so the toast is
                            // skipped then.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Registered so compositeDisposable.clear() in onDestroyView can
                            // cancel this request.
                            compositeDisposable.add(d);
                        }
                    });

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Groups orders under a local-time key built from CreatedDate. The key has a full weekday
     * name, a short month and a two-digit day, so orders from the same day in different years
     * share one list. HashMap keeps no order among the keys.
     */
    private HashMap<String, List<OrderEntity>> groupDataIntoHashMap(List<OrderEntity> listOfPojosOfJsonArray) {

        HashMap<String, List<OrderEntity>> groupedHashMap = new HashMap<>();

        for (OrderEntity pojosOfJsonArray : listOfPojosOfJsonArray) {

            String date = pojosOfJsonArray.CreatedDate;

            Date fromComputed = null;
            SimpleDateFormat dateFormat = null;

            // CreatedDate is stored in UTC; convert it to the local time zone
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
            // The stored text carries no zone, so it is parsed as UTC.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                fromComputed = dateFormat.parse(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Switching the zone makes the next format print the same instant in device time.
            dateFormat.setTimeZone(TimeZone.getDefault());

            // A CreatedDate that fails to parse leaves fromComputed null, and this format call
            // then throws out of the method.
            String formattedDate = dateFormat.format(fromComputed);

            Date dateTime = null;
            try {
                // Parsing back in the same zone gives the same instant, as every part down to the
                // milliseconds is kept.
                dateTime = dateFormat.parse(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            dateFormat = new SimpleDateFormat("HH:mm:ss");
            String time = dateFormat.format(dateTime);

            // Uses the default locale, so the weekday and month names follow the device language.
            dateFormat = new SimpleDateFormat("EEEE, MMM dd");
            String dateKey = dateFormat.format(dateTime);

            List<OrderEntity> dispalyTitleList = null;
            try {
                // The first order for a date creates its list; later orders with the same key are
                // appended in input order.
                if (groupedHashMap.containsKey(dateKey)) {
                    // The key is already in the HashMap; add the pojo object
                    // against the existing key.
                    groupedHashMap.get(dateKey).add(pojosOfJsonArray);
                } else {
                    // The key is not there in the HashMap; create a new key-value pair
                    dispalyTitleList = new ArrayList<>();
                    dispalyTitleList.add(pojosOfJsonArray);
                    groupedHashMap.put(dateKey, dispalyTitleList);
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        return groupedHashMap;
    }


    /**
     * Parses CreatedDate in the default time zone on both sides, so relative order holds. A
     * SimpleDateFormat is not thread-safe, so an instance has to be used from one thread.
     */
    class StringDateComparator implements Comparator<OrderEntity> {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        @Override
        public int compare(OrderEntity lhs, OrderEntity rhs) {
            try {
                return dateFormat.parse(lhs.CreatedDate).compareTo(dateFormat.parse(rhs.CreatedDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A ParseException on either side makes the two orders compare as equal.
            return 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Publishes this instance through the static field for other code while it is resumed.
        myOrdersActivity = MyCreditOrdersFragment.this;
        isScreenVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isScreenVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Disposes of pending requests first, so no callback touches views after they are gone.
        compositeDisposable.clear();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        View root = getView();
        // The static views are cleared only if they still belong to this view, so another
        // instance's views stay as they are.
        if (root != null && search_editText == root.findViewById(R.id.search_editText)) {
            search_editText = null;
            search_linear = null;
            plus_iv = null;
        }
        if (myOrdersActivity == this) {
            myOrdersActivity = null;
        }
        super.onDestroyView();
    }

    public void refreshScreen() {

    }


}
