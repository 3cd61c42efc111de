package com.valsatra.distributor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.valsatra.distributor.model.PharmacyDetailsEntity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Third onboarding step: the pharmacy's address, door number, landmark and pin code go to
 * ConfirmPharmacy; the reply is stored and UploadLiscenceActivity opens.
 */
public class PickAddressActivity extends Baseactivity {
    /**
     * Name of the preferences file that ProfileEditActivity keeps its camera Uri in.
     */
    public static String MyPREFERENCES = "MyPrefs";
    Toolbar addressToolbar;
    EditText edit_address, edit_door, edit_landmark, edit_pin;
    private Button nextBtn;
    private SharedPreferencesActivity sharedPreferencesActivity;
    private DBHelper dbHelper;
    Gson gson;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReference();
        setHeader(addressToolbar);
        setGradientBgButton(nextBtn);
    }

    @Override
    public void setReference() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_pick_address, container);
        try {
            gson = new Gson();
            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());
            dbHelper = new DBHelper(getApplicationContext());
            addressToolbar = (Toolbar) view.findViewById(R.id.toolbar);
            setSupportActionBar(addressToolbar);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            edit_address = (EditText) view.findViewById(R.id.edit_address);
            edit_door = (EditText) view.findViewById(R.id.edit_door);
            edit_landmark = (EditText) view.findViewById(R.id.edit_landmark);
            edit_pin = (EditText) view.findViewById(R.id.edit_pin);
            nextBtn = (Button) view.findViewById(R.id.btn_login_next);
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first failed check shows its message and nothing is sent.
                    if (StringUtils.isBlank(edit_address.getText().toString())) {
                        Toast.makeText(PickAddressActivity.this, "Enter address", Toast.LENGTH_SHORT).show();
                    } else if (StringUtils.isBlank(edit_door.getText().toString())) {
                        Toast.makeText(PickAddressActivity.this, "Enter door number", Toast.LENGTH_SHORT).show();
                    } else if (StringUtils.isBlank(edit_landmark.getText().toString())) {
                        Toast.makeText(PickAddressActivity.this, "Enter landmark", Toast.LENGTH_SHORT).show();
                    } else if (StringUtils.isBlank(edit_pin.getText().toString())) {
                        Toast.makeText(PickAddressActivity.this, "Enter pin code", Toast.LENGTH_SHORT).show();
                    } else {
                        PharmacyDetailsEntity pharmacyDetailsEntity = new PharmacyDetailsEntity();
                        pharmacyDetailsEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                        pharmacyDetailsEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                        pharmacyDetailsEntity.Address = edit_address.getText().toString().trim();
                        pharmacyDetailsEntity.DoorNo = edit_door.getText().toString().trim();
                        pharmacyDetailsEntity.LandMark = edit_landmark.getText().toString().trim();
                        pharmacyDetailsEntity.Pincode = edit_pin.getText().toString().trim();
                        longOperationConfirmAddress(pharmacyDetailsEntity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void longOperationConfirmAddress(PharmacyDetailsEntity pharmacyDetailsEntity) {
        String pharmacyEntity = gson.toJson(pharmacyDetailsEntity);
        try {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Saving address..");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            Rx2AndroidNetworking.post(AppConstant.SITE_URL + "ConfirmPharmacy")
                    .addJSONObjectBody(new JSONObject(pharmacyEntity))
                    .addHeaders("Content-Type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(300L, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            progressDialog.dismiss();
                            if (response != null) {
                                try {
                                    PharmacyDetailsEntity pharmacyDetailsEntity = gson.fromJson(response.toString(), PharmacyDetailsEntity.class);
                                    if (pharmacyDetailsEntity.Status.equalsIgnoreCase("Success")) {
                                        dbHelper.AddUpdatePharmacyDetails(pharmacyDetailsEntity.Response);
                                        sharedPreferencesActivity.AddressDetailsEntered(true);
                                        Intent intent = new Intent(getApplicationContext(), UploadLiscenceActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Update failed . Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Update failed . Please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Update failed . Please try again", Toast.LENGTH_SHORT).show();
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
