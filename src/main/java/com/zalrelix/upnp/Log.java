/*
 * Ties discovery to port mapping through one lazily made instance. It creates the registry and
 * mapping manager and registers itself as the registry's listener. For each root device added, it
 * walks the device tree depth-first and keeps the PortMappingService handlers under that root. It
 * then gives those handlers to the manager and observes the root, so it can take them back when
 * the root is removed. The searching and ready flags only ever go from false to true. The static
 * stream feeds the shared in-memory logger and is independent of the instance.
 */
package com.zalrelix.upnp;

import com.zalrelix.utility.Logger;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The UPnP engine of the program: its log, the device registry (which starts the SSDP search)
 * and the port mapping manager, to which it hands the port mapping service of each gateway found.
 * State listeners hear STATE_SEARCHING once the search is sent and STATE_READY once a gateway
 * that maps ports is there; a listener added later hears the states already reached.
 */
public final class Log implements RootDeviceListener, RootDeviceObserver
{
	public static final int STATE_READY = 0;
	public static final int STATE_SEARCHING = 2;

	private static final Logger logger = new Logger();
	/**
	 * A byte written alone becomes one char; a block of bytes is decoded with the platform
	 * charset. Autoflush is on.
	 */
	private static final PrintStream stream = new PrintStream(new OutputStream()
	{
		public void write(int b)
		{
			logger.write(String.valueOf((char) b));
		}

		public void write(byte[] b, int offset, int length)
		{
			logger.write(new String(b, offset, length));
		}
	}, true);

	private static Log instance = null;

	private final DeviceRegistry registry;
	private final PortMappingManager mappingManager;
	private final List stateListeners = Collections.synchronizedList(new ArrayList());
	private final Map handlersByRoot = Collections.synchronizedMap(new HashMap());
	private boolean searching = false;
	private boolean ready = false;

	private Log()
	{
		registry = new DeviceRegistry();
		mappingManager = new PortMappingManager(registry);
		registry.addListener(this);
		// No listener can exist yet inside the constructor, so this only sets the searching flag
		// that addStateListener replays.
		fireState(STATE_SEARCHING);
	}

	public static synchronized Log getInstance()
	{
		if (instance == null)
			instance = new Log();
		return instance;
	}

	public static Logger getLogger()
	{
		return logger;
	}

	public static PrintStream getStream()
	{
		return stream;
	}

	public PortMappingManager getMappingManager()
	{
		return mappingManager;
	}

	public void addStateListener(StateListener listener)
	{
		boolean wasSearching, wasReady;
		// Adding the listener and reading the flags happen under the lock fireState uses, so a
		// state reached concurrently is either replayed here or delivered by fireState. Listener
		// calls run outside the lock.
		synchronized (this)
		{
			stateListeners.add(listener);
			wasSearching = searching;
			wasReady = ready;
		}
		if (wasSearching)
			listener.onStateChanged(STATE_SEARCHING);
		if (wasReady)
			listener.onStateChanged(STATE_READY);
	}

	private void fireState(int state)
	{
		Object[] listeners;
		synchronized (this)
		{
			// Any state other than STATE_SEARCHING counts as ready.
			if (state == STATE_SEARCHING)
				searching = true;
			else
				ready = true;
			// The listeners are copied under the lock so callbacks may add listeners without
			// disturbing this loop.
			listeners = stateListeners.toArray();
		}
		for (int i = 0; i < listeners.length; i++)
			((StateListener) listeners[i]).onStateChanged(state);
	}

	public void rootDeviceAdded(RootDevice root)
	{
		List handlers = new ArrayList();
		collectHandlers(root.getDevice(), handlers);
		// Stored per root before the manager sees the handlers. A root with no mapping services is
		// still stored and observed, with an empty list, but fires no READY.
		handlersByRoot.put(root, handlers);
		root.addListener(this);
		for (int i = 0; i < handlers.size(); i++)
			mappingManager.addHandler((PortMappingService) handlers.get(i));
		if (handlers.size() > 0)
			fireState(STATE_READY);
	}

	private void collectHandlers(DeviceNode device, List handlers)
	{
		ServiceNode[] services = device.getServices();
		for (int i = 0; i < services.length; i++)
		{
			// Handlers that are null or not a PortMappingService are dropped.
			MappingHandler handler = services[i].createHandler();
			if (handler instanceof PortMappingService)
				handlers.add(handler);
		}
		DeviceNode[] devices = device.getDevices();
		for (int i = 0; i < devices.length; i++)
			collectHandlers(devices[i], handlers);
	}

	public void onRootDeviceChanged(RootDevice root, boolean removed)
	{
		// Only removal matters; other changes leave the handlers with the manager.
		if (!removed)
			return;
		List handlers = (List) handlersByRoot.remove(root);
		// A root never added, or already removed, gives null from the map, and nothing is removed.
		for (int i = 0; handlers != null && i < handlers.size(); i++)
			mappingManager.removeHandler((PortMappingService) handlers.get(i));
	}
}
