/*
 * Returns to ActionScript the path of the Camera folder under DCIM on external storage, or an
 * error string when that storage is not mounted. The caller can tell the two cases apart because
 * the failure value starts with "error".
 */
package com.adobe.collage.extension.mail;

import android.os.Environment;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;

public class FnGetCameraDirectory implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		String result = "error";
		try
		{
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				File root = Environment.getExternalStorageDirectory();
				result = root.getAbsolutePath()+ File.separator + "DCIM" + File.separator + "Camera";
			}
			else
			{
				// This yields "errorMedia not mounted", with no separator.
				result = result + "Media not mounted";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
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
