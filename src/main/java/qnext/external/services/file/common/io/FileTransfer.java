package qnext.external.services.file.common.io;

import java.io.File;
import java.util.Enumeration;

import qnext.external.services.common.transfer.engine.TransferEngine;
import qnext.external.services.common.transfer.engine.TransferEntry;
import qnext.external.services.common.transfer.entry.listener.TransferListener;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.util.log.Logger;
import qnext.peernode.transfer.FileEvent;
import qnext.services.api.CommonAPI;

/**
 * FileTransfer.java
 */
public class FileTransfer
{
	/**
	 * DEBUG statics
	 */
	public static final boolean DEBUG = false;

	/**
	 * Tag checked by log() to decide whether messages are written.
	 */
	public static final String LOG_TAG = "FSFileTransfer";

	/**
	 * platform-independent separator
	 */
	public static final char SEPARATOR = '/';

	/**
	 * prefix of data handled by file transfer
	 */
	public static final String PREFIX = "fts:";

	/**
	 * file transfer engine
	 */
	private TransferEngine engine;

	/**
	 * creates and starts the transfer engine
	 */
	public boolean start (CommonAPI a_peer)
	{
		// Must run before any other method; until then engine is null and every delegate throws
		// NullPointerException.
		engine = new TransferEngine ( );
		return engine.start (a_peer);
	}

	/**
	 * register listener
	 * 
	 * @param theListener
	 */
	public void addListener (TransferListener theListener)
	{
		engine.addListener (theListener);
	}

	/**
	 * to enqueue file action
	 */
	public boolean enqueue (int a_type, KPath a_destination, KPath a_fullPath, int a_dataSize)
	{
		return engine.enqueue (a_type, a_destination, a_fullPath, a_dataSize);
	}

	/**
	 * to interrupt transfer of an item
	 * @param a_full
	 */
	public void cancel (KPath a_full)
	{
		engine.cancel (a_full);
	}

	/**
	 * the running transfer of the file at the given path on this computer, received or sent
	 */
	public FileEvent findEvent (int a_type, KPath a_full, boolean a_received)
	{
		return engine.findEvent (a_type, a_full, a_received);
	}

	/**
	 * @param a_full
	 */
	public void prepare (KPath a_full)
	{
		engine.prepare (a_full);
	}

	/**
	 * add given folders for management.
	 * @param a_type type of data source
	 * @param e
	 */
	public void addVirtualFolders (int a_type, Enumeration e)
	{
		// Consumes the enumeration; each element must be a KFSFolderVirtual or the cast throws.
		while (e.hasMoreElements ( ))
		{
			KFSFolderVirtual folder = (KFSFolderVirtual)e.nextElement ( );
			// Registers the virtual path string together with its system path, so findSystemPath()
			// can map between them.
			engine.addItem (
				a_type,
				folder.getPathVirtual ( ).getPathString ( ),
				folder.getPathSystem ( ));
		}
	}

	/**
	 * add given folders for management. Path is given as a virtual path.
	 * @param a_peerID
	 * @param e
	 */
	public void addFolderPaths (int a_peerID, Enumeration e)
	{
		while (e.hasMoreElements ( ))
		{
			KFSFolderVirtual folder = (KFSFolderVirtual)e.nextElement ( );
			// Registers only the virtual path, with no system path; the int passed is a peer ID.
			engine.addEntry (a_peerID, folder.getPathVirtual ( ).getPathString ( ));
		}
	}

	/**
	 * add given item for transfer with given real path
	 * @param a_type
	 * @param a_virtualPath
	 * @param a_real
	 */
	public void addItem (int a_type, String a_virtualPath, SystemPath a_real)
	{
		engine.addItem (a_type, a_virtualPath, a_real);
	}

	/**
	 * add given item with virtual path
	 * @param a_type
	 * @param a_virtualPath
	 */
	public void addEntry (int a_type, String a_virtualPath)
	{
		engine.addEntry (a_type, a_virtualPath);
	}

	/**
	 * returns system path for given type and virtual path
	 * @param a_type
	 * @param a_virtualPath
	 * @return
	 */
	public SystemPath findSystemPath (int a_type, KPath a_virtualPath)
	{
		return engine.findSystemPath (a_type, a_virtualPath);
	}

	/**
	 * to find out real location
	 */
	public boolean exists (int a_type, KPath a_fullPath)
	{
		return engine.exists (a_type, a_fullPath);
	}

	/**
	 * 
	 * find entry in list
	 * 
	 */
	public TransferEntry findEntry (int a_type, KPath a_fullPath, boolean a_virt)
	{
		return engine.findEntry (a_type, a_fullPath, a_virt);
	}

	/**
	 * 
	 * find entry in list; retries with the flag set if nothing was found
	 * 
	 */
	public TransferEntry getEntry (int a_type, KPath a_fullPath)
	{
		// The lookup with the flag cleared comes first; the flagged lookup runs only when it finds
		// nothing, so a match in the first wins.
		TransferEntry entry = engine.findEntry (a_type, a_fullPath, false);
		if (null != entry)
		{
			return entry;
		}
		return engine.findEntry (a_type, a_fullPath, true);
	}

	/**
	 * logging
	 */
	public static void log (String msg)
	{
		// Messages are dropped unless a data location is set and the tag is enabled.
		if (DebugFlags.dataLocation != null)
		{
			if (Logger.isEnabled (LOG_TAG, false))
			{
				Logger.logTo (DebugFlags.dataLocation, msg);
			}
		}
	}

	// / Receiver part

	public void addFile (KPath a_fullName)
	{
		// Only wraps the full name in a File object; creating a File does not touch the disk.
		File virt = new File (a_fullName.getFullName ( ));
		engine.addFile (virt);
	}

	public void reset ( )
	{
		engine.reset ( );
	}

	/**
	 * closes the engine
	 */
	public void close ( )
	{
		// Throws NullPointerException if start() was never called.
		engine.close ( );
	}
}
