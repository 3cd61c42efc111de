/*
 * Lets the user supply an image of a licence, preview it, upload it and confirm it before moving
 * on to the home screen. The image comes from an "ImagePath" intent extra, a gallery pick, or a
 * camera capture that is then cropped. Each of these sources overwrites the shared imagePath
 * field. The next button needs imagePath to be set; it then uploads the file as a multipart
 * request. The URL returned by the upload is put in a PharmacyDetailsEntity and posted for
 * confirmation. On a successful confirmation the details are saved through DBHelper, a licence
 * flag is set in SharedPreferencesActivity, and HomeScreen is opened.
 */
package com.valsatra.distributor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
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

/**
 * Screen content is built by setReference, which onCreate calls; all image sources end by writing
 * imagePath, which the upload reads.
 */
public class UploadUserLiscenceActivity extends Baseactivity {

    private View view;
    private Button uploadLiscenceBtn;
    private Button nextBtn;
    /**
     * Used as the preferences name both when the camera URI is stored in ShowOptions and when it
     * is read back in onActivityResult, so the two calls always use the same preferences.
     */
    private static final String MyPREFERENCES = null;
    boolean isSDPresent = false;
    ProgressDialog pdialogue;
    ImageView showImage;
    /**
     * Request codes that route each picker result to its branch in onActivityResult; the crop
     * screen uses CropImage's own request code instead.
     */
    private static int SELECT_FILE_CAMERA = 1;
    private static int SELECT_FILE_GALLERY = 2;
    public AlertDialog alert;
    Uri currentImageUri;
    Uri selectedImageUri;

    /**
     * Absolute path of the last file made by createImageFile. onCreate can also restore it from
     * saved state, so a camera result is mapped to the right file after the activity is recreated.
     */
    String mCurrentPhotoPath = null;
    /**
     * Path of the image that will be uploaded. It is null until an intent extra, gallery pick,
     * camera capture or crop sets it, and the next button refuses to upload while it is null.
     */
    String imagePath = null;
    String imgOrient = null;
    String actualFileName = null;
    /**
     * Downsampled bitmap set by decodeFile; convertImageToBinary compresses this bitmap rather
     * than re-reading the file.
     */
    Bitmap bitmap = null;
    private static final int PERMISSION_REQUEST_CODE = 200;
    private Toolbar UploadLiscenceToolbar;
    /**
     * Requested together in one call by requestPermission and showPermissionAlert, with
     * PERMISSION_REQUEST_CODE as the request code.
     */
    String[] PERMISSIONS = { Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    SharedPreferences app_preference = null;
    private DBHelper dbHelper;
    private DonutProgress donut_progress;
    Dialog progressDialog;
    Toolbar licenseToolbar;
    MainActivity mainActivity;
    Gson gson;
    private SharedPreferencesActivity sharedPreferencesActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReference();

        // Restores the camera file path saved by onSaveInstanceState under "currentImagePath",
        // which onActivityResult prefers over the URI stored in preferences.
        if (null != savedInstanceState) {
            mCurrentPhotoPath = savedInstanceState.getString("currentImagePath");
        }
        setHeader(licenseToolbar);
        setGradientBgButton(uploadLiscenceBtn);
        setGradientBgButton(nextBtn);
    }

