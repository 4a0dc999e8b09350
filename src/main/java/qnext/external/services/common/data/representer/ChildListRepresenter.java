/*
 * Turns notifications about a folder node and its children into child events for a ChildEventSink.
 * When the subtree root arrives, it emits an event for the folder itself and queues the Duid of
 * each of its children. It then hands the queue to ChildListener, whose handleMessage subscribes
 * one queued child per pass and sends the queue again until it is empty. Later notifications for
 * those children emit events that carry their position in the folder's child list. Children whose
 * node type is in the static registry also get their subscription updated. selectRepresentation is
 * created lazily by getInSelectRepresentation, so that call must come before initSubscriptions
 * attaches it.
 */
package qnext.external.services.common.data.representer;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import qnext.external.services.common.data.BindingUpdate;
import qnext.external.services.common.data.node.NodeType;
import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.ChildEventSink;
import qnext.external.services.common.data.interf.ChildSelectInterface;
import qnext.external.services.common.data.interf.PropertiesHolder;
import qnext.external.services.common.data.interf.SelectRepresentation;
import qnext.external.services.common.data.interf.UpdateRepresentation;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.TreeNode;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;
import qnext.external.services.lib.framework.filter.FilterRequest;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

public class ChildListRepresenter extends AbstractRepresenter {
	
	/**
	 * Set through setOutUpdateRepresentation, which casts to ChildEventSink, so a representation
	 * of another type fails there with ClassCastException.
	 */
	private ChildEventSink sink;
	private ChildListRepresenter.ChildListener selectRepresentation;
	/**
	 * The last subtree root notified; child notifications read its child list, so they rely on the
	 * root's notification having arrived first.
	 */
	private NodeContainer folderNode;
	/**
	 * Static, so registrations are shared by every instance; as a TreeSet it needs the NodeType
	 * values to be mutually comparable.
	 */
	private static final TreeSet registry = new TreeSet();
	/**
	 * Queue of child Duids still waiting for subscription; it is also the object sent round the
	 * filter chain.
	 */
	private List pendingChildren;

	public ChildListRepresenter() {
		// The same list instance is kept for the object's lifetime, because handleMessage
		// recognises the queue only by its type and removes from this field directly.
		pendingChildren = new LinkedList();
	}

	@Override
	protected void initSubscriptions() {
		super.initSubscriptions();
		subscriptionFilter.attach(selectRepresentation);
	}
	
	@Override
	protected StateMachine createMachine() {
		return new ChildFilter(this);
	}

	@Override
	public void setOutUpdateRepresentation(UpdateRepresentation representation) {
		sink = (ChildEventSink) representation;
	}
	
	@Override
	public SelectRepresentation getInSelectRepresentation() {
		if (null == selectRepresentation) {
			selectRepresentation = new ChildListener(this);
		}
		return selectRepresentation;
	}

	@Override
	protected void onNotification(ValueHolder vHolder) {
		DataNode node = (DataNode) vHolder.getValue();
		Duid nodeTuid = node.getTuid();
		// Any node other than the subtree root is treated as a child of the current folderNode.
		if (false == nodeTuid.equals(getSubTreeRoot())) {
			PropertySet props = null;
			if (node instanceof PropertiesHolder) {
				props = ((PropertiesHolder)node).getProperties();
				// report error nodes
				if (256 == node.getIndex()) {
				    props.setString("Error", "256");
				}
			}
			// propagate the relative index of the child
			NodeContainer.ChildList children = folderNode.getChildren();
			emitChildEvent(props, node, children.indexOf(nodeTuid), children.size());
			if (true == isRegistered(node)) {
				// Only children of a registered type are touched here, with subBack false, unlike
				// the subBack true used when a child is first taken from the queue.
				updateDuidSubscription(nodeTuid,/*subBack*/false);
			}
			return;
		}
		// only fetch one level, all other will be triggers one by one
		folderNode = (NodeContainer) node;
		NodeContainer.ChildList children = folderNode.getChildren();
		int childrenSize = children.size();
		PropertySet props = null;
		if (node instanceof PropertiesHolder) {
			props = ((PropertiesHolder)node).getProperties();
		}
		// A relative index of -1 marks the folder itself, and the count tells the sink how many
		// child events may follow.
		emitChildEvent(props, node, -1, childrenSize);
		// after having notified the folder node we can begin children iteration
		for (int i = 0; i < childrenSize; i++) {
			Duid child = children.getNode(i);
			pendingChildren.add(child);
		}
		// The list comes back through handleMessage as a LinkedList, where one child is taken per
		// pass.
		selectRepresentation.receive(new ValueHolder(pendingChildren));
	}

	private void emitChildEvent(PropertySet pSet, TreeNode node, int relativeIndex, int parentChildrenCount) {
		// Each event carries exactly one BindingInfo, wrapped with the current subtree root Duid.
		BindingInfo[] events = new BindingInfo[] { new BindingInfo(pSet,node,relativeIndex,parentChildrenCount) };
		BindingUpdate childEvent = new BindingUpdate(getSubTreeRoot(), events);
		sink.onChildEvent(new ValueHolder(childEvent));
	}
	
	protected class ChildFilter extends AbstractRepresenterFilter {

		public ChildFilter(FilterContext eventListener) {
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
	
	private class ChildListener extends BufferedFilter implements ChildSelectInterface {
		public ChildListener(FilterRequest folderFilter) {
			super(folderFilter);
		}

		public void onForward(ValueHolder vHolder) {
			receive(vHolder);
		}

		public void onNodeSelected(Duid node) {
			ChildListRepresenter.this.setSubTreeRoot(node);
		}

		public void handleMessage(FilterMessage vHolder) {
			final Object cmd = vHolder.getValue();
			// The array's contents are ignored; any String[] value just starts the subtree
			// subscription.
			if (cmd instanceof String[]) {
				subscribeSubTree();
			}
			else if (cmd instanceof LinkedList) {
				// Each pass takes only the head of the queue, so three children take three passes
				// plus a final pass that finds the list empty and ends the chain.
				if (0 < pendingChildren.size()) {
					Duid child = (Duid) pendingChildren.remove(0);
					// transitive subscription
					updateDuidSubscription(child,/*subBack*/true);
					// chain another iteration
					selectRepresentation.receive(new ValueHolder(pendingChildren));
				}
			}
		}
	}

	/**
	 * Registers a node type; notified child nodes of a registered type get their subscription updated.
	 */	
	public static void register(NodeType node) {
		// Affects every ChildListRepresenter, including ones already running, because isRegistered
		// reads the shared set on each child notification.
		registry.add(node);
	}

	public static void unregister(NodeType node) {
		registry.remove(node);
	}

	public static boolean isRegistered(DataNode node) {
		return registry.contains(node.getType());
	}

	@Override
	public void destroy() {
	    // destroyState is 0 while alive and 1 once teardown has begun; the second check under the
	    // lock lets exactly one thread run the teardown.
	    if (destroyState == 0) {
            synchronized (this) {
                if (destroyState != 0) {
                    return;
                }
                destroyState = 1;
            }
        } else if (destroyState == 1) {
            return;
        }
        super.destroy();
        // The listener is disposed before the fields are cleared, so it is still reachable while
        // being disposed.
        Disposer.dispose((Object) new Object[]{selectRepresentation});
	    sink = null;
	    selectRepresentation = null;
	    folderNode = null;
    }
	    
    private volatile int destroyState = 0;
}
