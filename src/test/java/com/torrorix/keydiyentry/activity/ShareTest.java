/*
 * Taps share on the main screen and checks the chooser. It must wrap a send intent whose text is
 * the share text and the URL joined by one space. Its stream must be a JPEG as large as the
 * window's decor view. Native graphics make the saved picture hold real pixels that decode back.
 */
package com.torrorix.keydiyentry.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.R;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 18: share from the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    @Test
    public void sharesAPictureOfTheScreen() throws Exception {
        Host.start();
        // Marks external storage as mounted so the share file can be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The image path is fixed when the class loads, in an earlier test's storage.
        Field path = MainControlActivity.class.getDeclaredField("SHARE_IMAGE_PATH");
        path.setAccessible(true);
        // Points the static at this test's storage so the file lands where it can be read back.
        path.set(null, Environment.getExternalStorageDirectory() + "/KeyDiyEntry//keydiy_share.jpg");
        MainControlActivity main = Robolectric.buildActivity(MainControlActivity.class).setup().get();
        View share = main.findViewById(R.id.share_btn);
        share.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.shareText) + " " + main.getString(R.string.shareUrl), send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream URI's path is read straight from disk.
        byte[] jpeg = Files.readAllBytes(Path.of(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        View screen = main.getWindow().getDecorView();
        // Comparing "WxH" strings shows both sizes in one failure message.
        assertEquals(screen.getWidth() + "x" + screen.getHeight(), shot.getWidth() + "x" + shot.getHeight());
        assertEquals(View.VISIBLE, share.getVisibility());
    }
}
