package qnext.external.services.lib.framework.filter;

import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * A filter of its parent filter that handles each value submitted to it.
 */
public abstract class ValueFilter implements Filter {

	private final Filter parent;

	public ValueFilter(Filter parent) {
		this.parent = parent;
	}

	public abstract void handleValue(ValueHolder value);

	public void submit(ValueHolder value) {
		handleValue(value);
	}
}
