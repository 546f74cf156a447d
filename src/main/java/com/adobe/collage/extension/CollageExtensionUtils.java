/*
 * Exposes one native function to ActionScript that reads an image file's width and height without
 * loading its pixels, and returns them as a comma-separated string. getFunctions registers it
 * under the name "getbounds", which is the name ActionScript code must use to call it.
 */
package com.adobe.collage.extension;

import android.graphics.BitmapFactory;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.HashMap;
import java.util.Map;

public class CollageExtensionUtils extends FREContext
{
	public void dispose()
	{
	}
	
	public Map<String, FREFunction> getFunctions()
	{
		// A fresh map is built on every call.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put("getbounds", new FnGetBounds());
		
		return functionMap;
	}
	
	private static final class FnGetBounds implements FREFunction
	{
		public FREObject call(FREContext context, FREObject[] args)
		{
			String result = null;
			
			try
			{
				String filepath = args[0].getAsString();

				// decode only the image dimensions, not the pixels
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filepath, o);

				// For a 640 by 480 image the string becomes "640,480".
				result = Integer.toString(o.outWidth);
				result = result + ",";
				result = result + Integer.toString(o.outHeight);
				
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
	}
}
