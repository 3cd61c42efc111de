/*
 * Shows a pharmacy's product list in one of two modes, picked by the "number" argument: "Approved"
 * (ignoring case) or a running list for any other value. onCreateView first shows rows from
 * DBHelper, newest CreatedDate first, grouped by ApprovedSlot into header and row entries in
 * consolidatedList for RunningListAdapter. It then replaces them with the server list from
 * GetRunningListItems and loads a product catalog for the search panel through CustomTask and
 * getCategoryProducts. Tapping a search result opens addToRunningListDialog, which posts through
 * AddItemstoRunningList, or opens updateProduct when the product is already stored. The update,
 * duplicate-update and delete dialogs post through UpdateRunningItem. All of them share
 * productEntities, consolidatedList and runningListAdapter, and they rely on onCreateView having
 * set dbHelper, distributorModel and sharedPreferencesActivity first.
 */
package com.valsatra.distributor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.internal.zzahg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.valsatra.distributor.AppConstant;
import com.valsatra.distributor.DBHelper;
import com.valsatra.distributor.FlipTabLayoutActivity;
import com.valsatra.distributor.MainActivity;
import com.valsatra.distributor.R;
import com.valsatra.distributor.SharedPreferencesActivity;
import com.valsatra.distributor.Ui.RobotoTextView;
import com.valsatra.distributor.Utils.DateItem;
import com.valsatra.distributor.adapter.RunningListAdapter;
import com.valsatra.distributor.adapter.SearchAdapter;
import com.valsatra.distributor.iswipe.ItemTouchHelperCallback;
import com.valsatra.distributor.iswipe.ItemTouchHelperExtension;
import com.valsatra.distributor.model.CategoryProductEntity;
import com.valsatra.distributor.model.DistributorModel;
import com.valsatra.distributor.model.GeneralItem;
import com.valsatra.distributor.model.ListItem;
import com.valsatra.distributor.model.MedicineEntity;
import com.valsatra.distributor.model.ProductEntity;
import com.valsatra.distributor.model.SchemeEntity;
import com.valsatra.distributor.model.SearchMedicineEntity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class RunningListFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the mode string. onCreateView reads it back into
     * MedicineType. The value "Approved", compared ignoring case, selects the approved view, and
     * any other value selects the running view.
     */
    private static final String TAG_NUMBER = "number";
    public static final String TIME_SERVER = "time-a.nist.gov";
    ListView mListView;
    /**
     * MedicineType holds the mode string. setAdapter and each network callback read it again to
     * decide which rows to keep, so it must be set before any of them run. The searchedText field
     * is shadowed by a local of the same name inside the search watcher.
     */
    String MedicineType, searchedText;
    /**
     * Assigned in onCreateView to a directly constructed MainActivity. It serves as a holder for
     * helpers such as isInternetConnected, closeKeyboard, setTextColor and the background setters,
     * each called with getActivity() as the context.
     */
    MainActivity mainActivity;
    /**
     * The in-memory rows behind the main list. They are filled from DBHelper in onCreateView, then
     * cleared or appended by the running-list, add and delete callbacks, and afterwards
     * deduplicated and regrouped into consolidatedList.
     */
    ArrayList<ProductEntity> productEntities;
    ArrayList<MedicineEntity> medicineEntities;
    RecyclerView recycler_runinnglist;
    RelativeLayout back_layout, empty_relative, add_medicine, plus_layout, search_bg;
    EditText search_editText;
    LinearLayout bottom_layout, search_linear, toolbar_layout;
    ProgressDialog progressDialog, progressDialog_adding;
    /**
     * Null until setAdapter finds at least one row to show. The callbacks test it to choose
     * between refilling consolidatedList in place and calling setAdapter to build the first
     * adapter.
     */
    RunningListAdapter runningListAdapter;
    TextView title, secondary_text, count_number, first_text;
    ImageView plus_iv;
    /**
     * Replaced on each editboxTypeStopDetect call without cancelling the Timer it held before, so
     * a task scheduled earlier still runs when its delay ends.
     */
    Timer timer;
    private Dialog dialog;
    private View view;
    /**
     * Static handle set in onResume to the instance that resumed most recently. onPause does not
     * clear it.
     */
    public static RunningListFragment runningListActivity;
    DistributorModel distributorModel;
    /**
     * Connectivity as checked once when the view is created. The refresh and fetch paths call
     * isInternetConnected again instead of reading this flag.
     */
    private boolean isLive;
    SharedPreferencesActivity sharedPreferencesActivity;

    DBHelper dbHelper;
    /**
     * A single Gson instance serves all the request builders and response parsers in this class.
     * The search AsyncTask builds its own.
     */
    private Gson gson = new Gson();

    private SwipeRefreshLayout swipeContainer;

    ProductEntity productEntity;
    /**
     * Unit price text for the add dialog. addToRunningListDialog and ShowProductDetails write it,
     * and the add dialog's watcher and buttons read it only when they fire, so whichever of the
     * two ran last sets the price they multiply. updateProduct and updateProductDuplicate shadow
     * it with locals and leave it alone.
     */
    private String productPriceText;
    /**
     * Built by showProductItem. The search watcher filters it, and the item click reads the hidden
     * views of its rows. Until showProductItem has run it is null, and the watcher's call to
     * filter ends in that watcher's catch.
     */
    private SearchAdapter searchAdapter;
    /**
     * Flat list for RunningListAdapter: one DateItem header per ApprovedSlot, each followed by a
     * GeneralItem per product in that slot. The callbacks clear and refill this same list and then
     * call notifyDataSetChanged on the adapter built from it, without building a new adapter.
     */
    List<ListItem> consolidatedList = new ArrayList<>();
    /**
     * Catalog behind the search list. CustomTask replaces it with the database copy, and
     * getCategoryProducts then appends products from each server response.
     */
    ArrayList<CategoryProductEntity> categoryProductEntities = new ArrayList<>();
    boolean isSearchListMedClicked = false;

    /**
     * Created and attached to the recycler in onCreateView only in running mode. In approved mode
     * both stay null and rows get no swipe handling.
     */
    public ItemTouchHelperExtension.Callback mCallback;
    public ItemTouchHelperExtension mItemTouchHelper;

    /**
     * Creates the fragment with its mode string in the arguments. onCreateView calls
     * getArguments() without a null check, so a fragment built without this factory fails there.
     */
    public static RunningListFragment newInstance(String number) {
        RunningListFragment fragment = new RunningListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_NUMBER, number);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hides the soft keyboard on every visibility change reported by the pager, whether the page
     * is being shown or hidden, as long as an activity is attached.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (getActivity() != null)
            mainActivity.closeKeyboard(getActivity());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Inflates the layout and wires the search panel, the search-result click, back and
     * pull-to-refresh. It then shows the locally stored rows for the mode before CustomTask loads
     * the search catalog and GetRunningListItems fetches the server list. Only the part from the
     * progress dialogs onward runs inside a try. Failures before that propagate to the caller.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_running_list, container, false);
        mainActivity = new MainActivity();
        isLive = mainActivity.isInternetConnected(getActivity());

        recycler_runinnglist = rootView.findViewById(R.id.recycler_runinnglist);
        add_medicine = rootView.findViewById(R.id.add_medicine);
        empty_relative = rootView.findViewById(R.id.empty_relative);
        search_bg = rootView.findViewById(R.id.search_bg);
        toolbar_layout = rootView.findViewById(R.id.toolbar_layout);
        back_layout = rootView.findViewById(R.id.back_layout);
        plus_layout = rootView.findViewById(R.id.plus_layout);
        search_linear = rootView.findViewById(R.id.search_linear);
        plus_iv = rootView.findViewById(R.id.plus_iv);
        title = rootView.findViewById(R.id.title);
        first_text = rootView.findViewById(R.id.first_text);
        secondary_text = rootView.findViewById(R.id.secondary_text);
        count_number = rootView.findViewById(R.id.count_number);
        search_editText = rootView.findViewById(R.id.search_editText);
        mListView = rootView.findViewById(R.id.mListView);

        // The mode string drives every later branch. getArguments() returning null, or a missing
        // key, would stop view creation here.
        MedicineType = getArguments().getString(TAG_NUMBER);

        // dbHelper, distributorModel and sharedPreferencesActivity are first set here. The dialog
        // methods read distributorModel.TimeSlots and the stored user id and currency from them,
        // so the dialogs depend on this view having been created.
        dbHelper = new DBHelper(getActivity());
        mainActivity.setBgRoundGradient(getActivity(), add_medicine);
        mainActivity.setBgCornerGradient(getActivity(), search_bg);
        productEntities = new ArrayList<>();
        distributorModel = dbHelper.getDistributorDetails();
        sharedPreferencesActivity = new SharedPreferencesActivity(getActivity());

        // Approved mode shows the row count and hides the add controls and the second empty-state
        // line. Running mode does the opposite and shows its own empty text.
        if (MedicineType.equalsIgnoreCase("Approved")) {
            count_number.setVisibility(View.VISIBLE);
            plus_layout.setVisibility(View.GONE);
            secondary_text.setVisibility(View.GONE);
            first_text.setText("No Medicines approved yet!!");
        } else {
            count_number.setVisibility(View.GONE);
            plus_layout.setVisibility(View.VISIBLE);
            secondary_text.setVisibility(View.VISIBLE);
            first_text.setText("No Medicines yet!!");
        }


        // The round button toggles the search panel. Its icon switches between add and remove to
        // show which action the next tap performs, and the recycler and the search list trade
        // visibility.
        add_medicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (search_linear.getVisibility() == View.VISIBLE) {
                    plus_iv.setImageResource(R.drawable.ic_add_white_24dp);
                    search_linear.setVisibility(View.GONE);
                    // Clearing the text fires the search watcher with an empty string. The watcher
                    // then also hides mListView and detaches its adapter, so the panel closes with
                    // no stale results attached.
                    search_editText.setText("");
                    recycler_runinnglist.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    // The empty placeholder comes back only when productEntities is empty. A null
                    // list leaves the placeholder as it was.
                    if (productEntities != null) {
                        if (productEntities.size() > 0) {
                            empty_relative.setVisibility(View.GONE);
                        } else {
                            empty_relative.setVisibility(View.VISIBLE);
                        }
                    }
                    closeKeyboard(search_editText);
                } else {
                    // Opening hides both the list and the empty placeholder so that only the
                    // search field and its results can show, then focuses the field and raises the
                    // keyboard.
                    plus_iv.setImageResource(R.drawable.ic_remove_white_24dp);
                    search_linear.setVisibility(View.VISIBLE);
                    recycler_runinnglist.setVisibility(View.GONE);
                    empty_relative.setVisibility(View.GONE);
                    search_editText.setFocusableInTouchMode(true);
                    search_editText.requestFocus();
                    openKeyboad(search_editText);
                }
            }
        });

        // The panel starts closed whatever the layout declares. The add button opens it.
        search_linear.setVisibility(View.GONE);

        search_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            @SuppressLint("DefaultLocale")
            public void afterTextChanged(Editable s) {
            }

            // With at least one character, the recycler is swapped for the search list and
            // searchAdapter is narrowed to the text. With none, the recycler returns and the
            // adapter is detached, so results appear again only after another character is typed.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {

                    String searchedText = search_editText.getText().toString();
                    if (searchedText.length() >= 1) {
                        recycler_runinnglist.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        searchAdapter.filter(searchedText);
                        // The adapter is reattached on every keystroke because clearing the text
                        // detaches it. Filtering before attaching means the list is never shown
                        // unfiltered.
                        mListView.setAdapter(searchAdapter);
                    } else {
                        recycler_runinnglist.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        mListView.setAdapter(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A search row carries its product in hidden TextViews: id, price, quantity, description,
        // scheme JSON and the full product JSON. This handler reads them back, then either offers
        // an update when the product is already stored or opens the add dialog with a price worked
        // out from the scheme.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                boolean isSchemeAvailableFlag = false;
                try {
                    ArrayList<SchemeEntity> scheme_data_list = new ArrayList<>();
                    RobotoTextView search_text = view.findViewById(R.id.search_text);
                    TextView productId = view.findViewById(R.id.productId);
                    TextView productPrice = view.findViewById(R.id.productPrice);
                    TextView productQuantity = view.findViewById(R.id.productQuantity);
                    TextView productDescription = view.findViewById(R.id.productDescription);
                    TextView manufacturerName = view.findViewById(R.id.manufacturerName);
                    TextView MedicineType = view.findViewById(R.id.MedicineType);
                    TextView scheme_tv = view.findViewById(R.id.scheme_tv_hide);
                    TextView product_entity_tv = view.findViewById(R.id.product_entity);

                    String product_name = search_text.getText().toString();
                    String id = productId.getText().toString();
                    productPriceText = productPrice.getText().toString();
                    String quantity = productQuantity.getText().toString();
                    String description = productDescription.getText().toString();
                    String manufacturer_name = manufacturerName.getText().toString();
                    String medicine_type = MedicineType.getText().toString();
                    String scheme = scheme_tv.getText().toString();
                    String product_entity = product_entity_tv.getText().toString();

                    // The scheme flag is true only when the scheme text is non-blank and parses to
                    // a non-empty list. Otherwise scheme_data_list stays the empty list created
                    // above, which the pricing below treats as "no scheme".
                    if (!StringUtils.isBlank(scheme)) {
                        Type listType = new TypeToken<ArrayList<SchemeEntity>>() {
                        }.getType();
                        scheme_data_list = gson.fromJson(scheme, listType);
                        if (scheme_data_list.size() > 0) {
                            isSchemeAvailableFlag = true;
                        } else {
                            isSchemeAvailableFlag = false;
                        }
                    } else {
                        isSchemeAvailableFlag = false;
                    }
                    final boolean finalIsSchemeAvailable = isSchemeAvailableFlag;
                    // The full product parsed here supplies MaxRetailPrice for the starting price
                    // and ProductId for any reward row that addToRunningListDialog builds.
                    final CategoryProductEntity finalProduct_entity = gson.fromJson(product_entity, CategoryProductEntity.class);
                    boolean isProductExists;
                    // When the stored-product lookup fails, the adding spinner is closed and the
                    // click is dropped without opening either dialog.
                    try {
                        isProductExists = dbHelper.CheckProductExists(productId.getText().toString());
                    } catch (Exception e) {
                        if (progressDialog_adding != null) {
                            progressDialog_adding.dismiss();
                        }
                        e.printStackTrace();
                        return;
                    }
                    // A product already in the store gets a confirmation dialog with its button
                    // relabelled UPDATE, and it is never added a second time from search.
                    if (isProductExists) {
                        try {
                            final ArrayList<SchemeEntity> schemeEntities = new ArrayList<>();
                            final ProductEntity dbproduct = dbHelper.getProductMainId(productId.getText().toString());
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.setContentView(R.layout.delete_dialog);
                            final TextView text = dialog.findViewById(R.id.delete_text);
                            final TextView ok_tv = dialog.findViewById(R.id.ok_tv);
                            TextView cancel_tv = dialog.findViewById(R.id.cancel_tv);

                            ok_tv.setText("UPDATE");

                            text.setText("Product already exist in running list. Do you want to update?");
                            // These TextViews are never placed on screen. They carry the stored
                            // quantity, price and description into updateProduct, which reads
                            // quantity_hide, price_hide and description_tv through getText.
                            // Passing null for the row price view sends UpdateRunningItem down its
                            // branch for callers with no list row.
                            final TextView quantityTv = new TextView(getActivity());
                            quantityTv.setText(dbproduct.Quantity + "");
                            final TextView priceTv = new TextView(getActivity());
                            priceTv.setText(dbproduct.Price + "");
                            final TextView descriptionTv = new TextView(getActivity());
                            descriptionTv.setText(dbproduct.Product.ShortDescription + "");
                            ok_tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The scheme flag and the scheme both come from the stored
                                    // product.
                                    updateProduct(dbproduct, null, null, priceTv, quantityTv, descriptionTv, dbproduct.IsPrioritize, dbproduct.Scheme != null, dbproduct.Scheme);
                                    dialog.dismiss();
                                }
                            });

                            cancel_tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //check wheather the product is having scheme or not
                        try {
                            // Works out the dialog's starting total. Without a usable scheme
                            // quantity it is the single-unit MaxRetailPrice. With one, it is that
                            // price times the scheme quantity, so the dialog opens at the smallest
                            // amount that qualifies for the scheme.
                            double quantity_price = 0.00;

                            // A one-element array, starting at one unit. When the first scheme
                            // entry has a Quantity, that value replaces it and becomes both the
                            // starting quantity and the reward threshold.
                            final String[] schemeQuantity = {"1"};
                            if (scheme_data_list == null) {
                                quantity_price = Double.parseDouble(finalProduct_entity.MaxRetailPrice);
                            } else if (scheme_data_list.size() > 0) {
                                // With MaxRetailPrice "12.5" and a scheme Quantity of "4",
                                // quantity_price is 50.0 and the starting quantity is "4". The
                                // dialog then divides back to a unit price of 12.5.
                                if (!StringUtils.isBlank(scheme_data_list.get(0).Quantity)) {
                                    // with in scheme
                                    quantity_price = Double.parseDouble(finalProduct_entity.MaxRetailPrice) * Integer.parseInt(scheme_data_list.get(0).Quantity);
                                    schemeQuantity[0] = String.valueOf(scheme_data_list.get(0).Quantity);
                                } else {
                                    // without scheme
                                    quantity_price = Double.parseDouble(finalProduct_entity.MaxRetailPrice);
                                }
                            } else {
                                // without scheme
                                quantity_price = Double.parseDouble(finalProduct_entity.MaxRetailPrice);
                            }
                            // schemeQuantity[0] is passed twice: once as the starting quantity and
                            // once as the threshold at or above which the add dialog attaches the
                            // reward row.
                            addToRunningListDialog(getActivity(), schemeQuantity[0], product_name, String.valueOf(quantity_price), id, description, isSchemeAvailableFlag, scheme_data_list, finalProduct_entity, schemeQuantity[0]);
                        } catch (Exception e) {
                            if (progressDialog_adding != null) {
                                progressDialog_adding.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        plus_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Two spinners. progressDialog covers loading the list. progressDialog_adding is shared by
        // the add and update paths and is dismissed by their callbacks.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog_adding = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading products..");
        medicineEntities = new ArrayList<>();

        // From here on, setup runs inside a try. An exception is printed and the view is still
        // returned with whatever had been wired by then.
        try {
            if (MedicineType.equalsIgnoreCase("Approved")) {
                add_medicine.setVisibility(View.GONE);
            } else {
                // Swipe gestures on list rows are enabled only in running mode, where rows can be
                // edited or deleted. The approved list is read-only here.
                mCallback = new ItemTouchHelperCallback();
                mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
                mItemTouchHelper.attachToRecyclerView(recycler_runinnglist);

                add_medicine.setVisibility(View.VISIBLE);
            }

            // Back first closes an open search panel, in the same way as the add button. Only when
            // the panel is closed is the press passed to the activity.
            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (search_linear.getVisibility() == View.VISIBLE) {
                        plus_iv.setImageResource(R.drawable.ic_add_white_24dp);
                        search_linear.setVisibility(View.GONE);
                        search_editText.setText("");
                        recycler_runinnglist.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        if (productEntities != null) {
                            if (productEntities.size() > 0) {
                                empty_relative.setVisibility(View.GONE);
                            } else {
                                empty_relative.setVisibility(View.VISIBLE);
                            }
                        }
                        closeKeyboard(search_editText);
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            });

            swipeContainer = rootView.findViewById(R.id.pullToRefresh);
            // Pull-to-refresh requests the full list with tick 0, so the callback clears
            // productEntities and replaces it instead of appending. When offline it toasts and
            // stops the refresh indicator, which would otherwise keep spinning.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (mainActivity.isInternetConnected(getActivity())) {
                        progressDialog.show();
                        ProductEntity productEntity = new ProductEntity();
                        productEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                        productEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                        productEntity.LastUpdatedTimeTicks = 0;
                        GetRunningListItems(productEntity);
                    } else {
                        Toast.makeText(getActivity(), "Check internet connection", Toast.LENGTH_SHORT).show();
                        swipeContainer.setRefreshing(false);
                    }
                }
            });

            // The stored rows are chosen by mode: approved orders or running orders.
            if (MedicineType.equalsIgnoreCase("Approved")) {
                title.setText(getString(R.string.approved_medicine));
                productEntities = dbHelper.getApprovedOrders();
            } else {
                title.setText(getString(R.string.running_medicine));
                productEntities = dbHelper.getRunningOrders();
            }

            // Sorting newest CreatedDate first before setAdapter matters because setAdapter's name
            // deduplication keeps the first row of each name, which is then the newest one.
            Collections.sort(productEntities, new StringDateComparator());

            setAdapter(productEntities);

            // Loads the search catalog, first from the database and then from the server, while
            // the stored rows are already on screen.
            new CustomTask().execute();

            // When online, the list is fetched again. The blocking spinner appears only when no
            // stored rows exist, so a cached list stays usable while the response is awaited.
            if (mainActivity.isInternetConnected(getActivity())) {
                if (productEntities.size() <= 0) {
                    progressDialog.show();
                }
                ProductEntity productEntity = new ProductEntity();
                productEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                productEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                productEntity.LastUpdatedTimeTicks = 0;
                GetRunningListItems(productEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Toggles rather than shows: if the keyboard is already up, this call hides it. Opening the
     * panel therefore relies on the keyboard being down at that moment.
     */
    public void openKeyboad(EditText edittext) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(edittext.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Hides the keyboard from the window of the given field, whichever view currently holds focus.
     */
    public void closeKeyboard(EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Formats the current instant in UTC using the caller's pattern. A new SimpleDateFormat is
     * made per call, so no instance is shared between calls or threads. An invalid pattern throws
     * IllegalArgumentException.
     */
    public static String GetUTCdatetimeAsString(String Format) {
        final SimpleDateFormat sdf = new SimpleDateFormat(Format);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String utcTime = sdf.format(new Date());

        return utcTime;
    }

    /*
     * GET THE RESPONSE AND SET TO ADAPTER
     * */
    public void setAdapter(final ArrayList<ProductEntity> productEntities) {
        try {

            List<ProductEntity> product_entities_new = new ArrayList<>();
            if (MedicineType.equalsIgnoreCase("Approved")) {

                // The approved view keeps only rows whose IsDelivered is "false", ignoring case. A
                // null IsDelivered throws, and the catch at the end leaves the view unchanged.
                for (int i = 0; i < productEntities.size(); i++) {
                    if (productEntities.get(i).IsDelivered.equalsIgnoreCase("false")) {
                        product_entities_new.add(productEntities.get(i));
                    }
                }

                // The count shows the undelivered rows. For example, three approved rows with one
                // delivered give "( 2 )".
                count_number.setText("( " + product_entities_new.size() + " )");

                if (product_entities_new.size() > 0) {
                    HashMap<String, List<ProductEntity>> dateCollection = null;
                    dateCollection = groupDataIntoHashMap(product_entities_new);

                    // HashMap keys come back in no set order, so slot headers can appear in any
                    // order. Within each slot the rows stay newest first because
                    // groupDataIntoHashMap sorted them before grouping.
                    for (String date : dateCollection.keySet()) {
                        DateItem dateItem = new DateItem();
                        dateItem.setDate(date);

                        consolidatedList.add(dateItem);

                        for (ProductEntity productEntity : dateCollection.get(date)) {
                            GeneralItem generalItem = new GeneralItem();
                            generalItem.setProductEntity(productEntity);

                            consolidatedList.add(generalItem);
                        }
                    }

                    // A new adapter and layout manager are attached each time this runs. Later
                    // refreshes avoid this by refilling consolidatedList.
                    runningListAdapter = new RunningListAdapter(getActivity(), consolidatedList, MedicineType);
                    recycler_runinnglist.setHasFixedSize(true);
                    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                    llm.setOrientation(RecyclerView.VERTICAL);
                    recycler_runinnglist.setLayoutManager(llm);
                    recycler_runinnglist.setAdapter(runningListAdapter);
                    empty_relative.setVisibility(View.GONE);
                } else {
                    empty_relative.setVisibility(View.VISIBLE);
                }
            } else {

                // The running view drops rows that share a Product.Name: the TreeSet rejects a
                // name it already holds, so the first row of each name in list order is kept.
                // Every row needs a non-null Product with a Name, or the comparator throws and the
                // catch ends the method.
                ArrayList<ProductEntity> runningList = new ArrayList<>();
                Set<ProductEntity> mSet = new TreeSet<ProductEntity>(new CarComparator());

                for (ProductEntity element : productEntities) {
                    if (mSet.add(element)) {
                        runningList.add(element);
                    }
                }

                if (runningList.size() > 0) {
                    HashMap<String, List<ProductEntity>> dateCollection = null;
                    dateCollection = groupDataIntoHashMap(runningList);

                    for (String date : dateCollection.keySet()) {
                        DateItem dateItem = new DateItem();
                        dateItem.setDate(date);

                        consolidatedList.add(dateItem);

                        for (ProductEntity productEntity : dateCollection.get(date)) {
                            GeneralItem generalItem = new GeneralItem();
                            generalItem.setProductEntity(productEntity);

                            consolidatedList.add(generalItem);
                        }
                    }

                    runningListAdapter = new RunningListAdapter(getActivity(), consolidatedList, MedicineType);
                    recycler_runinnglist.setHasFixedSize(true);
                    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                    llm.setOrientation(RecyclerView.VERTICAL);
                    recycler_runinnglist.setLayoutManager(llm);
                    recycler_runinnglist.setAdapter(runningListAdapter);
                    runningListAdapter.notifyDataSetChanged();
                    empty_relative.setVisibility(View.GONE);
                } else {
                    empty_relative.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * FUNCTION TO GET RUNNING LIST ITEMS
     * */
    private void GetRunningListItems(ProductEntity product) {
        String jsonData = gson.toJson(product);
        try {
            Rx2AndroidNetworking.post("https://pharmacy-orders.example/api/GetRunningList")
                    .addJSONObjectBody(new JSONObject(jsonData)) // posting json
                    .addHeaders("Content-Type", "application/json")
                    .build()
                    .getJSONObjectObservable() // the JSONObject here is org.json.JSONObject
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable disposableObject) {
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            System.out.println("response..runninglist" + response.toString());
                            if (response != null) {
                                try {
                                    ProductEntity productEntity = gson.fromJson(response.toString(), ProductEntity.class);
                                    if (productEntity.Status.equalsIgnoreCase("Success")) {

                                        ArrayList<ProductEntity> products = productEntity.Response.RunningList;

                                        ArrayList<ProductEntity> products_new = new ArrayList<>();

                                        // Each returned row is visited twice over in one pass: the
                                        // scheme flag is mirrored, then the row is tested against
                                        // this mode's filter.
                                        for (int i = 0; i < products.size(); i++) {

                                            ProductEntity new_entity = products.get(i);

                                            // Mirrors the boolean scheme-benefit flag into the
                                            // string field as "true" or "false" for every returned
                                            // row before the list is stored, so the stored copy
                                            // carries it too.
                                            if (new_entity.IsSchemeBenifitProduct) {
                                                products.get(i).IsSchemeBenifitedProduct = "true";
                                            } else {
                                                products.get(i).IsSchemeBenifitedProduct = "false";
                                            }

                                            // Approved mode keeps approved rows whose OrderId is
                                            // "0". Running mode keeps unapproved rows that are not
                                            // scheme benefits, so reward rows are stored but never
                                            // listed in the running view.
                                            if (MedicineType.equalsIgnoreCase("Approved")) {
                                                if (new_entity.IsApproved.equalsIgnoreCase("true") && new_entity.OrderId.equalsIgnoreCase("0")) {
                                                    products_new.add(new_entity);
                                                }
                                            } else {
                                                if (new_entity.IsApproved.equalsIgnoreCase("false") && !new_entity.IsSchemeBenifitProduct) {
                                                    products_new.add(new_entity);
                                                }
                                            }

                                        }

                                        // The whole response is saved, including rows filtered out
                                        // above, so the database holds rows for both modes
                                        // whichever mode fetched them.
                                        dbHelper.AddUpdateProducts(products);

                                        // Both calls in this class send tick 0, so productEntities
                                        // is emptied and replaced by this response. A non-zero
                                        // tick would instead append to the rows already held.
                                        if (product.LastUpdatedTimeTicks == 0) {
                                            RunningListFragment.this.productEntities.clear();
                                        }

                                        RunningListFragment.this.productEntities.addAll(products_new);

                                        ArrayList<ProductEntity> runningList = new ArrayList<>();
                                        Set<ProductEntity> mSet = new TreeSet<ProductEntity>(new CarComparator());

                                        // Deduplicates by product name, keeping the first of each
                                        // name. The sort comes afterwards, so which duplicate
                                        // survives follows the order of productEntities, not the
                                        // dates.
                                        for (ProductEntity element : RunningListFragment.this.productEntities) {
                                            if (mSet.add(element)) {
                                                runningList.add(element);
                                            }
                                        }

                                        Collections.sort(runningList, new StringDateComparator());

                                        // With an adapter, consolidatedList is refilled in place
                                        // and the adapter is notified. Without one, setAdapter
                                        // builds the first adapter from this response's kept rows
                                        // and applies its own approved or name filter to them.
                                        if (runningListAdapter != null) {

                                            consolidatedList.clear();
                                            HashMap<String, List<ProductEntity>> dateCollection = null;
                                            dateCollection = groupDataIntoHashMap(runningList);

                                            for (String date : dateCollection.keySet()) {
                                                DateItem dateItem = new DateItem();
                                                dateItem.setDate(date);

                                                consolidatedList.add(dateItem);

                                                for (ProductEntity productEntity1 : dateCollection.get(date)) {
                                                    GeneralItem generalItem = new GeneralItem();
                                                    generalItem.setProductEntity(productEntity1);

                                                    consolidatedList.add(generalItem);
                                                }
                                            }

                                            runningListAdapter.notifyDataSetChanged();
                                            if (MedicineType.equalsIgnoreCase("Approved")) {
                                                // Here the count is the size of the
                                                // name-deduplicated list, whereas setAdapter counts
                                                // undelivered rows.
                                                count_number.setText("( " + runningList.size() + " )");
                                            }
                                        } else {
                                            setAdapter(products_new);
                                        }

                                        // The tick from the response is saved. The add and update
                                        // requests send it back as LastUpdatedTimeTicks.
                                        sharedPreferencesActivity.setProductsLastTimeTicks(productEntity.Response.LastUpdatedTimeTicks);
                                    }

                                    // After a parsed response, whatever its Status, the refresh
                                    // indicator stops and the spinner closes. A parse or
                                    // processing exception also closes the spinner and shows a
                                    // toast.
                                    if (swipeContainer != null) {
                                        swipeContainer.setRefreshing(false);
                                    }

                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    Toast.makeText(getActivity(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        // A network error closes the spinner and stops the refresh indicator
                        // without a message, leaving the rows already on screen.
                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();
                            progressDialog.dismiss();
                            swipeContainer.setRefreshing(false);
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
     * Sorts the given list in place, newest CreatedDate first, so the caller's list is reordered
     * too. It then buckets rows by ApprovedSlot. Rows with a null ApprovedSlot form a group of
     * their own under the null key, and its header gets a null date.
     */
    private HashMap<String, List<ProductEntity>> groupDataIntoHashMap(List<ProductEntity> listOfSlots) {

        Collections.sort(listOfSlots, new StringDateComparator());

        HashMap<String, List<ProductEntity>> groupedHashMap = new HashMap<String, List<ProductEntity>>();

        for (ProductEntity productEntity : listOfSlots) {

            String hashMapKey = productEntity.ApprovedSlot;
            // The first row of a slot creates that slot's list, and later rows are appended, so
            // each bucket keeps the newest-first order of the sort.
            if (groupedHashMap.containsKey(hashMapKey)) {
                // The key is already in the HashMap; add the pojo object
                // against
                // the existing key.
                groupedHashMap.get(hashMapKey).add(productEntity);
            } else {
                // The key is not there in the HashMap; create a new key-value pair
                List<ProductEntity> list = new ArrayList<ProductEntity>();
                list.add(productEntity);
                groupedHashMap.put(hashMapKey, list);
            }
        }

        return groupedHashMap;
    }

    /**
     * Orders rows by CreatedDate, newest first: rhs is compared with lhs, so a row created an hour
     * later sorts ahead. The format instance belongs to this comparator object, and each sort site
     * creates its own.
     */
    class StringDateComparator implements Comparator<ProductEntity> {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        /**
         * An unparseable CreatedDate compares as equal to anything, and Collections.sort is
         * stable, so such rows keep their relative order. A null CreatedDate throws
         * NullPointerException rather than ParseException and propagates to the caller's catch.
         */
        public int compare(ProductEntity lhs, ProductEntity rhs) {
            try {
                return dateFormat.parse(rhs.CreatedDate).compareTo(dateFormat.parse(lhs.CreatedDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Tests whether a time of day lies strictly inside a window. Start and end are parsed as
     * "HH:mm", and the current time must carry seconds as "HH:mm:ss", or ParseException reaches
     * the caller. All three land on the same base day, so only the times of day are compared.
     */
    public static boolean isTimeBetweenTwoTime(String argStartTime,
                                               String argEndTime, String argCurrentTime) throws ParseException {
        Date startTime = new SimpleDateFormat("HH:mm").parse(argStartTime);
        Date endTime = new SimpleDateFormat("HH:mm").parse(argEndTime);
        Date currentTime = new SimpleDateFormat("HH:mm:ss").parse(argCurrentTime);

        // Both bounds are exclusive and the window does not wrap past midnight. For example,
        // "09:00", "17:00", "12:30:00" gives true; "09:00:00" gives false because it is not after
        // the start; and "22:00", "02:00" gives false for every time.
        if (startTime.before(currentTime) && endTime.after(currentTime)) {
            System.out.println("Yes time between");

            return true;
        } else {
            return false;
        }
    }

    /**
     * Calls getItemList with the given text on the UI thread once the delay has passed. Each call
     * starts a new Timer, so repeated calls within the delay each fire on their own instead of
     * resetting one countdown.
     */
    public void editboxTypeStopDetect(final String userinput, long input_delay_timeout_miliseconds) {
        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            getItemList(userinput);
                        }
                    });
                }
            }, input_delay_timeout_miliseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the add request built by addToRunningListDialog. On a Success response whose first row
     * has a Product, it closes the search panel, stores the rows, appends those matching this mode
     * and regroups the list, then closes the spinner and the add dialog. The request yields a
     * single response, so debounce and distinctUntilChanged each have at most one item to pass.
     */
    private void AddItemstoRunningList(ProductEntity productEntity_info, Dialog dialog) {
        String jsonData = gson.toJson(productEntity_info);
        try {
            Rx2AndroidNetworking.post("https://pharmacy-orders.example/api/AddRunningList")
                    .addJSONObjectBody(new JSONObject(jsonData)) // posting json
                    .addHeaders("Content-Type", "application/json")
                    .build()
                    .getJSONObjectObservable() // the JSONObject here is org.json.JSONObject
                    .subscribeOn(Schedulers.io())
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable disposableObject) {
                        }

                        @Override
                        public void onNext(JSONObject response) {

                            if (response != null) {
                                try {
                                    ProductEntity productEntity = gson.fromJson(response.toString(), ProductEntity.class);
                                    if (productEntity.Status.equalsIgnoreCase("Success")) {

                                        ArrayList<ProductEntity> products = productEntity.Response.RunningList;

                                        // An empty RunningList makes get(0) throw. The catch then
                                        // shows a toast and closes the spinner, and the add dialog
                                        // stays open.
                                        if (products.get(0).Product != null) {

                                            // On success the search panel closes as it does from
                                            // the add button. Clearing the text also makes the
                                            // search watcher restore the recycler and detach the
                                            // search adapter.
                                            recycler_runinnglist.setVisibility(View.VISIBLE);
                                            mListView.setVisibility(View.GONE);
                                            plus_iv.setImageResource(R.drawable.ic_add_white_24dp);
                                            search_linear.setVisibility(View.GONE);
                                            search_editText.setText("");
                                            Toast.makeText(getActivity(), "Product added to running list", Toast.LENGTH_SHORT).show();

                                            dbHelper.AddUpdateProducts(products);

                                            ArrayList<ProductEntity> products_new = new ArrayList<>();

                                            for (int i = 0; i < products.size(); i++) {

                                                // The rows are filtered by IsApproved only. Unlike
                                                // GetRunningListItems, there is no OrderId or
                                                // scheme-benefit test here.
                                                if (MedicineType.equalsIgnoreCase("Approved")) {
                                                    if (products.get(i).IsApproved.equalsIgnoreCase("true")) {
                                                        products_new.add(products.get(i));
                                                    }
                                                } else {
                                                    if (products.get(i).IsApproved.equalsIgnoreCase("false")) {
                                                        products_new.add(products.get(i));
                                                    }
                                                }
                                            }

                                            // New rows are appended after the existing ones. In
                                            // the deduplication below, a product name already
                                            // listed keeps its old row, and the new entity is left
                                            // out of the display, though it stays in
                                            // productEntities and in the store.
                                            RunningListFragment.this.productEntities.addAll(products_new);

                                            ArrayList<ProductEntity> runningList = new ArrayList<>();
                                            Set<ProductEntity> mSet = new TreeSet<ProductEntity>(new CarComparator());

                                            for (ProductEntity element : productEntities) {
                                                if (mSet.add(element)) {
                                                    runningList.add(element);
                                                }
                                            }

                                            Collections.sort(runningList, new StringDateComparator());

                                            if (runningListAdapter != null) {

                                                consolidatedList.clear();
                                                HashMap<String, List<ProductEntity>> dateCollection = null;
                                                dateCollection = groupDataIntoHashMap(runningList);

                                                for (String date : dateCollection.keySet()) {
                                                    DateItem dateItem = new DateItem();
                                                    dateItem.setDate(date);

                                                    consolidatedList.add(dateItem);

                                                    for (ProductEntity productEntity1 : dateCollection.get(date)) {
                                                        GeneralItem generalItem = new GeneralItem();
                                                        generalItem.setProductEntity(productEntity1);

                                                        consolidatedList.add(generalItem);
                                                    }
                                                }

                                                runningListAdapter.notifyDataSetChanged();
                                            } else {
                                                // setAdapter receives only this response's kept
                                                // rows, and only when no adapter existed yet, that
                                                // is when the list was empty before this add.
                                                setAdapter(products_new);
                                            }

                                            // The add dialog closes only on success with a
                                            // Product. The other outcomes leave it open for
                                            // another try.
                                            if (progressDialog_adding != null) {
                                                progressDialog_adding.dismiss();
                                            }
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        } else {
                                            Toast.makeText(getActivity(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                            if (progressDialog_adding != null) {
                                                progressDialog_adding.dismiss();
                                            }
                                        }
                                        recycler_runinnglist.setVisibility(View.VISIBLE);
                                    } else {
                                        Toast.makeText(getActivity(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                    progressDialog_adding.dismiss();
                                }
                            }
                        }

                        // A network error shows a toast and closes the spinner. The add dialog
                        // stays open with its values.
                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();
                            Toast.makeText(getActivity(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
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
     * Posts an edit request and picks one of three outcomes from it. A first detail with Quantity
     * "0" is handled as a delete and rebuilds the list. The isInitialisingCart flag stores the
     * rows and purges zero-quantity rows. Any other request is an edit that refreshes the given
     * row views, or only the store when product_price is null. The four row TextViews may be null.
     * onCompleteDialog is the caller's own spinner, closed on completion or error.
     */
    private void UpdateRunningItem(ProductEntity productEntity_info, Dialog dialog, TextView product_price, TextView product_quantity, TextView price_hide, TextView quantity_hide, boolean isInitialisingCart, ProgressDialog onCompleteDialog) {
        String jsonData = gson.toJson(productEntity_info);
        try {
            Rx2AndroidNetworking.post("https://pharmacy-orders.example/api/UpdateRunningList")
                    .addJSONObjectBody(new JSONObject(jsonData)) // posting json
                    .addHeaders("Content-Type", "application/json")
                    .build()
                    .getJSONObjectObservable() // the JSONObject here is org.json.JSONObject
                    .subscribeOn(Schedulers.io())
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable disposableObject) {
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            if (response != null) {
                                try {
                                    ProductEntity productEntity = gson.fromJson(response.toString(), ProductEntity.class);
                                    if (productEntity.Status.equalsIgnoreCase("Success")) {
                                        // The check is written as "0".equals so that a null
                                        // Quantity falls through to the other branches instead of
                                        // throwing.
                                        if ("0".equals(productEntity_info.ProductDetail.get(0).Quantity)) {

                                            ArrayList<ProductEntity> products = productEntity.Response.RunningList;

                                            ArrayList<ProductEntity> products_new = new ArrayList<>();

                                            for (int i = 0; i < products.size(); i++) {

                                                ProductEntity new_entity = products.get(i);

                                                // The scheme flag is mirrored and the rows are
                                                // filtered per mode exactly as in
                                                // GetRunningListItems, so a delete leaves the same
                                                // set of rows a refresh would.
                                                if (new_entity.IsSchemeBenifitProduct) {
                                                    products.get(i).IsSchemeBenifitedProduct = "true";
                                                } else {
                                                    products.get(i).IsSchemeBenifitedProduct = "false";
                                                }

                                                if (MedicineType.equalsIgnoreCase("Approved")) {
                                                    if (new_entity.IsApproved.equalsIgnoreCase("true") && new_entity.OrderId.equalsIgnoreCase("0")) {
                                                        products_new.add(new_entity);
                                                    }
                                                } else {
                                                    if (new_entity.IsApproved.equalsIgnoreCase("false") && !new_entity.IsSchemeBenifitProduct) {
                                                        products_new.add(new_entity);
                                                    }
                                                }

                                            }

                                            dbHelper.AddUpdateProducts(products);
                                            // The delete runs after the response is saved, so it
                                            // has the last word on that Id in the store.
                                            dbHelper.deleteProduct(productEntity_info.ProductDetail.get(0).Id);

                                            // deleteProduct sends tick 0, so productEntities is
                                            // replaced by the response rows here rather than
                                            // extended.
                                            if (productEntity_info.LastUpdatedTimeTicks == 0) {
                                                RunningListFragment.this.productEntities.clear();
                                            }

                                            RunningListFragment.this.productEntities.addAll(products_new);
                                            try {
                                                ArrayList<ProductEntity> runningList = new ArrayList<>();
                                                Set<ProductEntity> mSet = new TreeSet<ProductEntity>(new CarComparator());

                                                for (ProductEntity element : RunningListFragment.this.productEntities) {
                                                    if (mSet.add(element)) {
                                                        runningList.add(element);
                                                    }
                                                }

                                                Collections.sort(runningList, new StringDateComparator());

                                                // Without an adapter, nothing is rebuilt. Only the
                                                // empty placeholder below follows the size of
                                                // productEntities.
                                                if (runningListAdapter != null) {

                                                    consolidatedList.clear();
                                                    HashMap<String, List<ProductEntity>> dateCollection = null;
                                                    dateCollection = groupDataIntoHashMap(runningList);

                                                    for (String date : dateCollection.keySet()) {
                                                        DateItem dateItem = new DateItem();
                                                        dateItem.setDate(date);

                                                        consolidatedList.add(dateItem);

                                                        for (ProductEntity productEntity1 : dateCollection.get(date)) {
                                                            GeneralItem generalItem = new GeneralItem();
                                                            generalItem.setProductEntity(productEntity1);

                                                            consolidatedList.add(generalItem);
                                                        }
                                                    }

                                                    runningListAdapter.notifyDataSetChanged();
                                                }

                                                if (productEntities.size() > 0) {
                                                    empty_relative.setVisibility(View.GONE);
                                                } else {
                                                    empty_relative.setVisibility(View.VISIBLE);
                                                }
                                                Toast.makeText(getActivity(), "Product Deleted", Toast.LENGTH_SHORT).show();

                                                // The page refresh sits in its own try, so a failure
                                                // there still lets the dialogs below be dismissed.
                                                try {
                                                    FlipTabLayoutActivity.flipTabLayoutActivity.refreshRunning();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else if (isInitialisingCart) {
                                            // This branch changes only the store. The list views
                                            // on screen are left untouched.
                                            ArrayList<ProductEntity> products = productEntity.Response.RunningList;

                                            dbHelper.AddUpdateProducts(products);

                                            // drop stored items whose quantity went to zero
                                            ArrayList<ProductEntity> allProducts = dbHelper.getRunningOrders();
                                            for (int i = 0; i < allProducts.size(); i++) {
                                                if (allProducts.get(i).Quantity.equalsIgnoreCase("0")) {
                                                    dbHelper.deleteProduct(allProducts.get(i).Id);
                                                }
                                            }
                                        } else {
                                            // A null product_price means the caller has no list
                                            // row to refresh, e.g. the update started from search.
                                            if (product_price == null) {
                                                // no row views to update, the pages are rebuilt below
                                                ArrayList<ProductEntity> products = productEntity.Response.RunningList;
                                                dbHelper.AddUpdateProducts(products);
                                                Toast.makeText(getActivity(), "Product Updated", Toast.LENGTH_SHORT).show();
                                            } else {
                                                //update running list with UI
                                                product_price.setText(sharedPreferencesActivity.getCurrency() + " " + productEntity_info.ProductDetail.get(0).Price);
                                                // The hidden views get the raw price and quantity,
                                                // without the currency or " (Qty)" text, because
                                                // updateProduct reads them back with getText to fill
                                                // in the next edit.
                                                price_hide.setText(productEntity_info.ProductDetail.get(0).Price + "");
                                                product_quantity.setText(productEntity_info.ProductDetail.get(0).Quantity + " (Qty)");
                                                quantity_hide.setText(productEntity_info.ProductDetail.get(0).Quantity + "");

                                                ArrayList<ProductEntity> products = productEntity.Response.RunningList;
                                                dbHelper.AddUpdateProducts(products);
                                                Toast.makeText(getActivity(), "Product Updated", Toast.LENGTH_SHORT).show();
                                            }
                                            // The pages are rebuilt from the store, as after a delete.
                                            try {
                                                FlipTabLayoutActivity.flipTabLayoutActivity.refreshRunning();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // The caller's spinner, the edit dialog and the adding
                                        // spinner are all closed only when Status is Success.
                                        // Other statuses leave them showing.
                                        if (onCompleteDialog != null) {
                                            onCompleteDialog.dismiss();
                                        }
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        if (progressDialog_adding != null) {
                                            progressDialog_adding.dismiss();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        // A network error shows a toast and closes both spinners. The edit dialog
                        // itself stays open, so the values can be sent again.
                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();
                            Toast.makeText(getActivity(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                            if (onCompleteDialog != null) {
                                onCompleteDialog.dismiss();
                            }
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
     * Asks for confirmation, then deletes by sending the row with Quantity "0" through
     * UpdateRunningItem. When the row had a scheme and a reward row is given, the reward is zeroed
     * in the same request. The confirmation dialog and a new spinner are passed along, and a
     * successful response closes both.
     */
    public void deleteProduct(final ProductEntity productEntity, final boolean isSchemeAvialable, final SchemeEntity scheme_selected_entity, final ProductEntity selected_reward_entity) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.delete_dialog);
        final TextView ok_tv = dialog.findViewById(R.id.ok_tv);
        final TextView cancel_tv = dialog.findViewById(R.id.cancel_tv);
        mainActivity.setTextColor(getActivity(), ok_tv);
        mainActivity.setTextColor(getActivity(), cancel_tv);

        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setMessage("Deleting product..");
                progress.setCanceledOnTouchOutside(false);
                progress.show();
                try {
                    ArrayList<ProductEntity> array_productEntities = new ArrayList<>();

                    ProductEntity productEntity_new = new ProductEntity();
                    productEntity_new.ProductId = productEntity.Product.ProductId;
                    productEntity_new.Price = productEntity.Price;
                    productEntity_new.Id = productEntity.Id;
                    // Quantity "0" on the first detail is what sends UpdateRunningItem down its
                    // delete branch, so the main row must stay first in the list.
                    productEntity_new.Quantity = "0";

                    if (isSchemeAvialable && selected_reward_entity != null) {
                        ProductEntity reward = new ProductEntity();
                        reward.ProductId = selected_reward_entity.ProductId;
                        reward.Id = selected_reward_entity.Id;
                        reward.Quantity = "0";
                        // The reward's price is its MaxRetailPrice times the scheme quantity. For
                        // example, "20" and a scheme Quantity of "3" give "60.0".
                        double offer_quantity = Integer.parseInt(scheme_selected_entity.Quantity);
                        double offer_price = Double.parseDouble(selected_reward_entity.MaxRetailPrice);
                        offer_price = offer_price * offer_quantity;
                        reward.Price = String.valueOf(offer_price);
                        reward.MaxRetailPrice = String.valueOf(offer_price);

                        array_productEntities.add(productEntity_new);
                        array_productEntities.add(reward);
                    } else {
                        array_productEntities.add(productEntity_new);
                    }

                    ProductEntity productEntity_info = new ProductEntity();
                    productEntity_info.DistributorId = AppConstant.DISTRIBUTOR_ID;
                    productEntity_info.PharmacyId = sharedPreferencesActivity.getUserId();
                    // Tick 0 makes the delete callback clear productEntities and rebuild the list
                    // from the response alone.
                    productEntity_info.LastUpdatedTimeTicks = 0;
                    productEntity_info.ProductDetail = array_productEntities;

                    UpdateRunningItem(productEntity_info, dialog, null, null, null, null, false, progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        dialog.show();

    }

    /**
     * Opens an edit dialog prefilled straight from product_info, without reading any hidden row
     * views. Its unit price is the stored Price over the stored Quantity. Confirming posts through
     * UpdateRunningItem with the row views, so a Success response rewrites them.
     */
    public void updateProductDuplicate(final ProductEntity product_info, final TextView product_price, final TextView product_quantity, final TextView price_hide, final TextView quantity_hide, final TextView description_tv) {

        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.update_product);

            bottom_layout = dialog.findViewById(R.id.bottom_layout);
            final ImageView edit_imageView = dialog.findViewById(R.id.edit_imageView);
            ImageView close_quantity = dialog.findViewById(R.id.close_quantity);

            final LinearLayout quantity_edittext_layout = dialog.findViewById(R.id.quantity_edittext_layout);
            final LinearLayout add_remove_layout = dialog.findViewById(R.id.add_remove_layout);
            final EditText quantity_edittext = dialog.findViewById(R.id.quantity_edittext);

            final RelativeLayout add_to_running_list = dialog.findViewById(R.id.add_to_running_list);
            final RelativeLayout plus_relative = dialog.findViewById(R.id.plus_layout);
            final RelativeLayout minus_relative = dialog.findViewById(R.id.minus_layout);
            final EditText quantity_tv = dialog.findViewById(R.id.quantity_tv);
            final CheckBox priority_checkbox = dialog.findViewById(R.id.priority_checkbox);
            TextView search_tv = dialog.findViewById(R.id.search_tv);
            TextView description_tv1 = dialog.findViewById(R.id.description_tv);
            final TextView product_id = dialog.findViewById(R.id.product_id);
            final TextView price_tv = dialog.findViewById(R.id.price_tv);
            TextView scheme_name_tv = dialog.findViewById(R.id.slot_time_tv);
            final TextView id = dialog.findViewById(R.id.id);

            final TextView price_tv2 = dialog.findViewById(R.id.price_tv2);
            ImageView close_icon = dialog.findViewById(R.id.search_close);
            RelativeLayout main_layout = dialog.findViewById(R.id.layout);
            RelativeLayout quantity_relatve = dialog.findViewById(R.id.linear1);
            RelativeLayout price_relative = dialog.findViewById(R.id.linear2);

            scheme_name_tv.setVisibility(View.GONE);

            mainActivity.setStrokebg(getActivity(), main_layout);
            mainActivity.setFullCornerLayout(getActivity(), add_to_running_list);
            mainActivity.setFullCornerStrokeLayout(getActivity(), quantity_relatve);
            mainActivity.setFullCornerStrokeLayout(getActivity(), price_relative);

            price_tv2.setText(sharedPreferencesActivity.getCurrency() + " ");

            if (StringUtils.isBlank(product_info.Product.ShortDescription)) {
                description_tv1.setVisibility(View.GONE);
            } else {
                description_tv1.setText(product_info.Product.ShortDescription);
            }

            edit_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    add_remove_layout.setVisibility(View.GONE);
                    quantity_edittext_layout.setVisibility(View.VISIBLE);
                }
            });

            close_quantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    add_remove_layout.setVisibility(View.VISIBLE);
                    quantity_edittext_layout.setVisibility(View.GONE);
                }
            });

            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // The quantity field and the manual-entry field both start from the stored Quantity. A
            // null value shows as the text "null".
            quantity_edittext.setText(product_info.Quantity + "");
            quantity_tv.setText(product_info.Quantity + "");
            search_tv.setText(product_info.Product.Name + "");
            product_id.setText(product_info.Product.ProductId + "");

            if (StringUtils.isBlank(product_info.Price)) {
                price_tv.setText(0 + "");
            } else {
                price_tv.setText(product_info.Price + "");
            }

            id.setText(product_info.Id + "");

            // Price and Quantity must both parse. A blank Price shows "0" above but then fails
            // parseDouble, and the catch ends the method before the dialog is shown. A Quantity of
            // 0 does not throw: the double division yields Infinity.
            final double price = Double.parseDouble(product_info.Price);
            final int quantity = Integer.parseInt(product_info.Quantity);

            // One-element arrays so the anonymous listeners can read the values. For example,
            // Price "90" and Quantity "3" give a unit price of 30.0.
            final double[] dPrice = {price / quantity};
            final String[] productPriceText = {String.valueOf(dPrice[0])};

            quantity_tv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    double total_price = 0;
                    try {
                        // Each edit of quantity_tv reprices it. For example, 30.0 times 4 shows
                        // "120", and 10.5 times 3 shows "31.5". DecimalFormat "##.##" keeps at
                        // most two decimals, drops trailing zeros and uses the default locale's
                        // separator.
                        if (quantity_tv.getText().toString().length() >= 1) {
                            productPriceText[0] = String.valueOf(dPrice[0]);
                            int quantity = Integer.parseInt(quantity_tv.getText().toString());
                            total_price = Double.valueOf(productPriceText[0]) * quantity;
                            try {
                                DecimalFormat df = new DecimalFormat("##.##");
                                String formate = df.format(total_price);
                                price_tv.setText("" + formate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Plus adds one and reprices. Setting quantity_tv also fires the watcher, which writes
            // the same price again.
            plus_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        double total_price = 0;

                        try {
                            if (StringUtils.isBlank(productPriceText[0])) {
                                Toast.makeText(getActivity(), "Add product.", Toast.LENGTH_SHORT).show();
                            } else {
                                int quantity = Integer.valueOf(quantity_tv.getText().toString().trim());
                                double price = Double.valueOf(productPriceText[0]);
                                total_price = price * (quantity + 1);
                                try {
                                    DecimalFormat df = new DecimalFormat("##.##");
                                    String formate = df.format(total_price);
                                    price_tv.setText("" + formate);
                                    quantity_tv.setText(quantity + 1 + "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            minus_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        double total_price = 0;

                        try {
                            if (StringUtils.isBlank(productPriceText[0])) {
                                Toast.makeText(getActivity(), "Add product.", Toast.LENGTH_SHORT).show();
                            } else {
                                int quantity_item = Integer.valueOf(quantity_tv.getText().toString().trim());
                                // Minus stops at 1: a quantity of 1 or less is left unchanged, so
                                // the buttons never reach 0.
                                if (quantity_item > 1) {
                                    double price = Double.valueOf(productPriceText[0]);
                                    total_price = price * (quantity_item - 1);
                                    try {
                                        quantity_tv.setText(quantity_item - 1 + "");
                                        DecimalFormat df = new DecimalFormat("##.##");
                                        String formate = df.format(total_price);
                                        price_tv.setText("" + formate);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The quantity comes from the manual field when it is showing, otherwise from
            // quantity_tv. The price sent is whatever price_tv shows, which the watcher worked out
            // from quantity_tv, not from a value typed in the manual field.
            add_to_running_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String quantity = "1";
                        if (quantity_edittext_layout.getVisibility() == View.VISIBLE) {
                            quantity = quantity_edittext.getText().toString();
                        } else {
                            quantity = quantity_tv.getText().toString();
                        }

                        ProductEntity productEntity = new ProductEntity();
                        ProductEntity productEntity_new = new ProductEntity();

                        productEntity_new.Price = price_tv.getText().toString();
                        productEntity_new.Quantity = quantity;
                        productEntity_new.ProductId = product_id.getText().toString();

                        if (priority_checkbox.isChecked()) {
                            productEntity_new.IsPrioritize = "true";
                        } else {
                            productEntity_new.IsPrioritize = "false";
                        }

                        // With no slots the string stays null, and only the printing below is
                        // skipped.
                        String newDateString = null;
                        // Finds the next delivery slot. For each "HH:mm" slot, only the hour is
                        // kept and set on today. The first slot still ahead of now is taken.
                        // Otherwise the string holds tomorrow at the first slot's hour. For
                        // example, with slots "10:00" and "16:00", 13:20 picks today at 4 PM and
                        // 17:00 picks tomorrow at 10 AM. Minutes are ignored, and slots must be in
                        // ascending order for this to find the earliest one.
                        for (int i = 0; i < distributorModel.TimeSlots.size(); i++) {

                            final String OLD_FORMAT = "HH:mm";
                            final String NEW_FORMAT = "dd/MMM/yyyy hh a";

                            String oldDateString = distributorModel.TimeSlots.get(i);

                            SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
                            Date d = sdf.parse(oldDateString);
                            long milliseconds = d.getTime();
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(milliseconds);
                            int current = cal.get(Calendar.HOUR_OF_DAY);

                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, current);
                            calendar.set(Calendar.MINUTE, 0);
                            Date timeValue = calendar.getTime();

                            Calendar cal2 = Calendar.getInstance();

                            if (cal2.getTime().before(timeValue)) {
                                sdf = new SimpleDateFormat(NEW_FORMAT);
                                newDateString = sdf.format(timeValue);
                                break;
                            } else {
                                // if today is greater than last time slots need to pick the 1st slot of tomorrow day
                                oldDateString = distributorModel.TimeSlots.get(0);

                                sdf = new SimpleDateFormat(OLD_FORMAT);
                                d = sdf.parse(oldDateString);
                                milliseconds = d.getTime();
                                cal = Calendar.getInstance();
                                cal.setTimeInMillis(milliseconds);
                                current = cal.get(Calendar.HOUR_OF_DAY);

                                calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, current);
                                calendar.add(Calendar.DATE, 1);
                                calendar.set(Calendar.MINUTE, 0);
                                timeValue = calendar.getTime();


                                sdf = new SimpleDateFormat(NEW_FORMAT);
                                newDateString = sdf.format(timeValue);
                            }
                        }

                        // The slot text is reformatted for display and printed only. The request
                        // below sets ApprovedSlot from MainActivity.getCurrentDate instead.
                        if (newDateString != null) {
                            Date date = new SimpleDateFormat("dd/MMM/yyyy hh a").parse(newDateString);
                            SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM dd yyyy");
                            SimpleDateFormat formatter_hour = new SimpleDateFormat("hh:mm a");
                            String nextApcoveTime = formatter.format(date) + " (" + formatter_hour.format(date) + ")";

                            System.out.println(nextApcoveTime);
                        }

                        ArrayList<ProductEntity> array_productEntities = new ArrayList<>();
                        array_productEntities.add(productEntity_new);

                        // The outer entity carries the distributor, the pharmacy, the slot date
                        // and the saved tick. The edited row goes in ProductDetail, as the only
                        // entry for this dialog.
                        productEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                        productEntity.ApprovedSlot = MainActivity.getCurrentDate();
                        productEntity.Id = id.getText().toString();
                        productEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                        productEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getProductsLastTimeTicks();
                        productEntity.ProductDetail = array_productEntities;

                        UpdateRunningItem(productEntity, dialog, product_price, product_quantity, price_hide, quantity_hide, false, null);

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
     * Opens an edit dialog prefilled from the hidden row views: quantity_hide, price_hide and
     * description_tv. The unit price comes from product_info's stored Price and Quantity. A scheme
     * row sets a floor on the quantity and, when confirmed, sends a reward row next to the main
     * one. Posting and the refresh that follows go through UpdateRunningItem.
     */
    public void updateProduct(final ProductEntity product_info, final TextView product_price, final TextView product_quantity, final TextView price_hide, final TextView quantity_hide, final TextView description_tv, final String IsPrioritize, final boolean isSchemevailable, final SchemeEntity selected_scheme_entiy) {

        try {
            LinearLayout quantity_edittext_layout;
            EditText quantity_edittext;
            RelativeLayout add_to_running_list_relative;
            CheckBox priority_checkbox;
            TextView id;
            RelativeLayout plus_relative;
            EditText quantity_tv;
            TextView search_tv;
            final TextView price_tv;
            TextView product_id;
            TextView price_tv2;
            TextView scheme_name;
            RelativeLayout main_layout;
            RelativeLayout quantity_relatve;
            RelativeLayout price_relative;
            LinearLayout add_remove_layout;
            ImageView close_icon;
            RelativeLayout minus_relative;
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.update_product);

            bottom_layout = dialog.findViewById(R.id.bottom_layout);
            final ImageView edit_imageView = dialog.findViewById(R.id.edit_imageView);
            ImageView close_quantity = dialog.findViewById(R.id.close_quantity);

            quantity_edittext_layout = dialog.findViewById(R.id.quantity_edittext_layout);
            add_remove_layout = dialog.findViewById(R.id.add_remove_layout);
            quantity_edittext = dialog.findViewById(R.id.quantity_edittext);

            add_to_running_list_relative = dialog.findViewById(R.id.add_to_running_list);
            plus_relative = dialog.findViewById(R.id.plus_layout);
            minus_relative = dialog.findViewById(R.id.minus_layout);
            quantity_tv = dialog.findViewById(R.id.quantity_tv);
            priority_checkbox = dialog.findViewById(R.id.priority_checkbox);
            search_tv = dialog.findViewById(R.id.search_tv);
            TextView description_tv1 = dialog.findViewById(R.id.description_tv);
            product_id = dialog.findViewById(R.id.product_id);
            price_tv = dialog.findViewById(R.id.price_tv);
            TextView scheme_name_tv = dialog.findViewById(R.id.slot_time_tv);
            id = dialog.findViewById(R.id.id);

            price_tv2 = dialog.findViewById(R.id.price_tv2);
            scheme_name = dialog.findViewById(R.id.scheme_name);
            close_icon = dialog.findViewById(R.id.search_close);
            main_layout = dialog.findViewById(R.id.layout);
            quantity_relatve = dialog.findViewById(R.id.linear1);
            price_relative = dialog.findViewById(R.id.linear2);
            LinearLayout scheme_layout = dialog.findViewById(R.id.scheme_layout);

            scheme_name_tv.setVisibility(View.GONE);

            mainActivity.setStrokebg(getActivity(), main_layout);
            mainActivity.setFullCornerLayout(getActivity(), add_to_running_list_relative);
            mainActivity.setFullCornerStrokeLayout(getActivity(), quantity_relatve);
            mainActivity.setFullCornerStrokeLayout(getActivity(), price_relative);

            // The priority box is ticked only for "true", ignoring case. Null and any other value
            // leave it unticked.
            if (IsPrioritize != null) {
                if (IsPrioritize.equalsIgnoreCase("true")) {
                    priority_checkbox.setChecked(true);
                } else {
                    priority_checkbox.setChecked(false);
                }
            } else {
                priority_checkbox.setChecked(false);
            }

            // When the flag is true, selected_scheme_entiy must be non-null. The search-click
            // caller derives the flag from the stored Scheme being non-null, so the two agree
            // there.
            if (isSchemevailable) {
                scheme_name.setText(selected_scheme_entiy.Name + "");
                scheme_layout.setVisibility(View.VISIBLE);
            } else {
                scheme_layout.setVisibility(View.GONE);
            }

            price_tv2.setText(sharedPreferencesActivity.getCurrency() + " ");

            // The description comes from the caller's TextView. A null view or blank text hides
            // the description line.
            if (description_tv != null) {
                if (StringUtils.isBlank(description_tv.getText().toString())) {
                    description_tv1.setVisibility(View.GONE);
                } else {
                    description_tv1.setText(description_tv.getText().toString());
                }
            } else {
                description_tv1.setVisibility(View.GONE);
            }


            edit_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    add_remove_layout.setVisibility(View.GONE);
                    quantity_edittext_layout.setVisibility(View.VISIBLE);
                }
            });

            close_quantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    add_remove_layout.setVisibility(View.VISIBLE);
                    quantity_edittext_layout.setVisibility(View.GONE);
                }
            });

            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // quantity_hide is read without a null check, so every caller must pass a real
            // TextView for it, even one never shown on screen.
            quantity_edittext.setText(quantity_hide.getText().toString() + "");
            quantity_tv.setText(quantity_hide.getText().toString() + "");
            search_tv.setText(product_info.Product.Name + "");
            product_id.setText(product_info.Product.ProductId + "");

            if (StringUtils.isBlank(product_info.Price)) {
                price_tv.setText(0 + "");
            } else {
                price_tv.setText(price_hide.getText().toString() + "");
            }

            id.setText(product_info.Id + "");

            // The unit price uses the stored values on product_info, not the hidden views. For
            // example, Price "90" and Quantity "3" give "30.0". Stored values that do not parse
            // make the catch end the method before the dialog opens.
            final double price = Double.parseDouble(product_info.Price);
            final int quantity = Integer.parseInt(product_info.Quantity);
            final double total_price = price / quantity;
            final String productPriceText = String.valueOf(total_price);
            quantity_tv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    double total_price = 0;
                    try {
                        // A typed "0" is reset to "1" with a toast. That setText fires this
                        // watcher again with "1", which takes the last branch and prices one unit.
                        // Empty text changes nothing, so the price keeps its last value.
                        if (quantity_tv.getText().toString().equalsIgnoreCase("0")) {
                            quantity_tv.setText("1");
                            Toast.makeText(getActivity(), "Quantity can not be 0", Toast.LENGTH_SHORT).show();
                            int quantity = Integer.parseInt(quantity_tv.getText().toString());
                            total_price = Double.valueOf(productPriceText) * quantity;
                            try {
                                DecimalFormat df = new DecimalFormat("##.##");
                                String formate = df.format(total_price);
                                price_tv.setText("" + formate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (quantity_tv.getText().toString().length() < 1) {
                        } else {
                            int quantity = Integer.parseInt(quantity_tv.getText().toString());
                            total_price = Double.valueOf(productPriceText) * quantity;
                            try {
                                DecimalFormat df = new DecimalFormat("##.##");
                                String formate = df.format(total_price);
                                price_tv.setText("" + formate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            final TextView finalScheme_name = scheme_name;
            // Plus reprices the dialog and updates the scheme label. For example, with a scheme
            // Quantity of 5, going from 4 to 5 shows the scheme name, and any count below 5 shows
            // "Scheme Removed".
            plus_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        double total_price = 0;

                        try {
                            if (StringUtils.isBlank(productPriceText)) {
                                Toast.makeText(getActivity(), "Add product.", Toast.LENGTH_SHORT).show();
                            } else {
                                int quantity = Integer.valueOf(quantity_tv.getText().toString().trim());
                                double price = Double.valueOf(productPriceText);
                                total_price = price * (quantity + 1);
                                try {
                                    DecimalFormat df = new DecimalFormat("##.##");
                                    String formate = df.format(total_price);
                                    price_tv.setText("" + formate);
                                    quantity_tv.setText(quantity + 1 + "");
                                    if (isSchemevailable) {
                                        if ((quantity + 1) >= Integer.parseInt(selected_scheme_entiy.Quantity)) {
                                            finalScheme_name.setText(selected_scheme_entiy.Name + "");
                                        } else {
                                            finalScheme_name.setText("Scheme Removed");
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            minus_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        double total_price = 0;

                        try {
                            if (StringUtils.isBlank(productPriceText)) {
                                Toast.makeText(getActivity(), "Add product.", Toast.LENGTH_SHORT).show();
                            } else {
                                int quantity_item = Integer.valueOf(quantity_tv.getText().toString().trim());
                                if (quantity_item > 1) {

                                    if (isSchemevailable) {
                                        // With a scheme, minus refuses to go below the scheme
                                        // quantity. For example, at 5 with a scheme Quantity of 5,
                                        // pressing minus only shows a toast and keeps 5.
                                        if ((quantity_item - 1) < Integer.parseInt(selected_scheme_entiy.Quantity)) {
                                            Toast.makeText(getActivity(), "You can't decrease ", Toast.LENGTH_SHORT).show();
                                        } else {
                                            quantity_tv.setText((quantity_item - 1) + "");
                                            double price = Double.valueOf(productPriceText);
                                            total_price = price * (quantity_item - 1);
                                            try {
                                                DecimalFormat df = new DecimalFormat("##.##");
                                                String formate = df.format(total_price);
                                                price_tv.setText("" + formate);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        double price = Double.valueOf(productPriceText);
                                        total_price = price * (quantity_item - 1);
                                        try {
                                            quantity_tv.setText(quantity_item - 1 + "");
                                            DecimalFormat df = new DecimalFormat("##.##");
                                            String formate = df.format(total_price);
                                            price_tv.setText("" + formate);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            add_to_running_list_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String quantity = "1";
                        // A value typed in the manual field is copied into quantity_tv first,
                        // which fires the watcher and reprices price_tv before it is read. A 0
                        // entered in either field therefore becomes 1 before quantity is taken.
                        if (quantity_edittext_layout.getVisibility() == View.VISIBLE) {
                            quantity_tv.setText(quantity_edittext.getText().toString());
                        }
                        quantity = quantity_tv.getText().toString();

                        ProductEntity productEntity = new ProductEntity();
                        ProductEntity productEntity_new = new ProductEntity();

                        productEntity_new.Price = price_tv.getText().toString();
                        productEntity_new.ProductId = product_id.getText().toString();

                        if (priority_checkbox.isChecked()) {
                            productEntity_new.IsPrioritize = "true";
                        } else {
                            productEntity_new.IsPrioritize = "false";
                        }

                        String newDateString = null;
                        for (int i = 0; i < distributorModel.TimeSlots.size(); i++) {

                            final String OLD_FORMAT = "HH:mm";
                            final String NEW_FORMAT = "dd/MMM/yyyy hh a";

                            String oldDateString = distributorModel.TimeSlots.get(i);

                            SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
                            Date d = sdf.parse(oldDateString);
                            long milliseconds = d.getTime();
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(milliseconds);
                            int current = cal.get(Calendar.HOUR_OF_DAY);

                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, current);
                            calendar.set(Calendar.MINUTE, 0);
                            Date timeValue = calendar.getTime();

                            Calendar cal2 = Calendar.getInstance();

                            if (cal2.getTime().before(timeValue)) {
                                sdf = new SimpleDateFormat(NEW_FORMAT);
                                newDateString = sdf.format(timeValue);
                                break;
                            } else {
                                // if today is greater than last time slots need to pick the 1st slot of tomorrow day
                                oldDateString = distributorModel.TimeSlots.get(0);

                                sdf = new SimpleDateFormat(OLD_FORMAT);
                                d = sdf.parse(oldDateString);
                                milliseconds = d.getTime();
                                cal = Calendar.getInstance();
                                cal.setTimeInMillis(milliseconds);
                                current = cal.get(Calendar.HOUR_OF_DAY);

                                calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, current);
                                calendar.add(Calendar.DATE, 1);
                                calendar.set(Calendar.MINUTE, 0);
                                timeValue = calendar.getTime();


                                sdf = new SimpleDateFormat(NEW_FORMAT);
                                newDateString = sdf.format(timeValue);
                            }
                        }

                        if (newDateString != null) {
                            Date date = new SimpleDateFormat("dd/MMM/yyyy hh a").parse(newDateString);
                            SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM dd yyyy");
                            SimpleDateFormat formatter_hour = new SimpleDateFormat("hh:mm a");
                            String nextApcoveTime = formatter.format(date) + " (" + formatter_hour.format(date) + ")";

                            System.out.println(nextApcoveTime);
                        }

                        ArrayList<ProductEntity> array_productEntities = new ArrayList<>();

                        // Without a scheme, the request carries only the edited row, with its Id
                        // so the server updates that entry.
                        if (!isSchemevailable) {
                            productEntity_new.Quantity = quantity;
                            productEntity_new.Id = id.getText().toString();
                            array_productEntities.add(productEntity_new);
                        } else {
                            productEntity_new.Quantity = quantity;
                            productEntity_new.IsSchemeBenifitedProduct = "false";
                            productEntity_new.IsSchemeApplied = "true";
                            productEntity_new.Id = id.getText().toString();
                            ProductEntity reward = new ProductEntity();
                            reward.ProductId = product_info.ProductId;
                            // The reward quantity is the first scheme benefit's Quantity once the
                            // scheme quantity is reached, otherwise "0". For example, with a
                            // scheme Quantity of "5" and a benefit of "1", a quantity of 6 gives
                            // "1" and 4 gives "0".
                            if (Integer.valueOf(quantity) >= Integer.valueOf(selected_scheme_entiy.Quantity)) {
                                reward.Quantity = selected_scheme_entiy.SchemeBenifits.get(0).Quantity;
                            } else {
                                reward.Quantity = "0";
                            }
                            // Reward price = reward quantity × the row's unit price (its Price over
                            // its Quantity, not MaxRetailPrice), e.g. "1" × 30.0 = 30.0.
                            double offer_quantity = Integer.parseInt(reward.Quantity);
                            double offer_price = total_price;
                            offer_price = offer_quantity * offer_price;
                            reward.Price = String.valueOf(offer_price);

                            reward.IsSchemeBenifitedProduct = "true";
                            reward.IsSchemeApplied = "false";
                            reward.Id = selected_scheme_entiy.Id;

                            array_productEntities.add(productEntity_new);
                            array_productEntities.add(reward);
                        }

                        productEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                        productEntity.ApprovedSlot = MainActivity.getCurrentDate();
                        // The SchemeId follows the selected scheme, and "0" marks a request with
                        // no scheme.
                        if (selected_scheme_entiy != null) {
                            productEntity.SchemeId = selected_scheme_entiy.Id;
                        } else {
                            productEntity.SchemeId = "0";
                        }

                        productEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                        productEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getProductsLastTimeTicks();
                        productEntity.ProductDetail = array_productEntities;

                        UpdateRunningItem(productEntity, dialog, product_price, product_quantity, price_hide, quantity_hide, false, null);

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
     * Read-only details dialog filled from the hidden row views. Its confirm button and close icon
     * both only dismiss it. It also writes the unit price into the productPriceText field that the
     * add dialog's listeners read.
     */
    public void ShowProductDetails(final ProductEntity product_info, final TextView product_price, final TextView product_quantity, final TextView price_hide, final TextView quantity_hide, final TextView description_tv) {

        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.dialog_product_details);

            bottom_layout = dialog.findViewById(R.id.bottom_layout);


            ImageView close_quantity = dialog.findViewById(R.id.close_quantity);

            LinearLayout quantity_edittext_layout = dialog.findViewById(R.id.quantity_edittext_layout);
            LinearLayout add_remove_layout = dialog.findViewById(R.id.add_remove_layout);
            EditText quantity_edittext = dialog.findViewById(R.id.quantity_edittext);

            RelativeLayout add_to_running_list = dialog.findViewById(R.id.add_to_running_list);

            TextView quantity_tv = dialog.findViewById(R.id.quantity_tv);
            TextView search_tv = dialog.findViewById(R.id.search_tv);
            TextView description_tv1 = dialog.findViewById(R.id.description_tv);
            TextView product_id = dialog.findViewById(R.id.product_id);
            final TextView price_tv = dialog.findViewById(R.id.price_tv);
            TextView scheme_name_tv = dialog.findViewById(R.id.slot_time_tv);
            TextView id = dialog.findViewById(R.id.id);

            TextView price_tv2 = dialog.findViewById(R.id.price_tv2);
            ImageView close_icon = dialog.findViewById(R.id.search_close);
            RelativeLayout main_layout = dialog.findViewById(R.id.layout);
            RelativeLayout quantity_relatve = dialog.findViewById(R.id.linear1);
            RelativeLayout price_relative = dialog.findViewById(R.id.linear2);

            scheme_name_tv.setVisibility(View.GONE);

            mainActivity.setStrokebg(getActivity(), main_layout);
            mainActivity.setFullCornerLayout(getActivity(), add_to_running_list);
            mainActivity.setFullCornerStrokeLayout(getActivity(), quantity_relatve);
            mainActivity.setFullCornerStrokeLayout(getActivity(), price_relative);

            price_tv2.setText(sharedPreferencesActivity.getCurrency() + " ");

            if (StringUtils.isBlank(description_tv.getText().toString())) {
                description_tv1.setVisibility(View.GONE);
            } else {
                description_tv1.setText(description_tv.getText().toString());
            }

            close_quantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    add_remove_layout.setVisibility(View.VISIBLE);
                    quantity_edittext_layout.setVisibility(View.GONE);
                }
            });

            add_to_running_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            quantity_edittext.setText(quantity_hide.getText().toString() + "");
            quantity_tv.setText(quantity_hide.getText().toString() + "");
            search_tv.setText(product_info.Product.Name + "");
            product_id.setText(product_info.Product.ProductId + "");

            if (StringUtils.isBlank(product_info.Price)) {
                price_tv.setText(0 + "");
            } else {
                price_tv.setText(price_hide.getText().toString() + "");
            }

            id.setText(product_info.Id + "");

            // The stored Price over the stored Quantity is written into the productPriceText
            // field. For example, "90" over "3" gives "30.0".
            double price = Double.parseDouble(product_info.Price);
            int quantity = Integer.parseInt(product_info.Quantity);
            double total_price = price / quantity;
            productPriceText = String.valueOf(total_price);

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders rows by Product.Name with String.compareTo, which is case-sensitive, so "Alpha" and
     * "alpha" count as different names. In the TreeSets above, rows with equal names count as
     * duplicates even when their Ids differ.
     */
    public class CarComparator implements Comparator<ProductEntity> {
        @Override
        public int compare(ProductEntity o1, ProductEntity o2) {
            return o1.Product.Name.compareTo(o2.Product.Name);
        }
    }

    /**
     * onResume publishes this instance and marks the screen visible. onPause clears only the
     * visibility flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        runningListActivity = this;
        isScreenVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isScreenVisible = false;
    }

    /**
     * A static flag, so it describes whichever instance resumed or paused last, not each fragment
     * separately.
     */
    public static boolean isScreenVisible = false;

    /**
     * Restarts the host activity with its own intent and no transition animation, then finishes
     * the current one. Any failure, such as the fragment being detached, is caught and printed.
     */
    public void refreshApprovedScreen() {
        try {
            Intent intent = getActivity().getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same restart as refreshApprovedScreen.
     */
    public void refreshRunningScreen() {
        try {
            Intent intent = getActivity().getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Written by the add dialog's slot search and kept between dialogs.
     */
    private String nextApporvalTime;

    /**
     * Add dialog for a product picked in search. It opens at quantity with total_price and stores
     * total_price over quantity in productPriceText as the unit price. When a scheme is present,
     * it shows scheme rows at or above qunaity_scheme_string. Confirming sends the row, plus a
     * reward row when the threshold is met, through AddItemstoRunningList.
     */
    public void addToRunningListDialog(final Activity activity, String quantity, final String product_name, String total_price, final String productId, String description, final boolean isSchemeAvaialable, final ArrayList<SchemeEntity> arrayList, final CategoryProductEntity product_entity, final String qunaity_scheme_string) {

        try {
            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(R.layout.dialog_cost);
            // Back and outside taps cannot close this dialog. Only the close icon, or a successful
            // add, dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            final ImageView edit_imageView = dialog.findViewById(R.id.edit_imageView);
            ImageView close_quantity = dialog.findViewById(R.id.close_quantity);

            LinearLayout quantity_edittext_layout = dialog.findViewById(R.id.quantity_edittext_layout);
            LinearLayout add_remove_layout = dialog.findViewById(R.id.add_remove_layout);
            EditText quantity_edittext = dialog.findViewById(R.id.quantity_edittext);

            RelativeLayout add_to_running_list = dialog.findViewById(R.id.add_to_running_list);
            RelativeLayout plus_relative = dialog.findViewById(R.id.plus_layout);
            RelativeLayout minus_relative = dialog.findViewById(R.id.minus_layout);
            final EditText quantity_tv = dialog.findViewById(R.id.quantity_tv);
            TextView search_tv = dialog.findViewById(R.id.search_tv);
            final TextView product_id = dialog.findViewById(R.id.product_id);
            final TextView rice_tv = dialog.findViewById(R.id.price_tv);

            LinearLayout scheme_layout = dialog.findViewById(R.id.scheme_layout);
            TextView description_tv = dialog.findViewById(R.id.description_tv);
            TextView scheme_name_tv = dialog.findViewById(R.id.scheme_removed_text);
            TextView slot_time_tv = dialog.findViewById(R.id.slot_time_tv);
            final CheckBox priority_checkbox = dialog.findViewById(R.id.priority_checkbox);

            final TextView price_tv2 = dialog.findViewById(R.id.price_tv2);
            ImageView close_icon = dialog.findViewById(R.id.search_close);
            RelativeLayout main_layout = dialog.findViewById(R.id.layout);
            RelativeLayout quantity_relatve = dialog.findViewById(R.id.linear1);
            RelativeLayout price_relative = dialog.findViewById(R.id.linear2);

            slot_time_tv.setVisibility(View.GONE);

            mainActivity.setStrokebg(getActivity(), main_layout);
            mainActivity.setFullCornerLayout(getActivity(), add_to_running_list);
            mainActivity.setFullCornerStrokeLayout(getActivity(), quantity_relatve);
            mainActivity.setFullCornerStrokeLayout(getActivity(), price_relative);

            priority_checkbox.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/Roboto-Regular.ttf"));
            price_tv2.setText(sharedPreferencesActivity.getCurrency() + " ");

            // Each scheme in the list adds one name row to scheme_layout. The "removed" text stays
            // hidden until the quantity drops below the threshold.
            if (isSchemeAvaialable) {
                for (int i = 0; i < arrayList.size(); i++) {
                    View child = LayoutInflater.from(getActivity()).inflate(R.layout.category_scheme_row, null);
                    TextView textView = child.findViewById(R.id.scheme_name);
                    textView.setText(arrayList.get(i).Name);
                    scheme_layout.addView(child);
                }
                scheme_layout.setVisibility(View.VISIBLE);
                scheme_name_tv.setVisibility(View.GONE);
            } else {
                scheme_layout.setVisibility(View.GONE);
                scheme_name_tv.setVisibility(View.GONE);
            }

            edit_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    add_remove_layout.setVisibility(View.GONE);
                    quantity_edittext_layout.setVisibility(View.VISIBLE);
                }
            });

            close_quantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    add_remove_layout.setVisibility(View.VISIBLE);
                    quantity_edittext_layout.setVisibility(View.GONE);
                }
            });

            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            quantity_edittext.setText(quantity + "");
            description_tv.setText(description + "");
            quantity_tv.setText(quantity + "");
            search_tv.setText(product_name + "");
            product_id.setText(productId + "");

            // A blank total_price shows "0" but then fails Float.parseFloat, and the catch ends
            // the method before the dialog is shown.
            if (StringUtils.isBlank(total_price)) {
                rice_tv.setText("0");
            } else {
                rice_tv.setText("" + total_price);
            }

            // The unit price is computed in float, so it carries float precision before the
            // listeners multiply it as double. For example, "50.0" over "4" gives "12.5".
            float price = Float.parseFloat(total_price);
            int quantity1 = Integer.parseInt(quantity);
            float total_price1 = price / quantity1;

            productPriceText = String.valueOf(total_price1);

            final TextView finalPrice_tv = rice_tv;
            final TextView finalPrice_tv21 = rice_tv;
            quantity_tv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    double total_price = 0;
                    try {
                        // In scheme mode the text is parsed before the branches, so empty text
                        // throws here and is caught without changing anything.
                        if (isSchemeAvaialable) {
                            int quantity_selected = Integer.valueOf(quantity_tv.getText().toString().trim());
                            if (quantity_tv.getText().toString().equalsIgnoreCase("0")) {
                                quantity_tv.setText("1");
                                Toast.makeText(activity, "Quantity can not be 0", Toast.LENGTH_SHORT).show();
                                int quantity_count = Integer.parseInt(quantity_tv.getText().toString());
                                total_price = Double.valueOf(productPriceText) * quantity_count;
                                try {
                                    DecimalFormat df = new DecimalFormat("##.##");
                                    String formate = df.format(total_price);
                                    finalPrice_tv.setText("" + formate);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (quantity_tv.getText().toString().length() < 1) {
                            } else {
                                // The initial quantity serves as the threshold. For example, with
                                // "4", a count of 3 hides the scheme rows and shows the removed
                                // text, and 4 or more shows them again.
                                if (quantity_selected < Integer.valueOf(quantity)) {
                                    scheme_layout.setVisibility(View.GONE);
                                    scheme_name_tv.setVisibility(View.VISIBLE);
                                } else if (quantity_selected >= Integer.valueOf(quantity)) {
                                    scheme_layout.setVisibility(View.VISIBLE);
                                    scheme_name_tv.setVisibility(View.GONE);
                                }
                                int quantity_count = Integer.parseInt(quantity_tv.getText().toString());
                                total_price = Double.valueOf(productPriceText) * quantity_count;
                                try {
                                    DecimalFormat df = new DecimalFormat("##.##");
                                    String formate = df.format(total_price);
                                    finalPrice_tv.setText("" + formate);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (quantity_tv.getText().toString().equalsIgnoreCase("0")) {
                                quantity_tv.setText("1");
                                Toast.makeText(activity, "Quantity can not be 0", Toast.LENGTH_SHORT).show();
                                int quantity_count = Integer.parseInt(quantity_tv.getText().toString());
                                total_price = Double.valueOf(productPriceText) * quantity_count;
                                try {
                                    DecimalFormat df = new DecimalFormat("##.##");
                                    String formate = df.format(total_price);
                                    finalPrice_tv.setText("" + formate);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (quantity_tv.getText().toString().length() < 1) {
                            } else {
                                int quantity_count = Integer.parseInt(quantity_tv.getText().toString());
                                total_price = Double.valueOf(productPriceText) * quantity_count;
                                try {
                                    DecimalFormat df = new DecimalFormat("##.##");
                                    String formate = df.format(total_price);
                                    finalPrice_tv.setText("" + formate);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Plus tests the old count against the threshold. The watcher then fires on the new
            // count and makes the final visibility decision anyway.
            plus_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        double total_price = 0;

                        try {
                            if (StringUtils.isBlank(productPriceText)) {
                                Toast.makeText(getActivity(), "Add product.", Toast.LENGTH_SHORT).show();
                            } else {
                                int quantity_item = Integer.valueOf(quantity_tv.getText().toString().trim());
                                if (isSchemeAvaialable) {
                                    if (quantity_item >= Integer.valueOf(quantity)) {
                                        scheme_layout.setVisibility(View.VISIBLE);
                                        scheme_name_tv.setVisibility(View.GONE);
                                    }
                                }
                                double price = Double.valueOf(productPriceText);
                                total_price = price * (quantity_item + 1);
                                try {
                                    DecimalFormat df = new DecimalFormat("##.##");
                                    String formate = df.format(total_price);
                                    finalPrice_tv21.setText("" + formate);
                                    quantity_tv.setText(quantity_item + 1 + "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            minus_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        double total_price = 0;

                        try {
                            // In scheme mode, minus sets the quantity first, so the watcher writes
                            // a formatted price. The next line then overwrites it with the
                            // unformatted double text.
                            if (isSchemeAvaialable) {
                                int quantity_item = Integer.valueOf(quantity_tv.getText().toString().trim());
                                if (quantity_item > 1) {
                                    if (quantity_item < Integer.valueOf(quantity)) {
                                        scheme_layout.setVisibility(View.GONE);
                                        scheme_name_tv.setVisibility(View.VISIBLE);
                                    }
                                    double price = Double.valueOf(productPriceText);
                                    total_price = price * (quantity_item - 1);
                                    try {
                                        quantity_tv.setText(quantity_item - 1 + "");
                                        finalPrice_tv21.setText(total_price + "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Without a scheme, minus mirrors the update dialogs: a blank unit
                                // price shows a toast, and the count never goes below 1.
                                if (StringUtils.isBlank(productPriceText)) {
                                    Toast.makeText(getActivity(), "Add product.", Toast.LENGTH_SHORT).show();
                                } else {
                                    int quantity_item = Integer.valueOf(quantity_tv.getText().toString().trim());
                                    if (quantity_item > 1) {
                                        double price = Double.valueOf(productPriceText);
                                        total_price = price * (quantity_item - 1);
                                        try {
                                            quantity_tv.setText(quantity_item - 1 + "");
                                            DecimalFormat df = new DecimalFormat("##.##");
                                            String formate = df.format(total_price);
                                            finalPrice_tv21.setText("" + formate);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            final TextView finalPrice_tv2 = rice_tv;
            add_to_running_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The manual field, when showing, is copied into quantity_tv so the
                        // watcher reprices before the text is read. The price sent is the shown
                        // total, not the unit price.
                        String quantity = "0";

                        if (quantity_edittext_layout.getVisibility() == View.VISIBLE) {
                            quantity_tv.setText(quantity_edittext.getText().toString());
                        }
                        quantity = quantity_tv.getText().toString();

                        ProductEntity productEntity = new ProductEntity();
                        ProductEntity productEntity_new = new ProductEntity();

                        productEntity_new.Price = finalPrice_tv2.getText().toString();
                        productEntity_new.ProductId = product_id.getText().toString();

                        if (priority_checkbox.isChecked()) {
                            productEntity_new.IsPrioritize = "true";
                        } else {
                            productEntity_new.IsPrioritize = "false";
                        }

                        // The same next-slot search as in the update dialogs, except that the
                        // result goes into the nextApporvalTime field.
                        for (int i = 0; i < distributorModel.TimeSlots.size(); i++) {

                            final String OLD_FORMAT = "HH:mm";
                            final String NEW_FORMAT = "dd/MMM/yyyy hh a";

                            String oldDateString = distributorModel.TimeSlots.get(i);

                            SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
                            Date d = sdf.parse(oldDateString);
                            long milliseconds = d.getTime();
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(milliseconds);
                            int current = cal.get(Calendar.HOUR_OF_DAY);

                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, current);
                            calendar.set(Calendar.MINUTE, 0);
                            Date timeValue = calendar.getTime();

                            Calendar cal2 = Calendar.getInstance();

                            if (cal2.getTime().before(timeValue)) {
                                sdf = new SimpleDateFormat(NEW_FORMAT);
                                nextApporvalTime = sdf.format(timeValue);
                                break;
                            } else {
                                // if today is greater than last time slots need to pick the 1st slot of tomorrow day
                                oldDateString = distributorModel.TimeSlots.get(0);

                                sdf = new SimpleDateFormat(OLD_FORMAT);
                                d = sdf.parse(oldDateString);
                                milliseconds = d.getTime();
                                cal = Calendar.getInstance();
                                cal.setTimeInMillis(milliseconds);
                                current = cal.get(Calendar.HOUR_OF_DAY);

                                calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, current);
                                calendar.add(Calendar.DATE, 1);
                                calendar.set(Calendar.MINUTE, 0);
                                timeValue = calendar.getTime();


                                sdf = new SimpleDateFormat(NEW_FORMAT);
                                nextApporvalTime = sdf.format(timeValue);
                            }
                        }

                        // With no time slots and no earlier run, nextApporvalTime is null, and
                        // the printing is skipped. The field keeps its value across dialogs, so a
                        // later add can reuse an older slot.
                        if (nextApporvalTime != null) {
                            Date date = new SimpleDateFormat("dd/MMM/yyyy hh a").parse(nextApporvalTime);
                            SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM dd yyyy");
                            SimpleDateFormat formatter_hour = new SimpleDateFormat("hh:mm a");
                            String nextApcoveTime = formatter.format(date) + " (" + formatter_hour.format(date) + ")";

                            System.out.println(nextApcoveTime);
                        }

                        ArrayList<ProductEntity> array_productEntities = new ArrayList<>();

                        // Without a scheme, the request carries only the new row. It has no Id,
                        // unlike the update paths.
                        if (!isSchemeAvaialable) {
                            productEntity_new.Quantity = quantity;
                            array_productEntities.add(productEntity_new);
                        } else {
                            productEntity_new.Quantity = quantity;
                            productEntity_new.IsSchemeBenifitedProduct = "false";
                            productEntity_new.IsSchemeApplied = "true";

                            // Below the threshold, only the main row is sent. At or above it, a
                            // reward row is added with the first benefit's quantity, priced at
                            // that quantity times the product's MaxRetailPrice. For example, "1"
                            // and "12.5" give "12.5".
                            if (Integer.valueOf(quantity) < Integer.valueOf(qunaity_scheme_string)) {
                                array_productEntities.add(productEntity_new);
                            } else {
                                ProductEntity reward = new ProductEntity();
                                reward.ProductId = product_entity.ProductId;
                                reward.Quantity = arrayList.get(0).SchemeBenifits.get(0).Quantity;
                                double offer_quantity = Integer.parseInt(arrayList.get(0).SchemeBenifits.get(0).Quantity);
                                double offer_price = Double.parseDouble(product_entity.MaxRetailPrice);
                                offer_price = offer_quantity * offer_price;
                                reward.Price = String.valueOf(offer_price);

                                reward.IsSchemeBenifitedProduct = "true";
                                reward.IsSchemeApplied = "false";
                                array_productEntities.add(productEntity_new);
                                array_productEntities.add(reward);
                            }
                        }

                        productEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                        productEntity.ApprovedSlot = MainActivity.getCurrentDate();
                        // The first scheme's Id is sent, and "0" is sent when the list is null or
                        // empty.
                        if (arrayList != null) {
                            if (arrayList.size() > 0) {
                                productEntity.SchemeId = arrayList.get(0).Id;
                            } else {
                                productEntity.SchemeId = "0";
                            }
                        } else {
                            productEntity.SchemeId = "0";
                        }

                        productEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                        productEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getProductsLastTimeTicks();
                        productEntity.ProductDetail = array_productEntities;

                        // The adding spinner is shown before the request. AddItemstoRunningList
                        // closes it on every error path it catches.
                        progressDialog_adding.setMessage("Adding Product..");
                        progressDialog_adding.show();
                        AddItemstoRunningList(productEntity, dialog);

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
     * Posts the catalog request built by CustomTask. For each returned product it stores one
     * category mapping per CategoryIds entry and upserts the product. It then appends the products
     * to categoryProductEntities, rebuilds the search adapter from the database and saves the
     * response tick for the next request.
     */
    public void getCategoryProducts(String json, final boolean isClearingForParticularSuggestions) {
        try {
            Rx2AndroidNetworking.post("https://pharmacy-orders.example/api/Product/GetProducts")
                    .addJSONObjectBody(new JSONObject(json)) // posting json
                    .addHeaders("Content-Type", "application/json")
                    .build()
                    .getJSONObjectObservable() // the JSONObject here is org.json.JSONObject
                    .subscribeOn(Schedulers.io())
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable disposableObject) {
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            if (response != null) {
                                try {
                                    CategoryProductEntity categoryProductEntity = gson.fromJson(response.toString(), CategoryProductEntity.class);
                                    if (categoryProductEntity.Status.equalsIgnoreCase("Success")) {

                                        for (int i = 0; i < categoryProductEntity.Response.ProductList.size(); i++) {
                                            CategoryProductEntity entity = categoryProductEntity.Response.ProductList.get(i);

                                            // One mapping row is written for each category the
                                            // product belongs to. An empty CategoryIds list writes
                                            // none, but the product is still upserted.
                                            for (int j = 0; j < entity.CategoryIds.size(); j++) {
                                                CategoryProductEntity categoryProductEntity_new = new CategoryProductEntity();
                                                categoryProductEntity_new.CategoryId = String.valueOf(entity.CategoryIds.get(j));
                                                categoryProductEntity_new.ProductId = entity.ProductId;

                                                dbHelper.addProductCategoryMappingToDb(categoryProductEntity_new);
                                            }

                                            dbHelper.AddUpdateCategoryProducts(entity);
                                        }

                                        // The TreeSet is new for each response, so it drops only
                                        // ProductIds repeated within this response, not ones
                                        // already in categoryProductEntities.
                                        Set<CategoryProductEntity> mSet = new TreeSet<CategoryProductEntity>(new CategoryProductsComparator());
                                        for (CategoryProductEntity element : categoryProductEntity.Response.ProductList) {
                                            if (mSet.add(element)) {
                                                categoryProductEntities.add(element);
                                            }
                                        }

                                        // The search list is rebuilt from the database, in the
                                        // order the store returns for "AtoZ", rather than from the
                                        // response.
                                        showProductItem(dbHelper.getCategoryProducts("AtoZ"));

                                        // The saved tick becomes LastUpdatedTimeTicks in the next
                                        // CustomTask request.
                                        sharedPreferencesActivity.setCategoryProductsLastTimeTicks(categoryProductEntity.Response.LastUpdatedTimeTicks);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // A network error is ignored, and the search list keeps the database copy
                        // already shown.
                        @Override
                        public void onError(Throwable e) {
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
     * Runs the catalog load off the main thread: it reads the stored catalog and shows it at once,
     * then requests updates when online. The request's Rx chain already picks its own threads, so
     * starting it from here is fine.
     */
    private class CustomTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                CategoryProductEntity categoryProductEntity = new CategoryProductEntity();
                categoryProductEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                // The stored tick is sent so that the server can answer with changes since the
                // last response.
                categoryProductEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getCategoryProductsLastTimeTicks();
                categoryProductEntity.CategoryId = "0";

                String jsonData = gson.toJson(categoryProductEntity);

                // The stored catalog replaces the in-memory list before the server response
                // extends it.
                categoryProductEntities = dbHelper.getCategoryProducts("AtoZ");
                showProductItem(categoryProductEntities);

                if (mainActivity.isInternetConnected(getActivity()))
                    getCategoryProducts(jsonData, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Compares ProductId strings, not numbers, so ordering is lexicographic. For example, "10"
     * sorts before "9", while equal strings still count as duplicates.
     */
    public class CategoryProductsComparator implements Comparator<CategoryProductEntity> {
        @Override
        public int compare(CategoryProductEntity o1, CategoryProductEntity o2) {
            return o1.ProductId.compareTo(o2.ProductId);
        }
    }

    /**
     * Builds a new unfiltered SearchAdapter and sets it on mListView. The construction is handed
     * to zzahg.runOnUiThread because CustomTask calls this from a background thread. Until the
     * next keystroke calls filter, the list shows every product.
     */
    private void showProductItem(final List<CategoryProductEntity> productEntityList) {

        try {
            zzahg.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchAdapter = new SearchAdapter(getActivity(), productEntityList, false, null);
                    mListView.setAdapter(searchAdapter);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches product names over a plain HttpURLConnection instead of the Rx client. It shows a
     * spinner, posts the name, parses the response into a word list, and falls back to two
     * placeholder entries when nothing usable comes back.
     */
    private class GetSearchedMedicinesName extends AsyncTask<String, String, String> {


        ProgressDialog pdialogue;
        ArrayList<SearchMedicineEntity> wordList;
        String medicinedName = null;
        MainActivity mainActivity = null;
        String jsonData = "";
        public boolean running = true;
        Activity activity;

        public GetSearchedMedicinesName(String medicinedName) {
            this.medicinedName = medicinedName;
            activity = getActivity();
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            pdialogue = new ProgressDialog(activity);
            // ProgressDialog.show builds and shows its own dialog, so the instance created on the
            // line before is replaced.
            pdialogue = ProgressDialog.show(activity, null, getResources().getString(R.string.searchingProduct));
            pdialogue.setCancelable(true);
        }

        @Override
        public String doInBackground(String... temp_vars) {

            String jsonResponse = "";


            try {

                String medicineName = medicinedName;
                String temp_array = null;
                SearchMedicineEntity searchMedicineEntity = new SearchMedicineEntity();
                searchMedicineEntity.Name = medicineName;

                Gson gson = new Gson();
                String json_to_array_values = gson.toJson(searchMedicineEntity);

                jsonData = json_to_array_values;

                // Create URL

                URL domainUrl = new URL("https://pharmacy-orders.example/api/GetProduct");

                // Create connection
                HttpURLConnection httpConnection = (HttpURLConnection) domainUrl.openConnection();
                // Each timeout is 15000 ms, one for connecting and one for reading.
                httpConnection.setReadTimeout(15000);
                httpConnection.setConnectTimeout(15000);
                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty("Accept", "application/json");
                httpConnection.setRequestProperty("Content-Type", "application/json");
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);

                OutputStream os = httpConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonData);

                writer.flush();
                writer.close();
                os.close();


                // A status other than 200 leaves jsonResponse empty. onPostExecute then treats
                // that like a failed parse.
                int response = httpConnection.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {

                    InputStream inputStream = null;
                    inputStream = httpConnection.getInputStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    // The lines are concatenated without their line breaks, which JSON parsing
                    // does not need.
                    while ((temp_array = reader.readLine()) != null) {
                        jsonResponse += temp_array;
                    }
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            try {


                if (s != null) {
                    if (!s.equals("[]")) {
                        String output = s;

                        // The regex matches the six characters backslash, u, 0, 0, 2, 6 in the
                        // text. They are replaced by "&" before parsing.
                        final String patternStr = "\\\\u0026";
                        Pattern pattern = Pattern.compile(patternStr);
                        Matcher matcher = pattern.matcher(output);

                        if (matcher.find()) {
                            output = matcher.replaceAll("&");
                        }
                        try {
                            Gson gson_JSON = new Gson();
                            // An empty body parses to null, so reading Response throws. The catch
                            // leaves wordList null, which triggers the placeholder entries below.
                            SearchMedicineEntity searchMedicineEntity = gson_JSON.fromJson(output, SearchMedicineEntity.class);


                            wordList = new ArrayList<SearchMedicineEntity>();

                            wordList = searchMedicineEntity.Response;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }


                // For no results or an empty list, two placeholder entries are made: one "no
                // medicine found" line with the term quoted, and one with the raw term.
                if (wordList != null) {
                    if (wordList.size() > 0) {
                        recycler_runinnglist.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);

                    } else {
                        wordList = new ArrayList<SearchMedicineEntity>();
                        for (int k = 0; k < 2; k++) {
                            SearchMedicineEntity searchMedicineEntity = new SearchMedicineEntity();
                            if (k == 0) {
                                searchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " '" + medicinedName + "'";
                            } else if (k == 1) {
                                searchMedicineEntity.Name = medicinedName;
                            }
                            wordList.add(searchMedicineEntity);
                        }
                        mListView.setVisibility(View.VISIBLE);

                        recycler_runinnglist.setVisibility(View.GONE);
                    }
                } else {
                    wordList = new ArrayList<SearchMedicineEntity>();
                    for (int k = 0; k < 2; k++) {
                        SearchMedicineEntity searchMedicineEntity = new SearchMedicineEntity();
                        if (k == 0) {
                            searchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " '" + medicinedName + "'";
                        } else if (k == 1) {
                            searchMedicineEntity.Name = medicinedName;
                        }

                        wordList.add(searchMedicineEntity);

                    }
                    recycler_runinnglist.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }


                // The spinner is dismissed at the end of the normal path. An exception before this
                // point skips the dismissal.
                pdialogue.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }

    }

    private void getItemList(String data) {
    }

}
