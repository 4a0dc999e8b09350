package qnext.external.services.file.common.data.search;

import java.util.Iterator;
import java.util.zip.DataFormatException;

import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.services.api.CommonAPI;

/**
 * The filter of a search on the shared tree: a resource matches when it meets every criterion.
 */
public class SearchQuery
{
	private SearchCriteria criteria;

	/** Takes the criteria; a search with none is refused. */
	public void init(SearchCriteria criteria, CommonAPI api) throws DataFormatException
	{
		if (null == criteria || 0 == criteria.size())
		{
			throw new DataFormatException("A search needs a criterion");
		}
		this.criteria = criteria;
	}

	public boolean matches(KFSResource resource)
	{
		if (null == criteria || null == resource)
		{
			return false;
		}
		for (Iterator it = criteria.iterator(); it.hasNext();)
		{
			SearchCriterion criterion = (SearchCriterion) it.next();
			if (!criterion.matches(resource.getProperty(criterion.getProperty())))
			{
				return false;
			}
		}
		return true;
	}
}
