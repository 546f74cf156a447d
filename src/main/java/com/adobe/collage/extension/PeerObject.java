package com.adobe.collage.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

/**
 * PeerObject -- the base class for Java peers to ActionScript objects The
 * PeerObject class provides a means to establish a "peer to peer" relationship
 * between an ActionScript object and a Java object. The PeerObject class
 * provides a base class from which other Java classes should be derived.
 * Every instance is registered in the PeerRegistry.
 */

public abstract class PeerObject extends FREContext
{
	public static final String LOGTAG = "COLLAGE";
	
	/**
	 * Set by PeerRegistry.insert from the constructor; PeerRegistry.remove treats 0 as not
	 * registered.
	 */
	int _jid = 0;   // key to Java object
	int _cid = 0;   // key to native peer object

	/**
	 * translate() is used to translate a Java exception into an ActionScript
	 * exception that can be thrown back into the ActionScript context.
	 */
	
	public static FREObject translate(Exception e)
	{
		FREObject result = null;

		try
		{
			FREObject arguments[] = new FREObject[1];

			arguments[0] = FREObject.newObject(1);
			// Builds an ActionScript ZipError with the single argument 1, whatever e holds;
			// returns null if that construction fails.
			result = FREObject.newObject("com.adobe.collage.extension.ZipError", arguments);
		}
		catch (Exception ee)
		{
		}
		return result;
	}

	public static void dispatchStatusEvent(int jid, String message)
	{
		// Unknown or already disposed jids find no peer, so the event is dropped without error.
		PeerObject co = PeerRegistry.getPeer(jid);
		if (co != null)
		{
			co.dispatchStatusEvent(message);
		}
	}

	public PeerObject()
	{
		/**
		 * Register this new object
		 */

		PeerRegistry.insert(this);
	}

	public void setcid(int cid)
	{
		_cid = cid;
	}

	//
	// dispose() removes the object from the map.
	public void dispose()
	{
		// After this, getPeer no longer finds the object, so static dispatches to its jid are
		// ignored.
		PeerRegistry.remove(this);
	}

	//
	// jid() returns the key to the Java peer object
	public int jid()
	{
		return _jid;
	}

	//
	// cid() returns the key to the native peer object
	public int cid()
	{
		return _cid;
	}

	//
	// dispatchStatusEvent() is used to dispatch the named event to the ActionScript peer object
	//
	public void dispatchStatusEvent(String eventName)
	{
		try
		{
			// Calls dispatchStatusEvent(eventName) on the ActionScript object attached to this
			// context.
			FREObject object = getActionScriptData();

			FREObject arguments[] = new FREObject[1];
			arguments[0] = FREObject.newObject(eventName);

			object.callMethod("dispatchStatusEvent", arguments);
			
		}
		catch (Exception e)
		{
			// null method call or event
		}
	}

}
