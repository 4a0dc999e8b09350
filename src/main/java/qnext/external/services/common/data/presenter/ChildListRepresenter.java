/*
 * Turns notifications for one subtree root and its direct children into single-item updates for an
 * output ListItemsListener, and subscribes the root's children one at a time. When the root
 * arrives, its child ids are queued in childList and the queue goes to ChildListHandler. Each
 * handler message subscribes one child and re-sends the queue until it is empty. Each later child
 * notification is reported with its position among the root's children. A static set of Tuids,
 * shared by every instance, picks the children whose subscription is updated again with false
 * after they report.
 */
package qnext.external.services.common.data.presenter;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.ListItemsEvent;
import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.BaseCommandListener;
import qnext.external.services.common.data.interf.FilterCommandListener;
import qnext.external.services.common.data.interf.FilterSource;
import qnext.external.services.common.data.interf.ListItemsListener;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterRequest;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public class ChildListRepresenter extends AbstractRepresenter {
	private ChildListHandler selectRepresentation;

	private ListItemsListener outRepresenter;

	private NodeContainer parentNode;

	/**
	 * Shared by all instances and changed only through the static subscribe and unsubscribe; being
	 * a TreeSet, the Tuids it holds must be mutually comparable.
	 */
	private static final TreeSet subscribers = new TreeSet();

	/**
	 * Queue of child ids still to be subscribed; the same list object is sent as the message
	 * payload, but the handler reads this field rather than the payload.
	 */
	private List childList = new LinkedList();

	/**
	 * 0 until destroy first runs, then 1; no other value is ever set.
	 */
	private int state = 0;

	@Override
	protected void attachListener() {
		super.attachListener();
		filter.attach(selectRepresentation);
	}

	@Override
	protected StateMachine createMachine() {
		return new ChildListEnvFilter(this);
	}

	@Override
	public void setOutUpdateRepresentation(FilterSource outUpdateRepr) {
		outRepresenter = (ListItemsListener) outUpdateRepr;
	}

	@Override
	public BaseCommandListener getInSelectRepresentation() {
		if (null == selectRepresentation) {
			selectRepresentation = new ChildListHandler(this);
		}
		return selectRepresentation;
	}

	@Override
	protected void onNotification(FilterMessage input) {
		DataTreeNode node = (DataTreeNode) input.getPayload();
		Duid duid = node.getDuid();

		if (false == duid.equals(getSubTreeRootDuid())) {
			// Nodes that are not PropertyHolders are reported with null properties, and only a
			// position of exactly 256 sets the "Error" property.
			Property properties = null;
			if (node instanceof PropertyHolder) {
				PropertyHolder accessor = (PropertyHolder) node;
				properties = accessor.getProperty();
				int kind = node.getPosition();
				if (256 == kind) {
					properties.update("Error", "256");
				}
			}
			// parentNode is set only by the root branch below, so a child notification relies on
			// the root's having been handled first. Example: with children [a, b, c], a
			// notification from b carries index 1 and total 3.
			NodeContainer.ChildList cl = parentNode.getChildren();
			int childNumber = cl.indexOf(duid);
			sendNodeUpdate(properties, node, childNumber, cl.size());

			// update control info
			if (true == isSubscribed(node)) {
				updateDuidSubscription(duid, false);
			}

			return;
		}

		// The root is cast to NodeContainer, so a root of any other type throws here.
		parentNode = (NodeContainer) node;

		NodeContainer.ChildList cl = parentNode.getChildren();
		int childNumber = cl.size();

		Property properties = null;
		if (node instanceof PropertyHolder) {
			PropertyHolder accessor = (PropertyHolder) node;
			properties = accessor.getProperty();
		}
		// The root's own update carries index -1 and the child count as total, while children
		// carry indexes from 0.
		sendNodeUpdate(properties, node, -1, childNumber);

		// put all children to a queue
		for (int i = 0; i < childNumber; i++) {
			Duid oneKid = cl.getIdAt(i);
			childList.add(oneKid);
		}
		// Starts the one-at-a-time walk, one id per handler message; with no children the queue is
		// empty and the handler does nothing.
		selectRepresentation.receive(new FilterMessage(childList));
	}

	private void sendNodeUpdate(Property properties, TypeDataPair kid,
			int childNumber, int childNumberTotal) {
		BindingInfo[] singleInfo = new BindingInfo[1];
		singleInfo[0] = new BindingInfo(properties, kid, childNumber,
				childNumberTotal);
		ListItemsEvent update = new ListItemsEvent(getSubTreeRootDuid(),
				singleInfo);
		outRepresenter.onListItems(new FilterMessage(update));
	}

	/**
	 * Method to destroy the Representation.
	 */
	@Override
	public void destroy() {
		// Check, then recheck under the lock, so only the first caller moves state to 1 and tears
		// down; every later call returns, and the teardown itself runs outside the lock.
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
		outRepresenter = null;
		selectRepresentation = null;
		parentNode = null;
	}

	public static void subscribe(Tuid tuid) {
		subscribers.add(tuid);
	}

	public static void unsubscribe(Tuid tuid) {
		subscribers.remove(tuid);
	}

	public static boolean isSubscribed(DataTreeNode node) {
		return subscribers.contains(node.getTuid());
	}

	protected class ChildListEnvFilter extends RepresentationActivation {

		public ChildListEnvFilter(FilterContext environment) {
			super(environment);
		}

		@Override
		public FilterState getStopStatus() {
			// selectRepresentation is null after destroy, so the detach is skipped then.
			if (null != selectRepresentation) {
				filter.detach(selectRepresentation);
			}
			return super.getStopStatus();
		}
	}

	private class ChildListHandler extends BufferedFilter implements
			FilterCommandListener {
		public ChildListHandler(FilterRequest followingFilter) {
			super(followingFilter);
		}

		public void onFilterCommand(FilterMessage filterToMatch) {
			receive(filterToMatch);
		}

		public void handle(Duid targetDuid) {
			setSubTreeRootDuid(targetDuid);
		}

		public void handleMessage(FilterMessage filterToMatch) {
			Object payload = filterToMatch.getPayload();
			// A String[] payload subscribes the root; a LinkedList payload is the child queue sent
			// from onNotification or from this method.
			if (payload instanceof String[]) {
				subscribeRoot();
			} else if (payload instanceof LinkedList) { // get a next child from
														// our list and
														// subscribe
				if (0 < childList.size()) {
					Duid nextChild = (Duid) childList.remove(0);
					// Subscribes the popped child, then re-sends the queue so the next child is
					// taken in a later message; the chain ends when the list is empty.
					updateDuidSubscription(nextChild, true);

					// now process the rest of elements in the list
					selectRepresentation.receive(new FilterMessage(childList));
				}
			}
		}
	}
}
