/*
 * Starts the app the way the launcher does and records the first screen it reaches: it draws
 * SplashActivity's frames until the splash starts another activity, then builds that activity from
 * the recorded intent. After about two seconds of frames, it prints the screen's class and the
 * visible texts, then saves the drawn window as a PNG. Native graphics mode makes drawing produce
 * real pixels for that picture.
 */
package com.valsatra.distributor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, run only by the README's command (mvn -q test -Dtest=StartApp): the host's part and no more. It starts the
 * backend stand-in, launches SplashActivity as the launcher does, lets its splash animation end, opens the screen the app
 * asks for, prints it with the texts it shows and writes its picture to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TestSupport {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent[] next = new Intent[1];
        // Each wait step draws a frame, because the splash moves on only when its animation ends,
        // and view animations advance only when frames are drawn.
        waitFor(() -> {
            drawFrame(splash);
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) shadowOf(next[0]).getIntentClass();
        Activity reached = Robolectric.buildActivity(screen, next[0]).setup().get();
        for (int frame = 0; frame < 100; frame++) {
            drawFrame(reached);
            settle(20);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(reached.getWindow().getDecorView(), texts);
        System.out.println("Screen reached: " + screen.getSimpleName());
        System.out.println("Texts shown: " + texts);

        View decor = reached.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size; a width or height of 0 would make
        // createBitmap throw IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Views that are not shown or have no visible area on screen are skipped, and so are all
        // their children, since the recursion stops there.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
