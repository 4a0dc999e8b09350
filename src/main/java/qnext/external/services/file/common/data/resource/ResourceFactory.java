package qnext.external.services.file.common.data.resource;

import java.io.File;
import java.util.Vector;

import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Builds the resources that describe shared items: files and folders on disk, shared folders with
 * their permissions, and lists of items that travel as one.
 */
public final class ResourceFactory
{
	private ResourceFactory()
	{
	}

	/** The resource of a file or folder on disk, with its length and date. */
	public static KFSResource fromFile(File file)
	{
		return new FileResource(file);
	}

	public static KFSResource create(File file)
	{
		return fromFile(file);
	}

	/** A file on disk of which only percent of the length counts. */
	public static KFSResource create(File file, int percent)
	{
		return new FileResource(file, percent);
	}

	/** A folder of the given name. */
	public static KFSResource create(String name)
	{
		return new FileResource(name);
	}

	/** The item named by the path, as a folder dated now. */
	public static KFSResource create(VirtualPath2 path)
	{
		return new FileResource(path);
	}

	public static KFSResource createResource(KPath path)
	{
		return new FileResource(path);
	}

	/** An item named by the path's last name, of the given type bits, length and date. */
	public static StatResource createResource(KPath path, KBitmaskInt typeBits, long length, long lastModified)
	{
		return new StatResource(path, typeBits, length, lastModified);
	}

	/** An item that keeps its whole virtual path. */
	public static StatResource create(VirtualPath2 path, KBitmaskInt typeBits, long length, long lastModified)
	{
		return new PathResource(path, typeBits, length, lastModified);
	}

	/** A shared folder: its virtual name, rights, place in the physical tree, system name and flags. */
	public static KFSResource create(String name, KFSPermission permission, VirtualPath physical, String systemName, KBitmaskInt flags)
	{
		return new VirtualResource(name, permission, physical, systemName, flags);
	}

	public static KFSResource create(String name, KFSPermission permission)
	{
		return create(name, permission, VirtualPath.ROOT, name, new KBitmaskInt());
	}

	/** A shared folder with no name that may only be listed. */
	public static KFSResource create()
	{
		return create("", KFSPermission.createList());
	}

	/** The root of the shared tree: it may be listed. */
	public static KFSResource createRootResource()
	{
		return create();
	}

	/** An item of a list that stands for nothing. */
	public static KFSResource createEmpty()
	{
		return new CompositeResource();
	}

	/** The files (PersistentFile) as one item that carries their paths. */
	public static StatResource createListResource(Vector files)
	{
		return new CompositeResource(files);
	}

	/** The files (PersistentFile) as one folder whose length is theirs together. */
	public static StatResource createFolderResource(Vector files)
	{
		FileResource folder = new FileResource(VirtualPath2.ROOT.getItemName());
		long length = 0;
		for (int i = 0; i < files.size(); i++)
		{
			if (files.get(i) instanceof PersistentFile)
				length += ((PersistentFile)files.get(i)).length();
		}
		folder.setLength(length);
		return folder;
	}
}
