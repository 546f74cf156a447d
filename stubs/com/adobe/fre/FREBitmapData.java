// Stands in for the host runtime's Java API, which is not available here: an ActionScript
// BitmapData holding 32-bit pixels, one int a pixel in little-endian byte order (B, G, R, A),
// readable between acquire and release.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREBitmapData extends FREObject
{
	private final int width;
	private final int height;
	private final byte[] bits;
	private boolean acquired = false;

	private FREBitmapData(int widthIn, int heightIn)
	{
		super(null, "flash.display.BitmapData", null);
		width = widthIn;
		height = heightIn;
		bits = new byte[widthIn * heightIn * 4];
	}

	/** fillColor holds the alpha, red, green and blue bytes that every pixel starts with. */
	public static FREBitmapData newBitmapData(int width, int height, boolean transparent, Byte[] fillColor)
	{
		FREBitmapData result = new FREBitmapData(width, height);

		for (int i = 0; i < result.bits.length; i += 4)
		{
			for (int c = 0; c < 4; c++)
			{
				result.bits[i + c] = fillColor[3 - c];
			}
		}
		return result;
	}

	public void acquire()
	{
		acquired = true;
	}

	public ByteBuffer getBits()
	{
		if (!acquired)
		{
			throw new IllegalStateException("BitmapData not acquired");
		}
		return ByteBuffer.wrap(bits);
	}

	/** The length of a row, in pixels. */
	public int getLineStride32()
	{
		return width;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public void release()
	{
		acquired = false;
	}
}
