/*
 * Receives the DuidVersionPair that identifies a packet.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.DuidVersionPair;

public interface PacketIdListener 
{
	public void onPacketId(DuidVersionPair arg);
}
