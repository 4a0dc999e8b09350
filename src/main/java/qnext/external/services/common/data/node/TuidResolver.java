/*
 * Resolves a node id to its data type and to its name.
 */
package qnext.external.services.common.data.node;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.Duid;

public interface TuidResolver
{
	public Tuid getTypeOf(Duid tuid);
	public String getNameOf(Duid tuid);
}
