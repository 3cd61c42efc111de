/*
 * Shows the pharmacy profile stored in the local database by filling text fields, hiding some
 * optional rows and loading up to three images with Glide. onCreate calls setReference first,
 * which inflates the layout into the base activity's container and assigns every view field, so
 * the later setHeader and setTextColor calls depend on those fields already being set. Blank
 * values are handled two ways: name, address, timings, door number, landmark and pincode keep
 * their view and show an "Enter ..." hint, while email, credit days, credit limit and discount
 * hide their view or row. The edit button opens ProfileEditActivity and finishes this screen, and
 * back navigation always starts HomeScreen rather than returning to the previous activity.
 */
package com.valsatra.distributor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsatra.distributor.Utils.CircleTransformGlide;
import com.valsatra.distributor.model.PharmacyDetailsEntity;

import org.apache.commons.lang3.StringUtils;

public class MyProfile extends Baseactivity {

    RelativeLayout back_layout;
    private View view;
    RelativeLayout edit_layout;

    RelativeLayout relative_main;

    RelativeLayout pincode_layout;
    CardView other_details_cardView;

    LinearLayout dob_layout;

    RelativeLayout landmark_layout;
    RelativeLayout landmarkaddress_layout;

    RelativeLayout timings_layout;

    RelativeLayout door_layout;

    ImageView header_navigation_drawer_media_image;

    /**
     * Read once in setReference by DBHelper.getPharmacyDetails. If it is null, the first field
     * read throws a NullPointerException that the outer catch only logs, so the remaining views
     * stay unfilled and no click listeners are attached.
     */
    PharmacyDetailsEntity pharmacyDetailsEntity;

    TextView name_tv;

    TextView email_tv;

    TextView userName_tv;
    TextView timings_tv;

    private TextView credit_limit;

    private TextView credit_days;

    private TextView endTime;

    TextView door_tv;
    TextView landmark_tv;

    TextView landmarkaddress_tv;
    TextView pincode_tv;

    ImageView id_proof_image;

    ImageView licence_image;

    TextView phone_number_tv;

    private TextView startTime;
    LinearLayout phone_number_layout;
    LinearLayout pharmacy_credit_days;
    LinearLayout pharmacy_credit_limit;


    LinearLayout pharmacy_discount_layout;
    private TextView pharmacyDiscount;
    SharedPreferencesActivity sharedPreferencesActivity;

    DBHelper dbHelper;
    MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the calls below because it assigns relative_main and the text views they
        // receive. If it fails part way, some of these fields may still be null when they are
        // passed on.
        setReference();
        setHeader(relative_main);

