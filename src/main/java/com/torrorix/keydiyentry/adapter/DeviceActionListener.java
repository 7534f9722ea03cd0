/*
 * Lets a saved-device row report its position for selecting, opening settings or removing.
 */
package com.torrorix.keydiyentry.adapter;

/**
 * Callbacks from a saved-device row: the row itself, its settings button and its remove button.
 */
public interface DeviceActionListener {
	void onDeviceSelected(int index);

	void openDeviceSettings(int index);

	void confirmRemove(int index);
}
