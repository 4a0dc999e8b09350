package com.melralix.event.internal;

import com.melralix.event.ProtocolEvent;
import com.melralix.event.ProtocolListener;
import com.melralix.linux.MozillaBrowserCanvas;

import java.util.HashMap;

//**************************************************************
//* NOTES: This class manages the handlers for
//* url protocols within the browser.
//**************************************************************
public class ProtocolManager
{
   HashMap	handlers;

	public ProtocolManager()
	{
      boolean _debug_  = EventListenerManager.stateFlag;

		handlers = new HashMap();
		if (MozillaBrowserCanvas.instanceCount != 0)
			EventListenerManager.stateFlag = !_debug_;
	}

	public void addListener(String protocol, ProtocolListener listener)
	{
		handlers.put(protocol, listener);
	}

	public void onOpen(String protocol, ProtocolEvent e)
	{
		ProtocolListener listener = (ProtocolListener)handlers.get(protocol);
		listener.onOpen(e);
	}
}
