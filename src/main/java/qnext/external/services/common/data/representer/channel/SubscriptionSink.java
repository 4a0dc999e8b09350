package qnext.external.services.common.data.representer.channel;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.FetchRequest;

/**
 * Takes a representer's subscription requests: each one subscribes or unsubscribes its subscriber
 * to the node of its duid.
 */
public interface SubscriptionSink
{
	void subscribe(FetchRequest request);

	/** Whether some subscriber under the root keeps the node of the duid up to date. */
	boolean isSubscribed(Duid root, Duid duid);
}
