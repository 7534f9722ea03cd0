/*
 * Runs the skin screen against StubServer with a location set by place(). It chooses tile 1, a
 * server skin, and then tile 0, which restores the default. choose() waits for the three previews,
 * confirms the dialog and returns the main screen that opens, and the skin screen must finish. The
 * finally block resets the animation switch and stops the server so later tests start clean.
 */
package com.torrorix.keydiyentry.activity;

import static com.torrorix.keydiyentry.activity.DealersTest.place;
import static com.torrorix.keydiyentry.activity.DealersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.data.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowView;

import stubserver.StubServer;

/** Job 15: the skin grid, choosing a skin, and KEYDIY restoring the default. */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {
    /** Opens the skin screen, waits for the grid's previews and chooses the tile at index. */
    static MainControlActivity choose(int index) throws Exception {
        SettingForSkinActivity skins = Robolectric.buildActivity(SettingForSkinActivity.class).setup().get();
        GridView grid = skins.findViewById(R.id.skin_gridView);
        // Three tiles, with the third tile's spinner gone, means its preview has loaded.
        waitFor(() -> grid.getChildCount() == 3 && grid.getChildAt(2).findViewById(R.id.progress).getVisibility() == View.GONE);
        // The preview is the skin's 360x640 background from the server, scaled to the screen's width.
        BitmapDrawable preview = (BitmapDrawable) ((ImageView) grid.getChildAt(2).findViewById(R.id.image)).getDrawable();
        assertEquals(skins.getResources().getDisplayMetrics().widthPixels, preview.getBitmap().getWidth());
        // The view, position and id are all the index.
        grid.performItemClick(grid.getChildAt(index), index, index);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainControlActivity[] main = new MainControlActivity[1];
        // The array lets the lambda hand the activity out. The wait repeats until Host.next gives
        // a non-null one.
        waitFor(() -> (main[0] = Host.next()) != null);
        assertTrue(skins.isFinishing());
        return main[0];
    }

    @Test
    public void choosesASkinAndRestoresTheDefault() throws Exception {
        // UIL's loader outlives Robolectric's application of an earlier test: this test's application sets it up again.
        ImageLoader.getInstance().destroy();
        RuntimeEnvironment.getApplication().onCreate();
        Host.start();
        // A static counter keeps its value between tests in one JVM, so it is reset here.
        SettingForSkinActivity.imageLoaded = 0;
        StubServer server = StubServer.start();
        // UIL shows the key images from its own threads, which have no looper for Robolectric's animation runner.
        ShadowView.setUseRealViewAnimations(true);
        try {
            // Sets the location the skin screen works with before it opens.
            place(52.52, 13.40, "Germany", "Berlin", null);
            MainControlActivity main = choose(1);
            assertTrue(main.findViewById(R.id.skin_img_btn_one) != null);
            // On the main screen the chosen skin's background keeps its 360-pixel server width.
            assertEquals(360, ((BitmapDrawable) main.findViewById(R.id.bg).getBackground()).getBitmap().getWidth());
            assertTrue(main.findViewById(R.id.skin_img_btn_one).getBackground() instanceof BitmapDrawable);

            main = choose(0);
            // Tile 0 stores "none" and brings back the default layout with layoutOne.
            assertEquals("none", new AppSettings(main, "torrorix_keydiy_saveUser").getImageName());
            assertTrue(main.findViewById(R.id.layoutOne) != null);
        } finally {
            ShadowView.setUseRealViewAnimations(false);
            server.stop();
        }
    }
}
