package qnext.external.services.common.configuration;

/**
 * Thread ids and user data describing one configurator's peer.
 */
public interface PeerInfo {

    /**
     * Get Id of current zone thread.
     */
    int getCurrentThreadId();

    /**
     * Get Id of peer thread for this configurator. Could be -1 if no peer YET.
     */
    int getRemoteThreadId();

    /**
     * Some user data for this configurator.
     */
    Object getData();
}
