/*
 * Writes an ActionScript byte array to a file of the given name in the DCIM/Camera folder on
 * external storage, and returns the absolute path of the written file. Any failure, including
 * unmounted storage, returns a string beginning with "error" instead of a path. The finally block
 * closes the stream and releases the byte array lock however the body exits.
 */
package com.adobe.collage.extension.mail;

import android.os.Environment;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

public class FnSaveCamera implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREByteArray bytearray = null;
		FileOutputStream fileStream = null;
		boolean isLocked = false;
		String result = "error";
		
		try
		{
			bytearray = (FREByteArray) args[0];
			// args[0] must be a byte array and args[1] the file name, which is resolved relative
			// to the Camera folder.
			String name = args[1].getAsString();

			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				File root = Environment.getExternalStorageDirectory();
				String base_path = root.getAbsolutePath()+ File.separator + "DCIM" + File.separator + "Camera";
				File destfile = new File(base_path, name);
				
				if (!destfile.exists())
				{
					// An existing file of that name is overwritten, since FileOutputStream
					// truncates it.
					destfile.createNewFile();
				}
				fileStream = new FileOutputStream(destfile);
				
				bytearray.acquire();
				// isLocked is set only after acquire succeeds, so the finally block releases only
				// a lock that is actually held.
				isLocked = true;
				
				ByteBuffer abytes = bytearray.getBytes();
				WritableByteChannel channel = Channels.newChannel(fileStream);
				channel.write(abytes);
				channel.close();
				fileStream.close();
				
				result = destfile.getAbsolutePath();
			}
			else
			{
				result = result + "Media not mounted";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fileStream != null)
			{
				try
				{
					fileStream.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (isLocked == true)
			{
				try
				{
					bytearray.release();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		FREObject opResult = null;
		try
		{
			opResult = FREObject.newObject(result);
		}
		catch (FREWrongThreadException e)
		{
			e.printStackTrace();
		}
		
		return opResult;
	}
};
