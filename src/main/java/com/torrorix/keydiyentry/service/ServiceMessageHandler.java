/*
 * Runs the service's work on a Handler, keyed by message code. The GATT callback posts 11, 13 and
 * 15, the screen receiver posts -1, 16 and 17, and the reconnect task posts 14. Codes 1 to 12, 15
 * and 18 mostly show a toast from a string resource. Codes 7, 10, 13, 14, 0 and -1 close or reopen
 * the link depending on the static connectionState. Codes 16 and 17 write commands only to a
 * verified, connected device, and 9 stops the packet timer. Once started, code 0 reposts itself
 * every 33 s.
 */
package com.torrorix.keydiyentry.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrorix.keydiyentry.data.CarSettings;
import com.torrorix.keydiyentry.util.Commands;
import com.torrorix.keydiyentry.util.DeviceUtils;
import com.torrorix.keydiyentry.util.ToastUtil;

import java.lang.ref.WeakReference;

class ServiceMessageHandler extends Handler{
	WeakReference<KeyDiyEntryService> serviceRef;
	KeyDiyEntryService service=null;
	public ServiceMessageHandler(KeyDiyEntryService service){
		this.serviceRef=new WeakReference<KeyDiyEntryService>(service);
		this.service=serviceRef.get();
	}
@Override
		public void handleMessage(Message msg) {
	super.handleMessage(msg);
			switch (msg.what){
				case 1:
					KeyDiyEntryService.deviceVerified = true;
					ToastUtil.show(service.getApplicationContext(),
							service.getResources().getString(2131296496));
					service.sendBroadcastAction("com.torrorix.keydiyentry.keeplongconnect");
					// Shake mode 5 sends message 16 right after verification, so a command goes
					// out on connect without any screen change.
					if(service.userSettings.isShake()&&service.userSettings.getShakeMode()==5){
						service. handler.sendEmptyMessage(16);
					}
					break;
				case 3:
					// Cases 3, 5 and 12 show a toast only when DeviceUtils.isPromptEnabled allows
					// it. Cases 2, 4, 6, 8, 15 and 18 always show one.
					if (DeviceUtils.isPromptEnabled(service)) {
						ToastUtil.show(service.getApplicationContext(), service.getResources().getString(2131296498));
					}
					break;
				case 5:
					if (DeviceUtils.isPromptEnabled(service)) {
						ToastUtil.show(service.getApplicationContext(), service.getResources().getString(2131296502));
					}
					break;
				case 12:
					if (DeviceUtils.isPromptEnabled(service)) {
						ToastUtil.show(service.getApplicationContext(), service.getResources().getString(2131296517));
					}
					break;
				case 2:
					ToastUtil.show(service.getApplicationContext(), service.getResources().getString(2131296503));
					break;
				case 4:
					ToastUtil.show(service.getApplicationContext(), service.getResources().getString(2131296501));
					break;
				case 6:
					ToastUtil.show(service.getApplicationContext(), service.getResources().getString(2131296500));
					break;
				case 7:
					ToastUtil.show( service.getApplicationContext(), service.getResources().getString(2131296499));
					// Closes the current link and reconnects to the same device with
					// connectionState 2. It also records the device's address as the wanted one,
					// which cases 14 and -1 check later.
					service.closeConnection();

					if (service.application.getDevice() != null) {
						KeyDiyEntryService.connectionState = 2;
						service.userSettings.setWantConnectMac(service.application.getDevice().getAddress());
						service.connect(service.application.getDevice().getAddress());
					}
					break;

				case 8:
					ToastUtil.show(service.getApplicationContext(), service.getResources().getString(2131296503));
					break;
				case 18:
					ToastUtil.show(service.getApplicationContext(), service.getResources().getString(2131296504));
					break;
				case 9:
					// A cancelled java.util.Timer or TimerTask cannot be scheduled again, so both
					// are set to null so that fresh ones get made.
					if (service.timer != null) {
						service.timer.cancel();
						service.timer = null;
					}
					if (service.timerTask != null) {
						service.timerTask.cancel();
						service.timerTask = null;
					}
					break;
				case 10:
					ToastUtil.show(service.getApplicationContext(), service.getResources().getString(2131296513));
					// State 0 keeps case 13 from reconnecting on the coming disconnect. Instead,
					// the reconnect task is posted to run in 40 s.
					KeyDiyEntryService.connectionState = 0;
					service. closeConnection();
					if(service.handler!=null){
						// Removing any queued copy first means repeated code 10 messages do not
						// stack several delayed reconnects.
						service.handler.removeCallbacks(service. reconnectTask);
					}
					service. handler.postDelayed(service.reconnectTask, 40000);

					break;
				case 11:
					ToastUtil.show( service.getApplicationContext(), service.getResources().getString(2131296526));
					break;

				case 16:
					// Commands go out only while connected and after message 1 set deviceVerified,
					// which a disconnect clears.
					if(service.application.getConnected()&&KeyDiyEntryService.deviceVerified) {
						service.pendingPress = true;
						service.writeData(Commands.commandOne);
					}
					break;
				case 17:
					if(service.application.getConnected()&&KeyDiyEntryService.deviceVerified) {
						CarSettings carInfo=null;
						if(service.application.getDevice()!=null&&service.application.getDevice().getAddress()!=null){
							carInfo =new CarSettings(service,service.application.getDevice().getAddress());

						}
						// Without a device there is no car setting to pick by, and nothing is sent.
						if(carInfo==null){
							break;
						}
						// A value of 1 writes commandTwo, and any other value writes commandThree.
						int  curState=carInfo.getAutoLockCarWindow();
						//关锁
						if(curState==1){
							service.writeData(Commands.commandTwo);
						}else{
							//关 窗
							service.writeData(Commands.commandThree);
						}

					}
					break;
				case 15:
					ToastUtil.show( service, service.getResources().getString(2131296525));
					break;

				case 14:
					if(!service.application.getConnected()&&service.application.getDevice()!=null) {
						String address = service.application.getDevice().getAddress();
						if (address != null&&service.userSettings.getWantConnectMac()!=null) {
							// Reconnects only when the current device is the wanted one, ignoring
							// letter case. It sets connectionState back to 2 so that later
							// disconnects reconnect again.
							if (address.equalsIgnoreCase(service.userSettings.getWantConnectMac())) {
								KeyDiyEntryService.connectionState = 2;
								Log.i("KeyDiyEntryService", "45s后重连");
								if(service.bluetoothAdapter.isEnabled()) {
									service.connect(address);
								}
							}
						}
					}
					break;

				//断开连接后重连
				case 13:
					// Runs after every GATT disconnect. pressCount restarts at 0, and shake
					// detection stops when shake is on, before any reconnect attempt.
					KeyDiyEntryService.pressCount=0;
					if(service.userSettings.isShake()) {
						service. stopShakeDetection();}
					// Only state 2 reconnects here. State 0, set by case 10, leaves the reconnect
					// to the delayed case 14.
					if(KeyDiyEntryService.connectionState==2) {
						if (!service.application.getConnected() && service.application.getDevice() != null) {
							String address = service.application.getDevice().getAddress();
							if (address != null) {
								if(service.bluetoothAdapter.isEnabled()) {
									Log.i("KeyDiyEntryService", "connect after disconnect");
									service.connect(address);
								}
							}
						}
					}
					break;

				//每33秒检查连接
				case 0:
					Log.i("KeyDiyEntryService", "33s check");
					if(!service.application.getConnected()&&service.bluetoothAdapter!=null
							&&KeyDiyEntryService.connectionState==2) {
						if (service.application.getDevice() != null) {
							String address = service.application.getDevice().getAddress();
							if (address != null) {
								// scanTarget is the address that ScanStopTask connects to when it
								// ends the scan.
								service.scanTarget = address;
								KeyDiyEntryService.connectionState = 2;
								service.application.setDevice(service.bluetoothAdapter.getRemoteDevice(address));

								// A missing device key is filled in from the database, looked up
								// by address, before the scan starts.
								if(service.application.getDeviceKey()==null) {
									String  key=service.database.getPasswordByMac(address);
									service.application.setDeviceKey(key);
								}
								if(service.bluetoothAdapter.isEnabled()) {
									service.scanDevices(true, address);
								}
							}
						}
					}
					// Reposted on every run, whatever the checks found, so the 33 s check repeats
					// until these messages are removed.
					service. handler.sendEmptyMessageDelayed(0, 33000);
					break;
				case -1:
					Log.i("KeyDiyEntryService", "screen on  check");
					if(!service.application.getConnected()&&service.bluetoothAdapter!=null
							&&KeyDiyEntryService.connectionState==2) {

						// With no current device, one is built from the wanted address in
						// userSettings. Unlike case 0, this case connects directly without a scan.
						if(service.application.getDevice()==null){
							service.application.setDevice(service.bluetoothAdapter.getRemoteDevice(service.userSettings.getWantConnectMac()));
						}

						if (service.application.getDevice() != null) {
							String address = service.application.getDevice().getAddress();
							if (address != null) {
								KeyDiyEntryService.connectionState = 2;

								if(service.application.getDeviceKey() == null) {
									String key = service.database.getPasswordByMac(address);
									service.application.setDeviceKey(key);
								}
								if(service.bluetoothAdapter.isEnabled()) {
									service.connect(address);
								}
							}
						}
					}
					break;
				default:
					break;
			}
		}
	}
