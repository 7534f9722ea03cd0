/*
 * Drives the PIN pad (CheckAppPwdActivity) and the password settings screen
 * (SettingForAppPwdActivity) through their views. The stored password is read and written through
 * the same AppSettings preferences the app uses. Each test calls Host.start first, then checks the
 * outcome through toasts, field text, finishing state and the saved password.
 */
package com.torrorix.keydiyentry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.data.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: the app password lock and setting it; the PIN pad's rules and the password checks. */
@RunWith(RobolectricTestRunner.class)
public class AppPasswordTest {
    /**
     * This uses the same preferences name as Host.saveFob, so values set here are what the screens
     * read.
     */
    static AppSettings prefs() {
        return new AppSettings(RuntimeEnvironment.getApplication(), "torrorix_keydiy_saveUser");
    }

    /**
     * The clicks run in order, followed by one idle, so work posted by any of them runs before the
     * caller asserts.
     */
    static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
        Host.idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void save(Activity a, String old, String pwd, String repeat) {
        ((EditText) a.findViewById(R.id.setting_apppassword_old)).setText(old);
        ((EditText) a.findViewById(R.id.setting_apppassword_new)).setText(pwd);
        ((EditText) a.findViewById(R.id.setting_apppassword_new_repeat)).setText(repeat);
        // The old field is filled even when it is hidden, so an empty string is passed for a
        // first-time password.
        click(a, R.id.btn_save_footer);
    }

    @Test
    public void mainScreenLocksUntilRightCode() {
        Host.start();
        prefs().setAppPassword("1357");
        Robolectric.buildActivity(MainControlActivity.class).setup();
        // With a password stored, creating the main screen requests the PIN pad, which next() then
        // starts.
        CheckAppPwdActivity pad = Host.next();
        // A full Back press (down, then up) must leave the lock screen open.
        pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(pad.isFinishing());
        // The fourth correct digit finishes the pad; there is no separate confirm key.
        click(pad, R.id.pad_1, R.id.pad_3, R.id.pad_5, R.id.pad_7);
        assertTrue(pad.isFinishing());
    }

    @Test
    public void pinPadDigitsDeleteAndMismatch() {
        Host.start();
        prefs().setAppPassword("1357");
        CheckAppPwdActivity pad = Robolectric.setupActivity(CheckAppPwdActivity.class);
        // Entering 1358 against 1357 completes four digits and triggers the check. The toast and
        // the empty first and fourth fields show that the entry was reset.
        click(pad, R.id.pad_1, R.id.pad_3, R.id.pad_5, R.id.pad_8);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(pad, R.id.pwdField1) + text(pad, R.id.pwdField4));
        // Delete on an empty entry does nothing. Then 1 and 2 fill two fields, each showing "0"
        // rather than the digit.
        click(pad, R.id.pad_delete, R.id.pad_1, R.id.pad_2);
        assertEquals("00", text(pad, R.id.pwdField1) + text(pad, R.id.pwdField2));
        // Delete removes the last digit (2), leaving only the first field filled.
        click(pad, R.id.pad_delete);
        assertEquals("0", text(pad, R.id.pwdField1) + text(pad, R.id.pwdField2));
        // The entry is now 1, 3, 5. Three digits do not finish the pad, and adding 7 completes
        // 1357.
        click(pad, R.id.pad_3, R.id.pad_5);
        assertFalse(pad.isFinishing());
        click(pad, R.id.pad_7);
        assertTrue(pad.isFinishing());
    }

    @Test
    public void setChangeAndClearPassword() {
        Host.start();
        SettingForAppPwdActivity screen = Robolectric.setupActivity(SettingForAppPwdActivity.class);
        assertEquals("Set an app password", text(screen, R.id.setting_password_title));
        // With no password stored, the title asks for a new one and the old-password field is
        // hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.setting_apppassword_old).getVisibility());
        save(screen, "", "2468", "2468");
        assertEquals("Password saved", ShadowToast.getTextOfLatestToast());
        // A successful save closes the screen.
        assertTrue(screen.isFinishing());
        assertEquals("2468", prefs().getAppPassword());

        screen = Robolectric.setupActivity(SettingForAppPwdActivity.class);
        assertEquals("Change the app password", text(screen, R.id.setting_password_title));
        // The old password now has to match 2468. Entering 11115 twice stores the first four
        // digits, 1111.
        save(screen, "2468", "11115", "11115");
        assertEquals("1111", prefs().getAppPassword());
        // With the right old password, an empty new and repeat clears the stored password to an
        // empty string.
        save(Robolectric.setupActivity(SettingForAppPwdActivity.class), "1111", "", "");
        assertEquals("", prefs().getAppPassword());
    }

    @Test
    public void passwordChecks() {
        Host.start();
        SettingForAppPwdActivity screen = Robolectric.setupActivity(SettingForAppPwdActivity.class);
        // Three digits fail the length rule and nothing is stored.
        save(screen, "", "123", "123");
        assertEquals("The password must have 4 digits.", ShadowToast.getTextOfLatestToast());
        prefs().setAppPassword("2468");
        screen = Robolectric.setupActivity(SettingForAppPwdActivity.class);
        // A wrong old password is reported even though the new and repeat fields agree.
        save(screen, "1111", "1234", "1234");
        assertEquals("The old password is wrong.", ShadowToast.getTextOfLatestToast());
        // With the right old password, differing new and repeat fields are refused.
        save(screen, "2468", "1234", "1235");
        assertEquals("The new passwords do not match.", ShadowToast.getTextOfLatestToast());
        // The right old password and a matching pair still fail when only two digits are given.
        save(screen, "2468", "12", "12");
        assertEquals("The password must have 4 digits.", ShadowToast.getTextOfLatestToast());
        // None of the failed saves closed the screen or changed the stored 2468.
        assertFalse(screen.isFinishing());
        assertEquals("2468", prefs().getAppPassword());
    }
}
