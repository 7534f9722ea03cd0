/*
 * Writes a skin into the app's image cache and saved settings, opens the main screen, and checks
 * each key view's image, position and width, then that touching a key swaps images. Each test
 * image is a 4x4 PNG whose first pixel holds its index in IMAGES plus one, so image() can tell
 * from one pixel which file a view shows. The files and settings must all be written before the
 * activity is built.
 */
package com.torrorix.keydiyentry.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.data.AppSettings;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 7: a saved skin draws its background and keys at the saved places and swaps pressed images on touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainSkinTest {
    /**
     * Order matters: entry k is written with colour k+1, so "bg" is colour 1, "n1" colour 2 and
     * "p5" colour 11.
     */
    static final String[] IMAGES = {"bg", "n1", "p1", "n2", "p2", "n3", "p3", "n4", "p4", "n5", "p5"};

    /** The image's name, told by the colour of its first pixel. */
    static String image(MainControlActivity main, int id) {
        // The mask drops alpha, so colour 0x000003 gives index 2, "n2". The cast throws if the
        // view's background is not a bitmap.
        return IMAGES[(((BitmapDrawable) main.findViewById(id).getBackground()).getBitmap().getPixel(0, 0) & 0xFFFFFF) - 1];
    }

    @Test
    public void skinDrawsAndSwapsKeyImages() throws Exception {
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        // The images are written under this cache path and are named only by their IMAGES entry.
        File dir = StorageUtils.getOwnCacheDirectory(app, "Android/data/com.torrorix.keydiy");
        // There are 14 slots. Key k's normal name goes at 2k-2 and its pressed name at 2k-1, so
        // key 2 sets normal[2]="n2" and pressed[3]="p2". All other slots stay null, and
        // String.join writes those as "null".
        String[] normal = new String[14];
        String[] pressed = new String[14];
        StringBuilder page = new StringBuilder();
        for (int key = 1; key <= 5; key++) {
            normal[2 * key - 2] = "n" + key;
            pressed[2 * key - 1] = "p" + key;
            // The four numbers are fractions of the screen. For key 3, 3*0.1 as a double is
            // 0.30000000000000004, which the one-pixel tolerance below absorbs.
            String place = "," + (key * 0.1) + ",0.5,0.2,0.1";
            // Each key gets two records that differ only in the second field, 0 or 1. Key 1 gives
            // "1,0,0.1,0.5,0.2,0.1#1,1,0.1,0.5,0.2,0.1#".
            page.append(key).append(",0").append(place).append('#').append(key).append(",1").append(place).append('#');
        }
        for (int i = 0; i < IMAGES.length; i++) {
            BufferedImage png = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
            // Starting at 1 keeps colour 0 unused, so index = colour - 1 in image().
            png.setRGB(0, 0, i + 1);
            ImageIO.write(png, "png", new File(dir, IMAGES[i]));
        }
        AppSettings settings = new AppSettings(app, "torrorix_keydiy_saveUser");
        settings.setImageName("bg");
        settings.setImageInfo(page.toString());
        settings.setAllNormalImageName(String.join("#", normal));
        settings.setAllPressImageName(String.join("#", pressed));

        // Built only after the files and settings above exist.
        MainControlActivity main = Robolectric.buildActivity(MainControlActivity.class).setup().get();
        assertEquals("bg", image(main, R.id.bg));
        assertEquals("n1", image(main, R.id.skin_img_btn_one));
        assertEquals("n5", image(main, R.id.skin_img_btn_five));
        View three = main.findViewById(R.id.skin_img_btn_three);
        DisplayMetrics dm = main.getResources().getDisplayMetrics();
        // The status bar height is looked up by name from the platform's dimens.
        int bar = main.getResources().getDimensionPixelSize(main.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(0.3f * dm.widthPixels, three.getX(), 1);
        // Y is half the height below the status bar, less 55 scaled pixels. With height 800, bar
        // 25 and scaledDensity 1, that is 387.5 - 55 = 332.5.
        assertEquals(0.5f * (dm.heightPixels - bar) - 55 * dm.scaledDensity, three.getY(), 1);
        // The int cast truncates, so width is floored.
        assertEquals((int) (0.2f * dm.widthPixels), three.getLayoutParams().width);

        View two = main.findViewById(R.id.skin_img_btn_two);
        // A down on key two must also switch key five to its pressed image, while key one stays
        // normal.
        two.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("p2", image(main, R.id.skin_img_btn_two));
        assertEquals("p5", image(main, R.id.skin_img_btn_five));
        assertEquals("n1", image(main, R.id.skin_img_btn_one));
        // The up restores both key two and key five.
        two.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("n2", image(main, R.id.skin_img_btn_two));
        assertEquals("n5", image(main, R.id.skin_img_btn_five));
    }
}
