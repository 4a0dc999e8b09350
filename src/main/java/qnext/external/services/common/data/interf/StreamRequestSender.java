package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.StreamKey;

/**
 * Sends the request to start or stop a stream of that type for that key.
 */
public interface StreamRequestSender
{
	public void sendStream(byte streamType, StreamKey key);
}
