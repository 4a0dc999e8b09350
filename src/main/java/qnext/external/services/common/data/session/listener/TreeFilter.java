/*
 * Tests one Duid for a match and compares two Duids.
 */
package qnext.external.services.common.data.session.listener;

import qnext.external.services.common.data.Duid;

public interface TreeFilter
{
	boolean matches(Duid ids);
	boolean compare(Duid id1, Duid id2);
}
