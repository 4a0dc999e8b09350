package qnext.external.services.file.configurator;

import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.file.common.data.config.VirtualFolders;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.configurator.sharing.SharedFoldersPanel;
import qnext.external.services.util.log.Logger;

/**
 * KFSConfigStorage.java
 */
public class KFSConfigStorage implements GuiConfiguration
{
	/**
	 * configuration class for serialize/deserialize
	 */

	private VirtualFolders container;

	/**
	 * the only listener of this storage
	 */
	private SharedFoldersPanel listener;

	// / constructor

	private KFSConfigStorage ( )
	{
		// Private so every public path starts with a non-null, empty container.
		container = new VirtualFolders ( );
	}

	/**
	 * deserialization of xml string
	 * @param a_xml
	 */
	public KFSConfigStorage (String a_xml)
	{
		// this() must come first so loadFromString() has a container to fill.
		this ( );
		loadFromString (a_xml);
	}

	// / keep loading code in one place

	/**
	 * loads the container from the given string
	 * @param a_xml
	 */
	private void loadFromString (String a_xml)
	{
		// A null or empty string skips parsing and leaves the container empty.
		if (null != a_xml && a_xml.length ( ) > 0)
		{
			// A result of zero or less counts as a failure; it is logged only in build mode and
			// never thrown.
			if (container.loadFromString (a_xml) <= 0)
			{
				if (DebugFlags.buildFlag)
				{
					Logger.log ("Cannot load container from string: " + a_xml,
						Logger.LogLevel.ERROR, false);
				}
			}
		}
		else
		{
			if (null != DebugFlags.cacheLocation)
			{
				Logger.logTo (DebugFlags.cacheLocation, "String for parse is empty!");
			}
		}
	}

	/**
	 * finalizes work and releases resources
	 */
	public void close ( )
	{
		if (container != null)
		{
			container.clear ( );
			// After close() getContainer() returns null, and sync(false) would pass null to the
			// listener.
			container = null;
		}
	}

	/**
	 * returns the container
	 */
	public VirtualFolders getContainer ( )
	{
		return container;
	}

	/**
	 * sets the container
	 */
	public void setContainer (VirtualFolders value)
	{
		container = value;
	}

	public Object clone ( ) throws CloneNotSupportedException
	{
		return super.clone ( );
	}

	// / synchronization

	public void update (boolean a_toServer)
	{
		// Needs setListener() first; true pushes through saveStorage(), false hands the container
		// to the listener.
		if (true == a_toServer)
		{
			listener.saveStorage ( );
		}
		else
		{
			listener.addContainer (container);
		}
	}

	// / listners

	/**
	 * register listener: only one listener is allowed
	 * @param a_listener
	 */
	public void setListener (SharedFoldersPanel a_listener)
	{
		// Replaces any earlier listener.
		listener = a_listener;
	}
}
