package qnext.external.services.lib.framework.filter;

import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * A node of a filter graph of the photo service: it takes the values handed to it and does its
 * part with them.
 */
public interface Filter {

	void submit(ValueHolder value);
}
