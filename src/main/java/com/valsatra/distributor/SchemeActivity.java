/*
 * Shows schemes as a list with one row per scheme product. The rows come first from the local
 * database and then from a web service, whose answer is written back to the database and rebound.
 * The screen has a search field that filters the adapter, a popup that reorders the list, and
 * pull-to-refresh that repeats the request. addToRunningListDialog and updateProduct are public
 * entry points that open quantity dialogs; each keeps a unit price, reprices the quantity on every
 * change and posts a running-list entry, with a scheme's bonus product as a second line. The
 * resumed instance is published in the static schemeActivity field.
 */
package com.valsatra.distributor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.valsatra.distributor.adapter.MySchemesAdapter;
import com.valsatra.distributor.iswipe.ItemTouchHelperCallbackScheme;
import com.valsatra.distributor.iswipe.ItemTouchHelperExtension;
import com.valsatra.distributor.model.DistributorModel;
import com.valsatra.distributor.model.ListItem;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class SchemeActivity extends Baseactivity {

    private Gson gson = new Gson();
    private DistributorModel distributorModel;
    ArrayList<SchemeEntity> schemeEntities;
    View view;
    RelativeLayout back_layout, search_bg, search_layout, empty_relative, filter_layout;
    LinearLayout search_linear;
    RecyclerView recycler_orderslist;
    private ImageView plus_iv;
    MySchemesAdapter schemesAdapter;
    public ItemTouchHelperExtension.Callback mCallback;
    public ItemTouchHelperExtension mItemTouchHelper;
    private EditText search_editText;
    private DBHelper dbHelper;
    ProgressDialog progressDialog_adding;
    /**
     * Holds the next approval slot text computed by the add dialog. Because it is a field, a value
     * from an earlier tap stays until the slot loop overwrites it.
     */
    private String nextApporvalTime;
    private SwipeRefreshLayout swipeContainer;
    private ProgressDialog progressDialog;
    SharedPreferencesActivity sharedPreferencesActivity;
    MainActivity mainActivity;
    LinearLayout bottom_layout;
    /**
     * Set to true in setReference only when the local scheme table is empty, and then makes the
     * first request show the blocking spinner. Nothing in this class sets it back to false.
     */
    private boolean first_time;
    List<ListItem> consolidatedList = new ArrayList<ListItem>();
    public static boolean isScreenVisible;
    /**
     * Points at the instance that last ran onResume, so other code can reach the live screen.
     */
    public static SchemeActivity schemeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setReference must run first, because it inflates the layout and assigns search_bg;
        // calling setBgCornerGradient before it would pass null.
        super.onCreate(savedInstanceState);
        setReference();
        setBgCornerGradient(search_bg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        schemeActivity = this;
    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance's late onDestroy from clearing the reference
        // held by a newer instance that has already resumed.
        if (schemeActivity == this) {
            schemeActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void setReference() {
        try {
            // Because container is passed as the root, inflate attaches the layout and returns
            // container itself, so the lookups below search it. Any exception anywhere in this try
            // stops the rest of the setup, and the later listeners and the adapter are then left
            // unset.
            view = LayoutInflater.from(this).inflate(R.layout.activity_scheme, container);

            back_layout = view.findViewById(R.id.back_layout);
            search_bg = view.findViewById(R.id.search_bg);
            search_layout = view.findViewById(R.id.search_layout);
            filter_layout = (RelativeLayout) view.findViewById(R.id.filter_layout);
            search_linear = view.findViewById(R.id.search_linear);
            search_editText = view.findViewById(R.id.search_editText);
            recycler_orderslist = view.findViewById(R.id.recycler_orderslist);
            empty_relative = view.findViewById(R.id.empty_relative);
            plus_iv = view.findViewById(R.id.plus_iv);


            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Toggles the search bar. Closing it swaps the icon back, clears the text (the watcher
            // then resets the adapter filter) and hides the keyboard. Opening it focuses the field
            // and shows the keyboard.
            search_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

            // The try only covers inflating and showing the menu; an exception thrown later from a
            // menu choice is not inside it.
            filter_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showPopup(v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Starts as an empty list and is replaced by the cached list below. The field keeps
            // that cached list, and GetSchemes reuses it when a response is not a success.
            schemeEntities = new ArrayList<>();
            dbHelper = new DBHelper(getApplicationContext());
            distributorModel = dbHelper.getDistributorDetails();
            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());

            progressDialog = new ProgressDialog(SchemeActivity.this);
            // One spinner instance is reused for the first load and for every pull.
            progressDialog.setMessage("Loading..");

            // mainActivity is a plain instance used here only to call its helper methods: the
            // connectivity check, background shapes and the current date.
            mainActivity = new MainActivity();
            progressDialog_adding = new ProgressDialog(this);

            // An empty local cache marks the first load.
            schemeEntities = dbHelper.getSchemes(false);
            if (schemeEntities.size() <= 0) {
                first_time = true;
            }

            mainActivity.setBgCornerGradient(
                    getApplicationContext(), search_bg);

            // Offline, no request is made, so only the cached rows are shown and the spinner never
            // appears.
            if (mainActivity.isInternetConnected(getApplicationContext())) {
                // On the first load the spinner stays up until the response arrives.
                if (first_time) {
                    progressDialog.show();
                }
                // The request body carries the distributor, the pharmacy user id and
                // LastUpdatedTimeTicks 0. The value 0 is sent on every request here, refreshes
                // included.
                SchemeEntity schemeEntity = new SchemeEntity();
                schemeEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                schemeEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                schemeEntity.LastUpdatedTimeTicks = 0;
                GetSchemes(schemeEntity, first_time);
            }
            // Binds the cached list at once. The response is delivered through the main-thread
            // scheduler, so its rebind comes after this call. An empty cache only shows the empty
            // view.
            setAdapter(schemeEntities);

            swipeContainer = view.findViewById(R.id.pullToRefresh);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull always shows the blocking spinner. GetSchemes stops both the spinner
                    // and the pull indicator on success or on error; offline, the indicator is
                    // stopped here at once.
                    if (mainActivity.isInternetConnected(getApplicationContext())) {
                        progressDialog.show();
                        SchemeEntity schemeEntity = new SchemeEntity();
                        schemeEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                        schemeEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                        schemeEntity.LastUpdatedTimeTicks = 0;
                        GetSchemes(schemeEntity, true);
                    } else {
                        Toast.makeText(getApplicationContext(), "Check internet connection", Toast.LENGTH_SHORT).show();
                        swipeContainer.setRefreshing(false);
                    }
                }
            });


            // setOnClickListener replaces the listener set earlier on search_layout, so this copy
            // is the one in effect. Both copies perform the same toggle.
            search_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                    // Filters with the full text on every keystroke. schemesAdapter stays null
                    // until setAdapter has bound a list with schemes, so typing before that
                    // throws, and the catch only prints the error.
                    try {
                        String text = search_editText.getText().toString();
                        schemesAdapter.filter(text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @SuppressLint("DefaultLocale")
                @Override
                public void afterTextChanged(Editable s) {

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(SchemeActivity.this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.filter_menu_scheme, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Rebinds with whatever dbHelper.getSchemes returns for true. Any ordering that
                // flag implies comes from DBHelper.
                if (item.getItemId() == R.id.expiry_date) {
                    setAdapter(dbHelper.getSchemes(true));
                } else if (item.getItemId() == R.id.saving_value) {
                    // Each scheme is added once. SumPrice keeps the product from the last benefit
                    // visited. For example, Quantity 2 at MaxRetailPrice "45.5" gives 91.0. A
                    // scheme with no benefits is left out of the sorted list.
                    ArrayList<SchemeEntity> sortedSchemes = new ArrayList<>();
                    ArrayList<SchemeEntity> schemeEntities = dbHelper.getSchemes(false);
                    for (int i = 0; i < schemeEntities.size(); i++) {
                        SchemeEntity schemeEntity = schemeEntities.get(i);
                        for (int j = 0; j < schemeEntity.SchemeBenifits.size(); j++) {
                            schemeEntity.SumPrice = (Integer.valueOf(schemeEntity.SchemeBenifits.get(j).Quantity) * Float.valueOf(schemeEntity.SchemeBenifits.get(j).Product.MaxRetailPrice));
                            if (!sortedSchemes.contains(schemeEntity)) {
                                sortedSchemes.add(schemeEntity);
                            }
                        }
                    }

                    // The sort is ascending by SumPrice, but setAdapter reverses the flattened
                    // rows, so the screen shows the highest SumPrice first. For example, SumPrice
                    // 20.0 for A and 91.0 for B sorts to [A, B] and then shows B's products above
                    // A's.
                    Collections.sort(sortedSchemes, new Comparator<SchemeEntity>() {
                        @Override
                        public int compare(SchemeEntity p1, SchemeEntity p2) {
                            return Float.compare(p1.SumPrice, p2.SumPrice); // Ascending
                        }
                    });

                    setAdapter(sortedSchemes);
                }

                // Returning false reports the click as not consumed; the list has already been
                // rebound by then.
                return false;
            }
        });

        popup.show();
    }

    /**
     * Flattens each scheme into one row per scheme product. Each product object is tagged in place
     * with the scheme name, its first benefit, its end date, its threshold quantity and its Id
     * (SchemeId). An empty input only shows the empty view and leaves the previous adapter
     * attached. A scheme with products but no benefits makes get(0) throw, and the catch skips the
     * rebind.
     */
    public void setAdapter(ArrayList<SchemeEntity> schemeEntities) {
        try {
            // The emptiness check looks at schemes, not rows. If every scheme has a null or empty
            // SchemeProducts list, no rows are added, yet the empty view is still hidden and an
            // adapter with zero rows is bound.
            List<ProductEntity> orderEntities = new ArrayList<>();
            if (schemeEntities.size() > 0) {
                for (int i = 0; i < schemeEntities.size(); i++) {
                    SchemeEntity schemeEntity = schemeEntities.get(i);
                    ProductEntity items1 = new ProductEntity();
                    if (schemeEntity.SchemeProducts != null) {
                        if (schemeEntity.SchemeProducts.size() > 0) {
                            for (int j = 0; j < schemeEntity.SchemeProducts.size(); j++) {
                                // The row is the product object held inside the scheme, so the
                                // tags written below change that scheme's own product object.
                                ProductEntity pharmacy = schemeEntity.SchemeProducts.get(j).Product;
                                pharmacy.SchemeName = schemeEntity.Name;
                                pharmacy.BenefitProduct = schemeEntity.SchemeBenifits.get(0);
                                pharmacy.SchemeExpDate = schemeEntity.EndDate;
                                pharmacy.Quantity = schemeEntity.Quantity;
                                pharmacy.SchemeId = schemeEntity.Id;
                                orderEntities.add(pharmacy);
                            }
                        }
                    }
                }


                // The swipe helper is attached once, and a new adapter is created on every rebind
                // with data.
                if (mItemTouchHelper == null) {
                    mCallback = new ItemTouchHelperCallbackScheme();
                    mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
                    mItemTouchHelper.attachToRecyclerView(recycler_orderslist);
                }

                // Reverses the whole flattened list, so the last scheme's last product comes
                // first. For example, scheme A with products p1 and p2, followed by scheme B with
                // p3, gives rows p3, p2, p1.
                Collections.reverse(orderEntities);
                empty_relative.setVisibility(View.GONE);
                schemesAdapter = new MySchemesAdapter(SchemeActivity.this, orderEntities);
                schemesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                    }
                });

                // A new vertical layout manager is set with each new adapter. setHasFixedSize
                // tells RecyclerView that changes to the content do not change the list view's own
                // size.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recycler_orderslist.setHasFixedSize(true);
                recycler_orderslist.setLayoutManager(linearLayoutManager);
                recycler_orderslist.setAdapter(schemesAdapter);
            } else {
                // Search keeps filtering the rows of the earlier adapter while the empty view is
                // shown.
                empty_relative.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openKeyboad(EditText searchEditText) {
        InputMethodManager imm_searchEditText = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With SHOW_FORCED, toggleSoftInputFromWindow shows the keyboard when it is hidden and
        // hides it when it is already shown, using the window token of the field.
        imm_searchEditText.toggleSoftInputFromWindow(
                searchEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    public void closeKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window the field is attached to; the field does not need
        // focus.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    @Override
    public void onBackPressed() {
        // Back always starts HomeScreen as a new activity and finishes this one, instead of
        // returning to the screen below.
        Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
        startActivity(intent);
        finish();
    }

    private void GetSchemes(SchemeEntity schemeEntity, boolean isRefreshing) {
        // The entity is serialised with Gson and then parsed into a JSONObject for the body. A
        // JSON error there is caught below, and no request is sent.
        String jsonobj = gson.toJson(schemeEntity);
        try {
            // The request runs on the io scheduler, and the observer runs on the main thread, so
            // onNext and onError can touch views and dialogs. The response is a single object, and
            // debounce and distinctUntilChanged pass that one object on.
            Rx2AndroidNetworking.post("https://orders-api.example/api/GetSchemes")
                    .addJSONObjectBody(new JSONObject(jsonobj))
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
                            System.out.println("response... schemes" + jsonObject.toString());
                            if (jsonObject != null) {
                                try {
                                    // The whole response is parsed as a SchemeEntity, whose Status
                                    // and Response.Schemes carry the result. A response without
                                    // Status throws on equalsIgnoreCase; the catch then dismisses
                                    // the spinner and shows a toast.
                                    SchemeEntity schemeEntity1 = gson.fromJson(jsonObject.toString(), SchemeEntity.class);
                                    // On success, the new ticks are saved and the schemes are
                                    // merged into the database. The list is then rebuilt from
                                    // getSchemes(false), not from the response itself. If the
                                    // database returns no schemes, setAdapter makes no new
                                    // adapter, so the one just cleared stays bound behind the
                                    // empty view.
                                    if (schemeEntity1.Status.equalsIgnoreCase("Success")) {
                                        ArrayList<SchemeEntity> schemeEntities = schemeEntity1.Response.Schemes;
                                        sharedPreferencesActivity.setSchemesLastTimeTicks(schemeEntity1.Response.LastUpdatedTimeTicks);
                                        dbHelper.AddUpdateSchemes(schemeEntities);
                                        if (schemesAdapter != null) {
                                            schemesAdapter.clear();
                                        }
                                        setAdapter(dbHelper.getSchemes(false));
                                    } else {
                                        // Here schemeEntities is the field, the cached list from
                                        // setReference, because the local list with that name
                                        // exists only in the success branch. A non-success status
                                        // just redraws the cache.
                                        setAdapter(schemeEntities);
                                    }
                                    // The spinner and the pull indicator are both stopped whether
                                    // or not the status was a success.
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
                                    Toast.makeText(getApplicationContext(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A network or parse failure reported by the library ends here: the
                            // spinner and the pull indicator stop and a toast shows.
                            String error = e.getMessage();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            swipeContainer.setRefreshing(false);
                            Toast.makeText(getApplicationContext(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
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
     * Opens the add dialog for one scheme product. quantity is the starting quantity and, when
     * there is a scheme, the lowest quantity allowed. Price is the total for that quantity.
     * productEntity and SchemeQuantity describe the bonus line, and schemeId is sent with the
     * order.
     */
    public void addToRunningListDialog(Activity activity, String quantity, String productName, String Price,
                                       String productId, String description, boolean isSchemeAvaialable, String
                                               schemeName, ProductEntity productEntity, String
                                               SchemeQuantity, String schemeId) {
        // Hides the keyboard left open by the search field before the dialog takes the screen.
        closeKeyboard(search_editText);
        String productPriceText;
        Dialog dialog1;
        ImageView close_quantity, editImageView;
        RelativeLayout add_to_running_list, plus_layout, minus_layout;
        CheckBox priority_checkbox;
        RelativeLayout linear1, linear2, layout;
        LinearLayout quantity_edittext_layout, add_remove_layout, schemeLayout;
        EditText quantity_edittext, quantity_tv;
        ImageView search_close;
        TextView product_id, search_tv, price_tv, slot_time_tv, description_tv, price_tv2;

        dialog1 = new Dialog(activity);
        dialog1.setContentView(R.layout.dialog_cost);
        // Back and touches outside do not close the dialog; it closes only through search_close or
        // after a successful add.
        dialog1.setCancelable(false);
        dialog1.setCanceledOnTouchOutside(false);

        editImageView = dialog1.findViewById(R.id.edit_imageView);
        close_quantity = dialog1.findViewById(R.id.close_quantity);
        quantity_edittext_layout = dialog1.findViewById(R.id.quantity_edittext_layout);
        add_remove_layout = dialog1.findViewById(R.id.add_remove_layout);
        quantity_edittext = dialog1.findViewById(R.id.quantity_edittext);
        add_to_running_list = dialog1.findViewById(R.id.add_to_running_list);
        plus_layout = dialog1.findViewById(R.id.plus_layout);
        minus_layout = dialog1.findViewById(R.id.minus_layout);
        quantity_tv = dialog1.findViewById(R.id.quantity_tv);
        search_tv = dialog1.findViewById(R.id.search_tv);
        product_id = dialog1.findViewById(R.id.product_id);
        price_tv = dialog1.findViewById(R.id.price_tv);
        schemeLayout = dialog1.findViewById(R.id.scheme_layout);
        description_tv = dialog1.findViewById(R.id.description_tv);
        slot_time_tv = dialog1.findViewById(R.id.slot_time_tv);
        priority_checkbox = (CheckBox) dialog1.findViewById(R.id.priority_checkbox);
        price_tv2 = dialog1.findViewById(R.id.price_tv2);
        search_close = dialog1.findViewById(R.id.search_close);
        layout = dialog1.findViewById(R.id.layout);
        linear1 = dialog1.findViewById(R.id.linear1);
        linear2 = dialog1.findViewById(R.id.linear2);

        slot_time_tv.setVisibility(View.GONE);
        closeKeyboard(quantity_tv);

        // The mainActivity helpers style the dialog frame, the add button and the two quantity
        // boxes before any values are filled in.
        mainActivity.setStrokebg(getApplicationContext(), layout);
        mainActivity.setFullCornerLayout(getApplicationContext(), add_to_running_list);
        mainActivity.setFullCornerStrokeLayout(getApplicationContext(), linear1);
        mainActivity.setFullCornerStrokeLayout(getApplicationContext(), linear2);
        priority_checkbox.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf"));
        price_tv2.setText(sharedPreferencesActivity.getCurrency()+" ");

        // The loop runs once and adds a single row that shows the scheme name.
        if (isSchemeAvaialable) {
            for (int i = 0; i < 1; i++) {
                View view1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.category_scheme_row, null);
                TextView nameTv = view1.findViewById(R.id.scheme_name);
                nameTv.setText(schemeName);
                schemeLayout.addView(view1);
            }
            schemeLayout.setVisibility(View.VISIBLE);
        } else {
            schemeLayout.setVisibility(View.GONE);
        }

        // The edit icon swaps the plus/minus stepper for a typed-quantity field, and
        // close_quantity swaps back. A typed value only reaches the order if add is pressed while
        // the field is showing.
        editImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                add_remove_layout.setVisibility(View.GONE);
                quantity_edittext_layout.setVisibility(View.VISIBLE);

            }
        });

        close_quantity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                add_remove_layout.setVisibility(View.VISIBLE);
                quantity_edittext_layout.setVisibility(View.GONE);

            }
        });

        search_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        // Each + "" concatenation turns a null argument into the text "null" instead of throwing.
        quantity_edittext.setText(quantity + "");
        description_tv.setText(description + "");
        quantity_tv.setText(quantity + "");
        search_tv.setText(productName + "");
        product_id.setText(productId + "");

        // A blank Price shows "0", and the unit price is then taken as 0.
        if (StringUtils.isBlank(Price)) {
            price_tv.setText("0");
        } else {
            price_tv.setText(Price + "");
        }
        // Unit price derived from the total price of the given quantity
        productPriceText = String.valueOf((StringUtils.isBlank(Price) ? 0f : Float.parseFloat(Price)) / Integer.parseInt(quantity));

        // The unit price is kept as text. For example, Price "100" with quantity "4" gives "25.0".
        // A quantity of "0" divides a float by zero and gives "Infinity", and a non-numeric
        // quantity throws out of this method before the dialog is shown.
        final String pPrice1 = productPriceText;
        TextView finalPrice_tv = price_tv;
        // Reprices on every edit of the stepper field, whether from typing or from plus, minus or
        // add. A setText inside this watcher calls it again; the second pass sees a valid value
        // and ends by setting the price.
        quantity_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (isSchemeAvaialable) {
                        // A value below the scheme quantity is reset to it, and the price goes
                        // back to the original total. Blank text throws here in valueOf, so the
                        // catch leaves the shown price unchanged. With a positive scheme quantity
                        // this check already catches "0", so the next branch applies only when
                        // quantity is 0 or less.
                        if (Integer.valueOf(quantity_tv.getText().toString().trim()) < Integer.valueOf(quantity)) {
                            quantity_tv.setText(quantity);
                            finalPrice_tv.setText(new DecimalFormat("##.##").format(Double.parseDouble(Price)));
                            Toast.makeText(activity, "Scheme not applicable on this quantity", Toast.LENGTH_SHORT).show();
                            return;

                        } else if (quantity_tv.getText().toString().equalsIgnoreCase("0")) {
                            quantity_tv.setText("1");
                            Toast.makeText(activity, "Quantity can not be 0", Toast.LENGTH_SHORT).show();
                            double price = Double.valueOf(pPrice1) * Integer.parseInt(quantity_tv.getText().toString());
                            finalPrice_tv.setText(new DecimalFormat("##.##").format(price));
                            return;

                        } else if (quantity_tv.getText().toString().length() < 1) {
                            return;

                        }
                        // For example, a unit price of "25.0" with text "6" gives 150.0, which
                        // "##.##" formats as "150"; a unit price of 33.333 at quantity 1 shows
                        // "33.33".
                        double price = Double.valueOf(pPrice1) * Integer.parseInt(quantity_tv.getText().toString());
                        finalPrice_tv.setText(new DecimalFormat("##.##").format(price));

                    } else {
                        // Without a scheme the floor is 1: "0" becomes "1" and is priced as one
                        // unit, and blank text is left alone until a number is typed.
                        if (quantity_tv.getText().toString().equalsIgnoreCase("0")) {
                            quantity_tv.setText("1");
                            Toast.makeText(activity, "Quantity can not be 0", Toast.LENGTH_SHORT).show();
                            double price = Double.valueOf(pPrice1) * Integer.parseInt(quantity_tv.getText().toString());
                            finalPrice_tv.setText(new DecimalFormat("##.##").format(price));
                            return;

                        } else if (quantity_tv.getText().toString().length() < 1) {
                            return;
                        }
                        double price = Double.valueOf(pPrice1) * Integer.parseInt(quantity_tv.getText().toString());
                        finalPrice_tv.setText(new DecimalFormat("##.##").format(price));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        final String pPrice = productPriceText;
        TextView finalPrice_tv1 = price_tv;
        // Adds one to the shown quantity and prices it. Setting the quantity text then triggers
        // the watcher, which computes the same price again. Non-numeric text throws in valueOf,
        // and the click does nothing beyond printing the trace.
        plus_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (StringUtils.isBlank(pPrice)) {
                        Toast.makeText(getApplicationContext(), "Add product.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int val = Integer.valueOf(quantity_tv.getText().toString().trim()) + 1;
                    double price = Double.valueOf(pPrice) * val;
                    finalPrice_tv1.setText(new DecimalFormat("##.##").format(price));
                    quantity_tv.setText(val + "");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Minus stops at the scheme quantity when there is a scheme, and at 1 otherwise. For
        // example, with quantity "4" and the stepper at 4, the next value 3 is below 4, so a toast
        // shows and nothing changes.
        minus_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isSchemeAvaialable) {
                        int chaeck = Integer.valueOf(quantity_tv.getText().toString().trim());
                        int val = (chaeck - 1);
                        if (val < Integer.valueOf(quantity)) {
                            Toast.makeText(activity, "Scheme not applicable on this quantity", Toast.LENGTH_SHORT).show();
                            return;

                        } else {
                            // Keeps a floor of 1 even when the scheme quantity is 0 or less, where
                            // the check above would allow 0.
                            if (chaeck > 1) {
                                double price = Double.valueOf(pPrice) * val;
                                quantity_tv.setText(val + "");
                                finalPrice_tv1.setText(new DecimalFormat("##.##").format(price));

                            }
                        }
                    } else {
                        if (StringUtils.isBlank(pPrice)) {
                            Toast.makeText(getApplicationContext(), "Add product.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int val = Integer.valueOf(quantity_tv.getText().toString().trim());
                        if (val > 1) {
                            double val1 = Double.valueOf(pPrice) * (val - 1);
                            quantity_tv.setText((val - 1) + "");
                            finalPrice_tv1.setText(new DecimalFormat("##.##").format(val1));

                        } else {
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView finalPrice_tv2 = price_tv;
        // Builds the order and posts it. When the typed field is showing, its text is copied into
        // the stepper first; that runs the watcher and reprices, so the price read next matches
        // the typed quantity.
        add_to_running_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v1) {
                try {
                    ArrayList<ProductEntity> products = new ArrayList<>();
                    if (quantity_edittext_layout.getVisibility() == View.VISIBLE) {
                        quantity_tv.setText(quantity_edittext.getText().toString());
                    }
                    String quantity = quantity_tv.getText().toString();
                    ProductEntity items = new ProductEntity();
                    items.Price = finalPrice_tv2.getText().toString();
                    items.ProductId = product_id.getText().toString();
                    if (priority_checkbox.isChecked()) {
                        items.IsPrioritize = "true";
                    } else {
                        items.IsPrioritize = "false";
                    }
                    // Finds the next approval slot. Each TimeSlots entry is parsed as "HH:mm" and
                    // only its hour is kept; today at that hour is compared with now, and the
                    // first slot still ahead wins. A slot already past sets tomorrow at the first
                    // slot's hour, which a later slot can override. For example, slots "09:00" and
                    // "17:30" give today 05 PM at 12:00; at 18:00 both have passed and tomorrow 09
                    // AM remains.
                    for (int i = 0; i < distributorModel.TimeSlots.size(); i++) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                        long millis = dateFormat.parse(distributorModel.TimeSlots.get(i)).getTime();
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(millis);
                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        Calendar calendar_current = Calendar.getInstance();
                        calendar_current.set(Calendar.HOUR_OF_DAY, hour);
                        calendar_current.set(Calendar.MINUTE, 0);
                        Date convertedCurrentDate = calendar_current.getTime();
                        Date currentDate = Calendar.getInstance().getTime();
                        if (currentDate.before(convertedCurrentDate)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy hh a");
                            nextApporvalTime = sdf.format(convertedCurrentDate);
                            break;
                        } else {
                            long millis1 = dateFormat.parse(distributorModel.TimeSlots.get(0)).getTime();
                            Calendar cal1 = Calendar.getInstance();
                            cal1.setTimeInMillis(millis1);
                            int hour1 = cal1.get(Calendar.HOUR_OF_DAY);
                            Calendar calendar_tomorrow = Calendar.getInstance();
                            calendar_tomorrow.set(Calendar.HOUR_OF_DAY, hour1);
                            calendar_tomorrow.add(Calendar.DATE, 1);
                            calendar_tomorrow.set(Calendar.MINUTE, 0);
                            Date convertedNextDate = calendar_tomorrow.getTime();
                            SimpleDateFormat sdCurrent = new SimpleDateFormat("dd/MMM/yyyy hh a");
                            nextApporvalTime = sdCurrent.format(convertedNextDate);
                        }
                    }

                    // The slot is stored with hour precision only ("dd/MMM/yyyy hh a") and then
                    // parsed back. The combined text is only printed. ApprovedSlot below is taken
                    // from getCurrentDate instead. If TimeSlots is empty, nextApporvalTime keeps
                    // the value from an earlier tap, or null on the first one. A null skips the
                    // printing, and the request is still sent.
                    if (nextApporvalTime != null) {
                        Date date = new SimpleDateFormat("dd/MMM/yyyy hh a").parse(nextApporvalTime);
                        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, MMM dd yyyy");
                        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

                        String str_dayFormat = dayFormat.format(date);
                        String str_timeFormat = " (" + timeFormat.format(date) + ")";
                        String combined = str_dayFormat + str_timeFormat;
                        System.out.println(combined);
                    }

                    // products is rebuilt empty here. Lines are added only when there is a scheme:
                    // the chosen product, then the bonus. Without a scheme, ProductDetail is sent
                    // as an empty list.
                    products = new ArrayList<>();
                    if (isSchemeAvaialable) {
                        items.Quantity = quantity;
                        items.IsSchemeBenifitedProduct = "false";
                        items.IsSchemeApplied = "true";
                        // Second entry carries the scheme's bonus product
                        ProductEntity bonous = new ProductEntity();
                        bonous.ProductId = productEntity.ProductId;
                        bonous.Quantity = SchemeQuantity;
                        bonous.IsSchemeBenifitedProduct = "true";
                        bonous.IsSchemeApplied = "false";
                        // The bonus line is priced at benefit quantity × MaxRetailPrice. For
                        // example, SchemeQuantity "2" and MaxRetailPrice "45.5" give "91.0".
                        double price = Integer.parseInt(SchemeQuantity) * Double.parseDouble(productEntity.MaxRetailPrice);
                        bonous.Price = String.valueOf(price);
                        products.add(items);
                        products.add(bonous);
                    }

                    // ApprovedSlot takes mainActivity.getCurrentDate(). LastUpdatedTimeTicks comes
                    // from the products ticks in preferences, not from the scheme ticks saved by
                    // GetSchemes.
                    ProductEntity orderEntity = new ProductEntity();
                    orderEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                    orderEntity.ApprovedSlot = mainActivity.getCurrentDate();
                    orderEntity.SchemeId = schemeId;
                    orderEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                    orderEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getProductsLastTimeTicks();
                    orderEntity.ProductDetail = products;


                    // The spinner is shown before the request, and only AddItemstoRunningList
                    // dismisses it; the dialog stays open underneath.
                    progressDialog_adding.setMessage("Adding Product..");
                    progressDialog_adding.show();
                    AddItemstoRunningList(orderEntity, dialog1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog1.show();
    }

    /**
     * Posts the order. On success it stores the returned running list locally and closes both the
     * spinner and the dialog. Any other outcome leaves the dialog open with its values, so add can
     * be pressed again.
     */
    private void AddItemstoRunningList(ProductEntity orderEntity, Dialog dialog1) {
        String jsonobj = gson.toJson(orderEntity);
        try {
            Rx2AndroidNetworking.post("https://orders-api.example/api/AddRunningList")
                    .addJSONObjectBody(new JSONObject(jsonobj))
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
                                    ProductEntity productEntity = gson.fromJson(jsonObject.toString(), ProductEntity.class);
                                    if (productEntity.Status.equalsIgnoreCase("Success")) {
                                        ArrayList<ProductEntity> products = productEntity.Response.RunningList;
                                        // The add counts only if the first returned entry carries
                                        // a nested Product. An empty RunningList throws in get(0),
                                        // and the catch reports the failure. On success the search
                                        // bar is also closed and cleared, which resets the list
                                        // filter.
                                        if (products.get(0).Product != null) {
                                            plus_iv.setImageResource(R.drawable.ic_search_white_24dp);
                                            search_linear.setVisibility(View.GONE);
                                            search_editText.setText("");
                                            Toast.makeText(getApplicationContext(), "Product added to running list", Toast.LENGTH_SHORT).show();
                                            dbHelper.AddUpdateProducts(products);
                                            if (progressDialog_adding != null) {
                                                progressDialog_adding.dismiss();
                                            }
                                            if (dialog1 != null) {
                                                dialog1.dismiss();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                            if (progressDialog_adding != null) {
                                                progressDialog_adding.dismiss();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                        if (progressDialog_adding != null) {
                                            progressDialog_adding.dismiss();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                    progressDialog_adding.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request only shows a toast and dismisses the spinner; the
                            // dialog stays open.
                            String error = e.getMessage();
                            Toast.makeText(getApplicationContext(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                            if (progressDialog_adding != null) {
                                progressDialog_adding.dismiss();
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
     * Opens the edit dialog for an existing running-list entry. The starting quantity and price
     * come from the hidden views quantity_hide and price_hide, while the unit price is derived
     * from cart itself. checkPritioritize presets the priority box, and schemeEntity supplies the
     * threshold, bonus and name when isSchemeAvailable is true.
     */
    public void updateProduct(ProductEntity cart, TextView tv_grand_total, TextView total_quantity,
                              TextView price_hide, TextView quantity_hide, TextView description_tv, String checkPritioritize,
                              boolean isSchemeAvailable, SchemeEntity schemeEntity) {

        TextView id;
        TextView product_id, search_tv, price_tv, slot_time_tv, scheme_name, price_tv2, dialog_description_tv;
        CheckBox priority_checkbox;
        RelativeLayout linear1, linear2, layout;
        RelativeLayout add_to_running_list, plus_layout, minus_layout;
        LinearLayout quantity_edittext_layout, add_remove_layout, schemeLayout;
        ImageView close_quantity, editImageView;
        EditText quantity_edittext, quantity_tv;
        TextView priceText;
        ImageView search_close;


        try {
            // Everything from here to dialog.show is in one try, so an exception before show means
            // no dialog appears.
            Dialog dialog = new Dialog(SchemeActivity.this);
            dialog.setContentView(R.layout.update_product);
            bottom_layout = dialog.findViewById(R.id.bottom_layout);

            editImageView = dialog.findViewById(R.id.edit_imageView);
            close_quantity = dialog.findViewById(R.id.close_quantity);
            quantity_edittext_layout = dialog.findViewById(R.id.quantity_edittext_layout);
            add_remove_layout = dialog.findViewById(R.id.add_remove_layout);
            quantity_edittext = dialog.findViewById(R.id.quantity_edittext);
            add_to_running_list = dialog.findViewById(R.id.add_to_running_list);
            plus_layout = dialog.findViewById(R.id.plus_layout);
            minus_layout = dialog.findViewById(R.id.minus_layout);
            quantity_tv = dialog.findViewById(R.id.quantity_tv);
            search_tv = dialog.findViewById(R.id.search_tv);
            dialog_description_tv = dialog.findViewById(R.id.description_tv);
            priority_checkbox = (CheckBox) dialog.findViewById(R.id.priority_checkbox);
            product_id = dialog.findViewById(R.id.product_id);
            price_tv = dialog.findViewById(R.id.price_tv);
            slot_time_tv = dialog.findViewById(R.id.slot_time_tv);
            id = dialog.findViewById(R.id.id);
            price_tv2 = dialog.findViewById(R.id.price_tv2);
            scheme_name = dialog.findViewById(R.id.scheme_name);
            search_close = dialog.findViewById(R.id.search_close);
            layout = dialog.findViewById(R.id.layout);
            linear1 = dialog.findViewById(R.id.linear1);
            linear2 = dialog.findViewById(R.id.linear2);
            schemeLayout = dialog.findViewById(R.id.scheme_layout);
            slot_time_tv.setVisibility(View.GONE);

            mainActivity.setStrokebg(getApplicationContext(), layout);
            mainActivity.setFullCornerLayout(getApplicationContext(), add_to_running_list);
            mainActivity.setFullCornerStrokeLayout(getApplicationContext(), linear1);
            mainActivity.setFullCornerStrokeLayout(getApplicationContext(), linear2);

            // Only the text "true", in any letter case, checks the box; null and any other text
            // leave it unchecked.
            if (checkPritioritize != null) {
                if (checkPritioritize.equalsIgnoreCase("true")) {
                    priority_checkbox.setChecked(true);
                } else {
                    priority_checkbox.setChecked(false);
                }
            } else {
                priority_checkbox.setChecked(false);
            }

            // When isSchemeAvailable is true, schemeEntity must not be null; a null one throws
            // here, and the dialog is never shown.
            if (isSchemeAvailable) {
                scheme_name.setText(schemeEntity.Name + "");
                schemeLayout.setVisibility(View.VISIBLE);
            } else {
                schemeLayout.setVisibility(View.GONE);
            }
            price_tv2.setText(sharedPreferencesActivity.getCurrency() + " ");
            // Reads the description view on the calling screen; when it is blank, the dialog hides
            // its description line instead of showing it empty.
            if (StringUtils.isBlank(description_tv.getText().toString())) {
                dialog_description_tv.setVisibility(View.GONE);
            } else {
                dialog_description_tv.setText(description_tv.getText().toString());
            }

            editImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    add_remove_layout.setVisibility(View.GONE);
                    quantity_edittext_layout.setVisibility(View.VISIBLE);

                }
            });

            close_quantity.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    add_remove_layout.setVisibility(View.VISIBLE);
                    quantity_edittext_layout.setVisibility(View.GONE);

                }
            });

            search_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            quantity_edittext.setText(quantity_hide.getText().toString() + "");
            quantity_tv.setText(quantity_hide.getText().toString() + "");
            search_tv.setText(cart.Product.Name + "");
            product_id.setText(cart.Product.ProductId + "");
            // price_tv shows the hidden price text, or "0" when cart.Price is blank. The unit
            // price below parses cart.Price, though, so a blank value throws there and no dialog
            // appears.
            if (StringUtils.isBlank(cart.Price)) {
                price_tv.setText("0");
            } else {
                price_tv.setText(price_hide.getText().toString() + "");
            }
            id.setText(cart.Id + "");

            // The unit price is cart.Price divided by cart.Quantity. For example, "120" over "3"
            // gives 40.0, and a quantity of 5 then shows "200". A cart quantity of "0" makes the
            // unit price Infinity, or NaN when the price is also 0.
            final double[] productPrice = {Double.parseDouble(cart.Price)};
            int productNum = Integer.parseInt(cart.Quantity);
            final double pPrice = productPrice[0] / productNum;
            priceText = price_tv;
            // Applies the same floor as the add dialog without a scheme: "0" becomes "1", and
            // blank text waits. The scheme threshold is not checked while typing, only by minus
            // and when the bonus is computed.
            quantity_tv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (quantity_tv.getText().toString().equalsIgnoreCase("0")) {
                            quantity_tv.setText("1");
                            Toast.makeText(getApplicationContext(), "Quantity can not be 0", Toast.LENGTH_SHORT).show();
                            double price = Double.valueOf(pPrice) * Integer.parseInt(quantity_tv.getText().toString());
                            priceText.setText(new DecimalFormat("##.##").format(price));
                            return;

                        } else if (quantity_tv.getText().toString().length() < 1) {
                            return;

                        }
                        double price = Double.valueOf(pPrice) * Integer.parseInt(quantity_tv.getText().toString());
                        priceText.setText(new DecimalFormat("##.##").format(price));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // After pricing, the scheme label follows the new quantity. At or above
            // schemeEntity.Quantity it shows the scheme name; below it, it shows "Scheme Removed".
            // For example, with threshold "5", the stepper going from 3 to 4 shows "Scheme
            // Removed".
            plus_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (StringUtils.isBlank(pPrice + "")) {
                            Toast.makeText(getApplicationContext(), "Add product.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        int val = Integer.valueOf(quantity_tv.getText().toString().trim()) + 1;
                        double price = Double.valueOf(pPrice) * val;
                        priceText.setText(new DecimalFormat("##.##").format(price) + "");
                        quantity_tv.setText(val + "");

                        if (isSchemeAvailable) {
                            if (val >= Integer.parseInt(schemeEntity.Quantity)) {
                                scheme_name.setText(schemeEntity.Name + "");
                            } else {
                                String noSchemeLeft = "Scheme Removed";
                                scheme_name.setText(noSchemeLeft);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Nothing happens at quantity 1, because val > 1 is checked first. With a scheme,
            // minus stops at schemeEntity.Quantity: with threshold "5" and the stepper at 5, the
            // next value 4 shows the toast and leaves the quantity and price unchanged.
            minus_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int val;
                    try {
                        if (StringUtils.isBlank(pPrice + "")) {
                            Toast.makeText(getApplicationContext(), "Add product.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        val = Integer.valueOf(quantity_tv.getText().toString().trim());
                        if (val > 1) {
                            if (isSchemeAvailable) {
                                val = val - 1;
                                if (val < Integer.parseInt(schemeEntity.Quantity)) {
                                    Toast.makeText(getApplicationContext(), "You can't decrease ", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    quantity_tv.setText(val + "");
                                    double val1 = Double.valueOf(pPrice) * val;
                                    priceText.setText(new DecimalFormat("##.##").format(val1));
                                }
                            } else {
                                double val1 = Double.valueOf(pPrice) * (val - 1);
                                priceText.setText(new DecimalFormat("##.##").format(val1));
                                quantity_tv.setText((val - 1) + "");
                            }
                        } else {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Builds the update request from the dialog state. Both branches set the main line's
            // Id from the hidden id view.
            add_to_running_list.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ArrayList<ProductEntity> products = new ArrayList<>();
                        String quantity;
                        // A typed quantity is put in the stepper first, so that its watcher prices it.
                        if (quantity_edittext_layout.getVisibility() == View.VISIBLE) {
                            quantity_tv.setText(quantity_edittext.getText().toString());
                        }
                        quantity = quantity_tv.getText().toString();
                        ProductEntity items = new ProductEntity();
                        items.Price = priceText.getText().toString();
                        items.ProductId = product_id.getText().toString();
                        if (priority_checkbox.isChecked()) {
                            items.IsPrioritize = "true";
                        } else {
                            items.IsPrioritize = "false";
                        }
                        // nextSlotTime starts as null on every tap. With no time slots, only the
                        // printing below is skipped.
                        String nextSlotTime = null;
                        // Runs the same slot search as the add dialog, but into a local variable,
                        // so the result only feeds the printed text below.
                        for (int i = 0; i < distributorModel.TimeSlots.size(); i++) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                            long millis = dateFormat.parse(distributorModel.TimeSlots.get(i)).getTime();
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(millis);
                            int hour = cal.get(Calendar.HOUR_OF_DAY);
                            Calendar calendar_current = Calendar.getInstance();
                            calendar_current.set(Calendar.HOUR_OF_DAY, hour);
                            calendar_current.set(Calendar.MINUTE, 0);
                            Date convertedCurrentDate = calendar_current.getTime();
                            Date currentDate = Calendar.getInstance().getTime();
                            if (currentDate.before(convertedCurrentDate)) {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy hh a");
                                nextSlotTime = sdf.format(convertedCurrentDate);
                                break;
                            } else {
                                long millis1 = dateFormat.parse(distributorModel.TimeSlots.get(0)).getTime();
                                Calendar cal1 = Calendar.getInstance();
                                cal1.setTimeInMillis(millis1);
                                int hour1 = cal1.get(Calendar.HOUR_OF_DAY);
                                Calendar calendar_tomorrow = Calendar.getInstance();
                                calendar_tomorrow.set(Calendar.HOUR_OF_DAY, hour1);
                                calendar_tomorrow.add(Calendar.DATE, 1);
                                calendar_tomorrow.set(Calendar.MINUTE, 0);
                                Date convertedNextDate = calendar_tomorrow.getTime();
                                SimpleDateFormat sdCurrent = new SimpleDateFormat("dd/MMM/yyyy hh a");
                                nextSlotTime = sdCurrent.format(convertedNextDate);
                            }
                        }

                        if (nextSlotTime != null) {
                            Date date = new SimpleDateFormat("dd/MMM/yyyy hh a").parse(nextSlotTime);
                            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, MMM dd yyyy");
                            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

                            String str_dayFormat = dayFormat.format(date);
                            String str_timeFormat = " (" + timeFormat.format(date) + ")";
                            String combined = str_dayFormat + str_timeFormat;
                            System.out.println(combined);
                        }

                        products = new ArrayList<>();
                        if (isSchemeAvailable) {
                            items.Quantity = quantity;
                            items.IsSchemeBenifitedProduct = "false";
                            items.IsSchemeApplied = "true";
                            items.Id = id.getText().toString();
                            // Bonus entry gets no quantity once the scheme threshold is no longer met
                            ProductEntity bonous = new ProductEntity();
                            bonous.ProductId = cart.ProductId;
                            // For example, with threshold "5" and benefit quantity "1", quantity 6
                            // sends a bonus of "1" and quantity 4 sends "0". An empty
                            // SchemeBenifits list throws in get(0), and no request is sent.
                            if (Integer.valueOf(quantity) >= Integer.valueOf(schemeEntity.Quantity)) {
                                bonous.Quantity = schemeEntity.SchemeBenifits.get(0).Quantity;
                            } else {
                                bonous.Quantity = "0";
                            }
                            // This price is the benefit quantity × the unit price. For example,
                            // benefit "1" with a unit price of 50.0 gives "50.0".
                            double price = Integer.parseInt(bonous.Quantity) * pPrice;
                            bonous.Price = String.valueOf(price);
                            bonous.IsSchemeBenifitedProduct = "true";
                            bonous.IsSchemeApplied = "false";
                            bonous.Id = schemeEntity.Id;
                            products.add(items);
                            products.add(bonous);

                        } else {
                            // Without a scheme a single line is sent, with the new quantity, the
                            // shown price and the entry Id.
                            items.Quantity = quantity;
                            items.Id = id.getText().toString();
                            products.add(items);
                        }

                        ProductEntity productEntity = new ProductEntity();
                        productEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                        productEntity.ApprovedSlot = mainActivity.getCurrentDate();
                        // With no schemeEntity, the order carries SchemeId "0".
                        if (schemeEntity != null) {
                            productEntity.SchemeId = schemeEntity.Id;
                        }else{
                            productEntity.SchemeId ="0";
                        }

                        productEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                        productEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getProductsLastTimeTicks();
                        productEntity.ProductDetail = products;

                        // isdeleting is false here, so on success UpdateRunningItem stores the
                        // response only when tv_grand_total is null. When a grand-total view is
                        // passed in, this path does not update the local database.
                        UpdateRunningItem(productEntity, dialog, tv_grand_total, total_quantity, price_hide, quantity_hide, false);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a running-list update. The isdeleting flag chooses between two success paths: storing
     * the response and then purging zero-quantity rows, or storing it only when tv_grand_total is
     * null.
     */
    private void UpdateRunningItem(ProductEntity productEntity, Dialog dialog, TextView tv_grand_total, TextView total_quantity,
                                   TextView price_hide, TextView quantity_hide, boolean isdeleting) {
        String jsonobj = gson.toJson(productEntity);
        try {
            Rx2AndroidNetworking.post("https://orders-api.example/api/UpdateRunningList")
                    .addJSONObjectBody(new JSONObject(jsonobj))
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
                                    ProductEntity productEntity1 = gson.fromJson(jsonObject.toString(), ProductEntity.class);
                                    // A non-success status does nothing, so the dialog stays open.
                                    if (productEntity1.Status.equalsIgnoreCase("Success")) {
                                        // When the first line sent has quantity "0", no local rows
                                        // are written, but the dialog and the spinner are still
                                        // dismissed below.
                                        if (!"0".equals(productEntity.ProductDetail.get(0).Quantity)) {
                                            // For a delete, the returned list is stored first.
                                            // Then every local running order with quantity "0" is
                                            // removed by its Id.
                                            if (isdeleting) {
                                                ArrayList<ProductEntity> products = productEntity1.Response.RunningList;
                                                dbHelper.AddUpdateProducts(products);
                                                ArrayList<ProductEntity> orderEntities = new ArrayList<>();
                                                orderEntities = dbHelper.getRunningOrders();
                                                for (int i = 0; i < orderEntities.size(); i++) {
                                                    if (orderEntities.get(i).Quantity.equalsIgnoreCase("0")) {
                                                        dbHelper.deleteProduct(orderEntities.get(i).Id);
                                                    }
                                                }

                                            } else {
                                                // Without a grand-total view, the response is stored
                                                // and confirmed with a toast; with one, nothing is
                                                // stored and no toast shows.
                                                if (tv_grand_total == null) {
                                                    ArrayList<ProductEntity> products = productEntity1.Response.RunningList;
                                                    dbHelper.AddUpdateProducts(products);
                                                    Toast.makeText(getApplicationContext(), "Product Updated", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }

                                        // The dialog and the spinner are dismissed on every
                                        // success, whichever branch ran.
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
                            // A failed request only shows a toast; the dialog stays open, and a
                            // showing spinner is not dismissed.
                            String error = e.getMessage();
                            Toast.makeText(getApplicationContext(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
