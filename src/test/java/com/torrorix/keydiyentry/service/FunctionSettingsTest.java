/*
 * Drives the function settings screen against a connected fob and checks where each change lands.
 * Auto-lock and its option are read back from the fob's fields, the three function buttons from
 * CarSettings for the fob's MAC, and shake and its modes from the AppSettings store. The two link
 * rows are checked by the activity each one starts. Host.idle() follows only those clicks whose
 * result is read back from the fob.
 */
package com.torrorix.keydiyentry.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.activity.ChangeMainTitleActivity;
import com.torrorix.keydiyentry.activity.SettingForFunctionActivity;
import com.torrorix.keydiyentry.activity.SettingForRecordActivity;
import com.torrorix.keydiyentry.data.AppSettings;
import com.torrorix.keydiyentry.data.CarSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubfob.Fob;

/** Job 12: the function settings screen with a connected fob. */
@RunWith(RobolectricTestRunner.class)
public class FunctionSettingsTest {
    @Test
    public void switchesAutoLockAndModes() throws Exception {
        Host.start();
        Fob fob = AutoModeTest.connect(false, 0);
        // Set before the activity is built, so whatever the screen reads from the fob on setup
        // already shows auto-lock on with option 1. The visible detail panel and option-two check
        // asserted below depend on this state.
        fob.autoLock = true;
        fob.autoLockOption = 1;
        SettingForFunctionActivity a = Robolectric.buildActivity(SettingForFunctionActivity.class).setup().get();
        Host.idle();
        View detail = a.findViewById(R.id.toggle_detail_layout);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.option_two_check).getVisibility());

        // Option one maps to the value 0 on the fob. The fob's 0x61 handler stores the written
        // byte as autoLockOption, so the field changes from 1 to 0.
        a.findViewById(R.id.option_one_layout).performClick();
        Host.idle();
        assertEquals(0, fob.autoLockOption);
        // Switching off needs no confirmation, while switching back on opens a dialog. In that
        // case only its positive button sends autoLock true and shows the detail panel again.
        a.findViewById(R.id.toggle_button).performClick();
        Host.idle();
        assertFalse(fob.autoLock);
        assertEquals(View.GONE, detail.getVisibility());
        a.findViewById(R.id.toggle_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(fob.autoLock);
        assertEquals(View.VISIBLE, detail.getVisibility());

        for (int id : new int[] {R.id.function_button_first, R.id.function_button_second, R.id.function_button_third}) {
            a.findViewById(id).performClick();
        }
        CarSettings car = new CarSettings(a, AutoModeTest.MAC);
        // The three values are checked only by their sum. The assertion therefore holds for any
        // split that totals 3 in the settings stored under the fob's MAC, not for which button set
        // which. No Host.idle() runs before it, so these writes must take effect at once.
        assertEquals(3, car.getAutoLockCarWindow() + car.getFindCarPressTwo() + car.getTrunkPressTwo());

        a.findViewById(R.id.enable_switch).performClick();
        // Same store name as the sound test reads, so both tests see the shake and sound settings
        // in one place.
        AppSettings user = new AppSettings(a, "torrorix_keydiy_saveUser");
        assertTrue(user.isShake());
        // Each row holds a layout to click, the check that must become visible and the shake mode
        // it must store. For example, clicking mode_4_layout must leave getShakeMode() at 4 and
        // mode_4_check visible.
        int[][] modes = {{R.id.mode_1_layout, R.id.mode_1_check, 1}, {R.id.mode_4_layout, R.id.mode_4_check, 4},
            {R.id.mode_5_layout, R.id.mode_5_check, 5}, {R.id.mode_0_layout, R.id.mode_0_check, 0}};
        for (int[] m : modes) {
            a.findViewById(m[0]).performClick();
            assertEquals(m[2], user.getShakeMode());
            assertEquals(View.VISIBLE, a.findViewById(m[1]).getVisibility());
        }

        a.findViewById(R.id.keyfob_learn_layout).performClick();
        // getNextStartedActivity removes the intent it returns, so the next assertion sees only
        // the activity started by the second click.
        assertEquals(SettingForRecordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.change_main_title_layout).performClick();
        assertEquals(ChangeMainTitleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
