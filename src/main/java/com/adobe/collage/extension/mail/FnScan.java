/*
 * Asks Android's media scanner to index a file at the path given by ActionScript, using the
 * activity from CollageExtensionContextEmail to send the broadcast. It returns "success" even when
 * building or sending the broadcast threw, so the result carries no outcome.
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

import java.io.File;

public class FnScan implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		CollageExtensionContextEmail emailContext = (CollageExtensionContextEmail)context;
		
		try
		{
	        String filePath = args[0].getAsString();
	        File newFile = new File(filePath);
	        
	        Uri savedURI = Uri.fromFile(newFile);

	        // ask the media scanner to index the file
	        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedURI);
	        
	        Activity activity = emailContext.getActivity();
	        activity.sendBroadcast(scanFileIntent);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		FREObject result = null;
		try
		{
			result = FREObject.newObject("success");
		}
		catch (FREWrongThreadException e)
		{
			e.printStackTrace();
		}
		return result;
	}
};
