package qnext.external.services.common.data.send.api;

import qnext.external.services.common.data.send.callback.SendCallback;

/**
 * A node that hands out the callback through which its sender delivers it.
 */
public interface SendSource {

	SendCallback getSender();
}
