/*
 * Runs the collage extension's contexts on a simulated device. The tests check how context types
 * are matched, how launch checks depend on installed activities, what a launch starts, and the
 * size answered for the sample image.
 */
package com.adobe.collage.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.ExtensionHost;

@RunWith(RobolectricTestRunner.class)
public class CollageExtensionTest
{
	/**
	 * Lives in a package that is absent until install registers it, so lookups for it fail by
	 * default.
	 */
	private static final ComponentName VIEWER = new ComponentName("com.example.viewer", "com.example.viewer.ViewerActivity");

	private final CollageExtension extension = new CollageExtension();
	private Activity activity;

	@Before
	public void setUp()
	{
		activity = ExtensionHost.startDevice();
	}

	/**
	 * Creates a fresh context for each call and attaches the activity without a listener. Each
	 * argument is passed as a String object, and the result comes back through toString.
	 */
	private String call(String type, String function, String... args) throws Exception
	{
		FREContext context = extension.createContext(type);
		context.attach(activity, null, null);
		FREObject[] values = new FREObject[args.length];
		for (int i = 0; i < args.length; i++)
		{
			values[i] = FREObject.newObject(args[i]);
		}
		return context.getFunctions().get(function).call(context, values).toString();
	}

	@Test
	public void createContextIgnoresCaseAndGivesNullForAnUnknownType()
	{
		// The type is matched without regard to case: "EMAIL", "Zip" and "utils" are all accepted.
		assertTrue(extension.createContext("EMAIL") instanceof CollageExtensionContextEmail);
		assertTrue(extension.createContext("Zip") instanceof CollageExtensionContextZip);
		assertTrue(extension.createContext("zipDir") instanceof CollageExtensionContextZipDir);
		assertTrue(extension.createContext("AppSwitcher") instanceof CollageExtensionAppSwitcher);
		assertTrue(extension.createContext("utils") instanceof CollageExtensionUtils);
		// A type the extension does not know yields null rather than an exception.
		assertNull(extension.createContext("camera"));
	}

	@Test
	public void canLaunchAnswersSuccessOnlyOnceTheActivityIsInstalled() throws Exception
	{
		// Before install the lookup finds nothing, so the answer is "error".
		assertEquals("error", call("appswitcher", "canLaunch", VIEWER.getPackageName(), VIEWER.getClassName()));
		ExtensionHost.install(activity, VIEWER);
		assertEquals("success", call("appswitcher", "canLaunch", VIEWER.getPackageName(), VIEWER.getClassName()));
	}

	@Test
	public void launchStartsTheActivity() throws Exception
	{
		ExtensionHost.install(activity, VIEWER);

		assertEquals("success", call("appswitcher", "launch", VIEWER.getPackageName(), VIEWER.getClassName()));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertEquals(VIEWER, started.getComponent());
	}

	@Test
	public void launchAnswersErrorWhenNoActivityCanBeStarted() throws Exception
	{
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
		// activity resolves, and launch has to turn that into "error".
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		assertEquals("error", call("appswitcher", "launch", VIEWER.getPackageName(), VIEWER.getClassName()));
	}

	@Test
	public void getboundsAnswersTheImageSize() throws Exception
	{
		// The answer is width and height joined by a comma: 320 by 200 for the sample photo.
		assertEquals("320,200", call("utils", "getbounds", "example/album/photo.png"));
	}
}
