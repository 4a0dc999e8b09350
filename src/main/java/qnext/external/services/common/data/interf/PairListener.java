/*
 * Callback contract that delivers one TypeDataPair to onPair.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.treemodel.TypeDataPair;

public interface PairListener 
{
	void onPair(TypeDataPair arg);
}
