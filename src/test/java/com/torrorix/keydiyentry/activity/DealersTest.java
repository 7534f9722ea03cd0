/*
 * Tests the dealer list and details screens against StubServer, feeding positions through the
 * shadow LocationManager and the geocoder from LocationManagerProxy.geocoder. place sets where the
 * device is and what the geocoder calls that place. waitFor alternates sleeping with draining the
 * main looper, so background fetches can post their results back. rows flattens the list adapter
 * into text for exact comparison. Before each test, Host starts and a fresh server opens; the
 * server is stopped after the test.
 */
package com.torrorix.keydiyentry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.R;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 16 and 17: the dealers screen and the details screen; rules: dealer parsing and the distance sort. */
@RunWith(RobolectricTestRunner.class)
public class DealersTest {
    /**
     * Started in start and stopped in stop, so each test gets its own server.
     */
    StubServer server;

    /** Puts the device at lat,lng; the geocoder names the country and the city, with code as its city code. */
    static void place(double lat, double lng, String country, String city, String code) {
        Application app = RuntimeEnvironment.getApplication();
        Address address = new Address(Locale.ENGLISH);
        address.setCountryName(country);
        address.setLocality(city);
        address.setPostalCode(code);
        // Every geocoder lookup answers with this one address, so its country, city and postal
        // code decide which dealers are asked for.
        shadowOf(LocationManagerProxy.geocoder(app)).setFromLocation(List.of(address));
        LocationManager manager = app.getSystemService(LocationManager.class);
        // The network provider is enabled before the fix is simulated, so listeners on that
        // provider receive it.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(manager).simulateLocation(fix);
    }

