/*
 * Saves an ActionScript byte array as a new .png file with a random UUID name in the app's
 * external files directory, and returns its absolute path. It takes the activity from
 * CollageExtensionContextEmail, so it must be called through that context type; the cast throws
 * otherwise. Failures return a string starting with "error". The finally block closes the stream
 * and releases the byte array lock however the body exits.
 */
package com.adobe.collage.extension.mail;

import android.app.Activity;
import android.os.Environment;

import com.adobe.collage.extension.CollageExtensionContextEmail;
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
import java.util.UUID;

public class FnSaveFile implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		CollageExtensionContextEmail emailContext = (CollageExtensionContextEmail)context;
		FREByteArray bytearray = null;
		FileOutputStream fileStream = null;
		boolean isLocked = false;
		String result = "error";
		
		try
		{
			bytearray = (FREByteArray) args[0];

			Activity act = emailContext.getActivity();
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				// getExternalFilesDir(null) gives the app's own top-level external files
				// directory.
				File root = act.getExternalFilesDir(null);
				
				// generate a file name based on a guid
				File destfile = new File(root.getAbsolutePath(), UUID.randomUUID().toString() + ".png");
				
				if (!destfile.exists())
				{
					destfile.createNewFile();
				}
				fileStream = new FileOutputStream(destfile);
				
				// The array is locked only around reading its bytes; isLocked records this so the
				// finally block knows to release it.
				bytearray.acquire();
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
