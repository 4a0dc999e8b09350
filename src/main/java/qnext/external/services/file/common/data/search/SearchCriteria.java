package qnext.external.services.file.common.data.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The terms of a search of the shared files; an item is found when it meets every term.
 */
public class SearchCriteria implements Serializable {

	private final List criteria = new ArrayList();

	/** Adds a term; null (a term that could not be made) is left out. */
	public void add(SearchCriterion criterion) {
		if (null != criterion) {
			criteria.add(criterion);
		}
	}

	public Iterator iterator() {
		return criteria.iterator();
	}

	public int size() {
		return criteria.size();
	}

	@Override
	public String toString() {
		return criteria.toString();
	}
}
