package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.payload.Payload;
import qnext.external.services.common.data.treemodel.TypeDataPair;

/**
 * Receives a payload together with its TypeDataPair.
 */
public interface IDataCommandable
{
	void sendCommand(TypeDataPair tdp, Payload ipc);
}
