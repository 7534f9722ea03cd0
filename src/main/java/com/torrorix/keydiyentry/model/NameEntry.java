/*
 * Pairs a name with a value, both null at construction.
 */
package com.torrorix.keydiyentry.model;

public class NameEntry {
	private String name = null;
	private String value = null;

	
	public String getName() {
		return name;
	}

}
