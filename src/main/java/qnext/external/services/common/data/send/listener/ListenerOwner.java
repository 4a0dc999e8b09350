package qnext.external.services.common.data.send.listener;

/**
 * A node that hands out the send listener attached to it.
 */
public interface ListenerOwner {

    FileSendListener getListener();
}
