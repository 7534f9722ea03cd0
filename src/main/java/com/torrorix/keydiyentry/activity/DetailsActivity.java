/*
 * Shows a list of dealers and opens the chosen one in a map app. init sets up the list and
 * adapter, seeds latitude and longitude from the last position in userStore, and starts
 * DetailsRefreshTask on the thread pool. startLocation asks the AMap service for network fixes.
 * onLocationChanged saves the first good fix, normalises the province name, then either posts
 * message 1 to handler for locations in China or starts GeocodeLookupTask on a new thread for
 * other countries. The handler, the tasks and the runnable all receive this activity, and
 * onDestroy stops location, removes pending handler work and cancels any running task.
 */
package com.torrorix.keydiyentry.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.model.LatLng;
import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.adapter.DealerAdapter;
import com.torrorix.keydiyentry.util.CoordinateUtil;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.model.DeviceSettings;
import com.torrorix.keydiyentry.view.CustomListView;
import com.torrorix.keydiyentry.view.LoadingDialog;
import com.torrorix.keydiyentry.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DetailsActivity extends BluetoothConnectActivity implements
		OnClickListener, OnItemClickListener, AMapLocationListener {
	private ImageView backButton = null;
	CustomListView listView = null;
	String cityUrl = "http://203.0.113.10:8081/dealercitypage.aspx?citycode=";
	String areaUrl = "http://203.0.113.20/dealerPage.aspx?Area=";
	String dealersUrl = null;
	private String country = null;
	private String province = null;
	String city = null;
	String countryCode = null;
	double latitude = 0;
	double longitude = 0;
	String dealersReply = null;
	String supportCenter = null;
	String regionName = null;
	String[] dealerEntries = null;
	DealerAdapter dealerAdapter = null;
	ArrayList<DeviceSettings> dealers = null;
	private ArrayList<DeviceSettings> cachedDealers = null;
	LoadingDialog loadingDialog = null;
	String cityCode = null;
	private LocationManagerProxy locationManager;
	Handler handler = new DetailsHandler(this);
	TextView emptyView = null;
	LoadingView loadingView = null;
	private DetailsRefreshTask loadTask = null;
	DetailsLoadTask pendingTask = null;
	/**
	 * Posted through handler, and removed from it in onDestroy together with message 4.
	 */
	Runnable timeoutTask = new DetailsMessageRunnable(DetailsActivity.this);

	private void init() {
		backButton = (ImageView) findViewById(R.id.back_button);
		loadingDialog = LoadingDialog.create(this);
		listView = (CustomListView) findViewById(R.id.result_list);
		emptyView = (TextView) findViewById(R.id.operation_result_text);
		loadingView = (LoadingView) findViewById(R.id.loading_com_view);
		
		backButton.setOnClickListener(this);
		listView.setCanLoadMore(false);
		listView.setOnRefreshListener(new DetailsRetryListener(DetailsActivity.this));
		dealerAdapter = new DealerAdapter(this);
		
		listView.setAdapter(dealerAdapter);
		listView.setOnItemClickListener(this);
		
		dealers = new ArrayList<DeviceSettings>();
		cachedDealers = new ArrayList<DeviceSettings>();
		// parseDouble throws if the stored value is null or not a number, so a last position must
		// already be stored when this screen opens.
		latitude = Double.parseDouble(userStore.getLastLat());
		longitude = Double.parseDouble(userStore.getLastLng());
		
		loadTask = new DetailsRefreshTask(DetailsActivity.this, loadingView);
		// The task gets 0 as its only argument and runs on the shared pool rather than the serial
		// executor.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
	}

	final void startLocation() {
		locationManager = LocationManagerProxy.getInstance(this);

		// network-based location only
		locationManager.setGpsEnable(false);
		
		try {
			// Requests network fixes at most every 2000 ms or after 2 m of movement; any exception
			// thrown here is ignored.
			locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 2, this);
		} catch(Exception e) {}
	}

	private void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		
		// The field is nulled even when it was already null, so stopLocation can run more than
		// once; both onLocationChanged and onDestroy call it.
		locationManager = null;
	}
	
	private void finishWithAnimation() {
		this.finish();
		overridePendingTransition(R.anim.next_out, R.anim.next_enter);
	}

	/**
	 * Splits on a literal separator, not a regex, and keeps every empty part. For example, "a,,b,"
	 * split on "," gives "a", "", "b", "". A null for either argument returns null.
	 */
	public String[] splitString(String string, String splitStr) {
		if (string == null || splitStr == null) {
			return null;
		}

		ArrayList<String> parts = new ArrayList<String>();

		while (true) {
			int splitStrPos = string.indexOf(splitStr);
			
			if (splitStrPos == -1) {
				parts.add(string);
				break;
			} else {
				parts.add(string.substring(0, splitStrPos));
				string = string
						.substring(splitStrPos + splitStr.length());
			}
		}

		return parts.toArray(new String[0]);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishWithAnimation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finishWithAnimation();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_details);

		init();
		app.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
		
		if (handler != null) {
			handler.removeCallbacks(timeoutTask);
			// Drops the pending timeout runnable and any queued message 4 so they do not run after
			// the activity is gone.
			handler.removeMessages(4);
		}
		
		// Only a task that is still running is cancelled, with interruption allowed.
		if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		
		if(pendingTask != null && pendingTask.getStatus() == AsyncTask.Status.RUNNING) {
			pendingTask.cancel(true);
		}
		
		if (app != null) {
			app.removeActivity(this);
		}

		dealers.clear();
		cachedDealers.clear();
		
		// The dialog reference is cleared in both branches.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		} else {
			loadingDialog = null;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if(dealerAdapter != null) {
			// The position is shifted down by one before the lookup, so list position 1 reads
			// adapter item 0.
			DeviceSettings s = (DeviceSettings) dealerAdapter.getItem(position - 1);
			
			// Coordinates stored as the exact text "0.000000" count as unknown and open nothing.
			if(s.getLatitude().equals("0.000000") || s.getLongitude().equals("0.000000")) {
				ToastUtil.show(getApplicationContext(), getResources().getString(R.string.no_location));
				return;
			}
			
			try {
				// convert takes longitude first, then latitude. The converted point is written as
				// geo:lat,lng, with the dealer name as the query.
				LatLng bd = CoordinateUtil.toLatLng(CoordinateUtil.convert(Double.parseDouble(s.getLongitude()), Double.parseDouble(s.getLatitude())));
				Uri uri = Uri.parse("geo:" + bd.latitude + "," + bd.longitude + "?q=" + s.getName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				
				startActivity(intent);
			} catch(Exception e) {
				ToastUtil.show(getApplicationContext(), getResources().getString(R.string.open_map_error));
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Error code 0 marks a usable fix, and location updates stop at the first one.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			stopLocation();
			
			country = location.getCountry();
			province = location.getProvince();
			city = location.getCity();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			
			if(userStore != null) {
				userStore.setLastLat(String.valueOf(latitude));
				userStore.setLastLng(String.valueOf(longitude));
			}
			
			if (province != null) {
				// Strips the province and city suffix characters, e.g. "广东省" becomes "广东". When
				// there is no province, the city name without its suffix takes its place.
				province = province.replaceAll("省", "").replaceAll("市", "");
			} else {
				province = city.replaceAll("市", "");
			}
			
			// For locations in China, the fix's city code is kept and the rest is handled through
			// message 1 on the handler.
			if (country.contains("中国")
					|| country.contains("China")) {
				countryCode = "CN";
				cityCode = location.getCityCode();
				
				handler.sendEmptyMessage(1);
				
				return;
			}
			
			// locations outside China are resolved on a worker thread
			new Thread(
					new GeocodeLookupTask(
							DetailsActivity.this, location))
					.start();
		} else if (location != null) {
			// Only codes 32 and 33 stop location and show a toast; any other error leaves updates
			// running.
			switch(location.getAMapException().getErrorCode()) {
				case 32:
					stopLocation();
					
					ToastUtil.show(getApplicationContext(), getResources().getString(R.string.map_auth_error));
					break;
				case 33:
					stopLocation();
					
					ToastUtil.show(getApplicationContext(), getResources().getString(R.string.map_location_error));
					break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
		// A loading dialog that is showing is cancelled when the screen leaves the foreground.
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
