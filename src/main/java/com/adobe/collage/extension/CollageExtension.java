/*
 * Entry point of the native extension: it keeps no state of its own and, for each peer type ID the
 * runtime passes in, builds a fresh context that carries the matching set of functions.
 */
package com.adobe.collage.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class CollageExtension implements FREExtension
{
    
    @Override
    public void dispose()
    {
        // nothing to do here
    }

    
    @Override
    public void initialize()
    {
        // nothing to do here
    }

    
    @Override
    public FREContext createContext(String peerTypeID)
    {
        //retrieve context by the given ID
        FREContext context = null;
        
        // Names match case-insensitively, so "ZipDir" and "zipdir" give the same context; an
        // unknown ID leaves context null.
        if (peerTypeID.toLowerCase().equals("email")) {
            context = new CollageExtensionContextEmail();
        } else if (peerTypeID.toLowerCase().equals("zip")) {
            context = new CollageExtensionContextZip();
        } else if (peerTypeID.toLowerCase().equals("zipdir")) {
            context = new CollageExtensionContextZipDir();
        } else if (peerTypeID.toLowerCase().equals("appswitcher")) {
            context = new CollageExtensionAppSwitcher();
        } else if (peerTypeID.toLowerCase().equals("utils")) {
            context = new CollageExtensionUtils();
        }

        return context;
    }

}
