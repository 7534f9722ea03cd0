/*
 * Holds one row of DeviceDatabase's device table: name, MAC address, password and four skin
 * strings. Each is null until set and maps one-to-one onto a TEXT column.
 */
package com.torrorix.keydiyentry.model;

public class DeviceInfo {
	private String deviceName = null;
	/**
	 * Fills device_mac_addr, the column that every update, delete and password lookup in
	 * DeviceDatabase matches on.
	 */
	private String macAddress = null;
	private String password = null;
	/**
	 * If this is still null when written, DeviceDatabase.toContentValues sets it to "none" on this
	 * object before storing it.
	 */
	private String skinImageName = null;
	private String normalImageNames = null;
	private String pressImageNames = null;
	private String imageInfo = null;

	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getSkinImageName() {
		return skinImageName;
	}
	public void setSkinImageName(String skinImageName) {
		this.skinImageName = skinImageName;
	}
	public String getNormalImageNames() {
		return normalImageNames;
	}
	public void setNormalImageNames(String normalImageNames) {
		this.normalImageNames = normalImageNames;
	}
	public String getPressImageNames() {
		return pressImageNames;
	}
	public void setPressImageNames(String pressImageNames) {
		this.pressImageNames = pressImageNames;
	}
	public String getImageInfo() {
		return imageInfo;
	}
	public void setImageInfo(String imageInfo) {
		this.imageInfo = imageInfo;
	}


	
}
