/*
 * Exercises the streaming zip context and the folder zip context on temporary files. A test opens
 * an archive, adds stored or deflated entries from bytes or files (synchronously or with a
 * completion event), then closes it and reads it back with ZipFile. Failed calls come back as a
 * ZipError result rather than an exception. The unzip tests also check that entries naming paths
 * outside the target folder are not written.
 */
package com.adobe.collage.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.ExtensionHost;

@RunWith(RobolectricTestRunner.class)
public class ZipContextTest
{
	/**
	 * The toString of the error object that failed zip calls return.
	 */
	private static final String ZIP_ERROR = "com.adobe.collage.extension.ZipError(1)";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<String> events = new ArrayList<String>();
	private FREContext zip;
	private FREContext zipdir;
	private File archive;

	@Before
	public void setUp()
	{
		CollageExtension extension = new CollageExtension();
		zip = extension.createContext("zip");
		// Only the streaming context gets a listener, recording each event as its code and level.
		// zipdir is used unattached.
		zip.attach(null, null, (context, code, level) -> events.add(code + " " + level));
		zipdir = extension.createContext("zipdir");
		archive = new File(folder.getRoot(), "out.zip");
	}

	/**
	 * FREObjects pass unchanged, Integers become ints, and byte arrays become ByteArrays. Anything
	 * else, such as a File, passes as its toString, so files travel as paths.
	 */
	private static FREObject call(FREContext context, String function, Object... args) throws Exception
	{
		FREObject[] values = new FREObject[args.length];
		for (int i = 0; i < args.length; i++)
		{
			values[i] = args[i] instanceof FREObject ? (FREObject) args[i]
					: args[i] instanceof Integer ? FREObject.newObject((Integer) args[i])
					: args[i] instanceof byte[] ? FREByteArray.newByteArray((byte[]) args[i])
					: FREObject.newObject(args[i].toString());
		}
		return context.getFunctions().get(function).call(context, values);
	}

