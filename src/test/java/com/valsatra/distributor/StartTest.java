/*
 * Each test stores different sign-in state and checks which activity SplashActivity starts;
 * routeFromSplash draws frames until an activity is started and also checks that the splash is
 * finishing.
 */
package com.valsatra.distributor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: SplashActivity, launched as the launcher does, routes by what is stored once its animation ends. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

    static Class<?> routeFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> {
            drawFrame(splash);
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        assertEquals(true, splash.isFinishing());
        return shadowOf(next[0]).getIntentClass();
    }

    @Test
    public void freshInstallGoesToIntroduction() {
        assertEquals(IntroductionScreen.class, routeFromSplash());
    }

    @Test
    public void onboardedUserGoesHome() {
        signIn();
        assertEquals(HomeScreen.class, routeFromSplash());
    }

    @Test
    public void verifiedPhoneWithoutRegistrationGoesToRegistration() {
        // Only the user id and phone verification are stored here, without the registration and
        // later flags that signIn sets.
        SharedPreferencesActivity preferences = SharedPreferencesActivity.getInstance(context);
        preferences.setUserId("101");
        preferences.PhoneVerificationCompleted(true);
        assertEquals(RegistrationDetails.class, routeFromSplash());
    }
}
