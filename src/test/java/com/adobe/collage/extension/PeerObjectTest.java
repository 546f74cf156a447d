/*
 * Checks that attaching a peer registers it under an id, that status events sent to that id reach
 * the script-side object's dispatchStatusEvent, and that after dispose the id no longer resolves.
 */
package com.adobe.collage.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PeerObjectTest
{
	/**
	 * A minimal subclass with no functions, enough to attach and dispose.
	 */
	private static final class Peer extends PeerObject
	{
		@Override
		public Map<String, FREFunction> getFunctions()
		{
			return Collections.emptyMap();
		}
	}

	@Test
	public void statusEventsReachTheRegisteredPeerUntilItIsDisposed() throws Exception
	{
		final List<String> calls = new ArrayList<String>();
		// Stands in for the script-side object and records each method called, together with its
		// first argument as a string.
		FREObject actionScriptPeer = new FREObject(null, "Peer", null)
		{
			@Override
			public FREObject callMethod(String methodName, FREObject[] methodArgs)
			{
				calls.add(methodName + " " + methodArgs[0].getAsString());
				return null;
			}
		};
		Peer peer = new Peer();
		peer.attach(null, actionScriptPeer, null);
		// The id exists once attach has run; PeerRegistry.getPeer maps it back to the same object.
		int jid = peer.jid();
		assertSame(peer, PeerRegistry.getPeer(jid));

		PeerObject.dispatchStatusEvent(jid, "ready");
		assertEquals(List.of("dispatchStatusEvent ready"), calls);

		peer.dispose();
		assertNull(PeerRegistry.getPeer(jid));
		// After dispose, an event for the old id is dropped without an exception, and the recorded
		// calls stay at one.
		PeerObject.dispatchStatusEvent(jid, "late");
		assertEquals(1, calls.size());
	}
}
