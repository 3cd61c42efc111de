/*
 * Shows one order's details screen: the bill breakdown passed in as string arguments, the pharmacy
 * header from the local DBHelper, and the order lines, first from the local database and then
 * refreshed from the server. onCreateView binds the views, copies the arguments into fields,
 * decides which bill, credit and return rows are visible, and wires the click handlers. The credit
 * and return dialogs post through SetOrderCredit and GetReturnOrderDetails, and line refreshes go
 * through GetOrderDetails into setAdapter. Items picked in the return dialog arrive through the
 * public updateReturnList, which keeps two index-matched selection lists and updates the dialog's
 * totals. All three network calls run on the io scheduler, deliver on the main thread, and add
 * their subscription to one CompositeDisposable that onDestroyView clears.
 */
package com.valsatra.distributor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.valsatra.distributor.Utils.CircleTransformGlide;
import com.valsatra.distributor.adapter.OrderDetailsAdapter;
import com.valsatra.distributor.adapter.OrderDetailsAdapterEdit;
import com.valsatra.distributor.model.CreditModel;
import com.valsatra.distributor.model.OrderEntity;
import com.valsatra.distributor.model.OrderReturnEntity;
import com.valsatra.distributor.model.PharmacyDetailsEntity;
import com.valsatra.distributor.model.ProductEntity;
import com.valsatra.distributor.model.TaxModel;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Keeps the order's values in fields so that the click handlers and network callbacks created in
 * onCreateView can read and update them after that method has returned; those handlers run later
 * on the main thread.
 */
public class OrderDetailFragment extends Fragment {
    /**
     * Read from the arguments in onCreateView. OrderStatus is compared as a string, and
     * ReturnOrders is only tested for blankness.
     */
    String OrderId,OrderStatus,ReturnOrders;
    private View view;
    RecyclerView orderDetailsRecyclerview;
    ImageView imageView,tax_info,discount_info;
    /**
     * Set to the instance in onResume and cleared in onDestroy only while it still points to that
     * instance, so a newer instance that resumed in between keeps its reference. Being public and
     * static, it lets other classes reach the live fragment, for example to call updateReturnList.
     */
    public static OrderDetailFragment orderDetailFragment;
    MainActivity mainActivity;
    private ProgressDialog progressDialog;
    private Gson gson = new Gson();
    /**
     * Collects the subscription of each request this class starts; onDestroyView clears it, which
     * disposes pending requests so their callbacks do not touch views of a destroyed layout.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private OrderDetailsAdapter ordersAdapter;
    /**
     * Static, so these values are shared by all instances and hold whatever the most recent
     * onCreateView read from its arguments. All are strings as received; the numeric ones are
     * parsed with Double.parseDouble or Integer.valueOf only where a sum or a date shift needs
     * them.
     */
    public static String DeliveryPrice,TotalTax,TotalDiscount,TotalPrice,SubTotalPrice,TaxList,CreatedDate,
            IsCreditOrder,CreditDays,CreditInterest,PackagingCharges,ShippingCharges,
            ExpectedDeliveryDate,TotalAmountPaid;
    RelativeLayout package_charge_layout,shipping_charge_layout,delivery_layout,pharmacy_discount_layout,
    toolbar_layout,back_layout,discount_layout,tax_layout,return_layout,credit_layout,
            grand_total_layout;
    TextView date_tv,time_tv,order_id_tv,TotalTaxTv,discountTv,sub_total_show,delivery_fee_show,
            tv_finalTotalToShow,tv_Total,title,package_chargeTv,shipping_chargeTv,delivery_date_tv,duration_days,
            credit_intrest,credit_amount_paid,credit_sub_total_show,credit_intrest_total_show,tv_credit_grand_total,
            credit_info_tv,credit_text,return_tv,pharmacy_discountTv,pharmacy_name,pharmacy_number;
    LinearLayout card_billDetailsFullLayout,credit_layout_display;
    /**
     * Creation instant of the order, parsed from CreatedDate as UTC; it stays null if that parse
     * fails.
     */
    public Date date_order_created;
    RelativeLayout sub_total_layout;
    private DBHelper dbHelper;
    /**
     * Only medicineEntitiesNew has an initializer in this declaration; orderEntities is assigned
     * in onCreateView. medicineEntitiesNew is the copy of the shown lines that setAdapter refills
     * and the return dialog's adapter displays.
     */
    ArrayList<OrderEntity> orderEntities,medicineEntitiesNew = new ArrayList<>();
    /**
     * orderReturnEntities and dummy_productList are parallel: updateReturnList adds to both
     * together, so index i of each describes the same selected product, and the ProductId lookup
     * relies on that pairing.
     */
    ArrayList<OrderReturnEntity> orderReturnEntities;
    ArrayList<ProductEntity> dummy_productList;
    PharmacyDetailsEntity pharmacyDetailsEntity;
    private TextView total_tv,return_amount_tv;
    RelativeLayout return_amount_layout;
    Spinner days_spinner;
    /**
     * Filled with 1 through EligibleCreditDays, e.g. 1 to 30 for a value of 30, and used as the
     * credit dialog's spinner items.
     */
    ArrayList<Integer> credit_days_arraylist = new ArrayList<>();
    /**
     * Written by the credit spinner's selection listener and read by the credit dialog's OK
     * handler to build the CreditModel.
     */
    int selected_days;
    Double total_selected_days_intrest,total_amount_with_intrest;
    SharedPreferencesActivity sharedPreferencesActivity;
    /**
     * Return rows already stored for this order; a non-empty list means the return dialog does not
     * open and the row only reports the state.
     */
    ArrayList<OrderReturnEntity> returnOrdersById = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;
    ToolTipRelativeLayout toolTipRelativeLayout;
    /**
     * Non-null while the discount tooltip is showing; the discount icon's click handler uses it to
     * toggle between showing and removing.
     */
    private ToolTipView myToolTipView;

