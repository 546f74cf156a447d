// Stands in for the host runtime's Java API, which is not available here: an ActionScript ByteArray
// holding real bytes, readable between acquire and release.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREByteArray extends FREObject
{
	private final byte[] bytes;
	private boolean acquired = false;

	private FREByteArray(byte[] bytesIn)
	{
		super(null, "flash.utils.ByteArray", null);
		bytes = bytesIn;
	}

	/** The host's side: a ByteArray made from Java. */
	public static FREByteArray newByteArray(byte[] bytes)
	{
		return new FREByteArray(bytes);
	}

	public void acquire()
	{
		acquired = true;
	}

	public ByteBuffer getBytes()
	{
		if (!acquired)
		{
			throw new IllegalStateException("ByteArray not acquired");
		}
		return ByteBuffer.wrap(bytes);
	}

	public void release()
	{
		acquired = false;
	}
}
