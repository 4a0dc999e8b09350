/*
 * A tokenized path whose names are rooted at "#" followed by SEPARATOR. Under
 * DebugFlags.buildFlag, the constructors check that prefix through validate and throw
 * IllegalArgumentException for any other name except the root.
 */
package qnext.external.services.file.common.data.path;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Virtual path. Always starts from the # root node.
 */

public class VirtualPath extends TokenizedPath
{

	public static final transient VirtualPath ROOT = new VirtualPath();

	private static final transient String ROOT_PREFIX = "#";

	public VirtualPath()
	{
		super(ROOT_PREFIX + SEPARATOR);
	}

	public VirtualPath(String pathName)
	{
		// "docs" becomes "#" + SEPARATOR + "docs", but "#docs" is kept unchanged because only the
		// leading "#" is checked.
		super(false == pathName.startsWith(ROOT_PREFIX) ? ROOT_PREFIX + SEPARATOR + pathName : pathName);
		if( DebugFlags.buildFlag )
		{
			validate();
		}
	}

	public VirtualPath(VirtualPath base, PathIterator append)
	{
		super(base, append);
		if( DebugFlags.buildFlag )
		{
			validate();
		}
	}

	public VirtualPath(KPath src)
	{
		this(src.getFullName());
	}
	public VirtualPath(KPath path0, KPath path1)
	{
		this(path0.getFullName() + SEPARATOR + path1);
		if( DebugFlags.buildFlag )
		{
			validate();
		}
	}


	private void validate()
	{
		String pathName = getFullName();
		if( false == pathName.startsWith(ROOT_PREFIX + SEPARATOR)
		 &&
		 false == isRoot())
		{
			throw new IllegalArgumentException("Invalid virtual path" + pathName );
		}
	}

	public boolean isRoot()
	{
		return super.equalsIgnoreSeparatorPath(ROOT);
	}
	
	public Object clone()
	{
		// Copies through the name-based constructor, so the copy is a VirtualPath with its own
		// empty token cache.
		return new VirtualPath(this);
	}
}
