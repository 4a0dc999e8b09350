/*
 * Listener that receives each DuidVersionPacket through onPacket.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.packet.DuidVersionPacket;

public interface PacketEventListener extends BaseListener
{
	public void onPacket(DuidVersionPacket arg);
}
