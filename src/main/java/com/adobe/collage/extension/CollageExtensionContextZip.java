/*
 * Builds a zip archive step by step for calls from ActionScript, keeping one open ZipOutputStream
 * in _stream between calls. A caller opens a file, then for each entry either adds a stored entry
 * in one call or starts a deflated entry, writes bytes or whole files into it and closes it, and
 * finally closes the archive. Each wrapper function returns null on success, and otherwise
 * whatever PeerObject.translate returns for the exception. writeFileAsync runs the file copy on
 * its own thread and reports through status events.
 */
package com.adobe.collage.extension;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CollageExtensionContextZip extends FREContext
{
    /**
     * Null before open and after close or dispose; every write method dereferences it, so calling
     * them outside an open archive throws a NullPointerException that the wrapper translates.
     */
    ZipOutputStream _stream; 
    
    public void open(String path) throws Exception
    {
        // The file stream is created outside the try because if its constructor fails there is
        // nothing to close yet; once it exists, a failure while wrapping it closes it before
        // rethrowing.
        OutputStream bos = new FileOutputStream(path);
        try
        {
            bos = new BufferedOutputStream(bos);
            _stream = new ZipOutputStream(bos);
        }
        catch (Exception e)
        {
            try
            {
                bos.close();
            }
            catch (IOException ignore) {}
            throw e;
        }
    }
    
    public void close() throws Exception
    {
        // Closing the zip stream finishes the archive's central directory and closes the file
        // beneath it; clearing the field afterwards keeps dispose from closing it a second time.
        if (_stream != null)
        {
            _stream.close();
            
            // don't leave a dangling ref
            _stream = null;
        }
    }
    
    /**
     * Copies the first length bytes of data, counted from position 0, and computes their CRC-32,
     * because a STORED entry must carry its size, compressed size and CRC before putNextEntry or
     * ZipOutputStream throws. Both sizes are equal since nothing is compressed. If length exceeds
     * the buffer's capacity, get throws BufferUnderflowException.
     */
    public void putStoredEntry(String name, ByteBuffer data, int length) throws Exception
    {
        byte[] buf = new byte[length];
        ((Buffer) data).position(0);
        data.get(buf);
        CRC32 crc = new CRC32();
        crc.update(buf);
        
        ZipEntry ze = new ZipEntry(name);
        ze.setSize(length);
        ze.setCompressedSize(length);
        ze.setCrc(crc.getValue());
        ze.setMethod(ZipEntry.STORED);
        
        _stream.putNextEntry(ze);
        _stream.write(buf, 0, length);
    }

    /**
     * Uses the stream's default method, DEFLATED, so size and CRC are filled in by the stream as
     * data arrives through writeBytes or writeFile; the entry stays open until closeEntry or the
     * next putNextEntry.
     */
    public void putDeflatedEntry(String name) throws Exception
    {
        ZipEntry ze = new ZipEntry(name);
        _stream.putNextEntry(ze);
    }
    
    public void closeEntry() throws Exception
    {
        _stream.closeEntry();
    }
    
    /**
     * Writes into whatever entry is current, reading length bytes from position 0 of data; with no
     * open entry ZipOutputStream throws ZipException.
     */
    public void writeBytes(ByteBuffer data, int length) throws Exception
    {
        byte[] buf = new byte[length];
        ((Buffer) data).position(0);
        data.get(buf);
        _stream.write(buf, 0, length);
    }
    
    /**
     * Streams the file into the current entry in chunks of up to 8192 bytes until read returns -1;
     * the input is closed even when a write fails, and a close error is ignored so it cannot
     * replace the first exception.
     */
    public void writeFile(String path) throws Exception
    {
        InputStream ins = new FileInputStream(path);
        try
        {
            byte[] buf = new byte[8192];
            while (true)
            {
                int len = ins.read(buf, 0, 8192);
                if (len == -1) break;
                _stream.write(buf, 0, len);
            }
        }
        finally
        {
            try
            {
                ins.close();
            }
            catch (IOException ignore)
            {
            }
        }
    }
    
    @Override
    public void dispose()
    {
        // close the stream if the caller left it open
        try
        {
            // Errors are swallowed because dispose declares no exceptions; the field is cleared so
            // nothing later reuses the closed stream.
            if (_stream != null)
            {
                _stream.close();
                _stream = null;
            }
        }
        catch (Exception ignore)
        {
        }
    }
    
    
    @Override
    public Map<String, FREFunction> getFunctions()
    {
        Map<String, FREFunction> map
            = new HashMap<String, FREFunction>();
        
        map.put("open", new Open());
        map.put("close", new Close());
        map.put("putStoredEntry", new PutStoredEntry());
        map.put("putDeflatedEntry", new PutDeflatedEntry());
        map.put("closeEntry", new CloseEntry());
        map.put("writeBytes", new WriteBytes());
        map.put("writeFile", new WriteFile());
        map.put("writeFileAsync", new WriteFileAsync());
        
        return map;
    }
    
    private static final class Open implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            
            try
            {
                CollageExtensionContextZip self = (CollageExtensionContextZip) context;
                String path = args[0].getAsString();
                self.open(path);
            }
            catch (Exception e)
            {
                result = PeerObject.translate(e);
            }
            
            return result;
        }
    }

    private static final class Close implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            
            try
            {
                CollageExtensionContextZip self = (CollageExtensionContextZip) context;
                self.close();
            }
            catch (Exception e)
            {
                result = PeerObject.translate(e);
            }
            
            return result;
        }
    }

    private static final class PutStoredEntry implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            
            try
            {
                CollageExtensionContextZip self = (CollageExtensionContextZip) context;
                String name = args[0].getAsString();
                // The cast expects a ByteArray argument; acquire locks it so getBytes can expose
                // its contents, and release runs in finally so the array is unlocked even when
                // writing fails.
                FREByteArray blob = (FREByteArray) args[1];
                int length = args[2].getAsInt();
                blob.acquire();
                try
                {
                    self.putStoredEntry(name, blob.getBytes(), length);
                }
                finally
                {
                    blob.release();
                }
            }
            catch (Exception e)
            {
                result = PeerObject.translate(e);
            }
            
            return result;
        }
    }

    private static final class PutDeflatedEntry implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            
            try
            {
                CollageExtensionContextZip self = (CollageExtensionContextZip) context;
                String name = args[0].getAsString();
                self.putDeflatedEntry(name);
            }
            catch (Exception e)
            {
                result = PeerObject.translate(e);
            }
            
            return result;
        }
    }

    private static final class CloseEntry implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            
            try
            {
                CollageExtensionContextZip self = (CollageExtensionContextZip) context;
                self.closeEntry();
            }
            catch (Exception e)
            {
                result = PeerObject.translate(e);
            }
            
            return result;
        }
    }

    private static final class WriteBytes implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            
            try
            {
                CollageExtensionContextZip self = (CollageExtensionContextZip) context;
                FREByteArray blob = (FREByteArray) args[0];
                int length = args[1].getAsInt();
                blob.acquire();
                try
                {
                    self.writeBytes(blob.getBytes(), length);
                }
                finally
                {
                    blob.release();
                }
            }
            catch (Exception e)
            {
                result = PeerObject.translate(e);
            }
            
            return result;
        }
    }

    private static final class WriteFile implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            
            try
            {
                CollageExtensionContextZip self = (CollageExtensionContextZip) context;
                String path = args[0].getAsString();
                self.writeFile(path);
            }
            catch (Exception e)
            {
                result = PeerObject.translate(e);
            }
            
            return result;
        }
    }

    static final class WriteFileAsync implements FREFunction
    {
        private WriteFileAsync()
        {
        }

        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            
            try
            {
                final CollageExtensionContextZip self = (CollageExtensionContextZip) context;
                final String path = args[0].getAsString();
                // The file is copied on a new thread so the call returns at once; because that
                // thread writes to the shared _stream, the caller has to wait for the complete or
                // error status event before closing the entry or writing anything else.
                new Thread(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        try
                        {
                            self.writeFile(path);
                            self.dispatchStatusEventAsync("complete", "");
                        }
                        catch (Exception e)
                        {
                            // An exception inside the thread cannot reach the return value, so its
                            // toString text is sent as the level of an error status event.
                            self.dispatchStatusEventAsync("error", e.toString());
                        }
                    }
                }).start();
            }
            catch (Exception e)
            {
                // Only failures before the thread starts, such as a bad argument, come back
                // through the return value.
                result = PeerObject.translate(e);
            }
            
            return result;
        }
    }
}
