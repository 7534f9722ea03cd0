/*
 * Keeps three integer car options in a private SharedPreferences file named by the caller: auto
 * window locking, and the double-press settings for the find-car and trunk keys. Each getter
 * defaults to 0. Each setter commits at once through the single editor built in the constructor.
 */
package com.torrorix.keydiyentry.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 个人设置参数类
 */
public class CarSettings {

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * 个人设置参数
	 * @param context 上下文
	 * @param settingsFile 个人设置参数文件
	 */
	public CarSettings(Context context, String settingsFile) {
		prefs = context.getSharedPreferences(settingsFile, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * 自动锁车车窗设置
	 */
	public int getAutoLockCarWindow()
	{
		return this.prefs.getInt("autolockcar_window", 0);
	}

	/**
	 * 设置自动锁车车窗
	 * @param autolockcarWindow
	 */
	public void setAutoLockCarWindow(int autolockcarWindow)
	{
		this.editor.putInt("autolockcar_window", autolockcarWindow);
		this.editor.commit();
	}

	/**
	 * 找车按键双击设置
	 */
	public int getFindCarPressTwo()
	{
		return this.prefs.getInt("findcar_press_two", 0);
	}

	/**
	 * 设置找车按键双击
	 * @param findcarPressTwo
	 */
	public void setFindCarPressTwo(int findcarPressTwo)
	{
		this.editor.putInt("findcar_press_two", findcarPressTwo);
		this.editor.commit();
	}

	/**
	 * 后备箱按键双击设置
	 */
	public int getTrunkPressTwo()
	{
		return this.prefs.getInt("trunk_press_two", 0);
	}

	/**
	 * 设置后备箱按键双击
	 * @param trunkPressTwo
	 */
	public void setTrunkPressTwo(int trunkPressTwo)
	{
		this.editor.putInt("trunk_press_two", trunkPressTwo);
		this.editor.commit();
	}

	/**
	 * 清空所有参数
	 */
	public void clearAll()
	{
		// clear empties the whole file named in the constructor, including keys that other code
		// put under the same file name, and commit applies this. Afterwards each getter here
		// returns 0 again.
		this.editor.clear();
		this.editor.commit();
	}
}
