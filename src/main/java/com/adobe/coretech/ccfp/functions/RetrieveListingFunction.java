/*
 * Returns the finished listing held by a ListingContext as an FREObject, or null when no result is
 * waiting.
 */
package com.adobe.coretech.ccfp.functions;

import com.adobe.coretech.ccfp.contexts.ListingContext;
import com.adobe.coretech.ccfp.models.Asset;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class RetrieveListingFunction implements FREFunction
{
	public FREObject call(FREContext freContext, FREObject[] passedArgs)
	{
		FREObject result = null;

		try
		{
			ListingContext context = (ListingContext) freContext;
			Asset asset = context.getLoadResult();

			if (asset != null)
			{
				result = asset.constructFREObject();
				// Clearing after conversion lets each result be read once, so a second call before
				// the next load returns null.
				context.resetLoadResult();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
}