    /** Lets the app's threads and main looper run until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms sleep plus 20 ms of looper time, which is about ten seconds of
        // real waiting, before failing with "timed out".
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 200);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Each dealer row as the list shows it: name, address, phone and distance. */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Starts at 1 because adapter position 0 is not a dealer row: a count of 4 yields three
        // dealer rows, and a count of 1 yields none.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            for (int n = 0; n < row.getChildCount(); n++) {
                // The first three cells end with a bar and the fourth, the distance, with a
                // newline; a row with no distance still ends in "|\n", as the Hamburg row shows.
                out.append(((TextView) row.getChildAt(n)).getText()).append(n < 3 ? "|" : "\n");
            }
        }
        return out.toString();
    }

    static String toast() {
        // String.valueOf turns a missing toast into the text "null", so a comparison fails plainly
        // instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Before
    public void start() throws Exception {
        Host.start();
        server = StubServer.start();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void dealersOfTheCountryByDistanceMapAndRetry() throws Exception {
        // From Berlin, the expected rows are sorted nearest first, and the row with an empty
        // distance comes last.
        place(52.52, 13.40, "Germany", "Berlin", null);
        SettingForDealersActivity dealers = Robolectric.buildActivity(SettingForDealersActivity.class).setup().get();
        // A fix that comes as nothing is passed over.
        dealers.onLocationChanged((AMapLocation) null);
        ListView list = dealers.findViewById(R.id.lv_dealers);
        // Four entries: the leading non-dealer entry plus three dealers.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("Berlin Autoschluessel|Friedrichstrasse 10 Berlin|+49 30 1234567|0.8 km\n"
                + "Muenchen Keys|Leopoldstrasse 5 Muenchen|+49 89 7654321|501.5 km\n"
                + "Hamburg Schluesseldienst|Hamburg|+49 40 5550100|\n", rows(list));
        // Once loaded, the screen toasts app_dealers_tips_2.
        assertEquals(dealers.getString(R.string.app_dealers_tips_2), toast());

        // Position 1 is the first dealer; clicking it starts ACTION_VIEW with a geo URI whose
        // query is the dealer's name.
        list.performItemClick(null, 1, 1);
        Intent map = shadowOf(dealers).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The regex cuts every decimal to two places, so trailing float digits don't matter; for
        // example, 13.3912 becomes 13.39.
        assertEquals("geo:52.52,13.39?q=Berlin Autoschluessel", map.getDataString().replaceAll("(\\.\\d\\d)\\d*", "$1"));
        // Position 3, the Hamburg row without a street, toasts dealer_no_address instead of
        // opening a map.
        list.performItemClick(null, 3, 3);
        assertEquals(dealers.getString(R.string.dealer_no_address), toast());

        // Pulling the list down fetches again for where the device is now.
        place(51.50, -0.12, "United Kingdom", "London", null);
        long t = SystemClock.uptimeMillis();
        // A down at y=10 and an up at y=600 with no moves between is the drag that makes the list
        // fetch again.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(rows(list).startsWith("London Car Keys|"));

        // The next visit shows the last list at once; without a network it says so.
        ConnectivityManager connectivity = dealers.getSystemService(ConnectivityManager.class);
        // With no active network the new screen toasts app_network_err, yet its list still fills
        // with the London dealers from the previous visit.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dealers = Robolectric.buildActivity(SettingForDealersActivity.class).setup().get();
        ListView again = dealers.findViewById(R.id.lv_dealers);
        waitFor(() -> again.getAdapter().getCount() == 3);
        assertEquals(dealers.getString(R.string.app_network_err), toast());
    }

    @Test
    public void detailsFromTheMainScreen() throws Exception {
        // Near San Francisco the list spans two cities, nearest first, 2.1 km and then 4129.9 km.
        place(37.78, -122.41, "United States", "San Francisco", null);
        MainControlActivity main = Robolectric.buildActivity(MainControlActivity.class).setup().get();
        main.findViewById(R.id.details_btn).performClick();
        // Host.next returns the activity the details button started.
        DetailsActivity details = Host.next();
        details.onLocationChanged((AMapLocation) null);
        ListView list = details.findViewById(R.id.result_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Bay Area Key Fobs|1 Market Street San Francisco|+1 415 555 0100|2.1 km\n"
                + "Brooklyn Auto Keys|200 Atlantic Avenue New York|+1 718 555 0101|4129.9 km\n", rows(list));
        // Position 2 is the New York dealer, so the geo URI carries that dealer's coordinates, not
        // the device's.
        list.performItemClick(null, 2, 2);
        assertEquals("geo:40.69,-73.98?q=Brooklyn Auto Keys",
                shadowOf(details).getNextStartedActivity().getDataString().replaceAll("(\\.\\d\\d)\\d*", "$1"));
    }

    /** In China the city's dealers come by its city code and only the nearest shows; a country without dealers says so. */
    @Test
    public void nearestDealerOfTheCityOrNone() throws Exception {
        // In China the postal code "010" serves as the city code.
        place(39.98, 116.31, "China", "Beijing", "010");
        SettingForDealersActivity dealers = Robolectric.buildActivity(SettingForDealersActivity.class).setup().get();
        ListView list = dealers.findViewById(R.id.lv_dealers);
        // Two entries: the leading entry plus the single nearest dealer.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Haidian Key Service|88 Zhongguancun Street Beijing|010-62005678|0.4 km\n", rows(list));

        place(48.85, 2.35, "France", "Paris", null);
        dealers = Robolectric.buildActivity(SettingForDealersActivity.class).setup().get();
        String none = dealers.getString(R.string.app_loading_empty);
        // Child 1 of the loading container holds the status text; the test waits until it reads
        // app_loading_empty.
        TextView loading = (TextView) ((ViewGroup) dealers.findViewById(R.id.lv_dealers_loading)).getChildAt(1);
        waitFor(() -> none.equals(loading.getText().toString()));
        // Only the leading entry remains, so France shows no dealer rows.
        assertEquals(1, ((ListView) dealers.findViewById(R.id.lv_dealers)).getAdapter().getCount());
    }
}
