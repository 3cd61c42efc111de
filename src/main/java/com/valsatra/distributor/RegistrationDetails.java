/*
 * Collects the owner's name, the store name and an email address, checks them in order, and
 * submits them for the signed-in pharmacy. The static confirmPharmacy does the sending both for
 * this step and for the address step. It serializes a PharmacyDetailsEntity with Gson and posts
 * it. It then parses the whole reply back into the same class and writes its Response through
 * DBHelper. Last it runs the caller's Runnable, which sets that step's flag and opens the next
 * screen. Every failure shows the same toast and leaves the caller on its screen.
 */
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
 * Second onboarding step: the owner's name, the pharmacy (store) name and the email go to
 * ConfirmPharmacy; the reply is stored and PickAddressActivity opens.
 */
public class RegistrationDetails extends Baseactivity {
    Toolbar registrationToolbar;
    EditText edit_name, edit_pharmacy_name, edit_email;
    private Button nextBtn;
    private SharedPreferencesActivity sharedPreferencesActivity;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setReference must run first because it assigns registrationToolbar and nextBtn, which
        // the next two calls receive.
        setReference();
        setHeader(registrationToolbar);
        setGradientBgButton(nextBtn);
    }

    @Override
    public void setReference() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_registration_details, container);
        try {
            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());
            registrationToolbar = (Toolbar) view.findViewById(R.id.toolbar);
            setSupportActionBar(registrationToolbar);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            edit_name = (EditText) view.findViewById(R.id.edit_name);
            edit_pharmacy_name = (EditText) view.findViewById(R.id.edit_pharmacy_name);
            edit_email = (EditText) view.findViewById(R.id.edit_email);
            nextBtn = (Button) view.findViewById(R.id.btn_login_next);
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first failed check shows its message and nothing is sent.
                    if (StringUtils.isBlank(edit_name.getText().toString())) {
                        Toast.makeText(RegistrationDetails.this, "Enter name", Toast.LENGTH_SHORT).show();
                    } else if (StringUtils.isBlank(edit_pharmacy_name.getText().toString())) {
                        Toast.makeText(RegistrationDetails.this, "Enter pharmacy name", Toast.LENGTH_SHORT).show();
                    } else if (StringUtils.isBlank(edit_email.getText().toString())) {
                        Toast.makeText(RegistrationDetails.this, "Enter email id", Toast.LENGTH_SHORT).show();
                    } else if (!ProfileEditActivity.isValidEmail(edit_email.getText().toString().trim())) {
                        Toast.makeText(RegistrationDetails.this, "Enter valid mail id", Toast.LENGTH_SHORT).show();
                    } else {
                        // Reached only when all three fields are non-blank and the trimmed email
                        // passes ProfileEditActivity.isValidEmail.
                        PharmacyDetailsEntity pharmacyDetailsEntity = new PharmacyDetailsEntity();
                        // This is the id LogInActivity stored from the login reply, and it says
                        // which pharmacy these details belong to.
                        pharmacyDetailsEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                        pharmacyDetailsEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                        pharmacyDetailsEntity.Name = edit_name.getText().toString().trim();
                        pharmacyDetailsEntity.StoreName = edit_pharmacy_name.getText().toString().trim();
                        pharmacyDetailsEntity.Email = edit_email.getText().toString().trim();
                        // On success the callback records this step and replaces this screen with
                        // PickAddressActivity. On failure the user stays here and can submit
                        // again.
                        confirmPharmacy(RegistrationDetails.this, pharmacyDetailsEntity, "Saving details..", new Runnable() {
                            @Override
                            public void run() {
                                sharedPreferencesActivity.RegistrationDetailsEntered(true);
                                startActivity(new Intent(getApplicationContext(), PickAddressActivity.class));
                                finish();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an onboarding step's fields to ConfirmPharmacy and, on Success, stores the returned
     * pharmacy and runs the step's onStored; otherwise says the update failed. PickAddressActivity
     * uses it too.
     */
    static void confirmPharmacy(final Baseactivity activity, PharmacyDetailsEntity pharmacyDetailsEntity, String progressMessage, final Runnable onStored) {
        // A new Gson and DBHelper are made on each call, and the observer below captures both.
        final Gson gson = new Gson();
        // The database helper is given the application context rather than the activity.
        final DBHelper dbHelper = new DBHelper(activity.getApplicationContext());
        String pharmacyEntity = gson.toJson(pharmacyDetailsEntity);
        try {
            // The dialog is built on the activity itself, since a dialog window needs an activity
            // context to be shown.
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
            // Touches outside the dialog do not close it; onNext and onError dismiss it.
            progressDialog.setCanceledOnTouchOutside(false);
            // The request is sent on an io thread and its result is delivered on the main thread,
            // so onStored can start activities and show toasts. With one reply, debounce only
            // delays it by 300 ms.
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
                        // The Disposable is not kept, so nothing here cancels the request once it
                        // has started.
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            progressDialog.dismiss();
                            if (response != null) {
                                try {
                                    // The whole reply maps onto PharmacyDetailsEntity: Status
                                    // holds the outcome and Response holds the pharmacy record to
                                    // store.
                                    PharmacyDetailsEntity pharmacyDetailsEntity = gson.fromJson(response.toString(), PharmacyDetailsEntity.class);
                                    // A reply without Status leaves Status null, so
                                    // equalsIgnoreCase throws and the catch shows the failure
                                    // toast.
                                    if (pharmacyDetailsEntity.Status.equalsIgnoreCase("Success")) {
                                        // The record is saved before onStored runs, so it is
                                        // already in the database when the next screen opens.
                                        dbHelper.AddUpdatePharmacyDetails(pharmacyDetailsEntity.Response);
                                        onStored.run();
                                    } else {
                                        Toast.makeText(activity.getApplicationContext(), "Update failed . Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    // Parsing and database errors end with the same message as a
                                    // non-Success status.
                                    Toast.makeText(activity.getApplicationContext(), "Update failed . Please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            // Network and HTTP errors skip onNext, so the dialog is closed here as
                            // well.
                            Toast.makeText(activity.getApplicationContext(), "Update failed . Please try again", Toast.LENGTH_SHORT).show();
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
