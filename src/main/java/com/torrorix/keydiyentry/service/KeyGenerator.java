/*
 * Builds the handshake packets from the PIN or stored key held by the service's application. Each
 * call to the pairing packet masks the PIN with fresh random bytes.
 */
package com.torrorix.keydiyentry.service;

import java.util.Random;

/**
 * Builds the two handshake packets that are written after the notification descriptor.
 */
class KeyGenerator {
    KeyGenerator(KeyDiyEntryService service){
        this.service=service;
    }
    final KeyDiyEntryService service;
    private final Random random = new Random();

    /**
     * Pairing (state 1): 0x52, four fresh random bytes r0..r3, then the six characters of the PIN
     * the user typed, character i XORed with r[i % 4]. 11 bytes.
     */
    byte[] createChallenge() {
        String pin = service.application.getPin();
        byte[] packet = new byte[11];
        packet[0] = 0x52;
        for (int i = 1; i < 5; i++) {
            packet[i] = (byte) random.nextInt(256);
        }
        for (int i = 0; i < 6; i++) {
            // The four random bytes cycle: characters 0 and 4 use r0, and characters 1 and 5 use
            // r1. E.g. r0 = 0x01 turns '1' (0x31) into 0x30. The PIN must have at least six
            // characters.
            packet[5 + i] = (byte) (pin.charAt(i) ^ packet[1 + i % 4]);
        }
        return packet;
    }

    /**
     * Saved fob (state 2): 0x5A, then the six characters of the fob's key. 7 bytes. The key is
     * loaded from the database when the application holds none.
     */
    byte[] createCheckKey() {
        // Needs an open gatt for the device address; the loaded key stays cached until a 51 01
        // reply clears it.
        if (service.application.getDeviceKey() == null) {
            service.application.setDeviceKey(
                    service.database.getPasswordByMac(service.gatt.getDevice().getAddress()));
        }
        String key = service.application.getDeviceKey();
        byte[] packet = new byte[7];
        packet[0] = 0x5A;
        for (int i = 0; i < 6; i++) {
            // Each character keeps only its low 8 bits.
            packet[1 + i] = (byte) key.charAt(i);
        }
        return packet;
    }
}
