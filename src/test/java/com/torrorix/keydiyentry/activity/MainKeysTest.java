/*
 * Tests the main screen's four key buttons against a stub fob. mainScreen starts Host and sets up
 * MainControlActivity with no fob, connect saves the fob and resumes the screen so that it
 * connects, and tap sends a down and an up touch and then idles. Commands are read from the fob's
 * received list, where last returns byte 2 of the newest packet. The second test sets the
 * pending-command flags and feeds acks to handleReceivedData directly.
 */
package com.torrorix.keydiyentry.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.data.CarSettings;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubfob.Fob;

/** Job 6: the main screen's four keys with a connected fob, and the rule picking the pending command. */
@RunWith(RobolectricTestRunner.class)
public class MainKeysTest {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Set by connect; it is null until then, so last is only usable after connecting.
     */
    Fob fob;

    ActivityController<MainControlActivity> mainScreen() {
        Host.start();
        return Robolectric.buildActivity(MainControlActivity.class).setup();
    }

    /** Saves the fob as the user's, then lets the main screen connect to it on resume. */
    MainControlActivity connect(ActivityController<MainControlActivity> main) throws Exception {
        fob = Host.saveFob(MAC, "123456");
        // Pausing and resuming makes the screen pick up the newly saved fob and connect to it.
        main.pause().resume();
        Host.waitFor(() -> KeyDiyEntryService.deviceVerified);
        assertTrue(fob.connected());
        return main.get();
    }

    static void touch(MainControlActivity main, int id, int action) {
        // Times and coordinates are zero; only the action differs between calls.
        main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static void tap(MainControlActivity main, int id) {
        touch(main, id, MotionEvent.ACTION_DOWN);
        touch(main, id, MotionEvent.ACTION_UP);
        Host.idle();
    }

    int last() {
        // Byte 2 of the newest packet; it throws if nothing has been received.
        return fob.received.get(fob.received.size() - 1)[2];
    }

    static int icon(MainControlActivity main) {
        // The resource the status button's background was created from tells connecting apart from
        // connected.
        return shadowOf(main.findViewById(R.id.bar_status_btn).getBackground()).getCreatedFromResId();
    }

    @Test
    public void keysSendToFobAndShowAcks() throws Exception {
        ActivityController<MainControlActivity> controller = mainScreen();
        tap(controller.get(), R.id.layoutOne);
        // Before any fob is saved, a key only toasts.
        assertEquals("Connect a key fob first.", ShadowToast.getTextOfLatestToast());

        MainControlActivity main = connect(controller);
        tap(main, R.id.layoutTwo);
        // Key two sends {0x24, 0, 3}, and the status shows connecting.
        assertArrayEquals(new byte[] {0x24, 0, 3}, fob.received.get(fob.received.size() - 1));
        assertEquals(R.drawable.status_icon_connecting, icon(main));
        // With the auto-lock window setting at 1 for this MAC, key two sends 2 instead of 3.
        new CarSettings(main, MAC).setAutoLockCarWindow(1);
        tap(main, R.id.layoutTwo);
        assertEquals(2, last());
        // Key one sends 1 and the status turns connected; key four sends 5.
        tap(main, R.id.layoutOne);
        assertEquals(1, last());
        assertEquals(R.drawable.status_icon_connected, icon(main));
        tap(main, R.id.layoutFour);
        assertEquals(5, last());

        // Key three pressed while key one waits for its ack: it goes out after the ack.
        int sent = fob.received.size();
        touch(main, R.id.layoutOne, MotionEvent.ACTION_DOWN);
        touch(main, R.id.layoutThree, MotionEvent.ACTION_DOWN);
        // Runs main-looper tasks one at a time, at most 50, until two packets have gone out: key
        // one and then, after its ack, key three.
        for (int i = 0; i < 50 && fob.received.size() < sent + 2; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        touch(main, R.id.layoutOne, MotionEvent.ACTION_UP);
        touch(main, R.id.layoutThree, MotionEvent.ACTION_UP);
        Host.idle();
        assertEquals(sent + 2, fob.received.size());
        // Key one went first, and key three followed with 4.
        assertEquals(1, fob.received.get(sent)[2]);
        assertEquals(4, last());

        // After fob.lockOut(3) the screen shows a dialog whose message is dependOn.
        fob.lockOut(3);
        Host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dependOn), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** Rule: after an ack for key n, the next pending key after n (in turn) is sent; a press while one waits is only queued. */
    @Test
    public void pendingCommandChoice() throws Exception {
        MainControlActivity main = connect(mainScreen());
        // Pending keys one to four, the acked key, then the command byte sent (0: none).
        int[][] cases = {{0, 1, 0, 0, 0, 3}, {1, 1, 0, 0, 1, 3}, {1, 1, 0, 0, 2, 1}, {1, 0, 1, 0, 1, 4},
            {1, 0, 0, 1, 4, 1}, {0, 1, 1, 0, 2, 4}, {0, 1, 0, 1, 2, 5}, {0, 0, 1, 1, 3, 5}, {0, 0, 1, 1, 4, 4},
            {1, 1, 1, 0, 2, 4}, {1, 1, 0, 1, 4, 1}, {1, 0, 1, 1, 3, 5}, {0, 1, 1, 1, 4, 3}, {0, 1, 1, 1, 3, 5},
            {1, 1, 1, 1, 1, 3}, {1, 1, 1, 1, 4, 1}, {0, 0, 0, 0, 1, 0}};
        for (int[] c : cases) {
            int sent = fob.received.size();
            main.pendingCommandOne = c[0] == 1;
            main.pendingCommandTwo = c[1] == 1;
            main.pendingCommandThree = c[2] == 1;
            main.pendingCommandFour = c[3] == 1;
            // A packet of 0x55 followed by the acked key number is fed as if the fob sent it.
            main.handleReceivedData(new byte[] {0x55, (byte) c[4]});
            // An unchanged packet count means nothing was sent, which the cases write as 0.
            assertEquals(Arrays.toString(c), c[5], fob.received.size() == sent ? 0 : last());
        }
        main.pendingCommandOne = true;
        main.pendingCommandFour = false;
        int sent = fob.received.size();
        // With key one still pending, pressing key four sends nothing and only sets its flag.
        main.dispatchKeyCommand(4);
        assertEquals(sent, fob.received.size());
        assertTrue(main.pendingCommandFour);
        main.pendingCommandOne = main.pendingCommandFour = false;
        // With nothing pending, key three goes straight out as 4.
        main.dispatchKeyCommand(3);
        assertEquals(4, last());
    }
}
