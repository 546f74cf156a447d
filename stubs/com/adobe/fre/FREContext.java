// Stands in for the host runtime's Java API, which is not available here. The host that makes a
// context attaches the app's Activity, the context's ActionScript data and the listener that its
// status events reach; events are delivered in order on the main looper, from whichever thread
// dispatched them.
package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public abstract class FREContext
{
	public interface StatusEventListener
	{
		void onStatusEvent(FREContext context, String code, String level);
	}

	private Activity activity = null;
	private FREObject actionScriptData = null;
	private StatusEventListener listener = null;

	public void attach(Activity activityIn, FREObject actionScriptDataIn, StatusEventListener listenerIn)
	{
		activity = activityIn;
		actionScriptData = actionScriptDataIn;
		listener = listenerIn;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public FREObject getActionScriptData()
	{
		return actionScriptData;
	}

	public void dispatchStatusEventAsync(final String code, final String level)
	{
		final StatusEventListener target = listener;

		if (target != null)
		{
			new Handler(Looper.getMainLooper()).post(() -> target.onStatusEvent(this, code, level));
		}
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