    /**
     * Builds the whole screen: inflates the layout, wires the three views, prepares the donut
     * progress dialog and asks for permissions. It previews an image passed in by the caller. Any
     * exception is only printed, so a failure part-way leaves later views unwired.
     */
    @Override
    public void setReference() {
        // Inflates into container, so view is the inflated root that the findViewById calls below
        // search.
        view = LayoutInflater.from(UploadUserLiscenceActivity.this).inflate(R.layout.upload_user_liscence, container);
        try {

            mainActivity = new MainActivity();
            gson = new Gson();
            // Replaces the plain Gson created on the line above; with HTML escaping off,
            // characters such as '<', '>' and '=' are written literally in the JSON sent to the
            // confirm endpoint.
            gson = new GsonBuilder().disableHtmlEscaping().create();
                licenseToolbar = (Toolbar) view.findViewById(R.id.toolbar);
                setSupportActionBar(licenseToolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setTitle(getString(R.string.app_name));
                dbHelper = new DBHelper(getApplicationContext());
                UploadLiscenceToolbar = (Toolbar) view.findViewById(R.id.toolbar);
                setSupportActionBar(UploadLiscenceToolbar);
            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());
            nextBtn = (Button) view.findViewById(R.id.btn_login_next);
            uploadLiscenceBtn = (Button) view.findViewById(R.id.btn_upload_liscence);
            showImage = (ImageView) view.findViewById(R.id.image_liscence);

                progressDialog = new Dialog(this);
                progressDialog.setContentView(R.layout.progress_loading_layout);
                donut_progress = (DonutProgress) progressDialog.findViewById(R.id.donut_progress);

            // Because && binds tighter than ||, the SDK check applies only to the write-storage
            // test; a missing read or camera permission triggers the request on any API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermission();
            }

            uploadLiscenceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowOptions();
                }
            });
            // Opens the current image in an external viewer. When imagePath is still null, new
            // File(null) throws and the catch just prints it.
            showImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        File file=new File(imagePath);
                        showDownloadedImageFile(file);
                    } catch (Exception i) {
                        i.printStackTrace();
                    }
                }
            });

            // Upload only starts once some source has set imagePath; otherwise a toast asks the
            // user to select a file.
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(imagePath!=null){
                        UpLoadPharmacyLicence();
                    }else{
                        Toast.makeText(UploadUserLiscenceActivity.this, getString(R.string.select_file), Toast.LENGTH_LONG).show();
                    }
                }
            });
            // A caller may pass an image path in advance; decodeFile then shows a downsampled,
            // orientation-corrected preview and fills the bitmap field.
            imagePath=getIntent().getStringExtra("ImagePath");
            if(imagePath!=null){
                decodeFile(imagePath);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Compresses the bitmap field to JPEG and returns it as Base64 text, choosing lower quality
     * for larger source files. imagePath and bitmap must both be set first, or the exception is
     * printed and null is returned. actualFileName is set to the part of the path after the last
     * slash.
     */
    private String convertImageToBinary() {
        String imageString = null;
        try {
            File imageFile = new File(imagePath);
            // Integer division gives whole kilobytes; for example 5,324,800 bytes gives 5200,
            // which falls in the over-5000 tier and is compressed at quality 65.
            long file_size = imageFile.length() / 1024;

            actualFileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Tiers are checked from largest down, so the first match wins: over 7000 KB uses 50,
            // and 4000 KB or less uses 90.
            if (file_size > 7000) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            } else if (file_size > 6000) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            } else if (file_size > 5000) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 65, out);
            } else if (file_size > 4500) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
            } else if (file_size > 4000) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }

            byte[] b = out.toByteArray();
            imageString = Base64.encodeToString(b, Base64.DEFAULT);
        }
        catch (Exception io) {
            io.printStackTrace();
        }
        return imageString;
    }


    /**
     * Handles results from the gallery picker, the camera and the crop screen, but only when
     * resultCode is RESULT_OK; cancelled results leave imagePath unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageData) {
        super.onActivityResult(requestCode, resultCode, imageData);
        if (resultCode == RESULT_OK) {
            // The gallery image is shown straight from its content URI, and FileUtils turns that
            // URI into a file path for upload; no crop step follows.
            if (requestCode == SELECT_FILE_GALLERY) {
                try {
                    Uri selectedImageUri = imageData.getData();
                    try {
                        MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                        showImage.setImageURI(selectedImageUri);
                        imagePath = FileUtils.getPath(UploadUserLiscenceActivity.this, selectedImageUri);

                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    Toast.makeText(this, getString(R.string.internal_error), Toast.LENGTH_LONG).show();
                }
            }
            else if (requestCode == SELECT_FILE_CAMERA) {
                try {
                    // The target URI is read back from preferences instead of the field, because
                    // the activity may have been recreated while the camera app was open.
                    app_preference = getSharedPreferences(MyPREFERENCES,
                            Context.MODE_PRIVATE);
                    currentImageUri = Uri.parse(app_preference.getString("currentImageUri", ""));
                    galleryAddPic();
                    // mCurrentPhotoPath (set by createImageFile or restored in onCreate) wins; the
                    // path of the stored URI is the fallback.
                    if(mCurrentPhotoPath==null){
                        imagePath = currentImageUri.getPath();
                    }else{
                        imagePath = mCurrentPhotoPath;
                    }
                    // Sends the captured photo to a 1:1 crop screen; its result arrives below and
                    // replaces imagePath with the cropped file.
                    performCrop(currentImageUri);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.internal_error), Toast.LENGTH_LONG).show();

                }
            }else if(requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                try{
                    // The crop library wraps the output URI in its own result object; the cropped
                    // bitmap replaces the preview and its path becomes the upload path.
                    CropImage.ActivityResult result = CropImage.getActivityResult(imageData);
                    if (resultCode == RESULT_OK) {
                        Uri resultUri = result.getUri();
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                            showImage.setImageBitmap(bitmap);
                            imagePath = resultUri.getPath();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Exception error = result.getError();
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(imageData);
                Exception error = result.getError();
            }
        }

    }

    /**
     * Maps a content or document URI to a file-system path by querying the DATA column, with
     * different lookups for pre-KitKat, external-storage, downloads and media documents. It
     * returns an empty string when no row is found or any step throws.
     */
    @SuppressLint("NewApi")
    private String getRealPathFromURI(Uri contentUri) {
        String realFilePath = "";
        try {

            final int currentapiVersion = Build.VERSION.SDK_INT;
            boolean isKitKat = currentapiVersion >= Build.VERSION_CODES.KITKAT;

            String[] proj = {MediaStore.Images.Media.DATA};
            // Below API 19 there are no document URIs, so the URI is queried directly.
            if (currentapiVersion < 19) {
                Cursor cursor = this.getContentResolver().query(contentUri, proj, null, null, null);
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    realFilePath = cursor.getString(column_index);
                }
                cursor.close();
            } else {
                if (isKitKat && DocumentsContract.isDocumentUri(this, contentUri)) {

                    if (isExternalStorageDocument(contentUri)) {
                        final String docId = DocumentsContract.getDocumentId(contentUri);
                        // Document ids look like "volume:relative/path"; for example
                        // "primary:DCIM/a.jpg" becomes the external storage directory followed by
                        // "/DCIM/a.jpg".
                        final String[] split = docId.split(":");
                        final String type = split[0];

                        if ("primary".equalsIgnoreCase(type)) {
                            realFilePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                        } else {
                            // Secondary storage root comes from the environment
                            String sdcard_dir = System.getenv("SECONDARY_STORAGE");

                            // Other volumes take their root from the SECONDARY_STORAGE environment
                            // variable, falling back to EXTERNAL_SDCARD_STORAGE when that is unset
                            // or empty.
                            if (sdcard_dir == null || sdcard_dir.length() == 0) {
                                sdcard_dir = System.getenv("EXTERNAL_SDCARD_STORAGE");
                            }

                            realFilePath = sdcard_dir + "/" + split[1];
                        }
                    } else if (isDownloadsDocument(contentUri)) {
                        // A downloads document id is parsed as a number and appended to the public
                        // downloads content URI; a non-numeric id throws and ends in the empty
                        // result.
                        String id = DocumentsContract.getDocumentId(contentUri);
                        Uri uri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"),
                                Long.valueOf(id));
                        Cursor cursor = this.getContentResolver().query(uri, proj, null, null, null);
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (cursor.moveToFirst()) {
                            realFilePath = cursor.getString(column_index);
                        }
                        cursor.close();
                    } else if (isMediaDocument(contentUri)) {

                        String documentId = DocumentsContract.getDocumentId(contentUri);

                        // Media ids look like "type:id", for example "image:42", which queries the
                        // images table for _id 42. The video and audio branches query with no
                        // selection and read the first row returned.
                        String[] tokens = documentId.split(":");
                        String type = tokens[0];
                        String id = tokens[1];

                        Cursor cursor;

                        if ("image".equals(type)) {
                            cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, "_id=?", new String[]{id}, null);
                        } else if ("video".equals(type)) {
                            cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
                        } else if ("audio".equals(type)) {
                            cursor = this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
                        } else {
                            cursor = null;
                        }

                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (cursor.moveToFirst()) {
                            realFilePath = cursor.getString(column_index);
                        }
                        cursor.close();
                    }
                } else {

                    // Any other content URI is queried as is, and the first row's DATA value is
                    // used.
                    Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        realFilePath = cursor.getString(column_index);
                    }
                    cursor.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return realFilePath;
    }

    /**
     * The three helpers below tell document URIs apart by their provider authority, which decides
     * the lookup used in getRealPathFromURI.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Offers camera, gallery or cancel in a list dialog; choices are matched by their label text,
     * so changing a label also means changing the comparisons below.
     */
    protected void ShowOptions() {

        final CharSequence[] items = {"Camera", "Select from Gallery",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Storage state is checked each time a choice is made, and only the gallery branch
                // depends on it.
                isSDPresent = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);

                if (items[item].equals("Camera")) {
                    try {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        Intent picturefromcamers = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        try {
                            // The new file's URI is committed to preferences synchronously before
                            // the camera starts, so onActivityResult can find it even after
                            // recreation. If creating the file fails, currentImageUri keeps its
                            // previous value.
                            currentImageUri = createImageFile();
                            SharedPreferences.Editor editor = getSharedPreferences(MyPREFERENCES,
                                    Context.MODE_PRIVATE).edit();
                            editor.putString("currentImageUri", String.valueOf(currentImageUri));
                            editor.commit();

                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            picturefromcamers.putExtra(MediaStore.EXTRA_OUTPUT,currentImageUri);
                        } else {
                            // From Android N on, the file is shared through the FileProvider
                            // registered under the package name plus ".provider", rather than as a
                            // raw file URI.
                            File file = new File(currentImageUri.getPath());
                            Uri photoURI= FileProvider.getUriForFile(UploadUserLiscenceActivity.this, getPackageName()+".provider",file);
                            picturefromcamers.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);
                        }
                        picturefromcamers.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // The camera is launched only when an app can handle the capture intent;
                        // otherwise the tap does nothing.
                        if (picturefromcamers.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(picturefromcamers, SELECT_FILE_CAMERA);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (items[item].equals("Select from Gallery")) {
                    // Gallery picking is allowed only while external storage is mounted; otherwise
                    // the user is told to insert an SD card.
                    if (isSDPresent) {
                        try {
                            getPhotoFromGallery();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(UploadUserLiscenceActivity.this, getString(R.string.insert_SD_card),
                                Toast.LENGTH_SHORT).show();
                    }

                } else if (items[item].equals("Cancel")) {
                    alert.cancel();
                }
            }
        });
        alert = builder.create();
        alert.show();

    }

    /**
     * Decodes the file at a reduced size, reads its EXIF orientation and shows the rotated result
     * in the preview; the unrotated downsampled bitmap stays in the bitmap field. An
     * OutOfMemoryError is caught and reported with a toast instead of being rethrown.
     */
    public void decodeFile(String filePath) throws java.lang.OutOfMemoryError {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels, so the
        // returned bitmap is null here.
        o.inJustDecodeBounds = true;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, o);
            // The new size we want to scale to
            final int REQUIRED_SIZE = 400;

            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Halves both sides while both halves stay at least 400. For example 3000x4000 goes to
            // 1500x2000 with scale 2, then 750x1000 with scale 4, and stops because 375 is below
            // 400. Images under 800 on either side keep scale 1.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE|| height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // inSampleSize makes the decoder keep one pixel in every scale along each axis, so
            // scale 4 gives about a sixteenth of the pixels.
            o2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(filePath, o2);
            ExifInterface exif;
            try {
                // EXIF is read separately because BitmapFactory ignores orientation; if reading
                // fails, imgOrient keeps its earlier value.
                exif = new ExifInterface(filePath);
                imgOrient = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (Exception s) {
                s.printStackTrace();
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.image_decoding), Toast.LENGTH_LONG).show();
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                showImage.setImageBitmap(null);
                // A missing orientation tag is treated as normal. A tag that is not numeric
                // throws, and the generic catch prints it without updating the preview.
                showImage.setImageBitmap(rotateImage(imgOrient == null ? ExifInterface.ORIENTATION_NORMAL : Integer.parseInt(imgOrient), bitmap));
            }

        } catch (OutOfMemoryError e1) {
            Toast.makeText(this, getString(R.string.memory_low), Toast.LENGTH_LONG).show();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a rotation matrix from an EXIF orientation code. Only the 90, 180 and 270 cases
     * rotate; the flip, transpose and transverse codes leave the matrix as identity. If building
     * the bitmap fails, the input bitmap is returned.
     */
    private Bitmap rotateImage(int orientation, Bitmap bitmap) {
        Bitmap rotatedBitmap = null;
        try {
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                default:
                    break;
            }
            try {
                // Copies the whole bitmap through the matrix with filtering; a rotation of 90 or
                // 270 swaps width and height.
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                rotatedBitmap = bitmap;
            }

        } catch (Exception e) {
            rotatedBitmap = bitmap;
        }
        return rotatedBitmap;
    }

    private Uri createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String imageFileName = timeStamp;
        // createTempFile adds generated characters between the timestamp prefix and ".jpg", so two
        // captures in the same second still get different files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );
        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        Uri photoURI=Uri.fromFile(image);
        return photoURI;
    }

    /**
     * Asks the media scanner to index the captured file so it shows up in gallery apps.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(currentImageUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // Saves the path of the camera target so onCreate can restore it into
            // mCurrentPhotoPath after recreation.
            if (null != currentImageUri) {
                outState.putString("currentImagePath", currentImageUri.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a chooser for any image picker; the result returns with SELECT_FILE_GALLERY.
     */
    private void getPhotoFromGallery() {
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select picture to upload "), SELECT_FILE_GALLERY);
        } catch (Exception i) {
            i.printStackTrace();
        }

    }

    /**
     * Both branches make the same request for all three permissions, so the rationale check does
     * not change what is asked.
     */
    private void requestPermission() {
        try {
            if (ActivityCompat.shouldShowRequestPermissionRationale(UploadUserLiscenceActivity.this, Manifest.permission.CAMERA) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(UploadUserLiscenceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(UploadUserLiscenceActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(UploadUserLiscenceActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);

            } else {
                ActivityCompat.requestPermissions(UploadUserLiscenceActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
            }
        } catch (Exception i) {
            i.printStackTrace();
        }

    }

    /**
     * The result is forwarded to the superclass both before and after the loop over the granted
     * results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                try {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            } else {
                            }
                        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            } else {
                            }
                        } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            } else {

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows an allow or don't-allow prompt: allow asks for the permissions again, and don't allow
     * closes the activity.
     */
    private void showPermissionAlert() {
        AlertDialog alert = new AlertDialog.Builder(UploadUserLiscenceActivity.this).create();

        alert.setTitle("Alert");
        // Add the buttons
        alert.setMessage("App needs to access the Camera.");
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "DONT ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
                finish();
            }
        });
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(UploadUserLiscenceActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
            }
        });
        alert.show();
    }

    /** To Show downloaded image on external Viewer **/
    protected void showDownloadedImageFile(File file) {
        final Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // The extension is taken from the first dot, so "scan.JPG" gives "jpg" and maps to
        // image/jpeg, while "a.b.jpg" gives "b.jpg" and no MIME type.
        String ext = file.getName().substring(file.getName().indexOf(".") + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, type);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(UploadUserLiscenceActivity.this, getString(R.string.imageReaderApp), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * First step of submission: uploads the file at imagePath as multipart part "file", turns a
     * successful JSON reply into an ImageUpLoadModel and passes the returned URL on for
     * confirmation. A reply whose status is not "Success" only closes the upload dialog.
     */
    public void UpLoadPharmacyLicence() {
        progressDialog.setCanceledOnTouchOutside(false);

        final ProgressDialog uploadDialog=new ProgressDialog(UploadUserLiscenceActivity.this);
        uploadDialog.setMessage("Uploading Document..");
        uploadDialog.show();
        uploadDialog.setCanceledOnTouchOutside(false);

        try {
            File sourceFile = new File(imagePath);
            // The tag lets the networking library identify this request, and HIGH priority puts it
            // ahead of normal requests.
            Rx2AndroidNetworking.upload("https://distributor.example/api/MediaUpload")
                    .addMultipartFile("file",sourceFile)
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
                                uploadDialog.dismiss();
                                ImageUpLoadModel image_up = gson.fromJson(response.toString(), ImageUpLoadModel.class);
                                // Status is compared ignoring case; a missing Status or Response
                                // makes this throw, and the catch closes both dialogs.
                                if (image_up.Status.equalsIgnoreCase("Success")) {
                                    String fileUrl = image_up.Response.URL;
                                    PharmacyDetailsEntity pharmacy = new PharmacyDetailsEntity();
                                    pharmacy.PharmacyId = sharedPreferencesActivity.getUserId();
                                    pharmacy.IdProof = fileUrl;
                                    pharmacy.DistributorId = AppConstant.DISTRIBUTOR_ID;

                                    longOperationConfirmAddress(pharmacy);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                uploadDialog.dismiss();
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            System.out.println(""+error);
                            uploadDialog.dismiss();
                            progressDialog.dismiss();
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Second step: posts the pharmacy id, uploaded file URL and distributor id as JSON and, on a
     * successful reply, stores the details and moves on. The response is parsed on the IO
     * scheduler and delivered on the main thread; debounce and distinctUntilChanged sit between
     * the two.
     */
    private void longOperationConfirmAddress(PharmacyDetailsEntity pharmacyDetailsEntity) {

        // The same Gson with HTML escaping turned off is used here, and its output is parsed into
        // a JSONObject for the body.
        String Data = gson.toJson(pharmacyDetailsEntity);
        try {
            final ProgressDialog processDialog = new ProgressDialog(UploadUserLiscenceActivity.this);
            processDialog.setMessage("Processing Document..");
            processDialog.show();
            processDialog.setCanceledOnTouchOutside(false);

            Rx2AndroidNetworking.post("https://distributor.example/api/ConfirmPharmacy")
                    .addJSONObjectBody(new JSONObject(Data))
                    .addHeaders("Content-Type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // do nothing
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            if (response != null) {

                                try {
                                    PharmacyDetailsEntity pharmacyDetail = gson.fromJson(response.toString(), PharmacyDetailsEntity.class);
                                    // Only a reply whose status matches "Success" (ignoring case)
                                    // saves data and leaves the screen; any other status keeps the
                                    // user here with a failure toast.
                                    if (pharmacyDetail.Status.equalsIgnoreCase("Success")) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        if(processDialog!=null)
                                        processDialog.dismiss();
                                        // Stores the confirmed pharmacy details locally and sets
                                        // the licence-uploaded flag before HomeScreen is opened.
                                        dbHelper.AddUpdatePharmacyDetails(pharmacyDetail.Response);
                                        sharedPreferencesActivity.UploadUserLicence(true);
                                        Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
                                        startActivity(intent);
                                        // Finishing removes this screen, so Back from HomeScreen
                                        // does not come back to the upload step.
                                        finish();
                                    } else {
                                        if(processDialog!=null)
                                            processDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "Upload failed . Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }if(processDialog!=null)
                                        processDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Upload failed . Please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }if(processDialog!=null)
                                processDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Upload failed . Please try again", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            // do nothing
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the crop library's screen with a fixed 1:1 aspect ratio; its result arrives in
     * onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void performCrop(Uri picUri) {
        try {
            CropImage.activity(picUri)
                    .setAspectRatio(1,1)
                    .start(this);
        } catch (Exception anfe) {
            anfe.printStackTrace();
        }
    }


}
