/*
 * Lets the user photograph or pick a pharmacy licence image, previews it, uploads the file, then
 * posts a confirmation record that carries the returned URL. ShowOptions starts either the camera
 * or a gallery picker. The camera writes into a temp file whose Uri is kept in SharedPreferences,
 * and its result goes through a square crop. onActivityResult stores the chosen file in imagePath,
 * the state that the preview and the upload both read. The Next button calls
 * UpLoadPharmacyLicence. On a "Success" status, that method hands a PharmacyDetailsEntity to
 * longOperationConfirmAddress, which saves the server's reply in the database and opens
 * UploadUserLiscenceActivity.
 */
package com.valsatra.distributor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.theartofdev.edmodo.cropper.CropImage;
import com.valsatra.distributor.Ui.DonutProgress;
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
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class UploadLiscenceActivity extends Baseactivity {
    /**
     * Request codes given to startActivityForResult. onActivityResult branches on these two values
     * and on 203 for the crop result, so each code must stay distinct.
     */
    private static int SELECT_FILE_CAMERA = 1;
    private static int SELECT_FILE_GALLERY = 2;
    /**
     * Request code for the runtime permission dialog; onRequestPermissionsResult acts only on
     * results carrying this value.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    Toolbar licenseToolbar;
    ImageView showImage;
    private SharedPreferencesActivity sharedPreferencesActivity;
    private DonutProgress donut_progress;
    TextView upload_text;
    Uri selectedImageUri;
    public AlertDialog alert;
    boolean isSDPresent = false;
    /**
     * File Uri of the temp file the camera writes into. The camera result reads it back from
     * SharedPreferences rather than from this field, so it can still be found after the activity
     * has been recreated.
     */
    Uri currentImageUri;
    SharedPreferences app_preference = null;
    /**
     * Absolute path of the camera temp file, set by createImageFile and restored in onCreate from
     * the saved "currentImagePath" key. When it is set, the camera result prefers it over the
     * Uri's path.
     */
    String mCurrentPhotoPath = null;
    /**
     * Path of the file to upload and to open from the preview. Null means nothing has been chosen
     * yet, and the Next button then only shows a toast.
     */
    String imagePath = null;
    /**
     * Raw EXIF orientation string read by decodeFile; null when the file has no orientation tag or
     * reading fails.
     */
    String imgOrient = null;
    String actualFileName = null;
    /**
     * Downsampled bitmap produced by decodeFile; convertImageToBinary compresses this bitmap, not
     * the file on disk.
     */
    Bitmap bitmap = null;
    MainActivity mainActivity;
    ProgressDialog pdialogue;
    Gson gson;
    /**
     * Dialog built around the donut progress layout. The upload callbacks declare a local
     * ProgressDialog with the same name, so they reach this field through
     * UploadLiscenceActivity.this when dismissing both.
     */
    Dialog progressDialog;
    private Button uploadLiscenceBtn, nextBtn;
    private DBHelper dbHelper;
    private Toolbar UploadLiscenceToolbar;
    private View view;
    /**
     * Used as the preferences name both when the camera starts and when its result returns, so
     * both calls open the same preference file.
     */
    private static final String MyPREFERENCES = null;
    String[] PERMISSIONS = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setReference must run before setHeader and setGradientBgButton, because it assigns the
        // toolbar and the buttons those calls receive.
        super.onCreate(savedInstanceState);

        setReference();
        // Restores the camera file path that onSaveInstanceState stored. For a Uri made by
        // Uri.fromFile, that path equals the file's absolute path.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("currentImagePath");
        }
        setHeader(licenseToolbar);
        setGradientBgButton(uploadLiscenceBtn);
        setGradientBgButton(nextBtn);

    }

    @Override
    public void setReference() {
        // The layout is inflated into container, and every view below is looked up on the view
        // that this call returns.
        view = LayoutInflater.from(this).inflate(R.layout.upload_pharmacy_liscence, container);
        try {
            mainActivity = new MainActivity();
            gson = new Gson();
            gson = new GsonBuilder().disableHtmlEscaping().create();
            licenseToolbar = (Toolbar) view.findViewById(R.id.toolbar);
            setSupportActionBar(licenseToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());
            UploadLiscenceToolbar = (Toolbar) view.findViewById(R.id.toolbar);
            // This toolbar is found by the same id as licenseToolbar, so the call installs the
            // same toolbar as the action bar a second time.
            setSupportActionBar(UploadLiscenceToolbar);
            dbHelper = new DBHelper(getApplicationContext());
            // The progress dialog's views are found on the dialog after setContentView, not on the
            // inflated activity view.
            progressDialog = new Dialog(UploadLiscenceActivity.this);
            progressDialog.setContentView(R.layout.progress_loading_layout);
            donut_progress = (DonutProgress) progressDialog.findViewById(R.id.donut_progress);
            upload_text = (TextView) progressDialog.findViewById(R.id.upload_text);

            nextBtn = (Button) view.findViewById(R.id.btn_login_next);
            uploadLiscenceBtn = (Button) view.findViewById(R.id.btn_upload_liscence);
            showImage = (ImageView) view.findViewById(R.id.image_liscence);
            // When this combined check is true, requestPermission asks for all three permissions
            // together. The request is asynchronous, so setup continues without waiting for the
            // user's answer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                    (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                    (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                requestPermission();
            }
            uploadLiscenceBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowOptions();
                }
            });
            // Tapping the preview opens imagePath in an external viewer. If nothing is selected,
            // new File(null) throws a NullPointerException, which is caught and only printed.
            showImage.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        File f = new File(imagePath);
                        showDownloadedImageFile(f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            //Intent next Activity
            nextBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The upload reads the file at imagePath, so nothing is sent until a camera,
                    // gallery, crop or intent-extra path has been set.
                    if (imagePath != null) {
                        UpLoadPharmacyLicence();
                    } else {
                        Toast.makeText(UploadLiscenceActivity.this, getString(R.string.select_file), Toast.LENGTH_LONG).show();
                    }
                }
            });
            // An "ImagePath" extra pre-selects a file. decodeFile then builds the preview and also
            // fills the bitmap field.
            imagePath = getIntent().getStringExtra("ImagePath");
            if (imagePath != null)
                decodeFile(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses the decoded bitmap to JPEG, choosing the quality from the size of the source file
     * in KB, and returns the result as Base64. For a 6500 KB file the first match is >6000, giving
     * quality 60; a 3000 KB file falls through to 90. If bitmap is null, the NullPointerException
     * is caught and null is returned. actualFileName becomes the text after the last "/", so
     * "/a/b/c.jpg" gives "c.jpg", and a path with no slash is kept whole.
     */
    private String convertImageToBinary() {
        String stringBinary = null;
        try {
            // Integer division truncates, so any file under 1024 bytes counts as 0 KB and gets
            // quality 90.
            long fileSize = new File(imagePath).length() / 1024;
            int startIndex = imagePath.lastIndexOf("/");
            actualFileName = imagePath.substring(startIndex + 1);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (fileSize > 7000) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            } else if (fileSize > 6000) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            } else if (fileSize > 5000) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 65, baos);
            } else if (fileSize > 4500) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            } else if (fileSize > 4000) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            }
            byte[] b = baos.toByteArray();
            stringBinary = Base64.encodeToString(b, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBinary;
    }
    /**
     * Uploads the raw file at imagePath as the multipart part "file"; the bitmap field plays no
     * part. The local ProgressDialog declared below shadows the field of the same name for the
     * rest of this method and its callbacks.
     */
    public void UpLoadPharmacyLicence() {
        // This call refers to the field, because the local dialog of the same name is declared
        // only on the next line.
        progressDialog.setCanceledOnTouchOutside(false);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading Licence..");
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            File file = new File(imagePath);
            Rx2AndroidNetworking.upload("https://app-backend.example/api/MediaUpload")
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
                                progressDialog.dismiss();
                                // A missing Status or Response makes the next lines throw a
                                // NullPointerException, which the catch below reports as "Upload
                                // failed".
                                ImageUpLoadModel imageUpLoadModel = gson.fromJson(response.toString(), ImageUpLoadModel.class);
                                if (imageUpLoadModel.Status.equalsIgnoreCase("Success")) {
                                    // The URL the server gives for the stored file becomes the
                                    // Licence value in the confirmation request.
                                    String licenceUrl = imageUpLoadModel.Response.URL;
                                    PharmacyDetailsEntity pharmacyDetailsEntity = new PharmacyDetailsEntity();
                                    // The pharmacy id comes from the logged-in user's stored id,
                                    // and the distributor id from the app-wide constant.
                                    pharmacyDetailsEntity.PharmacyId = sharedPreferencesActivity.getUserId();
                                    pharmacyDetailsEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
                                    pharmacyDetailsEntity.Licence = licenceUrl;
                                    // The upload dialog was already dismissed at the start of
                                    // onResponse, and the confirmation request shows its own
                                    // dialog.
                                    longOperationConfirmAddress(pharmacyDetailsEntity);
                                } else {
                                    if (UploadLiscenceActivity.this.progressDialog != null) {
                                        UploadLiscenceActivity.this.progressDialog.dismiss();
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(getApplicationContext(), "Status fail", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                if (UploadLiscenceActivity.this.progressDialog != null) {
                                    UploadLiscenceActivity.this.progressDialog.dismiss();
                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(getApplicationContext(), "Upload failed ." + ex.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            System.out.println("" + error);
                            if (UploadLiscenceActivity.this.progressDialog != null) {
                                UploadLiscenceActivity.this.progressDialog.dismiss();
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // The toast joins the error body, detail, message and code with no
                            // separators, for whatever values the network library supplies.
                            Toast.makeText(getApplicationContext(), "Upload failed . Please try again " + error.getErrorBody() + error.getErrorDetail() + error.getMessage() + error.getErrorCode(), Toast.LENGTH_SHORT).show();

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled camera or picker leaves
        // imagePath unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE_GALLERY) {
                try {
                    // The gallery returns a content Uri. FileUtils.getPath turns it into the file
                    // path that the upload uses.
                    Uri selectedImageUri = data.getData();
                    try {
                        // The returned bitmap is discarded. If the Uri cannot be opened the call
                        // throws, and the catch skips both the preview and the imagePath
                        // assignment.
                        MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                        showImage.setImageURI(selectedImageUri);
                        imagePath = FileUtils.getPath(this, selectedImageUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    Toast.makeText(UploadLiscenceActivity.this, getString(R.string.internal_error), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == SELECT_FILE_CAMERA) {
                try {
                    // Reads back the Uri that ShowOptions committed before starting the camera. If
                    // the key is missing, Uri.parse("") yields an empty Uri.
                    app_preference = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                    currentImageUri = Uri.parse(app_preference.getString("currentImageUri", ""));
                    // Asks the media scanner to index the new photo so it shows up in gallery
                    // apps.
                    galleryAddPic();
                    // mCurrentPhotoPath is set by createImageFile or restored from saved state.
                    // The Uri's path is used only when neither has happened.
                    if (mCurrentPhotoPath == null) {
                        // Uri to image path
                        imagePath = currentImageUri.getPath();
                    } else {
                        imagePath = mCurrentPhotoPath;
                    }
                    // Camera photos always go through the crop screen, and the crop result later
                    // replaces imagePath with the cropped file. Gallery picks skip cropping.
                    performCrop(currentImageUri);
                } catch (Exception e) {
                    Toast.makeText(UploadLiscenceActivity.this, getString(R.string.internal_error), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 203) {
                try {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    if (resultCode == Activity.RESULT_OK) {
                        Uri resultUri = result.getUri();
                        Uri selectedImageUri = resultUri;
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                            showImage.setImageBitmap(bitmap);
                            // From here on, imagePath points at the cropped output file, so the
                            // upload sends the cropped image rather than the original photo.
                            imagePath = resultUri.getPath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Exception error = result.getError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = CropImage.getActivityResult(data).getError();
            }
        }
    }

    /**
     * Authority tests that let getRealPathFromURI choose how to turn a document Uri into a file
     * path.
     */
    @TargetApi(19)
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    @TargetApi(19)
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    @TargetApi(19)
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * The choice is matched by comparing label strings, so the labels in items and the equals
     * checks below must stay identical.
     */
    protected void ShowOptions() {
        final CharSequence[] items = {"Camera", "Select from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

                if (items[item].equals("Camera")) {
                    try {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        try {
                            // createImageFile also sets mCurrentPhotoPath. commit writes
                            // synchronously, so the Uri is saved before the camera starts. If file
                            // creation throws, currentImageUri keeps its previous value.
                            currentImageUri = createImageFile();
                            SharedPreferences myPrefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                            SharedPreferences.Editor editor = myPrefs.edit();
                            editor.putString("currentImageUri", String.valueOf(currentImageUri));
                            editor.commit();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Below API 24 the file Uri is passed directly. From 24 on, it is wrapped
                        // by FileProvider under the authority packageName + ".provider", and
                        // getUriForFile throws if no provider with that authority covers the file.
                        if (Build.VERSION.SDK_INT < 24) {
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);
                        } else {
                            File file = new File(currentImageUri.getPath());
                            Uri photoURI = FileProvider.getUriForFile(UploadLiscenceActivity.this, getPackageName() + ".provider", file);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        }
                        // Gives the camera app permission to read the content Uri it receives; the
                        // outer catch covers a null currentImageUri reaching the path lookup
                        // above.
                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // When no app can handle image capture, nothing is started and the user
                        // gets no message.
                        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(cameraIntent, SELECT_FILE_CAMERA);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (items[item].equals("Select from Gallery")) {
                    // The gallery picker is offered only while external storage is mounted;
                    // otherwise a toast asks for an SD card.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            getPhotoFromGallery();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(UploadLiscenceActivity.this, getString(R.string.insert_SD_card), Toast.LENGTH_SHORT).show();
                    }
                } else if (items[item].equals("Cancel")) {
                    // alert is assigned below, before show, so it is set by the time any item can
                    // be clicked.
                    alert.cancel();
                }
            }
        });
        alert = builder.create();
        alert.show();
    }

    /**
     * Decodes in two passes: the first reads only the size, the second decodes with a power-of-two
     * sample size. The size is halved while both halves stay at least 400. For 4000x3000:
     * 2000x1500 (scale 2), then 1000x750 (scale 4), then 375 < 400 stops the loop, so inSampleSize
     * is 4. The preview is then rotated from the EXIF tag.
     */
    public void decodeFile(String path) throws OutOfMemoryError {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // A bounds-only decode allocates no pixels, and decodeFile returns null here. Only
        // outWidth and outHeight are filled in.
        o.inJustDecodeBounds = true;
        try {
            bitmap = BitmapFactory.decodeFile(path, o);
            int REQUIRED_SIZE = 400;
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                // The loop stops as soon as either half would drop below 400. An image already
                // smaller than 800 on either side keeps scale 1.
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(path, o2);
            try {
                ExifInterface exif = new ExifInterface(path);
                imgOrient = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            }
            if (bitmap == null) {
                Toast.makeText(UploadLiscenceActivity.this, getString(R.string.image_decoding), Toast.LENGTH_LONG).show();
            } else {
                // A missing EXIF orientation is treated as normal. A tag that does not parse as an
                // integer throws, the exception is caught, and no preview is set.
                showImage.setImageBitmap(null);
                // A missing EXIF orientation is treated as normal. Otherwise the string must parse
                // as an integer. If parsing fails, the exception is caught and no preview is set.
                showImage.setImageBitmap(rotateImage(imgOrient == null ? ExifInterface.ORIENTATION_NORMAL : Integer.parseInt(imgOrient), bitmap));
            }
        } catch (OutOfMemoryError e) {
            Toast.makeText(UploadLiscenceActivity.this, getString(R.string.memory_low), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the three rotate orientations change the matrix. The flip, transpose and transverse
     * cases, and any unlisted value, keep the identity, which yields an unrotated copy. For
     * ROTATE_90, a 1000x750 bitmap becomes 750x1000. If createBitmap throws, the input bitmap is
     * returned unchanged.
     */
    private Bitmap rotateImage(int ort, Bitmap bit) {
        try {
            Matrix matrix = new Matrix();
            switch (ort) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    break; // left right reversing needed
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    break; // up side down reversing needed
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    break; // left right reversing
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    break; // left right reversing
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
            // Passing true enables bilinear filtering while the matrix is applied.
            Bitmap bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
            return bitmap;
        } catch (Exception e) {
            return bit;
        }
    }

    /**
     * createTempFile adds random characters after the timestamp prefix, so two photos taken in the
     * same second still get different names. If getExternalFilesDir returns null, createTempFile
     * falls back to the default temp directory.
     */
    private Uri createImageFile() throws IOException {
        String imageFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return Uri.fromFile(image);
    }

    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        // Uses currentImageUri as just read from preferences in the camera branch of
        // onActivityResult.
        mediaScanIntent.setData(currentImageUri);
        this.sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the camera file path so onCreate can put it into mCurrentPhotoPath if the
        // activity is recreated while the camera app is open.
        try {
            super.onSaveInstanceState(outState);
            if (currentImageUri != null) {
                outState.putString("currentImagePath", currentImageUri.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPhotoFromGallery() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // The chooser lets the user pick which app supplies the image; its result comes back
            // under SELECT_FILE_GALLERY.
            startActivityForResult(Intent.createChooser(intent, "Select picture to upload "), SELECT_FILE_GALLERY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestPermission() {
        try {
            // Whether or not a rationale is due, the same request for all three permissions is
            // made.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {

            try {
                // Each result is paired with its permission by index, so permissions and
                // grantResults are read in step.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if (permission.equals(Manifest.permission.CAMERA)) {
                    } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * DONT ALLOW closes the activity, and ALLOW asks again for all three permissions under the
     * same request code.
     */
    private void showPermissionAlert() {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("App needs to access the Camera.");
        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "DONT ALLOW", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "ALLOW", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(UploadLiscenceActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
                    }
                });
        alertDialog.show();

    }

    protected void showDownloadedImageFile(File file) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);

        String fileName = file.getName();
        // The extension is everything after the first dot. "IMG_1.jpg" gives "jpg" and image/jpeg,
        // while "a.b.jpg" gives "b.jpg" and a null MIME type. A name with no dot is used whole.
        String extension = fileName.substring(fileName.indexOf(".") + 1);

        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Uri fileUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // If the file lies outside the provider's paths, IllegalArgumentException is
                // caught and the plain file Uri is used without the read-grant flag.
                fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        intent.setDataAndType(fileUri, type);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // When no installed app can view the file, a toast asks for an image reader instead of
            // crashing.
            Toast.makeText(this, getString(R.string.imageReaderApp), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Serialises the entity with the non-escaping Gson, posts it as JSON, and handles the reply on
     * the main thread. Success stores the reply's Response in the database and moves on to
     * UploadUserLiscenceActivity. Failure shows a retry toast.
     */
    private void longOperationConfirmAddress(PharmacyDetailsEntity pharmacyDetailsEntity) {
        String pharmacyEntity = gson.toJson(pharmacyDetailsEntity);
        try {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Processing Licence..");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            // The request runs on the io scheduler, and observeOn moves every callback to the main
            // thread, where the dialogs, toasts and startActivity calls must run.
            Rx2AndroidNetworking.post("https://app-backend.example/api/ConfirmPharmacy")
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
                            if (response != null) {
                                try {
                                    // The reply uses the same PharmacyDetailsEntity shape, with
                                    // Status checked case-insensitively and Response holding the
                                    // record to save.
                                    PharmacyDetailsEntity pharmacyDetailsEntity = gson.fromJson(response.toString(), PharmacyDetailsEntity.class);
                                    if (pharmacyDetailsEntity.Status.equalsIgnoreCase("Success")) {
                                        if (UploadLiscenceActivity.this.progressDialog != null) {
                                            UploadLiscenceActivity.this.progressDialog.dismiss();
                                        }
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        // The record is saved before the next screen starts.
                                        // finish does not stop this method, so UploadLicence(true)
                                        // still runs after it.
                                        dbHelper.AddUpdatePharmacyDetails(pharmacyDetailsEntity.Response);
                                        Intent i = new Intent(getApplicationContext(), UploadUserLiscenceActivity.class);
                                        startActivity(i);
                                        finish();
                                        sharedPreferencesActivity.UploadLicence(true);

                                    } else {
                                        // Only the local confirmation dialog is dismissed on a
                                        // non-success status.
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "Upload failed . Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Upload failed . Please try again", Toast.LENGTH_SHORT).show();
                                    if (UploadLiscenceActivity.this.progressDialog != null) {
                                        UploadLiscenceActivity.this.progressDialog.dismiss();
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorMsg = e.getMessage();
                            Toast.makeText(getApplicationContext(), "Upload failed . Please try again", Toast.LENGTH_SHORT).show();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (UploadLiscenceActivity.this.progressDialog != null) {
                                UploadLiscenceActivity.this.progressDialog.dismiss();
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
     * Resolves a content Uri to a file-system path, choosing the lookup by the Uri's provider. It
     * returns "" when no row is found or when any step throws.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private String getRealPathFromURI(Uri contentUri) {
        String res = "";
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            // Document Uris are resolved by provider type; other Uris go straight to the DATA
            // column query in the else branch.
            if (isKitKat && DocumentsContract.isDocumentUri(this, contentUri)) {
                // ExternalStorageProvider
                if (isExternalStorageDocument(contentUri)) {
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    // A document id such as "primary:Pictures/a.jpg" splits into the volume
                    // "primary" and the path "Pictures/a.jpg" on that volume.
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    // Non-primary volume: fall back to the secondary storage environment variables
                    String secondaryStorage = System.getenv("SECONDARY_STORAGE");
                    if (secondaryStorage == null || secondaryStorage.length() == 0) {
                        secondaryStorage = System.getenv("EXTERNAL_SDCARD_STORAGE");
                    }
                    res = secondaryStorage + "/" + split[1];
                }
                // DownloadsProvider
                else if (isDownloadsDocument(contentUri)) {
                    final String id = DocumentsContract.getDocumentId(contentUri);
                    final String[] split = id.split(":");
                    final String type = split[0];
                    // The whole document id must parse as a long. A non-numeric id throws
                    // NumberFormatException, which is caught and leaves res empty.
                    Uri contentUri1 = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    Cursor cursor = getContentResolver().query(contentUri1, proj, null, null, null);
                    int column_index = cursor.getColumnIndex(proj[0]);
                    if (cursor.moveToFirst()) {
                        res = cursor.getString(column_index);
                    }
                    cursor.close();
                }
                // MediaProvider
                else if (isMediaDocument(contentUri)) {
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    // For an id like "image:42", type is "image" and the images table is queried
                    // for _id 42.
                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[]{split[1]};
                    Cursor cursor = null;
                    if ("image".equals(type)) {
                        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);
                    } else if ("video".equals(type)) {
                        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
                    } else if ("audio".equals(type)) {
                        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
                    }
                    // If type matched none of the three media kinds, cursor is still null here,
                    // and the exception is caught, leaving res empty.
                    int column_index = cursor.getColumnIndex(proj[0]);
                    if (cursor.moveToFirst()) {
                        res = cursor.getString(column_index);
                    }
                    cursor.close();
                }
            }// MediaStore (and general)
            else {
                // Non-document Uris are queried directly for the DATA column, and the first row's
                // value is used when there is one.
                Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
                int column_index = cursor.getColumnIndex(proj[0]);
                if (cursor.moveToFirst()) {
                    res = cursor.getString(column_index);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private void performCrop(Uri picUri) {
        // take care of exceptions
        try {
            // Opens the cropper locked to a 1:1 aspect ratio; its result comes back to
            // onActivityResult under request code 203.
            CropImage.activity(picUri).setAspectRatio(1, 1).start(UploadLiscenceActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
