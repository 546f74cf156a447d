/*
 * Context for the mail functions, which it maps to handler objects under six names. It also owns a
 * list of file Uris, and deletion is attempted for every file in that list when the runtime
 * disposes the context.
 */
package com.adobe.collage.extension;

import android.net.Uri;
import android.util.Log;

import com.adobe.collage.extension.mail.FnGetCameraDirectory;
import com.adobe.collage.extension.mail.FnSaveCamera;
import com.adobe.collage.extension.mail.FnSaveFile;
import com.adobe.collage.extension.mail.FnScan;
import com.adobe.collage.extension.mail.FnSendMail;
import com.adobe.collage.extension.mail.FnSendURL;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CollageExtensionContextEmail extends FREContext {
    public List<Uri> files = new LinkedList<Uri>();

    /**
     * Turns each Uri into a File by its path alone and deletes it; the return of delete is
     * ignored, so a file that is not removed raises no error, and the list itself is kept.
     */
    public void deleteAllFiles() {
        for (Uri uriFile : files) {
            File f = new File(uriFile.getPath());
            Log.d("mail", "delete file " + f.getAbsolutePath());
            f.delete();
        }
    }

    @Override
    public void dispose() {
        deleteAllFiles();
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("sendMail", new FnSendMail());
        functionMap.put("saveFile", new FnSaveFile());
        functionMap.put("saveCamera", new FnSaveCamera());
        functionMap.put("getCameraDir", new FnGetCameraDirectory());
        functionMap.put("scan", new FnScan());
        functionMap.put("sendURL", new FnSendURL());
        return functionMap;
    }

}
