package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;

/**
 * Told the Duid that a data item has been given.
 */
public interface DataNotifier
{
	public void notifyUid(Duid uid);
}
