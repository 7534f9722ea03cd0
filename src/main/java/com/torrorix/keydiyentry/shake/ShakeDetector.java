/*
 * Listens to the default accelerometer and calls the callback when the reading changes fast enough
 * between accepted samples. register looks up the sensor and starts delivery, onSensorChanged
 * turns each sample arriving more than 70 ms after the last accepted one into a speed, and
 * unregister stops delivery. The shake mode is read from stored settings on every accepted sample,
 * so a change of mode takes effect without registering again.
 */
package com.torrorix.keydiyentry.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.torrorix.keydiyentry.data.AppSettings;

import java.util.ArrayList;

/**
 * 摇一摇类
 */
public class ShakeDetector implements SensorEventListener {

	private ArrayList samples = new ArrayList();
	private ArrayList history = new ArrayList();
	private boolean registered = false;
	private int shakeCount = 0;
	private int eventCount = 0;
	private AppSettings settings = null;
	private int selectedIndex = -1;
	private boolean paused = false;

	private SensorManager sensorManager;
	private Sensor accelerometer;
	/**
	 * The previous accepted reading starts at 0 on every axis, so the first accepted sample's
	 * delta is its whole reading.
	 */
	private float lastX;
	private float lastY;
	private float lastZ;

	private long lastUpdateTime;
	private Context context = null;

	private ShakeCallback callback;

	/**
	 * 此类的构造函数
	 * @param context 上下文
	 * @param shakeCallback 回调函数
	 */
	public ShakeDetector(Context context, ShakeCallback shakeCallback) {

		this.context = context;
		callback = shakeCallback;
		// The shake mode is read from the settings file "torrorix_keydiy_saveUser" through the
		// application context.
		settings = new AppSettings(context.getApplicationContext(), "torrorix_keydiy_saveUser");
	}

	/**
	 * 开始检测
	 */
	public void register() {
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

		if(sensorManager !=null)
		{
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if(accelerometer !=null)
		{
			// When getDefaultSensor finds no accelerometer, no listener is registered and onShake
			// is never called.
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * 停止摇一摇
	 */
	public void unregister() {
		if(sensorManager !=null)
		{
			try{
				sensorManager.unregisterListener(this);
			}catch(Exception e)
			{
				Log.i("ShakeListener", "stop error");
			}

			// Clearing the manager makes a second unregister a no-op. register must be called again
			// to resume.
			sensorManager =null;
		}
	}

	/**
	 * 传感器精度改变
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	/**
	 * 传感器值改变
	 */
	public void onSensorChanged(SensorEvent event) {

		// Samples 70 ms or less after the last accepted one are dropped entirely, so the last
		// readings and lastUpdateTime always describe the last accepted sample. lastUpdateTime
		// starts at 0, so the first sample always passes, with a huge interval and a near-zero
		// speed.
		long curTime = System.currentTimeMillis();
		// 每70毫秒检测一次
		if ((curTime - lastUpdateTime) > 70) {
			long timeInterval = curTime - lastUpdateTime;
			lastUpdateTime = curTime;

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;

			lastX = x;
			lastY = y;
			lastZ = z;
			
			if(settings !=null)
			{
				// Only mode 1 computes a speed; any other mode, including the default 0, ignores
				// the sample.
				switch (settings.getShakeMode()) {
				case 1:
					// The magnitude of the change is divided by the interval in milliseconds and
					// scaled by 10000. A change of 30 over 75 ms gives 30 / 75 * 10000 = 4000,
					// which reaches 3800 and fires; the same change over 100 ms gives 3000 and
					// does not.
					double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000.0;

					// 达到速度阀值，发出提示
					if (speed >= 3800.0) {
						if (callback != null) {
							callback.onShake();
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