	private static String read(ZipFile file, String name) throws Exception
	{
		return new String(file.getInputStream(file.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
	}

	private File newFile(String name, String text) throws Exception
	{
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void writesAnArchiveWithStoredAndDeflatedEntries() throws Exception
	{
		File photo = newFile("photo.txt", "photo bytes");

		assertNull(call(zip, "open", archive));
		// The length 7 limits the stored entry to the first 7 bytes, "stored!", and drops "extra".
		assertNull(call(zip, "putStoredEntry", "stored.txt", "stored!extra".getBytes(), 7));
		assertNull(call(zip, "putDeflatedEntry", "photo.txt"));
		assertNull(call(zip, "writeFile", photo));
		assertNull(call(zip, "closeEntry"));
		assertNull(call(zip, "putDeflatedEntry", "bytes.txt"));
		// Only the first 7 bytes are written, giving "written".
		assertNull(call(zip, "writeBytes", "written-not this".getBytes(), 7));
		assertNull(call(zip, "closeEntry"));
		assertNull(call(zip, "close"));

		try (ZipFile file = new ZipFile(archive))
		{
			assertEquals(ZipEntry.STORED, file.getEntry("stored.txt").getMethod());
			assertEquals("stored!", read(file, "stored.txt"));
			assertEquals(ZipEntry.DEFLATED, file.getEntry("photo.txt").getMethod());
			assertEquals("photo bytes", read(file, "photo.txt"));
			assertEquals("written", read(file, "bytes.txt"));
		}
	}

	@Test
	public void failuresComeBackAsZipErrors() throws Exception
	{
		// An entry cannot be put before open.
		assertEquals(ZIP_ERROR, call(zip, "putDeflatedEntry", "before-open.txt").toString());
		// The open fails because the parent folder "missing" does not exist.
		assertEquals(ZIP_ERROR, call(zip, "open", new File(folder.getRoot(), "missing/out.zip")).toString());
		assertNull(call(zip, "open", archive));
		FREByteArray blob = FREByteArray.newByteArray(new byte[2]);
		assertNull(call(zip, "putStoredEntry", "a.txt", blob, 2));
		// A second entry with the same name fails, and the ByteArray must still be released
		// afterwards.
		assertEquals(ZIP_ERROR, call(zip, "putStoredEntry", "a.txt", blob, 2).toString());
		assertReleased(blob);
		assertNull(call(zip, "putDeflatedEntry", "b.txt"));
		// A length of 5 exceeds the 2-byte array, so the write fails, and again the array is left
		// released.
		assertEquals(ZIP_ERROR, call(zip, "writeBytes", blob, 5).toString());
		assertReleased(blob);
		assertEquals(ZIP_ERROR, call(zip, "writeFile", new File(folder.getRoot(), "missing.txt")).toString());
	}

	/**
	 * getBytes on a ByteArray that is not acquired is expected to throw IllegalStateException, so
	 * reaching fail means a call left it acquired.
	 */
	private static void assertReleased(FREByteArray blob)
	{
		try
		{
			blob.getBytes();
			fail("a failed call leaves the ByteArray acquired");
		}
		catch (IllegalStateException released)
		{
		}
	}

	@Test
	public void writeFileAsyncReportsCompleteOnceTheFileIsInTheEntry() throws Exception
	{
		File photo = newFile("photo.txt", "async bytes");
		call(zip, "open", archive);
		call(zip, "putDeflatedEntry", "photo.txt");

		// The call answers null at once, and completion arrives as an event.
		assertNull(call(zip, "writeFileAsync", photo));
		assertTrue(ExtensionHost.runLooperUntil(() -> !events.isEmpty()));
		// closeEntry and close come only after the event, so the entry holds the whole file before
		// it is closed.
		call(zip, "closeEntry");
		call(zip, "close");

		// One "complete" event with an empty level.
		assertEquals(List.of("complete "), events);
		try (ZipFile file = new ZipFile(archive))
		{
			assertEquals("async bytes", read(file, "photo.txt"));
		}
	}

	@Test
	public void writeFileAsyncReportsAnErrorWithTheExceptionText() throws Exception
	{
		call(zip, "open", archive);
		call(zip, "putDeflatedEntry", "photo.txt");

		call(zip, "writeFileAsync", new File(folder.getRoot(), "missing.txt"));
		assertTrue(ExtensionHost.runLooperUntil(() -> !events.isEmpty()));

		// The level begins with the exception's class name, then its text.
		assertTrue(events.get(0), events.get(0).startsWith("error java.io.FileNotFoundException"));
	}

	@Test
	public void zipArchivesTheFolderTreeUnderRelativeNames() throws Exception
	{
		newFile("album/a.txt", "a");
		newFile("album/sub/b.txt", "b");
		// The tree has a file at the top, one in a subfolder, and an empty folder.
		new File(folder.getRoot(), "album/empty").mkdirs();

		// The answer is the archive's absolute path.
		assertEquals(archive.getAbsolutePath(), call(zipdir, "zip", new File(folder.getRoot(), "album"), archive).toString());

		try (ZipFile file = new ZipFile(archive))
		{
			List<String> names = new ArrayList<String>();
			file.stream().forEach(entry -> names.add(entry.getName()));
			Collections.sort(names);
			// Names are relative to the zipped folder, and folders appear with a trailing slash,
			// including the empty one.
			assertEquals(List.of("a.txt", "empty/", "sub/", "sub/b.txt"), names);
			assertTrue(file.getEntry("empty/").isDirectory());
			assertEquals("b", read(file, "sub/b.txt"));
		}
	}

	@Test
	public void zipAnswersNullWhenThePathIsNotAFolder() throws Exception
	{
		// For a path that is not a folder, the answer holds a null string rather than a path.
		assertNull(call(zipdir, "zip", newFile("notes.txt", "not a folder"), archive).getAsString());
	}

	@Test
	public void unzipExtractsTheEntriesButNoneOutsideTheFolder() throws Exception
	{
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive)))
		{
			// The last two names climb out of the target with "..", one of them into a sibling
			// folder.
			for (String name : new String[] { "dir/", "dir/a.txt", "../escaped.txt", "../out2/sibling.txt" })
			{
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}

		// The answer is still "success" although two entries were skipped.
		assertEquals("success", call(zipdir, "unzip", archive, new File(folder.getRoot(), "out")).toString());

		assertEquals("dir/a.txt", Files.readString(new File(folder.getRoot(), "out/dir/a.txt").toPath()));
		assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
		// Nothing lands beside or outside "out".
		assertFalse(new File(folder.getRoot(), "out2").exists());
	}

	@Test
	public void unzipAnswersErrorForAMissingArchiveOrOneThatIsNotAZip() throws Exception
	{
		File out = new File(folder.getRoot(), "out");

		assertEquals("error", call(zipdir, "unzip", new File(folder.getRoot(), "missing.zip"), out).toString());
		assertEquals("error", call(zipdir, "unzip", newFile("notes.txt", "not a zip"), out).toString());
		// Neither failure creates the output folder.
		assertFalse(out.exists());
	}
}
