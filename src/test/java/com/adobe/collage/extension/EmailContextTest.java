/*
 * Exercises the email context on a simulated phone: sharing files or a URL through a chooser,
 * saving bytes into the app folder or the camera folder, broadcasting media scans, and deleting
 * shared files on dispose. Each test starts a fresh device with storage mounted and attaches a new
 * email context to its activity. Unmounting storage in one test shows how the storage calls fail.
 */
package com.adobe.collage.extension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import host.ExtensionHost;

@RunWith(RobolectricTestRunner.class)
public class EmailContextTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Four bytes, shorter than the camera file written earlier, so an overwrite shows up as
	 * truncation.
	 */
	private final byte[] bytes = { 1, 2, 3, 4 };
	private Activity activity;
	private FREContext email;

	@Before
	public void setUp()
	{
		activity = ExtensionHost.startDevice();
		email = new CollageExtension().createContext("email");
		email.attach(activity, null, null);
	}

	private String call(String function, FREObject... args)
	{
		// Functions are looked up on each call, and results come back as strings through toString.
		return email.getFunctions().get(function).call(email, args).toString();
	}

	/**
	 * Argument order for sendMail is subject, body, MIME type, an array of file paths, and the
	 * chooser title.
	 */
	private String sendMail(File... files) throws Exception
	{
		FREArray paths = FREArray.newArray("String", files.length, true);
		for (int i = 0; i < files.length; i++)
		{
			paths.setObjectAt(i, FREObject.newObject(files[i].getPath()));
		}
		return call("sendMail", FREObject.newObject("Subject"), FREObject.newObject("Body"),
				FREObject.newObject("image/png"), paths, FREObject.newObject("Share"));
	}

	private File cameraFile(String name)
	{
		// The file sits under DCIM/Camera on external storage, the folder startDevice creates.
		return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
	}

	@Test
	public void sendMailOpensAChooserOverSendWithTheLastExistingFile() throws Exception
	{
		File first = folder.newFile("a.png");
		File last = folder.newFile("b.png");

		// The missing third file is skipped. So the last existing file, b.png, becomes the stream,
		// and the context's files list keeps a.png and b.png. The answer is "-1".
		assertEquals("-1", sendMail(first, last, new File(folder.getRoot(), "missing.png")));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		// The chooser carries the SEND intent as its EXTRA_INTENT, and the title as EXTRA_TITLE.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(last), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
		assertEquals(List.of(Uri.fromFile(first), Uri.fromFile(last)), ((CollageExtensionContextEmail) email).files);
	}

	@Test
	public void disposeDeletesTheMailedFiles() throws Exception
	{
		File attachment = folder.newFile("album.zip");
		sendMail(attachment);

		// Dispose deletes every file that was handed to sendMail, so callers must not expect the
		// shared files to remain.
		email.dispose();

		assertFalse(attachment.exists());
	}

	@Test
	public void saveFileWritesTheBytesToANewPngInTheAppFiles() throws Exception
	{
		File saved = new File(call("saveFile", FREByteArray.newByteArray(bytes)));

		assertEquals(activity.getExternalFilesDir(null), saved.getParentFile());
		// A 36-character name of hex digits and dashes, in the form of a UUID, followed by .png.
		assertTrue(saved.getName().matches("[0-9a-f-]{36}\\.png"));
		assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void saveCameraOverwritesTheNamedFileInTheCameraFolder() throws Exception
	{
		// The old file has 6 bytes. After the save it holds exactly the 4 new ones, which shows
		// the file is replaced, not only written over at its start.
		Files.write(cameraFile("shot.png").toPath(), new byte[] { 9, 9, 9, 9, 9, 9 });

		String path = call("saveCamera", FREByteArray.newByteArray(bytes), FREObject.newObject("shot.png"));

		assertEquals(cameraFile("shot.png").getAbsolutePath(), path);
		assertArrayEquals(bytes, Files.readAllBytes(cameraFile("shot.png").toPath()));
	}

	@Test
	public void getCameraDirAnswersTheCameraFolder()
	{
		// new File(dir, "DCIM/Camera/") drops the trailing slash, so the expected answer is the
		// folder path without one.
		assertEquals(cameraFile("").getAbsolutePath(), call("getCameraDir"));
	}

	@Test
	public void unmountedStorageAnswersMediaNotMounted() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

		// Every storage call answers "error" followed by the message "Media not mounted".
		assertEquals("errorMedia not mounted", call("getCameraDir"));
		assertEquals("errorMedia not mounted", call("saveFile", FREByteArray.newByteArray(bytes)));
		assertEquals("errorMedia not mounted",
				call("saveCamera", FREByteArray.newByteArray(bytes), FREObject.newObject("shot.png")));
		// The failed saveCamera leaves no file behind.
		assertFalse(cameraFile("shot.png").exists());
	}

	@Test
	public void scanBroadcastsAMediaScanOfTheFile() throws Exception
	{
		assertEquals("success", call("scan", FREObject.newObject("/sdcard/DCIM/Camera/shot.png")));

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
		// The broadcast's data is the file: URI of the given path.
		assertEquals(Uri.parse("file:///sdcard/DCIM/Camera/shot.png"), sent.get(0).getData());
	}

	@Test
	public void sendURLOpensAChooserOverViewOfTheUrl() throws Exception
	{
		// sendURL also answers "-1" and wraps a VIEW intent of the URL in a chooser titled by the
		// second argument.
		assertEquals("-1", call("sendURL", FREObject.newObject("https://example.com/a"), FREObject.newObject("Open")));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Open", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/a"), view.getData());
	}
}
