/*
 * Robolectric tests of the profile screens against the stub backend: MyProfile reading the stored
 * pharmacy, and ProfileEditActivity taking a camera photo through the cropper, two gallery images,
 * new times and text, then submitting. Static helpers copy a test image into place, tap an upload
 * and its dialog option, answer a time picker, and give the device a camera app, camera
 * permission, mounted storage and a fake media store. An accepted edit is checked in the backend's
 * pharmacy 101, in DBHelper and in a freshly built MyProfile. Rejected edits are checked by their
 * toast and by nothing being started or stored.
 */
package com.valsatra.distributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valsatra.distributor.HomeTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubs.backend.Backend;

/** The profile: viewing the stored pharmacy, and editing it through ConfirmPharmacy. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport {

    @Test
    public void profileShowsTheStoredPharmacy() {
        signIn();
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        assertEquals("City Care Pharmacy", text(profile, R.id.name_tv));
        assertEquals("9000000001", text(profile, R.id.phone_number_tv));
        assertEquals("citycare@pharmacy.example", text(profile, R.id.email_tv));
        assertEquals("Ravi Kumar", text(profile, R.id.userName_tv));
        assertEquals("MG Road", text(profile, R.id.address_tv));
        // Hours and minutes are shown unpadded, 9 and 0 giving "9:0 AM".
        assertEquals("9:0 AM to 9:0 PM", text(profile, R.id.timings_tv));
        assertEquals("12", text(profile, R.id.door_tv));
        assertEquals("Near bus stand", text(profile, R.id.landmark_tv));
        assertEquals("560001", text(profile, R.id.pincode_tv));
        assertEquals("30 Days", text(profile, R.id.credit_days));
        assertEquals("\u20b9 50000", text(profile, R.id.credit_limit));
        assertEquals("2%", text(profile, R.id.pharmacyDiscount));
        ImageView licence = profile.findViewById(R.id.licence_image);
        ImageView idProof = profile.findViewById(R.id.id_proof_image);
        ImageView photo = profile.findViewById(R.id.header_navigation_drawer_media_image);
        // The three images load in the background, so the test waits for all their drawables
        // instead of reading them right after setup.
        waitFor(() -> licence.getDrawable() != null && idProof.getDrawable() != null && photo.getDrawable() != null);

        profile.findViewById(R.id.edit_layout).performClick();
        assertEquals(ProfileEditActivity.class, shadowOf(shadowOf(profile).getNextStartedActivity()).getIntentClass());
        profile.findViewById(R.id.back_layout).performClick();
        assertEquals(HomeScreen.class, shadowOf(shadowOf(profile).getNextStartedActivity()).getIntentClass());
    }

    /** An image file as the camera or the gallery leaves it. */
    static File image(File file) throws Exception {
        // The image is a resource beside the Backend class; REPLACE_EXISTING lets a path that
        // already holds a file be written again.
        try (InputStream in = Backend.class.getResourceAsStream("images/logo.png")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Taps an upload and an option of its dialog; returns what it started for a result. */
    static ShadowActivity.IntentForResult choose(ProfileEditActivity edit, int upload, int option) {
        edit.findViewById(upload).performClick();
        // Each upload opens a dialog whose option, camera or gallery, starts the activity read
        // back here.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return shadowOf(edit).getNextStartedActivityForResult();
    }

    /**
     * The device's media store, as far as the platform asks it to scan the file Uri an app hands the camera (the Uri
     * stays), and as recent versions hand on a picked image: content://media/picked/NAME, for the file NAME in the
     * app's files, with no _data path.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            // Whatever method is called, the answer is the file Uri of the path given, so the Uri
            // that was scanned comes back unchanged.
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override public boolean onCreate() { return true; }
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One row with a null _data column gives a reader no file path, leaving openFile as
            // the way to the image.
            MatrixCursor picked = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            picked.addRow(new Object[]{null});
            return picked;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static void pickTime(ProfileEditActivity edit, int label, int hour, int minute) {
        edit.findViewById(label).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A camera app, its permission, the media store and mounted storage, as a device has them. */
    static void cameraAndMediaStore() {
        ResolveInfo camera = new ResolveInfo();  // a camera app
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // With a resolver entry for ACTION_IMAGE_CAPTURE, the camera intent has an app to resolve
        // to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The public Pictures directory is created so a photo file can be made inside it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    @Test
    public void editedProfileIsConfirmedStoredAndShown() throws Exception {
        signIn();
        cameraAndMediaStore();
        // The controller is kept so the screen can be recreated partway through the flow.
        ActivityController<ProfileEditActivity> screen = Robolectric.buildActivity(ProfileEditActivity.class).setup();
        assertEquals("Ravi Kumar", text(screen.get(), R.id.edit_name));

        // new photo from the camera, while the screen was made anew, cropped, then uploaded
        Intent shot = choose(screen.get(), R.id.add_image_layout, R.id.cameraLayout).intent;
        // The photo is written at the path the camera was given through EXTRA_OUTPUT, before any
        // result comes back.
        image(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // recreate() gives a new instance, so the output Uri has to survive it for the result
        // below to find the photo.
        ProfileEditActivity edit = screen.recreate().get();
        // The camera result carries no data Intent; the photo is known only through EXTRA_OUTPUT.
        shadowOf(edit).receiveResult(shot, Activity.RESULT_OK, null);
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The cropper is built from the Intent the screen started and only created; its result
        // code and Intent are then delivered back as its result.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // ID proof and licence from the gallery, the licence as a media Uri with no _data path
        Uri picked = Uri.fromFile(image(new File(context.getCacheDir(), "picked.png")));
        shadowOf(edit).receiveResult(choose(edit, R.id.upload_id_proof, R.id.galleryLayout).intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The licence file sits in the files directory, where MediaStoreProvider.openFile looks
        // for it.
        image(new File(context.getFilesDir(), "licence.png"));
        Uri inMediaStore = Uri.parse("content://media/picked/licence.png");
        shadowOf(edit).receiveResult(choose(edit, R.id.upload_licence, R.id.galleryLayout).intent, Activity.RESULT_OK, new Intent().setData(inMediaStore));
        String media = backend.url() + "/media/";
        // All uploads are done once id_proof and Licence both hold backend media URLs and
        // ProfilePic is set.
        waitFor(() -> edit.ProfilePic != null && edit.id_proof.startsWith(media) && edit.Licence.startsWith(media));

        ((TextView) edit.findViewById(R.id.edit_name)).setText("Ravi K");
        ((TextView) edit.findViewById(R.id.edit_email)).setText("ravi@pharmacy.example");
        // 8:05 and 22:30, which the backend keeps as "8:5 AM-10:30 PM": 22 becomes 10 PM and
        // minutes stay unpadded.
        pickTime(edit, R.id.startTime, 8, 5);
        pickTime(edit, R.id.endTime, 22, 30);
        // the pickers' intents, already answered above, are cleared, so that only what the submit starts is read below
        while (shadowOf(edit).getNextStartedActivity() != null) {
            continue;
        }
        edit.findViewById(R.id.submit_layout).performClick();
        // A one-element array lets the lambda hand back the Intent it polled.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(edit).getNextStartedActivity()) != null);
        assertEquals(MyProfile.class, shadowOf(next[0]).getIntentClass());

        JsonObject pharmacy = backend.pharmacy("101");
        assertEquals("Ravi K", pharmacy.get("Name").getAsString());
        assertEquals("8:5 AM-10:30 PM", pharmacy.get("Timings").getAsString());
        assertTrue(pharmacy.get("Image").getAsString().startsWith(media));
        assertEquals(edit.id_proof, pharmacy.get("IdProof").getAsString());
        assertEquals(edit.Licence, pharmacy.get("Licence").getAsString());
        // The pharmacy stored in the database carries the same licence URL the screen uploaded.
        assertEquals(edit.Licence, new DBHelper(context).getPharmacyDetails().Licence);
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        assertEquals("Ravi K", text(profile, R.id.userName_tv));
        assertEquals("ravi@pharmacy.example", text(profile, R.id.email_tv));
        // The profile joins the two times with " to " where the backend has "-".
        assertEquals("8:5 AM to 10:30 PM", text(profile, R.id.timings_tv));
    }

    @Test
    public void rejectedEditsSayWhyAndChangeNothing() {
        signIn();
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        Object[][] cases = {  // field, value, message
                {R.id.edit_name, " ", "Enter name"}, {R.id.edit_email, "", "Enter email id"}, {R.id.edit_email, "ravi@", "Enter valid mail id"},
                {R.id.edit_pharmacy_name, " ", "Enter pharmacy name"}, {R.id.endTime, "8:0 AM", "End Time should be greater than Start Time"}};
        // Each case breaks one field, submits and expects its toast, then restores the old text so
        // the next case has only its own fault; the end time "8:0 AM" lies before the stored 9:0
        // AM start.
        for (Object[] c : cases) {
            TextView field = edit.findViewById((int) c[0]);
            String kept = field.getText().toString();
            field.setText((String) c[1]);
            edit.findViewById(R.id.submit_layout).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            field.setText(kept);
        }
        // After settling, nothing started and no ModifiedOn on the backend's pharmacy show that no
        // case reached the server.
        settle(500);
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertNull(backend.pharmacy("101").get("ModifiedOn"));

        // the server refuses it (an unknown pharmacy): nothing stored, the screen stays
        SharedPreferencesActivity.getInstance(context).setUserId("999");
        edit.findViewById(R.id.submit_layout).performClick();
        waitFor(() -> "Update failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(edit).getNextStartedActivity());
        // The stored name is still the one from sign-in.
        assertEquals("Ravi Kumar", new DBHelper(context).getPharmacyDetails().Name);
    }
}
