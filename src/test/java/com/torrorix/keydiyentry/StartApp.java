/*
 * Runs the real launch path from start to end. Host.start brings the service up, the welcome
 * screen is created, and the main looper's clock is advanced 700 ms. The next requested activity
 * is then started and checked to be MainControlActivity. Finally that screen is laid out at a
 * fixed 480 by 800 px, drawn with native graphics, and written as a PNG.
 */
package com.torrorix.keydiyentry;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.torrorix.keydiyentry.activity.MainControlActivity;
import com.torrorix.keydiyentry.activity.WelcomeActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: opens the app from its launcher screen and saves a picture of the main screen to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.start();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // idleFor moves the looper's clock forward, so delayed posts due within 700 ms run without
        // a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Activity main = Host.next();
        assertTrue(main instanceof MainControlActivity);
        View screen = main.getWindow().getDecorView();
        // The screen is measured and laid out explicitly, so the picture has a fixed size whatever
        // the emulated display.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory and the target folder must already exist.
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved to target/start.png");
    }
}
