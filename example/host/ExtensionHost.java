/*
 * Runs a text script of jobs against native extensions inside a simulated phone. Each line names a
 * command: load an extension class and create a named context, call one of its functions with
 * arguments parsed from the line, wait for a context's status event, dispose a context, install an
 * app, or unmount storage. startDevice runs before the script, and a context line must come before
 * any call, wait or dispose that uses its name. The maps and counters below carry state from line
 * to line. After each call the result, started activities and new broadcasts are printed, and
 * bitmaps are saved as PNG files under target/example.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The example host: does the runtime's part in loading the extensions, and with Robolectric the
 * device's, running a script of jobs (see README.md). Run it with
 * mvn -q test -Dtest=ExtensionHost -Dscript=example/jobs.txt
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtensionHost
{
	/**
	 * Extensions keyed by the class name in a context line, so each class is instantiated and
	 * initialized once and then shared by every later context made from it.
	 */
	private final Map<String, FREExtension> extensions = new HashMap<String, FREExtension>();
	/**
	 * Contexts keyed by the name the script gives them; a later context line with the same name
	 * replaces the entry, and call, wait or dispose on a name never created fails when get returns
	 * null.
	 */
	private final Map<String, FREContext> contexts = new HashMap<String, FREContext>();
	/**
	 * Events received per context name and not yet consumed by a wait. The listener adds one and
	 * wait takes one, so an event that arrives before its wait line is still counted.
	 */
	private final Map<String, Integer> unwaitedEvents = new HashMap<String, Integer>();
	private Activity activity;
	/**
	 * The application's broadcast list only grows, so this index marks how much of it has already
	 * been printed.
	 */
	private int broadcastsPrinted = 0;
	/**
	 * Numbers the PNG files in order: bitmap-1.png, bitmap-2.png and so on.
	 */
	private int bitmapsWritten = 0;

	/**
	 * The device's media store: one table of images, queried as the phone's media provider is.
	 */
	public static class MediaStoreProvider extends ContentProvider
	{
		private SQLiteDatabase db;

		@Override
		public boolean onCreate()
		{
			// A null path gives an in-memory database, so the table starts empty on every device
			// start and vanishes with the provider.
			db = SQLiteDatabase.create(null);
			// The column names match MediaStore.Images.Media._ID, DATA and ORIENTATION, so rows
			// inserted through the resolver with those keys land here.
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, orientation INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			// The uri is ignored, so every query reads the single images table with the caller's
			// projection, selection and sort order.
			return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			// The new row id is appended to the uri; if the insert fails, SQLiteDatabase.insert
			// returns -1 and the uri ends in -1.
			return Uri.withAppendedPath(uri, Long.toString(db.insert("images", null, values)));
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			// Rows are never deleted or updated; both report zero rows changed.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}

	/**
	 * The device as a phone with a camera: external storage mounted with DCIM/Camera on it, a media
	 * store, and the app's Activity, which is returned.
	 */
	public static Activity startDevice()
	{
		// Storage is marked mounted first, because calls that check the state answer an error
		// otherwise; the unmount command reverses this.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The camera folder exists from the start, so saving into DCIM/Camera does not have to
		// create parent folders.
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
		// "media" is the MediaStore authority, so resolver calls on MediaStore.Images.Media URIs
		// reach MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// setup() drives the activity through its lifecycle to resumed, so it can start activities
		// and serve as a context.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Installs an app on the device with component as its launchable activity.
	 */
	public static void install(Activity activity, ComponentName component)
	{
		// Without this registration the package manager resolves nothing for the component, so a
		// launch check answers error.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
		// An ACTION_MAIN filter with CATEGORY_DEFAULT lets a MAIN intent aimed at the component
		// resolve to it.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/**
	 * Runs the main looper, letting background work go on, until done answers true or 10 seconds
	 * have passed; answers done's last answer.
	 */
	public static boolean runLooperUntil(BooleanSupplier done) throws InterruptedException
	{
		// The deadline is fixed once, 10000 ms from now, however long each pass takes.
		long end = System.currentTimeMillis() + 10000;
		// Idling before the first check runs any main-looper work that is already queued, so done
		// may be true before the loop is entered.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
		{
			// The sleep gives background threads time to post their results; the idle then runs
			// those posts on the main looper, which is where listeners fire.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// done is asked once more after the loop, so a result that lands at the deadline still
		// counts.
		return done.getAsBoolean();
	}

	@Test
	public void runScript() throws Exception
	{
		// The script path comes from the system property "script", with example/jobs.txt used when
		// it is unset.
		String script = System.getProperty("script", "example/jobs.txt");
		activity = startDevice();
		// The bitmaps that describe writes go into this folder.
		new File("target/example").mkdirs();
		System.out.println("external storage: " + Environment.getExternalStorageDirectory());
		for (String line : Files.readAllLines(Paths.get(script)))
		{
			int comment = line.indexOf('#');
			// Everything from the first '#' is dropped, then the line is trimmed and split on
			// whitespace. For example, "wait z1  # zip done" becomes ["wait", "z1"]. A blank or
			// comment-only line becomes [""].
			String[] words = (comment < 0 ? line : line.substring(0, comment)).trim().split("\\s+");
			// The [""] left by a blank or comment-only line is skipped here.
			if (!words[0].isEmpty())
			{
				run(words);
			}
		}
	}

	/**
	 * Word layouts: context NAME CLASS TYPE; call NAME FUNCTION ARG...; wait NAME; dispose NAME;
	 * install PACKAGE/CLASS; unmount.
	 */
	private void run(String[] words) throws Exception
	{
		switch (words[0])
		{
		case "context":
			FREExtension extension = extensions.get(words[2]);
			if (extension == null)
			{
				// The class needs a public no-argument constructor, and initialize runs before its
				// first createContext.
				extension = (FREExtension) Class.forName(words[2]).getDeclaredConstructor().newInstance();
				extension.initialize();
				extensions.put(words[2], extension);
			}
			// createContext answers null for a type the extension does not know; nothing is stored
			// then, and the line prints "null".
			FREContext context = extension.createContext(words[3]);
			if (context != null)
			{
				// The listener captures words, so each event is printed and counted under the
				// script name of the context that raised it.
				context.attach(activity, null, (c, code, level) -> {
					System.out.println("event " + words[1] + ": " + code + " " + level);
					unwaitedEvents.merge(words[1], 1, Integer::sum);
				});
				contexts.put(words[1], context);
			}
			System.out.println("context " + words[1] + ": "
					+ (context == null ? "null" : new TreeSet<String>(context.getFunctions().keySet())));
			break;
		case "call":
			// The arguments are the words after the function name; "call z1 close" passes an empty
			// array.
			FREObject[] args = new FREObject[words.length - 3];
			for (int i = 0; i < args.length; i++)
			{
				args[i] = argument(words[i + 3]);
			}
			// An unknown function name makes get return null, and the call fails.
			FREObject result = contexts.get(words[1]).getFunctions().get(words[2]).call(contexts.get(words[1]), args);
			System.out.println(words[1] + "." + words[2] + " -> " + describe(result));
			// Printing intents right after each call puts the activities and broadcasts it caused
			// next to its result line.
			printIntents();
			break;
		case "wait":
			// The test is for a positive count rather than for a new event, so an event that came
			// before this line satisfies the wait at once.
			if (!runLooperUntil(() -> unwaitedEvents.getOrDefault(words[1], 0) > 0))
			{
				System.out.println("wait " + words[1] + ": no event in 10 seconds");
			}
			// One event is consumed, so two waits on the same name need two events.
			unwaitedEvents.merge(words[1], -1, Integer::sum);
			break;
		case "dispose":
			contexts.get(words[1]).dispose();
			System.out.println("disposed " + words[1]);
			break;
		case "install":
			// unflattenFromString reads "package/class", for example
			// com.example.viewer/com.example.viewer.ViewerActivity.
			install(activity, ComponentName.unflattenFromString(words[1]));
			System.out.println("installed " + words[1]);
			break;
		case "unmount":
			// From here on, the storage calls that check the mount state answer their not-mounted
			// error.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			System.out.println("external storage unmounted");
			break;
		default:
			// An unknown command ends the run; later lines of the script are not executed.
			throw new IllegalArgumentException("unknown command: " + String.join(" ", words));
		}
	}

	/**
	 * Turns one script word into an argument. "null" gives null, so the string "null" cannot be
	 * passed. "int:42" gives the number 42. "bytes:PATH" gives the file's bytes as a ByteArray.
	 * "list:a,b" gives a two-element String array, and "list:" an empty one. Any other word is
	 * passed as a String.
	 */
	private static FREObject argument(String word) throws Exception
	{
		if (word.equals("null"))
		{
			return null;
		}
		if (word.startsWith("int:"))
		{
			return FREObject.newObject(Integer.parseInt(word.substring(4)));
		}
		if (word.startsWith("bytes:"))
		{
			return FREByteArray.newByteArray(Files.readAllBytes(Paths.get(word.substring(6))));
		}
		if (word.startsWith("list:"))
		{
			String[] items = word.length() == 5 ? new String[0] : word.substring(5).split(",");
			FREArray array = FREArray.newArray("String", items.length, true);
			for (int i = 0; i < items.length; i++)
			{
				array.setObjectAt(i, FREObject.newObject(items[i]));
			}
			return array;
		}
		return FREObject.newObject(word);
	}

	/**
	 * Anything that is not a bitmap prints through String.valueOf, so a null result prints as
	 * "null".
	 */
	private String describe(FREObject result) throws Exception
	{
		if (!(result instanceof FREBitmapData))
		{
			return String.valueOf(result);
		}
		FREBitmapData bitmap = (FREBitmapData) result;
		// The pixels are copied out between acquire and release, so the PNG is encoded after the
		// bitmap is released.
		bitmap.acquire();
		// Little-endian order turns each pixel's four bytes into one int, in the form passed to
		// createBitmap as ARGB_8888.
		IntBuffer bits = bitmap.getBits().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
		int[] pixels = new int[bits.remaining()];
		bits.get(pixels);
		bitmap.release();
		File png = new File("target/example/bitmap-" + (++bitmapsWritten) + ".png");
		try (OutputStream out = new FileOutputStream(png))
		{
			// The PNG is getLineStride32 pixels wide so its rows match the rows of the copied
			// buffer; the printed size uses getWidth.
			Bitmap.createBitmap(pixels, bitmap.getLineStride32(), bitmap.getHeight(), Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + png.getPath();
	}

	private void printIntents()
	{
		// getNextStartedActivity removes each intent it returns, so the loop drains the queue and
		// each start is printed once.
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;)
		{
			System.out.println("  started " + describe(started));
		}
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The broadcast list is not consumed, so only the part past broadcastsPrinted is new. For
		// example, with 3 printed and 5 present, items 3 and 4 are printed. The copy keeps
		// iteration independent of the live list.
		for (Intent sent : new ArrayList<Intent>(broadcasts.subList(broadcastsPrinted, broadcasts.size())))
		{
			System.out.println("  broadcast " + describe(sent));
		}
		broadcastsPrinted = broadcasts.size();
	}

	/**
	 * Gives the action, then component, data and type when set, then the extras in key order. A
	 * nested Intent, such as a chooser's target, is described recursively inside braces.
	 */
	private static String describe(Intent intent)
	{
		// A null action prints as "null".
		StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getComponent() != null)
		{
			text.append(" component=").append(intent.getComponent().flattenToShortString());
		}
		if (intent.getData() != null)
		{
			text.append(" data=").append(intent.getData());
		}
		if (intent.getType() != null)
		{
			text.append(" type=").append(intent.getType());
		}
		Bundle extras = intent.getExtras();
		// Null extras give an empty set; sorting the keys keeps the output stable.
		for (String key : extras == null ? new TreeSet<String>() : new TreeSet<String>(extras.keySet()))
		{
			Object value = extras.get(key);
			text.append(" ").append(key).append("=")
					.append(value instanceof Intent ? "{" + describe((Intent) value) + "}" : value);
		}
		return text.toString();
	}
}
