package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;

/**
 * Told the Duid that a data item has been given. A notifier with no use for it (the photo
 * viewer's selection, the sharer's image request handler) ignores it.
 */
public interface DataNotifier extends SelectRepresentation
{
	public default void notifyUid(Duid uid)
	{
	}
}
