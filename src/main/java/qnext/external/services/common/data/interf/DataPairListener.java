/*
 * Callback contract that delivers one TypeDataPair to onDataPair.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.treemodel.TypeDataPair;

public interface DataPairListener 
{
	public void onDataPair(TypeDataPair arg);
}
