/*
 * Mutable progress record for one firmware transfer, read and advanced by the update activity that
 * owns it.
 */
package com.torrorix.keydiyentry.activity;

class TransferState {
	
	/** The activity. */
	final FwUpdateActivity activity;
	
	/** The position. */
	int position;
	
	/** The index of the next block to send. */
	short blockIndex;
	
	/** The chunk size. */
	short chunkSize;
	
	/** The count. */
	int count;

	/**
	 * Instantiate a new transfer state.
	 *
	 * @param activity the activity
	 */
	TransferState(FwUpdateActivity activity) {
		this.activity = activity;
		this.position = 0;
		this.blockIndex = 0x0000;
		this.chunkSize = 0x0000;
		this.count = 0x00;
	}
	
	/**
	 * Reset.
	 */
	void reset() {
		this.position = 0;
		this.blockIndex = 0x0000;
		this.count = 0x00;
		// The chunk size comes from the loaded image header, so reset needs a header to be loaded
		// first. For example, blockSize 64 gives a chunk size of 16.
		this.chunkSize = (short) (this.activity.header.blockSize / 4);
	}
	
}