    /**
     * Packs each value into the arguments Bundle under a key equal to its parameter name;
     * onCreateView reads them back by the same keys, so a renamed key must change in both places.
     * Every value travels as a string, including flags such as IsCreditOrder, which is later
     * compared with "true".
     */
    public static OrderDetailFragment newInstance(String OrderId,String DeliveryPrice,String TotalTax,
                                                  String TotalDiscount,String TotalPrice,String SubTotalPrice,
                                                  String CreatedDate,String TaxList,String OrderStatus,String IsCreditOrder,
                                                  String CreditDays,String CreditInterest,String ReturnOrders,
                                                  String PackagingCharges,String ShippingCharges,String ExpectedDeliveryDate,
                                                  String TotalAmountPaid) {
        OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        args.putString("OrderId", OrderId);
        args.putString("DeliveryPrice", DeliveryPrice);
        args.putString("TotalTax", TotalTax);
        args.putString("TotalDiscount", TotalDiscount);
        args.putString("TotalPrice", TotalPrice);
        args.putString("SubTotalPrice", SubTotalPrice);
        args.putString("CreatedDate", CreatedDate);
        args.putString("TaxList", TaxList);
        args.putString("OrderStatus", OrderStatus);
        args.putString("IsCreditOrder", IsCreditOrder);
        args.putString("CreditDays", CreditDays);
        args.putString("CreditInterest", CreditInterest);
        args.putString("ReturnOrders", ReturnOrders);
        args.putString("PackagingCharges", PackagingCharges);
        args.putString("ShippingCharges", ShippingCharges);
        args.putString("ExpectedDeliveryDate", ExpectedDeliveryDate);
        args.putString("TotalAmountPaid", TotalAmountPaid);
        orderDetailFragment.setArguments(args);
        return orderDetailFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Publishes this instance through the static field each time it resumes.
        orderDetailFragment = this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here stops callbacks of in-flight requests from reaching views that belong to
        // the destroyed layout; the fields still hold the old view references.
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when the field still refers to this instance, so destroying an older
        // instance does not erase the reference to a newer one.
        if (orderDetailFragment == this) {
            orderDetailFragment = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_order_detail, container, false);
        try {
            tv_finalTotalToShow = rootView.findViewById(R.id.tv_finalTotalToShow);
            delivery_fee_show = rootView.findViewById(R.id.delivery_fee_show);
            package_chargeTv = rootView.findViewById(R.id.package_chargeTv);
            shipping_chargeTv = rootView.findViewById(R.id.shipping_chargeTv);
            sub_total_show = rootView.findViewById(R.id.sub_total_show);
            tax_info = rootView.findViewById(R.id.tax_info);
            title = rootView.findViewById(R.id.title);
            tv_Total = rootView.findViewById(R.id.tv_Total);
            date_tv = rootView.findViewById(R.id.date_tv);
            time_tv = rootView.findViewById(R.id.time_tv);
            order_id_tv = rootView.findViewById(R.id.order_id_tv);
            TotalTaxTv = rootView.findViewById(R.id.TotalTaxTv);
            delivery_date_tv = rootView.findViewById(R.id.delivery_date_tv);
            discountTv = rootView.findViewById(R.id.discountTv);
            pharmacy_name = rootView.findViewById(R.id.pharmacy_name);
            pharmacy_number = rootView.findViewById(R.id.pharmacy_number);
            orderDetailsRecyclerview = rootView.findViewById(R.id.orderDetailsRecyclerview);
            delivery_layout = rootView.findViewById(R.id.delivery_layout);
            sub_total_layout = rootView.findViewById(R.id.sub_total_layout);
            toolbar_layout = rootView.findViewById(R.id.toolbar_layout);
            back_layout = rootView.findViewById(R.id.back_layout);
            discount_layout = rootView.findViewById(R.id.discount_layout);
            tax_layout = rootView.findViewById(R.id.tax_layout);
            package_charge_layout = rootView.findViewById(R.id.package_charge_layout);
            shipping_charge_layout = rootView.findViewById(R.id.shipping_charge_layout);
            return_layout = rootView.findViewById(R.id.return_layout);
            credit_layout = rootView.findViewById(R.id.credit_layout);
            imageView = rootView.findViewById(R.id.imageView);
            credit_layout_display = rootView.findViewById(R.id.credit_layout_display);
            grand_total_layout = rootView.findViewById(R.id.grand_total_layout);
            duration_days = rootView.findViewById(R.id.duration_days);
            credit_intrest = rootView.findViewById(R.id.credit_intrest);
            credit_amount_paid = rootView.findViewById(R.id.credit_amount_paid);
            credit_sub_total_show = rootView.findViewById(R.id.credit_sub_total_show);
            credit_intrest_total_show = rootView.findViewById(R.id.credit_intrest_total_show);
            tv_credit_grand_total = rootView.findViewById(R.id.tv_credit_grand_total);
            credit_info_tv = rootView.findViewById(R.id.credit_info_tv);
            credit_text = rootView.findViewById(R.id.credit_text);
            return_tv = rootView.findViewById(R.id.return_tv);
            discount_info = rootView.findViewById(R.id.discount_info);
            pharmacy_discountTv = rootView.findViewById(R.id.pharmacy_discountTv);
            pharmacy_discount_layout = rootView.findViewById(R.id.pharmacy_discount_layout);
            card_billDetailsFullLayout = rootView.findViewById(R.id.card_billDetailsFullLayout);
            // Host layout that the discount tooltip is attached to.
            toolTipRelativeLayout = rootView.findViewById(R.id.activity_main_tooltipframelayout);

            // Fresh lists for each created view, so return selections from an earlier view do not
            // carry over; medicineEntitiesNew is kept and refilled by setAdapter instead.
            orderEntities = new ArrayList<>();
            orderReturnEntities = new ArrayList<>();
            dummy_productList = new ArrayList<>();
            // The instance is used here only to call its helpers setTextColor, setFullCornerLayout
            // and isInternetConnected.
            mainActivity = new MainActivity();
            mainActivity.setTextColor(getActivity(), tv_Total);
            mainActivity.setTextColor(getActivity(), tv_finalTotalToShow);
            sharedPreferencesActivity = new SharedPreferencesActivity(getActivity());
            dbHelper = new DBHelper(getActivity());
            // One shared progress dialog for the order-line fetch; the return request creates its
            // own.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading..");

            title.setText("Order details");

            // Fetch arguments from bundle
            OrderId = getArguments().getString("OrderId");
            // These static fields are overwritten here, so values set by any other instance are
            // replaced.
            DeliveryPrice = getArguments().getString("DeliveryPrice");
            TotalTax = getArguments().getString("TotalTax");
            TotalDiscount = getArguments().getString("TotalDiscount");
            TotalPrice = getArguments().getString("TotalPrice");
            SubTotalPrice = getArguments().getString("SubTotalPrice");
            CreatedDate = getArguments().getString("CreatedDate");
            TaxList = getArguments().getString("TaxList");
            OrderStatus = getArguments().getString("OrderStatus");
            CreditInterest = getArguments().getString("CreditInterest");
            CreditDays = getArguments().getString("CreditDays");
            IsCreditOrder = getArguments().getString("IsCreditOrder");
            ReturnOrders = getArguments().getString("ReturnOrders");
            PackagingCharges = getArguments().getString("PackagingCharges");
            ShippingCharges = getArguments().getString("ShippingCharges");
            TotalAmountPaid = getArguments().getString("TotalAmountPaid");
            ExpectedDeliveryDate = getArguments().getString("ExpectedDeliveryDate");

            // OrderId also keys the local database lookups and each request body built below.
            order_id_tv.setText("" + OrderId);

            // The server timestamp carries milliseconds and no zone designator, so the zone is
            // fixed to UTC explicitly; a string without the .SSS part fails this parse.
            SimpleDateFormat simpleDateFormatUtcTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
            simpleDateFormatUtcTime.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                date_order_created = simpleDateFormatUtcTime.parse(CreatedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The formatters below use the device zone, so the UTC instant is shown as local time:
            // 10:30 UTC displays as 04:00 PM with a UTC+5:30 default zone.
            simpleDateFormatUtcTime.setTimeZone(TimeZone.getDefault());
            String dateFormatFind = simpleDateFormatUtcTime.format(date_order_created);

            try {
                date_order_created = simpleDateFormatUtcTime.parse(dateFormatFind);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // hh is the 12-hour clock padded to two digits and a adds the AM/PM marker; both
            // formatters take month and marker names from the default locale.
            SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd, yyyy");
            String time = timeFormatter.format(date_order_created);
            String date = dateFormatter.format(date_order_created);
            date_tv.setText("" + date);
            time_tv.setText("" + time);

            // Header data, credit terms and the discount come from the pharmacy record in the
            // local database; many steps below read its fields directly.
            pharmacyDetailsEntity = dbHelper.getPharmacyDetails();

            returnOrdersById = dbHelper.getReturnOrdersById(OrderId);

            // The label changes only when stored return rows exist: a non-blank ReturnOrders
            // argument marks the return as accepted, a blank one as only requested. With no rows
            // the label keeps the layout's text.
            if (returnOrdersById != null) {
                if (returnOrdersById.size() > 0) {
                    if (!StringUtils.isBlank(ReturnOrders)) {
                        return_tv.setText("Return Accepted");
                    } else {
                        return_tv.setText("Return requested");
                    }
                }
            }

            // Only the string "true", in any case, selects the credit view; a blank or any other
            // value shows the plain grand total.
            if (StringUtils.isBlank(IsCreditOrder)) {
                grand_total_layout.setVisibility(View.VISIBLE);
                credit_layout_display.setVisibility(View.GONE);
                credit_text.setText("Credit");
            } else {
                if (IsCreditOrder.equalsIgnoreCase("true")) {
                    grand_total_layout.setVisibility(View.GONE);
                    credit_layout_display.setVisibility(View.VISIBLE);
                    duration_days.setText(CreditDays + " Days");
                    // Shows the pharmacy's current MonthlyROI, while the interest amount below
                    // comes from the order's own CreditInterest argument.
                    credit_intrest.setText(pharmacyDetailsEntity.MonthlyROI + " %");
                    if (!StringUtils.isBlank(TotalAmountPaid)) {
                        credit_amount_paid.setText(getActivity().getString(R.string.Rs) + " " + TotalAmountPaid);
                    }
                    credit_sub_total_show.setText(sharedPreferencesActivity.getCurrency() + " " + TotalPrice);
                    credit_intrest_total_show.setText(sharedPreferencesActivity.getCurrency() + " " + CreditInterest);
                    // Grand total is TotalPrice plus CreditInterest, e.g. 1000 + 25.5 is shown as
                    // 1025.50.
                    Double total_price = Double.parseDouble(TotalPrice);
                    Double interest = Double.parseDouble(CreditInterest);
                    Double grand_total = total_price + interest;
                    tv_credit_grand_total.setText(sharedPreferencesActivity.getCurrency() + " " + String.format("%.2f", grand_total));
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                    // The due date starts from the shown date text, so the time of day is dropped
                    // and the date becomes midnight of the order day in the device zone; Calendar
                    // then rolls the added days across month and year ends.
                    Date c = sdf.parse("" + date);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(c);
                    // CreditDays must be a whole number; a value of 15 moves the due date 15 days
                    // past the order day.
                    cal.add(Calendar.DATE, Integer.valueOf(CreditDays));
                    c = cal.getTime();
                    String outputDate = sdf.format(c);
                    credit_info_tv.setText("* Pay Due on - " + outputDate);
                    credit_text.setText("Credit Applied");
                } else {
                    grand_total_layout.setVisibility(View.VISIBLE);
                    credit_layout_display.setVisibility(View.GONE);
                    credit_text.setText("Credit");
                }
            }

            if (!StringUtils.isBlank(pharmacyDetailsEntity.StoreName)) {
                pharmacy_name.setText("" + pharmacyDetailsEntity.StoreName);
            }

            if (!StringUtils.isBlank(pharmacyDetailsEntity.PhoneNumber)) {
                pharmacy_number.setText("" + pharmacyDetailsEntity.PhoneNumber);
            }


            // Glide loads the pharmacy image asynchronously, crops it to a circle and shows
            // default_image if loading fails; a null or empty Image leaves the layout's image in
            // place.
            if (pharmacyDetailsEntity.Image != null && !pharmacyDetailsEntity.Image.equalsIgnoreCase("")) {
                Glide.with(getActivity())
                        .load(pharmacyDetailsEntity.Image)
                        .error(R.drawable.default_image)
                        .transform(new CircleTransformGlide(getActivity()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            }

            // The credit row is offered only when OrderStatus equals "10", ignoring case.
            if (OrderStatus.equalsIgnoreCase("10")) {
                credit_layout.setVisibility(View.VISIBLE);
            } else {
                credit_layout.setVisibility(View.GONE);
            }

            // The return row needs OrderStatus "40" and an order that is not on credit; a blank
            // IsCreditOrder counts as not on credit.
            if (OrderStatus.equalsIgnoreCase("40")) {

                if (!StringUtils.isBlank(IsCreditOrder)) {
                    if (IsCreditOrder.equalsIgnoreCase("true")) {
                        return_layout.setVisibility(View.GONE);
                    } else {
                        return_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    return_layout.setVisibility(View.VISIBLE);
                }

            } else {
                return_layout.setVisibility(View.GONE);
            }

            // When neither action row is visible, the card holding them is hidden as well.
            if (return_layout.getVisibility() == View.GONE && credit_layout.getVisibility() == View.GONE) {
                card_billDetailsFullLayout.setVisibility(View.GONE);
            }

            // Integer.valueOf throws on a non-integer value, which ends the setup through the
            // outer catch; a value of 0 or less leaves the list empty.
            if (!StringUtils.isBlank(pharmacyDetailsEntity.EligibleCreditDays)) {
                int days = Integer.valueOf(pharmacyDetailsEntity.EligibleCreditDays);
                credit_days_arraylist.clear();
                for (int i = 1; i <= days; i++) {
                    credit_days_arraylist.add(i);
                }

            }


            // TaxList is a JSON array of TaxModel objects parsed with Gson; the info icon is made
            // visible and clickable only when the array holds at least one entry, otherwise it
            // keeps its layout visibility.
            if (!StringUtils.isBlank(TaxList)) {
                new TypeToken<TaxModel>() {
                }.getType();
                final ArrayList<TaxModel> taxModels = gson.fromJson(TaxList, new TypeToken<ArrayList<TaxModel>>() {
                }.getType());
                if (taxModels != null && taxModels.size() > 0) {
                    tax_info.setVisibility(View.VISIBLE);
                    tax_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A new dialog is built on each tap, so its rows are inflated fresh
                            // and do not pile up across taps.
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.setContentView(R.layout.tax_show_dialog);
                            LinearLayout tax_list_layout = (LinearLayout) dialog.findViewById(R.id.tax_list_layout);
                            RelativeLayout tax_ok_relative = (RelativeLayout) dialog.findViewById(R.id.tax_ok_relative);
                            mainActivity.setFullCornerLayout(getActivity(), tax_ok_relative);
                            tax_ok_relative.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                }
                            });

                            // One tax_row per TaxModel, in list order, showing name, percentage
                            // and value exactly as received.
                            for (int i = 0; i < taxModels.size(); i++) {
                                View mView = LayoutInflater.from(getActivity()).inflate(R.layout.tax_row, null);
                                TextView tax_name = (TextView) mView.findViewById(R.id.tax_name);
                                TextView tax_percent = (TextView) mView.findViewById(R.id.tax_percentage);
                                TextView tax_value = (TextView) mView.findViewById(R.id.tax_value);
                                tax_name.setText("" + taxModels.get(i).TaxName);
                                tax_percent.setText("" + taxModels.get(i).TaxPercentage);
                                tax_value.setText("" + taxModels.get(i).TaxValue);
                                tax_list_layout.addView(mView);
                            }

                            dialog.show();

                        }
                    });
                }
            }

            // Cached lines are shown first so the screen is filled without waiting for the
            // network.
            orderEntities = dbHelper.getOrdersDetails(OrderId);

            setAdapter(orderEntities);

            // When online, the server copy is fetched as well; the progress dialog appears only
            // when no cached lines exist, so a filled screen refreshes without it. Offline, only
            // the cached lines are shown.
            if (mainActivity.isInternetConnected(getActivity())) {
                if (orderEntities.size() <= 0)
                    progressDialog.show();

                OrderEntity orderEntity = new OrderEntity();
                orderEntity.OrderId = OrderId;
                GetOrderDetails(orderEntity);
            }

            //pull to refresh
            swipeContainer = rootView.findViewById(R.id.pullToRefresh);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull to refresh shows the progress dialog whether or not lines are cached;
                    // GetOrderDetails stops the spinner and dismisses the dialog on success and on
                    // error.
                    if (mainActivity.isInternetConnected(getActivity())) {
                        progressDialog.show();
                        OrderEntity orderEntity = new OrderEntity();
                        orderEntity.OrderId = OrderId;
                        GetOrderDetails(orderEntity);
                    } else {
                        // Offline, the spinner is stopped here because no request will do it.
                        Toast.makeText(getActivity(), "Check internet connection", Toast.LENGTH_SHORT).show();
                        swipeContainer.setRefreshing(false);
                    }
                }
            });


            // The discount icon is shown for any non-blank percentage other than the exact string
            // "0"; with a blank percentage its layout visibility stays as it is.
            if (!StringUtils.isBlank(pharmacyDetailsEntity.DiscountPercentage)) {
                if (!pharmacyDetailsEntity.DiscountPercentage.equalsIgnoreCase("0")) {
                    discount_info.setVisibility(View.VISIBLE);
                } else {
                    discount_info.setVisibility(View.GONE);
                }
            }

            discount_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The first tap shows the tooltip and keeps its view; the next tap removes
                        // it and resets the field, so taps alternate between the two.
                        if (myToolTipView == null) {
                            ToolTip toolTip = new ToolTip()
                                    .withText("Pharmacy Discount " + pharmacyDetailsEntity.DiscountPercentage + " %")
                                    .withColor(getActivity().getResources().getColor(R.color.Green))
                                    .withTextColor(Color.WHITE)
                                    .withShadow()
                                    .withAnimationType(ToolTip.AnimationType.FROM_TOP);
                            myToolTipView = toolTipRelativeLayout.showToolTipForView(toolTip, discount_info);
                        } else {
                            myToolTipView.remove();
                            myToolTipView = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Each bill row below follows the same rule: it appears only for a non-blank value
            // that is not exactly the string "0", so "0.00" still shows. Any visible charge or
            // discount row also reveals the subtotal row; setting the same SubTotalPrice again has
            // no further effect.
            if (!StringUtils.isBlank(DeliveryPrice)) {
                if (!DeliveryPrice.equalsIgnoreCase("0")) {
                    delivery_layout.setVisibility(View.VISIBLE);
                    delivery_fee_show.setText(sharedPreferencesActivity.getCurrency() + " " + DeliveryPrice);
                    if (!StringUtils.isBlank(SubTotalPrice)) {
                        sub_total_layout.setVisibility(View.VISIBLE);
                        sub_total_show.setText(SubTotalPrice);
                    }
                }
            }

            if (!StringUtils.isBlank(TotalTax)) {
                if (!TotalTax.equalsIgnoreCase("0")) {
                    tax_layout.setVisibility(View.VISIBLE);
                    // Tax, packaging and shipping get a "+ " prefix and the discount a "- "
                    // prefix, while the delivery fee carries the currency instead.
                    TotalTaxTv.setText("+ " + TotalTax);
                    if (!StringUtils.isBlank(SubTotalPrice)) {
                        sub_total_layout.setVisibility(View.VISIBLE);
                        sub_total_show.setText(SubTotalPrice);
                    }
                }
            }

            if (!StringUtils.isBlank(PackagingCharges)) {
                if (!PackagingCharges.equalsIgnoreCase("0")) {
                    package_charge_layout.setVisibility(View.VISIBLE);
                    package_chargeTv.setText("+ " + PackagingCharges);
                    if (!StringUtils.isBlank(SubTotalPrice)) {
                        sub_total_layout.setVisibility(View.VISIBLE);
                        sub_total_show.setText(SubTotalPrice);
                    }
                }
            }

            if (!StringUtils.isBlank(ShippingCharges)) {
                if (!ShippingCharges.equalsIgnoreCase("0")) {
                    shipping_charge_layout.setVisibility(View.VISIBLE);
                    shipping_chargeTv.setText("+ " + ShippingCharges);
                    if (!StringUtils.isBlank(SubTotalPrice)) {
                        sub_total_layout.setVisibility(View.VISIBLE);
                        sub_total_show.setText(SubTotalPrice);
                    }
                }
            }

            if (!StringUtils.isBlank(TotalDiscount)) {
                if (!TotalDiscount.equalsIgnoreCase("0")) {
                    discount_layout.setVisibility(View.VISIBLE);
                    discountTv.setText("- " + TotalDiscount);
                    if (!StringUtils.isBlank(SubTotalPrice)) {
                        sub_total_layout.setVisibility(View.VISIBLE);
                        sub_total_show.setText(SubTotalPrice);
                    }
                }
            }

            // Same UTC-to-device-zone handling as the created date, but this pattern expects no
            // milliseconds.
            if (!StringUtils.isBlank(ExpectedDeliveryDate)) {

                Date date_expected_deliver = null;

                SimpleDateFormat simpleDateFormatUtcTimedelivery = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                simpleDateFormatUtcTimedelivery.setTimeZone(TimeZone.getTimeZone("UTC"));

                try {
                    date_expected_deliver = simpleDateFormatUtcTimedelivery.parse(ExpectedDeliveryDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                simpleDateFormatUtcTimedelivery.setTimeZone(TimeZone.getDefault());
                String dateFormatFinddelivery = simpleDateFormatUtcTimedelivery.format(date_expected_deliver);

                try {
                    date_expected_deliver = simpleDateFormatUtcTimedelivery.parse(dateFormatFinddelivery);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Shows weekday name, month and day without a year, using the default locale.
                String pattern = "EEEE, MMM dd";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String date_delivery = simpleDateFormat.format(date_expected_deliver);

                delivery_date_tv.setText("Your Order will be deliverd by - " + date_delivery);

            } else {
                // Without an expected date the delivery line is hidden rather than left with its
                // layout text.
                delivery_date_tv.setVisibility(View.GONE);
            }


            // The grand total is TotalPrice as received; it is not recomputed from the rows above.
            tv_finalTotalToShow.setText(sharedPreferencesActivity.getCurrency() + " " + TotalPrice);

            //return flow

            return_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A stored return only reports its state by toast; a new return dialog
                        // opens only when no return rows are stored for this order.
                        if (returnOrdersById != null) {
                            if (returnOrdersById.size() > 0) {
                                if (!StringUtils.isBlank(ReturnOrders)) {
                                    Toast.makeText(getActivity(), "Return Accepted..", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "Return requested..", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A new dialog starts with no return selected.
                                orderReturnEntities.clear();
                                dummy_productList.clear();
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setContentView(R.layout.retun_dialog);
                                RecyclerView orderDetailsRecyclerview = (RecyclerView) dialog.findViewById(R.id.orderDetailsRecyclerview);
                                // total_tv and return_amount_tv are kept in fields so
                                // updateReturnList can update the open dialog; that method must
                                // run after this dialog is built, since before that the fields are
                                // null and its update ends in its catch.
                                total_tv = (TextView) dialog.findViewById(R.id.total_tv);
                                TextView sub_total_tv = (TextView) dialog.findViewById(R.id.sub_total_tv);
                                return_amount_tv = (TextView) dialog.findViewById(R.id.return_amount_tv);
                                RelativeLayout ok_layout = (RelativeLayout) dialog.findViewById(R.id.ok_layout);
                                return_amount_layout = (RelativeLayout) dialog.findViewById(R.id.return_amount_layout);
                                RelativeLayout cancel_layout = (RelativeLayout) dialog.findViewById(R.id.cancel_layout);
                                // The edit adapter shows medicineEntitiesNew, the copy setAdapter
                                // keeps of the latest order lines.
                                final OrderDetailsAdapterEdit ordersAdapterEdit = new OrderDetailsAdapterEdit(getActivity(), medicineEntitiesNew);
                                orderDetailsRecyclerview.setHasFixedSize(true);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                orderDetailsRecyclerview.setLayoutManager(linearLayoutManager);
                                orderDetailsRecyclerview.setAdapter(ordersAdapterEdit);
                                ordersAdapterEdit.notifyDataSetChanged();

                                // Before any selection both totals equal TotalPrice;
                                // updateReturnList later lowers total_tv by the selected return
                                // amount.
                                total_tv.setText(sharedPreferencesActivity.getCurrency() + " " + TotalPrice);
                                sub_total_tv.setText(sharedPreferencesActivity.getCurrency() + " " + TotalPrice);

                                ok_layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // At least one selected product is needed before the
                                        // confirmation dialog appears.
                                        if (orderReturnEntities.size() > 0) {
                                            final Dialog confirm_dialog = new Dialog(getActivity());
                                            confirm_dialog.setContentView(R.layout.delete_dialog);
                                            TextView title = (TextView) confirm_dialog.findViewById(R.id.delete_text);
                                            TextView ok_tv = (TextView) confirm_dialog.findViewById(R.id.ok_tv);
                                            TextView cancel_tv = (TextView) confirm_dialog.findViewById(R.id.cancel_tv);
                                            title.setText("Do you want to continue?");
                                            ok_tv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // This local progress dialog hides the field of the
                                                    // same name and is passed on so
                                                    // GetReturnOrderDetails can dismiss it.
                                                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                                    progressDialog.setMessage("Requesting return..");
                                                    progressDialog.show();
                                                    OrderReturnEntity orderReturnEntity = new OrderReturnEntity();
                                                    orderReturnEntity.OrderId = OrderId;
                                                    orderReturnEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                                                    orderReturnEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                                                    // The request carries the live selection list itself
                                                    // as ProductDetail.
                                                    orderReturnEntity.ProductDetail = orderReturnEntities;
                                                    GetReturnOrderDetails(orderReturnEntity, dialog, confirm_dialog, progressDialog);
                                                }
                                            });
                                            cancel_tv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Cancelling the confirmation also closes the return
                                                    // dialog.
                                                    confirm_dialog.dismiss();
                                                    dialog.dismiss();
                                                }
                                            });
                                            confirm_dialog.show();
                                        } else {
                                            Toast.makeText(getActivity(), "Select return product", Toast.LENGTH_SHORT).show();
                                        }


                                    }
                                });

                                cancel_layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // cancel closes the dialog; the selection lists are
                                        // cleared only when the next return dialog opens.
                                        dialog.cancel();
                                    }
                                });
                                dialog.show();
                                // Sized after show to the full screen width and the content's
                                // height.
                                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            credit_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // IsCreditOrder is read at tap time, so after a successful SetOrderCredit
                        // sets it to "true", later taps only show this toast. A null value throws
                        // here and the catch ends the tap without a message.
                        if (IsCreditOrder.equalsIgnoreCase("true")) {
                            Toast.makeText(getActivity(), "Credit applied", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!StringUtils.isBlank(pharmacyDetailsEntity.EligibleCreditDays)) {
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setContentView(R.layout.credit_popup_layout);
                                Spinner days_spinner = (Spinner) dialog.findViewById(R.id.days_spinner);
                                TextView intrest_tv = (TextView) dialog.findViewById(R.id.intrest_tv);
                                TextView total_tv = (TextView) dialog.findViewById(R.id.total_tv);
                                TextView total_intrest_tv = (TextView) dialog.findViewById(R.id.total_intrest_tv);
                                TextView sub_total_tv = (TextView) dialog.findViewById(R.id.sub_total_tv);
                                sub_total_tv.setText(sharedPreferencesActivity.getCurrency() + " " + TotalPrice);
                                TextView available_credit_limit = (TextView) dialog.findViewById(R.id.available_credit_limit);
                                intrest_tv.setText(pharmacyDetailsEntity.MonthlyROI + " %");
                                available_credit_limit.setText(sharedPreferencesActivity.getCurrency() + " " + pharmacyDetailsEntity.AvailableCreditLimit);
                                RelativeLayout ok_layout = (RelativeLayout) dialog.findViewById(R.id.ok_layout);
                                RelativeLayout cancel_layout = (RelativeLayout) dialog.findViewById(R.id.cancel_layout);

                                // Spinner items are the credit_days_arraylist integers shown as
                                // text, so position p stands for p + 1 days.
                                ArrayAdapter<Integer> days_adapter = new ArrayAdapter<Integer>(getActivity(),
                                        android.R.layout.simple_spinner_dropdown_item,
                                        credit_days_arraylist);
                                days_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                days_spinner.setAdapter(days_adapter);


                                String temp_price = TotalPrice;

                                // Monthly interest rate spread over 30 days
                                Double intrest_per_month = Double.parseDouble(temp_price) / 30;

                                // Per-day interest is TotalPrice / 30 × MonthlyROI / 100: for a
                                // total of 3000 and a rate of 3, 3000 / 30 = 100, then × 0.03 = 3
                                // per day. Both values are computed once when the dialog opens.
                                Double intrest_per_day = intrest_per_month * (Double.valueOf(pharmacyDetailsEntity.MonthlyROI) / 100);

                                days_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        try {
                                            // The spinner reports its first item once it is laid
                                            // out, so the totals start at 1 day; choosing 10 days
                                            // with 3 per day gives interest 30.00 and a total of
                                            // 3030.00 for a 3000 order.
                                            selected_days = Integer.valueOf(credit_days_arraylist.get(position));

                                            total_selected_days_intrest = intrest_per_day * selected_days;

                                            total_amount_with_intrest = Double.valueOf(TotalPrice) + total_selected_days_intrest;
                                            total_intrest_tv.setText(sharedPreferencesActivity.getCurrency() + " " + String.format("%.2f", total_selected_days_intrest));
                                            total_tv.setText(sharedPreferencesActivity.getCurrency() + " " + String.format("%.2f", total_amount_with_intrest));

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                                ok_layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        try {
                                            if (mainActivity.isInternetConnected(getActivity())) {
                                                CreditModel creditModel = new CreditModel();
                                                // Values come from the fields the spinner listener
                                                // last set; the amounts are sent as two-decimal
                                                // strings.
                                                creditModel.CreditDays = String.valueOf(selected_days);
                                                creditModel.OrderId = OrderId;
                                                creditModel.OrderTotal = String.format("%.2f", total_amount_with_intrest);
                                                creditModel.CreditInterest = String.format("%.2f", total_selected_days_intrest);
                                                creditModel.DistributorId = AppConstant.DISTRIBUTOR_ID;
                                                creditModel.PharmacyId = pharmacyDetailsEntity.PharmacyId;
                                                SetOrderCredit(creditModel);
                                            } else {
                                                Toast.makeText(getActivity(), "Check internet connection", Toast.LENGTH_SHORT).show();
                                            }
                                            // The dialog closes whether or not a request was sent;
                                            // the result appears later through SetOrderCredit's
                                            // toast and view updates.
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                cancel_layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            } else {
                                // Without EligibleCreditDays no dialog opens and only this toast
                                // appears.
                                Toast.makeText(getActivity(), "Credit is not applicable to your pharmacy", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        return rootView;
    }

    /**
     * Posts the credit model as JSON and, on a Success status, marks the order as a credit order,
     * saves the sent model locally and redraws the credit section from the stored record. Any
     * other status shows the server's Response text, and a network error only shows a generic
     * toast.
     */
    private void SetOrderCredit(final CreditModel creditModel) {

        String jsonStringCreditModel = gson.toJson(creditModel);

        try {
            // The body is the Gson form of the model converted to a JSONObject; a conversion
            // failure lands in the outer catch and nothing is sent.
            Rx2AndroidNetworking.post("https://orders-backend.example/api/MakeMyOrderAsCredit")
                    .addJSONObjectBody(new JSONObject(jsonStringCreditModel)) // posting json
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
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                try {
                                    CreditModel creditModelResponse = gson.fromJson(jsonObject.toString(), CreditModel.class);
                                    // Status and Response are read from the reply mapped onto
                                    // CreditModel.
                                    if (creditModelResponse.Status.equalsIgnoreCase("Success")) {
                                        Toast.makeText(getActivity(), "Credit Applied Successfully", Toast.LENGTH_SHORT).show();
                                        // Updating the field makes later taps on the credit row
                                        // show the "Credit applied" toast instead of reopening the
                                        // dialog.
                                        IsCreditOrder = "true";
                                        ArrayList<CreditModel> creditList = new ArrayList<>();
                                        creditList.add(creditModel);
                                        // The model that was sent, not the server's reply, is
                                        // stored; the view is then drawn from what getOrderCredit
                                        // reads back for this OrderId.
                                        dbHelper.AddUpdateCredit(creditList);
                                        CreditModel orderCredit = dbHelper.getOrderCredit(OrderId);
                                        if (orderCredit != null) {
                                            if (!StringUtils.isBlank(orderCredit.OrderId)) {
                                                grand_total_layout.setVisibility(View.GONE);
                                                credit_layout_display.setVisibility(View.VISIBLE);
                                                duration_days.setText(orderCredit.CreditDays + " Days");
                                                credit_intrest.setText(pharmacyDetailsEntity.MonthlyROI + " %");
                                                if (!StringUtils.isBlank(TotalAmountPaid)) {
                                                    credit_amount_paid.setText(getActivity().getString(R.string.Rs) + " " + TotalAmountPaid);
                                                }
                                                credit_sub_total_show.setText(sharedPreferencesActivity.getCurrency() + " " + TotalPrice);
                                                credit_intrest_total_show.setText(sharedPreferencesActivity.getCurrency() + " " + orderCredit.CreditInterest);
                                                Double total_price = Double.parseDouble(TotalPrice);
                                                Double interest = Double.parseDouble(orderCredit.CreditInterest);
                                                Double grand_total = total_price + interest;
                                                tv_credit_grand_total.setText(sharedPreferencesActivity.getCurrency() + " " + String.format("%.2f", grand_total));

                                                // The due date counts from the order date already
                                                // shown in date_tv, so it matches the date
                                                // onCreateView computes for stored credit orders.
                                                String date = date_tv.getText().toString();

                                                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                                                Date c = sdf.parse(date);
                                                Calendar cal = Calendar.getInstance();
                                                cal.setTime(c);
                                                cal.add(Calendar.DATE, Integer.valueOf(orderCredit.CreditDays));
                                                c = cal.getTime();
                                                String outputDate = sdf.format(c);
                                                credit_info_tv.setText("* Pay Due on - " + outputDate);

                                                credit_text.setText("Credit Applied");
                                            } else {
                                                grand_total_layout.setVisibility(View.VISIBLE);
                                                credit_layout_display.setVisibility(View.GONE);
                                                credit_text.setText("Credit");
                                            }
                                        } else {
                                            grand_total_layout.setVisibility(View.VISIBLE);
                                            credit_layout_display.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // On a non-Success status the server's Response text is
                                        // shown and nothing is stored.
                                        Toast.makeText(getActivity(), "" + creditModelResponse.Response, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Dismisses the shared progress dialog even though this
                                    // request never showed it; dismissing a dialog that is not
                                    // showing has no visible effect.
                                    progressDialog.dismiss();
                                    Toast.makeText(getActivity(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The error is reported only by a generic toast; the credit view stays
                            // as it was.
                            String error = e.getMessage();
                            Toast.makeText(getActivity(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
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
     * Fetches the order's lines from the server, stores them in the local database and replaces
     * the shown list. On success or error it stops the pull-to-refresh spinner and dismisses the
     * progress dialog; a response that cannot be mapped instead dismisses the dialog and shows a
     * toast.
     */
    private void GetOrderDetails(final OrderEntity orderEntity) {


        String jsonStringOrders = gson.toJson(orderEntity);

        try {
            Rx2AndroidNetworking.post("https://orders-backend.example/api/GetOrderDetail")
                    .addJSONObjectBody(new JSONObject(jsonStringOrders)) // posting json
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
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                try {
                                    // The reply is mapped onto OrderEntity, whose
                                    // Response.OrderList holds the lines.
                                    OrderEntity orderEntityResponse = gson.fromJson(jsonObject.toString(), OrderEntity.class);
                                    // A non-Success status leaves the shown list and the database
                                    // unchanged, but the spinner and the dialog are still stopped
                                    // below.
                                    if (orderEntityResponse.Status.equalsIgnoreCase("Success")) {
                                        ArrayList<OrderEntity> orderList = orderEntityResponse.Response.OrderList;
                                        dbHelper.AddUpdateOrdersDetails(orderList);
                                        // orderEntities follows the server copy so later reads see
                                        // the refreshed lines.
                                        orderEntities = orderList;
                                        // The old adapter's clear is called before a new one is
                                        // bound; ordersAdapter is still null when the cached list
                                        // was empty.
                                        if (ordersAdapter != null)
                                            ordersAdapter.clear();
                                        setAdapter(orderList);
                                    }

                                    if (swipeContainer != null)
                                        swipeContainer.setRefreshing(false);

                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    Toast.makeText(getActivity(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String error = e.getMessage();
                            if (swipeContainer != null)
                                swipeContainer.setRefreshing(false);
                            progressDialog.dismiss();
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
     * Shows the given order lines and keeps a copy of them for the return dialog.
     *
     * @param orders_list order lines to show
     */
    public void setAdapter(ArrayList<OrderEntity> orders_list) {
        try {

            // An empty list keeps the current adapter and the copy for the return dialog
            // untouched.
            if (orders_list.size() > 0) {
                // A new adapter is created for each list rather than the old one being refilled.
                ordersAdapter = new OrderDetailsAdapter(getActivity(), orders_list);
                orderDetailsRecyclerview.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                orderDetailsRecyclerview.setLayoutManager(linearLayoutManager);
                orderDetailsRecyclerview.setAdapter(ordersAdapter);
                ordersAdapter.notifyDataSetChanged();

                // The copy is refilled in place, so an edit adapter built from medicineEntitiesNew
                // keeps seeing the same list object.
                medicineEntitiesNew.clear();
                medicineEntitiesNew.addAll(orders_list);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the return request and closes the return dialog, the confirmation dialog and the
     * progress dialog on success, failure and error alike; only a Success status stores the
     * returned rows and switches the return row to its requested state.
     */
    private void GetReturnOrderDetails(OrderReturnEntity orderReturnEntity, final Dialog dialog, final Dialog confirm_dialog, final ProgressDialog progressDialog) {

        String jsonStringOrders = gson.toJson(orderReturnEntity);

        try {
            Rx2AndroidNetworking.post("https://orders-backend.example/api/ReturnOrder")
                    .addJSONObjectBody(new JSONObject(jsonStringOrders)) // posting json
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
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                try {
                                    OrderReturnEntity orderEntityResponse = gson.fromJson(jsonObject.toString(), OrderReturnEntity.class);
                                    if (orderEntityResponse.Status.equalsIgnoreCase("Success")) {
                                        // The returned rows are stored so that returnOrdersById
                                        // finds them the next time this screen is created, which
                                        // then shows the stored return state.
                                        ArrayList<OrderReturnEntity> orderList = orderEntityResponse.Response.ReturnOrderList;
                                        dbHelper.AddUpdateReturnOrdersDetails(orderList);
                                        return_tv.setText("Return requested");
                                        // Replacing the listener keeps further taps from opening
                                        // another return dialog, because returnOrdersById is not
                                        // reloaded here.
                                        return_layout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Toast.makeText(getActivity(), "Return requested..", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                    if (dialog != null)
                                        dialog.dismiss();
                                    if (confirm_dialog != null)
                                        confirm_dialog.dismiss();
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (dialog != null)
                                        dialog.dismiss();
                                    if (confirm_dialog != null)
                                        confirm_dialog.dismiss();
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                    // Mapping or storing failures close all three dialogs as above
                                    // and add a generic toast.
                                    Toast.makeText(getActivity(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String error = e.getMessage();
                            if (dialog != null)
                                dialog.dismiss();
                            if (confirm_dialog != null)
                                confirm_dialog.dismiss();
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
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
     * Adds a product to the return selection or updates its quantity, then refreshes the return totals.
     *
     * @param orderReturnEntity product selected for return
     * @param quantity          quantity to return
     * @param productEntity     product with its unit price
     */
    public void updateReturnList(OrderReturnEntity orderReturnEntity, int quantity, ProductEntity productEntity) {

        // productEntity.Price must hold a unit price string and is overwritten in place with the
        // line amount, e.g. "50" with quantity 3 becomes "150.0".
        try {
            // The stored Price is the line's return amount: unit price times quantity.
            productEntity.Price = String.valueOf(Double.valueOf(productEntity.Price) * quantity);
            // The first selection goes straight into both lists; later ones are matched by
            // ProductId, ignoring case.
            if (orderReturnEntities.size() <= 0) {
                orderReturnEntities.add(orderReturnEntity);
                dummy_productList.add(productEntity);
            } else {
                boolean product_exist = false;
                int position = 0;

                // Linear scan for the first entry with the same ProductId; its index also
                // addresses the matching dummy_productList entry.
                for (int i = 0; i < orderReturnEntities.size(); i++) {
                    if (orderReturnEntities.get(i).ProductId.equalsIgnoreCase(orderReturnEntity.ProductId)) {
                        product_exist = true;
                        position = i;
                        break;
                    }
                }

                // A product not yet selected is appended to both lists, so it gets the same index
                // in each.
                if (!product_exist) {
                    orderReturnEntities.add(orderReturnEntity);
                    dummy_productList.add(productEntity);
                } else {
                    // For a product already selected, the stored quantity and amount are replaced,
                    // not added to. A quantity of 0 sets the amount to 0 but keeps the entry, so
                    // the product still counts as selected.
                    orderReturnEntities.get(position).ReturnedQuantities = "" + quantity;
                    ProductEntity dummy_productEntity = dummy_productList.get(position);
                    // Only the amount is copied over; the stored entries keep their other fields
                    // from the first selection of that product.
                    dummy_productEntity.Price = productEntity.Price;
                }
            }

            // The return amount is the sum of all stored line amounts, e.g. 150 + 40 = 190.00.
            Double total = 0.0;
            for (int i = 0; i < dummy_productList.size(); i++) {
                total = total + Double.parseDouble(dummy_productList.get(i).Price);
            }
            return_amount_tv.setText(sharedPreferencesActivity.getCurrency() + " " + String.format("%.2f", total));
            // The remaining total is TotalPrice minus the return amount rounded to two decimals:
            // 500 minus 190.00 shows 310.00 in the open dialog.
            Double final_price = Double.valueOf(TotalPrice);
            final_price = final_price - Double.valueOf(String.format("%.2f", total));
            total_tv.setText(sharedPreferencesActivity.getCurrency() + " " + String.format("%.2f", final_price));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
