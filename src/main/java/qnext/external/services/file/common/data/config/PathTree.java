/*
 * Maps paths between the virtual tree and this computer through registered folder pairs kept at
 * equal indices in two lists; each lookup scans every pair, keeps the one whose folder name is
 * longest, and appends the remainder below its partner.
 */
package qnext.external.services.file.common.data.config;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.file.common.data.path.PathMapper;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * The shared folders as pairs of a virtual path and a path on this computer; a path maps through
 * the deepest shared folder that holds it.
 */
class PathTree implements PathMapper
{
	/**
	 * Index i of this list and of systemPaths form one pair; add and reset change both together so
	 * the indices stay aligned.
	 */
	private final List virtualPaths = new ArrayList();
	private final List systemPaths = new ArrayList();

	public synchronized void add(VirtualPath2 virtual, SystemPath system)
	{
		virtualPaths.add(virtual);
		systemPaths.add(system);
	}

	public synchronized void reset()
	{
		virtualPaths.clear();
		systemPaths.clear();
	}

	public synchronized SystemPath toSystemPath(VirtualPath2 path)
	{
		int found = -1;
		for (int i = 0; i < virtualPaths.size(); i++)
		{
			VirtualPath2 folder = (VirtualPath2) virtualPaths.get(i);
			// Strict greater-than keeps the first-added pair when two folder names are equal in
			// length.
			if (folder.matches(path) && (found < 0 || folder.getFullName().length() > ((KPath) virtualPaths.get(found)).getFullName().length()))
			{
				found = i;
			}
		}
		if (found < 0)
		{
			return null;
		}
		SystemPath base = (SystemPath) systemPaths.get(found);
		String rest = path.getReminder((VirtualPath2) virtualPaths.get(found)).getFullName();
		// An empty remainder means the path is the folder itself, so the base is returned
		// unchanged.
		return (0 == rest.length()) ? base : new SystemPath(base, rest);
	}

	public synchronized VirtualPath2 toVirtualPath(SystemPath path)
	{
		int found = -1;
		for (int i = 0; i < systemPaths.size(); i++)
		{
			SystemPath folder = (SystemPath) systemPaths.get(i);
			// Same longest-match rule as toSystemPath, measured on the local folder names.
			if (path.isInPath(folder) && (found < 0 || folder.getFullName().length() > ((KPath) systemPaths.get(found)).getFullName().length()))
			{
				found = i;
			}
		}
		if (found < 0)
		{
			return null;
		}
		VirtualPath2 base = (VirtualPath2) virtualPaths.get(found);
		String rest = path.getReminder((SystemPath) systemPaths.get(found)).getFullName();
		return (0 == rest.length()) ? base : new VirtualPath2(base, rest);
	}
}
