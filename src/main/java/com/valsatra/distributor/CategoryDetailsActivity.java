/*
 * Shows one product from the local database, chosen by the "productId" intent extra, with its
 * categories and its unexpired schemes, and lets the user put it on the running list or change the
 * entry already there. setReference builds the screen, keeps the live schemes in new_schemes and
 * wires the bottom button. That button opens addToRunningListDialog for a new product, or, after a
 * confirm dialog, updateProduct for a product DBHelper already holds. Both dialogs keep a quantity
 * field and a total price in step through a per-unit price, a text watcher and plus and minus
 * buttons, then wrap one or two line items in a ProductEntity and post it as JSON.
 * AddItemstoRunningList and UpdateRunningItem parse the reply, write the returned running list
 * through DBHelper and close the dialogs on the main thread. setReference must run first, since
 * every listener reads the fields it fills.
 */
package com.valsatra.distributor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.squareup.picasso.Picasso;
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
 * Relies on Baseactivity for the container that setReference inflates into and for the styling
 * helpers used here and in the add dialog; setReference is an override that onCreate calls itself.
 */
public class CategoryDetailsActivity extends Baseactivity {

    LinearLayout toolbar_layout;
    RelativeLayout bottom_layout, chat_layout;
    RelativeLayout back_layout;
    TextView medicine_name, medicine_manufacturer,medicine_price;
    TextView short_description, full_description, short_info_text, detailed_info_text;
    ImageView product_image,default_image;
    LinearLayout schemes_layout, categoriesLayout;
    View scheme_view_line;
    DBHelper dbHelper;
    /**
     * Category IDs for this product from DBHelper; setReference replaces this list, and
     * categories_names gets one name per ID in the same order.
     */
    List<String> categories = new ArrayList<>();
    List<String> categories_names = new ArrayList<>();
    String productId;
    /**
     * Loaded once in setReference and read by every listener for the name, maximum retail price,
     * descriptions, image and schemes, so nothing on this screen reloads it after a change.
     */
    CategoryProductEntity categoryProductEntity;
    SharedPreferencesActivity sharedPreferencesActivity;
    /**
     * One progress dialog shared by the add flow and the response handlers: the add button shows
     * it before posting, and the handlers dismiss it.
     */
    private ProgressDialog progressDialog_adding;
    Gson gson = new Gson();
    DistributorModel distributorModel;
    View detailed_info_view, short_info_line;
    /**
     * Next approval slot text built by the add dialog's button; being a field, it keeps the last
     * computed value between clicks and between dialogs.
     */
    private String nextApporvalTime;
    /**
     * Used only for the styling helpers in updateProduct, each called with the application
     * context.
     */
    private MainActivity mainActivity;
    /**
     * Per-unit price as text, set each time addToRunningListDialog runs and read by that dialog's
     * watcher and buttons; opening the dialog again overwrites it.
     */
    private String productPriceText;
    View view;
    /**
     * Recomputed from new_schemes on each bottom-button click before either dialog is chosen.
     */
    boolean isSchemeAvilable;
    /**
     * Schemes of this product whose end date has not passed, filled by setReference; the first one
     * sets the starting quantity, and its Id is the SchemeId sent with an add.
     */
    ArrayList<SchemeEntity> new_schemes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setReference has to run before the two styling calls, because it is what assigns
        // bottom_layout and medicine_name.
        setReference();
        setGradientBgButton(bottom_layout);
        setTextColor(medicine_name);
    }

    /**
     * Inflates the catalogue layout into the inherited container, loads the product and
     * distributor from DBHelper, fills the views and wires the bottom, chat and back buttons. The
     * whole body sits in one try, so any failure, such as an unparseable scheme end date, prints a
     * stack trace and leaves every later step undone; listeners set before the failure stay in
     * place.
     */
    @Override
    public void setReference() {
        try {
            view = LayoutInflater.from(this).inflate(R.layout.activity_catalogue, container);
            toolbar_layout = (LinearLayout) view.findViewById(R.id.toolbar_layout);
            bottom_layout = (RelativeLayout)view.findViewById(R.id.bottom_layout);
            back_layout = (RelativeLayout)view.findViewById(R.id.back_layout);
            chat_layout = (RelativeLayout)view.findViewById(R.id.chat_layout);
            product_image = (ImageView) view.findViewById(R.id.product_image);
            default_image = (ImageView)view.findViewById(R.id.default_image);
            medicine_name = (TextView)view.findViewById(R.id.medicine_name);
            schemes_layout = (LinearLayout) view.findViewById(R.id.schemes_layout);
            categoriesLayout = (LinearLayout)view.findViewById(R.id.categoriesLayout);
            scheme_view_line = view.findViewById(R.id.scheme_view_line);
            detailed_info_view= view.findViewById(R.id.detailed_info_view);
            detailed_info_text = (TextView)view.findViewById(R.id.detailed_info_text);
            short_info_text = (TextView)view.findViewById(R.id.short_info_text);
            short_info_line = view.findViewById(R.id.short_info_line);
            medicine_manufacturer= (TextView) view.findViewById(R.id.medicine_manufacturer);
            short_description = (TextView) view.findViewById(R.id.short_description);
            full_description= (TextView) view.findViewById(R.id.full_description);
            medicine_price= (TextView) view.findViewById(R.id.medicine_price);
            // DBHelper and SharedPreferencesActivity are built on the application context and kept
            // in fields for the dialogs and the response handlers.
            dbHelper = new DBHelper(getApplicationContext());
            mainActivity = new MainActivity();
            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());
            Intent intent = getIntent();
            // productId is the key for every DBHelper lookup here and is shown in the add dialog
            // as the product ID it sends.
            productId = intent.getStringExtra("productId");
            // If this lookup yields null, the first dereference below throws into the catch at the
            // end and the rest of the setup is skipped.
            categoryProductEntity = dbHelper.getCategoryProductsDetails(productId);
            // Distributor record whose TimeSlots list the add and update buttons walk to find the
            // next approval slot.
            distributorModel = dbHelper.getDistributorDetails();
            // Created once here and reused for every add made from this screen.
            progressDialog_adding = new ProgressDialog(this);
            // Decides what a click means: a product already in the local running list goes to the
            // update path, and any other product gets the add dialog, seeded from the first live
            // scheme.
            bottom_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String addQuantity;
                    double newTotalCost;
                    try {
                        // isSchemeAvilable ends up true only when setReference kept at least one
                        // unexpired scheme.
                        if (new_schemes!=null){
                            if (new_schemes.size()>0){
                                isSchemeAvilable=true;
                            }else {
                                isSchemeAvilable=false;
                            }
                        }else {
                            isSchemeAvilable=false;
                        }
                        // Picks the starting quantity and total. With schemes, a first-scheme
                        // Quantity of "4" and a maximum retail price of "25.0", addQuantity is "4"
                        // and newTotalCost is 100.0; with no schemes or a blank scheme quantity it
                        // is one unit at the maximum retail price. Only new_schemes.get(0) is
                        // consulted.
                        if (new_schemes!=null){
                            if (new_schemes.size()>0){
                                if (StringUtils.isBlank(new_schemes.get(0).Quantity)){
                                    newTotalCost = Double.parseDouble(categoryProductEntity.MaxRetailPrice);;
                                    addQuantity = "1";
                                }else {
                                    double price = Double.parseDouble(categoryProductEntity.MaxRetailPrice);
                                    // Integer.parseInt means a scheme quantity such as "4.0"
                                    // throws; the outer catch prints it and no dialog opens.
                                    double quantity = Integer.parseInt(new_schemes.get(0).Quantity);
                                    newTotalCost = price * quantity;
                                    try {
                                        addQuantity=String.valueOf(new_schemes.get(0).Quantity);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                            }else {
                                newTotalCost = Double.parseDouble(categoryProductEntity.MaxRetailPrice);;
                                addQuantity = "1";
                            }
                        }else {
                            newTotalCost = Double.parseDouble(categoryProductEntity.MaxRetailPrice);
                            addQuantity = "1";
                        }

                        // The local running list decides the path: true leads to the
                        // confirm-and-update dialog, false to the add dialog.
                        boolean addItemsFromText = dbHelper.CheckProductExists(productId);
                        if (addItemsFromText) {
                            try{
                                ArrayList<ProductEntity> runningOrders = new ArrayList<>();
                                // Stored running-list entry for this product; its quantity, price,
                                // description, priority flag and scheme are what updateProduct
                                // starts from.
                                final ProductEntity dbproduct = dbHelper.getProductMainId(productId);
                                //Display alert to user
                                final Dialog dialog = new Dialog(CategoryDetailsActivity.this);
                                dialog.setContentView(R.layout.delete_dialog);
                                TextView delete_text = (TextView) dialog.findViewById(R.id.delete_text);
                                TextView ok_tv = (TextView) dialog.findViewById(R.id.ok_tv);
                                TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_tv);
                                // The delete dialog layout is reused as an update confirmation by
                                // relabelling its OK button and message.
                                ok_tv.setText("UPDATE");
                                delete_text.setText("Product already exist in running list. Do you want to update?");

                                // Copy of the flag taken now, so the OK listener uses the value
                                // from this click.
                                final boolean finalIsSchemevailable = isSchemeAvilable;
                                        // These three TextViews are never attached to a layout;
                                        // they only carry the stored quantity, total price and
                                        // short description into updateProduct, which reads them
                                        // with getText.
                                        final TextView quantity_hide = new TextView(getApplicationContext());
                                        quantity_hide.setText(""+dbproduct.Quantity);
                                        final TextView price_hide = new TextView(getApplicationContext());
                                        price_hide.setText(""+dbproduct.Price);
                                        final TextView textView3 = new TextView(getApplicationContext());
                                        textView3.setText(""+dbproduct.Product.ShortDescription);
                                ok_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // cost and quantityTextView are passed as null; in
                                        // UpdateRunningItem, a null cost with isAdding false is
                                        // the case that stores the returned running list and shows
                                        // "Product Updated".
                                        updateProduct(dbproduct,null,null,price_hide,quantity_hide,textView3,dbproduct.IsPrioritize,finalIsSchemevailable,dbproduct.Scheme);
                                        dialog.dismiss();


                                    }
                                });
                                cancel_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            // addQuantity is passed twice: once as the starting quantity and once
                            // as the quantity of the scheme benefit line. newTotalCost goes as
                            // text, for example "100.0", and the dialog divides it by the starting
                            // quantity to get the unit price.
                            addToRunningListDialog(CategoryDetailsActivity.this, addQuantity,
                                    categoryProductEntity.Name, String.valueOf(newTotalCost), productId,categoryProductEntity.ShortDescription,isSchemeAvilable,new_schemes,categoryProductEntity,addQuantity);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            // Opens chat prefilled with this product as a "Product" message, carrying its name,
            // maximum retail price and image; quantity, priority and type are sent as empty
            // strings.
            chat_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent chatIntent = new Intent(CategoryDetailsActivity.this,ChatActivity.class);
                        chatIntent.putExtra("text_message",categoryProductEntity.Name);
                        chatIntent.putExtra("medicine_quantity","");
                        chatIntent.putExtra("medicine_price",categoryProductEntity.MaxRetailPrice);
                        chatIntent.putExtra("medicine_priority","");
                        chatIntent.putExtra("medicine_type","");
                        chatIntent.putExtra("medicine_image",categoryProductEntity.Image);
                        chatIntent.putExtra("message_type","Product");
                        startActivity(chatIntent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            // The toolbar's back area behaves like the system back button.
            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // Concatenating with "" turns a null name into the text "null" rather than throwing.
            medicine_name.setText(""+categoryProductEntity.Name);
            // A blank short description hides the text together with its heading and divider; the
            // full description below does the same with its own three views.
            if (StringUtils.isBlank(categoryProductEntity.ShortDescription)){
                short_description.setVisibility(View.GONE);
                short_info_line.setVisibility(View.GONE);
                short_info_text.setVisibility(View.GONE);
            }else {
                short_description.setText(""+categoryProductEntity.ShortDescription);
            }
            if (StringUtils.isBlank(categoryProductEntity.FullDescription)){
                full_description.setVisibility(View.GONE);
                detailed_info_view.setVisibility(View.GONE);
                detailed_info_text.setVisibility(View.GONE);
            }else {
                full_description.setText(""+categoryProductEntity.FullDescription);
            }

            if (StringUtils.isBlank(categoryProductEntity.Manufacturer)){
                medicine_manufacturer.setVisibility(View.GONE);
            }else {
                medicine_manufacturer.setText(""+categoryProductEntity.Manufacturer);
            }

            // The currency from SharedPreferences comes first, then a space, then the raw maximum
            // retail price string, with no number formatting.
            medicine_price.setText(sharedPreferencesActivity.getCurrency()+" "+categoryProductEntity.MaxRetailPrice);

            // With no image URL the placeholder is shown; with a URL, Picasso loads it and shows
            // the no-medicine drawable if the load fails.
            if (StringUtils.isBlank(categoryProductEntity.Image)){
                default_image.setVisibility(View.VISIBLE);
                product_image.setVisibility(View.GONE);
            }else {
                default_image.setVisibility(View.GONE);
                product_image.setVisibility(View.VISIBLE);
                Picasso.with(getApplicationContext()).load(categoryProductEntity.Image).error(R.drawable.ic_no_medicine).into(product_image);
            }
            // Two passes: each category ID is resolved to a name through DBHelper, then one
            // inflated row is added per name; a product with no categories hides the layout.
            categories = dbHelper.getCategoryIdByProduct(productId);
            if (categories.size()>0){
                for (int i=0;i<categories.size();i++){
                    CategoryEntitiy categoryEntiity = new CategoryEntitiy();
                    // The CategoryEntitiy created just above is replaced by this lookup result.
                    categoryEntiity = dbHelper.getCategoryDetails(categories.get(i));
                    categories_names.add(categoryEntiity.Name);
                }
                for (int i=0;i<categories_names.size();i++){
                    View categoryView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.category_row2, null);
                    TextView cat_name = (TextView) categoryView.findViewById(R.id.cat_name);
                    cat_name.setText(categories_names.get(i));
                    categoriesLayout.addView(categoryView);
                }
            }else {
                categoriesLayout.setVisibility(View.GONE);
            }
            // Keeps only schemes whose EndDate, in the "yyyy-MM-dd'T'HH:mm:ss" pattern, is not
            // before now, then lists their names; a null or empty list, or none left after
            // filtering, hides the scheme section and its divider.
            if (categoryProductEntity.Schemes!=null){
                if (categoryProductEntity.Schemes.size()>0){
                    for (int c=0;c<categoryProductEntity.Schemes.size();c++){
                        Date expiryDate, currentDate;
                        long expiryDateMils, CurrentTimeMils, diff;
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        // An EndDate that does not match the pattern throws ParseException, which
                        // ends setReference here with new_schemes only partly filled.
                        expiryDate = dateFormat.parse(categoryProductEntity.Schemes.get(c).EndDate);
                        // Formatting and reparsing the current time drops its milliseconds, so
                        // both sides compare at whole seconds; a scheme ending at the current
                        // second gives diff 0 and is still kept.
                        currentDate = dateFormat.parse(dateFormat.format(Calendar.getInstance().getTime()));
                        expiryDateMils = expiryDate.getTime();
                        CurrentTimeMils = currentDate.getTime();
                        diff = expiryDateMils - CurrentTimeMils;
                        if (diff>=0){
                            new_schemes.add(categoryProductEntity.Schemes.get(c));
                        }
                    }
                    if (new_schemes.size()>0){
                        isSchemeAvilable=true;
                        for (int i=0;i<new_schemes.size();i++){
                            View schemeView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.category_scheme_row, null);
                            TextView scheme_name = (TextView) schemeView.findViewById(R.id.scheme_name);
                            scheme_name.setText(new_schemes.get(i).Name);
                            schemes_layout.addView(schemeView);
                        }
                    }else {
                        scheme_view_line.setVisibility(View.GONE);
                        schemes_layout.setVisibility(View.GONE);
                    }

                }else {
                    scheme_view_line.setVisibility(View.GONE);
                    schemes_layout.setVisibility(View.GONE);
                }

            }else {
                scheme_view_line.setVisibility(View.GONE);
                schemes_layout.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds the add dialog. quantity is the starting count and, when a scheme applies, the lowest
     * count allowed; price is the total for that count; schemeQuantityText is the quantity of the
     * scheme benefit line. The dialog closes only through the close icon or a successful add
     * reply, because back presses and outside touches do not cancel it.
     */
    public  void addToRunningListDialog(Activity activity, final String quantity, String productName,
                                               final String price, final String productIdText, String description, final boolean isSchemeAvaialable, final ArrayList<SchemeEntity> schemes, final CategoryProductEntity categoryProduct, final String schemeQuantityText) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_cost);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ImageView edit_imageView = (ImageView) dialog.findViewById(R.id.edit_imageView);
        ImageView close_quantity = (ImageView) dialog.findViewById(R.id.close_quantity);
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
        LinearLayout scheme_layout = (LinearLayout)dialog.findViewById(R.id.scheme_layout);
        final TextView description_tv = (TextView) dialog.findViewById(R.id.description_tv);
        final TextView slot_time_tv = (TextView) dialog.findViewById(R.id.slot_time_tv);
        final CheckBox priority_checkbox = (CheckBox) dialog.findViewById(R.id.priority_checkbox);
        final TextView price_tv2 = (TextView) dialog.findViewById(R.id.price_tv2);
        final ImageView search_close = (ImageView)dialog.findViewById(R.id.search_close);
        final RelativeLayout strokeLayout = (RelativeLayout) dialog.findViewById(R.id.layout);
        final RelativeLayout layoutAdd = (RelativeLayout) dialog.findViewById(R.id.linear1);
        final RelativeLayout layoutMinus = (RelativeLayout) dialog.findViewById(R.id.linear2);

        slot_time_tv.setVisibility(View.GONE);

        setStrokebg(strokeLayout);
        setFullCornerLayout(add_to_running_list);
        setFullCornerStrokeLayout(layoutAdd);
        setFullCornerStrokeLayout(layoutMinus);
        // Loads the Roboto font from the app's assets for the priority checkbox each time the
        // dialog opens.
        priority_checkbox.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf"));
        price_tv2.setText(sharedPreferencesActivity.getCurrency()+" ");

        // Lists every scheme passed in, although only the first one set the starting quantity.
        if (isSchemeAvaialable){
            for (int s=0;s<schemes.size();s++){
                View schemeLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.category_scheme_row, null);
                TextView scheme_name = (TextView) schemeLayout.findViewById(R.id.scheme_name);
                scheme_name.setText(schemes.get(s).Name);
                scheme_layout.addView(schemeLayout);
            }
            scheme_layout.setVisibility(View.VISIBLE);
        }else {
            scheme_layout.setVisibility(View.GONE);
        }


        // The edit and close icons swap between the plus/minus stepper and a free-text quantity
        // box; which one is visible decides, at add time, whether the typed value is copied into
        // the stepper field.
        edit_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_remove_layout.setVisibility(View.GONE);
                quantity_edittext_layout.setVisibility(View.VISIBLE);
            }
        });

        close_quantity.setOnClickListener(new View.OnClickListener() {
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

        // Both quantity fields start at the same count, so switching to the text box shows the
        // current starting value.
        final EditText quantity2 = quantity_edittext;
        String value2 = "" + quantity;
        quantity2.setText(value2);
        description_tv.setText(""+description);

        final EditText quantity4 = quantity_tv;
        String value = "" + quantity;
        quantity4.setText(value);

        final TextView textView = search_tv;
        String value3 = "" + productName;
        textView.setText(value3);

        final TextView textView2 = product_id;
        String value4 = "" + productIdText;
        textView2.setText(value4);
        // A blank price shows "0" in the total field.
        if (StringUtils.isBlank(price)) {
            final TextView textView1 = price_tv;
            textView1.setText("0");
        } else {
            final TextView textView1 = price_tv;
            String value1 = "" + price;
            textView1.setText(value1);
        }
        final TextView textView1 = price_tv;
        // Unit price is the passed total over the starting quantity, for example "100.0" / "4"
        // giving 25.0, kept as the text "25.0". This step has no try of its own, so a non-numeric
        // price or quantity throws out to the bottom button's catch and the dialog is not shown.
        float floatTotal = Float.parseFloat(price) / Integer.parseInt(quantity);
        productPriceText = String.valueOf(floatTotal);

        // Reprices on every change of the stepper field. With a scheme, a count below the starting
        // quantity is set back to it, the total is reset to the original price and a toast is
        // shown. Setting the text re-enters this watcher, which then finds a valid count. "0"
        // becomes "1"; otherwise the total is unit price times count, for example 25.0 times 3
        // shown as "75".
        quantity4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (isSchemeAvaialable){
                     // Integer.valueOf on an empty field throws here and the outer catch absorbs
                     // it, so clearing the field in scheme mode leaves quantity and total as they
                     // were.
                     if (Integer.valueOf(quantity_tv.getText().toString().trim())<Integer.valueOf(quantity)){
                         quantity_tv.setText(quantity);
                         // "##.##" shows at most two decimals and drops trailing zeros, so 100.0
                         // becomes "100" and 37.5 stays "37.5".
                         textView1.setText(new DecimalFormat("##.##").format(Double.parseDouble(price)));
                         Toast.makeText(activity, "Scheme not applicable on this quantity", Toast.LENGTH_SHORT).show();
                         return;
                     }
                        if (quantity_tv.getText().toString().equalsIgnoreCase("0")) {
                            // Replacing the text runs this watcher again with "1" before the lines
                            // below, so the total is computed twice for the same count.
                            quantity_tv.setText("1");
                            Toast.makeText(activity, "Quantity can not be 0", Toast.LENGTH_SHORT).show();
                            double newCost = Double.valueOf(productPriceText) * (Integer.parseInt(quantity_tv.getText().toString()));
                            try {
                                textView1.setText(new DecimalFormat("##.##").format(newCost));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (quantity_tv.getText().toString().length() < 1) {
                            return;
                        } else {
                            double newCost = Double.valueOf(productPriceText) * (Integer.parseInt(quantity_tv.getText().toString()));
                            try {
                                textView1.setText(new DecimalFormat("##.##").format(newCost));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else {
                        // Without a scheme any positive count is accepted; "0" becomes "1" and an
                        // empty field returns without touching the total.
                        if (quantity_tv.getText().toString().equalsIgnoreCase("0")) {
                            quantity_tv.setText("1");
                            Toast.makeText(activity, "Quantity can not be 0", Toast.LENGTH_SHORT).show();
                            double newCost = Double.valueOf(productPriceText) * (Integer.parseInt(quantity_tv.getText().toString()));
                            try {
                                textView1.setText(new DecimalFormat("##.##").format(newCost));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (quantity_tv.getText().toString().length() < 1) {
                            return;
                        } else {
                            double newCost = Double.valueOf(productPriceText) * (Integer.parseInt(quantity_tv.getText().toString()));
                            try {
                                textView1.setText(new DecimalFormat("##.##").format(newCost));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        final TextView textView4 = price_tv;
        // Adds one to the current count and shows the new total, for example 4 to 5 at a unit
        // price of 25.0 giving "125". The total is set before the quantity, and setting the
        // quantity then runs the watcher, which computes the same figure. A non-numeric field
        // throws in Integer.valueOf and the click changes nothing.
        plus_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (StringUtils.isBlank(productPriceText)) {
                        Toast.makeText(
                                getApplicationContext(),
                                "Add product.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        int addCount = Integer.valueOf(quantity_tv.getText().toString().trim());
                        addCount = addCount + 1;
                        double newCost = Double.valueOf(productPriceText) * addCount;

                        try {
                            textView4.setText(new DecimalFormat("##.##").format(newCost));
                            quantity_tv.setText(""+addCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Removes one from the count, never going below 1, and reprices. In scheme mode the check
        // below also holds the count at the starting quantity, so with a scheme quantity of 4, a
        // count of 4 stays 4 and a toast is shown.
        minus_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(isSchemeAvaialable){
                        int addCount;
                        addCount = Integer.valueOf(quantity_tv.getText().toString().trim());
                        // Refused before anything changes when one less would fall below the
                        // scheme quantity, so quantity and price stay together.
                        if (addCount - 1 < Integer.valueOf(quantity)){
                            Toast.makeText(activity, "Scheme not applicable on this quantity", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (addCount > 1) {
                            addCount = addCount - 1;
                            double newCost = Double.valueOf(productPriceText) * addCount;
                            try {
                                // The quantity is set before the total here, the reverse of the
                                // plus button; the watcher's figure is then overwritten with the
                                // same value.
                                quantity_tv.setText(""+addCount);
                                textView4.setText(new DecimalFormat("##.##").format(newCost));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }else {
                        if (StringUtils.isBlank(productPriceText)) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Add product.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            int addCount = Integer.valueOf(quantity_tv.getText().toString().trim());
                            if (addCount > 1) {
                                addCount = addCount - 1;
                                double newCost = Double.valueOf(productPriceText) * addCount;
                                try {
                                    quantity_tv.setText(""+addCount);
                                    textView4.setText(new DecimalFormat("##.##").format(newCost));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Builds the request from what the dialog shows: the ordered line takes the displayed
        // total, the product ID, the priority flag as "true" or "false", and the count.
        add_to_running_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // A quantity typed in the edit box goes through the stepper's field, whose
                    // watcher checks and prices it.
                    if (quantity_edittext_layout.getVisibility() == View.VISIBLE) {
                        quantity_tv.setText(quantity_edittext.getText().toString());
                    }
                    // Read only after the copy above, because the watcher can rewrite the field,
                    // for example from "2" back up to a scheme minimum of "4".
                    final String quantity_value = quantity_tv.getText().toString();
                    final ProductEntity productEntity = new ProductEntity();
                    // The price sent is the formatted display text, such as "125", not the
                    // unformatted double.
                    productEntity.Price = price_tv.getText().toString();
                    productEntity.ProductId = product_id.getText().toString();
                    if (priority_checkbox.isChecked()) {
                        productEntity.IsPrioritize = "true";
                    } else productEntity.IsPrioritize = "false";
                    // Finds the next approval slot. Each TimeSlots entry is parsed as "HH:mm", and
                    // only its hour is kept, set on today's date with the minutes zeroed, so
                    // "10:30" counts as 10:00. The first slot still ahead of now wins and ends the
                    // loop; each slot already passed sets the value to tomorrow at the first
                    // slot's hour. With slots "10:00" and "16:00", 12:30 gives today at 16:00 and
                    // 17:00 gives tomorrow at 10:00. The list is walked in its stored order.
                    for (int i = 0; i < distributorModel.TimeSlots.size(); i++) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                        Date date = dateFormat.parse(distributorModel.TimeSlots.get(i));
                        long output = date.getTime();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(output);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        Calendar setCalendar = Calendar.getInstance();
                        setCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        setCalendar.set(Calendar.MINUTE, 0);
                        Date slots = setCalendar.getTime();

                        //Checking current time with slot time
                        Date currentTime = Calendar.getInstance().getTime();

                        if (currentTime.before(slots)) {
                            SimpleDateFormat df2 = new SimpleDateFormat("dd/MMM/yyyy hh a");
                            nextApporvalTime = df2.format(slots);
                            break;
                        } else {
                            // No slot left today: use the first slot of the next day
                            dateFormat = new SimpleDateFormat("HH:mm");
                            Date date02 = dateFormat.parse(distributorModel.TimeSlots.get(0));
                            long output2 = date02.getTime();
                            Calendar calendar2 = Calendar.getInstance();
                            calendar2.setTimeInMillis(output2);
                            int hour2 = calendar2.get(Calendar.HOUR_OF_DAY);
                            Calendar setCalendar2 = Calendar.getInstance();
                            setCalendar2.set(Calendar.HOUR_OF_DAY, hour2);
                            setCalendar2.add(Calendar.DATE, 1);
                            setCalendar2.set(Calendar.MINUTE, 0);
                            Date slots2 = setCalendar2.getTime();
                            SimpleDateFormat df2 = new SimpleDateFormat("dd/MMM/yyyy hh a");
                            nextApporvalTime = df2.format(slots2);
                        }

                    }
                    // If TimeSlots is empty, nextApporvalTime keeps its previous value, because it
                    // is a field that persists across clicks. On first use that value is null,
                    // and only the printing is skipped.
                    if (nextApporvalTime != null) {
                        // The slot text is parsed back and printed to standard output as weekday,
                        // month, day and year with the time in parentheses; the request built
                        // below does not carry it.
                        Date time = new SimpleDateFormat("dd/MMM/yyyy hh a").parse(nextApporvalTime);
                        SimpleDateFormat formatter1 = new SimpleDateFormat("EEEE, MMM dd yyyy");
                        SimpleDateFormat formatter2 = new SimpleDateFormat("hh:mm a");
                        String updatedString = formatter1.format(time) + " (" + formatter2.format(time) + ")";
                        System.out.println(updatedString);
                    }
                    ArrayList<ProductEntity> arrayList = new ArrayList<>();
                    // Without a scheme only the ordered line is sent. With one, that line is
                    // marked IsSchemeApplied "true", and a second, benefit line follows with
                    // schemeQuantityText as its quantity, priced at that quantity times the
                    // maximum retail price: for example "4" at "25.0" gives "100.0".
                    if (!isSchemeAvaialable){
                        productEntity.Quantity = quantity_value;
                        arrayList.add(productEntity);
                    }else {
                        productEntity.Quantity=quantity_value;
                        productEntity.IsSchemeBenifitedProduct="false";
                        productEntity.IsSchemeApplied="true";
                        ProductEntity pEntityScheme = new ProductEntity();
                        pEntityScheme.ProductId=categoryProduct.ProductId;
                        pEntityScheme.Quantity=schemeQuantityText;
                        // This parse is outside the inner try, so a non-integer scheme quantity
                        // reaches the outer catch and nothing is sent or shown.
                        double quantityF = Integer.parseInt(schemeQuantityText);
                        double priceF = Double.parseDouble(categoryProduct.MaxRetailPrice);
                        try {
                            pEntityScheme.Price=String.valueOf(quantityF*priceF);
                            pEntityScheme.IsSchemeBenifitedProduct="true";
                            pEntityScheme.IsSchemeApplied="false";
                            arrayList.add(productEntity);
                            arrayList.add(pEntityScheme);
                        }catch (Exception e){
                            e.printStackTrace();
                            return;
                        }

                    }
                    try {
                        // Wrapper for the request: the distributor constant, whatever
                        // MainActivity.getCurrentDate returns as ApprovedSlot, the first scheme's
                        // Id when any scheme was passed, the user ID and the last product update
                        // ticks from SharedPreferences, and the line items as ProductDetail.
                        ProductEntity productEntity1 = new ProductEntity();
                        productEntity1.DistributorId = AppConstant.DISTRIBUTOR_ID;
                        productEntity1.ApprovedSlot = MainActivity.getCurrentDate();
                        if (schemes!=null){
                            if (schemes.size()>0){
                                productEntity1.SchemeId=schemes.get(0).Id;
                            }
                        }
                        productEntity1.PharmacyId = sharedPreferencesActivity.getUserId();
                        productEntity1.LastUpdatedTimeTicks = sharedPreferencesActivity.getProductsLastTimeTicks();
                        productEntity1.ProductDetail = arrayList;

                        // Shown just before posting; AddItemstoRunningList's handlers dismiss it.
                        progressDialog_adding.setMessage("Adding Product..");
                        progressDialog_adding.show();
                        AddItemstoRunningList(productEntity1, dialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }
    /**
     * Posts the wrapper as JSON to the add endpoint on the IO scheduler and handles the reply on
     * the main thread. The request emits a single reply, and debounce passes on its last item when
     * the source completes, so that reply still comes through. Only a Success status whose first
     * running-list item carries a Product stores the list and closes both dialogs; a failed reply
     * closes only the progress dialog and leaves the add dialog open for another try.
     */
    private  void AddItemstoRunningList(final ProductEntity productEntity, final Dialog dialog) {
        String json = gson.toJson(productEntity);
        try {
            Rx2AndroidNetworking.post("https://orders-api.example/api/AddRunningList")
                    .addJSONObjectBody(new JSONObject(json))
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
                        public void onNext(JSONObject json) {
                            if (json != null) {
                                try {
                                    // The reply is read as a ProductEntity whose Status and
                                    // Response.RunningList carry the result; a null Status, a null
                                    // Response or an empty list throws into the catch below, which
                                    // shows an error toast.
                                    final ProductEntity productEntity1 = gson.fromJson(json.toString(), ProductEntity.class);
                                    if (productEntity1.Status.equalsIgnoreCase("Success")) {
                                        ArrayList<ProductEntity> productEntities = productEntity1.Response.RunningList;
                                        if (productEntities.get(0).Product!=null) {
                                            // The returned running list is written through
                                            // DBHelper before the dialogs close.
                                            dbHelper.AddUpdateProducts(productEntities);
                                            if (progressDialog_adding != null)
                                                progressDialog_adding.dismiss();

                                            if (dialog != null)
                                                dialog.dismiss();

                                            Toast.makeText(CategoryDetailsActivity.this, "Product added to running list", Toast.LENGTH_SHORT).show();
                                        }else {
                                            if (progressDialog_adding != null)
                                                progressDialog_adding.dismiss();
                                            // A Success reply whose first item lacks a Product
                                            // stores nothing and leaves the add dialog open.
                                            Toast.makeText(CategoryDetailsActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                        }


                                    }else {
                                        if (progressDialog_adding != null)
                                            progressDialog_adding.dismiss();
                                        Toast.makeText(CategoryDetailsActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(CategoryDetailsActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                    progressDialog_adding.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A network error closes the progress dialog and shows a toast; the
                            // add dialog stays open.
                            e.getMessage();
                            if (progressDialog_adding != null)
                                progressDialog_adding.dismiss();
                            Toast.makeText(CategoryDetailsActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Two-argument form of the update request, with the same transport as the add call. Only a
     * Success reply acts: it stores the returned list, closes the progress and edit dialogs and
     * shows a toast. Another status, or a network error, leaves everything open with no message.
     */
    private void UpdateRunningItem(final ProductEntity productEntity, final Dialog dialog) {
        String json = gson.toJson(productEntity);
        try {
            Rx2AndroidNetworking.post("https://orders-api.example/api/UpdateRunningList")
                    .addJSONObjectBody(new JSONObject(json))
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
                        public void onNext(JSONObject json) {
                            if (json != null) {
                                try {
                                    final ProductEntity productEntity1 = gson.fromJson(json.toString(), ProductEntity.class);
                                    if (productEntity1.Status.equalsIgnoreCase("Success")) {

                                        ArrayList<ProductEntity> productEntities = productEntity1.Response.RunningList;
                                        dbHelper.AddUpdateProducts(productEntities);
                                         if (progressDialog_adding != null)
                                            progressDialog_adding.dismiss();

                                        if (dialog != null)
                                            dialog.dismiss();
                                        Toast.makeText(CategoryDetailsActivity.this, "Product updated to running list", Toast.LENGTH_SHORT).show();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(CategoryDetailsActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                    // A parse failure here closes the edit dialog but not the
                                    // progress dialog.
                                    if (dialog != null)
                                        dialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the edit dialog for a stored running-list entry. The starting quantity, total and
     * description come from the text of quantity_hide, price_hide and descriptionView, and the
     * name and product ID from productEntity.Product; cost and quantityTextView are only passed
     * through to UpdateRunningItem. isPrioritize must be non-null, and schemeEntity too when
     * isSchemevailable is true, or the catch at the end stops the dialog from opening.
     */
    public void updateProduct(final ProductEntity productEntity, final TextView cost, final TextView quantityTextView, final TextView price_hide, final TextView quantity_hide, final TextView descriptionView, String isPrioritize, final boolean isSchemevailable, final SchemeEntity schemeEntity) {


        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.update_product);
            LinearLayout bottom_layout = (LinearLayout)dialog.findViewById(R.id.bottom_layout);
            ImageView edit_imageView = (ImageView) dialog.findViewById(R.id.edit_imageView);
            ImageView close_quantity = (ImageView) dialog.findViewById(R.id.close_quantity);
            final LinearLayout quantity_edittext_layout = (LinearLayout) dialog.findViewById(R.id.quantity_edittext_layout);
            final LinearLayout add_remove_layout = (LinearLayout) dialog.findViewById(R.id.add_remove_layout);
            final EditText quantity_edittext = (EditText) dialog.findViewById(R.id.quantity_edittext);
            final RelativeLayout add_to_running_list = (RelativeLayout) dialog.findViewById(R.id.add_to_running_list);
            RelativeLayout plus_layout = (RelativeLayout) dialog.findViewById(R.id.plus_layout);
            RelativeLayout minus_layout = (RelativeLayout) dialog.findViewById(R.id.minus_layout);
            final EditText quantity_tv = (EditText) dialog.findViewById(R.id.quantity_tv);
            TextView search_tv = (TextView) dialog.findViewById(R.id.search_tv);
            final TextView description_tv = (TextView) dialog.findViewById(R.id.description_tv);
            final CheckBox priority_checkbox = (CheckBox) dialog.findViewById(R.id.priority_checkbox);
            final TextView product_id = (TextView) dialog.findViewById(R.id.product_id);
            final TextView price_tv = (TextView) dialog.findViewById(R.id.price_tv);
            final TextView slot_time_tv = (TextView) dialog.findViewById(R.id.slot_time_tv);
            final TextView id_tv = (TextView) dialog.findViewById(R.id.id);
            TextView price_tv2 = (TextView) dialog.findViewById(R.id.price_tv2);
            final TextView scheme_name = (TextView) dialog.findViewById(R.id.scheme_name);
            final ImageView search_close = (ImageView)dialog.findViewById(R.id.search_close);

            final RelativeLayout strokeLayout = (RelativeLayout) dialog.findViewById(R.id.layout);
            final RelativeLayout layoutAdd = (RelativeLayout) dialog.findViewById(R.id.linear1);
            final RelativeLayout layoutMinus = (RelativeLayout) dialog.findViewById(R.id.linear2);
            final LinearLayout schemeLayout = (LinearLayout) dialog.findViewById(R.id.scheme_layout);
            slot_time_tv.setVisibility(View.GONE);

            // Styling goes through the MainActivity helpers with the application context, while
            // the add dialog uses the inherited ones.
            mainActivity.setStrokebg(getApplicationContext(), strokeLayout);
            mainActivity.setFullCornerLayout(getApplicationContext(), add_to_running_list);
            mainActivity.setFullCornerStrokeLayout(getApplicationContext(), layoutAdd);
            mainActivity.setFullCornerStrokeLayout(getApplicationContext(), layoutMinus);

            // Restores the stored priority flag; the match with "true" ignores case, and any other
            // value leaves the box unchecked.
            if (isPrioritize.equalsIgnoreCase("true")){
                priority_checkbox.setChecked(true);
            }else {
                priority_checkbox.setChecked(false);
            }

            // The scheme flag comes from this screen's live schemes, while the name shown is that
            // of the stored entry's scheme.
            if (isSchemevailable){
                scheme_name.setText(""+schemeEntity.Name);
                schemeLayout.setVisibility(View.VISIBLE);
            }else {
                schemeLayout.setVisibility(View.GONE);
            }

            price_tv2. setText(sharedPreferencesActivity.getCurrency()+" ");

            // A blank stored description hides the description line.
            if (StringUtils.isBlank(descriptionView.getText().toString())){
                description_tv.setVisibility(View.GONE);
            }else {
                description_tv.setText(descriptionView.getText().toString());
            }

            edit_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    add_remove_layout.setVisibility(View.GONE);
                    quantity_edittext_layout.setVisibility(View.VISIBLE);
                }
            });

            close_quantity.setOnClickListener(new View.OnClickListener() {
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

            final EditText quantity2 = quantity_edittext;
            String value2 = "" + quantity_hide.getText().toString();
            quantity2.setText(value2);

            final EditText quantity4 = quantity_tv;
            String value = "" + quantity_hide.getText().toString();
            quantity4.setText(value);

            final TextView textView = search_tv;
            String value3 = "" + productEntity.Product.Name;
            textView.setText(value3);

            final TextView textView2 = product_id;
            String value4 = "" + productEntity.Product.ProductId;
            textView2.setText(value4);
            // The total field shows the stored price text, or "0" when the stored Price is blank.
            if (StringUtils.isBlank(productEntity.Price)) {
                final TextView textView1 = price_tv;
                textView1.setText("0");
            } else {
                final TextView textView1 = price_tv;
                String value1 = "" + price_hide.getText().toString();
                textView1.setText(value1);
            }
            // The stored entry's Id, kept in a hidden field and sent back as the ordered line's
            // Id.
            id_tv.setText(""+productEntity.Id);

            final TextView textView1 = price_tv;
            // Unit price is the stored total over the stored quantity, for example "100.0" / "4"
            // giving 25.0. Unlike the add dialog, it lives in a final local, so each edit dialog
            // has its own copy.
            double floatTotal = Double.parseDouble(productEntity.Price) / Integer.parseInt(productEntity.Quantity);
            final String finalFloatTotal = String.valueOf(floatTotal);

            // Reprices on every change, with no scheme floor: "0" becomes "1", an empty field
            // leaves the total alone, and anything else gives unit price times count.
            quantity4.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {

                        if (quantity_tv.getText().toString().equalsIgnoreCase("0")) {
                            quantity_tv.setText("1");
                            Toast.makeText(getApplicationContext(), "Quantity can not be 0", Toast.LENGTH_SHORT).show();
                            double newCost = Double.valueOf(finalFloatTotal) * (Integer.parseInt(quantity_tv.getText().toString()));
                            try {
                                textView1.setText(new DecimalFormat("##.##").format(newCost));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (quantity_tv.getText().toString().length() < 1) {
                            return;
                        } else {
                            double newCost = Double.valueOf(finalFloatTotal) * (Integer.parseInt(quantity_tv.getText().toString()));
                            try {
                                textView1.setText(new DecimalFormat("##.##").format(newCost));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            final TextView textView4 = price_tv;
            // Adds one and reprices. With a scheme, it then shows the scheme name once the count
            // reaches the scheme quantity and "Scheme Removed" below it; with a scheme quantity of
            // 4, going from 3 to 4 brings the name back.
            plus_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (StringUtils.isBlank(finalFloatTotal)) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Add product.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            int addCount = Integer.valueOf(quantity_tv.getText().toString().trim());
                            addCount = addCount + 1;
                            double newCost = Double.valueOf(finalFloatTotal) * addCount;

                            try {
                                textView4.setText(""+new DecimalFormat("##.##").format(newCost));
                                quantity_tv.setText(""+addCount);
                                if (isSchemevailable){
                                    if (addCount>=Integer.parseInt(schemeEntity.Quantity)){
                                        scheme_name.setText(""+schemeEntity.Name);
                                    }else {
                                        scheme_name.setText("Scheme Removed");
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Takes one off when the count is above 1. With a scheme, a result below the scheme
            // quantity is refused with a toast and nothing changes; with a scheme quantity of 4, a
            // count of 5 drops to 4, while 4 stays 4.
            minus_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (StringUtils.isBlank(finalFloatTotal)) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Add product.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            int addCount = Integer.valueOf(quantity_tv.getText().toString().trim());
                            if (addCount > 1) {
                                if (isSchemevailable){
                                    addCount = addCount - 1;
                                    if (addCount<Integer.parseInt(schemeEntity.Quantity)){
                                        Toast.makeText(getApplicationContext(), "You can't decrease ", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    quantity_tv.setText(""+addCount);
                                    double newCost = Double.valueOf(finalFloatTotal) * addCount;
                                    try {
                                        textView4.setText(new DecimalFormat("##.##").format(newCost));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    addCount = addCount - 1;
                                    double newCost = Double.valueOf(finalFloatTotal) * addCount;
                                    try {
                                        textView4.setText(new DecimalFormat("##.##").format(newCost));
                                        quantity_tv.setText(""+addCount);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Sends the edited entry: the displayed price, the product ID, the priority flag, the
            // stored entry Id and the count, read after any typed value has gone through the
            // watcher.
            add_to_running_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // A quantity typed in the edit box goes through the stepper's field,
                        // whose watcher prices it.
                        if (quantity_edittext_layout.getVisibility() == View.VISIBLE) {
                            quantity_tv.setText(quantity_edittext.getText().toString());
                        }
                        String quantity_value = quantity_tv.getText().toString();

                        final ProductEntity productEntity1 = new ProductEntity();
                        // The price text is the formatted total, for example "75" for three units
                        // at 25.0.
                        productEntity1.Price = "" + price_tv.getText().toString();
                        productEntity1.ProductId = "" + product_id.getText().toString();
                        if (priority_checkbox.isChecked()) {
                            productEntity1.IsPrioritize = "true";
                        } else productEntity1.IsPrioritize = "false";
                        // Local to this click and reset to null each time, unlike the field used
                        // by the add dialog. An empty TimeSlots leaves it null, so the printing
                        // below is skipped.
                        String nextApporvalTime = null;
                        // Same slot search as in the add dialog: the first slot hour still ahead
                        // today, otherwise tomorrow at the first slot's hour; the result is only
                        // printed.
                        for (int i = 0; i < distributorModel.TimeSlots.size(); i++) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                            Date date = dateFormat.parse(distributorModel.TimeSlots.get(i));
                            long output = date.getTime();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(output);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            Calendar setCalendar = Calendar.getInstance();
                            setCalendar.set(Calendar.HOUR_OF_DAY, hour);
                            setCalendar.set(Calendar.MINUTE, 0);
                            Date slots = setCalendar.getTime();

                            //Checking current time with slot time
                            Date currentTime = Calendar.getInstance().getTime();

                            if (currentTime.before(slots)) {
                                SimpleDateFormat df2 = new SimpleDateFormat("dd/MMM/yyyy hh a");
                                nextApporvalTime = df2.format(slots);
                                break;
                            } else {
                                // No slot left today: use the first slot of the next day
                                dateFormat = new SimpleDateFormat("HH:mm");
                                Date date02 = dateFormat.parse(distributorModel.TimeSlots.get(0));
                                long output2 = date02.getTime();
                                Calendar calendar2 = Calendar.getInstance();
                                calendar2.setTimeInMillis(output2);
                                int hour2 = calendar2.get(Calendar.HOUR_OF_DAY);
                                Calendar setCalendar2 = Calendar.getInstance();
                                setCalendar2.set(Calendar.HOUR_OF_DAY, hour2);
                                setCalendar2.add(Calendar.DATE, 1);
                                setCalendar2.set(Calendar.MINUTE, 0);
                                Date slots2 = setCalendar2.getTime();
                                SimpleDateFormat df2 = new SimpleDateFormat("dd/MMM/yyyy hh a");
                                nextApporvalTime = df2.format(slots2);
                            }

                        }
                        if (nextApporvalTime != null) {
                            Date time = new SimpleDateFormat("dd/MMM/yyyy hh a").parse(nextApporvalTime);
                            SimpleDateFormat formatter1 = new SimpleDateFormat("EEEE, MMM dd yyyy");
                            SimpleDateFormat formatter2 = new SimpleDateFormat("hh:mm a");
                            String updatedString = formatter1.format(time) + " (" + formatter2.format(time) + ")";
                            System.out.println(updatedString);
                        }
                        // Without a scheme only the ordered line is sent. With one, a benefit line
                        // carrying the scheme's Id follows. Its quantity is the first
                        // SchemeBenifits quantity when the count meets the scheme quantity, else
                        // "0". With a scheme quantity of 4 and a benefit of "1", a count of 3
                        // sends benefit quantity "0", priced "0.0".
                        ArrayList<ProductEntity> arrayList = new ArrayList<>();
                        if (!isSchemevailable){
                            productEntity1.Id = id_tv.getText().toString();
                            productEntity1.Quantity = quantity_value;
                            arrayList.add(productEntity1);
                        }else {
                            productEntity1.Quantity=quantity_value;
                            productEntity1.IsSchemeBenifitedProduct="false";
                            productEntity1.IsSchemeApplied="true";
                            productEntity1.Id = id_tv.getText().toString();
                            ProductEntity pEntityScheme = new ProductEntity();
                            pEntityScheme.ProductId=productEntity.ProductId;
                            // Integer.valueOf on both sides means a non-integer count or scheme
                            // quantity throws to the outer catch and nothing is sent.
                            if (Integer.valueOf(quantity_value)>=Integer.valueOf(schemeEntity.Quantity)){
                                pEntityScheme.Quantity=schemeEntity.SchemeBenifits.get(0).Quantity;
                            }else {
                                pEntityScheme.Quantity="0";
                            }
                            // The benefit price is the benefit quantity times the unit price.
                            // Example: benefit "1" and unit price "25.0" give "25.0".
                            double quantityF = Integer.parseInt(pEntityScheme.Quantity);
                            // finalFloatTotal is the stored total over the stored quantity, so the
                            // benefit is priced at the existing entry's unit price, not at the
                            // maximum retail price used by the add dialog.
                            double priceF = Double.parseDouble(finalFloatTotal);
                            try {
                                pEntityScheme.Price=String.valueOf(quantityF*priceF);
                                pEntityScheme.IsSchemeBenifitedProduct="true";
                                pEntityScheme.IsSchemeApplied="false";
                                pEntityScheme.Id=schemeEntity.Id;
                                arrayList.add(productEntity1);
                                arrayList.add(pEntityScheme);
                            }catch (Exception e){
                                e.printStackTrace();
                                return;
                            }

                        }

                        try {
                            ProductEntity productEntity2 = new ProductEntity();
                            productEntity2.DistributorId = AppConstant.DISTRIBUTOR_ID;
                            productEntity2.ApprovedSlot = MainActivity.getCurrentDate();
                            // SchemeId is "0" when the entry has no scheme.
                            if (schemeEntity!=null){
                                    productEntity2.SchemeId=schemeEntity.Id;
                            }else {
                                productEntity2.SchemeId="0";
                            }
                            productEntity2.PharmacyId = sharedPreferencesActivity.getUserId();
                            productEntity2.LastUpdatedTimeTicks = sharedPreferencesActivity.getProductsLastTimeTicks();
                            productEntity2.ProductDetail = arrayList;


                            // isAdding false, together with the null cost from the bottom button,
                            // means a Success reply stores the returned list and shows "Product
                            // Updated". updateProduct does not show the progress dialog, though
                            // the handler dismisses it.
                            UpdateRunningItem(productEntity2, dialog,cost,quantityTextView,price_hide,quantity_hide,false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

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
     * Posts an update with the same transport and handles the reply. On Success it stores nothing
     * when the first sent line's quantity is "0". Otherwise, with isAdding, it stores the returned
     * list and deletes every local running order whose quantity is "0"; without isAdding, it
     * stores and shows a toast only when cost is null. A parse failure or a network error shows
     * only a toast.
     */
    private  void UpdateRunningItem(final ProductEntity productEntity, final Dialog dialog, final TextView cost, final TextView quantityTextView, final TextView price_hide, final TextView quantity_hide, final boolean isAdding) {
        String json = gson.toJson(productEntity);
        try {
            Rx2AndroidNetworking.post("https://orders-api.example/api/UpdateRunningList")
                    .addJSONObjectBody(new JSONObject(json))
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
                        public void onNext(JSONObject json) {
                            if (json != null) {
                                try {
                                    final ProductEntity productEntity1 = gson.fromJson(json.toString(), ProductEntity.class);
                                    if (productEntity1.Status.equalsIgnoreCase("Success")) {
                                        // Checks the request that was sent, not the reply, so the
                                        // first line's quantity as posted decides whether anything
                                        // is stored.
                                        if (!"0".equals(productEntity.ProductDetail.get(0).Quantity)) {
                                            if (isAdding) {
                                                ArrayList<ProductEntity> productEntities = productEntity1.Response.RunningList;
                                                dbHelper.AddUpdateProducts(productEntities);
                                                ArrayList<ProductEntity> list = dbHelper.getRunningOrders();
                                                // Goes through the whole local running list, not
                                                // just this product, removing entries left at
                                                // quantity "0".
                                                for (int i = 0; i < list.size(); i++) {
                                                    if (list.get(i).Quantity.equalsIgnoreCase("0")) {
                                                        dbHelper.deleteProduct(list.get(i).Id);
                                                    }
                                                }
                                            } else {
                                                if (cost == null) {
                                                    ArrayList<ProductEntity> productEntities = productEntity1.Response.RunningList;
                                                    dbHelper.AddUpdateProducts(productEntities);
                                                    Toast.makeText(getApplicationContext(), "Product Updated", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                        // Both dialogs close on any Success reply, even when
                                        // nothing was stored because the first line's quantity was
                                        // "0"; any other status leaves them open.
                                        if (dialog != null)
                                            dialog.dismiss();

                                        if (progressDialog_adding != null)
                                            progressDialog_adding.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();
                            // The edit dialog stays open after a network error, so the user can
                            // send again.
                            Toast.makeText(getApplicationContext(), "Sorry something went wrong..", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
