package qnext.external.services.common.app.context;

import qnext.external.services.lib.framework.filter.CompositeFilter;
import qnext.external.services.lib.framework.filter.FilterListener;
import qnext.services.api.SkinAPI;

/**
 * What a file transfer view needs of the service it runs in: the skin, the texts, and the filter
 * graph it hands transfer events to.
 */
public interface AppContext {

	SkinAPI getSkinApi();

	String getString(Integer id);

	CompositeFilter getCompositeFilter();

	FilterListener getFilterListener();
}
