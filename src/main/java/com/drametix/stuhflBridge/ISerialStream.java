package com.drametix.stuhflBridge;

/**
 * Byte stream the STUHFL library talks to the reader through. STUHFL.connect takes one, and every
 * request and reply frame passes through it.
 */
public interface ISerialStream {

	/**
	 * Reads up to length bytes of reply frames into buf.
	 *
	 * @return the number of bytes copied, 0 if none arrived yet, negative on failure
	 */
	int read(byte[] buf, int length);

	/**
	 * Writes the first length bytes of buf to the reader.
	 *
	 * @return the number of bytes written, negative on failure
	 */
	int write(byte[] buf, int length);
}
