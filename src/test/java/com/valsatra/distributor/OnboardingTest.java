/*
 * Robolectric tests walk each onboarding activity through its UI and then check four things: the
 * screen it opens, the fake backend's pharmacy record, the local DBHelper row and the flags in
 * SharedPreferencesActivity. Each step test first calls loggedIn to mark the earlier steps as done
 * and skip ahead to the one under test. It then types or picks an image, taps next and reads the
 * started activity through nextScreen. For image steps, chooseFrom opens the upload dialog and
 * returns the intent started for a result. The test then plays the camera, gallery or cropper
 * itself by writing a bitmap file and calling receiveResult. The backend, context, waitFor and
 * settle members are inherited from TestSupport.
 */
package com.valsatra.distributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.valsatra.distributor.model.PharmacyDetailsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Onboarding, screen by screen as a new user goes: intro, login, registration, address, licence, ID proof, home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingTest extends TestSupport {

    /** The state LogInActivity leaves for the seeded pharmacy, plus the steps done before the one tested; camera and storage allowed. */
    private SharedPreferencesActivity loggedIn(boolean registered, boolean address, boolean licence) {
        // Grants go to the test application through its Robolectric shadow, so permission checks
        // in the activities find camera and storage already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Id "101" is the pharmacy the backend is seeded with; the tests below read its record
        // back with backend.pharmacy("101").
        SharedPreferencesActivity preferences = SharedPreferencesActivity.getInstance(context);
        preferences.setUserId("101");
        preferences.PhoneVerificationCompleted(true);
        // Each flag marks one finished step. For example, loggedIn(true, true, false) places the
        // user just before the licence upload.
        preferences.RegistrationDetailsEntered(registered);
        preferences.AddressDetailsEntered(address);
        preferences.UploadLicence(licence);
        return preferences;
    }

    /**
     * Sets the text directly without key events. An id that is missing or not an EditText fails
     * the test here rather than at the assertion.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the screen the activity opens and returns its class. */
    private static Class<?> nextScreen(Activity activity) {
        // The app moves on only after its backend call completes, so this polls. The peek leaves
        // the start queued, and the get then consumes it so later checks only see newer starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(shadowOf(activity).getNextStartedActivity()).getIntentClass();
    }

    /** Taps the upload button and the option of the dialog it shows; returns what the app started for a result. */
    private static ShadowActivity.IntentForResult chooseFrom(Activity activity, int option) {
        // Both upload screens use this button id, so the helper serves the licence and the ID
        // proof tests alike.
        activity.findViewById(R.id.btn_upload_liscence).performClick();
        // Item 0 starts the camera and item 1 the gallery, as the callers' assertions on the
        // started intents show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Hands back a picture picked in the gallery: a file Uri of an image written here. */
    private void pickFromGallery(Activity activity, String name) throws Exception {
        // External storage is reported as mounted before the gallery option is taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowActivity.IntentForResult pick = chooseFrom(activity, 1);
        // The gallery request is wrapped in a chooser intent, so the test answers the chooser
        // itself.
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File picture = new File(context.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(picture)) {
            // A 40×30 PNG is written because only a decodable image file is needed; its pixels are
            // never checked.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file's Uri travels as the result intent's data, answering the request made
        // with pick.intent.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Clearing drops anything started while the result was handled, so the following
        // nextScreen sees only the screen opened by the next tap.
        shadowOf(activity).clearNextStartedActivities();
    }

    @Test
    public void introPagesEndInTheLoginButton() {
        IntroductionScreen intro = Robolectric.buildActivity(IntroductionScreen.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.pager);
        View next = intro.findViewById(R.id.next_layout);
        View login = intro.findViewById(R.id.bottom_layout2);
        // Four pages mean three taps on next take the pager from item 0 to item 3, the last page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, login.getVisibility());
        for (int page = 1; page <= 3; page++) {
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page the next button and the page indicator hide, and the login button,
        // hidden until now, appears.
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.indicator).getVisibility());
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals(LogInActivity.class, nextScreen(intro));
        // Intro finishes itself when it opens login, so back does not return to it.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void logInStoresTheNewPharmacyAndOpensRegistration() {
        // A known ANDROID_ID lets the test check that login stores it as the device id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // The number is padded with spaces; the stored number and the backend lookup both use the
        // trimmed "9000000042".
        type(login, R.id.edit_phone_number, " 9000000042 ");
        login.findViewById(R.id.btn_login_next).performClick();
        assertEquals(RegistrationDetails.class, nextScreen(login));
        SharedPreferencesActivity preferences = SharedPreferencesActivity.getInstance(context);
        // The stored user id must equal the PharmacyId the backend holds for that phone number.
        assertEquals(backend.pharmacyByPhone("9000000042").get("PharmacyId").getAsString(), preferences.getUserId());
        assertEquals("9000000042", preferences.getPhoneNumber());
        assertTrue(preferences.isPhoneVerificationCompleted());
        assertEquals("a1b2c3d4", preferences.getDeviceId());
    }

    @Test
    public void registrationDetailsAreConfirmedAndOpenTheAddress() {
        SharedPreferencesActivity preferences = loggedIn(false, false, false);
        RegistrationDetails registration = Robolectric.buildActivity(RegistrationDetails.class).setup().get();
        type(registration, R.id.edit_name, "Asha Rao");
        type(registration, R.id.edit_pharmacy_name, "Asha Medicals");
        type(registration, R.id.edit_email, "asha@pharmacy.example");
        registration.findViewById(R.id.btn_login_next).performClick();
        assertEquals(PickAddressActivity.class, nextScreen(registration));
        // The backend's StoreName replaces the seeded "City Care Pharmacy", proving the details
        // reached the server as well as the local row.
        assertEquals("Asha Medicals", backend.pharmacy("101").get("StoreName").getAsString());
        PharmacyDetailsEntity row = new DBHelper(context).getPharmacyDetails();
        assertEquals("Asha Rao", row.Name);
        assertEquals("Asha Medicals", row.StoreName);
        assertEquals("asha@pharmacy.example", row.Email);
        assertTrue(preferences.isRegistrationDetailsEntered());
    }

    @Test
    public void addressIsConfirmedAndOpensTheLicenceUpload() {
        SharedPreferencesActivity preferences = loggedIn(true, false, false);
        PickAddressActivity address = Robolectric.buildActivity(PickAddressActivity.class).setup().get();
        type(address, R.id.edit_address, "Park Street");
        type(address, R.id.edit_door, "7B");
        type(address, R.id.edit_landmark, "Opposite the post office");
        type(address, R.id.edit_pin, "700016");
        address.findViewById(R.id.btn_login_next).performClick();
        assertEquals(UploadLiscenceActivity.class, nextScreen(address));
        assertEquals("Park Street", backend.pharmacy("101").get("Address").getAsString());
        PharmacyDetailsEntity row = new DBHelper(context).getPharmacyDetails();
        assertEquals("7B", row.DoorNo);
        assertEquals("Opposite the post office", row.LandMark);
        assertEquals("700016", row.Pincode);
        assertTrue(preferences.isAddressDetailsEntered());
    }

    @Test
    public void licenceFromTheCameraIsCroppedUploadedAndConfirmed() throws Exception {
        SharedPreferencesActivity preferences = loggedIn(true, true, false);
        // A fake camera activity is registered for ACTION_IMAGE_CAPTURE so that the capture intent
        // resolves to a handler.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        UploadLiscenceActivity upload = Robolectric.buildActivity(UploadLiscenceActivity.class).setup().get();

        // the camera writes its picture into the file behind the provider Uri the app handed it (external-files-path Pictures)
        ShadowActivity.IntentForResult capture = chooseFrom(upload, 0);
        // The app hands the camera a FileProvider Uri whose authority is the package name plus
        // ".provider".
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(context.getPackageName() + ".provider", output.getAuthority());
        File picture = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Null data stands for a camera that writes only to EXTRA_OUTPUT and returns no intent
        // data.
        shadowOf(upload).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // then the app crops it
        ShadowActivity.IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
        // The cropper is only created. Its result code and intent are then read and handed back to
        // the upload screen as the crop's result.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        Intent cropped = shadowOf(cropper).getResultIntent();
        shadowOf(upload).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);
        shadowOf(upload).clearNextStartedActivities();
        // The cropped file's name is kept because the uploaded URL must end with it.
        String croppedName = new File(CropImage.getActivityResult(cropped).getUri().getPath()).getName();
        assertNotNull(((ImageView) upload.findViewById(R.id.image_liscence)).getDrawable());

        upload.findViewById(R.id.btn_login_next).performClick();
        assertEquals(UploadUserLiscenceActivity.class, nextScreen(upload));
        String licence = backend.pharmacy("101").get("Licence").getAsString();
        // The backend serves uploads under url + "/media/" with a prefix joined by "-" to the file
        // name. Passing licence as the message shows the actual URL when the check fails.
        assertTrue(licence, licence.startsWith(backend.url() + "/media/") && licence.endsWith("-" + croppedName));
        // The local row holds the same URL the backend returned.
        assertEquals(licence, new DBHelper(context).getPharmacyDetails().Licence);
        assertTrue(preferences.isUploadLicence());
    }

    @Test
    public void idProofFromTheGalleryIsUploadedConfirmedAndOpensHome() throws Exception {
        SharedPreferencesActivity preferences = loggedIn(true, true, true);
        UploadUserLiscenceActivity upload = Robolectric.buildActivity(UploadUserLiscenceActivity.class).setup().get();
        pickFromGallery(upload, "idproof.png");
        assertNotNull(((ImageView) upload.findViewById(R.id.image_liscence)).getDrawable());
        upload.findViewById(R.id.btn_login_next).performClick();
        assertEquals(HomeScreen.class, nextScreen(upload));
        String idProof = backend.pharmacy("101").get("IdProof").getAsString();
        // The gallery file "idproof.png" keeps its name through upload; no crop step is asserted
        // here.
        assertTrue(idProof, idProof.startsWith(backend.url() + "/media/") && idProof.endsWith("-idproof.png"));
        assertEquals(idProof, new DBHelper(context).getPharmacyDetails().IdProof);
        assertTrue(preferences.isUploadUserLicence());
    }

    @Test
    public void missingOrMalformedInputGetsAMessageAndSendsNothing() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        login.findViewById(R.id.btn_login_next).performClick();
        // Login with an empty phone field only toasts.
        assertEquals("Enter phone number", ShadowToast.getTextOfLatestToast());

        // The registration check needs the logged-in state, so it is set up only after the login
        // check.
        loggedIn(false, false, false);
        RegistrationDetails registration = Robolectric.buildActivity(RegistrationDetails.class).setup().get();
        type(registration, R.id.edit_pharmacy_name, "Asha Medicals");
        type(registration, R.id.edit_email, "asha@pharmacy.example");
        registration.findViewById(R.id.btn_login_next).performClick();
        assertEquals("Enter name", ShadowToast.getTextOfLatestToast());
        type(registration, R.id.edit_name, "Asha Rao");
        // "asha@pharmacy" is refused as an email while the name is now filled, so the second toast
        // isolates the email check.
        type(registration, R.id.edit_email, "asha@pharmacy");
        registration.findViewById(R.id.btn_login_next).performClick();
        assertEquals("Enter valid mail id", ShadowToast.getTextOfLatestToast());

        UploadLiscenceActivity licence = Robolectric.buildActivity(UploadLiscenceActivity.class).setup().get();
        licence.findViewById(R.id.btn_login_next).performClick();
        // The licence screen with no picked image toasts the select_file string.
        assertEquals(context.getString(R.string.select_file), ShadowToast.getTextOfLatestToast());

        // Settling 500 ms lets any background work finish, so the nulls below show that nothing
        // was started late.
        settle(500);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(shadowOf(registration).getNextStartedActivity());
        assertNull(shadowOf(licence).getNextStartedActivity());
        // The seeded StoreName is unchanged, proving no registration request reached the backend.
        assertEquals("City Care Pharmacy", backend.pharmacy("101").get("StoreName").getAsString());
    }

    @Test
    public void licenceRefusedByTheServerClosesProcessingAndSaysSo() throws Exception {
        SharedPreferencesActivity preferences = loggedIn(true, true, false);
        // Id "999" makes the upload fail, as the expected "Upload failed" toast shows.
        preferences.setUserId("999");
        UploadLiscenceActivity upload = Robolectric.buildActivity(UploadLiscenceActivity.class).setup().get();
        pickFromGallery(upload, "licence.png");
        upload.findViewById(R.id.btn_login_next).performClick();
        waitFor(() -> "Upload failed . Please try again".equals(ShadowToast.getTextOfLatestToast()));
        // The processing dialog is closed after the failure rather than left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(upload).getNextStartedActivity());
        // The flag stays false, so the licence step is still pending.
        assertFalse(preferences.isUploadLicence());
    }
}
