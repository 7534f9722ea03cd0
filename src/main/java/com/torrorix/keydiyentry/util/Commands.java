package com.torrorix.keydiyentry.util;

/**
 * The packets of the main screen's keys. The fob acknowledges each with 0x55 followed by the
 * number of the key area it came from (1 unlock, 2 lock or close windows, 3 and 4 the other two).
 */
public class Commands {

	/** Unlock (key 1). */
	public static final byte[] commandOne = {0x24, 0x00, 0x01};
	/** Lock (key 2). */
	public static final byte[] commandTwo = {0x24, 0x00, 0x02};
	/** Lock and close the windows (key 2, by the car setting). */
	public static final byte[] commandThree = {0x24, 0x00, 0x03};
	/** Key 3. */
	public static final byte[] commandFour = {0x24, 0x00, 0x04};
	/** Key 4. */
	public static final byte[] commandFive = {0x24, 0x00, 0x05};
}
