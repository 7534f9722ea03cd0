/*
 * Exercises rules below the screens. It covers how SettingForKeyDiysActivity rebuilds key entries
 * from 20-byte reply packets and how FwUpdateActivity splits a firmware image into a header packet
 * and numbered 18-byte blocks. It also covers when the firmware update button shows. chunk builds
 * a reply packet and block builds an expected block. The firmware test reuses
 * FobSettingsTest.connectedFob, so sent packets appear in the stub fob's received list.
 */
package com.torrorix.keydiyentry.activity;

import static com.torrorix.keydiyentry.activity.FobSettingsTest.connectedFob;
import static com.torrorix.keydiyentry.activity.FobSettingsTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.model.RawData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubfob.Fob;

@RunWith(RobolectricTestRunner.class)
public class FobRulesTest {
    /** Reply 84 carrying entry bytes from off, with len as the entry's total length. */
    static byte[] chunk(byte[] entry, int off, int len) {
        // Byte 0 is 84, byte 1 the offset and byte 2 the total length, followed by up to 17 entry
        // bytes from byte 3. For a 38-byte entry at offset 34, only 4 bytes are copied and the
        // rest stay zero.
        byte[] p = new byte[20];
        p[0] = 84;
        p[1] = (byte) off;
        p[2] = (byte) len;
        System.arraycopy(entry, off, p, 3, Math.min(17, entry.length - off));
        return p;
    }

    @Test
    public void keyEntriesReassembledFromChunksAndBadLengthsIgnored() {
        Host.start();
        SettingForKeyDiysActivity a = open();
        byte[] two = Fob.entry("a1b2", "Dora Ann");
        byte[] three = Fob.entry("0f", "Ben Miller");
        byte[] past = chunk(two, 0, 34);
        // Offset 69 lies past the 34-byte length, so this otherwise valid packet must be dropped.
        past[1] = 69;
        // Each of these must leave no entry: a 2-byte packet, total lengths of 10, 90 and (byte)
        // -100, the offset past the end, and a 19-byte packet.
        for (byte[] bad : new byte[][] {{84, 0}, chunk(two, 0, 10), chunk(two, 0, 90), chunk(two, 0, -100), past,
                Arrays.copyOf(chunk(two, 0, 34), 19)}) {
            a.handleResponse(bad);
        }
        // Two chunks at 0 and 17 complete the 34-byte entry; three chunks at 0, 17 and 34 complete
        // the 38-byte one.
        a.handleResponse(chunk(two, 0, 34));
        a.handleResponse(chunk(two, 17, 34));
        for (int off = 0; off < 51; off += 17) {
            a.handleResponse(chunk(three, off, 38));
        }
        List<RawData> items = a.keyItems;
        assertEquals(2, items.size());
        assertEquals("Dora Ann", items.get(0).getName());
        // Only the first 16 bytes of an entry become its data; the name is read back separately.
        assertArrayEquals(Arrays.copyOf(two, 16), items.get(0).getData());
        assertEquals("Ben Miller", items.get(1).getName());
        assertArrayEquals(Arrays.copyOf(three, 16), items.get(1).getData());
    }

    @Test
    public void firmwareHeaderAndBlocks() throws Exception {
        Fob fob = connectedFob();
        FwUpdateActivity fw = Robolectric.buildActivity(FwUpdateActivity.class).setup().get();
        Host.waitFor(() -> fw.lastImageType != null);
        assertFalse(fw.loadFirmware("/missing.bin", false));
        // Image bytes run 100, 101, and so on, so every block can be checked by value.
        byte[] img = new byte[40];
        for (int i = 0; i < img.length; i++) {
            img[i] = (byte) (100 + i);
        }
        byte[] head = {3, 1, 0x40, 0, 'W', 'X', 'Y', 'Z'};
        // The 8 header bytes are placed at image offset 4, and after loading, the header's type is
        // expected to be 'B'.
        System.arraycopy(head, 0, img, 4, 8);
        File file = new File(fw.getCacheDir(), "img.bin");
        Files.write(file.toPath(), img);
        assertTrue(fw.loadFirmware(file.getPath(), false));
        assertEquals('B', (char) fw.header.type);
        fob.received.clear();
        fw.startInstall();
        Host.waitFor(() -> fob.received.size() >= 4 && !fw.isInstalling);
        // The 12-byte header packet repeats the header with each of its first two byte pairs
        // swapped ({3, 1} becomes {1, 3} and {0x40, 0} becomes {0, 0x40}), then WXYZ and four
        // zeros.
        assertArrayEquals(new byte[] {1, 3, 0, 0x40, 'W', 'X', 'Y', 'Z', 0, 0, 0, 0}, fob.received.get(0));
        // Each block has 0 in byte 0, its index in byte 1 and 16 image bytes. The 40-byte image
        // gives two full blocks and a third holding bytes 32 to 39, padded with 0xFF.
        byte[] tail = new byte[18];
        tail[1] = 2;
        System.arraycopy(img, 32, tail, 2, 8);
        Arrays.fill(tail, 10, 18, (byte) 0xFF);
        assertArrayEquals(new byte[][] {block(0, img, 0), block(1, img, 16), tail}, fob.received.subList(1, 4).toArray());
        // Exactly four packets, the header and three blocks, with nothing after them and
        // installing off.
        assertEquals(4, fob.received.size());
        assertFalse(fw.isInstalling);
    }

    static byte[] block(int n, byte[] img, int from) {
        byte[] b = new byte[18];
        b[1] = (byte) n;
        System.arraycopy(img, from, b, 2, 16);
        return b;
    }

    @Test
    public void updateOfferedOnlyForNewerFirmware() {
        Host.start();
        SettingForKeyDiysActivity a = open();
        View button = a.firmwareUpdateButton;
        // Each case gives the current version, the offered version and the expected visibility,
        // where 0 is View.VISIBLE and 4 is View.INVISIBLE. An equal or older offer hides the
        // button, and so does the jump from 1.0.0.0.
        String[][] cases = {{"3.1.2.5", "3.1.2.6", "0"}, {"3.1.2.5", "3.1.2.5", "4"}, {"3.1.2.5", "3.1.3.0", "0"},
                {"3.1.2.5", "3.1.1.9", "4"}, {"1.0.0.0", "3.1.9.9", "4"}};
        for (String[] c : cases) {
            a.currentVersion = c[0];
            a.newFirmwareVersion = c[1];
            // Message 2 makes the handler compare the two versions and set the button.
            a.uiHandler.sendEmptyMessage(2);
            Host.idle();
            assertEquals(c[0] + " " + c[1], Integer.parseInt(c[2]), button.getVisibility());
        }
    }
}
