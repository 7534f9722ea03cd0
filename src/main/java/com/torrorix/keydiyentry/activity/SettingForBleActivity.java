/*
 * Lets the user scan for Bluetooth LE devices, pick a saved or newly found device, and connect,
 * disconnect or switch devices through the app's service. Scanning runs through setScanning, which
 * posts a stop task and a repeat task on the shared handler, so callers remove both callbacks
 * before restarting or leaving. Tapping a saved row goes through onDeviceSelected to selectDevice.
 * selectDevice records the wanted address, passes the row's password to app and sets
 * KeyDiyEntryService.connectionState to 2 before asking the service to connect. handleResponse
 * turns reply byte arrays into handler messages, and gattReceiver is registered in onResume and
 * unregistered in onPause.
 */
package com.torrorix.keydiyentry.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.adapter.DeviceActionListener;
import com.torrorix.keydiyentry.adapter.DeviceListAdapter;
import com.torrorix.keydiyentry.adapter.PairedDeviceAdapter;
import com.torrorix.keydiyentry.data.AppSettings;
import com.torrorix.keydiyentry.data.DeviceDatabase;
import com.torrorix.keydiyentry.model.DeviceInfo;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;
import com.torrorix.keydiyentry.util.DeviceUtils;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.view.AlertDialogBuilder;
import com.torrorix.keydiyentry.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingForBleActivity extends BluetoothConnectActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, DeviceActionListener {
	static int bleState = 0;
	private ImageView backButton = null;
	ImageView scanButton = null;
	private ImageView helpButton = null;
	PairedDeviceAdapter availableAdapter = null;
	boolean scanning = false;
	/**
	 * Shared by the scan tasks, the connect timeout and message dispatch; every delayed task in
	 * this class is posted or removed through this one handler.
	 */
	Handler handler = new BleMessageHandler(this);
	EditText pinInput = null;
	
	ListView deviceList = null;
	ListView availableList = null;
	TextView statusText = null;
	ProgressBar progressBar;
	Map deviceMap;
	LoadingDialog progressDialog = null;
	byte[] lastData = null;
	String enteredPin = null;
	DeviceDatabase deviceDatabase = null;
	DeviceListAdapter deviceAdapter = null;
	ArrayList<DeviceInfo> devices = null;
	int selectedIndex = 0;
	/**
	 * Message code sent to the handler whenever a connection attempt starts; it is private and
	 * only read in this class.
	 */
	private static int connectStep = 3;
	private TextView hintText = null;
	private BroadcastReceiver gattReceiver = new BleGattStateReceiver(this);
	/**
	 * Posted 20000 ms after setScanning(true) to end the scan.
	 */
	private Runnable scanTimeoutTask = new BleStopScanRunnable(this);
	/**
	 * Posted 5000 ms after setScanning(true).
	 */
	private Runnable scanTickTask = new BleRestartScanRunnable(this);
	BluetoothAdapter.LeScanCallback leScanCallback = new BleLeScanCallback(this);
	/**
	 * Cancelled by handleResponse on any password reply and by onDeviceSelected before a saved row
	 * is processed.
	 */
	Runnable connectTimeoutTask = new BleSendStateRunnable(this);
	/**
	 * Static, so the password of the last chosen row is shared by all instances and outlives this
	 * activity.
	 */
	static String devicePassword=null;
	
	/**
	 * Dispatches on data[0] and then data[1]; the multi-byte kinds ignore replies shorter than two
	 * bytes, and unknown codes do nothing. Example: {82, 0} cancels connectTimeoutTask and sends
	 * message 4, while {82, 1} only cancels the timeout and sends nothing.
	 */
	void handleResponse(byte[] data) {
		if (data == null || data.length <= 0)
			return;
		
		switch (data[0]) {
		case 82:// 响应密码验证回馈 执行方法
			if (data.length >= 2) {
				switch (data[1]) {
				case 0:// 响应成功 执行方法
					if (handler != null) {
						handler.removeCallbacks(connectTimeoutTask);
					}

					handler.sendEmptyMessage(4);
					break;
				case 1:// 响应失败，密码不正确 执行方法
					if (handler != null) {
						handler.removeCallbacks(connectTimeoutTask);
					}
					break;
				}
			}
			break;
		case 90:// 连接断开的回馈
			if (data.length >= 2) {
				// For kind 90 the action depends on the service's connectionState as well as the
				// payload. In state 2, a data[1] of 0 resets the state to 0 and forgets the wanted
				// address, while 1 reselects the device on the UI thread. State 3 resets to 0
				// whatever data[1] holds.
				switch (KeyDiyEntryService.connectionState) {
				case 1:// 连接断开的回馈 重新连接中... 执行方法
					switch (data[1]) {
					case 2:// 回馈的是重新连接中的断开回馈
						handler.sendEmptyMessage(5);// 发送重新连接消息
						break;
					}
					break;
				case 2:// 连接断开的回馈 连接中...执行方法
					switch (data[1]) {
					case 0:// 回馈的是手动断开的连接回馈
						KeyDiyEntryService.connectionState = 0;
						userStore.setWantConnectMac(null);
						handler.sendEmptyMessage(2);
						break;
					case 1:// 回馈的是远程断开的连接
						runOnUiThread(new BleSelectDeviceRunnable(this));
						break;
					}
					break;
				case 3:// 连接断开的回馈 执行命令 执行方法
					Log.i("SettingForBle", "connect_step = 3");
					KeyDiyEntryService.connectionState = 0;// 将service连接状态更改为空闲状态
					handler.sendEmptyMessage(2);
					break;
				}
			}
			break;
		case 102:
			// Java bytes are signed (-128 to 127), so the sub-codes -94 and -18 map to messages 7
			// and 8, and 1 maps to message 6.
			if (data.length >= 2) {
				switch (data[1]) {
				case -94:// 按回馈码发送对应消息
					handler.sendEmptyMessage(7);
					break;
				case -18:
					handler.sendEmptyMessage(8);
					break;
				case 1:
					handler.sendEmptyMessage(6);
					break;
				}
			}
			break;
		}
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps, so the user must confirm or cancel.
	 * The confirm listener receives the address, and the input box is kept in pinInput so it can
	 * be read outside this method.
	 */
	private void showPinDialog(String address) {
		
		AlertDialog.Builder normalDialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);

		View view = View.inflate(this, R.layout.ble_connect_layout, null);
		normalDialog.setView(view);
	
		normalDialog.setCancelable(false);
		normalDialog.setTitle(getResources().getString(R.string.setting_pindialog_title));
		
		pinInput = (EditText) view.findViewById(R.id.connect_pwd);
		pinInput.setFocusable(true);

		normalDialog.setPositiveButton(getResources().getString(R.string.affirm),
				new BlePasswordConfirmListener(this, address));
		normalDialog.setNegativeButton(getResources().getString(R.string.cancel),
				new BleEmptyDialogListener(this));

		normalDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_ble);
		init();
		app.addActivity(this);
	}

	/**
	 * Replaces userStore with settings from a fixed preference name and creates the database and
	 * adapters. It must run before any listener or onResume touches userStore, deviceDatabase or
	 * the adapters.
	 */
	private void init() {
		userStore = new AppSettings(getApplicationContext(),
				"torrorix_keydiy_saveUser");
		deviceDatabase = new DeviceDatabase(this);
		deviceMap = new HashMap();
		progressDialog = LoadingDialog.create(this);
		backButton = (ImageView) findViewById(R.id.back);
		scanButton = (ImageView) findViewById(R.id.iv_blutoothflush);
		helpButton = (ImageView) findViewById(R.id.iv_help);
		statusText = (TextView) findViewById(R.id.tv_paired_status);
		progressBar = (ProgressBar) findViewById(R.id.iv_bluetooth_progresscircle);
		// deviceList shows the saved devices bound in onResume. availableList shows scan results
		// and handles row taps through onItemClick.
		deviceList = (ListView) findViewById(R.id.lv_paired_devices);
		availableList = (ListView) findViewById(R.id.lv_avaliable_devices);
		hintText = (TextView) findViewById(R.id.tv_paired_hint);
		backButton.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		availableAdapter = new PairedDeviceAdapter(getApplicationContext());
		deviceAdapter = new DeviceListAdapter(getApplicationContext(), this);
		availableList.setAdapter(availableAdapter);
		availableList.setOnItemClickListener(this);
		hintText.setText(Html.fromHtml(getResources().getString(
				R.string.hint_modification)));

	}

	/**
	 * Built fresh for each registration in onResume; it matches only these four custom actions.
	 */
	private IntentFilter createGattFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.torrorix.keydiyentry.ACTION_GATT_CONNECTED");
		filter.addAction("com.torrorix.keydiyentry.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.torrorix.keydiyentry.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.torrorix.keydiyentry.CharacteristicChanged");
		return filter;
	}

	@Override
	public void onDeviceSelected(int index) {
		// A pending connect timeout and the service's pending reconnect are both cancelled before
		// the tapped row is processed.
		if (handler != null) {
			handler.removeCallbacks(connectTimeoutTask);
		}
		selectedIndex = index;
		if (app != null && app.getService() != null) {
			app.getService().cancelReconnectTask();
		}
		selectDevice(index);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setScanning(false);
		finish();
		overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (handler != null) {
				handler.removeCallbacks(scanTimeoutTask);
				handler.removeCallbacks(scanTickTask);
			}
			setScanning(false);
			finish();
			overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			break;
		case R.id.iv_help:
			Intent helpIntent = new Intent();
			helpIntent.setClass(this, HelpCannotConnectActivity.class);
			startActivityForResult(helpIntent, 2);// 启动页面跳转
			overridePendingTransition(R.anim.present_left_in,
					R.anim.present_left_out);
			break;
		case R.id.iv_blutoothflush:
			// The scan button toggles. While scanning, it stops the scan and resets the icon and
			// status. Otherwise it clears old results and starts a fresh scan with a spinning
			// icon.
			if (scanning) {
				if (handler != null) {
					handler.removeCallbacks(scanTimeoutTask);
					handler.removeCallbacks(scanTickTask);
				}
				statusText.setText(getString(R.string.status_disconnected));
				scanButton.clearAnimation();
				scanButton.setImageResource(R.drawable.icon_blutoothflush);
				progressBar.setVisibility(View.INVISIBLE);
				setScanning(false);
			} else {
				statusText.setText(getString(R.string.status_scanning));
				// Both tasks are removed before setScanning(true) posts them again; without this,
				// two stop timers and two tick tasks would be queued.
				if (handler != null) {
					handler.removeCallbacks(scanTimeoutTask);
					handler.removeCallbacks(scanTickTask);
				}
				setScanning(false);// 新扫描前，先复位
				progressBar.setVisibility(View.VISIBLE);
				availableAdapter.clear();
				availableAdapter.notifyDataSetChanged();
				DeviceUtils.fitListViewHeight(availableList);

				Animation operatingAnim = AnimationUtils.loadAnimation(this,
						R.anim.rotate);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				scanButton.setImageResource(R.drawable.bluetoothflush);
				scanButton.startAnimation(operatingAnim);
				setScanning(true);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the Bluetooth enable prompt from onResume, and declining it closes
		// this screen. Request code 2 is the help screen, and its result code 2 toggles scanning
		// exactly as the scan button does.
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			finish();
		} else if (requestCode == 2 && resultCode == 2) {
			if (scanning) {
				if (handler != null) {
					handler.removeCallbacks(scanTimeoutTask);
					handler.removeCallbacks(scanTickTask);
				}
				statusText.setText(getString(R.string.status_disconnected));
				scanButton.clearAnimation();
				scanButton.setImageResource(R.drawable.icon_blutoothflush);
				progressBar.setVisibility(View.INVISIBLE);
				setScanning(false);
			} else {
				statusText.setText(getString(R.string.status_scanning));
				if (handler != null) {
					handler.removeCallbacks(scanTimeoutTask);
					handler.removeCallbacks(scanTickTask);
				}
				setScanning(false);// 新扫描前，先复位
				progressBar.setVisibility(View.VISIBLE);
				availableAdapter.clear();
				availableAdapter.notifyDataSetChanged();
				DeviceUtils.fitListViewHeight(availableList);

				Animation operatingAnim = AnimationUtils.loadAnimation(this,
						R.anim.rotate);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				scanButton.setImageResource(R.drawable.bluetoothflush);
				scanButton.startAnimation(operatingAnim);
				setScanning(true);
			}

		}
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		} else {
			progressDialog = null;
		}
		// Pending scan tasks are dropped so none runs against a destroyed activity.
		if (handler != null) {
			handler.removeCallbacks(scanTimeoutTask);
			handler.removeCallbacks(scanTickTask);
		}
		app.removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Leaving the foreground stops the scan and empties the found-device list, so the screen
		// returns idle. A failure from unregisterReceiver, such as when the receiver is not
		// registered, is swallowed.
		if (handler != null) {
			handler.removeCallbacks(scanTimeoutTask);
			handler.removeCallbacks(scanTickTask);
		}
		setScanning(false);
	
		progressBar.setVisibility(View.INVISIBLE);
		scanButton.clearAnimation();
		scanButton.setImageResource(R.drawable.icon_blutoothflush);
		availableAdapter.clear();
		availableAdapter.notifyDataSetChanged();

		DeviceUtils.fitListViewHeight(availableList);
		try {
			unregisterReceiver(gattReceiver);
		} catch (Exception e) {

		}

	}
	
	/**
	 * Starting posts the 20000 ms stop task and the 5000 ms tick task, then calls startLeScan.
	 * Stopping calls stopLeScan only if a scan is marked running. This method never removes the
	 * posted tasks itself, so callers remove them first, or a second call with true would queue
	 * each task twice.
	 */
	public void setScanning(boolean state) {
		if (state) {
			handler.postDelayed(scanTimeoutTask, 20000L);// 20秒后停止搜索
			handler.postDelayed(scanTickTask, 5000L); // 5秒循环扫描
		
			scanning = true;
			bluetoothAdapter.startLeScan(leScanCallback);
		} else if (scanning) {
			scanning = false;
		
			if (bluetoothAdapter != null && leScanCallback != null)
				bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// When Bluetooth is off, the enable prompt is started with request code 1, but the rest of
		// this method still runs, so the receiver is registered and the list is loaded anyway.
		if (!bluetoothAdapter.isEnabled()) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, 1);
		}
		
		
		registerReceiver(gattReceiver, createGattFilter());
		
		// selectedIndex is the row that DeviceUtils.indexOfAddress reports for the connected
		// device, or -1 when nothing is connected. A null result from the database becomes an
		// empty list, so devices is never null after this.
		devices = deviceDatabase.getAllDevices();
		if (devices != null) {
			deviceList.setAdapter(deviceAdapter);
			if (app.getConnected() && app.getDevice() != null) {
				selectedIndex = DeviceUtils.indexOfAddress(devices, app.getDevice().getAddress());
			} else {
				selectedIndex = -1;
			}
			deviceAdapter.setDevices(devices, selectedIndex);
			DeviceUtils.fitListViewHeight(deviceList);
		} else {
			devices = new ArrayList();
		}
	}

	/**
	 * Handles three cases: connected and verified; an address wanted but not verified; or neither.
	 * Tapping the row that is already connected or pending disconnects it and forgets the wanted
	 * address. Any other row closes the current connection and connects to that row's address.
	 */
	private void selectDevice(int index) {
		if (app.getConnected() && KeyDiyEntryService.deviceVerified) {
			// A null devices list also takes the disconnect path; the else branch therefore always
			// has a list to index.
			if (devices == null
					|| index == DeviceUtils.indexOfAddress(devices, app.getDevice().getAddress())) {
				userStore.setWantConnectMac(null);
				KeyDiyEntryService.connectionState = 0;
				app.getService().closeConnection();
				ToastUtil.show(this, getResources().getString(R.string.disconnect));
				app.setConnected(false);
				deviceAdapter.notifyDataSetChanged();
			} else {
				String address = devices.get(index)
						.getMacAddress();
				KeyDiyEntryService.connectionState = 0;
				app.getService().closeConnection();
				BluetoothDevice device = bluetoothAdapter
						.getRemoteDevice(address);
				app.setDevice(device);
				// devicePassword receives the row's stored password, which is what
				// app.setDevicePassword is given.
				devicePassword = devices.get(index)
						.getPassword();
				app.setDeviceKey(devicePassword);
				userStore.setWantConnectMac(address);
				deviceAdapter.notifyDataSetChanged();
				// The connect-step message goes out before connectionState becomes 2 and before
				// the service starts connecting, so handleResponse treats later disconnect replies
				// as belonging to this attempt.
				handler.sendEmptyMessage(connectStep);
				KeyDiyEntryService.connectionState = 2;
				app.getService().connect(address);
			}
		} else if (userStore.getWantConnectMac() != null) {
			// Here a connection was requested but not verified, so tapping the same row cancels
			// the request instead of dropping a verified link.
			if (devices != null
					&& index == DeviceUtils.indexOfAddress(devices,
							userStore.getWantConnectMac())) {
				KeyDiyEntryService.connectionState = 0;
				app.getService().closeConnection();
				userStore.setWantConnectMac(null);
				deviceAdapter.notifyDataSetChanged();
			} else {
				String address = devices.get(index)
						.getMacAddress();
				// A row without an address is skipped in this branch only; the other branches pass
				// the address straight to getRemoteDevice.
				if (address != null) {
					BluetoothDevice device = bluetoothAdapter
							.getRemoteDevice(address);
					app.setDevice(device);
					devicePassword = devices.get(index)
							.getPassword();
					app.setDeviceKey(devicePassword);
					userStore.setWantConnectMac(address);
					deviceAdapter.notifyDataSetChanged();
					handler.sendEmptyMessage(connectStep);
					KeyDiyEntryService.connectionState = 2;
					app.getService().connect(address);
				}
			}
		} else {
			// Nothing is connected or pending, so the tapped row is connected directly.
			String address = devices.get(index).getMacAddress();
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			app.setDevice(device);
			devicePassword = devices.get(index)
					.getPassword();
			app.setDeviceKey(devicePassword);
			userStore.setWantConnectMac(address);
			deviceAdapter.notifyDataSetChanged();
			handler.sendEmptyMessage(connectStep);
			KeyDiyEntryService.connectionState = 2;
			app.getService().connect(address);
		}
	}

	@Override
	public void openDeviceSettings(int index) {
		// Opens the device settings only for the row of the connected, verified device. Example:
		// with the connected device on row 2, tapping row 0 shows the disconnected toast.
		if (!(app.getConnected() && KeyDiyEntryService.deviceVerified)
				|| app.getDevice() == null || devices == null
				|| index != DeviceUtils.indexOfAddress(devices, app.getDevice().getAddress())) {
			ToastUtil.show(this, getResources().getString(R.string.disconnected));
		} else {
			Intent intent = new Intent(this, SettingForKeyDiysActivity.class);
			intent.putExtra("paired_devicename",
					devices.get(index).getDeviceName());
			intent.putExtra("paired_devicemacaddr",
					devices.get(index).getMacAddress());
			startActivity(intent);
			overridePendingTransition(R.anim.present_down_in,
					R.anim.present_up_out);
		}
	}

	@Override
	public void confirmRemove(final int index) {
		// With an empty or null list, only the adapter is refreshed with selection -1. Otherwise
		// removal waits for the confirm button handled by BleRemoveDeviceListener.
		if (devices == null || devices.size() == 0) {
			selectedIndex = -1;
			deviceAdapter.setDevices(devices, selectedIndex);
		} else {
			new AlertDialogBuilder(this)
					.builder().setMessage(getResources().getString(R.string.remove_device_hint))
					.setPositiveButton(getResources().getString(R.string.affirm),
							new BleRemoveDeviceListener(this, index))
					.setNegativeButton(getResources().getString(R.string.cancel),
							new BleEmptyClickListener(this)).show();
		}
	}

	// 选择已配对设备 执行方法
	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
		// Tapping a scan result first drops any current connection and clears the saved-list
		// selection. It then stops scanning and asks for the PIN, and app.setDevice is set before
		// the dialog opens.
		if (app.getConnected()) {
			KeyDiyEntryService.connectionState = 0;
			app.getService().closeConnection();
			deviceAdapter.setSelectedIndex(-1);
		}
		BluetoothDevice device = availableAdapter.getDevice(index);
		if (device != null) {
			if (progressBar != null) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			scanButton.clearAnimation();
			scanButton.setImageResource(R.drawable.icon_blutoothflush);
			statusText.setText(getString(R.string.status_disconnected));
			if (handler != null) {
				handler.removeCallbacks(scanTimeoutTask);
				handler.removeCallbacks(scanTickTask);
			}
			setScanning(false);
			if (device != null && device.getAddress() != null) {
				app.setDevice(device);
				showPinDialog(device.getAddress());
			}
		}
	}
}
