package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.node.Tuid;

/**
 * Hears of the nodes of a node set: the node was reported, changed or is gone (then only its
 * descriptor is passed), so the subscription of the node can follow.
 */
public interface Notificator
{
	void syncNode(Tuid node);
}
