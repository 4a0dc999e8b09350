package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.packet.EventPacket;

/**
 * Told of the events that arrive from the peer.
 */
public interface DataEventListener
{
	public void onDataEvent(EventPacket event);
}
