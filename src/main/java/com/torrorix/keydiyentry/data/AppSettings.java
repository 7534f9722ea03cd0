/*
 * Wraps one private SharedPreferences file, named by the caller, in typed getters and setters for
 * app-wide values. These include the version code, target MAC address, app password, shake
 * options, lock and unlock sounds, language code, skin image strings and the last latitude and
 * longitude. Each setter writes one key through the shared editor and then calls commit, so the
 * value is on disk when the setter returns. Each getter reads its key with a fixed default, so a
 * read before any write returns that default. ShakeDetector builds one of these and reads the
 * shake mode on every accepted sensor sample.
 */
package com.torrorix.keydiyentry.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 个人设置参数类
 */
public class AppSettings {

	/**
	 * Opened in private mode on the file named by the constructor; every getter reads through it.
	 */
	private SharedPreferences prefs;
	/**
	 * Created once in the constructor and reused by every setter. Each put is followed by its own
	 * commit, so no write waits for a later call.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * 个人设置参数
	 * @param context 上下文
	 * @param settingsFile 个人设置参数文件
	 */
	public AppSettings(Context context, String settingsFile) {
		prefs = context.getSharedPreferences(settingsFile, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * 应用程序版本号
	 * @return 版本号
	 */
	public int getVersionCode()
	{
		// Defaults to 1 when no version code has been stored.
		return this.prefs.getInt("kd_versioncode", 1);
	}

	/**
	 * 设置应用程序版本号
	 * @param versionCode 版本号
	 */
	public void setVersionCode(int versionCode)
	{
		this.editor.putInt("kd_versioncode", versionCode);
		this.editor.commit();
	}

	/**
	 * 设置有新版本
	 * @param hasNewVersion true/false
	 */
	public void setHasNewVersion(boolean hasNewVersion)
	{
		this.editor.putBoolean("hasNewVersion", hasNewVersion);
		this.editor.commit();
	}

	/**
	 * 设置连接设备的MAC地址
	 * @param mac 设备的MAC地址
	 */
	public void setWantConnectMac(String mac)
	{
		this.editor.putString("keydiv_wantconnectmacaddr", mac);
		this.editor.commit();
	}

	/**
	 * 首次运行
	 * @param isFirstRun true/false
	 */
	public void setFirstRun(boolean isFirstRun)
	{
		this.editor.putBoolean("isFirst",isFirstRun);
		this.editor.commit();
	}

	/**
	 * 获取连接设别的MAC地址
	 * @return 设备的MAC地址
	 */
	public String getWantConnectMac()
	{
		// Returns null until setWantConnectMac has stored an address.
		return this.prefs.getString("keydiv_wantconnectmacaddr", null);
	}

	/**
	 * 设置摇一摇模式
	 * @param mode 摇一摇模式
	 */
	public void setShakeMode(int mode)
	{
		this.editor.putInt("Shake_mode", mode);
		this.editor.commit();
	}

	/**
	 * 设置APP密码
	 * @param password
	 */
	public void setAppPassword(String password)
	{
		this.editor.putString("app_pwd", password);
		this.editor.commit();
	}

	/**
	 * 设置摇一摇检测
	 * @param isShake
	 */
	public void setShakeEnabled(boolean isShake)
	{
		this.editor.putBoolean("isShake", isShake);
		this.editor.commit();
	}

	/**
	 * 获取APP密码
	 * @return password
	 */
	public String getAppPassword()
	{
		// An empty string, not null, is returned when no password has been stored.
		return this.prefs.getString("app_pwd", "");
	}

	/**
	 * 设置上次开关门状态
	 * @param lastOpenDoorState
	 */
	public void setLastOpenDoorState(int lastOpenDoorState)
	{
		this.editor.putInt("lastopendoorstate", lastOpenDoorState);
		this.editor.commit();
	}

	/**
	 * 设置手机IMEI
	 * @param phoneImei
	 */
	public void setPhoneImei(String phoneImei)
	{
		this.editor.putString("phone_imei", phoneImei);
		this.editor.commit();
	}

	/**
	 * 设置开关门声音
	 * @param openCloseSoundState
	 */
	public void setOpenCloseSoundEnabled(boolean openCloseSoundState)
	{
		this.editor.putBoolean("open_close_soundstate", openCloseSoundState);
		this.editor.commit();
	}

	/**
	 * 获取手机IMEI
	 */
	public String getPhoneImei()
	{
		// Returns null until setPhoneImei has run.
		return this.prefs.getString("phone_imei", null);
	}

	/**
	 * 开锁声音类型
	 * @param unlockSoundType 开锁声音类型
	 */
	public void setUnlockSoundType(int unlockSoundType)
	{
		this.editor.putInt("myunlocksoundtype", unlockSoundType);
		this.editor.commit();
	}

	/**
	 * 当前语言简写
	 * @param currentShortName
	 */
	public void setCurrentShortName(String currentShortName)
	{
		this.editor.putString("currentShortName", currentShortName);
		this.editor.commit();
	}

	/**
	 * 获取当前语言简写
	 */
	public String getCurrentShortName()
	{
		// Defaults to "CN" when no language code has been stored.
		return this.prefs.getString("currentShortName", "CN");

	}

	/**
	 * 关锁声音类型
	 * @param lockSoundType 关锁声音类型
	 */
	public void setLockSoundType(int lockSoundType)
	{
		this.editor.putInt("mylocksoundtype", lockSoundType);
		this.editor.commit();
	}

	/**
	 * 设置所有图片的URL
	 */
	public void setImageUrls(String urls)
	{
		this.editor.putString("imageUrlsData", urls);
		this.editor.commit();
	}

	/**
	 * 最后选择的皮肤名称
	 */
	public String getImageName()
	{
		// Defaults to "none", the same marker that DeviceDatabase.toContentValues writes for a
		// device with no skin name.
		return this.prefs.getString("imageNameData", "none");
	}

	/**
	 * 设置最后选择的皮肤名称
	 * @param imageName
	 */
	public void setImageName(String imageName)
	{
		this.editor.putString("imageNameData", imageName);
		this.editor.commit();
	}

	/**
	 * 最后选择的皮肤详细信息
	 */
	public String getImageInfo()
	{
		return this.prefs.getString("imageInforData", null);
	}

	/**
	 * 设置最后选择的皮肤详细信息
	 * @param imageInfo
	 */
	public void setImageInfo(String imageInfo)
	{
		this.editor.putString("imageInforData", imageInfo);
		this.editor.commit();
	}

	/**
	 * 最后选择的皮肤按钮正常图片名称
	 */
	public String getAllNormalImageName()
	{
		return this.prefs.getString("allnormalimagenamedata", null);
	}

	/**
	 * 设置最后选择的皮肤按钮正常图片名称
	 * @param allnormalImageName
	 */
	public void setAllNormalImageName(String allnormalImageName)
	{
		this.editor.putString("allnormalimagenamedata", allnormalImageName);
		this.editor.commit();
	}

	/**
	 * 最后选择的皮肤按钮按下图片名称
	 */
	public String getAllPressImageName()
	{
		return this.prefs.getString("allPressImageNameData", null);
	}

	/**
	 * 设置最后选择的皮肤按钮按下图片名称
	 * @param allPressImageName
	 */
	public void setAllPressImageName(String allPressImageName)
	{
		this.editor.putString("allPressImageNameData", allPressImageName);
		this.editor.commit();
	}

	/**
	 * 最后保存的客服中心数据
	 */
	public String getSupportCenter()
	{
		return this.prefs.getString("supportCenterData", null);
	}

	/**
	 * 设置客服中心数据
	 * @param supportCenter
	 */
	public void setSupportCenter(String supportCenter)
	{
		this.editor.putString("supportCenterData", supportCenter);
		this.editor.commit();
	}

	/**
	 * 开锁声音的名称
	 * @param unlockSoundName 开锁声音的名称
	 */
	public void setUnlockSoundName(String unlockSoundName)
	{
		this.editor.putString("myunlocksoundname", unlockSoundName);
		this.editor.commit();
	}

	/**
	 * 获取摇一摇检测
	 * @return true/false
	 */
	public boolean isShake()
	{
		// Reads the same "isShake" key that setShakeEnabled writes, and is false until that setter
		// stores true.
		return this.prefs.getBoolean("isShake", false);
	}

	/**
	 * 获取摇一摇模式
	 * @return 摇一摇模式
	 */
	public int getShakeMode()
	{
		// Defaults to 0. ShakeDetector reacts only when this returns 1, so shaking does nothing
		// until mode 1 is stored.
		return this.prefs.getInt("Shake_mode", 0);
	}

	/**
	 * 关锁声音的名称
	 * @param lockSoundName 关锁声音的名称
	 */
	public void setLockSoundName(String lockSoundName)
	{
		this.editor.putString("mylocksoundname", lockSoundName);
		this.editor.commit();
	}

	/**
	 * 上次开关门状态
	 * @return 上次开关门状态
	 */
	public int getLastOpenDoorState()
	{
		return this.prefs.getInt("lastopendoorstate", 0);
	}

	/**
	 * 设置制造商
	 * @param manufacturer
	 */
	public void setManufacturer(String manufacturer)
	{
		this.editor.putString("manufacturer", manufacturer);
		this.editor.commit();
	}

	/**
	 * 设置主界面标题
	 * @param mainTitle
	 */
	public void setMainTitle(String mainTitle)
	{
		this.editor.putString("keydiy_maintitle", mainTitle);
		this.editor.commit();
	}

	/**
	 * 开关门声音
	 */
	public boolean isOpenCloseSoundEnabled( )
	{
		// Unlike the other flags, this defaults to true, so it reports sounds as on until false is
		// stored.
		return this.prefs.getBoolean("open_close_soundstate", true);
	}

	/**
	 * 开锁声音的类型 获取
	 * @return int 开锁声音的类型
	 */
	public int getUnlockSoundType( )
	{
		// Defaults to 1, as getLockSoundType does for the lock sound.
		return this.prefs.getInt("myunlocksoundtype", 1);
	}

	/**
	 * 设置最后纬度
	 * @param lastlat 纬度
	 */
	public void setLastLat(String lastlat)
	{
		this.editor.putString("lastlat", lastlat);
		this.editor.commit();
	}

	/**
	 * 关锁声音的类型 获取
	 * @return 关锁声音的类型
	 */
	public int getLockSoundType( )
	{
		return this.prefs.getInt("mylocksoundtype", 1);
	}

	/**
	 * 设置最后经度
	 * @param lastlng 经度
	 */
	public void setLastLng(String lastlng)
	{
		this.editor.putString("lastlng", lastlng);
		this.editor.commit();
	}

	/**
	 * 开锁声音名称
	 * @return 开锁声音名称
	 */
	public String getUnlockSoundName( )
	{
		// Falls back to the fixed name keydiy_unlock.amr when none is stored; getLockSoundName
		// falls back to keydiy_lock.amr in the same way.
		return this.prefs.getString("myunlocksoundname", "keydiy_unlock.amr");
	}

	/**
	 * 关锁声音的名称 获取
	 * @return 关锁声音的名称
	 */
	public String getLockSoundName( )
	{
		return this.prefs.getString("mylocksoundname", "keydiy_lock.amr");
	}

	/**
	 * 获取制造商
	 */
	public String getManufacturer( )
	{
		return this.prefs.getString("manufacturer", "");
	}

	/**
	 * 获取主界面标题
	 */
	public String getMainTitle( )
	{
		return this.prefs.getString("keydiy_maintitle", "");
	}

	/**
	 * 最后纬度
	 * @return 纬度
	 */
	public String getLastLat( )
	{
		// Coordinates are kept as strings, so no parsing or rounding happens here. "0.000000" is
		// returned until setLastLat runs, which matches DeviceSettings' starting latitude.
		return this.prefs.getString("lastlat", "0.000000");
	}

	/**
	 * 最后经度
	 * @return 经度
	 */
	public String getLastLng( )
	{
		return this.prefs.getString("lastlng", "0.000000");
	}
}
