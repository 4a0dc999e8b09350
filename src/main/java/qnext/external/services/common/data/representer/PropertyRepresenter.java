/*
 * Publishes the property set of each notified node to a PropertyInterface, after merging in the
 * last edited PropertySet received by PropertySelector. onPropertiesChanged stores that edit and
 * buffers the message. handleMessage then resubscribes the subtree for any message it gets, so the
 * next notification re-applies the edit, saves the node to cache and publishes the merged
 * properties. The selector is created by getInSelectRepresentation, attached in initSubscriptions
 * and detached when the filter stops.
 */
package qnext.external.services.common.data.representer;

import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.PropertiesHolder;
import qnext.external.services.common.data.interf.PropertyInterface;
import qnext.external.services.common.data.interf.PropertySelectInterface;
import qnext.external.services.common.data.interf.SelectRepresentation;
import qnext.external.services.common.data.interf.UpdateRepresentation;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;
import qnext.external.services.lib.framework.filter.FilterRequest;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

public class PropertyRepresenter extends AbstractRepresenter implements Disposable {
	
	private PropertyInterface outRepresentation;
	private PropertySelector selectRepresentation;
	/**
	 * Only the most recent edit is kept, and it is never cleared, so every later notification
	 * merges it again into the fresh node.
	 */
	private PropertySet lastProperties;

	@Override
	protected void initSubscriptions() {
		super.initSubscriptions();
		subscriptionFilter.attach(selectRepresentation);
	}
	
	@Override
	protected StateMachine createMachine() {
		return new PropertyFilter(this);
	}

	@Override
	public void setOutUpdateRepresentation(UpdateRepresentation representation) {
		outRepresentation = (PropertyInterface) representation;
	}
	
	@Override
	public SelectRepresentation getInSelectRepresentation() {
		if (null == selectRepresentation) {
			selectRepresentation = new PropertySelector(this);
		}
		return selectRepresentation;
	}

	@Override
	protected void onNotification(ValueHolder vHolder) {
		DataNode node = (DataNode) vHolder.getValue();
		if (node instanceof PropertiesHolder) {
			PropertySet nodeProp = ((PropertiesHolder)node).getProperties();
			// apply previous edit changes
			if (null != lastProperties) {
				// Edits are re-applied to each fresh node and the node is saved to the cache, so the
				// change is kept when the node is loaded again.
				nodeProp.putAll(lastProperties);
				node.saveToCache();
			}
			// Properties are published even when no edit is pending, so the view always shows the
			// node's current values.
			outRepresentation.updateProperties(new ValueHolder(nodeProp));
		}
		else {
			// Nodes that carry no properties are rejected instead of being passed on empty.
			throw new IllegalStateException("PropertyRepresenter received a node that doesn't implement PropertyInterface");
		}
	}
	
	protected class PropertyFilter extends AbstractRepresenterFilter {

		public PropertyFilter(FilterContext eventListener) {
			super(eventListener);
		}
		
		@Override
		public FilterState getStopStatus() {
			if (null != selectRepresentation) {
				subscriptionFilter.detach(selectRepresentation);
			}
			return super.getStopStatus();
		}
	}
	
	private class PropertySelector extends BufferedFilter implements PropertySelectInterface {
		public PropertySelector(FilterRequest listenerSink) {
			super(listenerSink);
		}

		public void onPropertiesChanged(ValueHolder vHolder) {
			Object value = vHolder.getValue();
			// Values that are not a PropertySet leave lastProperties unchanged but are still
			// forwarded, and so still trigger a refresh.
			if (value instanceof PropertySet) {
				lastProperties = (PropertySet) value;
			}
			receive(vHolder);
		}

		public void onNodeSelected(Duid node) {
			PropertyRepresenter.this.setSubTreeRoot(node);
		}

		public void handleMessage(FilterMessage st) {
			// Any message, whatever its value, triggers a refresh.
			subscribeSubTree();
		}

	}

	@Override
	public void destroy() {
	    // destroyState is 0 while alive and 1 once teardown has begun; the locked recheck lets
	    // only one caller continue.
	    if (destroyState == 0) {
            synchronized (this) {
                if (destroyState == 0) {
                    destroyState = 1;
                } else {
                    return;
                }
            }
        } else if (destroyState == 1) {
            return;
        }
        super.destroy();
        // The selector is disposed while still referenced, then the fields are cleared so the
        // destroyed object keeps no link to it or to the output.
        Disposer.dispose((Object) new Object[]{selectRepresentation});
	    outRepresentation = null;
	    selectRepresentation = null;
	}

	private volatile int destroyState = 0;
}
