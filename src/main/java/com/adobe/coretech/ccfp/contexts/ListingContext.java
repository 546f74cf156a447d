/*
 * Holds the state for one directory-listing session: the store type, an optional extension filter,
 * the single background loader in flight, and its last result. A request function hands a loader
 * to startLoader. When that loader reports back through onLoaderFinished, the result is stored and
 * a status event named after the function is dispatched. A retrieve function then reads the result
 * and clears it. Only one loader is tracked at a time.
 */
package com.adobe.coretech.ccfp.contexts;

import android.os.AsyncTask;

import com.adobe.coretech.ccfp.MediaStoreExtension.StoreType;
import com.adobe.coretech.ccfp.functions.RequestListingFunction;
import com.adobe.coretech.ccfp.functions.RetrieveListingFunction;
import com.adobe.coretech.ccfp.functions.SetFilterFunction;
import com.adobe.coretech.ccfp.models.Asset;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ListingContext extends FREContext
{
	public static final String FUNCTION_REQUEST_LISTING = "requestListing";
	public static final String FUNCTION_SET_FILTER = "setFilter";
	public static final String FUNCTION_RETRIEVE_LISTING = "retrieveListing";

	private HashSet<String> filter = null;
	private Asset loadResult = null;
	private AsyncTask<Void, Void, Asset> currentLoader = null;
	private StoreType storeType = StoreType.IMAGES;

	public ListingContext(StoreType p_storeType)
	{
		storeType = p_storeType;
		loadResult = null;
	}

	/**
	 * Cancels any loader still running and drops the filter and the result, so the context holds
	 * nothing after it is released.
	 */
	@Override
	public void dispose()
	{
		if (currentLoader != null)
		{
			currentLoader.cancel(true);
			currentLoader = null;
		}

		filter = null;
		loadResult = null;
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put(FUNCTION_REQUEST_LISTING, new RequestListingFunction());
		functionMap.put(FUNCTION_RETRIEVE_LISTING, new RetrieveListingFunction());
		functionMap.put(FUNCTION_SET_FILTER, new SetFilterFunction());

		return functionMap;
	}

	public StoreType getStoreType()
	{
		return storeType;
	}

	public Asset getLoadResult()
	{
		return loadResult;
	}

	public void resetLoadResult()
	{
		loadResult = null;
	}

	/**
	 * Starting a different loader cancels the one in flight. Passing the same loader again does
	 * nothing, and passing null only cancels the current loader.
	 */
	public void startLoader(AsyncTask<Void, Void, Asset> loader)
	{
		if (currentLoader != loader)
		{
			if (currentLoader != null)
			{
				currentLoader.cancel(true);
			}

			currentLoader = loader;

			if (currentLoader != null)
			{
				currentLoader.execute();
			}
		}
	}

	/**
	 * Results are accepted only from the current loader, so a replaced loader that finishes late
	 * leaves loadResult untouched and fires no event.
	 */
	public void onLoaderFinished(AsyncTask<Void, Void, Asset> loader, Asset result, String functionName)
	{
		if (currentLoader == loader)
		{
			loadResult = result;
			currentLoader = null;
			dispatchStatusEventAsync(functionName,"");
		}
	}

	public AsyncTask<Void, Void, Asset> getLoader()
	{
		return currentLoader;
	}

	public void setFilter(HashSet<String> p_filter)
	{
		filter = p_filter;
	}

	public HashSet<String> getFilter()
	{
		return filter;
	}
}
