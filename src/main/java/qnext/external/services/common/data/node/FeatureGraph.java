package qnext.external.services.common.data.node;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.FetchRequest;
import qnext.external.services.common.data.Subscribers;
import qnext.external.services.common.data.representer.PendingChildRegistry;
import qnext.external.services.common.data.representer.channel.SubscriptionSink;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.StatefulFilter;

/**
 * The source of a client graph's representers: once initialized it takes the graph's registry of pending
 * nodes (on start it makes sure the root is there), and its input (getInRepresentative, which the graph hands to
 * each representer) passes the representers' subscription requests to that registry, those made
 * before the graph has started once it has.
 */
public class FeatureGraph extends StatefulFilter
{
	/** Class of the registry, looked up in the graph's environment. */
	private static final Class registryClass = new PendingChildRegistry(null).getClass();

	private PendingChildRegistry registry;

	/**
	 * The requests made before the graph has started: its channel sends only once started, so they
	 * are passed on then.
	 */
	private final List waiting = new LinkedList();

	private boolean graphStarted;

	/** Used only after init, when the registry is known. */
	private final SubscriptionSink input = new SubscriptionSink()
	{
		public void subscribe(FetchRequest request)
		{
			synchronized (waiting)
			{
				if (false == graphStarted)
				{
					waiting.add(request);
					return;
				}
			}
			registry.dispatchEvent(request);
		}

		public boolean isSubscribed(Duid root, Duid duid)
		{
			Subscribers subscribers = registry.getSubscribers(duid);
			return null != subscribers && subscribers.isSubscribed();
		}
	};

	public SubscriptionSink getInRepresentative()
	{
		return input;
	}

	@Override
	protected StateMachine createMachine()
	{
		return new FilterStateMachine(this)
		{
			@Override
			public FilterState getInitStatus()
			{
				registry = (PendingChildRegistry) getEnvironment().findByClass(registryClass);
				((StatefulFilter) getFilter()).addListener(FilterState.STARTED, new FilterStateMachine.Listener()
				{
					public void onNotify()
					{
						List requests;
						synchronized (waiting)
						{
							graphStarted = true;
							requests = new LinkedList(waiting);
							waiting.clear();
						}
						for (Iterator it = requests.iterator(); it.hasNext();)
						{
							registry.dispatchEvent((FetchRequest) it.next());
						}
					}
				});
				return super.getInitStatus();
			}

			@Override
			public FilterState getStartStatus()
			{
				try
				{
					registry.getDefaultNode();
					return super.getStartStatus();
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
					return getCurrentState();
				}
			}
		};
	}
}
