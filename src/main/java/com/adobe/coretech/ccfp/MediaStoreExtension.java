/*
 * Maps a context-type string to a new context: a thumbnail context, an image-listing context, or a
 * device-info context. Any other string makes createContext return null, and initialize and
 * dispose do no work.
 */
package com.adobe.coretech.ccfp;

import com.adobe.coretech.ccfp.contexts.DeviceInfoContext;
import com.adobe.coretech.ccfp.contexts.ListingContext;
import com.adobe.coretech.ccfp.contexts.ThumbnailContext;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MediaStoreExtension implements FREExtension
{
	public enum StoreType
	{
		IMAGES, VIDEOS, UNKNOWN
	};

	public MediaStoreExtension()
	{
		super();
	}

	@Override
	public void initialize()
	{
	}

	@Override
	public FREContext createContext(String contextType)
	{
		FREContext result = null;
		
		if (contextType.equals("com.adobe.coretech.ccfp.extension.type-thumbnail"))
		{
			result = new ThumbnailContext();
		}
		else if (contextType.equals("com.adobe.coretech.ccfp.extension.type-images"))
		{
			result = new ListingContext(StoreType.IMAGES);
		}
		else if (contextType.equals("com.adobe.coretech.ccfp.extension.device-info"))
		{
			result = new DeviceInfoContext();
		}

		return result;
	}

	@Override
	public void dispose()
	{
	}
}
