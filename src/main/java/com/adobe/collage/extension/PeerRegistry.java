package com.adobe.collage.extension;

import java.util.HashMap;
import java.util.Random;

/**
 * PeerRegistry -- the map of Java peer objects
 * PeerRegistry provides a mechanism by which Java PeerObjects can be registered and removed from a map. A map key
 * is pseudo-randomly generated so as to minimize collisions.
 */

public class PeerRegistry
{
	/**
	 * Generator and map are static, so every peer in the process shares one key space.
	 */
	private static Random _generator = new Random();								// number generator for hashtable keys
	private static HashMap<Integer, PeerObject> _jidMap = new HashMap<Integer, PeerObject>();	// hashtable of peer objects
	
	/**
	 * Return the number of objects in the registry
	 *
	 * @return number of objects
	 */

	public static int size()
	{
		return _jidMap.size();
	}

	/**
	 * Insert the given object into the map
	 */

	public static void insert(PeerObject object)
	{
		boolean trying = true;
		Integer key = null;
		
		// Keep drawing random ints until one is not already a key, so each registered peer gets a
		// distinct jid.
		while (trying == true)
		{
			int seed = _generator.nextInt();
			key = new Integer(seed);
			
			if (_jidMap.containsKey(key) == false)
				trying = false;
		}
		_jidMap.put(key, object);
		
		// The key is written back so jid() and remove() use the same value the map holds.
		object._jid = key.intValue();
	}
	
	/**
	 * Remove the given object from the map
	 */

	public static void remove(PeerObject object)
	{
		// An object whose jid is 0 is treated as never inserted and nothing is removed.
		if (object._jid != 0)
		{
			Integer key = new Integer(object._jid);
			
			_jidMap.remove(key);
		}
	}
	
	/**
	 * Locate the PeerObject associated with the given key
	 */

	public static PeerObject getPeer(int jid)
	{
		Integer key = new Integer(jid);
		PeerObject value = _jidMap.get(key);

		return value;
	}

}
