/*
 * Holds an ordered, serializable list of KPath entries in a Vector, filled at construction or by
 * add and read back through getAll. Files added singly contribute their virtual path, while the
 * Vector constructor takes full names instead.
 */
package qnext.external.services.file.common.data.path;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.path.KPath;

public class KFSListPath implements Serializable
{
	private Vector paths;

	/**
	 * expectedCount only sizes the Vector's initial capacity, so the list still starts empty.
	 */
	public KFSListPath(int expectedCount)
	{
		paths = new Vector(expectedCount);
	}

	public KFSListPath()
	{
		this(0);
	}

	public KFSListPath(KPath path1)
	{
		this(1);
		paths.add(path1);
	}

	public KFSListPath(KPath path1, KPath path2)
	{
		this(2);
		paths.add(path1);
		paths.add(path2);
	}

	/**
	 * Stores the file's virtual path as the single entry, so a null file throws
	 * NullPointerException.
	 */
	public KFSListPath(PersistentFile aKFile)
	{
		this(aKFile.getVirtualPath());
	}

	/**
	 * Takes each file's full name, skipping null files and files without a full name; the other
	 * constructors and add use the virtual path instead. A null files vector leaves paths empty.
	 */
	public KFSListPath(Vector files, boolean omitNulls)
	{
		if( null != files )
		{
			paths = new Vector(files.size());
			for (int i=0; i<files.size(); i++)
			{
				// The cast requires every element to be a PersistentFile; any other type throws
				// ClassCastException.
				PersistentFile stub = (PersistentFile) files.get(i);
				if( null == stub )
				{
					if( DebugFlags.buildFlag )
					{
						Logger.log("Path is null", LogLevel.ERROR, true);
					}
				} else
				{
					KPath fullName = stub.getFullName();
					if( null == fullName )
					{
						if( DebugFlags.buildFlag )
						{
							Logger.log("Path is null", LogLevel.ERROR, true);
						}
					} else
					{
						paths.add(fullName);
					}
				}
			}
		} else
		{
			paths = new Vector(0);
		}
	}

	public void add(KPath path)
	{
		paths.add(path);
	}

	/**
	 * The file must not be null, because its virtual path is read before anything is added.
	 */
	public void add(PersistentFile file)
	{
		paths.add(file.getVirtualPath());
	}

	public int size()
	{
		return paths.size();
	}

	/**
	 * Covers a null list.
	 */
	public Enumeration getAll()
	{
		if( null != paths )
		{
			return paths.elements();
		}
		return CollectionUtil.EMPTY_ENUMERATION;
	}

	public String toString()
	{
		// Formats the entries through Logger.format only when DebugFlags.logLocation is set, and
		// otherwise returns Object's default text.
		if( null != DebugFlags.logLocation )
		{
			return Logger.format("", paths, 3);
		}
		return super.toString();
	}
}
