/*
 * Wraps a list of PersistentFile objects as one directory-typed entry at the virtual root, with
 * zero length and date, so a whole selection can be passed where a single entry is expected.
 * ResourceFactory builds resource data from the whole list. getFilesOnly keeps just the entries
 * whose type bits mark a file.
 */
package qnext.external.services.file.common.io;

import java.util.Vector;

import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.StatResource;

/**
 * PersistentFileList.java A set of PersistentFile objects
 */
public class PersistentFileList extends PersistentFile
{
	private Vector files;

	public PersistentFileList (Vector a_files)
	{
		super ((VirtualPath2)VirtualPath2.ROOT.clone ( ),
			false, true, 0, 0);
		// Keeps the caller's Vector itself, so later changes to it show up in size and in the
		// resource data.
		files = a_files;
	}

	/**
	 * creates aggregated StatResource data for this set
	 */
	public StatResource getResourceData ( )
	{
		return ResourceFactory.createListResource (files);
	}

	public StatResource getFolderResourceData ( )
	{
		return ResourceFactory.createFolderResource (files);
	}

	/**
	 * extracts the file-only entries
	 * @return
	 */
	public Vector getFilesOnly ( )
	{
		int count = files.size ( );
		Vector vFiles = new Vector (count);
		for (int i = 0; i < files.size ( ); i++)
		{
			PersistentFile file = (PersistentFile)files.elementAt (i);
			if (file.isFile ( ))
			{
				vFiles.add (file);
			}
		}

		return vFiles;
	}

	public int size ( )
	{
		return files.size ( );
	}
}
