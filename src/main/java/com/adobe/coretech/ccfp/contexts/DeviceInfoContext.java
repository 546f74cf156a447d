package com.adobe.coretech.ccfp.contexts;

import com.adobe.coretech.ccfp.functions.DeviceInfoModelFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers what device the app runs on. Holds nothing, so there is nothing to release on dispose.
 */
public class DeviceInfoContext extends FREContext
{
	public static final String FUNCTION_DEVICE_INFO_MODEL = "deviceInfoModel";

	@Override
	public void dispose()
	{
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put(FUNCTION_DEVICE_INFO_MODEL, new DeviceInfoModelFunction());

		return functionMap;
	}
}
