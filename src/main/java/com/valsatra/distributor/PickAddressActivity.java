/*
 * Collects the pharmacy's address, door number, landmark and pin code and checks that each one is
 * filled in. It then submits them for the signed-in pharmacy through
 * RegistrationDetails.confirmPharmacy. The success callback runs only after that call has saved
 * the server's reply. It marks the address step done in SharedPreferencesActivity and replaces
 * this screen with UploadLiscenceActivity. A failed call leaves the user here with a toast.
 */
package com.valsatra.distributor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.valsatra.distributor.model.PharmacyDetailsEntity;

import org.apache.commons.lang3.StringUtils;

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
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setReference runs first because it assigns addressToolbar and nextBtn, which the next
        // two calls receive.
        setReference();
        setHeader(addressToolbar);
        setGradientBgButton(nextBtn);
    }

    @Override
    public void setReference() {
        // The layout is inflated into the container view inherited from Baseactivity.
        view = LayoutInflater.from(this).inflate(R.layout.activity_pick_address, container);
        try {
            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());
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
                        // Reached only when all four fields hold non-whitespace text, since
                        // isBlank treats spaces alone as empty. Each value is trimmed before it is
                        // sent.
                        PharmacyDetailsEntity pharmacyDetailsEntity = new PharmacyDetailsEntity();
                        // This is the id LogInActivity stored from the login reply, and it ties
                        // the address to that pharmacy.
                        pharmacyDetailsEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                        pharmacyDetailsEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                        pharmacyDetailsEntity.Address = edit_address.getText().toString().trim();
                        pharmacyDetailsEntity.DoorNo = edit_door.getText().toString().trim();
                        pharmacyDetailsEntity.LandMark = edit_landmark.getText().toString().trim();
                        pharmacyDetailsEntity.Pincode = edit_pin.getText().toString().trim();
                        // confirmPharmacy shows its own progress dialog. It runs this callback on
                        // the main thread only when the reply's Status is Success and its Response
                        // has been saved to the database.
                        RegistrationDetails.confirmPharmacy(PickAddressActivity.this, pharmacyDetailsEntity, "Saving address..", new Runnable() {
                            @Override
                            public void run() {
                                // The flag records this step as done before the next screen opens.
                                sharedPreferencesActivity.AddressDetailsEntered(true);
                                startActivity(new Intent(getApplicationContext(), UploadLiscenceActivity.class));
                                // finish drops this screen, so Back from the licence step does not
                                // return to it.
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
}
