/*
 * Adds an optional filter and recursive and refresh switches to a path message. Browse messages
 * leave the filter null and recursive false. Searches carry a name filter with recursive set to
 * true.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.search.SearchCriteria;

public class SearchMessage extends PathMessage
{
	private SearchCriteria 	filter;
	private boolean 		recursive;
	private boolean 		refresh;

	SearchMessage(int flag, Long id, VirtualPath2 fildPath, SearchCriteria criteria, boolean recursive, boolean refresh)
	{
		super(flag, id, fildPath);
		filter 			= criteria;
		this.recursive 	= recursive;
		this.refresh 	= refresh;
	}

	public SearchCriteria getFilter()
	{
		return filter;
	}

	public boolean isRecursive()
	{
		return recursive;
	}

	public boolean isRefresh()
	{
		return refresh;
	}

	public String toString()
	{
		// The extended text starts from PathMessage's toString, which itself prints the path only
		// under DebugFlags.prefetchEnabled.
		if (true == DebugFlags.encryptEnabled)
		{
			return super.toString() + "; Filter: " + filter + "; recursive=" + recursive + "; refresh=" + refresh;
		}

		return super.toString();
	}
}
