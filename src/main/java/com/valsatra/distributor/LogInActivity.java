/*
 * Signs a pharmacy in by phone number. The Next button rejects a blank field, and logIn posts the
 * number with the distributor id and this device's id; the reply decides the next screen. Only a
 * Success status with IsVerified true saves the session values through SharedPreferencesActivity
 * and replaces this screen with RegistrationDetails. Every other outcome shows a toast and leaves
 * the user here. The request's Disposable is kept so that onDestroy can cancel a request that is
 * still running.
 */
package com.valsatra.distributor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.valsatra.distributor.model.LogInEntity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * First onboarding step: the pharmacy signs in with its phone number. A verified reply stores the
 * pharmacy's id, the phone number, the verified flag and the device id, then opens
 * RegistrationDetails.
 */
public class LogInActivity extends Baseactivity {
    Toolbar loginToolbar;
    EditText edit_phone_number;
    private Button nextBtn;
    private SharedPreferencesActivity sharedPreferencesActivity;
    Gson gson;
    private View view;
    /**
     * Set in onSubscribe and disposed in onDestroy, so a reply that arrives after the activity is
     * gone is not delivered to it.
     */
    private Disposable logInDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setReference must run first because it assigns loginToolbar and nextBtn, which the next
        // two calls receive.
        setReference();
        setHeader(loginToolbar);
        setGradientBgButton(nextBtn);
    }

    @Override
    protected void onDestroy() {
        if (logInDisposable != null) {
            logInDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void setReference() {
        // The layout is inflated into the container view inherited from Baseactivity, and the
        // views below are looked up inside it.
        view = LayoutInflater.from(this).inflate(R.layout.activity_login, container);
        try {
            gson = new Gson();
            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());
            loginToolbar = (Toolbar) view.findViewById(R.id.toolbar);
            setSupportActionBar(loginToolbar);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            edit_phone_number = (EditText) view.findViewById(R.id.edit_phone_number);
            nextBtn = (Button) view.findViewById(R.id.btn_login_next);
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is trimmed before the blank check, so a field holding only spaces
                    // counts as empty. The trimmed number is what gets sent and later stored.
                    String phoneNumber = edit_phone_number.getText().toString().trim();
                    if (!StringUtils.isBlank(phoneNumber)) {
                        logIn(phoneNumber);
                    } else {
                        Toast.makeText(LogInActivity.this, "Enter phone number", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts {PhoneNumber, DistributorId, DeviceId, DeviceType} to LogIn. The reply is
     * {"Status":"Success","Response":{"IsVerified":true,"customer":{"id":..}}}, its Response read
     * as a LogInEntity.
     */
    private void logIn(final String phoneNumber) {
        // ANDROID_ID is read once and captured, so the value sent in the request is the same one
        // stored on success.
        final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        LogInEntity logInEntity = new LogInEntity();
        logInEntity.PhoneNumber = phoneNumber;
        logInEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
        logInEntity.DeviceId = deviceId;
        logInEntity.DeviceType = "Android";
        String logInJson = gson.toJson(logInEntity);
        try {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Signing in..");
            progressDialog.show();
            // Touches outside the dialog do not close it; it is dismissed in onNext or onError.
            progressDialog.setCanceledOnTouchOutside(false);
            // The request runs on an io thread and its result is delivered on the main thread,
            // where toasts and activity starts happen. With a single reply, debounce only holds it
            // back 300 ms and distinctUntilChanged passes it on.
            Rx2AndroidNetworking.post(AppConstant.SITE_URL + "LogIn")
                    .addJSONObjectBody(new JSONObject(logInJson))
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
                            logInDisposable = d;
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            // The dialog is dismissed first, so it closes for every reply whatever
                            // the reply contains.
                            progressDialog.dismiss();
                            // A null reply closes the dialog without showing any message.
                            if (response != null) {
                                try {
                                    // getString throws a JSONException when Status is missing;
                                    // that lands in the catch below, which shows the failure
                                    // toast.
                                    if (response.getString("Status").equalsIgnoreCase("Success")) {
                                        LogInEntity logInResponse = gson.fromJson(response.getJSONObject("Response").toString(), LogInEntity.class);
                                        // Only a verified number moves on. Success with IsVerified
                                        // false keeps the user on this screen.
                                        if (logInResponse.IsVerified) {
                                            // The user id is the pharmacy's id, which every later
                                            // request sends as PharmacyId.
                                            sharedPreferencesActivity.setUserId(logInResponse.customer.id);
                                            sharedPreferencesActivity.setPhoneNumber(phoneNumber);
                                            sharedPreferencesActivity.PhoneVerificationCompleted(true);
                                            sharedPreferencesActivity.setDeviceId(deviceId);
                                            Intent intent = new Intent(getApplicationContext(), RegistrationDetails.class);
                                            startActivity(intent);
                                            // finish removes this screen, so pressing Back from
                                            // the details step does not return to login.
                                            finish();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Phone number not verified", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Login failed . Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    // A malformed reply, such as one with no Response or no
                                    // customer, ends here with the same message as a non-Success
                                    // status.
                                    Toast.makeText(getApplicationContext(), "Login failed . Please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network and HTTP errors arrive here instead of onNext, so the dialog
                            // has to be closed here as well.
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Login failed . Please try again", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            // A JSONException from turning the Gson output into a JSONObject is only printed.
            e.printStackTrace();
        }
    }
}
