/*
 * Starts an asynchronous directory listing on a ListingContext and returns null at once. The
 * result arrives later through the context's status event and the retrieve function.
 */
package com.adobe.coretech.ccfp.functions;

import android.os.Environment;

import com.adobe.coretech.ccfp.contexts.ListingContext;
import com.adobe.coretech.ccfp.loaders.ListingLoader;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

public class RequestListingFunction implements FREFunction
{
	public FREObject call(FREContext freContext, FREObject[] passedArgs)
	{
		File listingRoot = null;

		try
		{
			if (passedArgs.length > 0)
			{
				if (passedArgs[0] != null)
				{
					listingRoot = new File(passedArgs[0].getAsString());
				}
			}

			// A missing argument, a path that does not exist, or a path that is a file all fall
			// back to the external storage root.
			if (listingRoot == null || !listingRoot.exists()
					|| !listingRoot.isDirectory())
			{
				listingRoot = Environment.getExternalStorageDirectory();
			}

			ListingContext context = (ListingContext) freContext;
			ListingLoader loader = new ListingLoader(context, listingRoot);

			// startLoader cancels any listing already in progress, so only the newest request
			// reports back.
			context.startLoader(loader);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}
}
