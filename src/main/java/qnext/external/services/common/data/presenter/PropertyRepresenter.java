/*
 * Reports the subtree root's properties to an output SourceListener. A command reaches
 * PropertySelectHandler, which keeps any Property payload as an overlay and then, through buffered
 * handling, subscribes the root. Each node notification merges that overlay into the node's
 * properties, caches the node and forwards the properties. The handler is attached with the base
 * listener and detached on stop.
 */
package qnext.external.services.common.data.presenter;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.interf.BaseCommandListener;
import qnext.external.services.common.data.interf.CommandListener;
import qnext.external.services.common.data.interf.FilterSource;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.interf.SourceListener;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterRequest;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public class PropertyRepresenter extends AbstractRepresenter implements Destroyable {
	/**
	 * The last Property received as a command; null until then, in which case properties pass
	 * through unchanged.
	 */
	private Property propertyFilter;

	private PropertySelectHandler selectRepresentation;

	private SourceListener outRepresentation;

	@Override
	protected void attachListener() {
		super.attachListener();
		filter.attach(selectRepresentation);
	}

	@Override
	protected StateMachine createMachine() {
		return new PropertyFilterEnvironment(this);
	}

	@Override
	public void setOutUpdateRepresentation(FilterSource filter) {
		this.outRepresentation = (SourceListener) filter;
	}

	@Override
	public BaseCommandListener getInSelectRepresentation() {
		if (null == selectRepresentation) {
			selectRepresentation = new PropertySelectHandler(this);
		}
		return selectRepresentation;
	}

	@Override
	protected void onNotification(FilterMessage input) {
		DataTreeNode node = (DataTreeNode) input.getPayload();

		// Every notified node must be a PropertyHolder; any other type throws
		// IllegalStateException.
		if (node instanceof PropertyHolder) {
			PropertyHolder accessor = (PropertyHolder) node;
			Property properties = accessor.getProperty();

			if (null != propertyFilter) {
				properties.update(propertyFilter);
				// The node is cached only when the overlay has changed its properties.
				node.cacheNode();
			}
			outRepresentation.onProperty(new FilterMessage(properties));
		} else {
			throw new IllegalStateException(
					"PropertyRepresenter received a node that doesn't implement PropertyInterface");
		}
	}

	private int state = 0;

	/**
	 * Method to destroy the Representation.
	 */
	@Override
	public void destroy() {
		// Only the first caller moves state from 0 to 1 and tears down; later calls return.
		if (state == 0) {
			synchronized (this) {
				if (state == 0) {
					state = 1;
				} else {
					return;
				}
			}
		} else if (state == 1) {
			return;
		}
		super.destroy();
		// we have one extra listener to destroy aside of the superclass
		Disposer.dispose((Object) new Object[] { selectRepresentation });
		outRepresentation = null;
		selectRepresentation = null;
	}

	protected class PropertyFilterEnvironment extends RepresentationActivation {

		public PropertyFilterEnvironment(FilterContext environment) {
			super(environment);
		}

		@Override
		public FilterState getStopStatus() {
			// Null after destroy, so the detach is skipped then.
			if (null != selectRepresentation) {
				filter.detach(selectRepresentation);
			}
			return super.getStopStatus();
		}

	}

	private class PropertySelectHandler extends BufferedFilter implements
			CommandListener {
		public PropertySelectHandler(FilterRequest followingFilter) {
			super(followingFilter);
		}

		public void onCommand(FilterMessage filterToMatch) {
			Object payload = filterToMatch.getPayload();
			// Other payloads leave the overlay unchanged but still go on to receive and subscribe
			// the root.
			if (payload instanceof Property) {
				propertyFilter = (Property) payload;
			}
			receive(filterToMatch);
		}

		public void handle(Duid targetDuid) {
			setSubTreeRootDuid(targetDuid);
		}

		public void handleMessage(FilterMessage filterToMatch) {
			// Every buffered command subscribes the root, whatever its payload.
			subscribeRoot();
		}
	}
}
