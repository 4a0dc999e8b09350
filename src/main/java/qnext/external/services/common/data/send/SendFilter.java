package qnext.external.services.common.data.send;

import qnext.external.services.common.data.interf.PairListener;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.lib.framework.filter.CompositeFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;

/**
 * The filter graph through which a server sends a node set to one peer. When it is initialized
 * it builds its chain (createSender): the chain and the send controller are filters of the graph,
 * and so are the senders a subclass adds to it; starting the graph starts them and makes the
 * chain take the peer's requests, stopping it ends that.
 * <p>
 * The environment of the graph holds what its filters look up: the node set (the SendTask) and the
 * StateProvider, of the class given here, through which the peer is reached.
 */
public class SendFilter extends CompositeFilter
{
	private final Class listenerClass;

	private final ListenerFactory listenerFactory = new ListenerFactory();

	private SendTask nodeSource;

	private SendChain chain;

	/**
	 * @param listenerFactory the class of the StateProvider through which the peer is reached
	 */
	public SendFilter(Class listenerFactory)
	{
		this.listenerClass = listenerFactory;
	}

	public Class getListenerClass()
	{
		return listenerClass;
	}

	public void setNodeSource(SendTask nodeSource)
	{
		this.nodeSource = nodeSource;
	}

	public SendTask getNodeSource()
	{
		return nodeSource;
	}

	public ListenerFactory getListenerFactory()
	{
		return listenerFactory;
	}

	/** The chain of the graph, a filter of it; a subclass adds its senders to it. */
	protected SendChain createSender()
	{
		SendChain result = new SendChain(this);
		result.setFilter(this);
		result.init();
		return result;
	}

	@Override
	protected StateMachine createMachine()
	{
		return new SendActivator(this);
	}

	protected class SendActivator extends CompositeView
	{
		public SendActivator(FilterContext controller)
		{
			super(controller);
		}

		@Override
		public synchronized FilterState getInitStatus()
		{
			FilterState state = super.getInitStatus();
			if (FilterState.INITIALIZED == state && null == chain)
			{
				chain = createSender();
			}
			return state;
		}

		@Override
		public synchronized FilterState getStartStatus()
		{
			FilterState state = super.getStartStatus();
			if (FilterState.STARTED == state)
			{
				chain.setActive(true);
			}
			return state;
		}

		@Override
		public synchronized FilterState getStopStatus()
		{
			chain.setActive(false);
			return super.getStopStatus();
		}
	}

	/**
	 * Makes the listeners that send the peer a node made for it here (the results of its search),
	 * as the chain sends a node the peer asks for.
	 */
	public class ListenerFactory
	{
		public PairListener newListener()
		{
			return new PairListener()
			{
				public void onPair(TypeDataPair pair)
				{
					chain.getController().getDataListener().onPair(pair);
				}
			};
		}
	}
}
