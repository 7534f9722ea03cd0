/*
 * Drives a firmware transfer to the connected device over the OAD GATT service. init reads the
 * version and image URL extras, registers gattReceiver, looks up the header and data
 * characteristics and turns on notifications for the header one. loadFirmware fills firmwareBuffer
 * and derives header and the block counts. startInstall writes the header and starts a Timer that
 * runs FwUpdateTimerTask every 110 ms, and sendNextPacket sends one 18-byte block per call,
 * keeping its place in progress. Finish, click and file errors go as messages to FwUpdateHandler,
 * and isInstalling gates the back key, the back button and the action button's label.
 */
package com.torrorix.keydiyentry.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.util.BleUuids;
import com.torrorix.keydiyentry.util.DeviceUtils;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.view.HorizontalProgressBarWithNumber;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class FwUpdateActivity extends BluetoothConnectActivity implements View.OnClickListener {

	private ImageView backImage = null;
	private Button actionButton = null;
	/**
	 * Set true by startInstall and cleared when the transfer ends, a full-block write fails, or
	 * the install is cancelled. While it is true, leaving the screen is refused and the action
	 * button reads as cancel.
	 */
	boolean isInstalling = false;	
	private TextView currentVersionText = null;
	private TextView newVersionText = null;
	TextView statusText = null;
	private HorizontalProgressBarWithNumber progressBar = null;
	
	
	BluetoothGattService service;
	BluetoothGattCharacteristic installCharacteristic = null;
	BluetoothGattCharacteristic deliveryCharacteristic = null;
	
	private final static String TAG = "FwUpdateActivity";
	/**
	 * Holds the whole image, at most 0x40000 bytes; loadFirmware stops reading once the buffer is
	 * full.
	 */
	private final byte[] firmwareBuffer = new byte[0x40000];
	/**
	 * Two block-index bytes followed by 16 data bytes, reused for every block.
	 */
	private final byte[] packetBuffer = new byte[18];

	private String currentVersion = "";
	private String newVersion = "";
	private String forcible = "";
	String url_Img_a = "";
	String url_Img_b = "";
	
	/**
	 * Message codes posted to handler; what each one triggers is decided in FwUpdateHandler.
	 */
	protected static final int MSG_INSTALL_FINISH = 4;
	protected static final int MSG_INSTALL_CLICK = 7;
	protected static final int MSG_FILE_OPEN_FAIL = 9;
	
	Handler handler = new FwUpdateHandler(this);

	private void init() {
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			currentVersion = extras.getString("current_version");
			newVersion = extras.getString("newFirmwareVersion");
			forcible = extras.getString("forcible");
			url_Img_a = extras.getString("newURL_Image_A");
			url_Img_b = extras.getString("newURL_Image_B");
		}
		
		backImage = (ImageView) findViewById(R.id.btn_back_header);
		actionButton = (Button) findViewById(R.id.btn_go_install);
		currentVersionText = (TextView)findViewById(R.id.fw_current_version);
		newVersionText = (TextView)findViewById(R.id.fw_new_version);
		statusText = (TextView)findViewById(R.id.fw_status);
		progressBar = (HorizontalProgressBarWithNumber)findViewById(R.id.pb);
		
		backImage.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		
		currentVersionText.setText(currentVersion+"");
		newVersionText.setText(newVersion+"");
		
		// Registered before the connection checks, so broadcasts still arrive when the lookups
		// below fail; onDestroy unregisters it.
		registerReceiver(gattReceiver, buildIntentFilter());
		
		if(app == null || !app.getConnected()){
			ToastUtil.show(this, getResources().getString(R.string.bt_unconnect));
		}else if(app.getService() != null){

			// service stays null when the device is not connected or lacks this UUID, and onClick
			// then refuses to start an install.
			service = app.getService().getServiceByUuid(BleUuids.OAD_SERVICE_UUID);
			//查找服务X
			
			if(service==null){
				ToastUtil.show(this, getResources().getString(R.string.no_gatt_service));
			}else{
				installCharacteristic = service.getCharacteristic(UUID.fromString(BleUuids.OAD_HEADER_UUID));
				deliveryCharacteristic = service.getCharacteristic(UUID.fromString(BleUuids.OAD_DATA_UUID));

				if(installCharacteristic==null || deliveryCharacteristic==null){
					ToastUtil.show(this, getResources().getString(R.string.no_gatt_service));
				}else{
					
					// Data blocks go out as write-without-response; the header characteristic
					// keeps its default write type.
					deliveryCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

					if(app == null || !app.getConnected()){
						ToastUtil.show(this, getResources().getString(R.string.bt_unconnect));
					}else{
						if(installCharacteristic!=null){
							// Notifications are turned on only for the header characteristic, not
							// the data one.
							app.getService().setNotification(installCharacteristic, true);
						} 
					}
				} 
			}
		}
	}
	
	final void downloadFirmware(String url){
		// Runs FirmwareDownloadRunnable, given this activity and the url, on a new thread so the
		// caller returns at once.
		Thread downloadThread = new Thread(new FirmwareDownloadRunnable(this, url)); 
	    downloadThread.start();
	}
	
	/**
	 * When fromAssets is true, url is read as an asset path; otherwise it is read as a file path. On
	 * IOException this posts MSG_FILE_OPEN_FAIL and returns false, and header is left unchanged.
	 */
	final boolean loadFirmware(String url, boolean fromAssets){
		InputStream	is = null;
		try{
			if(fromAssets){
				is = getAssets().open(url);  
			}else{
				File 				file	=new File(url);   
				is = new FileInputStream(file);
			} 
			// One read may return fewer bytes than the file holds, so reads go on until the end.
			int n;
			// Reset first so a second load does not add to the previous file's length.
			fileLength = 0;
			while ((n = is.read(firmwareBuffer, fileLength, firmwareBuffer.length - fileLength)) > 0) {
				fileLength += n;
			}
			is.close();
		}
		catch (IOException e) {
			System.out.println("File open failed: " + url + "\n");
			handler.sendEmptyMessage(MSG_FILE_OPEN_FAIL);
			return false;
		}
		
		// The major version is built from bytes 5 and 4 and the minor version from bytes 7 and 6,
		// each passed in that order to buildUint16. Bytes 8 to 11 are then copied into
		// header.buffer.
		header.majorVersion = DeviceUtils.buildUint16(firmwareBuffer[5], firmwareBuffer[4]);//主版本号
		header.minorVersion = DeviceUtils.buildUint16(firmwareBuffer[7], firmwareBuffer[6]);//次版本号
		// An odd major version picks image 'B' and an even one picks 'A'; for example majorVersion
		// 3 gives 'B' and 2 gives 'A'.
		header.type = ((header.majorVersion & 1) == 1)?'B':'A';//索引
		System.arraycopy(firmwareBuffer, 8, header.buffer, 0, 4);
		//1.分包个数 2.剩余长度
		packetCount = fileLength / 16;
		remainderBytes = fileLength % 16;
		
		Log.i(TAG, "ota_explode_number:"+packetCount+",leave:"+remainderBytes);//向下取整
		return true;
	}
	
	final void startInstall(){
		finished = false;
		isInstalling = true;
		updateButtonText();
		
		// Only bytes 0 to 7 are filled (major version, minor version, then the 4 header.buffer
		// bytes); bytes 8 to 11 stay zero.
		byte[] headerBytes = new byte[12];
		
		headerBytes [0] = DeviceUtils.highByte(header.majorVersion);
		headerBytes [1] = DeviceUtils.lowByte(header.majorVersion);
		
		headerBytes [2] = DeviceUtils.highByte(header.minorVersion);
		headerBytes [3] = DeviceUtils.lowByte(header.minorVersion);
		
		System.arraycopy(header.buffer, 0, headerBytes, 4, 4);
		
		// If the characteristic or the service is missing, the header write is skipped, but the
		// timer below still starts.
		if(installCharacteristic!=null){
			installCharacteristic.setValue(headerBytes);
			if(app == null || app.getService() == null){
			}else{
				app.getService().writeCharacteristic(installCharacteristic);
			}
			
		}
		progress.reset();
		
		// A new Timer is made on each start; cancelInstall and onDestroy cancel it.
		timer = new Timer();
		timerTask = new FwUpdateTimerTask(this);
		// The first run comes with no delay and then every 110 ms at a fixed rate, on the Timer's
		// own thread rather than the UI thread.
		timer.scheduleAtFixedRate(timerTask, 0, 110);//每0.11秒发一次
	}
	
	/**
	 * Sends one block per call. blockIndex and position advance only after a successful write, and
	 * a failed full-packet write clears isInstalling. Full blocks are numbered 0..packetCount-1,
	 * and the tail, if any, goes as block packetCount.
	 */
	final void sendNextPacket(){
		int blockIndex = progress.blockIndex;// 1.当前包(号)
		// Example with packetCount 62: blockIndex 0 copies bytes 0 to 15, blockIndex 61 copies
		// bytes 976 to 991, and blockIndex 62 falls through to the tail branch.
		if(blockIndex < packetCount)
		{
			packetBuffer[0] = DeviceUtils.highByte(blockIndex);		//高8bit
			packetBuffer[1] = DeviceUtils.lowByte(blockIndex);			//低8bit
			// position is this block's byte offset and grows by 16 with each successful write, so
			// it stays equal to blockIndex × 16.
			System.arraycopy(firmwareBuffer, progress.position, packetBuffer, 2, 16);
			
			boolean	status = false;
			if(deliveryCharacteristic == null){
			}else{
				deliveryCharacteristic.setValue(packetBuffer);
				status = app.getService().writeCharacteristic(deliveryCharacteristic);
			}
			
			if(status) {
				progress.blockIndex++;
				progress.position += 16;
				if(packetCount != 0){
					// Percent of full blocks sent, by integer division: 31 of 62 blocks shows 50.
					progressBar.setProgress(progress.blockIndex * 100 / packetCount);
				}
			}
			else
				isInstalling = false;
		}else if(remainderBytes > 0){
			Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>0");
			packetBuffer[0] = DeviceUtils.highByte(blockIndex);
			packetBuffer[1] = DeviceUtils.lowByte(blockIndex);
			// Only remainderBytes data bytes are copied; the rest of the 18-byte packet is padded
			// with 0xFF, as erased flash reads.
			System.arraycopy(firmwareBuffer, fileLength-remainderBytes, packetBuffer, 2, remainderBytes);
			Arrays.fill(packetBuffer, 2 + remainderBytes, packetBuffer.length, (byte) 0xFF);
			boolean status = false;
			if(deliveryCharacteristic == null){
			}else{
				deliveryCharacteristic.setValue(packetBuffer);
				status = app.getService().writeCharacteristic(deliveryCharacteristic);
			}
			
			// On a failed tail write nothing changes, so isInstalling stays true and the next call
			// sends the tail again.
			if(status) {
				progressBar.setProgress(100);
				handler.sendEmptyMessage(MSG_INSTALL_FINISH);
				isInstalling = false;
			}else{
			}
			
		}else{
			// Reached when the file length is an exact multiple of 16; for example 1024 bytes
			// gives 64 blocks and no tail, so completion is reported once blockIndex reaches 64.
			Log.i(TAG, "========================0");
			isInstalling = false;
			progressBar.setProgress(100);
			handler.sendEmptyMessage(MSG_INSTALL_FINISH);
		}
	}
	
	final void cancelInstall(){
		// With every count at zero, a later sendNextPacket would go straight to the finish branch,
		// so loadFirmware has to run again before the next startInstall.
		fileLength = packetCount = remainderBytes = 0;

		// Both the Timer and its task are cancelled and cleared so no more ticks run after a
		// cancel.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
		isInstalling = false;
		statusText.setText("N/A");
		progressBar.setProgress(0);
		updateButtonText();
	}
	
	private Timer timer = null;
	private TimerTask timerTask = null;

	/**
	 * Filled by loadFirmware from the file's bytes and sent to the device by startInstall.
	 */
	FwInfo header = new FwInfo(this);
	FwInfo deviceHeader = new FwInfo(this);
	int packetCount = 0;
	private int remainderBytes = 0;
	int fileLength = 0;
	boolean finished = false;
	TransferState progress = new TransferState(this);
	Character lastImageType = null;

	/**
	 * Called after isInstalling changes, so the button offers cancel during a transfer and install
	 * otherwise.
	 */
	final void updateButtonText(){
		if(isInstalling){
			actionButton.setText(getResources().getString(R.string.cancel));
		}else{
			actionButton.setText(getResources().getString(R.string.go_install));
		}
	}

	private IntentFilter buildIntentFilter() {

		IntentFilter 			intentFilter=new IntentFilter();
		intentFilter.addAction("com.torrorix.keydiyentry.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.torrorix.keydiyentry.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.torrorix.keydiyentry.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.torrorix.keydiyentry._noti_success_oad");
		intentFilter.addAction("com.torrorix.keydiyentry.CharacteristicChanged");
		intentFilter.addAction("com.torrorix.keydiyentry.Changed.oad");
		intentFilter.addAction("com.torrorix.keydiyentry.keeplongconnect");
		return intentFilter;
	}
	
	BroadcastReceiver gattReceiver = new FwUpdateReceiver(this);
	
	@Override
	public void onBackPressed() {
		// The back key is refused with a notice while a transfer runs, so the screen cannot close
		// partway through.
		if(isInstalling){
			ToastUtil.show(this, getResources().getString(R.string.uninstalling));
		}else{
			super.onBackPressed();
			setResult(RESULT_CANCELED, new Intent());
			finish();
			overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_back_header: 
			if(isInstalling){
				ToastUtil.show(this, getResources().getString(R.string.uninstalling));
			}else{
				setResult(RESULT_CANCELED, new Intent());
				finish();
				overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			}
			break;
		case R.id.btn_go_install:
			
			if(service == null){
				ToastUtil.show(this, getResources().getString(R.string.no_gatt_service));
			}else{
				// One button both starts and cancels: a running transfer is cancelled here, and
				// otherwise the start is posted to handler as MSG_INSTALL_CLICK.
				if(isInstalling)
					cancelInstall();
				else
					handler.sendEmptyMessage(MSG_INSTALL_CLICK);
			}
			
			
			break;
		default: 
			break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is shown, so the device does not sleep during a
        // transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// This has to come before setContentView, because Android rejects window features that are
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fw_update);
        
        init();
		
		if(app != null){
			app.addActivity(this);
		}
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		isInstalling = false;
		
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
		
		// Wrapped so that an exception from unregistering cannot stop the rest of the teardown.
		try{unregisterReceiver(gattReceiver);}catch (Exception e) {	}
		
		if(handler!=null){
			// Drops any pending post of timeoutTask so it cannot run after the screen is
			// destroyed.
			handler.removeCallbacks(timeoutTask);
		}
		if(app != null){
			app.removeActivity(this);
		}
		
	}
    
    @Override
    protected void onPause() {
            super.onPause();
            MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
            super.onResume();
            MobclickAgent.onResume(this);
    }

    int timeout = 10000;
    /**
     * Built with this activity; onDestroy removes any pending post of it from handler.
     */
    Runnable timeoutTask = new FwUpdateDelayRunnable(this);
}
