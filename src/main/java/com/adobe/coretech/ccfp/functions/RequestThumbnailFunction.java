/*
 * Acts as both request and fetch for a thumbnail. If no loader is active for a path, the path is
 * queued and null is returned. A later call, made after that path's loader finishes, copies the
 * bitmap into a new FREBitmapData and returns it. A call made while the loader is still running
 * also returns null.
 */
package com.adobe.coretech.ccfp.functions;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.adobe.coretech.ccfp.contexts.ThumbnailContext;
import com.adobe.coretech.ccfp.loaders.ThumbnailLoader;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class RequestThumbnailFunction implements FREFunction
{
	public FREObject call(FREContext freContext, FREObject[] passedArgs)
	{
		FREBitmapData result = null;

		try
		{
			ThumbnailContext context = (ThumbnailContext) freContext;
			String path = passedArgs[0].getAsString();
			int index = context.indexOfLoader(path);

			if (index >= 0)
			{
				ThumbnailLoader activeLoader = context.getLoader(index);

				// A loader that has not finished keeps its entry, so a later call can still fetch
				// it.
				if (activeLoader != null
						&& activeLoader.getStatus() == AsyncTask.Status.FINISHED)
				{
					// clear loader
					context.removeLoader(index);

					// get loaded bmp
					Bitmap thumbnail = activeLoader.getLoadedBitmap();

					// A null bitmap leaves result null even though the loader has already been
					// removed.
					if (thumbnail != null)
					{
						// This fill is only the starting content, because the put below writes the
						// whole buffer.
						Byte[] fillColor =
						{ (byte) 255, 0, 0, 0 };
						result = FREBitmapData.newBitmapData(
								thumbnail.getWidth(), thumbnail.getHeight(),
								false, fillColor);
						result.acquire();

						ByteBuffer data = result.getBits();
						// Views from asIntBuffer take this order, so the ARGB ints from getPixels
						// are stored low byte first.
						data.order(ByteOrder.LITTLE_ENDIAN);
						int lineStride = result.getLineStride32();
						// The int array is sized to the whole bitmap buffer, and getPixels places
						// each row lineStride ints apart to match the row layout. Example: with a
						// width of 100 and a line stride of 104, row 1 starts at index 104 and
						// indexes 100 to 103 stay zero.
						IntBuffer pixels = IntBuffer.allocate(data.asIntBuffer()
								.limit());
						thumbnail.getPixels(pixels.array(), 0, lineStride, 0,
								0, thumbnail.getWidth(), thumbnail.getHeight());

						data.asIntBuffer().put(pixels);
						// The bits can be reached only between acquire and release, so all writes
						// happen before this call.
						result.release();
					}
				}
			}
			else
			{
				// The path is queued here, and the caller learns the load is complete from the
				// status event carrying this path.
				context.requestThumbnail(path);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
}
