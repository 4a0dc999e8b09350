package qnext.external.services.file.common.data.store;

import java.util.Comparator;

import qnext.services.api.CommonAPI;

/**
 * Compares strings; equal when a content search matches, else ignoring case.
 */
public class ContentComparator implements Comparator {

	CommonAPI api;

	public ContentComparator( CommonAPI api) {
		this.api=api;
	}

	/**
	 * Any result from the content search makes the pair equal; note that right is passed as the
	 * first argument.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		String left = (String)o1;
		String right = (String)o2;
		
		Object[] res=null;
		res=api.performContentSearch(right, left);
		
		return (0<res.length)?0:left.compareToIgnoreCase(right);
	}
	
	
	
	
}
