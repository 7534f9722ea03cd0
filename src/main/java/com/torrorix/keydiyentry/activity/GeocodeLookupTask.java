/*
 * Reverse-geocodes the given location through the Google Geocoding web service and stores the
 * country's short name on the activity. It builds a GET URL from latitude and longitude, parses
 * the JSON reply, and scans the first result's address components for the first one whose types
 * list has exactly two entries, one of them "country". On a match it writes countryCode and then
 * sends message 1 to the activity's handler. A non-200 reply, empty results, no match or any
 * exception leaves countryCode unchanged and sends nothing.
 */
package com.torrorix.keydiyentry.activity;

import com.amap.api.location.AMapLocation;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/** Resolves the current location to a country code */
class GeocodeLookupTask implements Runnable {
    final DetailsActivity activity;
    private final AMapLocation location;

    GeocodeLookupTask(DetailsActivity detailsActivity, AMapLocation aMapLocation) {
        this.activity = detailsActivity;
        this.location = aMapLocation;
    }

    @Override
    public void run() {
        // A new client is made per run, and the finally block shuts its connection manager down on
        // every exit, including the early return after a match.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("https://maps.googleapis.com/maps/api/geocode/json?latlng=");
            urlBuilder.append(this.location.getLatitude()).append(",");
            urlBuilder.append(this.location.getLongitude()).append("&sensor=false");

            HttpResponse httpResponse = httpClient.execute(new HttpGet(urlBuilder.toString()));

            // Any status other than 200 skips parsing, so no message is sent.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                JSONArray addressComponentsArray;
                JSONObject jsonObject = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
                JSONArray resultsArray = jsonObject.getJSONArray("results");
                if (resultsArray.length() > 0) {
                    addressComponentsArray = resultsArray.getJSONObject(0).getJSONArray("address_components");
                    for (int i = 0; i < addressComponentsArray.length(); i++) {
                        JSONObject addressComponent = addressComponentsArray.getJSONObject(i);
                        JSONArray types = addressComponent.getJSONArray("types");
                        // Only components with exactly two types are checked, so a country
                        // component listing one or three types is skipped.
                        if (types.length() == 2) {
                            for (int j = 0; j < types.length(); j++) {
                                if (types.getString(j).equals("country")) {
                                    // countryCode is set before message 1 is sent, so the handler
                                    // reads the new value.
                                    this.activity.countryCode = addressComponent.getString("short_name");
                                    this.activity.handler.sendEmptyMessage(1);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Network, JSON and missing-key failures all land here, and no message is sent.
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
