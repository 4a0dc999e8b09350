/*
 * Represents one file or folder entry as a name, type bits, length, modification time, icons and a
 * path. The path is either a SystemPath for local items or a VirtualPath2 for shared ones. A local
 * File fills the fields from the file system, and the virtual constructor takes the attributes as
 * given. Received StatResource data becomes a child of the current virtual folder through the
 * virtual constructor. getResourceData packs the same fields back into a StatResource. Accessors
 * that need a local path check the path's class and return null or a fixed answer for virtual
 * entries.
 */
package qnext.external.services.file.common.io;

import com.zalrelix.common.dialog.overwrite.IOverwriteItem;
import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import javax.swing.Icon;

import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.StatResource;
import qnext.external.services.file.common.gui.browse.FileIcons;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.util.log.Logger;

/**
 * Implements files and folders; used for marshalling/unmarshalling.
 */
public class PersistentFile implements Serializable, IOverwriteItem
{
	/**
	 * basic file info
	 */
	protected String fileName;
	protected KBitmaskInt type = new KBitmaskInt( );
	/**
	 * Length and date both stay 0 whenever the constructor skips reading them.
	 */
	protected long fileLength;
	protected long modifiedTime;

	/**
	 * holds either an absolute (system) path or a virtual path
	 */
	private KPath path;

	/**
	 * Icons
	 */
	private Icon smallIcon;
	private Icon largeIcon;

	/**
	 * create from filesystem
	 * @param a_file
	 */
	public PersistentFile (File a_file)
	{
		super ( );
		/*
		 * for unknown folder names: File.getName() returns ""
		 */
		fileName = SystemPath.nameOf (a_file);

		// date and size of special and virtual files are not read
		if (SystemPath.isAccessible (a_file))
		{
			// Accessible special or virtual items keep length and date at 0. Inaccessible items
			// keep them at 0 as well, since the whole block is skipped.
			boolean special = SystemPath.isSpecialFile (a_file);
			boolean virtual = SystemPath.isVirtualFile (a_file);
			if (false == special && false == virtual)
			{
				modifiedTime = a_file.lastModified ( );
				fileLength = a_file.length ( );
			}

		}

		// A missing file is typed as a directory and not as a file, because createTypeBits takes
		// (isDir, isFile), the same order the virtual constructor passes.
		if (false == a_file.exists ( ))
		{
			type = StatResource.createTypeBits (true, false);
		}
		else
		{
			type = StatResource.typeBitsOf (a_file);
		}

		// Storing a SystemPath makes isLocal true and lets getFile, getAbsolutePath and
		// getPathSystem return values.
		path = new SystemPath (a_file);
		smallIcon = FileIcons.getFileIcon (a_file, false);
		largeIcon = FileIcons.getFileIcon (a_file, true);
	}

	/**
	 * create virtual folder
	 * @param a_path
	 * @param a_isFile
	 * @param a_isDir
	 * @param a_length
	 * @param a_date
	 */
	public PersistentFile (VirtualPath2 a_path, boolean a_isFile, boolean a_isDir, long a_length, long a_date)
	{
		// createTypeBits takes the directory flag first, which is the reverse of this
		// constructor's parameter order.
		type = StatResource.createTypeBits (a_isDir, a_isFile);
		fileLength = a_length;
		modifiedTime = a_date;
		fileName = a_path.getItemName ( );
		path = a_path;
		// Icons depend only on the type flags, as there is no local file to ask.
		smallIcon = FileIcons.getTypeIcon (a_isDir, a_isFile, false);
		largeIcon = FileIcons.getTypeIcon (a_isDir, a_isFile, true);
	}

	/**
	 * create from received data
	 * @param a_current
	 * @param a_data
	 */
	public PersistentFile (
		VirtualPath2 a_current,
		StatResource a_data)
	{
		// The received full name is resolved against a_current, which gives the item's virtual
		// path.
		this (
			new VirtualPath2 (a_current, a_data.getPath ( ).getFullName ( )),
			a_data.isFile ( ),
			a_data.isDirectory ( ),
			a_data.getLength ( ),
			a_data.getLastModified ( ));
	}

