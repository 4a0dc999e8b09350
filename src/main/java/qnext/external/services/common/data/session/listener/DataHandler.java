/*
 * Receives Subscription data and, as a TreeFilter, also matches and compares Duids.
 */
package qnext.external.services.common.data.session.listener;

import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.interf.BaseListener;

public interface DataHandler extends BaseListener, TreeFilter 
{
	void handleData(Subscription arg);
}
