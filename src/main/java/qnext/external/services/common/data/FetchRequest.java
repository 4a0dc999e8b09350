package qnext.external.services.common.data;

import qnext.external.services.common.data.interf.FilterSink;

/**
 * A request for the node of a Duid. The sink receives the node once it is there; a subscription
 * also receives it every time it changes, while a plain request is served once.
 */
public class FetchRequest
{
	private final Duid duid;
	private final FilterSink subscriber;
	private final boolean subscription;

	public FetchRequest(Duid duid, FilterSink subscriber, boolean subscription)
	{
		this.duid = duid;
		this.subscriber = subscriber;
		this.subscription = subscription;
	}

	public Duid getDuid()
	{
		return duid;
	}

	public FilterSink getSubscriber()
	{
		return subscriber;
	}

	public boolean isSubscription()
	{
		return subscription;
	}

	@Override
	public String toString()
	{
		return "FetchRequest[" + duid + (subscription ? ", subscription]" : "]");
	}
}
