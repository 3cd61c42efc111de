/*
 * Lets a pharmacy user edit the stored profile (name, store name, email, address fields, opening
 * hours) and replace three images: a profile picture, an ID proof and a licence. setReference
 * loads the saved PharmacyDetailsEntity from DBHelper, fills the form, shows the saved image URLs
 * with Glide and wires every click handler. Tapping an image area opens ShowOptions, which starts
 * the camera or a gallery picker with a request code naming both the source and the image kind.
 * onActivityResult then sends profile pictures through a square crop before UpLoadProfilePic,
 * while ID proofs and licences go straight to UpLoadIdProof or UpLoadLicence. Each upload stores
 * the returned URL in ProfilePic, id_proof or Licence, and submit copies these into a new entity
 * that longOperationConfirmDetails posts. The camera path depends on currentImageUri and
 * mCurrentPhotoPath being set before the camera starts and read when its result returns.
 */
package com.valsatra.distributor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.theartofdev.edmodo.cropper.CropImage;
import com.valsatra.distributor.Ui.GraphicsUtil;
import com.valsatra.distributor.Ui.RobotoTextView;
import com.valsatra.distributor.Utils.CircleTransformGlide;
import com.valsatra.distributor.Utils.FileUtils;
import com.valsatra.distributor.model.ImageUpLoadModel;
import com.valsatra.distributor.model.PharmacyDetailsEntity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ProfileEditActivity extends Baseactivity {

    /**
     * Tappable areas for the ID proof and the licence; each opens the picker dialog and is given
     * rounded corners in onCreate.
     */
    RelativeLayout upload_id_proof, upload_licence;
    RelativeLayout toolbar_layout,add_image_layout;
    Gson gson;
    DBHelper dbHelper;
    PharmacyDetailsEntity pharmacyDetailsEntity;
    EditText edit_email, edit_pharmacy_name;
    ImageView imageView_right;
    TextView endTime;
    ImageView id_proof_imageView, licence_imageView;
    /**
     * Set true whenever a picked or captured image arrives in onActivityResult and false by the
     * remove option.
     */
    Boolean setBitmap = false;
    RelativeLayout submit_layout;
    MainActivity mainActivity;
    private SharedPreferencesActivity sharedPreferencesActivity;
    ProgressDialog progressDialog;

    /**
     * Request codes, each pairing a source (camera or gallery) with a target image;
     * onActivityResult picks its branch by comparing against them, so they must stay distinct from
     * one another and from the crop library's request code.
     */
    private static int SELECT_FILE_CAMERA = 1;
    private static int SELECT_FILE_GALLERY = 2;
    private static int SELECT_FILE_GALLERY_ID_PROOF = 3;
    private static int SELECT_FILE_GALLERY_LICENCE = 4;
    private static int SELECT_FILE_CAMERA_ID_PROOF = 5;
    private static int SELECT_FILE_CAMERA_LICENCE = 6;
    private RelativeLayout back_layout;
    ImageView image_view;
    private View view;
    private ImageView image_view_profile;
    EditText edit_name, edit_door, edit_landmark, edit_address, edit_pin;

    /**
     * id_proof and Licence start as the saved URLs from the database and are replaced only by a
     * successful upload, so a submit without new uploads sends the old URLs back.
     */
    String filename = null, id_proof, Licence;
    /**
     * Null until UpLoadProfilePic succeeds on this screen; submit copies it into the entity's
     * Image field as it stands.
     */
    String ProfilePic;
    String imagePath = null;
    /**
     * Filled by createBase64String and cleared to null by the remove option.
     */
    byte[] imageInByte = null;
    private String imageInString;
    String imageBitmap = null;
    Uri selectedImageUri;
    private Bitmap bitmap;
    String imagepath = null;
    ProgressBar progress_loading;
    /**
     * File URI the camera app writes its photo to; also saved in shared preferences so it survives
     * the activity being rebuilt.
     */
    Uri currentImageUri;
    /**
     * Absolute path of the file made by createImageFile; camera results prefer it over
     * currentImageUri.getPath().
     */
    String mCurrentPhotoPath = null;
    Calendar myCalendar;
    TextView startTime;
    /**
     * Camera plus read and write storage permissions, exposed as a public array.
     */
    public static String[] PERMISSIONS_GALLERY_CAMERA = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A camera result that arrives after the screen was made anew finds its photo by the
            // URI saved before the camera started.
            currentImageUri = Uri.parse(getSharedPreferences(PickAddressActivity.MyPREFERENCES, Context.MODE_PRIVATE).getString("currentImageUri", ""));
        }
        // setReference assigns toolbar_layout, image_view and the upload areas, so it must run
        // before the calls below that pass them on.
        setReference();
        setHeader(toolbar_layout);
        // setBadgeColor is only applied from Lollipop on; older devices keep the layout's default
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainActivity.setBadgeColor(this, image_view);
        }
        setFullCornerLayout(upload_id_proof);
        setFullCornerLayout(upload_licence);


    }

    @Override
    public void setReference() {
        // The returned view is used for every lookup below; the layout is placed into the
        // container view inherited from Baseactivity.
        view = LayoutInflater.from(this).inflate(R.layout.activity_profile_edit, container);

        // All setup shares this one try, so an exception stops the remaining lookups and listener
        // wiring at that point and is only printed.
        try {
            licence_imageView = (ImageView) view.findViewById(R.id.licence_imageView);
            toolbar_layout = (RelativeLayout) view.findViewById(R.id.toolbar_layout);
            image_view = (ImageView) view.findViewById(R.id.image_view);
            id_proof_imageView = (ImageView) view.findViewById(R.id.id_proof_imageView);

            upload_id_proof = (RelativeLayout) view.findViewById(R.id.upload_id_proof);
            upload_licence = (RelativeLayout) view.findViewById(R.id.upload_licence);
            submit_layout = (RelativeLayout) view.findViewById(R.id.submit_layout);
            add_image_layout = (RelativeLayout) view.findViewById(R.id.add_image_layout);
            startTime = (TextView) view.findViewById(R.id.startTime);
            endTime = (TextView) view.findViewById(R.id.endTime);

            edit_name = (EditText) view.findViewById(R.id.edit_name);
            edit_email = (EditText) view.findViewById(R.id.edit_email);
            edit_address = (EditText) view.findViewById(R.id.edit_address);
            edit_pharmacy_name = (EditText) view.findViewById(R.id.edit_pharmacy_name);
            edit_door = (EditText) view.findViewById(R.id.edit_door);
            edit_door = (EditText) view.findViewById(R.id.edit_door);
            edit_landmark = (EditText) view.findViewById(R.id.edit_landmark);
            image_view_profile = (ImageView) view.findViewById(R.id.header_navigation_drawer_media_image);
            progress_loading = (ProgressBar) view.findViewById(R.id.progress_loading);
            imageView_right = (ImageView) view.findViewById(R.id.imageView_right);
            back_layout = (RelativeLayout) view.findViewById(R.id.back_layout);
            edit_pin = (EditText) view.findViewById(R.id.edit_pin);
            // A new MainActivity instance is made here only to call setBadgeColor on it, here and
            // in ShowOptions.
            mainActivity = new MainActivity();

            // Shown while the confirm request runs and dismissed in its response and error
            // callbacks; tapping outside does not close it.
            progressDialog =new ProgressDialog(this);
            progressDialog.setMessage("Loading");
            progressDialog.setCanceledOnTouchOutside(false);

            gson = new Gson();
            dbHelper = new DBHelper(getApplicationContext());
            // The saved profile is read once here; its fields are dereferenced straight away
            // below.
            pharmacyDetailsEntity = dbHelper.getPharmacyDetails();

            // StringUtils.isBlank treats null, empty and whitespace-only as blank, so such saved
            // values leave the field as the layout defines it.
            if (!StringUtils.isBlank(pharmacyDetailsEntity.Name)) {
                edit_name.setText(pharmacyDetailsEntity.Name);
            }

            if (!StringUtils.isBlank(pharmacyDetailsEntity.StoreName)) {
                edit_pharmacy_name.setText(pharmacyDetailsEntity.StoreName);
            }

            if (!StringUtils.isBlank(pharmacyDetailsEntity.Email)) {
                edit_email.setText(pharmacyDetailsEntity.Email);
            }

            if (!StringUtils.isBlank(pharmacyDetailsEntity.LandMark)) {
                edit_landmark.setText(pharmacyDetailsEntity.LandMark);
            }

            if (!StringUtils.isBlank(pharmacyDetailsEntity.Address)) {
                edit_address.setText(pharmacyDetailsEntity.Address);
            }

            // Timings is stored as "start-end", as built at submit, and must contain a '-'; for
            // example "9:30 AM-8:0 PM" splits into "9:30 AM" and "8:0 PM".
            if (!StringUtils.isBlank(pharmacyDetailsEntity.Timings)) {
                String[] strings = pharmacyDetailsEntity.Timings.split("-");
                startTime.setText("" + strings[0]);
                endTime.setText("" + strings[1]);
            }


            if (!StringUtils.isBlank(pharmacyDetailsEntity.Pincode)) {
                edit_pin.setText(pharmacyDetailsEntity.Pincode);
            }

            if (!StringUtils.isBlank(pharmacyDetailsEntity.DoorNo)) {
                edit_door.setText(pharmacyDetailsEntity.DoorNo);
            }
            // Kept so that a submit with no new upload still sends the saved ID proof and licence
            // URLs.
            id_proof = pharmacyDetailsEntity.IdProof;
            Licence = pharmacyDetailsEntity.Licence;

            // The profile picture is cropped to a circle by CircleTransformGlide and falls back to
            // default_image if loading fails.
            if (pharmacyDetailsEntity.Image != null && !pharmacyDetailsEntity.Image.equalsIgnoreCase("")) {

                Glide.with(getApplicationContext())
                        .load(pharmacyDetailsEntity.Image)
                        .error(R.drawable.default_image)
                        .transform(new CircleTransformGlide(getApplicationContext()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image_view_profile);
            }

            if (pharmacyDetailsEntity.IdProof != null && !pharmacyDetailsEntity.IdProof.equalsIgnoreCase("")) {
                Glide
                        .with(getApplicationContext())
                        .load(pharmacyDetailsEntity.IdProof)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(id_proof_imageView);
            }
            if (pharmacyDetailsEntity.Licence != null && !pharmacyDetailsEntity.Licence.equalsIgnoreCase("")) {

                Glide
                        .with(getApplicationContext())
                        .load(pharmacyDetailsEntity.Licence)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(licence_imageView);
            }

            // Supplies the phone number and user id added to the entity at submit.
            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());

            // Only the camera permission is checked; if it is missing, camera and write storage
            // are requested with code 0 and the dialog is not opened, so the user must tap again
            // after granting.
            upload_licence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (ContextCompat.checkSelfPermission(ProfileEditActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ProfileEditActivity.this, new String[]{android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    } else {

                        try {
                            // The key passed to ShowOptions is matched case-insensitively there;
                            // "profile" and "IdProof" pick their own codes and every other key,
                            // this one included, takes the licence codes.
                            ShowOptions("Licence");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Same permission gate as the licence area, opening the dialog for the ID proof.
            upload_id_proof.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (ContextCompat.checkSelfPermission(ProfileEditActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ProfileEditActivity.this, new String[]{android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    } else {

                        try {
                            ShowOptions("IdProof");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Same permission gate, opening the dialog for the profile picture.
            add_image_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (ContextCompat.checkSelfPermission(ProfileEditActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ProfileEditActivity.this, new String[]{android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    } else {

                        try {
                            ShowOptions("profile");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Opens a 12-hour time picker (the false argument) preset to the current time and
            // writes the chosen opening time into startTime.
            startTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        Calendar mcurrentTime = Calendar.getInstance();
                        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                        int minute = mcurrentTime.get(Calendar.MINUTE);

                        TimePickerDialog mTimePicker = new TimePickerDialog(ProfileEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                                // A Calendar set to the chosen hour and minute lets AM_PM and the
                                // 12-hour HOUR field be read off it instead of computed by hand.
                                Calendar datetime = Calendar.getInstance();
                                datetime.set(Calendar.HOUR_OF_DAY, selectedHour);
                                datetime.set(Calendar.MINUTE, selectedMinute);
                                String AMPM = "";
                                if (datetime.get(Calendar.AM_PM) == Calendar.AM)
                                    AMPM = "AM";
                                else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
                                    AMPM = "PM";

                                String selq = "";

                                // HOUR is 0 at both midnight and noon, so it is shown as 12; for
                                // example selectedHour 0 gives "12" with AM and selectedHour 12
                                // gives "12" with PM.
                                if (datetime.get(Calendar.HOUR) == 0) {
                                    selq = "12";

                                } else {
                                    selq = "" + datetime.get(Calendar.HOUR);
                                }


                                // Minutes are not zero-padded: 13:05 is written "1:5 PM", which
                                // checkTimeValidation's "h:mm a" pattern still parses as 1:05 PM.
                                startTime.setText(selq + ":" + datetime.get(Calendar.MINUTE) + " " + AMPM);


                            }
                        }, hour, minute, false);
                        mTimePicker.setTitle("Select opening time");
                        mTimePicker.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Same picker and formatting as the opening time, writing the closing time into
            // endTime.
            endTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        Calendar mcurrentTime = Calendar.getInstance();
                        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                        int minute = mcurrentTime.get(Calendar.MINUTE);

                        TimePickerDialog mTimePicker = new TimePickerDialog(ProfileEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                                Calendar datetime = Calendar.getInstance();
                                datetime.set(Calendar.HOUR_OF_DAY, selectedHour);
                                datetime.set(Calendar.MINUTE, selectedMinute);
                                String AMPM = "";
                                if (datetime.get(Calendar.AM_PM) == Calendar.AM)
                                    AMPM = "AM";
                                else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
                                    AMPM = "PM";

                                String selq = "";

                                if (datetime.get(Calendar.HOUR) == 0) {
                                    selq = "12";

                                } else {
                                    selq = "" + datetime.get(Calendar.HOUR);
                                }


                                endTime.setText(selq + ":" + datetime.get(Calendar.MINUTE) + " " + AMPM);
                            }
                        }, hour, minute, false);
                        mTimePicker.setTitle("Select closing time");
                        mTimePicker.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Goes back by starting MyProfile and finishing this screen rather than returning to
            // whatever screen lay beneath; onBackPressed does the same.
            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent shoppingCartAct = new Intent(getApplicationContext(), MyProfile.class);
                    startActivity(shoppingCartAct);
                    finish();

                }
            });

            // Checks run in a fixed order (name, email present, email valid, store name, times)
            // and only the first failure is reported by a toast; pincode, door number, landmark
            // and address are sent without checks.
            submit_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        if (!StringUtils.isBlank(edit_name.getText().toString())) {
                            Pattern ps = Pattern.compile("[^a-z] ", Pattern.CASE_INSENSITIVE);
                            Matcher ms = ps.matcher(edit_name.getText().toString());
                            ms.find();
                        }

                        if (!StringUtils.isBlank(edit_name.getText().toString())) {


                            if (!StringUtils.isBlank(edit_email.getText().toString())) {

                                if (isValidEmail(edit_email.getText().toString())) {

                                    if (!StringUtils.isBlank(edit_pharmacy_name.getText().toString())) {


                                        // Also false when either time cannot be parsed, for
                                        // example when a time view still holds text not in "h:mm
                                        // a" form, so the end-time message covers that case too.
                                        if (checkTimeValidation(startTime.getText().toString(), endTime.getText().toString())) {
                                            // A fresh entity is built from the form; this local
                                            // hides the field of the same name, so the saved
                                            // profile loaded in setReference is not changed here.
                                            PharmacyDetailsEntity pharmacyDetailsEntity = new PharmacyDetailsEntity();
                                            pharmacyDetailsEntity.Image = ProfilePic;
                                            // Joined with '-' in the same "start-end" form that
                                            // setReference splits when the screen opens again.
                                            pharmacyDetailsEntity.Timings = startTime.getText().toString() + "-" + endTime.getText().toString();
                                            pharmacyDetailsEntity.Pincode = edit_pin.getText().toString();
                                            pharmacyDetailsEntity.Licence = Licence;
                                            pharmacyDetailsEntity.IdProof = id_proof;
                                            pharmacyDetailsEntity.DoorNo = edit_door.getText().toString();
                                            pharmacyDetailsEntity.LandMark = edit_landmark.getText().toString();
                                            pharmacyDetailsEntity.Address = edit_address.getText().toString();
                                            pharmacyDetailsEntity.Email = edit_email.getText().toString();
                                            // Phone number, pharmacy id and distributor id come
                                            // from preferences and constants, not from the form.
                                            pharmacyDetailsEntity.PhoneNumber = sharedPreferencesActivity.getPhoneNumber();
                                            pharmacyDetailsEntity.StoreName = edit_pharmacy_name.getText().toString();
                                            pharmacyDetailsEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                                            pharmacyDetailsEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                                            pharmacyDetailsEntity.Name = edit_name.getText().toString();


                                            longOperationConfirmDetails(pharmacyDetailsEntity);
                                        } else {
                                            Toast.makeText(ProfileEditActivity.this, "End Time should be greater than Start Time", Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(ProfileEditActivity.this, "Enter pharmacy name", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(ProfileEditActivity.this, "Enter valid mail id", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ProfileEditActivity.this, "Enter email id", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(ProfileEditActivity.this, "Enter name", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Builds the camera/gallery dialog for one image kind; value decides both the title and the
     * request code each option starts with.
     */
    protected void ShowOptions(final String value) {

        final Dialog uploadPrescriptionDialog = new Dialog(this);
        uploadPrescriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadPrescriptionDialog.setContentView(R.layout.profile_open_camera_option);
        LinearLayout closeLayout = (LinearLayout) uploadPrescriptionDialog.findViewById(R.id.cameraLayout);
        LinearLayout galleryLayout = (LinearLayout) uploadPrescriptionDialog.findViewById(R.id.galleryLayout);
        LinearLayout remove_Layout = (LinearLayout) uploadPrescriptionDialog.findViewById(R.id.remove_Layout);
        RobotoTextView tv_uploadPrescription = (RobotoTextView) uploadPrescriptionDialog.findViewById(R.id.tv_uploadPrescription);
        RobotoTextView tv_camera = (RobotoTextView) uploadPrescriptionDialog.findViewById(R.id.tv_camera);
        RobotoTextView remove_tv = (RobotoTextView) uploadPrescriptionDialog.findViewById(R.id.remove_tv);
        ImageView dialog_universal_info_image = (ImageView) uploadPrescriptionDialog.findViewById(R.id.dialog_universal_info_image);
        ImageView plus1 = (ImageView) uploadPrescriptionDialog.findViewById(R.id.plus1);
        ImageView plus2 = (ImageView) uploadPrescriptionDialog.findViewById(R.id.plus2);
        RelativeLayout camera_image = (RelativeLayout) uploadPrescriptionDialog.findViewById(R.id.camera_image);
        RelativeLayout camera_image2 = (RelativeLayout) uploadPrescriptionDialog.findViewById(R.id.camera_image2);
        // Tinting of the two option icons is applied only from Lollipop on, as in onCreate.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainActivity.setBadgeColor(getApplicationContext(), plus1);
            mainActivity.setBadgeColor(getApplicationContext(), plus2);
        }
        setBgRoundGradient(camera_image);
        setBgRoundGradient(camera_image2);
        // Licence and IdProof get their own titles; the profile picture keeps the title set in the
        // dialog layout.
        if(value.equalsIgnoreCase("Licence")){
            tv_uploadPrescription.setText("Upload Licence");
        }else if(value.equalsIgnoreCase("IdProof")){
            tv_uploadPrescription.setText("Upload IdProof");
        }

        // The remove option is hidden for every image kind.
        remove_Layout.setVisibility(View.GONE);

        value.equalsIgnoreCase("profile");


        setTextColor(remove_tv);
        setHeader(dialog_universal_info_image);

        // closeLayout holds the view with id cameraLayout, so this handler starts the camera.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                // The photo file is created in shared external storage, so both options require it
                // to be mounted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With no app able to take pictures nothing is started and the dialog simply
                    // closes.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        try {

                            // The URI is saved with commit, which writes synchronously, before the
                            // camera starts, so onCreate can read it back if the activity is
                            // rebuilt while the camera is open.
                            currentImageUri = createImageFile();

                            SharedPreferences sharedpreferences;
                            sharedpreferences = getSharedPreferences(PickAddressActivity.MyPREFERENCES, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString("currentImageUri", String.valueOf(currentImageUri));
                            editor.commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // EXTRA_OUTPUT makes the camera write the full-size photo to this file,
                        // which onActivityResult then reads by path.
                        if (currentImageUri != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);

                            if (value.equalsIgnoreCase("profile")) {
                                startActivityForResult(intent, SELECT_FILE_CAMERA);

                            }
                            else if (value.equalsIgnoreCase("IdProof")) {
                                startActivityForResult(intent, SELECT_FILE_CAMERA_ID_PROOF);

                            }  else {
                                startActivityForResult(intent, SELECT_FILE_CAMERA_LICENCE);

                            }
                        }
                    }
                } else {
                    Toast.makeText(ProfileEditActivity.this, "Please turn off USB storage or insert your SD card and try again", Toast.LENGTH_SHORT).show();
                }
                // Dismissed on every branch, including when storage is missing or no camera app
                // exists.
                uploadPrescriptionDialog.dismiss();
            }
        });
        // Picks any image type through a chooser; the gallery returns a content URI in the result
        // Intent instead of writing to a file.
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {

                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");

                        if (value.equalsIgnoreCase("profile")) {
                            startActivityForResult(Intent.createChooser(intent, "Select picture to upload "), SELECT_FILE_GALLERY);
                        } else if (value.equalsIgnoreCase("IdProof")) {
                            startActivityForResult(Intent.createChooser(intent, "Select picture to upload "), SELECT_FILE_GALLERY_ID_PROOF);

                        } else {

                            startActivityForResult(Intent.createChooser(intent, "Select picture to upload "), SELECT_FILE_GALLERY_LICENCE);

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ProfileEditActivity.this, "Please turn off USB storage or insert your SD card and try again", Toast.LENGTH_SHORT).show();
                }
                uploadPrescriptionDialog.dismiss();
            }
        });
        // Clears the profile image bytes and view and marks the image as removed.
        remove_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageInByte = null;
                image_view_profile.setImageBitmap(null);
                setBitmap = false;
                isRemoved = true;
                uploadPrescriptionDialog.dismiss();
            }
        });

        uploadPrescriptionDialog.show();
    }

    private Uri createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
        File file = null;
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (root.exists()) {
            file = File.createTempFile(
                    timeStamp,  /* prefix */
                    ".jpg",         /* suffix */
                    root      /* directory */
            );
        } else {
            root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

            if (root.exists()) {
                file = File.createTempFile(
                        timeStamp,  /* prefix */
                        ".jpg",         /* suffix */
                        root      /* directory */
                );
            }
        }

        // If neither directory exists, file is still null here and this line throws
        // NullPointerException, which the camera handler's catch takes, so no camera is started.
        mCurrentPhotoPath = file.getAbsolutePath();
        return Uri.fromFile(file);
    }

    /**
     * Reset to false by each new image and set true by the remove option.
     */
    Boolean isRemoved = false;

    /**
     * Only RESULT_OK is handled, so a cancelled camera, gallery or crop leaves every field as it
     * was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Gallery profile picture: the path is resolved, but the crop works from the URI, and
            // imagePath is replaced again by the cropped file's path when the crop returns.
            if (requestCode == SELECT_FILE_GALLERY) {
                try {

                    selectedImageUri = data.getData();
                    imagePath = getRealPathFromURI(selectedImageUri);

                    if (imagePath.equalsIgnoreCase("")) {
                        imagePath = selectedImageUri.toString();
                        imagePath = imagePath.substring(7, imagePath.toString().length());
                    }

                    setBitmap = true;
                    isRemoved = false;

                    performCrop(selectedImageUri);

                } catch (Exception e) {
                    Toast.makeText(this, "Internal error", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == SELECT_FILE_CAMERA) {
                try {
                    if (mCurrentPhotoPath == null) {
                        imagePath = currentImageUri.getPath();
                    } else {
                        imagePath = mCurrentPhotoPath;
                    }


                    performCrop(currentImageUri);

                    isRemoved = false;
                } catch (Exception e) {
                    Toast.makeText(this, "Internal error", Toast.LENGTH_LONG).show();
                }
                setBitmap = true;
            }


            else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // Repeats the outer RESULT_OK test, so the error branch below is reached only if
                // the outer test is removed.
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    imagePath = resultUri.getPath();

                    Bitmap bitmap = null;
                    try {
                        // The cropped image is decoded from the content resolver; an IOException
                        // here skips the upload.
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                        filename = "profileImage.jpg";


                        UpLoadProfilePic(imagePath, bitmap);


                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }
            }

            else if (requestCode == SELECT_FILE_CAMERA_ID_PROOF) {
                try {
                    if (mCurrentPhotoPath == null) {
                        imagePath = currentImageUri.getPath();
                    } else {
                        imagePath = mCurrentPhotoPath;
                    }


                    UpLoadIdProof(imagePath);



                    isRemoved = false;
                } catch (Exception e) {
                    Toast.makeText(this, "Internal error", Toast.LENGTH_LONG).show();
                }
                setBitmap = true;
            }

            else if (requestCode == SELECT_FILE_CAMERA_LICENCE) {
                try {
                    if (mCurrentPhotoPath == null) {
                        imagePath = currentImageUri.getPath();
                    } else {
                        imagePath = mCurrentPhotoPath;
                    }


                    UpLoadLicence(imagePath);

                    isRemoved = false;
                } catch (Exception e) {
                    Toast.makeText(this, "Internal error", Toast.LENGTH_LONG).show();
                }
                setBitmap = true;
            }

        else if (requestCode == SELECT_FILE_GALLERY_ID_PROOF) {
            try {

                selectedImageUri = data.getData();
                imagePath = getRealPathFromURI(selectedImageUri);

                if (imagePath.equalsIgnoreCase("")) {
                    imagePath = selectedImageUri.toString();
                    imagePath = imagePath.substring(7, imagePath.toString().length());
                }

                setBitmap = true;
                isRemoved = false;

                UpLoadIdProof(imagePath);

            } catch (Exception e) {
                Toast.makeText(this, "Internal error", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == SELECT_FILE_GALLERY_LICENCE) {
            try {

                selectedImageUri = data.getData();
                imagePath = getRealPathFromURI(selectedImageUri);

                if (imagePath.equalsIgnoreCase("")) {
                    imagePath = selectedImageUri.toString();
                    imagePath = imagePath.substring(7, imagePath.toString().length());
                }

                setBitmap = true;
                isRemoved = false;

                UpLoadLicence(imagePath);

            } catch (Exception e) {
                Toast.makeText(this, "Internal error", Toast.LENGTH_LONG).show();
            }
        }

        }
    }

    /**
     * Uploads the file at imagePath as multipart field "file" to the media upload endpoint; only a
     * response whose Status is "Success" changes id_proof and the preview, and any other status or
     * a network error leaves both unchanged.
     */
    public void UpLoadIdProof(final String imagePath) {


        try {

            File file = new File(imagePath);

            // Upload progress is reported to an empty listener, so no progress is shown while the
            // file is sent.
            Rx2AndroidNetworking.upload("https://distributor.example/api/MediaUpload")
                    .addMultipartFile("file", file)
                    .setTag("uploadTest")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                ImageUpLoadModel imageUpLoadModel = gson.fromJson(response.toString(), ImageUpLoadModel.class);

                                // Status is compared case-insensitively; a missing Status or
                                // Response throws here and is only printed by the catch below.
                                if (imageUpLoadModel.Status.equalsIgnoreCase("Success")) {


                                    String imageUrl = imageUpLoadModel.Response.URL;

                                    // The returned URL replaces id_proof and is what submit later
                                    // sends as IdProof.
                                    id_proof = imageUrl;

                                    Glide
                                            .with(getApplicationContext())
                                            .load(id_proof)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(id_proof_imageView);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Errors are only printed; the user sees no message and the old ID
                            // proof stays in place.
                            System.out.println("" + anError);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same upload as UpLoadIdProof, storing a successful URL in Licence and showing it in
     * licence_imageView.
     */
    public void UpLoadLicence(final String imagePath) {


        try {

            File file = new File(imagePath);

             Rx2AndroidNetworking.upload("https://distributor.example/api/MediaUpload")
                    .addMultipartFile("file", file)
                    .setTag("uploadTest")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                ImageUpLoadModel imageUpLoadModel = gson.fromJson(response.toString(), ImageUpLoadModel.class);

                                if (imageUpLoadModel.Status.equalsIgnoreCase("Success")) {


                                    String imageUrl = imageUpLoadModel.Response.URL;

                                    // The returned URL becomes the Licence value sent on submit.
                                    Licence = imageUrl;

                                    Glide
                                            .with(getApplicationContext())
                                            .load(Licence)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(licence_imageView);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            System.out.println("" + anError);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uploads the cropped profile picture the same way as the ID proof; a successful URL becomes
     * ProfilePic and is shown as a circle.
     */
    public void UpLoadProfilePic(final String filePath, final Bitmap bitmap) {

        // Takes the text after the last '/', so "/a/b/c.jpg" gives "c.jpg"; with no '/',
        // lastIndexOf is -1 and the whole path is kept.
        String imageName = filePath.substring(filePath.lastIndexOf("/") + 1);

        try {

            final File file = new File(filePath);

            Rx2AndroidNetworking.upload("https://distributor.example/api/MediaUpload")
                    .addMultipartFile("file", file)
                    .setTag("uploadTest")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                ImageUpLoadModel imageUpLoadModel = gson.fromJson(response.toString(), ImageUpLoadModel.class);

                                if (imageUpLoadModel.Status.equalsIgnoreCase("Success")) {


                                    String imageUrl = imageUpLoadModel.Response.URL;

                                    // ProfilePic is the value submit puts in the entity's Image
                                    // field.
                                    ProfilePic = imageUrl;

                                    Glide
                                            .with(getApplicationContext())
                                            .load(ProfilePic)
                                            .error(R.drawable.default_image)
                                            .transform(new CircleTransformGlide(getApplicationContext()))
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(image_view_profile);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            System.out.println("" + anError);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Where the picked image's DATA column is empty, its content is read through FileUtils.
     */
    private String getRealPathFromURI(Uri contentUri) throws IOException {

        // Queries the URI's own provider for all columns; a null cursor means the resolver could
        // not answer, and the URI's path is used as is.
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        String path = "";
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            // Only the first row is read; the DATA column holds a file-system path when the
            // provider fills it.
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(index);
            cursor.close();
        }
        // Returns the path only when it is non-null; "" is returned as is and callers handle that
        // case themselves.
        return path != null ? path : FileUtils.getPath(this, contentUri);
    }

    /**
     * Starts the crop library's screen with a fixed 1:1 aspect ratio; its result returns with
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE to onActivityResult.
     */
    private void performCrop(Uri picUri) {
        try {
            CropImage.activity(picUri)
                    .setAspectRatio(1, 1)
                    .start(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the bitmap as a circle in the profile view, then stores it as JPEG bytes at quality 90
     * and as Base64 text.
     */
    public void createBase64String(Bitmap bitmap) {
        try {
            // The view is cleared first, so a null bitmap leaves it empty and the stored bytes
            // unchanged.
            image_view_profile.setImageBitmap(null);
            if (bitmap != null) {
                GraphicsUtil gu = new GraphicsUtil();
                Bitmap circleBitmap = gu.getCircleBitmap(bitmap, 16);
                image_view_profile.setImageBitmap(circleBitmap);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                circleBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

                imageInByte = baos.toByteArray();
                // Base64.DEFAULT breaks the output into lines, so imageInString contains newline
                // characters.
                imageInString = Base64.encodeToString(imageInByte, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    /**
     * Code 0 is the one used by all three image click handlers; granting does not open the picker
     * dialog, so the user taps the area again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 0) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                int permissionResult = grantResults[1];
            }
        }
    }

    /**
     * Serializes the edited entity with Gson, posts it as a JSON body to the confirm endpoint, and
     * on "Success" saves the returned details and goes back to MyProfile.
     */
    private void longOperationConfirmDetails(final PharmacyDetailsEntity pharmacyDetailsEntity) {

        String jsonString = gson.toJson(pharmacyDetailsEntity);


        try {
            // Shown before the request starts and dismissed in onNext or onError.
            progressDialog.show();
            // The body is rebuilt as a JSONObject from the Gson text, so field names on the wire
            // are the entity's field names.
            Rx2AndroidNetworking.post("https://distributor.example/api/ConfirmPharmacy")
                    .addJSONObjectBody(new JSONObject(jsonString))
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
                        public void onNext(JSONObject response) {
                            if (response != null) {
                                try {
                                    // The reply is read into the same entity type, whose Status
                                    // and Response fields hold the result and the updated details.
                                    PharmacyDetailsEntity pharmacyDetailsEntity = gson.fromJson(response.toString(), PharmacyDetailsEntity.class);

                                    if(pharmacyDetailsEntity.Status.equalsIgnoreCase("Success")){

                                        // The server's copy replaces the local one, so MyProfile
                                        // and the next visit to this screen show what the server
                                        // stored.
                                        dbHelper.AddUpdatePharmacyDetails(pharmacyDetailsEntity.Response);
                                        sharedPreferencesActivity.UploadUserLicence(true);
                                        Intent shoppingCartAct = new Intent(getApplicationContext(), MyProfile.class);
                                        startActivity(shoppingCartAct);
                                        finish();

                                    }else {
                                        // Any other status keeps the user on this screen with the
                                        // form as it was.
                                        Toast.makeText(ProfileEditActivity.this, "Update failed", Toast.LENGTH_SHORT).show();

                                    }

                                    progressDialog.dismiss();

                                } catch (Exception e) {
                                    // A parse failure or missing Status is reported with the same
                                    // failure toast.
                                    e.printStackTrace();
                                    Toast.makeText(ProfileEditActivity.this, "Update failed", Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();

                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network or HTTP errors only close the progress dialog; no message is
                            // shown.
                            String error = e.getMessage();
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
     * Back always starts MyProfile and finishes this screen, matching the back button in the
     * header, and unsaved edits are dropped.
     */
    @Override
    public void onBackPressed() {
        try {

            Intent shoppingCartAct = new Intent(getApplicationContext(), MyProfile.class);
            startActivity(shoppingCartAct);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses both texts with "h:mm a" and accepts an end time that is later than or equal to the
     * start time; only the time of day matters because both parse onto the same date.
     */
    private boolean checkTimeValidation(String startTime, String endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        boolean valid = false;
        try {
            // For example "9:30 AM" and "8:0 PM" give true, and "9:0 AM" twice also gives true.
            if (sdf.parse(startTime).before(sdf.parse(endTime))) {
                valid = true;//valid

            } else if (sdf.parse(startTime).equals(sdf.parse(endTime))) {
                valid = true;//valid
            } else if (sdf.parse(endTime).before(sdf.parse(startTime))) {
                valid = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }
}
