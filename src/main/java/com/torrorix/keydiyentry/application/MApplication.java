/*
 * Application object that holds the app's shared Bluetooth session state: the chosen device,
 * address, PIN, device key, connection flags, and a list of open activities for a full exit. At
 * startup it configures the global image loader, then both starts and binds the background
 * service. The bound instance arrives later through the service connection callback, so getService
 * returns null until then.
 */
package com.torrorix.keydiyentry.application;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class MApplication extends Application{
	private boolean connected = false;
	private BluetoothDevice device = null;
	/**
	 * Activities register through addActivity and removeActivity, and exitAll finishes every one
	 * still listed.
	 */
	private List<Activity> activities = new LinkedList<Activity>();
	
	//服务.
	KeyDiyEntryService service = null;
	public boolean serviceBound = false;
	private String pin = null;
	private String address = null;
	private boolean ready = false;
	private String deviceKey = null;
	/**
	 * One connection object serves both bindService in onCreate and unbindService, which must be
	 * given the same instance.
	 */
	private ServiceConnection serviceConnection = new MApplicationServiceConnection(this);
	
	/**
	 * Adds the activity.
	 *
	 * @param ac the ac
	 */
	public void addActivity(Activity ac){
		activities.add(ac);
	}
	
	/**
	 * Sets the device.
	 *
	 * @param device the new device
	 */
	public void setDevice(BluetoothDevice device){
		this.device = device;
	}
	
	/**
	 * Sets the address.
	 *
	 * @param address the new address
	 */
	public void setAddress(String address){
		this.address = address;
	}
	
	/**
	 * Sets the connected.
	 *
	 * @param connected the new connected
	 */
	public void setConnected(boolean connected){
		this.connected = connected;
	}
	
	/**
	 * Gets the connected.
	 *
	 * @return the connected
	 */
	public boolean getConnected(){
		return connected;
	}
	
	/**
	 * Gets the device.
	 *
	 * @return the device
	 */
	public BluetoothDevice getDevice(){
		return device;
	}
	
	/**
	 * Removes the activity.
	 *
	 * @param ac the ac
	 */
	public void removeActivity(Activity ac){
		activities.remove(ac);
	}
	
	/**
	 * Sets the PIN typed for pairing.
	 *
	 * @param pin the new PIN
	 */
	public void setPin(String pin){
		this.pin = pin;
	}
	
	/**
	 * Sets the ready.
	 *
	 * @param ready the new ready
	 */
	public void setReady(boolean ready){
		this.ready = ready;
	}
	
	/**
	 * Sets the key of the device to connect to.
	 *
	 * @param deviceKey the device key
	 */
	public void setDeviceKey(String deviceKey){
		this.deviceKey = deviceKey;
	}
	
	/**
	 * Gets the key of the device to connect to.
	 *
	 * @return the device key
	 */
	public String getDeviceKey(){
		return deviceKey;
	}
	
	/**
	 * Gets the service.
	 *
	 * @return the service
	 */
	public KeyDiyEntryService getService(){
		return service;
	}
	
	/**
	 * Gets the address.
	 *
	 * @return the address
	 */
	public String getAddress(){
		return address;
	}
	
	/**
	 * Gets the PIN typed for pairing.
	 *
	 * @return the PIN
	 */
	public String getPin(){
		return pin;
	}
	
	/**
	 * Exit all.
	 */
	public void exitAll(){
		try {
			// Null entries are skipped. An exception ends the loop and is only logged, so
			// activities later in the list are not finished.
			for (Activity ac : activities) {
				System.out.println("exit");
				if(ac!=null){
					ac.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unbind service.
	 */
	public void unbindKeyDiyService(){
		if(serviceConnection != null){
			try {
				// unbindService throws if this connection is not bound, for example on a second
				// call. The catch then leaves both fields unchanged.
				unbindService(serviceConnection);
				// An unbind reports no disconnection, so the service is let go here.
				service = null;
				serviceBound = false;
			} catch (Exception e) {
				
			}
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("Application", "oncreate");
				// Images are cached on disk in a directory under the app's own cache location with
				// hashed file names. The memory cache uses weak references, and three threads load
				// images.
				File file = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				"Android/data/com.torrorix.keydiy");
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
						.denyCacheImageMultipleSizesInMemory()
						.memoryCache(new WeakMemoryCache())
						.writeDebugLogs().diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
						.diskCache(new UnlimitedDiskCache(file))
						.threadPoolSize(3)
						.threadPriority(3).build();
				ImageLoader.getInstance().init(config);
				
				Intent intent = new Intent(getApplicationContext(),
						KeyDiyEntryService.class);
				// Starting before binding keeps the service running after an unbind until
				// stopService is called, as the exit listener does.
				startService(intent);
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);

	}
	
}