	public StatResource getResourceData ( )
	{
		// Only the last name element goes into the resource, not the full path, together with the
		// raw type bits.
		return ResourceFactory.createResource (new KPath (path.getItemName ( )), type, fileLength, modifiedTime);
	}

	/**
	 * checks type bits to determine type
	 */
	public boolean isDirectory ( )
	{
		return StatResource.isDirBits (type);
	}

	public boolean isFile ( )
	{
		return StatResource.isFileBits (type);
	}

	public KBitmaskInt cloneType ( )
	{
		return new KBitmaskInt (type);
	}

	public long length ( )
	{
		return this.fileLength;
	}

	public long lastModified ( )
	{
		return this.modifiedTime;
	}

	public String getAbsolutePath ( )
	{
		// Virtual entries have no absolute path and yield null.
		if (path != null && path instanceof SystemPath)
		{
			return (((SystemPath)path). getAbsolutePath ( ));
		}
		return null;
	}

	/**
	 * sets the system path; null is ignored
	 * 
	 * @param a_path
	 */
	public void setAbsolutePath (SystemPath a_path)
	{
		if (null != a_path)
		{
			path = a_path;
			return;
		}
	}

	public File getFile ( )
	{
		if (null != path && path instanceof SystemPath)
		{
			return ((SystemPath)path).getFile ( );
		}
		// For virtual entries this logs an error and returns null, so callers must handle null.
		Logger.log ("Absolute path is not set!", Logger.LogLevel.ERROR, true);
		return null;
	}

	public void setLength (long a_lenght)
	{
		fileLength = a_lenght;
	}

	public VirtualPath2 getVirtualPath ( )
	{
		// Throws ClassCastException when the entry holds a SystemPath, so call it only on virtual
		// entries.
		return (VirtualPath2)path;
	}

	public void setVirtualPath (VirtualPath2 value)
	{
		// Replacing the path turns a local entry virtual: afterwards isLocal becomes false and
		// getFile returns null.
		path = value;
	}

	public KPath getFullName ( )
	{
		return path;
	}

	public String getName ( )
	{
		return fileName;
	}

	public String getAttributes ( )
	{
		// Shows the size in B, KB or MB via Toolbox, then the date on a new line.
		return Toolbox.bytesToDisplay (length ( ), " B", " KB", " MB") + "\n"
			+ new Date (lastModified ( ));
	}

	public Icon getIcon ( )
	{
		return largeIcon;
	}

	// / toString: for debugging

	public String toString ( )
	{
		// Dumps the fields only in strict mode. Otherwise it returns the Object default of class
		// name and hash.
		if (true == DebugFlags.strictMode)
		{
			StringBuffer buf = new StringBuffer ( );
			buf.append ("; name=").append (fileName);
			buf.append ("; type=").append (type);
			buf.append ("; length=").append (fileLength);
			buf.append ("; date=").append (modifiedTime);
			return buf.toString ( );
		}
		return super.toString ( );
	}

	public SystemPath getPathSystem ( )
	{
		if (null != path && path instanceof SystemPath)
		{
			return (SystemPath)path;
		}
		Logger.log ("Absolute path is not set!", Logger.LogLevel.ERROR, true);
		return null;
	}

	public boolean isFileSystem ( )
	{
		if (null != path && path instanceof SystemPath)
		{
			return ((SystemPath)path).isFileSystem ( );
		}
		// Virtual entries count as file-system items.
		return true;
	}

	public boolean isDrive ( )
	{
		if (null != path && path instanceof SystemPath)
		{
			return ((SystemPath)path).isDrive ( );
		}
		return false;
	}

	public boolean isLocal ( )
	{
		// Only entries with a SystemPath are local.
		if (null != path && path instanceof SystemPath)
		{
			return true;
		}
		return false;
	}

	/**
	 * sets the modification date
	 * @param a_date
	 */
	public void setLastModified (long a_date)
	{
		modifiedTime = a_date;
	}

	public Icon getIcon (boolean a_large)
	{
		if (a_large)
		{
			return largeIcon;
		}
		return smallIcon;
	}
}
