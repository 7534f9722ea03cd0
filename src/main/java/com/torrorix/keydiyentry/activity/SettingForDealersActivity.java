/*
 * Shows a refreshable list of dealers and opens a tapped dealer's location in a map app. init
 * reads the last saved latitude and longitude and starts DealerListRefreshTask on the thread pool.
 * The AMap location callback updates country, province, city and coordinates and saves the
 * coordinates. Outside China it then hands the location to a geocoding thread; in China it sends
 * message 1 to DealersHandler with country code CN. onDestroy stops location updates, cancels
 * running tasks and pending handler work, and empties the dealer lists.
 */
package com.torrorix.keydiyentry.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.model.LatLng;
import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.adapter.DealerAdapter;
import com.torrorix.keydiyentry.model.DeviceSettings;
import com.torrorix.keydiyentry.util.CoordinateUtil;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.view.CustomListView;
import com.torrorix.keydiyentry.view.LoadingDialog;
import com.torrorix.keydiyentry.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SettingForDealersActivity extends BluetoothConnectActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AMapLocationListener {

	private ImageView backButton = null; // 顶部返回控件
	private String[] provinceEntries; // 当前省和省对应的代码列表
	private LocationManagerProxy locationManager; // 声明LocationManagerProxy对象
	private static String provinceCodeList = "安徽,AHW;北京,BJJ;重庆,CQY;福建,FJM;广东,GDY;甘肃,GSG;广西,GXG;贵州,GZG;湖北,HBE;河北,HBJ;黑龙江,HLJ;海南,HNQ;湖南,HNX;河南,HNY;吉林,JLJ;江苏,JSS;江西,JXG;辽林,LLL;内蒙古,NMG;宁夏,NXN;青海,QHQ;四川,SCC;山东,SDL;上海,SHH;山西,SXJ;陕西,SXS;天津,TJJ;新疆,XJJ;西藏,XZZ;云南,YND;"; // 省的名称和代码
	CustomListView dealerList = null; // 自定义的 ListView控件
	String cityDealerUrl = "http://203.0.113.1:8081/dealercitypage.aspx?citycode="; // 获取经销商的接口地址
	String areaDealerUrl = "http://203.0.113.2/dealerPage.aspx?Area="; // 获取经销商的接口地址
	String dealersUrl = null; // 获取所选城市或国家经销商的接口地址
	String country = null; // 当前的国家 名称
	private String province = null; // 当前省的 名称
	String city = null; // 当前城市 名称
	String countryCode = null;
	double latitude = 0; // 纬度
	double longitude = 0; // 经度
	String dealersReply = null; // 经销商接口返回的数据
	String supportCenter = null; // 支持中心数据（经销商接口返回的第一部分）
	String dealerAreaName = null; // 经销商的城市名称
	String[] dealerEntries = null; // 经销商列表
	DealerAdapter dealerAdapter = null; // 经销商列表适配器
	ArrayList dealers = null;
	private ArrayList dealerBuffer = null;
	LoadingDialog progressDialog = null; // 进度条
	String cityCode = null;
	Handler handler = new DealersHandler(this);
	TextView emptyText = null;
	LoadingView loadingView = null;

	private DealerListRefreshTask loadDealersTask = null; // 经销商线程加载任务

	DealerDataParseTask parseTask = null;
	Runnable timeoutTask = new DealersMessageRunnable(this);

	private void init() { // 页面控件初始化函数
		backButton = (ImageView) findViewById(R.id.back);
		progressDialog = LoadingDialog.create(this);
		dealerList = (CustomListView) findViewById(R.id.lv_dealers);
		emptyText = (TextView) findViewById(R.id.tv_dealers_emptyhint);
		loadingView = (LoadingView) findViewById(R.id.lv_dealers_loading);

		backButton.setOnClickListener(this); // 设置返回图片点击函数
		dealerList.setCanLoadMore(false); // 是否加载更多数据和item点击事件也可以设置xml中
		dealerList.setOnRefreshListener(new DealersRetryListener(this));

		dealerAdapter = new DealerAdapter(this);
		dealerList.setAdapter(dealerAdapter);
		dealerList.setOnItemClickListener(this);

		dealers = new ArrayList();
		dealerBuffer = new ArrayList();

		// String.split drops the trailing empty piece, so provinceEntries holds one "name,code"
		// entry per province.
		provinceEntries = provinceCodeList.split(";");

		// The stored values must be numeric strings; a null throws NullPointerException and other
		// text throws NumberFormatException.
		latitude = Double.parseDouble(userStore.getLastLat());
		longitude = Double.parseDouble(userStore.getLastLng());

		loadDealersTask = new DealerListRefreshTask(this, loadingView);
		// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
		// behind them on the serial executor.
		loadDealersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);

	}

	/**
	 * 初始化LocationManagerProxy，并进行定位
	 */
	final void startLocation() {
		// 定位初始化
		locationManager = LocationManagerProxy.getInstance(this);
		// GPS is turned off, so only the network provider is requested; any exception from the
		// request is swallowed.
		locationManager.setGpsEnable(false);
		try {
			locationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 2000, 2, this);
		} catch (Exception e) {
		}

	}

	private void stopLocation() {

		// Can be called repeatedly, because the null check skips teardown once locationManager has
		// been cleared.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;

	}

	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
	}

	/**
	 * Unlike String.split, this treats the separator literally and keeps empty pieces, including a
	 * trailing one. Example: "a;;b;" with ";" gives ["a", "", "b", ""]. Text without the separator
	 * gives a one-element array, and a null argument gives null.
	 */
	public String[] splitString(String text, String separator) {
		if (text == null || separator == null) {
			return null;
		}
		ArrayList list = new ArrayList();
		int index;
		while ((index = text.indexOf(separator)) != -1) {
			list.add(text.substring(0, index));
			text = text.substring(index + separator.length());
		}

		list.add(text);

		return (String[]) list.toArray(new String[0]);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		closeActivity(); // 页面返回键退出
	}

	@Override
	public void onClick(View v) { // 设置每个图标控件的点击事件
		switch (v.getId()) {
		case R.id.back: // 顶部返回图片点击函数
			closeActivity();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) { // 重写onCreate方法进行startActivity后的方法
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_dealers); // 设置进入的xml
		init(); // 页面各个数据的初始化函数
		app.addActivity(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();

		if (handler != null) {
			handler.removeCallbacks(timeoutTask);
			// Message 4 is removed along with timeoutTask, so neither reaches the handler after
			// the activity is gone.
			handler.removeMessages(4);
		}
		// Only tasks in the RUNNING state are cancelled; a task still pending is left alone.
		if (loadDealersTask != null // 页面中经销商的加载任务为 加载状态，点击返回取消加载
				&& loadDealersTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadDealersTask.cancel(true);
		}
		if (parseTask != null // 页面中经销商信息 数据转换为 为加载状态，点击返回取消加载
				&& parseTask.getStatus() == AsyncTask.Status.RUNNING) {
			parseTask.cancel(true);
		}
		if (app != null) {
			app.removeActivity(this);
		}

		dealers.clear();
		dealerBuffer.clear();

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		} else {
			progressDialog = null;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
		// List positions are one ahead of adapter indexes, so position 1 maps to item 0.
		// Coordinates stored as exactly "0.000000" mean no address. Otherwise the converted point
		// builds a URI such as geo:31.2,121.5?q=remark, and any failure, including no app to
		// handle it, shows the no-map toast.
		if (dealerAdapter != null) {
			DeviceSettings dealer = (DeviceSettings) dealerAdapter
					.getItem(index - 1);
			if (dealer.getLongitude().equals("0.000000")
					|| dealer.getLatitude().equals("0.000000")) {
				ToastUtil.show(getApplicationContext(), getResources()
						.getString(R.string.dealer_no_address));
			} else {
				try {
					LatLng mapLocation = CoordinateUtil
							.toLatLng(CoordinateUtil.convert(
									Double.parseDouble(dealer.getLongitude()),
									Double.parseDouble(dealer.getLatitude())));
					Uri uri = Uri.parse("geo:" + mapLocation.latitude + ","
							+ mapLocation.longitude + "?q="
							+ dealer.getRemark());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (Exception e) {
					ToastUtil.show(getApplicationContext(), getResources()
							.getString(R.string.dealer_no_support_map));
				}
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only error code 0 counts as success, and updates are stopped at the first successful
		// fix.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			stopLocation();

			country = amapLocation.getCountry();
			province = amapLocation.getProvince();
			city = amapLocation.getCity();
			latitude = amapLocation.getLatitude();
			longitude = amapLocation.getLongitude();

			if (userStore != null) {
				userStore.setLastLat(String.valueOf(latitude));
				userStore.setLastLng(String.valueOf(longitude));
			}

			if (province != null) {
				// Removes every 省 and 市 character, so "广东省" becomes "广东". When province is null,
				// the city name without 市 is used.
				province = province.replaceAll("省", "").replaceAll("市", "");
			} else {
				province = city.replaceAll("市", "");
			}

			// A country name containing neither 中国 nor China goes to GeocodeRunnable on a new
			// thread. Otherwise the country code is fixed to CN and the city code comes from the
			// location before message 1 is sent.
			if (!country.contains("中国") && !country.contains("China")) {
				new Thread(new GeocodeRunnable(this, amapLocation)).start();
			} else {
				countryCode = "CN";
				cityCode = amapLocation.getCityCode();
				handler.sendEmptyMessage(1);
			}
		} else if (amapLocation != null) {
			// Codes 32 and 33 stop updates and show a failure toast. Other error codes leave
			// updates running, so a later callback may still succeed.
			switch (amapLocation.getAMapException().getErrorCode()) {
			case 32:
				stopLocation();
				ToastUtil.show(getApplicationContext(), getResources()
						.getString(R.string.bleport_failed_network));
				break;
			case 33:
				stopLocation();
				ToastUtil.show(getApplicationContext(), getResources()
						.getString(R.string.bleport_failed_gps));
				break;
			default:
				break;
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计该页面结束
		// The progress dialog is cancelled whenever the screen leaves the foreground, so it does
		// not remain over another activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计 该页面开启
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
