/*
 * Opens the given URL with an ACTION_VIEW intent, letting the user pick the handling app from a
 * chooser with the given title, using the activity of CollageExtensionContextEmail. The result is
 * -1 whether or not the launch succeeded; exceptions from parsing or launching are only logged.
 */
package com.adobe.collage.extension.mail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adobe.collage.extension.CollageExtensionContextEmail;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class FnSendURL implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		CollageExtensionContextEmail emailContext = (CollageExtensionContextEmail)context;
		
		try
		{
	        String url = args[0].getAsString();
	        String title = args[1].getAsString();
	        
	        Activity activity = emailContext.getActivity();
			
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        activity.startActivity(Intent.createChooser(intent, title));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		FREObject result = null;
		try
		{
			result = FREObject.newObject(-1);
		}
		catch (FREWrongThreadException e)
		{
			e.printStackTrace();
		}
		return result;
	}
};
