package com.torrorix.keydiyentry.activity;

class TransferState {
	
	/** The activity. */
	final FwUpdateActivity activity;
	
	/** The position. */
	int position;
	
	/** The block size. */
	short blockSize;
	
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
		this.blockSize = (short) 0x0000;
		this.chunkSize = (short) 0x0000;
		this.count = 0x00;
	}
	
	/**
	 * Reset.
	 */
	void reset() {
		this.position = 0;
		this.blockSize = (short) 0x0000;
		this.count = 0x00;
		this.chunkSize = (short) (this.activity.header.blockSize / 4);
	}
	
}
