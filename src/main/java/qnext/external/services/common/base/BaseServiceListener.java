package qnext.external.services.common.base;

/**
 * Makes the client objects of the photo service's peers, for its ClientManager.
 */
public interface BaseServiceListener extends ClientHost {
}
