/*
 * Shows a distributor's product catalogue as a two-column grid that can be narrowed by a row of
 * category chips or a row of manufacturer chips, with a switch choosing which row is visible, plus
 * a text search and a sort or trending popup. Products, categories and manufacturers are first
 * read from the local DBHelper store, so the screen fills without a connection. When online, JSON
 * requests are posted, the replies are written into the store, and the chips or the grid are
 * rebuilt from it. The fields categoryProductEntities, istrending and the two previousPosition
 * indexes carry state between chip taps, popup choices and replies. Two dialogs, one adding a
 * product to the running list and one updating an entry already there, work out prices from a unit
 * price and post the result.
 */
package com.valsatra.distributor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.valsatra.distributor.Ui.RobotoTextView;
import com.valsatra.distributor.Ui.Switch;
import com.valsatra.distributor.adapter.CategoryProductsAdapter;
import com.valsatra.distributor.model.CategoryEntitiy;
import com.valsatra.distributor.model.CategoryProductEntity;
import com.valsatra.distributor.model.DistributorModel;
import com.valsatra.distributor.model.ProductEntity;
import com.valsatra.distributor.model.SchemeEntity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Lays its own layout into the container it inherits and uses inherited background helpers such as
 * setBgCornerGradient. Most fields are set once in setReference and read later by listeners and
 * network callbacks, all of which run on the main thread.
 */
