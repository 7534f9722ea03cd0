/*
 * Pairs a name with a byte array; getData returns the same array setData received.
 */
package com.torrorix.keydiyentry.model;

public class RawData {
	private String name = null;
	private byte[] data = null;

	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public byte[] getData() {
		return data;
	}

	
}
