/*
 * Holds text fields for a name, model, serial, remark and note, two coordinates kept as strings,
 * and a float sensitivity, all through plain getters and setters.
 */
package com.torrorix.keydiyentry.model;

public class DeviceSettings {
	private String name = "";
	private String model = "";
	private String serial = "";
	private String remark = "";
	/**
	 * Latitude and longitude start at "0.000000", the same default AppSettings returns for the
	 * last coordinates. Every other text field starts empty and sensitivity starts at 0.
	 */
	private String latitude = "0.000000";
	private String longitude = "0.000000";
	private String note = "";
	private float sensitivity = 0;

	public String getName() {
		return name;
	}

	public void setSensitivity(float sensitivity) {
		this.sensitivity = sensitivity;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
	
	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	public float getSensitivity() {
		return sensitivity;
	}


	

	
}
