/*
 * Forwards tree nodes that carry helpers to a list interface, then completes each one when its
 * item list comes back. ListNodeListener.handleMessage records each node in nodesByDuid under its
 * duid and passes a new message wrapping the node to listInterface.onFilterCommand. Later,
 * updateListener takes the node back out by the duid in the ListItemsEvent, sets its helpers and
 * marks it accepted. The listener is attached to the sample processor only between start and stop
 * of the state machine. listInterface must be set through setListInterface before any node
 * arrives, because handleMessage and onNode call it directly.
 */
package qnext.external.services.common.data.send;

import java.util.Hashtable;
import java.util.Map;

import qnext.external.services.common.data.ListItemsEvent;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.presenter.BindingInfo;
import qnext.external.services.common.data.interf.BaseCommandListener;
import qnext.external.services.common.data.interf.FilterCommandListener;
import qnext.external.services.common.data.interf.FilterSource;
import qnext.external.services.common.data.interf.ListItemsListener;
import qnext.external.services.common.data.interf.HelperProvider;
import qnext.external.services.common.data.send.callback.SendCallback;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterEvent;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;

/**
 * 
 * Send handler for list nodes: forwards added nodes to the list interface
 * and applies list updates to them.
 */
public class ListSendHandler extends SendHandler
{
	private NodeContainer rootNode;

	/**
	 * Nodes forwarded to the list interface and still waiting for their item list, keyed by duid;
	 * an entry lives from handleMessage until onListItems removes it.
	 */
	private Map nodesByDuid;

	private ListNodeListener listener;
	
	private FilterCommandListener listInterface;

	private ListItemsListener updateListener;
	
	/**
	 * 0 while live, 1 once destroy has begun; onNull and destroy read it to ignore late calls.
	 */
	private int destroyed;
	
	public ListSendHandler()
	{
		nodesByDuid = new Hashtable();
		listener = new ListNodeListener();
		updateListener = new ListItemsListener()
		{
			public void onListItems(FilterEvent.FilterMessage message)
			{
				NodeContainer node;
				Duid duid;
				ListItemsEvent items;
				BindingInfo[] list;
				
				items = (ListItemsEvent) message.getPayload();
				list = items.getItems();
				duid = items.getDuid();
				// remove rather than get, so each forwarded node is completed at most once; a
				// second update for the same duid, or one for a duid never forwarded, takes the
				// INFO log path and changes nothing.
				node = (NodeContainer) nodesByDuid.remove(duid);
				if (null == node)
				{
					String error = "updateList called on unknown node: " + duid;
					DebugLog.log(error, DebugLog.ErrorLevel.INFO, false);
					return;
				}
				node.setHelpers(list);
				// The node is accepted with this handler's ListNodeListener as the callback, and
				// only after its helpers are in place.
				node.setAccepted(getSendCallback(), true);
			}
		};

	}

	@Override
	public void setListInterface(BaseCommandListener listInterface)
	{
		this.listInterface = (FilterCommandListener)listInterface;
	}

	@Override
	public FilterSource getUpdateListener()
	{
		return updateListener;
	}

	@Override
	public SendCallback getSendCallback()
	{
		return listener;
	}

	@Override
	protected StateMachine createMachine()
	{
		return new ListSendFilterHandler(this);
	}
	
	private class ListSendFilterHandler extends SendHandler.SendFilterHandler
	{
		public ListSendFilterHandler(FilterContext destination)
		{
			super(destination);
		}

		@Override
		public FilterState getStartStatus()
		{
			// The attach runs after the parent's do-state work. The detach in getStopStatus runs
			// before the parent's for-state work, mirroring this order.
			FilterState state = super.getStartStatus();
			sampleProcessor.attach(listener);
			return state;
		}

		@Override
		public FilterState getStopStatus()
		{
			sampleProcessor.detach(listener);
			return super.getStopStatus();
		}		
		
	}	
	
	/**
	 * One object serves both as the buffered filter that the state machine attaches to the sample
	 * processor and as the SendCallback returned by getSendCallback.
	 */
	private class ListNodeListener extends BufferedFilter implements SendCallback
	{

		public ListNodeListener()
		{
			super();
		}

		/**
		 * Called when a new node is added to the tree.
		 * 
		 * @param message
		 */
		public void handleMessage(FilterEvent.FilterMessage message)
		{
			DataTreeNode node = (DataTreeNode) message.getPayload();
			// Nodes that are not HelperProvider instances are reported on standard output and
			// dropped: they are neither recorded nor forwarded.
			if (false == (node instanceof HelperProvider))
			{
				System.out.println("Error in " + getClass().getName()
						+ ":addNode : newNode is not an instance of ListInterface.");
				return;
			}
			// Recorded before forwarding, so a list update sent in response can find the node.
			nodesByDuid.put(node.getDuid(), node);
			FilterEvent.FilterMessage clone;
			clone = new FilterEvent.FilterMessage(node);
			listInterface.onFilterCommand(clone);
		}

		public void onNull(FilterEvent.FilterMessage message)
		{
			// After destroy has begun, the message is dropped; otherwise it goes through receive
			// into the listener's buffer.
			if (1 == destroyed)
				return;

			listener.receive(message);
		}
		
		public void onNode(Duid duid)
		{
			// Passes the duid straight to the list interface.
			listInterface.handle(duid);
		}
	}

	@Override
	public void destroy()
	{
		// The flag is checked without the lock, then rechecked under it. If two threads both read
		// 0, only the one that sets 1 goes on to tear down; the other returns.
		if (0 == destroyed)
		{
			synchronized (this)
			{
				if (0 != destroyed)
					return;
				destroyed = 1;
			}
		}
		else if (1 == destroyed)
			return;
		
		// Parent teardown runs first. Then the listeners, root and map are handed to Disposer as a
		// single Object argument, and every shared field is nulled.
		super.destroy();
		
		Object[] objects = new Object[]
		{ listener, updateListener, rootNode, nodesByDuid };
		Disposer.dispose((Object) objects);
		listener = null;
		updateListener = null;
		rootNode = null;
		nodesByDuid = null;
		listInterface = null;
	}
}
