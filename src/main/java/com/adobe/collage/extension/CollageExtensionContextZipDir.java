/*
 * Provides two functions that convert between a directory tree and a zip file on disk. unzip
 * extracts every entry of an archive under a target directory, and zip packs a directory's
 * contents into a new archive. Both move data through the shared copy helpers, which copy bytes in
 * 8192-byte chunks. Neither throws to the caller: failures are printed and reported as an "error"
 * status or a null path.
 */
package com.adobe.collage.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class CollageExtensionContextZipDir extends FREContext
{
    
    @Override
    public void dispose()
    {
        // nothing to do here
    }
    
    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buf = new byte[8192];
        while(true)
        {
            int cnt = in.read(buf);
            if (cnt < 0) break;
            out.write(buf, 0, cnt);
        }
    }

    /**
     * Opens the target file, copies into it and closes it even if copying fails; the input stream
     * is left for the caller to close.
     */
    private static void copy(InputStream in, File out) throws IOException
    {
        OutputStream oos = new FileOutputStream(out);
        try
        {
            copy(in, oos);
        }
        finally
        {
            oos.close();
        }
    }
    
    /**
     * Counterpart of the helper above: the file is opened and closed here, while the output stays
     * open so several files can go into one zip stream.
     */
    private static void copy(File in, OutputStream out) throws IOException
    {
        InputStream ins = new FileInputStream(in);
        try
        {
            copy(ins, out);
        }
        finally
        {
            ins.close();
        }
    }
    
    @Override
    public Map<String, FREFunction> getFunctions()
    {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put("zip", new FnZip());
        functions.put("unzip", new FnUnzip());
        
        return functions;
    }
    
    private static final class FnUnzip implements FREFunction
    {
        @Override
        public FREObject call(FREContext c, FREObject[] args)
        {

            String status = "error";
            try {
                String inputZipFile = args[0].getAsString();
                String outputDir    = args[1].getAsString();
                
                File fileZip = new File(inputZipFile);
                File newDir  = new File(outputDir);
                ZipFile zipfile = null;
                
                try {
                    zipfile = new ZipFile(fileZip);
                    Enumeration<? extends ZipEntry> zipFileEntries = zipfile.entries();
                    // The trailing separator makes the prefix test exact: with target /data/out,
                    // an entry resolving to /data/out2/a does not start with "/data/out/" and is
                    // skipped, and so is one resolving to the target itself.
                    String rootPath = newDir.getCanonicalPath() + File.separator;
    
                    // Process each entry
                    while (zipFileEntries.hasMoreElements())
                    {
                        // grab a zip file entry
                        ZipEntry inputEntry = zipFileEntries.nextElement();

                        // Canonical paths collapse parts such as "..", so an entry named
                        // "../a.txt" resolves beside the target directory, fails the prefix test
                        // below, and is not written.
                        File outputEntry = new File(newDir, inputEntry.getName());

                        // skip entries that would land outside the target directory
                        if (!outputEntry.getCanonicalPath().startsWith(rootPath)) {
                            continue;
                        }

                        if (inputEntry.isDirectory()) {
                            // Directory entries only create folders; mkdirs also creates missing
                            // parents, and its result is not checked.
                            outputEntry.mkdirs();
                            continue;
                        }
                        else {
                            // set up the directory that will
                            // hold the copied-from-zip-entry
                            outputEntry.getParentFile().mkdirs();
                        }

                        // output file
                        InputStream in = zipfile.getInputStream(inputEntry);
                        try
                        {
                            // An existing file at this path is overwritten.
                            copy(in, outputEntry);
                        }
                        finally
                        {
                            // always close the input stream for zip entry
                            in.close();
                        }
                    }
                    // Reached only after every entry was handled; an exception partway leaves
                    // "error" and keeps the files already extracted.
                    status = "success";
                } finally {
                    if (zipfile != null)
                    {
                            try
                            {
                                zipfile.close();
                            }
                            catch (IOException ignore) {}
                    }

                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            
            // return result
            FREObject freStatus = null;
            try
            {

                freStatus = FREObject.newObject(status);

            }
            catch (FREWrongThreadException e)
            {
                e.printStackTrace();
            }

            return freStatus;
        } // call
    } // FnUnzip


    /**
     * Zips the contents of directory args[0] into args[1]. The result is that file's absolute
     * path, or null if reading the arguments, creating the file or zipping the folder fails.
     */
    private static final class FnZip implements FREFunction
    {
        @Override
        public FREObject call(FREContext c, FREObject[] args)
        {

            String outputZipFile = null;
            try {

                String inputZipDir = args[0].getAsString();
                String outputZip   = args[1].getAsString();
 
                File dirToZip = new File(inputZipDir);
                File outFile  = new File(outputZip);

                // Entry names come from relativizing each file's URI against this base, which
                // gives paths relative to the directory with '/' separators; for example, base
                // file:/d/ and file:/d/sub/a.png give sub/a.png.
                URI base = dirToZip.toURI();
                Deque<File> queue = new LinkedList<File>();
                // Push and pop make the deque a stack, so subdirectories are walked depth first;
                // each directory's children are listed when it is popped.
                queue.push(dirToZip);

                Closeable res = new FileOutputStream(outFile);
                try {
                    
                     ZipOutputStream zout = new ZipOutputStream((OutputStream)res);
                     // From here res is the zip stream, so the finally block closes it, which
                     // writes the archive directory and closes the file; if the constructor
                     // failed, res is still the file stream and that is closed instead.
                     res = zout;
                     while (!queue.isEmpty()) {

                         dirToZip = queue.pop();
                         for (File kid : dirToZip.listFiles()) {

                             String name = base.relativize(kid.toURI()).getPath();
                             if (kid.isDirectory()) {

                                 queue.push(kid);
                                 // A trailing slash marks the entry as a directory in the zip
                                 // format; relativizing an existing directory's URI usually yields
                                 // one already, and this line adds it otherwise. The entry is not
                                 // closed here, since the next putNextEntry closes it.
                                 name = name.endsWith("/") ? name : name + "/";
                                 zout.putNextEntry(new ZipEntry(name));
                             }
                             else {

                                 zout.putNextEntry(new ZipEntry(name));
                                 copy(kid, zout);
                                 zout.closeEntry();
                             }

                        }
                    }
                }
                finally {
                    // we are done with zip operations
                    // closing the output stream
                    res.close();
                }
                // The path is set only after the stream closed without error, so any failure
                // leaves it null.
                outputZipFile = outFile.getAbsolutePath();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            FREObject result = null;
            try
            {
                result = FREObject.newObject(outputZipFile);
            }
            catch (FREWrongThreadException e)
            {
                e.printStackTrace();
            }
            
            return result;
        }
    }

}
