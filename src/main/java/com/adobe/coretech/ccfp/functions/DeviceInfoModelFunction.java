/*
 * Returns the device manufacturer, model and brand joined by commas, or null if building the
 * object throws.
 */
package com.adobe.coretech.ccfp.functions;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class DeviceInfoModelFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext freContext, FREObject[] passedArgs)
	{
		FREObject result = null;
		String deviceInfo = null;
		try
		{
			// The result takes the form manufacturer,model,brand with no spaces added, and commas
			// inside a field are not escaped.
			deviceInfo  = new StringBuilder(Build.MANUFACTURER).append(",")
					.append(Build.MODEL).append(",").append(Build.BRAND).toString();
			result = FREObject.newObject(deviceInfo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
