/*
 * Opens an Android chooser to send a message with a subject, body, MIME type and file attachments
 * passed from ActionScript, using the activity of CollageExtensionContextEmail. Paths that exist
 * are turned into file URIs and appended to the context's files list before the chooser starts.
 * The result is -1 whether or not sending succeeded.
 */
package com.adobe.collage.extension.mail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adobe.collage.extension.CollageExtensionContextEmail;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;
import java.util.ArrayList;

public class FnSendMail implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		CollageExtensionContextEmail emailContext = (CollageExtensionContextEmail)context;
		
		try
		{
	        // Arguments are expected in order: subject, message, MIME type, array of file paths,
	        // chooser title.
	        String subject = args[0].getAsString();
	        String message = args[1].getAsString();
	        String type = args[2].getAsString();
	        FREArray files = (FREArray)args[3];
	        String title = args[4].getAsString();

	        Activity activity = emailContext.getActivity();
	        
	        ArrayList<Uri> uris = new ArrayList<Uri>();
			Uri uri = null;
	        for (int i=0;i<files.getLength();i++)
			{
	        	String filepath = files.getObjectAt(i).getAsString();
	        	File af = new File(filepath);
	        	
	        	// only attach files that exist
	        	if (af.exists() == true)
	        	{
	        		uri = Uri.fromFile(af);

	        		uris.add(uri);
	        	}
			}

	        // Start intent
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, message);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			// uri holds the URI of the last existing file from the loop, or null when none of the
			// paths exist.
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType(type);

			// remember the attached files on the context
			emailContext.files.addAll(uris);
			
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
