/*
 * Reverses the byte order of a 32-bit int by writing it big-endian into a four-byte buffer and
 * reading it back little-endian.
 */
package com.brasatec.android.sdk.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EndianConvertor {

	/**
	 * Convenience method to swap a word's endianness (byte order)
	 * @param word - the word to have his endianness inverted
	 * @return the new, inverted endianness word. 
	 */
	public static int swapEndian(int word) {
	    ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);
	    //Write the word to the buffer in big-endian order
	    buffer.order(ByteOrder.BIG_ENDIAN);
	    buffer.putInt(word);

	    //Read the word from the buffer in little-endian order
	    buffer.order(ByteOrder.LITTLE_ENDIAN);
	    ((Buffer) buffer).flip();
	    word = buffer.getInt();

	    return word;
	}
}
