package com.torrorix.keydiyentry.shake;

/**
 * 摇一摇回调函数
 */
public interface ShakeCallback {

	/**
	 * 摇一摇
	 */
	void onShake();
}