        setTextColor(phone_number_tv);
        setTextColor(landmarkaddress_tv);
        setTextColor(landmark_tv);
        setTextColor(pincode_tv);
        setTextColor(timings_tv);
        setTextColor(door_tv);
        setTextColor(userName_tv);
    }

    /***************Initialize The Ui Components*********************/
    @Override
    public void setReference() {
        // The layout is inflated into the base activity's container, so views are looked up
        // through this inflated view rather than through a separate setContentView.
        view = LayoutInflater.from(this).inflate(R.layout.activity_my_profile, container);

        // One try covers binding, filling and listener setup, so an exception at any step skips
        // everything after it.
        try {

            mainActivity = new MainActivity();

            dbHelper = new DBHelper(getApplicationContext());
            pharmacyDetailsEntity = dbHelper.getPharmacyDetails();

            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());
            /**************************Ui Components*********************************/
            edit_layout = view.findViewById(R.id.edit_layout);
            header_navigation_drawer_media_image = view.findViewById(R.id.header_navigation_drawer_media_image);
            other_details_cardView = view.findViewById(R.id.other_details_cardView);

            landmarkaddress_layout = view.findViewById(R.id.landmarkaddress_layout);
            relative_main = view.findViewById(R.id.relative_main);
            pharmacy_discount_layout = view.findViewById(R.id.pharmacy_discount_layout);
            timings_layout = view.findViewById(R.id.timings_layout);
            door_layout = view.findViewById(R.id.door_layout);

            landmark_layout = view.findViewById(R.id.landmark_layout);
            pincode_layout = view.findViewById(R.id.pincode_layout);
            pharmacyDiscount = view.findViewById(R.id.pharmacyDiscount);

            back_layout = view.findViewById(R.id.back_layout);

            phone_number_layout = view.findViewById(R.id.phone_number_layout);

            dob_layout = view.findViewById(R.id.dob_layout);
            name_tv = view.findViewById(R.id.name_tv);
           email_tv = view.findViewById(R.id.email_tv);
            phone_number_tv = view.findViewById(R.id.phone_number_tv);
            landmarkaddress_tv = view.findViewById(R.id.address_tv);
            userName_tv= view.findViewById(R.id.userName_tv);

            timings_tv = view.findViewById(R.id.timings_tv);
            door_tv = view.findViewById(R.id.door_tv);

            credit_days = view.findViewById(R.id.credit_days);
            credit_limit = view.findViewById(R.id.credit_limit);

            landmark_tv = view.findViewById(R.id.landmark_tv);
            pincode_tv = view.findViewById(R.id.pincode_tv);
            id_proof_image = view.findViewById(R.id.id_proof_image);
            licence_image = view.findViewById(R.id.licence_image);

            pharmacy_credit_days = view.findViewById(R.id.pharmacy_credit_days);
            pharmacy_credit_limit = view.findViewById(R.id.pharmacy_credit_limit);



            name_tv.setText(pharmacyDetailsEntity.StoreName);

            phone_number_tv.setText(pharmacyDetailsEntity.PhoneNumber);

            // StringUtils.isBlank treats null, empty and whitespace-only strings as blank. Email
            // is the only personal field whose view is hidden instead of showing a hint.
            if (StringUtils.isBlank(pharmacyDetailsEntity.Email))
            {
                email_tv.setVisibility(View.GONE);
            }else {
                email_tv.setText(""+pharmacyDetailsEntity.Email);
            }

            if (StringUtils.isBlank(pharmacyDetailsEntity.Name))
            {
                userName_tv.setHint("Enter Name");
            }else {
                userName_tv.setText(pharmacyDetailsEntity.Name);
            }

            if (StringUtils.isBlank(pharmacyDetailsEntity.Address))
            {
                landmarkaddress_tv.setHint("Enter Address");
            }
            else {
                landmarkaddress_tv.setText(""+pharmacyDetailsEntity.Address);
            }

            // The credit-days row is shown only when a value exists, and the unit is appended, so
            // "30" is shown as "30 Days".
            if (StringUtils.isBlank(pharmacyDetailsEntity.EligibleCreditDays)) {
                pharmacy_credit_days.setVisibility(View.GONE);
            } else {
                credit_days.setText(pharmacyDetailsEntity.EligibleCreditDays+" Days");
                pharmacy_credit_days.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isBlank(pharmacyDetailsEntity.EligibleCreditLimit)) {
                pharmacy_credit_limit.setVisibility(View.GONE);
            } else {
                // The currency comes from shared preferences and is joined with a space, so a
                // currency value C and a limit of "5000" give "C 5000".
                credit_limit.setText(sharedPreferencesActivity.getCurrency()+" "+pharmacyDetailsEntity.EligibleCreditLimit );
                pharmacy_credit_limit.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isBlank(pharmacyDetailsEntity.Timings))
            {
                timings_tv.setHint("Enter timings");
            }else {
                timings_tv.setText(""+pharmacyDetailsEntity.Timings);
            }

            if (StringUtils.isBlank(pharmacyDetailsEntity.DoorNo))
            {
                door_tv.setHint("Enter DoorNo");
            }else {
                door_tv.setText(""+pharmacyDetailsEntity.DoorNo);
            }

            if (StringUtils.isBlank(pharmacyDetailsEntity.LandMark))
            {
                landmark_tv.setHint("Enter landmark");

            }else {
                landmark_tv.setText(""+pharmacyDetailsEntity.LandMark);
            }

            if (StringUtils.isBlank(pharmacyDetailsEntity.Pincode))
            {
                pincode_tv.setHint("Enter Pincode");
            }else {
                pincode_tv.setText(""+pharmacyDetailsEntity.Pincode);
            }


            // Timings are stored as "start-end"
            if (!StringUtils.isBlank(pharmacyDetailsEntity.Timings))
            {
                // This overwrites the raw text set above, e.g. "9:00-21:00" shows as "9:00 to
                // 21:00". A value with no '-' keeps the raw text set above. Any parts after the
                // second are dropped.
                String strTime[]=pharmacyDetailsEntity.Timings.split("-");
                if (strTime.length > 1)
                    timings_tv.setText(strTime[0]+" to "+strTime[1]);
            }




            // Each image loads only when its URL is neither null nor empty. A whitespace-only
            // string still passes this check and is handed to Glide. Only the header image gets
            // the circle transform and the default_image error drawable. DiskCacheStrategy.ALL
            // caches both the downloaded data and the transformed result.
            if (pharmacyDetailsEntity.Image != null && !pharmacyDetailsEntity.Image.equalsIgnoreCase(""))
                Glide.with(getApplicationContext()).load(pharmacyDetailsEntity.Image).error(R.drawable.default_image).transform(new CircleTransformGlide(getApplicationContext())).diskCacheStrategy(DiskCacheStrategy.ALL).into(header_navigation_drawer_media_image);
            if (pharmacyDetailsEntity.IdProof != null && !pharmacyDetailsEntity.IdProof.equalsIgnoreCase(""))
                Glide.with(getApplicationContext()).load(pharmacyDetailsEntity.IdProof).diskCacheStrategy(DiskCacheStrategy.ALL).into(id_proof_image);
            if (pharmacyDetailsEntity.Licence != null && !pharmacyDetailsEntity.Licence.equalsIgnoreCase(""))
                Glide.with(getApplicationContext()).load(pharmacyDetailsEntity.Licence).diskCacheStrategy(DiskCacheStrategy.ALL).into(licence_image);

          // The discount row is hidden when the value is blank or exactly "0". Other zero
          // spellings such as "0.0" still show it. A value of "10" is shown as "10" followed by
          // the R.string.percentage text.
          if (!StringUtils.isBlank(pharmacyDetailsEntity.DiscountPercentage)&&!pharmacyDetailsEntity.DiscountPercentage.equalsIgnoreCase("0"))
            {
                pharmacy_discount_layout.setVisibility(View.VISIBLE);
                pharmacyDiscount.setText(pharmacyDetailsEntity.DiscountPercentage + getString(R.string.percentage));
            } else {
                pharmacy_discount_layout.setVisibility(View.GONE);
            }

            /**********************Listeners********************************/
            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // The edit screen replaces this one because finish is called right after starting it.
            edit_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    try {
                        Intent intent = new Intent( getApplicationContext(), ProfileEditActivity.class );
                        startActivity( intent );
                        finish();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Back always starts a new HomeScreen and closes this screen, wherever the user came from. The
     * back_layout click also calls this method, so both paths behave the same.
     */
    @Override
    public void onBackPressed() {
        try{
            Intent intent = new Intent( getApplicationContext(), HomeScreen.class );
            startActivity( intent );
            finish();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
