/*
 * Shows one return order read from the local database. newInstance puts the order id and the UTC
 * creation time into the arguments, and onCreateView binds the views, shows the time in the device
 * zone, fills the store header from the stored pharmacy details and lists the items of the order's
 * first return. Tax, discount and subtotal rows appear only when that return carries nonzero
 * values, and the total is prefixed with the saved currency. setAdapter attaches the list and
 * keeps a copy in medicineEntitiesNew. Nearly all of onCreateView runs inside one try, so a
 * failure stops binding at that step and the partly filled view is still returned.
 */
package com.valsatra.distributor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.valsatra.distributor.Utils.CircleTransformGlide;
import com.valsatra.distributor.adapter.ReturnOrderDetailsAdapter;
import com.valsatra.distributor.model.OrderEntity;
import com.valsatra.distributor.model.OrderReturnEntity;
import com.valsatra.distributor.model.PharmacyDetailsEntity;
import com.valsatra.distributor.model.ProductEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class ReturnOrderDetailFragment extends Fragment {
    private ProgressDialog progressDialog;
    RecyclerView orderDetailsRecyclerview;
    private DBHelper dbHelper;
    private Gson gson = new Gson();
    /**
     * Holds the same elements as the last non-empty list given to setAdapter; an empty list leaves
     * it unchanged.
     */
    ArrayList<OrderReturnEntity> medicineEntitiesNew = new ArrayList<>();
    SharedPreferencesActivity sharedPreferencesActivity;
    OrderEntity orderEntitie;
    PharmacyDetailsEntity pharmacyDetailsEntity;
    RelativeLayout delivery_layout,sub_total_layout,toolbar_layout,back_layout;
    TextView sub_total_show,delivery_fee_show,TotalTaxTv,discountTv,tv_finalTotalToShow,time_tv,date_tv,pharmacy_name,pharmacy_number,order_id_tv,title;
    TextView tv_Total;
    RelativeLayout discount_layout,tax_layout,return_layout,grand_total_layout,credit_layout;
    LinearLayout credit_layout_display,card_billDetailsFullLayout;
    /**
     * Parsed from CreatedDate as a UTC time; stays null if parsing fails on a fresh fragment.
     */
    public Date date_order_created;
    int selected_days;
    TextView duration_days,credit_intrest,credit_sub_total_show,credit_intrest_total_show,tv_credit_grand_total,credit_info_tv,credit_text;
    Spinner days_spinner;
    private View view;
    private TextView return_amount_tv;
    /**
     * Filled with 1 up to the store's eligible credit days, so "3" gives [1, 2, 3].
     */
    ArrayList<Integer> credit_days_arraylist=new ArrayList<>();
    Double total_selected_days_intrest,total_amount_with_intrest;
    ArrayList<ProductEntity> dummy_productList;
    MainActivity mainActivity;
    private TextView total_tv;
    ImageView tax_info,imageView;
    RelativeLayout return_amount_layout;
    private ReturnOrderDetailsAdapter ordersAdapter;
    ArrayList<OrderReturnEntity> orderEntities;
    ArrayList<OrderReturnEntity> orderReturnEntities;

    String OrderId;
    String OrderStatus;
    /**
     * Static, so every instance shares it, and each onCreateView overwrites it with its own
     * argument.
     */
    public static String CreatedDate;
    /**
     * Points at whichever instance was resumed last; it is reassigned on every onResume.
     */
    public static ReturnOrderDetailFragment orderDetailFragment;
    /**
     * The keys must match the ones onCreateView reads back. The date must follow the pattern
     * yyyy-MM-dd'T'HH:mm:ss.SSS in UTC, milliseconds included, or the date and everything bound
     * after it stay empty.
     */
    public static ReturnOrderDetailFragment newInstance(String orderId,String date) {
        ReturnOrderDetailFragment fragment = new ReturnOrderDetailFragment();
        Bundle args = new Bundle();
        args.putString("OrderId",orderId);
        args.putString("CreatedDate",date);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onResume() {
        super.onResume();
        orderDetailFragment=this;
    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the shared order detail layout; the bill details card inside it is hidden further
        // down.
        View view = inflater.inflate(R.layout.activity_order_detail, container, false);
        try{

            tv_finalTotalToShow=(TextView)view.findViewById(R.id.tv_finalTotalToShow);
            delivery_fee_show=(TextView)view.findViewById(R.id.delivery_fee_show);
            sub_total_show=(TextView)view.findViewById(R.id.sub_total_show);
            tax_info=(ImageView)view.findViewById(R.id.tax_info);
            title=(TextView)view.findViewById(R.id.title);

            tv_Total=(TextView)view.findViewById(R.id.tv_Total);
            date_tv=(TextView)view.findViewById(R.id.date_tv);
            time_tv=(TextView)view.findViewById(R.id.time_tv);
            order_id_tv=(TextView)view.findViewById(R.id.order_id_tv);
            TotalTaxTv=(TextView)view.findViewById(R.id.TotalTaxTv);
            discountTv=(TextView)view.findViewById(R.id.discountTv);
            pharmacy_name=(TextView)view.findViewById(R.id.pharmacy_name);
            pharmacy_number=(TextView)view.findViewById(R.id.pharmacy_number);
            orderDetailsRecyclerview=(RecyclerView) view.findViewById(R.id.orderDetailsRecyclerview);
            delivery_layout=(RelativeLayout) view.findViewById(R.id.delivery_layout);
            sub_total_layout=(RelativeLayout) view.findViewById(R.id.sub_total_layout);
            toolbar_layout=(RelativeLayout) view.findViewById(R.id.toolbar_layout);
            back_layout=(RelativeLayout) view.findViewById(R.id.back_layout);
            discount_layout=(RelativeLayout) view.findViewById(R.id.discount_layout);
            tax_layout=(RelativeLayout) view.findViewById(R.id.tax_layout);
            return_layout=(RelativeLayout) view.findViewById(R.id.return_layout);
            credit_layout=(RelativeLayout)view.findViewById(R.id.credit_layout);
            imageView=(ImageView)view.findViewById(R.id.imageView);
            credit_layout_display=(LinearLayout)view.findViewById(R.id.credit_layout_display);
            grand_total_layout=(RelativeLayout) view.findViewById(R.id.grand_total_layout);
            duration_days=(TextView)view.findViewById(R.id.duration_days);
            credit_intrest=(TextView)view.findViewById(R.id.credit_intrest);
            credit_sub_total_show=(TextView)view.findViewById(R.id.credit_sub_total_show);
            credit_intrest_total_show=(TextView)view.findViewById(R.id.credit_intrest_total_show);
            tv_credit_grand_total=(TextView)view.findViewById(R.id.tv_credit_grand_total);
            credit_info_tv=(TextView)view.findViewById(R.id.credit_info_tv);
            credit_text=(TextView)view.findViewById(R.id.credit_text);
            card_billDetailsFullLayout=(LinearLayout)view.findViewById(R.id.card_billDetailsFullLayout);

            orderEntities=new ArrayList<OrderReturnEntity>();
            orderReturnEntities=new ArrayList<OrderReturnEntity>();
            dummy_productList=new ArrayList<ProductEntity>();
            // Used only as a helper here, for setTextColor on the two total views and for the
            // internet check.
            mainActivity=new MainActivity();
            mainActivity.setTextColor(getActivity(),tv_Total);
            mainActivity.setTextColor(getActivity(),tv_finalTotalToShow);
            sharedPreferencesActivity=new SharedPreferencesActivity(getActivity());
            dbHelper=new DBHelper(getActivity());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading..");

            card_billDetailsFullLayout.setVisibility(View.GONE);

            title.setText("Return Order details");

            // getArguments is null when the fragment was built without newInstance; the resulting
            // exception lands in the outer catch and an unfilled view is returned.
            OrderId=getArguments().getString("OrderId");
            CreatedDate=getArguments().getString("CreatedDate");

            // String concatenation turns a null id into the text "null" instead of throwing.
            order_id_tv.setText(""+OrderId);

            //set Date,Time
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
            // The stored time is in UTC, so parsing in UTC yields the right instant.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // On failure the field keeps its old value, null on a fresh fragment. The format call
            // below then throws, and the outer catch skips the date, time, store header and items.
            try {
                date_order_created = simpleDateFormat.parse(CreatedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Formatting in the device zone and parsing back in that same zone returns the same
            // instant, so the field ends up holding the moment that was parsed. The display
            // formatters below use the default zone, so for example a stored 10:00 UTC shows as
            // 03:30 PM on a device at UTC+5:30.
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            String localDate = simpleDateFormat.format(date_order_created);

            try {
                date_order_created = simpleDateFormat.parse(localDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // These use the default locale and zone, so month names and the AM/PM marker follow
            // the device.
            SimpleDateFormat time_format = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat date_format = new SimpleDateFormat("MMM dd, yyyy");
            String time=time_format.format(date_order_created);
            String date=date_format.format(date_order_created);

            date_tv.setText(""+date);
            time_tv.setText(""+time);
            // Returns the stored pharmacy; if it is null, the next check throws and binding stops
            // in the outer catch.
            pharmacyDetailsEntity = dbHelper.getPharmacyDetails();
            grand_total_layout.setVisibility(View.VISIBLE);
            credit_layout_display.setVisibility(View.GONE);
            credit_text.setText("Credit");

            if(!StringUtils.isBlank(pharmacyDetailsEntity.StoreName)){
                pharmacy_name.setText(""+pharmacyDetailsEntity.StoreName);
            }
            if(!StringUtils.isBlank(pharmacyDetailsEntity.PhoneNumber)){
                pharmacy_number.setText(""+pharmacyDetailsEntity.PhoneNumber);
            }
            // An image is loaded only when the path is non-null and non-empty. A load error shows
            // default_image, and the result is cropped to a circle and cached on disk.
            if(pharmacyDetailsEntity.Image!=null && !pharmacyDetailsEntity.Image.equalsIgnoreCase("")){
                Glide.with(getActivity())
                        .load(pharmacyDetailsEntity.Image)
                        .error(R.drawable.default_image)
                        .transform(new CircleTransformGlide(getActivity()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            }

            // A blank value adds no days. A non-numeric value throws NumberFormatException, which
            // skips the item list and totals through the outer catch.
            if(!StringUtils.isBlank(pharmacyDetailsEntity.EligibleCreditDays)){
                int eligible_credit_days=Integer.valueOf(pharmacyDetailsEntity.EligibleCreditDays);
                for(int i=1;i<=eligible_credit_days;i++){
                    credit_days_arraylist.add(i);
                }
            }

            //Get OrderBY Id From Database
            orderEntitie=new OrderEntity();
            // Only the first return of the order is used. An order with no returns throws
            // IndexOutOfBoundsException, caught by the outer catch, so nothing below is bound.
            orderEntitie=dbHelper.getOrderById(OrderId);
            orderEntities=orderEntitie.ReturnOrders.get(0).ReturnOrderItems;
            // The items are listed before the bill figures, so a failure in the totals below still
            // leaves the list on screen.
            setAdapter(orderEntities);


            //Check Internet Connection
            if(mainActivity.isInternetConnected(getActivity())){
                OrderEntity requestOrderDetail = new OrderEntity();
                requestOrderDetail.OrderId=OrderId;
            }


            // Only the exact string "0" counts as zero, so a value like "0.00" still shows the tax
            // row. The subtotal row appears whenever the tax or discount row does.
            if(!StringUtils.isBlank(orderEntitie.ReturnOrders.get(0).AppliedTax) && !orderEntitie.ReturnOrders.get(0).AppliedTax.equalsIgnoreCase("0")){
                tax_layout.setVisibility(View.VISIBLE);
                if(!StringUtils.isBlank(orderEntitie.ReturnOrders.get(0).AppliedTax)){
                    TotalTaxTv.setText("+ "+orderEntitie.ReturnOrders.get(0).AppliedTax);
                }
                if(!StringUtils.isBlank(orderEntitie.ReturnOrders.get(0).SubTotalPrice)){
                    sub_total_layout.setVisibility(View.VISIBLE);
                    sub_total_show.setText(orderEntitie.ReturnOrders.get(0).SubTotalPrice);
                }
            }

            //Set Discount Amount
            if(!StringUtils.isBlank(orderEntitie.ReturnOrders.get(0).AppliedDiscount) && !orderEntitie.ReturnOrders.get(0).AppliedDiscount.equalsIgnoreCase("0")){
                discount_layout.setVisibility(View.VISIBLE);
                if(!StringUtils.isBlank(orderEntitie.ReturnOrders.get(0).AppliedDiscount)){
                    discountTv.setText("- "+orderEntitie.ReturnOrders.get(0).AppliedDiscount);
                }
                if(!StringUtils.isBlank(orderEntitie.ReturnOrders.get(0).SubTotalPrice)){
                    sub_total_layout.setVisibility(View.VISIBLE);
                    sub_total_show.setText(orderEntitie.ReturnOrders.get(0).SubTotalPrice);
                }
            }


            // For example, currency "$" and total "120.50" display as "$ 120.50"; a null total
            // shows as "null".
            tv_finalTotalToShow.setText(sharedPreferencesActivity.getCurrency()+" "+orderEntitie.ReturnOrders.get(0).TotalPrice);



        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }
    /**
     * Does nothing for an empty list, so the RecyclerView keeps whatever adapter it had, or none.
     * A null list throws inside the try and is only printed.
     */
    public void setAdapter(ArrayList<OrderReturnEntity> orderEntities) {
        try{
            if(orderEntities.size()>0) {
                ordersAdapter = new ReturnOrderDetailsAdapter(getActivity(),orderEntities);
                orderDetailsRecyclerview.setHasFixedSize(true);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                orderDetailsRecyclerview.setLayoutManager(layoutManager);
                orderDetailsRecyclerview.setAdapter(ordersAdapter);
                ordersAdapter.notifyDataSetChanged();
                // Copies the elements rather than the list, so later changes to
                // medicineEntitiesNew do not alter the adapter's list.
                medicineEntitiesNew.clear();
                medicineEntitiesNew.addAll(orderEntities);
            }
        }catch (Exception e){

            e.printStackTrace();
        }
    }
}
