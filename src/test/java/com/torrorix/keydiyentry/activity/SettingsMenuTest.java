/*
 * Checks the main title edit, the settings menu rows, version and exit, help, the cannot-connect
 * retry, and the record choice screen. It shares the click, text and prefs helpers with
 * AppPasswordTest. Started activities are read from the application's shadow in the order they
 * were started. The exit test connects a saved fob first, so the exit can be shown to drop it and
 * stop the service.
 */
package com.torrorix.keydiyentry.activity;

import static com.torrorix.keydiyentry.activity.AppPasswordTest.click;
import static com.torrorix.keydiyentry.activity.AppPasswordTest.prefs;
import static com.torrorix.keydiyentry.activity.AppPasswordTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.adapter.RecordAdapter;
import com.torrorix.keydiyentry.model.NameEntry;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubfob.Fob;

/** Jobs 8, 9, 19 and 21: the main title, the settings menu, help, and the record list screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
    static String started() {
        // Takes the oldest started intent not yet read, so each call moves on to the next one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void changedTitleShowsOnMainScreen() {
        Host.start();
        ActivityController<MainControlActivity> main = Robolectric.buildActivity(MainControlActivity.class).setup();
        // "My car" is the title before any edit.
        assertEquals("My car", text(main.get(), R.id.titleTextView));
        click(main.get(), R.id.titleLayout);
        ChangeMainTitleActivity edit = Host.next();
        ((EditText) edit.findViewById(R.id.title_entry)).setText("Garage");
        click(edit, R.id.save_button);
        assertTrue(edit.isFinishing());
        // Pausing and resuming gives the main screen its resume pass, after which the new title
        // must show.
        main.pause().resume();
        assertEquals("Garage", text(main.get(), R.id.titleTextView));
    }

    @Test
    public void settingsMenuRowsVersionUpdateAndExit() throws Exception {
        Host.start();
        // Sets the installed package to version code 2, name "2.0". The menu shows "V 2.0" and the
        // new-version mark from these values.
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        installed.versionCode = 2;
        installed.versionName = "2.0";
        // A saved, connected fob lets the exit step show the link being dropped.
        Fob fob = Host.saveFob(BluetoothOffTest.MAC, "654321");
        MainControlActivity main = Robolectric.setupActivity(MainControlActivity.class);
        Host.waitFor(() -> KeyDiyEntryService.deviceVerified);
        assertTrue(fob.connected());
        click(main, R.id.settings_btn);
        SettingActivity menu = Host.next();
        assertEquals("V 2.0", text(menu, R.id.setting_app_version));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.relativeLayout1_nofity_new).getVisibility());

        // The two arrays are parallel: row i must start screen i.
        int[] rows = {R.id.setting_layout_apppassword, R.id.setting_layout_ble, R.id.setting_layout_skin,
                R.id.setting_layout_dealers, R.id.setting_layout_function, R.id.setting_layout_help};
        Class<?>[] screens = {SettingForAppPwdActivity.class, SettingForBleActivity.class, SettingForSkinActivity.class,
                SettingForDealersActivity.class, SettingForFunctionActivity.class, HelpActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(menu, rows[i]);
            assertEquals(screens[i].getName(), started());
        }
        // After the rows are visited, the mark is hidden and the stored version code is 2.
        assertEquals(View.GONE, menu.findViewById(R.id.relativeLayout1_nofity_new).getVisibility());
        assertEquals(2, prefs().getVersionCode());

        click(menu, R.id.setting_layout_version);
        // With the stored and installed code both 2, the check reports the latest version.
        assertEquals("You have the latest version.", ShadowToast.getTextOfLatestToast());

        click(menu, R.id.setting_layout_exit);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit the app? The key fob will be disconnected.", shadowOf(ask).getMessage());
        // Host.exits must report true for the confirm click together with the work it queues.
        assertTrue(Host.exits(() -> {
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.idle();
        }));
        assertFalse(fob.connected());
        // The service stop must have been requested.
        assertEquals(KeyDiyEntryService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(menu.isFinishing() && main.isFinishing());
    }

    @Test
    public void helpAndCannotConnectRetryScansAgain() {
        Host.start();
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        click(help, R.id.btn_back_header);
        assertTrue(help.isFinishing());

        // The controller is kept so the screen can be paused and resumed around the result.
        ActivityController<SettingForBleActivity> ble = Robolectric.buildActivity(SettingForBleActivity.class).setup();
        click(ble.get(), R.id.iv_help);
        // Peeks rather than takes, keeping the intent to hand the result back below.
        Intent asked = shadowOf(ble.get()).peekNextStartedActivityForResult().intent;
        ble.pause();
        HelpCannotConnectActivity cannot = Host.next();
        click(cannot, R.id.dialog_nofity_retry);
        assertTrue(cannot.isFinishing());
        // The retry result is handed to the Bluetooth screen by hand.
        shadowOf(ble.get()).receiveResult(asked, shadowOf(cannot).getResultCode(), shadowOf(cannot).getResultIntent());
        ble.resume();
        // After resuming with that result, the screen scans: the status text changes and exactly
        // one LE scan callback is registered.
        assertEquals("Scanning for key fobs…", text(ble.get(), R.id.tv_paired_status));
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
    }

    @Test
    public void recordListTitleFollowsFlagAndBackCancels() {
        Host.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseRecordActivity.class);
        // The same intent is reused. Its _flag is overwritten: 1 gives "Names" and 2 gives "IDs".
        ChooseRecordActivity names = Robolectric.buildActivity(ChooseRecordActivity.class, intent.putExtra("_flag", 1)).setup().get();
        assertEquals("Names", text(names, R.id.title_panel));
        names.onBackPressed();
        ChooseRecordActivity ids = Robolectric.buildActivity(ChooseRecordActivity.class, intent.putExtra("_flag", 2)).setup().get();
        assertEquals("IDs", text(ids, R.id.title_panel));
        // Both the system back and the back button finish with RESULT_CANCELED.
        click(ids, R.id.back_button);
        assertTrue(names.isFinishing() && ids.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(names).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ids).getResultCode());

        // The list shows the records it is given, the check mark on the chosen one only.
        RecordAdapter records = new RecordAdapter(names);
        // Index 1 is the chosen record, so only row 1's mark is VISIBLE. The others are INVISIBLE,
        // not GONE.
        records.setRecords(new ArrayList<>(List.of(new NameEntry(), new NameEntry())), 1);
        ListView list = new ListView(names);
        assertEquals(2, records.getCount());
        assertEquals(View.INVISIBLE, records.getView(0, null, list).findViewById(R.id.item_state).getVisibility());
        assertEquals(View.VISIBLE, records.getView(1, null, list).findViewById(R.id.item_state).getVisibility());
    }
}
