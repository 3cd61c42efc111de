package com.valsatra.distributor;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import com.google.gson.Gson;
import com.valsatra.distributor.model.DistributorModel;
import com.valsatra.distributor.model.PharmacyDetailsEntity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/** Base of the jobs' tests: a fresh backend stand-in per test, reached through backend.url, and a wait on the main looper. */
public abstract class TestSupport {

    protected Backend backend;
    protected Context context;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("backend.url", backend.url());
        context = RuntimeEnvironment.getApplication();
        SharedPreferencesActivity.instance = null;
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    /** Runs the main looper, its clock 20 ms a step, until the condition holds, while background requests finish. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Runs the main looper for a while, for things that must not happen. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Draws the activity's window once, as the display would on a frame, so that view animations run. */
    public static void drawFrame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        try {
            // the frame time that ViewRootImpl.draw gives the views; the host's window doesn't draw itself
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(decor);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            drawingTime.setLong(info, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** The seeded pharmacy 101, onboarded, stored as the app stores it after sign-in, with the distributor as its push stores it. */
    protected void signIn() {
        SharedPreferencesActivity preferences = SharedPreferencesActivity.getInstance(context);
        preferences.setUserId("101");
        preferences.setPhoneNumber(backend.pharmacy("101").get("PhoneNumber").getAsString());
        preferences.PhoneVerificationCompleted(true);
        preferences.RegistrationDetailsEntered(true);
        preferences.AddressDetailsEntered(true);
        preferences.UploadLicence(true);
        preferences.UploadUserLicence(true);
        Gson gson = new Gson();
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.AddUpdatePharmacyDetails(gson.fromJson(backend.pharmacy("101"), PharmacyDetailsEntity.class));
        dbHelper.AddUpdateDistributorTable(gson.fromJson(backend.distributor(), DistributorModel.class));
    }

}