public class CategoriesActivity extends Baseactivity {
    /**
     * The search bar, filter button, back button and the no-internet and empty panels;
     * setReference binds them all from the inflated layout.
     */
    RelativeLayout search_layout, filter_layout, back_layout, no_internet_relative, search_bg, empty_relative;
    LinearLayout search_linear, bottom_layout;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Every successful categories or manufacturers reply appends its Response list here. Nothing
     * in this class removes entries.
     */
    ArrayList<CategoryEntitiy> categoryEntitiys = new ArrayList<>();
    /**
     * The full product list read from the store in A to Z order. setReference fills it, and each
     * successful product sync refills it. An "All" chip shows it again, and its size decides
     * whether a first-load progress dialog appears.
     */
    ArrayList<CategoryProductEntity> categoryProductEntities = new ArrayList<>();
    RecyclerView recyclerview;
    /**
     * showProductItem replaces this on every call, and the search watcher filters whichever
     * adapter is current. setReference calls showProductItem before the watcher is attached, so
     * the field is set before any typing can reach it.
     */
    private CategoryProductsAdapter adapter;
    /**
     * Each index is the position of the highlighted chip in its row. Chips are added in list order
     * with tag i, so the tag equals the child index when the row was empty before building. The
     * value 0 points at the "All" chip.
     */
    private int previousPosition_dept = 0, previousPosition_manu = 0;
    SharedPreferencesActivity sharedPreferencesActivity;
    /**
     * The categories dialog is shared by the category request and the manufacturer request, so
     * whichever finishes first dismisses it for both.
     */
    ProgressDialog progressDialog_catagories, progressDialog_products;
    /**
     * Shown by the add dialog before its post and dismissed in the callbacks of
     * AddItemstoRunningList and UpdateRunningItem.
     */
    private ProgressDialog progressDialog_adding;
    LinearLayout categoriesLayout, manufacturersLayout, toolbar_layout;
    /**
     * One Gson instance serialises every request entity to JSON and parses every reply back into
     * an entity.
     */
    Gson gson = new Gson();
    /**
     * productPriceText is the unit price in the add dialog, kept as a string so the stepper
     * listeners can read it. nextApporvalTime keeps the last approval slot text that was worked
     * out.
     */
    private String productPriceText, nextApporvalTime;
    /**
     * first_time is true when the cached list was empty while online, which means a products
     * progress dialog is open. istrending is set by the popup and makes chip taps ask the server
     * for top sellers instead of reading the store.
     */
    private boolean first_time, istrending;
    DBHelper dbHelper;
    /**
     * A MainActivity object made with new in setReference. This class uses it for the connectivity
     * check and the dialog background helpers.
     */
    MainActivity mainActivity;
    HorizontalScrollView hsv_categories, hsv_manufacturers;
    /**
     * The switch's left state shows the category row and any other state shows the manufacturer
     * row.
     */
    Switch customSwitch;
    TextView switch_text;
    /**
     * Read once from the store in setReference. Its TimeSlots list feeds the approval-slot work in
     * both dialogs.
     */
    DistributorModel distributorModel;
    private View view;
    EditText search_editText;
    RobotoTextView noProduct;
    ImageView plus_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setReference must run first because search_bg is null until the layout is bound.
        setReference();
        setBgCornerGradient(search_bg);
    }

    @Override
    public void setReference() {
        try {
            // Inflating with container as the root attaches the layout to it and returns the root
            // itself, so view is the container and each findViewById below searches inside it.
            view = LayoutInflater.from(this).inflate(R.layout.activity_categories, container);
            toolbar_layout = (LinearLayout) view.findViewById(R.id.toolbar_layout);
            search_linear = (LinearLayout) view.findViewById(R.id.search_linear);
            back_layout = (RelativeLayout) view.findViewById(R.id.back_layout);
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            search_layout = (RelativeLayout) view.findViewById(R.id.search_layout);
            filter_layout = (RelativeLayout) view.findViewById(R.id.filter_layout);
            hsv_categories = (HorizontalScrollView) view.findViewById(R.id.hsv_categories);
            customSwitch = (Switch) view.findViewById(R.id.customSwitch);
            switch_text = (TextView) view.findViewById(R.id.switch_text);
            hsv_manufacturers = (HorizontalScrollView) view.findViewById(R.id.hsv_manufacturers);
            no_internet_relative = (RelativeLayout) view.findViewById(R.id.no_internet_relative);
            search_bg = (RelativeLayout) view.findViewById(R.id.search_bg);
            empty_relative = (RelativeLayout) view.findViewById(R.id.empty_relative);
            plus_iv = (ImageView) view.findViewById(R.id.plus_iv);
            search_editText = (EditText) view.findViewById(R.id.search_editText);
            categoriesLayout = (LinearLayout) view.findViewById(R.id.categoriesLayout);
            manufacturersLayout = (LinearLayout) view.findViewById(R.id.manufacturersLayout);
            mainActivity = new MainActivity();
            // The dialogs exist before any request can call show or dismiss on them. The adding
            // dialog gets its message only when an add starts.
            progressDialog_products = new ProgressDialog(this);
            progressDialog_products.setMessage("Loading..");
            progressDialog_catagories = new ProgressDialog(this);
            progressDialog_catagories.setMessage("Loading..");
            progressDialog_adding = new ProgressDialog(this);

            dbHelper = new DBHelper(getApplicationContext());
            // The distributor details, including their time slots, are read once here. A later
            // change in the store is not seen until setReference runs again.
            distributorModel = dbHelper.getDistributorDetails();
            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());


            switch_text.setVisibility(View.GONE);
            // The filter button opens the sort popup. Any exception while building the popup is
            // printed and the tap does nothing.
            filter_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        showPopup(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The manufacturer row starts hidden, so the category row shows first and matches the
            // switch's starting side.
            hsv_manufacturers.setVisibility(View.GONE);

            customSwitch.setSwitchToggleListener(new Switch.SwitchToggleListener() {
                @Override
                public void onSwitchToggle(Switch.SwitchToggleState thumbState) {
                    // thumbState.name() is the enum constant's name, compared to "left" without
                    // regard to case. Every other state counts as the right side.
                    if (thumbState.name().equalsIgnoreCase("left")) {
                        hsv_manufacturers.setVisibility(View.GONE);
                        hsv_categories.setVisibility(View.VISIBLE);
                    } else {
                        hsv_manufacturers.setVisibility(View.VISIBLE);
                        hsv_categories.setVisibility(View.GONE);
                    }
                }
            });

            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back closes an open search bar before it leaves the screen. Clearing the
                    // text makes the search watcher filter with an empty string, which restores
                    // the full list. Only a second press with the bar closed calls onBackPressed.
                    if (search_linear.getVisibility() == View.VISIBLE) {
                        plus_iv.setImageResource(R.drawable.ic_search_white_24dp);
                        search_linear.setVisibility(View.GONE);
                        search_editText.setText("");
                        closeKeyboard(search_editText);
                    } else {
                        CategoriesActivity.this.onBackPressed();
                    }
                }
            });

            swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);

            // Pull-to-refresh asks for every category and manufacturer again by sending
            // LastUpdatedTimeTicks 0. A fistTime of 0 makes each reply clear its chip row before
            // rebuilding it. Rebuilding the category row also starts a product sync from its "All"
            // chip. The spinner is stopped in getCategories' onError and onComplete.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (mainActivity.isInternetConnected(getApplicationContext())) {
                        CategoryProductEntity categoryProductEntity = new CategoryProductEntity();
                        categoryProductEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                        categoryProductEntity.LastUpdatedTimeTicks = 0L;
                        String jsonRequest = gson.toJson(categoryProductEntity);
                        getCategories(jsonRequest, 0);
                        getManufactures(jsonRequest, 0);
                    } else {
                        // With no connection nothing is requested, and the spinner is stopped at
                        // once so it does not keep turning.
                        Toast.makeText(getApplicationContext(), "Check internet connection", Toast.LENGTH_SHORT).show();
                        swipeContainer.setRefreshing(false);
                    }
                }
            });

            CategoryProductEntity categoryProductEntity = new CategoryProductEntity();
            categoryProductEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
            categoryProductEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getCategoryProductsLastTimeTicks();
            categoryProductEntity.CategoryId = "0";
            String json = gson.toJson(categoryProductEntity);
            // The cached products are read with the "AtoZ" ordering key and shown at once, before
            // any request, so the grid works offline.
            categoryProductEntities = dbHelper.getCategoryProducts("AtoZ");

            showProductItem(categoryProductEntities);
            // With an empty cache while online, the products dialog is shown and first_time is set
            // to true. The product request itself is started when the category row's "All" chip is
            // built.
            if (categoryProductEntities.size() <= 0) {
                if (mainActivity.isInternetConnected(getApplicationContext())) {
                    first_time = true;
                    progressDialog_products.show();
                } else {
                    first_time = false;
                }
            } else {
                first_time = false;
            }
            search_linear.setVisibility(View.GONE);
            // The search button toggles the bar. Opening it swaps the icon to remove, focuses the
            // field and raises the keyboard. Closing it swaps the icon back, clears the text and
            // hides the keyboard.
            search_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    // When user changed the Text
                    try {
                        // Filtering starts at two characters. The empty text set when search
                        // closes calls filter too, which shows the whole list again.
                        if (search_editText.getText().toString().length() >= 2 || search_editText.getText().length() == 0) {
                            String textStr = search_editText.getText().toString();

                            // The filter runs on the adapter built by the latest showProductItem,
                            // so it searches whatever list the grid shows at the moment.
                            adapter.filter(textStr);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @SuppressLint("DefaultLocale")
                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // Building the category row from the store also highlights its "All" chip, shows the
            // cached products and, when online, starts the product sync.
            setHorizontalScrollView(dbHelper.getCategories());
            // The manufacturer row is built from the store too, but building it highlights no chip
            // and starts no request.
            setManufacturersLayout(dbHelper.getManufacturers());

            // Asks only for categories changed since the stored ticks, which are also passed as
            // fistTime. When the stored ticks are 0, the reply clears the row before rebuilding
            // it.
            if (mainActivity.isInternetConnected(getApplicationContext())) {
                CategoryProductEntity categoryProductEntity1 = new CategoryProductEntity();
                categoryProductEntity1.DistributorId = AppConstant.DISTRIBUTOR_ID;
                categoryProductEntity1.LastUpdatedTimeTicks = sharedPreferencesActivity.getCategoriesLastTimeTicks();
                String json1 = gson.toJson(categoryProductEntity1);
                getCategories(json1, sharedPreferencesActivity.getCategoriesLastTimeTicks());
            }

            if (mainActivity.isInternetConnected(getApplicationContext())) {
                CategoryProductEntity categoryProductEntity1 = new CategoryProductEntity();
                categoryProductEntity1.DistributorId = AppConstant.DISTRIBUTOR_ID;
                categoryProductEntity1.LastUpdatedTimeTicks = sharedPreferencesActivity.getCategoriesLastTimeTicks();
                String json1 = gson.toJson(categoryProductEntity1);
                getManufactures(json1, sharedPreferencesActivity.getCategoriesLastTimeTicks());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Shows the sort popup over the tapped view. The four sort choices re-read the whole product
     * list from the store with an ordering key and clear istrending. The trending choice sets
     * istrending and asks the server for top sellers.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.filter_menu_catalogue, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.price_low_to_high) {
                    istrending = false;
                    // The ordering key is passed unchanged to DBHelper, which decides the order.
                    // The sorted list goes to the grid only, and categoryProductEntities stays in
                    // A to Z order. Sorting always shows every product, whatever chip is
                    // highlighted.
                    showProductItem(dbHelper.getCategoryProducts("Price(LowtoHigh)"));
                } else if (item.getItemId() == R.id.proce_high_to_low) {
                    istrending = false;
                    showProductItem(dbHelper.getCategoryProducts("Price(HightoLow)"));
                } else if (item.getItemId() == R.id.newly_added) {
                    istrending = false;
                    showProductItem(dbHelper.getCategoryProducts("NewProducts"));
                } else if (item.getItemId() == R.id.a_to_z) {
                    istrending = false;
                    showProductItem(dbHelper.getCategoryProducts("AtoZ"));
                } else if (item.getItemId() == R.id.trending) {
                    // The trending flag is set before the connection check, so it stays on offline
                    // too, and later chip taps keep asking the server.
                    istrending = true;
                    if (mainActivity.isInternetConnected(getApplicationContext())) {
                        no_internet_relative.setVisibility(View.GONE);
                        CategoryProductEntity categoryProductEntity = new CategoryProductEntity();
                        categoryProductEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                        categoryProductEntity.CategoryId = "0";
                        // Limit "50" with CategoryId and ManufacturerId both "0" asks for the top
                        // 50 sellers without a category or manufacturer filter.
                        categoryProductEntity.Limit = "50";
                        categoryProductEntity.ManufacturerId = "0";
                        String json = gson.toJson(categoryProductEntity);
                        getTopSellingProducts(json);
                    } else {
                        // Offline, the grid is hidden and the no-internet panel is shown instead
                        // of an older list.
                        recyclerview.setVisibility(View.GONE);
                        no_internet_relative.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
        popup.show();
    }
    /**
     * Posts the categories request, writes the reply's Response into the store, then rebuilds the
     * category chip row from the store. fistTime 0 clears the row first; any other value appends
     * the new chips after the existing ones. The progress dialog is dismissed on every path.
     */
    public void getCategories(String jsonObject, final long fistTime) {
        try {
            // The dialog is shown before the request is built. A malformed jsonObject makes new
            // JSONObject throw, and the outer catch dismisses the dialog again.
            progressDialog_catagories.show();
            Rx2AndroidNetworking.post("https://wholesale-api.example/api/GetAllCategories")
                    .addJSONObjectBody(new JSONObject(jsonObject))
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
                            System.out.println("response..catalog " + response.toString());
                            if (response != null) {
                                try {
                                    CategoryEntitiy categoryEntitiy = gson.fromJson(response.toString(), CategoryEntitiy.class);
                                    // Status is compared without regard to case, and only a
                                    // "Success" reply adds to categoryEntitiys.
                                    if (categoryEntitiy.Status.equalsIgnoreCase("Success")) {
                                        categoryEntitiys.addAll(categoryEntitiy.Response);

                                    }
                                    // The row is rebuilt from the store and not from the reply, so
                                    // it holds the stored and the newly received categories
                                    // together. Any exception in these steps goes to the catch,
                                    // which still dismisses the dialog.
                                    dbHelper.AddUpdateCategories(categoryEntitiy.Response);
                                    if (fistTime == 0) {
                                        // Removing all views first keeps a full reload from
                                        // leaving old chips next to the rebuilt ones. The rebuild
                                        // also resets the highlight to the "All" chip at index 0.
                                        categoriesLayout.removeAllViews();
                                        setHorizontalScrollView(dbHelper.getCategories());
                                    } else {
                                        setHorizontalScrollView(dbHelper.getCategories());
                                    }
                                    if (progressDialog_catagories != null) {
                                        progressDialog_catagories.dismiss();
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    if (progressDialog_catagories != null) {
                                        progressDialog_catagories.dismiss();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorBody = e.getMessage();
                            if (progressDialog_catagories != null) {
                                progressDialog_catagories.dismiss();
                            }
                            swipeContainer.setRefreshing(false);
                        }

                        @Override
                        public void onComplete() {
                            if (progressDialog_catagories != null) {
                                progressDialog_catagories.dismiss();
                            }
                            swipeContainer.setRefreshing(false);

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            if (progressDialog_catagories != null) {
                progressDialog_catagories.dismiss();
            }
        }
    }
    /**
     * Same flow as getCategories, for manufacturers. The reply goes to the store's manufacturer
     * table and the manufacturer chip row is rebuilt. It shares the categories progress dialog but
     * never touches the refresh spinner.
     */
    public void getManufactures(String jsonObject, final long fistTime) {
        try {
            progressDialog_catagories.show();
            Rx2AndroidNetworking.post("https://wholesale-api.example/api/GetAllManufacturers")
                    .addJSONObjectBody(new JSONObject(jsonObject))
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
                            if (response != null) {
                                try {
                                    CategoryEntitiy categoryEntitiy = gson.fromJson(response.toString(), CategoryEntitiy.class);
                                    if (categoryEntitiy.Status.equalsIgnoreCase("Success")) {
                                        // Manufacturer replies are appended to the same
                                        // categoryEntitiys list as category replies.
                                        categoryEntitiys.addAll(categoryEntitiy.Response);

                                    }
                                    dbHelper.AddUpdateManufacturers(categoryEntitiy.Response);
                                    if (fistTime == 0) {
                                        // With fistTime 0 the old manufacturer chips are removed
                                        // before the row is rebuilt from the store.
                                        manufacturersLayout.removeAllViews();
                                        setManufacturersLayout(dbHelper.getManufacturers());
                                    } else {
                                        setManufacturersLayout(dbHelper.getManufacturers());
                                    }
                                    if (progressDialog_catagories != null) {
                                        progressDialog_catagories.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    if (progressDialog_catagories != null) {
                                        progressDialog_catagories.dismiss();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorBody = e.getMessage();
                            if (progressDialog_catagories != null) {
                                progressDialog_catagories.dismiss();
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (progressDialog_catagories != null) {
                                progressDialog_catagories.dismiss();
                            }

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            if (progressDialog_catagories != null) {
                progressDialog_catagories.dismiss();
            }
        }
    }
    /**
     * Puts a "All Category Products" entry with Id "0" in front of the given list, then inflates
     * one chip per entry into categoriesLayout. The caller's list is changed, since the entry is
     * inserted into it. The first chip is highlighted and loads the products. Each chip's tap
     * handler moves the highlight and picks a product source from its id and from istrending.
     */
    public void setHorizontalScrollView(final ArrayList<CategoryEntitiy> categoryEntitiys) {
        CategoryEntitiy categoryEntitiy = new CategoryEntitiy();
        categoryEntitiy.Name = "All Category Products";
        categoryEntitiy.Id = "0";
        // Inserting at index 0 moves the real categories to positions 1 through n. Id "0" is the
        // value the tap handler checks to show every product instead of one category.
        categoryEntitiys.add(0, categoryEntitiy);
        for (int i = 0; i < categoryEntitiys.size(); i++) {
            final CategoryEntitiy categories = categoryEntitiys.get(i);
            // Each row is inflated without a parent and attached later by addView, so every chip
            // is a separate child of categoriesLayout.
            View view = LayoutInflater.from(CategoriesActivity.this).inflate(R.layout.category_row, null, false);
            final RelativeLayout dept_layout = (RelativeLayout) view.findViewById(R.id.cat_layout);
            final RobotoTextView cat_name = (RobotoTextView) view.findViewById(R.id.cat_name);
            final RobotoTextView cat_id = (RobotoTextView) view.findViewById(R.id.cat_id);
            cat_name.setText(categories.Name);
            cat_id.setText(categories.Id);
            // The tag holds the position in the list, and the tap handler later stores it as
            // previousPosition_dept.
            dept_layout.setTag(i);
            // Each time the row is built, the "All" chip is highlighted, the highlight index is
            // reset to 0, the cached list is shown and, when online, a product sync is started
            // with the stored ticks. So every category reply also re-syncs products.
            if (i == 0) {
                setBgCornerGradient(dept_layout);
                cat_name.setTextColor(getResources().getColor(R.color.white));
                setBgCornerGradient(dept_layout);
                cat_name.setTextColor(getResources().getColor(R.color.white));
                previousPosition_dept = (int) (dept_layout.getTag());
                showProductItem(categoryProductEntities);
                CategoryProductEntity categoryProductEntity = new CategoryProductEntity();
                categoryProductEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                categoryProductEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getCategoryProductsLastTimeTicks();
                categoryProductEntity.CategoryId = "0";
                categoryProductEntity.ManufacturerId = "0";
                String json = gson.toJson(categoryProductEntity);
                // An empty cache while online opens the products dialog and sets first_time to
                // true. getCategoryProducts then hides the grid if that first reply is not a
                // success.
                if (categoryProductEntities.size() <= 0) {
                    if (mainActivity.isInternetConnected(getApplicationContext())) {
                        first_time = true;
                        progressDialog_products.show();
                    } else {
                        first_time = false;
                    }
                } else {
                    first_time = false;
                }
                if (mainActivity.isInternetConnected(getApplicationContext())) {
                    getCategoryProducts(json, first_time);
                }
            }
            // A tap removes the highlight from the chip at previousPosition_dept by restoring its
            // border background and dark text, then highlights this chip and records its tag. The
            // chip's id picks what to show. A real id gives top sellers for that category when
            // trending, or otherwise the store's products for that category. Id "0" gives overall
            // top sellers when trending, or otherwise the cached full list plus a new sync.
            dept_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // getChildAt uses the stored index as a child position, and findViewById
                        // searches only inside that one inflated chip.
                        View previousLayout = categoriesLayout.getChildAt(previousPosition_dept).findViewById(R.id.cat_layout);
                        previousLayout.setBackgroundResource(R.drawable.border_rect_rounded_corner);
                        RobotoTextView robotoTextView = (RobotoTextView) categoriesLayout.getChildAt(previousPosition_dept).findViewById(R.id.cat_name);
                        robotoTextView.setTextColor(getResources().getColor(R.color.black_87));
                        setBgCornerGradient(dept_layout);
                        cat_name.setTextColor(getResources().getColor(R.color.white));
                        previousPosition_dept = (int) (dept_layout.getTag());
                        // The id is read back from the hidden cat_id text view, which was filled
                        // from the entity when the chip was built.
                        if (!cat_id.getText().toString().equalsIgnoreCase("0")) {
                            CategoryProductEntity categoryProductEntity = new CategoryProductEntity();
                            categoryProductEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                            categoryProductEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getCategoryProductsLastTimeTicks();
                            categoryProductEntity.CategoryId = cat_id.getText().toString();
                            String json = gson.toJson(categoryProductEntity);
                            if (istrending) {
                                if (mainActivity.isInternetConnected(getApplicationContext())) {
                                    no_internet_relative.setVisibility(View.GONE);
                                    CategoryProductEntity categoryProductEntity1 = new CategoryProductEntity();
                                    categoryProductEntity1.DistributorId = AppConstant.DISTRIBUTOR_ID;
                                    // The tapped category's id goes into CategoryId, with
                                    // ManufacturerId "0" and the same limit of 50.
                                    categoryProductEntity1.CategoryId = cat_id.getText().toString();
                                    categoryProductEntity1.Limit = "50";
                                    categoryProductEntity1.ManufacturerId = "0";
                                    String json1 = gson.toJson(categoryProductEntity1);
                                    getTopSellingProducts(json1);
                                } else {
                                    recyclerview.setVisibility(View.GONE);
                                    no_internet_relative.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // This local list hides the field of the same name, so
                                // categoryProductEntities keeps the full list for the "All" chip.
                                List<CategoryProductEntity> categoryProductEntities = dbHelper.getProductListByCategoryId(cat_id.getText().toString());
                                showProductItem(categoryProductEntities);
                            }

                        } else {
                            if (istrending) {
                                if (mainActivity.isInternetConnected(getApplicationContext())) {
                                    no_internet_relative.setVisibility(View.GONE);
                                    CategoryProductEntity categoryProductEntity1 = new CategoryProductEntity();
                                    categoryProductEntity1.DistributorId = AppConstant.DISTRIBUTOR_ID;
                                    categoryProductEntity1.CategoryId = "0";
                                    categoryProductEntity1.Limit = "50";
                                    categoryProductEntity1.ManufacturerId = "0";
                                    String json1 = gson.toJson(categoryProductEntity1);
                                    getTopSellingProducts(json1);
                                } else {
                                    recyclerview.setVisibility(View.GONE);
                                    no_internet_relative.setVisibility(View.VISIBLE);
                                }
                            } else {
                                CategoryProductEntity categoryProductEntity = new CategoryProductEntity();
                                categoryProductEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                                categoryProductEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getCategoryProductsLastTimeTicks();
                                categoryProductEntity.CategoryId = "0";
                                categoryProductEntity.ManufacturerId = "0";
                                String json = gson.toJson(categoryProductEntity);
                                // The cached full list is shown at once, and the sync below
                                // refreshes it when a reply arrives.
                                showProductItem(categoryProductEntities);
                                if (categoryProductEntities.size() <= 0) {
                                    if (mainActivity.isInternetConnected(getApplicationContext())) {
                                        first_time = true;
                                        progressDialog_products.show();
                                    } else {
                                        first_time = false;
                                    }
                                } else {
                                    first_time = false;
                                }
                                if (mainActivity.isInternetConnected(getApplicationContext())) {
                                    getCategoryProducts(json, first_time);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // addView appends, so a row that was not cleared gets a second set of chips after the
            // first.
            categoriesLayout.addView(view);
        }
    }
    /**
     * Builds the manufacturer chip row in the same way, putting a "All Manufacturer Products"
     * entry with Id "0" in front. Unlike the category row, building it highlights no chip and
     * starts no request. Taps use previousPosition_manu and look up products by manufacturer.
     */
    public void setManufacturersLayout(final ArrayList<CategoryEntitiy> categoryEntitiys) {
        CategoryEntitiy categoryEntitiy = new CategoryEntitiy();
        categoryEntitiy.Name = "All Manufacturer Products";
        categoryEntitiy.Id = "0";
        categoryEntitiys.add(0, categoryEntitiy);
        for (int i = 0; i < categoryEntitiys.size(); i++) {
            final CategoryEntitiy categories = categoryEntitiys.get(i);
            View view = LayoutInflater.from(CategoriesActivity.this).inflate(R.layout.category_row, null, false);
            final RelativeLayout dept_layout = (RelativeLayout) view.findViewById(R.id.cat_layout);
            final RobotoTextView cat_name = (RobotoTextView) view.findViewById(R.id.cat_name);
            final RobotoTextView cat_id = (RobotoTextView) view.findViewById(R.id.cat_id);
            cat_name.setText(categories.Name);
            cat_id.setText(categories.Id);
            dept_layout.setTag(i);
            dept_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // previousPosition_manu starts at 0, so the first tap resets the "All"
                        // chip's background, which does nothing visible because that chip was
                        // never highlighted.
                        View previousLayout = manufacturersLayout.getChildAt(previousPosition_manu).findViewById(R.id.cat_layout);
                        previousLayout.setBackgroundResource(R.drawable.border_rect_rounded_corner);
                        RobotoTextView robotoTextView = (RobotoTextView) manufacturersLayout.getChildAt(previousPosition_manu).findViewById(R.id.cat_name);
                        robotoTextView.setTextColor(getResources().getColor(R.color.black_87));
                        setBgCornerGradient(dept_layout);
                        cat_name.setTextColor(getResources().getColor(R.color.white));
                        previousPosition_manu = (int) (dept_layout.getTag());
                        if (!cat_id.getText().toString().equalsIgnoreCase("0")) {
                            CategoryProductEntity categoryProductEntity = new CategoryProductEntity();
                            categoryProductEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                            categoryProductEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getCategoryProductsLastTimeTicks();
                            categoryProductEntity.CategoryId = cat_id.getText().toString();
                            String json = gson.toJson(categoryProductEntity);
                            if (istrending) {
                                if (mainActivity.isInternetConnected(getApplicationContext())) {
                                    no_internet_relative.setVisibility(View.GONE);
                                    CategoryProductEntity categoryProductEntity1 = new CategoryProductEntity();
                                    categoryProductEntity1.DistributorId = AppConstant.DISTRIBUTOR_ID;
                                    // For a manufacturer the id goes into ManufacturerId, with
                                    // CategoryId "0", so top sellers are filtered by manufacturer
                                    // only.
                                    categoryProductEntity1.ManufacturerId = cat_id.getText().toString();
                                    categoryProductEntity1.Limit = "50";
                                    categoryProductEntity1.CategoryId = "0";
                                    String json1 = gson.toJson(categoryProductEntity1);
                                    getTopSellingProducts(json1);
                                } else {
                                    recyclerview.setVisibility(View.GONE);
                                    no_internet_relative.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Products for the manufacturer come from the store's
                                // product-to-manufacturer mapping that getCategoryProducts writes.
                                // The local list hides the field of the same name.
                                List<CategoryProductEntity> categoryProductEntities = dbHelper.getProductListByManufacturerId(cat_id.getText().toString());
                                showProductItem(categoryProductEntities);
                            }

                        } else {
                            if (istrending) {
                                if (mainActivity.isInternetConnected(getApplicationContext())) {
                                    no_internet_relative.setVisibility(View.GONE);
                                    CategoryProductEntity categoryProductEntity1 = new CategoryProductEntity();
                                    categoryProductEntity1.DistributorId = AppConstant.DISTRIBUTOR_ID;
                                    categoryProductEntity1.CategoryId = "0";
                                    categoryProductEntity1.Limit = "50";
                                    categoryProductEntity1.ManufacturerId = "0";
                                    String json1 = gson.toJson(categoryProductEntity1);
                                    getTopSellingProducts(json1);
                                } else {
                                    recyclerview.setVisibility(View.GONE);
                                    no_internet_relative.setVisibility(View.VISIBLE);
                                }
                            } else {
                                CategoryProductEntity categoryProductEntity = new CategoryProductEntity();
                                categoryProductEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                                categoryProductEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getCategoryProductsLastTimeTicks();
                                categoryProductEntity.CategoryId = "0";
                                categoryProductEntity.ManufacturerId = "0";
                                String json = gson.toJson(categoryProductEntity);
                                // As in the category row, the All chip here redisplays the list
                                // and re-syncs it.
                                showProductItem(categoryProductEntities);
                                if (categoryProductEntities.size() <= 0) {
                                    if (mainActivity.isInternetConnected(getApplicationContext())) {
                                        first_time = true;
                                        progressDialog_products.show();
                                    } else {
                                        first_time = false;
                                    }
                                } else {
                                    first_time = false;
                                }
                                if (mainActivity.isInternetConnected(getApplicationContext())) {
                                    getCategoryProducts(json, first_time);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            manufacturersLayout.addView(view);
        }
    }
    /**
     * Shows the products dialog and posts the top-sellers request. A successful reply's
     * ProductList goes straight to the grid and is never written to the store, so trending results
     * last only until the next display.
     */
    public void getTopSellingProducts(String jsonObject) {
        try {
            progressDialog_products.show();
            Rx2AndroidNetworking.post("https://wholesale-api.example/api/GetTopSellingProducts")
                    .addJSONObjectBody(new JSONObject(jsonObject))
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
                        public void onNext(JSONObject jsonObject) {

                            if (jsonObject != null) {
                                try {
                                    CategoryProductEntity entity1 = gson.fromJson(jsonObject.toString(), CategoryProductEntity.class);
                                    // A reply whose Status is not "Success" leaves the grid as it
                                    // was. The dialog is then dismissed in onComplete.
                                    if (entity1.Status.equalsIgnoreCase("Success")) {
                                        if (progressDialog_products != null) {
                                            progressDialog_products.dismiss();
                                        }
                                        // A null Response shows the empty panel. An empty
                                        // ProductList reaches showProductItem, which also shows
                                        // the empty panel.
                                        if (entity1.Response != null) {
                                            showProductItem(entity1.Response.ProductList);
                                        } else {
                                            empty_relative.setVisibility(View.VISIBLE);
                                            recyclerview.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (progressDialog_products != null) {
                                        progressDialog_products.dismiss();
                                    }
                                    Toast.makeText(CategoriesActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorBody = e.getMessage();
                            if (progressDialog_products != null) {
                                progressDialog_products.dismiss();
                            }
                            Toast.makeText(CategoriesActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            if (progressDialog_products != null) {
                                progressDialog_products.dismiss();
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            if (progressDialog_products != null) {
                progressDialog_products.dismiss();
            }
        }
    }
    /**
     * Syncs products changed since the ticks in the request. This method shows no dialog itself;
     * callers open it when first_time is true. On success it writes each product's category and
     * manufacturer mappings and the product itself to the store, reloads the full list in A to Z
     * order, and saves the reply's ticks.
     */
    public void getCategoryProducts(String jsonObject, final boolean first_time) {
        try {

            Rx2AndroidNetworking.post("https://wholesale-api.example/api/Product/GetProducts")
                    .addJSONObjectBody(new JSONObject(jsonObject))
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
                            if (response != null) {
                                try {
                                    CategoryProductEntity entity = gson.fromJson(response.toString(), CategoryProductEntity.class);
                                    if (entity.Status.equalsIgnoreCase("Success")) {
                                        // For example, a product with CategoryIds [3, 7] and
                                        // ManufacturerIds [2] writes two category mapping rows and
                                        // one manufacturer mapping row. Each row holds only the
                                        // ProductId and the id as a string. These mappings back
                                        // the per-chip store lookups.
                                        for (int i = 0; i < entity.Response.ProductList.size(); i++) {
                                            CategoryProductEntity categoryProductEntity = entity.Response.ProductList.get(i);

                                            for (int j = 0; j < categoryProductEntity.CategoryIds.size(); j++) {
                                                CategoryProductEntity categoryProductEntity1 = new CategoryProductEntity();
                                                categoryProductEntity1.CategoryId = String.valueOf(categoryProductEntity.CategoryIds.get(j));
                                                categoryProductEntity1.ProductId = categoryProductEntity.ProductId;
                                                dbHelper.addProductCategoryMappingToDb(categoryProductEntity1);
                                            }
                                            for (int j = 0; j < categoryProductEntity.ManufacturerIds.size(); j++) {

                                                CategoryProductEntity categoryProductEntity1 = new CategoryProductEntity();
                                                categoryProductEntity1.ManufacturerId = String.valueOf(categoryProductEntity.ManufacturerIds.get(j));
                                                categoryProductEntity1.ProductId = categoryProductEntity.ProductId;
                                                dbHelper.addProductManufacturerMappingToDb(categoryProductEntity1);
                                            }
                                            // The product row is written after its mappings. An
                                            // exception part-way leaves the earlier products
                                            // stored but skips the reload and the ticks update.
                                            dbHelper.AddUpdateCategoryProducts(categoryProductEntity);
                                        }
                                        // The list and the grid are refilled from the store in A
                                        // to Z order, not from the response, so they show cached
                                        // and new products together, each once.
                                        categoryProductEntities = dbHelper.getCategoryProducts("AtoZ");
                                        showProductItem(categoryProductEntities);
                                        if (progressDialog_products != null) {
                                            progressDialog_products.dismiss();
                                        }
                                        // The ticks are saved only after every write and the
                                        // reload have finished. If anything fails before this, the
                                        // next request repeats the same range.
                                        sharedPreferencesActivity.setCategoryProductsLastTimeTicks(entity.Response.LastUpdatedTimeTicks);

                                    } else if (first_time) {
                                        recyclerview.setVisibility(View.GONE);
                                        if (progressDialog_products != null) {
                                            progressDialog_products.dismiss();
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    if (progressDialog_products != null) {
                                        progressDialog_products.dismiss();
                                    }
                                    Toast.makeText(CategoriesActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorBody = e.getMessage();
                            if (progressDialog_products != null) {
                                progressDialog_products.dismiss();
                            }
                            Toast.makeText(CategoriesActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            if (progressDialog_products != null) {
                                progressDialog_products.dismiss();
                            }

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            if (progressDialog_products != null) {
                progressDialog_products.dismiss();
            }
        }

    }

    /**
     * Toggles the soft keyboard for the window that holds editText. It is called just after the
     * search bar opens with the keyboard hidden, so the keyboard shows.
     */
    public void openKeyboad(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(
                editText.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Hides the soft keyboard using the field's window token, with no flags. It is called when the
     * search bar closes.
     */
    public void closeKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context. INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Puts a list in the grid. It always hides the no-internet panel, shows the empty panel or the
     * grid depending on the size, sets a two-column grid manager and binds a new adapter. A null
     * list throws at size() after the no-internet panel is hidden, and the exception is only
     * printed.
     */
    private void showProductItem(List<CategoryProductEntity> categoryProductEntities) {
        try {
            no_internet_relative.setVisibility(View.GONE);
            if (categoryProductEntities.size() > 0) {
                empty_relative.setVisibility(View.GONE);
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                empty_relative.setVisibility(View.VISIBLE);
                recyclerview.setVisibility(View.GONE);
            }
            recyclerview.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerview.setLayoutManager(linearLayoutManager);

            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
            // The grid manager is the one left in place, so products always show two to a row.
            recyclerview.setLayoutManager(mLayoutManager);
            // A new adapter is built on every call, and the current search text is not applied to
            // it. A sort or chip tap while searching shows the unfiltered list even though the
            // search box keeps its text.
            adapter = new CategoryProductsAdapter(CategoriesActivity.this, categoryProductEntities);
            recyclerview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Opens a quantity and price dialog for adding a product to the running list. quantity is the
     * starting quantity, and with a scheme it is also the lowest quantity allowed. Price is the
     * total for that quantity, and Price divided by quantity gives the unit price in
     * productPriceText. The stepper buttons and the field watcher keep the shown price at unit
     * price times quantity. The add button builds one product entry, or two when a scheme is on,
     * and posts them through AddItemstoRunningList.
     */
    public void addToRunningListDialog(final Activity activity, final String quantity, final String productName, final String Price , final String productId, final String description, final boolean isSchemeAvaialable, final ArrayList<SchemeEntity> SchemeName, final CategoryProductEntity categoryProductEntity, final String SchemeQuantity) {
        // custom dialog
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_cost);
        // Back and outside taps cannot close it. Only the close icon or a successful add dismisses
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ImageView editImage = (ImageView) dialog.findViewById(R.id.edit_imageView);
        ImageView closeQuantityImage = (ImageView) dialog.findViewById(R.id.close_quantity);
        final LinearLayout quantity_edittext_layout = (LinearLayout) dialog.findViewById(R.id.quantity_edittext_layout);
        final LinearLayout add_remove_layout = (LinearLayout) dialog.findViewById(R.id.add_remove_layout);
        final EditText quantity_edittext = (EditText) dialog.findViewById(R.id.quantity_edittext);
        RelativeLayout add_to_running_list = (RelativeLayout) dialog.findViewById(R.id.add_to_running_list);
        RelativeLayout plus_layout = (RelativeLayout) dialog.findViewById(R.id.plus_layout);
        RelativeLayout minus_layout = (RelativeLayout) dialog.findViewById(R.id.minus_layout);
        final EditText quantity_tv = (EditText) dialog.findViewById(R.id.quantity_tv);
        TextView search_tv = (TextView) dialog.findViewById(R.id.search_tv);
        final TextView product_id = (TextView) dialog.findViewById(R.id.product_id);
        final TextView price_tv = (TextView) dialog.findViewById(R.id.price_tv);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.scheme_layout);
        TextView description_tv = (TextView) dialog.findViewById(R.id.description_tv);
        TextView slot_time_tv = (TextView) dialog.findViewById(R.id.slot_time_tv);
        CheckBox priority_checkbox = (CheckBox) dialog.findViewById(R.id.priority_checkbox);
        TextView price_tv2 = (TextView) dialog.findViewById(R.id.price_tv2);
        ImageView search_close = (ImageView) dialog.findViewById(R.id.search_close);
        RelativeLayout drawable_layout = (RelativeLayout) dialog.findViewById(R.id.layout);
        RelativeLayout linear1 = (RelativeLayout) dialog.findViewById(R.id.linear1);
        RelativeLayout linear2 = (RelativeLayout) dialog.findViewById(R.id.linear2);
        // The slot time row stays hidden, and the slot worked out on add is only printed.
        slot_time_tv.setVisibility(View.GONE);

        setStrokebg(drawable_layout);
        setFullCornerLayout(add_to_running_list);
        setFullCornerStrokeLayout(linear1);
        setFullCornerStrokeLayout(linear2);

        priority_checkbox.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),
                "fonts/Roboto-Regular.ttf"));

        // The currency symbol from the preferences is shown before the price with one trailing
        // space.
        price_tv2.setText(sharedPreferencesActivity.getCurrency() + " ");
        // With isSchemeAvaialable true, SchemeName must be non-null. Each scheme gets one inflated
        // row showing its Name.
        if (isSchemeAvaialable){
            for (int i = 0; i < SchemeName.size(); i++) {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.category_scheme_row, null);
                TextView scheme_name = (TextView) view.findViewById(R.id.scheme_name);
                scheme_name.setText(SchemeName.get(i).Name);
                layout.addView(view);
            }
            layout.setVisibility(View.VISIBLE);
        }else {
            layout.setVisibility(View.GONE);
        }
        // The edit icon swaps the stepper for a free-entry field, and the close icon swaps back.
        // Text typed in the free field is copied into the stepper only when add is tapped.
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_remove_layout.setVisibility(View.GONE);
                quantity_edittext_layout.setVisibility(View.VISIBLE);
            }
        });

        closeQuantityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_remove_layout.setVisibility(View.VISIBLE);
                quantity_edittext_layout.setVisibility(View.GONE);
            }
        });
        search_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Concatenating with "" turns a null argument into the text "null" instead of throwing.
        quantity_edittext.setText("" + quantity);
        description_tv.setText("" + description);
        quantity_tv.setText("" + quantity);
        search_tv.setText("" + productName);
        product_id.setText("" + productId);
        // A blank Price shows as "0" and is also treated as 0 in the unit price below.
        if (StringUtils.isBlank(Price)) {
            price_tv.setText("0");
        }else {
            price_tv.setText(""+ Price);
        }
        // The unit price is Price over quantity, worked out in float. For example, "120" over "3"
        // gives "40.0". "100" over "3" gives "33.333332", and times 3 that formats as "100". A
        // quantity of "0" gives Infinity, and a non-numeric quantity throws out of this method
        // before the dialog shows.
        productPriceText = String.valueOf(Float.parseFloat(StringUtils.isBlank(Price) ? "0" : Price) / Integer.parseInt(quantity));
        // onTextChanged runs on every change, including the setText calls inside it. Each such
        // call enters the watcher again, and that inner run prices the corrected value.
        quantity_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (isSchemeAvaialable){
                      // With a scheme, a value below the starting quantity is reset to that
                      // quantity, and the price goes back to Price rounded to two places. Empty or
                      // non-numeric text throws in Integer.valueOf; the catch swallows it and the
                      // price stays as it was.
                      if(Integer.valueOf(quantity_tv.getText().toString().trim()) < Integer.valueOf(quantity)){
                            quantity_tv.setText(quantity);
                            price_tv.setText(new DecimalFormat("##.##").format(Double.parseDouble(Price)));
                            Toast.makeText(activity, "Scheme not applicable on this quantity", Toast.LENGTH_SHORT).show();
                        }else if(quantity_tv.getText().toString().equalsIgnoreCase("0")){
                            quantity_tv.setText("" + 1);
                            Toast.makeText(activity, "Quantity can not be 0", Toast.LENGTH_SHORT).show();
                            price_tv.setText("" + new DecimalFormat("##.##").format(Double.valueOf(productPriceText)* Double.valueOf(Integer.parseInt(quantity_tv.getText().toString()))));

                        }else if(quantity_tv.getText().toString().length() < 1){
                            return;
                        }else {
                            // The price is the unit price times the typed quantity, formatted with
                            // "##.##". For example, unit "40.0" and quantity 5 give "200".
                            price_tv.setText("" + new DecimalFormat("##.##").format(Double.valueOf(productPriceText)* Double.valueOf(Integer.parseInt(quantity_tv.getText().toString()))));

                        }
                    }else {
                        // Without a scheme, "0" is replaced by "1" with a warning. That setText
                        // runs the watcher again and prices one unit. Empty text returns without
                        // changing the price.
                        if(quantity_tv.getText().toString().equalsIgnoreCase("0")){
                            quantity_tv.setText("" + 1);
                            Toast.makeText(activity, "Quantity can not be 0", Toast.LENGTH_SHORT).show();
                            price_tv.setText("" + new DecimalFormat("##.##").format(Double.valueOf(productPriceText)* Double.valueOf(Integer.parseInt(quantity_tv.getText().toString()))));

                        }else if(quantity_tv.getText().toString().length() < 1){
                            return;
                        }else {
                            price_tv.setText("" + new DecimalFormat("##.##").format(Double.valueOf(productPriceText)* Double.valueOf(Integer.parseInt(quantity_tv.getText().toString()))));

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Plus adds one unit and sets the new price before the new quantity. Setting the quantity
        // runs the watcher, which works out the same price again. Going up can never fall below a
        // scheme's lowest quantity, so no scheme check is made here.
        plus_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (StringUtils.isBlank(productPriceText)) {
                        Toast.makeText(CategoriesActivity.this.getApplicationContext(), "Add product.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Non-numeric text throws here, and the catch leaves both fields as they were.
                    int qty = Integer.valueOf(quantity_tv.getText().toString().trim());
                    double price = Double.valueOf(productPriceText) * (qty + 1);
                    price_tv.setText("" + new DecimalFormat("##.##").format(price));
                    quantity_tv.setText("" + (qty + 1));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        minus_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isSchemeAvaialable){
                        // With a scheme, minus is refused when one less would fall below the
                        // starting quantity. For example, with quantity "3" and the field at 3,
                        // the result would be 2, so it is refused. With the field at 5 it goes to
                        // 4, priced at unit times 4.
                        int qty = Integer.valueOf(quantity_tv.getText().toString().trim());
                        // Refused before anything changes when one less would fall below the
                        // scheme quantity, so quantity and price stay together.
                        if(qty - 1 < Integer.valueOf(quantity)){
                            Toast.makeText(activity, "Scheme not applicable on this quantity", Toast.LENGTH_SHORT).show();
                        }else {
                            // The qty > 1 check keeps the quantity at one or more, even when the
                            // scheme quantity is 0.
                            if (qty > 1) {
                                double price = Double.valueOf(productPriceText) * (qty - 1);
                                quantity_tv.setText("" + (qty - 1));
                                price_tv.setText("" +  new DecimalFormat("##.##").format(price));
                            }
                        }
                    }else {
                        // The blank-price check runs only on the path without a scheme.
                        if (StringUtils.isBlank(productPriceText)) {
                            Toast.makeText(CategoriesActivity.this.getApplicationContext(), "Add product.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int qty = Integer.valueOf(quantity_tv.getText().toString().trim());
                        if (qty > 1) {
                            double price = Double.valueOf(productPriceText) * (qty - 1);
                            quantity_tv.setText("" + (qty - 1));
                            price_tv.setText("" +  new DecimalFormat("##.##").format(price));
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        add_to_running_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A quantity typed in the edit box goes through the stepper's field, whose
                    // watcher checks and prices it.
                    if (quantity_edittext_layout.getVisibility() == View.VISIBLE) {
                        quantity_tv.setText(quantity_edittext.getText().toString());
                    }
                    // The quantity is read after the free-entry value has been copied in and
                    // checked by the watcher, so it is the final value.
                    String runningQuantity = quantity_tv.getText().toString();
                    ProductEntity productEntity = new ProductEntity();
                    // The price is sent as the text shown in the dialog, already rounded to two
                    // places.
                    productEntity.Price = price_tv.getText().toString();
                    productEntity.ProductId = product_id.getText().toString();
                    // The priority flag is sent as the string "true" or "false".
                    if (priority_checkbox.isChecked()) {
                        productEntity.IsPrioritize = "true";
                    } else {
                        productEntity.IsPrioritize = "false";
                    }

                    // Next approval slot: the first slot still ahead today, otherwise the first slot tomorrow
                    for (int i = 0; i < distributorModel.TimeSlots.size(); i++) {

                        // Only the slot's hour is kept. The time is parsed with "HH:mm" and the
                        // hour read back in the same time zone, then placed on today with minute
                        // 0. Seconds come from now. For example, slots ["09:30", "15:00"] at
                        // 11:00: 09:00 today has passed, so tomorrow 09:00 is set, then 15:00
                        // today is still ahead, so it replaces that and the loop ends. At 16:00 no
                        // slot is ahead and tomorrow 09:00 remains.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                        long new_slot_time = simpleDateFormat.parse(distributorModel.TimeSlots.get(i)).getTime();
                        Calendar calender_add = Calendar.getInstance();
                        calender_add.setTimeInMillis(new_slot_time);
                        int hour_cal = calender_add.get(Calendar.HOUR_OF_DAY);
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, hour_cal);
                        calendar.set(Calendar.MINUTE, 00);
                        Date newtime = calendar.getTime();
                        Calendar calender_currenttimeCal = Calendar.getInstance();
                        Date currentTime = calender_currenttimeCal.getTime();
                        if (currentTime.before(newtime)) {
                            SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy hh a");
                            String time_newapp = formatter.format(newtime);
                            nextApporvalTime = time_newapp;
                            break;

                        }else {
                            long new_slot_time1 = simpleDateFormat.parse(distributorModel.TimeSlots.get(0)).getTime();
                            Calendar calender_add1 = Calendar.getInstance();
                            calender_add1.setTimeInMillis(new_slot_time1);
                            int hour_cal1 = calender_add1.get(Calendar.HOUR_OF_DAY);
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.set(Calendar.HOUR_OF_DAY, hour_cal1);
                            // Adding one day to today's calendar moves to the next date and
                            // handles month and year ends.
                            calendar1.add(Calendar.DATE, 1);
                            calendar1.set(Calendar.MINUTE, 00);

                            SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy hh a");
                            String time_newapp = formatter.format(calendar1.getTime());
                            nextApporvalTime = time_newapp;
                        }
                    }
                    // The pattern keeps only day and hour, so the parsed time always has minute 0.
                    // With an empty TimeSlots the field keeps the value from an earlier click; on
                    // the first click it is still null, and only the printing is skipped.
                    SimpleDateFormat dt1 = new SimpleDateFormat("dd/MMM/yyyy hh a");

                    if (nextApporvalTime != null) {
                        Date approvalDate = dt1.parse(nextApporvalTime);
                        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM dd yyyy");
                        SimpleDateFormat format2 = new SimpleDateFormat("hh:mm a");
                        String approvalText =  formatter.format(approvalDate) + " (" + format2.format(approvalDate)+ ")";

                        System.out.println(approvalText);
                    }
                    ArrayList<ProductEntity> runListArray = new ArrayList<>();
                    // Without a scheme one entry is sent. With a scheme, the ordered entry is
                    // marked IsSchemeApplied "true", and a second benefit entry carries
                    // SchemeQuantity units priced at SchemeQuantity times MaxRetailPrice. For
                    // example, "1" and "9.5" give "9.5".
                    if (!isSchemeAvaialable) {
                        productEntity.Quantity = runningQuantity;
                        runListArray.add(productEntity);
                    }else {
                        productEntity.Quantity = runningQuantity;
                        productEntity.IsSchemeBenifitedProduct = "false";
                        productEntity.IsSchemeApplied = "true";
                        ProductEntity productEntity1 = new ProductEntity();
                        productEntity1.ProductId = categoryProductEntity.ProductId;
                        productEntity1.Quantity = SchemeQuantity;
                        productEntity1.Price = String.valueOf(Integer.parseInt(SchemeQuantity) * Double.parseDouble(categoryProductEntity.MaxRetailPrice));
                        productEntity1.IsSchemeBenifitedProduct = "true";
                        productEntity1.IsSchemeApplied = "false";
                        runListArray.add(productEntity);
                        runListArray.add(productEntity1);
                    }
                    ProductEntity productEntity2 = new ProductEntity();
                    productEntity2.DistributorId = AppConstant.DISTRIBUTOR_ID;
                    // ApprovedSlot is filled with MainActivity.getCurrentDate(). The slot worked
                    // out above is not sent.
                    productEntity2.ApprovedSlot = MainActivity.getCurrentDate();
                    // The first scheme's Id is used when the list has entries. Otherwise SchemeId
                    // is left unset.
                    if (SchemeName != null && SchemeName.size() > 0){
                        productEntity2.SchemeId = SchemeName.get(0).Id;
                    }
                    // The user id from the preferences goes in as PharmacyId, and the stored
                    // product ticks go in with it.
                    productEntity2.PharmacyId = sharedPreferencesActivity.getUserId();
                    productEntity2.LastUpdatedTimeTicks = sharedPreferencesActivity.getProductsLastTimeTicks();
                    productEntity2.ProductDetail = runListArray;
                    progressDialog_adding.setMessage("Adding Product..");
                    // The progress dialog stays up until the reply, and the quantity dialog is
                    // passed along so a success can close it.
                    progressDialog_adding.show();
                    AddItemstoRunningList(productEntity2, dialog);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        dialog.show();
    }
    /**
     * Posts the add request. Success means Status is "Success" and the first RunningList entry has
     * a non-null Product. In that case the list is written to the store, both dialogs close and a
     * confirmation toast shows. On every other outcome only the progress dialog closes, and the
     * quantity dialog stays open for another try.
     */
    private void AddItemstoRunningList(ProductEntity productEntity2, final Dialog dialog) {
        String jsonRequest = gson.toJson(productEntity2);
        try {
            Rx2AndroidNetworking.post("https://wholesale-api.example/api/AddRunningList")
                    .addJSONObjectBody(new JSONObject(jsonRequest))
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
                            if (response != null) {
                                try {
                                    ProductEntity productsModel = gson.fromJson(response.toString(), ProductEntity.class);
                                    if (productsModel.Status.equalsIgnoreCase("Success")) {
                                        ArrayList<ProductEntity> addProductEntities = productsModel.Response.RunningList;
                                        // An empty RunningList throws on get(0), and the catch
                                        // shows the error toast and dismisses the progress dialog.
                                        if (addProductEntities.get(0).Product != null) {
                                            dbHelper.AddUpdateProducts(addProductEntities);
                                            if (progressDialog_adding != null) {
                                                progressDialog_adding.dismiss();
                                            }
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                            Toast.makeText(CategoriesActivity.this, "Product added to running list", Toast.LENGTH_SHORT).show();

                                        } else {
                                            if (progressDialog_adding != null) {
                                                progressDialog_adding.dismiss();
                                            }
                                            Toast.makeText(CategoriesActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        if (progressDialog_adding != null) {
                                            progressDialog_adding.dismiss();
                                        }
                                        Toast.makeText(CategoriesActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(CategoriesActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                    progressDialog_adding.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorBody = e.getMessage();
                            if (progressDialog_adding != null) {
                                progressDialog_adding.dismiss();
                            }
                            Toast.makeText(CategoriesActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Opens a dialog for changing an entry already on the running list. The starting quantity and
     * price are read from the passed hidden TextViews, and the unit price is productEntity.Price
     * over productEntity.Quantity. With a scheme the plus button updates the scheme label, and
     * minus refuses to go below the scheme quantity. Saving builds the entries and posts them
     * through UpdateRunningItem with running false. Any exception while building the dialog is
     * printed and no dialog appears.
     */
    public void updateProduct(final ProductEntity productEntity, final TextView price, final TextView quantity, final TextView price_hide, final TextView quantity_hide, final TextView description, String IsPrioritize, final boolean isSchemeAvaialable, SchemeEntity schemeEntity) {
        try {
            final Dialog dialog = new Dialog(this);
            // custom dialog
            dialog.setContentView(R.layout.update_product);
            // bottom_layout is a field, so it ends up pointing at the bottom layout of the most
            // recently opened update dialog.
            bottom_layout = (LinearLayout) dialog.findViewById(R.id.bottom_layout);
            ImageView editImage = (ImageView) dialog.findViewById(R.id.edit_imageView);
            ImageView closeQuantityImage = (ImageView) dialog.findViewById(R.id.close_quantity);
            final LinearLayout quantity_edittext_layout = (LinearLayout) dialog.findViewById(R.id.quantity_edittext_layout);
            final LinearLayout add_remove_layout = (LinearLayout) dialog.findViewById(R.id.add_remove_layout);
            final EditText quantity_edittext = (EditText) dialog.findViewById(R.id.quantity_edittext);
            RelativeLayout add_to_running_list = (RelativeLayout) dialog.findViewById(R.id.add_to_running_list);
            RelativeLayout plus_layout = (RelativeLayout) dialog.findViewById(R.id.plus_layout);
            RelativeLayout minus_layout = (RelativeLayout) dialog.findViewById(R.id.minus_layout);
            final EditText quantity_tv = (EditText) dialog.findViewById(R.id.quantity_tv);
            TextView search_tv = (TextView) dialog.findViewById(R.id.search_tv);
            TextView description_tv = (TextView) dialog.findViewById(R.id.description_tv);
            CheckBox priority_checkbox = (CheckBox) dialog.findViewById(R.id.priority_checkbox);
            final TextView product_id = (TextView) dialog.findViewById(R.id.product_id);
            final TextView price_tv = (TextView) dialog.findViewById(R.id.price_tv);
            TextView slot_time_tv = (TextView) dialog.findViewById(R.id.slot_time_tv);
            final TextView id = (TextView) dialog.findViewById(R.id.id);
            TextView price_tv2 = (TextView) dialog.findViewById(R.id.price_tv2);
            final TextView scheme_name = (TextView) dialog.findViewById(R.id.scheme_name);
            ImageView search_close = (ImageView) dialog.findViewById(R.id.search_close);
            RelativeLayout drawable_layout = (RelativeLayout) dialog.findViewById(R.id.layout);
            RelativeLayout linear1 = (RelativeLayout) dialog.findViewById(R.id.linear1);
            RelativeLayout linear2 = (RelativeLayout) dialog.findViewById(R.id.linear2);
            LinearLayout scheme_layout = (LinearLayout) dialog.findViewById(R.id.scheme_layout);
            slot_time_tv.setVisibility(View.GONE);

            // These styling helpers are called on the MainActivity object with the application
            // context, not on the inherited ones the add dialog uses.
            mainActivity.setStrokebg(getApplicationContext(), drawable_layout);
            mainActivity.setFullCornerLayout(getApplicationContext(), add_to_running_list);
            mainActivity.setFullCornerStrokeLayout(getApplicationContext(), linear1);
            mainActivity.setFullCornerStrokeLayout(getApplicationContext(), linear2);

            // IsPrioritize "true", ignoring case, ticks the box. A null value throws, and the
            // outer catch stops the dialog from opening.
            if (IsPrioritize.equalsIgnoreCase("true")) {
                priority_checkbox.setChecked(true);
            } else {
                priority_checkbox.setChecked(false);
            }
            // With isSchemeAvaialable true, schemeEntity must be non-null, because its Name,
            // Quantity, Id and benefits are all read.
            if (isSchemeAvaialable){
                scheme_name.setText(""+schemeEntity.Name);
                scheme_layout.setVisibility(View.VISIBLE);
            }else {
                scheme_layout.setVisibility(View.GONE);
            }
            price_tv2.setText(sharedPreferencesActivity.getCurrency() + " ");
            // A blank description hides its row instead of showing an empty line.
            if (StringUtils.isBlank(description.getText().toString())){
                description_tv.setVisibility(View.GONE);
            }else {
                description_tv.setText(description.getText().toString());
            }
            editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    add_remove_layout.setVisibility(View.GONE);
                    quantity_edittext_layout.setVisibility(View.VISIBLE);
                }
            });

            closeQuantityImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    add_remove_layout.setVisibility(View.VISIBLE);
                    quantity_edittext_layout.setVisibility(View.GONE);
                }
            });
            search_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The starting quantity comes from the quantity_hide text, not from
            // productEntity.Quantity, which is used only for the unit price.
            quantity_edittext.setText("" + quantity_hide.getText().toString());
            quantity_tv.setText("" + quantity_hide.getText().toString());
            search_tv.setText("" + productEntity.Product.Name);
            product_id.setText("" + productEntity.Product.ProductId);
            // A blank stored price shows "0". Otherwise the price_hide text is shown as it is.
            if (StringUtils.isBlank(productEntity.Price)) {
                price_tv.setText("0");
            }else {
                price_tv.setText(""+ price_hide.getText().toString());
            }
            id.setText("" + productEntity.Id);

            // This local value hides the field of the same name, and it is worked out in double.
            // For example, Price "90" and Quantity "2" give "45.0". A Quantity of "0" gives
            // Infinity, and a non-numeric Quantity throws, so the dialog does not open.
            final String productPriceText = String.valueOf(Double.parseDouble(StringUtils.isBlank(productEntity.Price) ? "0" : productEntity.Price) / Integer.parseInt(productEntity.Quantity));
            quantity_tv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // No scheme minimum is checked here. "0" becomes "1", which runs the
                        // watcher again and prices one unit, and empty text leaves the price as it
                        // was.
                        if(quantity_tv.getText().toString().equalsIgnoreCase("0")){
                            quantity_tv.setText("" + 1);
                            Toast.makeText(CategoriesActivity.this.getApplicationContext(), "Quantity can not be 0", Toast.LENGTH_SHORT).show();
                            price_tv.setText("" + new DecimalFormat("##.##").format(Double.valueOf(productPriceText)* Double.valueOf(Integer.parseInt(quantity_tv.getText().toString()))));
                        } else if (quantity_tv.getText().toString().length() < 1) {
                            return;
                        }else {
                            price_tv.setText("" + new DecimalFormat("##.##").format(Double.valueOf(productPriceText)* Double.valueOf(Integer.parseInt(quantity_tv.getText().toString()))));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            plus_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (StringUtils.isBlank(productPriceText)) {
                            Toast.makeText(CategoriesActivity.this.getApplicationContext(), "Add product.", Toast.LENGTH_SHORT).show();

                            return;
                        }
                        int qty = Integer.valueOf(quantity_tv.getText().toString().trim());
                        double costP = Double.valueOf(productPriceText) * (qty + 1);
                        price_tv.setText("" + new DecimalFormat("##.##").format(costP));
                        quantity_tv.setText("" + (qty + 1));

                        // The label reflects the quantity after the step. For example, with scheme
                        // Quantity "5", going from 3 to 4 shows "Scheme Removed", and going from 4
                        // to 5 shows the scheme name again.
                        if (isSchemeAvaialable){
                            int qty1 = qty + 1;
                            if (qty1 < Integer.parseInt(schemeEntity.Quantity)){
                                scheme_name.setText("Scheme Removed");
                            }else {
                                scheme_name.setText(""+schemeEntity.Name);
                            }

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            minus_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (StringUtils.isBlank(productPriceText)) {
                            Toast.makeText(CategoriesActivity.this.getApplicationContext(), "Add product.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int qty = Integer.valueOf(quantity_tv.getText().toString().trim());
                        // Quantities stay at one or more. With a scheme, minus is refused below
                        // the scheme quantity, so the label never needs to change on this path.
                        if (qty > 1) {
                            if (isSchemeAvaialable){
                                int qty1 = qty - 1;
                                if (qty1 < Integer.parseInt(schemeEntity.Quantity)){
                                    Toast.makeText(getApplicationContext(), "You can't decrease ", Toast.LENGTH_SHORT).show();
                                }else {
                                    double costP = Double.valueOf(productPriceText) * (qty1);
                                    quantity_tv.setText("" + (qty1));
                                    price_tv.setText("" + new DecimalFormat("##.##").format(costP));
                                }

                            }else {
                                double costP = Double.valueOf(productPriceText) * (qty - 1);
                                price_tv.setText(new DecimalFormat("##.##").format(costP));
                                quantity_tv.setText("" + (qty - 1));
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            add_to_running_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A quantity typed in the edit box goes through the stepper's field,
                        // whose watcher prices it.
                        if (quantity_edittext_layout.getVisibility() == View.VISIBLE) {
                            quantity_tv.setText(quantity_edittext.getText().toString());
                        }
                        // The quantity is read after any free-entry value has been copied and
                        // priced by the watcher.
                        String runningQuantity = quantity_tv.getText().toString();

                        ProductEntity productEntity1 = new ProductEntity();
                        productEntity1.Price = price_tv.getText().toString();
                        productEntity1.ProductId = product_id.getText().toString();

                        if (priority_checkbox.isChecked()) {
                            productEntity1.IsPrioritize = "true";
                        } else {
                            productEntity1.IsPrioritize = "false";
                        }
                        // This holds null only while no slot has been worked out. Each slot is
                        // handled like the add dialog's: today's slot if it is still ahead,
                        // otherwise the first slot tomorrow.
                        String productSlotTime  = null;
                        // Next approval slot: the first slot still ahead today, otherwise the first slot tomorrow
                        for (int i = 0; i < distributorModel.TimeSlots.size(); i++) {

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                            long new_slot_time = simpleDateFormat.parse(distributorModel.TimeSlots.get(i)).getTime();
                            Calendar calender_add = Calendar.getInstance();
                            calender_add.setTimeInMillis(new_slot_time);
                            int hour_cal = calender_add.get(Calendar.HOUR_OF_DAY);
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hour_cal);
                            calendar.set(Calendar.MINUTE, 00);
                            Date newtime = calendar.getTime();
                            Calendar calender_currenttimeCal = Calendar.getInstance();
                            Date currentTime = calender_currenttimeCal.getTime();
                            if (currentTime.before(newtime)) {
                                SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy hh a");
                                String time_newapp = formatter.format(newtime);
                                productSlotTime = time_newapp;
                                break;

                            }else {
                                long new_slot_time1 = simpleDateFormat.parse(distributorModel.TimeSlots.get(0)).getTime();
                                Calendar calender_add1 = Calendar.getInstance();
                                calender_add1.setTimeInMillis(new_slot_time1);
                                int hour_cal1 = calender_add1.get(Calendar.HOUR_OF_DAY);
                                Calendar calendar1 = Calendar.getInstance();
                                calendar1.set(Calendar.HOUR_OF_DAY, hour_cal1);
                                calendar1.add(Calendar.DATE, 1);
                                calendar1.set(Calendar.MINUTE, 00);

                                SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy hh a");
                                String time_newapp = formatter.format(calendar1.getTime());
                                productSlotTime = time_newapp;
                            }
                        }
                        // productSlotTime is null only when TimeSlots is empty; only the
                        // printing is then skipped.
                        SimpleDateFormat dt1 = new SimpleDateFormat("dd/MMM/yyyy hh a");

                        if (productSlotTime != null) {
                            Date approvalDate = dt1.parse(productSlotTime);
                            SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM dd yyyy");
                            SimpleDateFormat format2 = new SimpleDateFormat("hh:mm a");
                            String approvalText =  formatter.format(approvalDate) + " (" + format2.format(approvalDate)+ ")";

                            System.out.println(approvalText);
                        }
                        ArrayList<ProductEntity> runningArray = new ArrayList<>();
                        if (!isSchemeAvaialable) {
                            productEntity1.Quantity = runningQuantity;
                            // The running-list row id comes from the hidden id view, which holds
                            // productEntity.Id.
                            productEntity1.Id = id.getText().toString();
                            runningArray.add(productEntity1);
                        }else {
                            productEntity1.Quantity = runningQuantity;
                            productEntity1.IsSchemeBenifitedProduct = "false";
                            productEntity1.IsSchemeApplied = "true";
                            productEntity1.Id = id.getText().toString();
                            ProductEntity productEntity21 = new ProductEntity();
                            productEntity21.ProductId = productEntity.ProductId;
                            // The benefit quantity is the first SchemeBenifits entry's Quantity
                            // when the ordered quantity reaches the scheme quantity, otherwise
                            // "0". For example, with scheme Quantity "5", ordering 4 gives "0" and
                            // ordering 6 gives the benefit's quantity.
                            if (Integer.valueOf(runningQuantity) >= Integer.valueOf(schemeEntity.Quantity)) {
                                productEntity21.Quantity = schemeEntity.SchemeBenifits.get(0).Quantity;
                            } else {
                                productEntity21.Quantity = "0";
                            }
                            // This is the benefit quantity times the unit price. For example,
                            // "1" × "9.0" gives "9.0".
                            productEntity21.Price = String.valueOf(Integer.parseInt(productEntity21.Quantity) * Double.parseDouble(productPriceText));
                            productEntity21.IsSchemeBenifitedProduct = "true";
                            productEntity21.IsSchemeApplied = "false";
                            // The benefit entry uses the scheme's Id as its Id, while the ordered
                            // entry keeps the running-list row id.
                            productEntity21.Id = schemeEntity.Id;

                            runningArray.add(productEntity1);
                            runningArray.add(productEntity21);
                        }
                        ProductEntity productEntity3 = new ProductEntity();
                        productEntity3.DistributorId = AppConstant.DISTRIBUTOR_ID;
                        productEntity3.ApprovedSlot = MainActivity.getCurrentDate();
                        // Without a scheme, SchemeId is sent as "0".
                        if (schemeEntity != null){
                            productEntity3.SchemeId = schemeEntity.Id;
                        } else {
                            productEntity3.SchemeId = "0";
                        }
                        productEntity3.PharmacyId = sharedPreferencesActivity.getUserId();
                        productEntity3.LastUpdatedTimeTicks = sharedPreferencesActivity.getProductsLastTimeTicks();
                        productEntity3.ProductDetail = runningArray;
                        // running false and a non-null price view are passed along, and
                        // UpdateRunningItem uses both to decide what to write to the store.
                        UpdateRunningItem(productEntity3, dialog, price, quantity, price_hide, quantity_hide, false);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Posts the update request. When the reply's Status is "Success" and the first sent entry's
     * quantity is not "0", it stores the result. With running true it writes the returned list and
     * then deletes every stored running order whose quantity is "0". With running false it writes
     * the list only when price is null. Either way the dialog and the adding progress close on
     * success.
     */
    private void UpdateRunningItem(ProductEntity productEntity, final Dialog dialog, final TextView price, final TextView quantity, final TextView price_hide, final TextView quantity_hide, final boolean running) {
        String jsonRequest = gson.toJson(productEntity);
        try {
            Rx2AndroidNetworking.post("https://wholesale-api.example/api/UpdateRunningList")
                    .addJSONObjectBody(new JSONObject(jsonRequest))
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
                            if (response != null) {
                                try {
                                    ProductEntity productsModel = gson.fromJson(response.toString(), ProductEntity.class);
                                    if (productsModel.Status.equalsIgnoreCase("Success")) {
                                        // "0".equals with a null Quantity returns false, so a null
                                        // quantity counts as non-zero here.
                                        if (!"0".equals(productEntity.ProductDetail.get(0).Quantity)) {
                                            if (running) {
                                                ArrayList<ProductEntity> addProductEntities = productsModel.Response.RunningList;
                                                dbHelper.AddUpdateProducts(addProductEntities);
                                                ArrayList<ProductEntity> productEntities1 = dbHelper.getRunningOrders();
                                                // After the write, the stored running orders are
                                                // scanned, and each one whose quantity is "0" is
                                                // deleted by its Id.
                                                for (int i = 0; i < productEntities1.size(); i++) {
                                                    if (productEntities1.get(i).Quantity.equalsIgnoreCase("0")) {
                                                        dbHelper.deleteProduct(productEntities1.get(i).Id);
                                                    }
                                                }

                                            } else {
                                                if (price == null) {
                                                    ArrayList<ProductEntity> addProductEntities = productsModel.Response.RunningList;
                                                    dbHelper.AddUpdateProducts(addProductEntities);
                                                    Toast.makeText(getApplicationContext(), "Product Updated", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                        // A successful reply closes the dialog even when nothing
                                        // was stored. Any other Status leaves the dialog open and
                                        // shows nothing.
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        if (progressDialog_adding != null) {
                                            progressDialog_adding.dismiss();
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorBody = e.getMessage();
                            Toast.makeText(getApplicationContext(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
