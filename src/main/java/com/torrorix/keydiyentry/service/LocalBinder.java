/*
 * Binder that holds the KeyDiyEntryService passed to its constructor and returns that same
 * instance from getService.
 */
package com.torrorix.keydiyentry.service;

import android.os.Binder;

/**
 * The local binder service.
 */
public class LocalBinder extends Binder {
    public LocalBinder(KeyDiyEntryService service){
        this.service=service;
    }
    final KeyDiyEntryService service;
    public KeyDiyEntryService getService() {
        return service;
    }
}
