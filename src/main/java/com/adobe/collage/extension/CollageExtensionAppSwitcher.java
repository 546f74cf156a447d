/*
 * Lets the ActionScript side check for, and open, another Android app's activity by package and
 * class name. Both functions build the same explicit ACTION_MAIN intent from args[0] and args[1].
 * They report the outcome as the string "success" or "error" rather than throwing.
 */
package com.adobe.collage.extension;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollageExtensionAppSwitcher extends FREContext
{
    
    @Override
    public void dispose()
    {
        // nothing to do here
    }

    
    @Override
    public Map<String, FREFunction> getFunctions()
    {
        Map<String, FREFunction> map
            = new HashMap<String, FREFunction>();
        
        map.put("canLaunch", new CanLaunch());
        map.put("launch", new Launch());
        return map;
    }
    

    private static final class CanLaunch implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            String resultString = "error";
            
            try
            {
                // Any failure here, such as a missing argument, a wrong context type or a
                // package-manager error, is swallowed and leaves resultString at "error".
                CollageExtensionAppSwitcher self = (CollageExtensionAppSwitcher) context;
                String appID = args[0].getAsString();
                String classID = args[1].getAsString();
                
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(appID, classID));
                // MATCH_DEFAULT_ONLY keeps only activities that declare the default category; one
                // or more matches give "success", zero leaves "error".
                List<ResolveInfo> resolved = self.getActivity()
                    .getPackageManager()
                    .queryIntentActivities(
                            intent, PackageManager.MATCH_DEFAULT_ONLY);

                if (resolved.size() > 0) {
                    resultString = "success";
                }
            }
            catch (Exception e)
            {
            }
            
            try
            {
                // If the string cannot be wrapped because the call is on the wrong thread, the
                // function returns null instead of a status.
                result = FREObject.newObject(resultString);
            }
            catch (FREWrongThreadException e)
            {
                e.printStackTrace();
            }
            
            return result;
        }
    }
    
    private static final class Launch implements FREFunction
    {
        @Override
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            String resultString = "error";
            
            try
            {
                CollageExtensionAppSwitcher self = (CollageExtensionAppSwitcher) context;
                String appID = args[0].getAsString();
                String classID = args[1].getAsString();
                
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(appID, classID));
                // "success" is set only after startActivity returns; if it throws, for example
                // when no activity matches the component, the result stays "error".
                self.getActivity().startActivity(intent);
                resultString =  "success";
            }
            catch (Exception e)
            {
            }
            
            try
            {
                result = FREObject.newObject(resultString);
            }
            catch (FREWrongThreadException e)
            {
                e.printStackTrace();
            }
            
            return result;
        }
    }

}
