// Stand-in for AMap location SDK's AMapLocation: an Android fix with the address the
// Geocoder found for it, or an error code (32 address lookup failed, 33 no location provider).
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    private final Address address;
    private final AMapLocException exception;

    AMapLocation(Location fix, Address address, int errorCode) {
        super(fix);
        this.address = address;
        this.exception = new AMapLocException(errorCode);
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getCountry() {
        return address == null ? null : address.getCountryName();
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    /** Android's Address has no city code; its postal code stands for it. */
    public String getCityCode() {
        return address == null ? null : address.getPostalCode();
    }
}
