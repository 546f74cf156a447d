/*
 * Replaces a ListingContext's extension filter with the strings from an array argument.
 */
package com.adobe.coretech.ccfp.functions;

import com.adobe.coretech.ccfp.contexts.ListingContext;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashSet;

public class SetFilterFunction implements FREFunction
{
	public FREObject call(FREContext freContext, FREObject[] passedArgs)
	{
		try
		{
			FREArray extensionsArg = (FREArray) passedArgs[0];

			// A null array leaves the existing filter unchanged, while an empty array installs an
			// empty set.
			if (extensionsArg != null)
			{
				HashSet<String> fileExtensions = new HashSet<String>();

				for (int i = 0; i < extensionsArg.getLength(); i++)
				{
					// Duplicate strings collapse in the set, and the strings are stored exactly as
					// passed.
					fileExtensions.add(extensionsArg.getObjectAt(i)
							.getAsString());
				}

				ListingContext context = (ListingContext) freContext;

				context.setFilter(fileExtensions);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}
}
