package com.torrorix.keydiyentry.activity;

/**
 * Holds the image header read from the device: major and minor version, an image type of A or B
 * taken from the lowest bit of the major version, a block size and a four-byte buffer.
 */
class FwInfo {
	short majorVersion;
	short minorVersion;
	Character type;
	short blockSize;
	byte[] buffer;

	final FwUpdateActivity activity;

	FwInfo(FwUpdateActivity activity) {
		this.activity = activity;
		this.buffer = new byte[4];
	}
}
