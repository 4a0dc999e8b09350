package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;

/**
 * Told the Duid that a data item has been given. A notifier with no use for it (the sharer's image
 * request handler) ignores it. A view tells its notifier the node its data come from (the root of
 * what it selects), as a notifier is told of a data item; a notifier that selects from a node (the
 * photo viewer's selection) takes it as its root.
 */
public interface DataNotifier extends SelectRepresentation
{
	public default void notifyUid(Duid uid)
	{
	}

	public default void onRootChanged(Duid root)
	{
		notifyUid(root);
	}
}
