/*
 * Listener that receives a byte mode together with a DuidVersionPair.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.DuidVersionPair;

public interface VersionListener extends BaseListener
{
	void onVersion(byte mode, DuidVersionPair arg);
}
