/*
 * Drives the media-store extension on a simulated device with native graphics. The tests check
 * context types, filtered folder listings of files, thumbnails of the sample photo, and
 * device-info strings. Listings and thumbnails work in two steps: a request answers null and later
 * raises an event, then a second call collects the result. The events list records every event as
 * its code and level, and waitForEvents turns the looper until enough have arrived.
 */
package com.adobe.coretech.ccfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.adobe.coretech.ccfp.contexts.DeviceInfoContext;
import com.adobe.coretech.ccfp.contexts.ListingContext;
import com.adobe.coretech.ccfp.contexts.ThumbnailContext;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import host.ExtensionHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaStoreExtensionTest
{
	/**
	 * Context types are this prefix plus a short name such as "type-images".
	 */
	private static final String TYPE = "com.adobe.coretech.ccfp.extension.";
	/**
	 * The class name that heads each node in a listing's toString.
	 */
	private static final String ASSET = "com.adobe.coretech.ccfp.extension.MediaStoreAsset";
	/**
	 * ARGB ints compared directly with the ints read by pixel.
	 */
	private static final int ORANGE = 0xFFFFA500;
	private static final int BLUE = 0xFF4682B4;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final MediaStoreExtension extension = new MediaStoreExtension();
	private final List<String> events = new ArrayList<String>();
	private Activity activity;

	@Before
	public void setUp()
	{
		activity = ExtensionHost.startDevice();
		// initialize runs before any createContext.
		extension.initialize();
	}

	private FREContext context(String type)
	{
		FREContext context = extension.createContext(TYPE + type);
		context.attach(activity, null, (c, code, level) -> events.add(code + " " + level));
		return context;
	}

	private static FREObject call(FREContext context, String function, FREObject... args)
	{
		return context.getFunctions().get(function).call(context, args);
	}

	private void waitForEvents(int count) throws Exception
	{
		assertTrue(ExtensionHost.runLooperUntil(() -> events.size() >= count));
	}

	private File newFile(String name) throws Exception
	{
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		// Every test file is a copy of the sample photo, so each one is a decodable image whatever
		// its name.
		Files.copy(Paths.get("example/album/photo.png"), file.toPath());
		return file;
	}

	/**
	 * The first request answers null and starts loading. Once the event has arrived, the same
	 * request hands out the bitmap.
	 */
	private FREBitmapData thumbnail(String path) throws Exception
	{
		FREContext thumbnails = context("type-thumbnail");
		assertNull(call(thumbnails, "requestThumbnail", FREObject.newObject(path)));
		waitForEvents(1);
		return (FREBitmapData) call(thumbnails, "requestThumbnail", FREObject.newObject(path));
	}

	private static int pixel(FREBitmapData bitmap, int x, int y)
	{
		bitmap.acquire();
		IntBuffer pixels = bitmap.getBits().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
		// getLineStride32 counts ints per row, so the pixel at (x, y) is at index y × stride + x.
		int result = pixels.get(y * bitmap.getLineStride32() + x);
		bitmap.release();
		return result;
	}

	@Test
	public void createContextKnowsTheThreeTypesExactly()
	{
		assertTrue(extension.createContext(TYPE + "type-thumbnail") instanceof ThumbnailContext);
		assertTrue(extension.createContext(TYPE + "type-images") instanceof ListingContext);
		assertTrue(extension.createContext(TYPE + "device-info") instanceof DeviceInfoContext);
		assertNull(extension.createContext(TYPE + "type-videos"));
		// Types must match exactly, case included, unlike the collage extension.
		assertNull(extension.createContext(TYPE + "TYPE-IMAGES"));
	}

	@Test
	public void listingHoldsTheFilteredTreeOnce() throws Exception
	{
		File root = folder.getRoot();
		// With the "jpg" filter, a.jpg and sub/c.JPG are kept, so the extension is matched without
		// regard to case. b.txt, names starting with a dot, and the folder "none", which holds no
		// match, are all left out.
		for (String name : new String[] { "a.jpg", "b.txt", ".hidden.jpg", "sub/c.JPG", "none/d.txt", ".thumbs/e.jpg" })
		{
			newFile(name);
		}
		FREContext listing = context("type-images");
		FREArray filter = FREArray.newArray("String", 1, true);
		filter.setObjectAt(0, FREObject.newObject("jpg"));

		call(listing, "setFilter", filter);
		assertNull(call(listing, "requestListing", FREObject.newObject(root.getPath())));
		waitForEvents(1);
		String tree = call(listing, "retrieveListing").toString();

		// The event's code is the function name, and its level is empty.
		assertEquals(List.of("requestListing "), events);
		assertTrue(tree, tree.startsWith(ASSET + "(" + root.getAbsolutePath() + ", ["));
		assertTrue(tree, tree.contains(ASSET + "(" + root.getAbsolutePath() + "/a.jpg, null)"));
		assertTrue(tree, tree.contains(ASSET + "(" + root.getAbsolutePath() + "/sub, [" + ASSET + "("
				+ root.getAbsolutePath() + "/sub/c.JPG, null)])"));
		// split with -1 gives one more piece than there are occurrences. Four nodes are expected:
		// the root, a.jpg, sub and c.JPG.
		assertEquals(tree, 4, tree.split(ASSET, -1).length - 1);
		// A listing is handed out once; a second retrieve answers null.
		assertNull(call(listing, "retrieveListing"));
	}

	@Test
	public void listingOfAMissingRootFallsBackToExternalStorage() throws Exception
	{
		File external = Environment.getExternalStorageDirectory();
		// No filter is set. shot.jpg is listed, but .nomedia is not, since its name starts with a
		// dot.
		Files.write(new File(external, "DCIM/Camera/shot.jpg").toPath(), new byte[] { 1 });
		Files.write(new File(external, ".nomedia").toPath(), new byte[] { 1 });
		FREContext listing = context("type-images");

		call(listing, "requestListing", FREObject.newObject(new File(folder.getRoot(), "missing").getPath()));
		waitForEvents(1);

		assertEquals(ASSET + "(" + external.getAbsolutePath() + ", [" + ASSET + "(" + external.getAbsolutePath() + "/DCIM, ["
				+ ASSET + "(" + external.getAbsolutePath() + "/DCIM/Camera, [" + ASSET + "(" + external.getAbsolutePath()
				+ "/DCIM/Camera/shot.jpg, null)])])])", call(listing, "retrieveListing").toString());
	}

	@Test
	public void thumbnailIsAnnouncedThenHandedOutScaledToFit() throws Exception
	{
		String path = newFile("photo.png").getPath();

		FREBitmapData bitmap = thumbnail(path);

		assertEquals(List.of(ThumbnailContext.FUNCTION_REQUEST_THUMBNAIL + " " + path), events);
		// The 320×200 photo is scaled to 158 wide, keeping its proportion: 200 × 158 / 320 =
		// 98.75, which comes out as 99.
		assertEquals(158, bitmap.getWidth());
		assertEquals(99, bitmap.getHeight());
		assertEquals(ORANGE, pixel(bitmap, 10, 10));
		assertEquals(BLUE, pixel(bitmap, 150, 90));
	}

	@Test
	public void thumbnailIsTurnedByTheMediaStoreOrientation() throws Exception
	{
		String path = newFile("photo.png").getPath();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, path);
		// Rotation comes from the media store row whose DATA is the file's path.
		row.put(MediaStore.Images.Media.ORIENTATION, 90);
		activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

		FREBitmapData bitmap = thumbnail(path);

		// With orientation 90, the width and height swap, and the colour spots move to the rotated
		// places.
		assertEquals(99, bitmap.getWidth());
		assertEquals(158, bitmap.getHeight());
		assertEquals(ORANGE, pixel(bitmap, 90, 10));
		assertEquals(BLUE, pixel(bitmap, 10, 150));
	}

	@Test
	public void thumbnailOfAFileThatIsNoImageGivesTheErrorEvent() throws Exception
	{
		File text = folder.newFile("notes.txt");
		FREContext thumbnails = context("type-thumbnail");

		call(thumbnails, "requestThumbnail", FREObject.newObject(text.getPath()));
		waitForEvents(1);

		assertEquals(List.of(ThumbnailContext.ERROR_REQUEST_THUMBNAIL + " " + text.getPath()), events);
		// After the error event there is nothing to collect, so the request answers null again.
		assertNull(call(thumbnails, "requestThumbnail", FREObject.newObject(text.getPath())));
	}

	@Test
	public void thumbnailsBeyondTwoWaitUntilOneIsCollected() throws Exception
	{
		String first = newFile("1.png").getPath();
		String second = newFile("2.png").getPath();
		String third = newFile("3.png").getPath();
		ThumbnailContext thumbnails = (ThumbnailContext) context("type-thumbnail");
		for (String path : new String[] { first, second, third })
		{
			call(thumbnails, "requestThumbnail", FREObject.newObject(path));
		}
		// Only two loads run at once: after two events the third path has no loader yet.
		waitForEvents(2);
		assertEquals(-1, thumbnails.indexOfLoader(third));

		// Collecting the first thumbnail frees a slot, so the third load starts and raises the
		// third event.
		assertTrue(call(thumbnails, "requestThumbnail", FREObject.newObject(first)) instanceof FREBitmapData);
		waitForEvents(3);

		assertEquals(ThumbnailContext.FUNCTION_REQUEST_THUMBNAIL + " " + third, events.get(2));
	}

	@Test
	public void deviceInfoAnswersManufacturerModelAndBrand()
	{
		ShadowBuild.setManufacturer("Maker");
		ShadowBuild.setModel("Phone 7");
		ShadowBuild.setBrand("Brand");
		FREContext device = context("device-info");

		// The answer is manufacturer, model and brand, in that order, joined by commas.
		assertEquals("Maker,Phone 7,Brand", call(device, DeviceInfoContext.FUNCTION_DEVICE_INFO_MODEL).toString());
	}
}
