/*
 * Schedules thumbnail loads by path, with at most two loaders running at once. requestThumbnail
 * queues a path unless it is already queued or active, and processQueue starts loaders until two
 * are active. When a loader reports, a status event carrying its path is dispatched. A failed
 * loader is removed at once, but a successful one stays active until the caller fetches its bitmap
 * and removes it by index, which frees its slot.
 */
package com.adobe.coretech.ccfp.contexts;

import android.graphics.Bitmap;

import com.adobe.coretech.ccfp.functions.RequestThumbnailFunction;
import com.adobe.coretech.ccfp.loaders.ThumbnailLoader;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class ThumbnailContext extends FREContext
{
	public static final String FUNCTION_REQUEST_THUMBNAIL = "requestThumbnail";
	public static final String ERROR_REQUEST_THUMBNAIL = "com.adobe.ccfp.extension.error.requestThumbnail";

	private static final int MAX_SIMULTANEOUS_THUMBNAILS = 2;
	private ArrayList<ThumbnailLoader> activeRequests = null;
	private Queue<String> queuedRequests = null;
	private boolean scaleThumbnails = false;
	private int targetWidth = 158;
	private int targetHeight = 158;

	public ThumbnailContext()
	{
		activeRequests = new ArrayList<ThumbnailLoader>(MAX_SIMULTANEOUS_THUMBNAILS);
		queuedRequests = new LinkedList<String>();
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put(FUNCTION_REQUEST_THUMBNAIL, new RequestThumbnailFunction());

		return functionMap;
	}

	public void onThumbnailLoaded(ThumbnailLoader loader, Bitmap thumbnail)
	{
		String id = loader.getPath();

		
		// A successful loader is kept in activeRequests so RequestThumbnailFunction can find it by
		// path and read its bitmap. Its slot is freed only by the later removeLoader call, so the
		// processQueue call below may start nothing in this case.
		if (thumbnail != null)
		{
			dispatchStatusEventAsync(FUNCTION_REQUEST_THUMBNAIL, id);
		}
		else
		{
			activeRequests.remove(loader);
			dispatchStatusEventAsync(ERROR_REQUEST_THUMBNAIL, id);
		}

		processQueue();
	}

	/**
	 * A path that is already active or waiting is ignored, so each path has at most one loader or
	 * queue entry. Example: requesting a, b and c starts a and b and leaves c queued until one of
	 * them is removed.
	 */
	public void requestThumbnail(String path)
	{
		int index = indexOfLoader(path);

		if (index < 0 && !queuedRequests.contains(path))
		{
			queuedRequests.offer(path);
			processQueue();
		}
	}

	public boolean getScaleThumbnails()
	{
		return scaleThumbnails;
	}

	public void setScaleThumbnails(boolean value)
	{
		scaleThumbnails = value;
	}

	public void setTargetSize(int width, int height)
	{
		targetWidth = width;
		targetHeight = height;
	}

	public int getTargetWidth()
	{
		return targetWidth;
	}

	public int getTargetHeight()
	{
		return targetHeight;
	}

	public int indexOfLoader(String path)
	{
		int result = -1;

		for (int i = 0; i < activeRequests.size(); i++)
		{
			ThumbnailLoader loader = activeRequests.get(i);

			if (loader.getPath().equals(path))
			{
				result = i;
				break;
			}
		}

		return result;
	}

	public ThumbnailLoader getLoader(int index)
	{
		return activeRequests.get(index);
	}

	public void removeLoader(int index)
	{
		activeRequests.remove(index);
		processQueue();
	}

	/**
	 * Fills free slots from the head of the queue in first-in, first-out order. Each new loader
	 * gets this context so it can call back onThumbnailLoaded.
	 */
	private void processQueue()
	{
		while (activeRequests.size() < MAX_SIMULTANEOUS_THUMBNAILS && queuedRequests.peek() != null)
		{
			String path = queuedRequests.poll();
			ThumbnailLoader loader = new ThumbnailLoader(this, path);

			activeRequests.add(loader);
			loader.execute();
		}
	}
}
