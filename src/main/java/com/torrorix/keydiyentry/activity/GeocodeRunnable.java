/*
 * Finds the country of a location fix on a background thread by sending the fix's latitude and
 * longitude to Google's reverse-geocoding JSON service. In the first result it scans the address
 * components for one whose types list has exactly two entries, one of them "country". It stores
 * that component's short_name as activity.countryCode and posts message 1, so DealersHandler picks
 * the dealer URL. A failure, a non-200 status or a missing country posts nothing.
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

class GeocodeRunnable implements Runnable {
    private final AMapLocation location;
    final SettingForDealersActivity activity;

    GeocodeRunnable(SettingForDealersActivity activity, AMapLocation loc) {
        this.activity = activity;
        this.location = loc;
    }

    @Override
    public void run() {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("https://maps.googleapis.com/maps/api/geocode/json?latlng=");
            // Latitude comes first in the latlng parameter, so a fix at 31.2, 121.4 gives
            // "latlng=31.2,121.4".
            urlBuilder.append(location.getLatitude()).append(",");
            urlBuilder.append(location.getLongitude()).append("&sensor=false");
            HttpGet httpGet = new HttpGet(urlBuilder.toString());
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String json = EntityUtils.toString(httpResponse.getEntity());
                JSONObject resultObj = new JSONObject(json);
                JSONArray resultsArray = resultObj.getJSONArray("results");
                if (resultsArray.length() > 0) {
                    JSONObject firstResult = resultsArray.getJSONObject(0);
                    JSONArray addressComponents = firstResult.getJSONArray("address_components");
                    for (int i = 0; i < addressComponents.length(); i++) {
                        JSONObject component = addressComponents.getJSONObject(i);
                        JSONArray types = component.getJSONArray("types");
                        // Only a component with exactly two types, one of which is "country", is
                        // taken as the country.
                        if (types.length() == 2) {
                            for (int j = 0; j < types.length(); j++) {
                                if (types.getString(j).equals("country")) {
                                    activity.countryCode = component.getString("short_name");
                                    activity.handler.sendEmptyMessage(1);
                                    // Returning at the first match sends message 1 only once; the
                                    // finally block still runs.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection manager is shut down on every path, including the early return and
            // failures.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
