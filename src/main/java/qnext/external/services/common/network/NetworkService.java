/*
 * Interface exposing the network channels and an event-handling entry point.
 */
package qnext.external.services.common.network;

public interface NetworkService
{
    NetworkConnection getChannels();

    void handleEvent(NetworkListener event);
    
}
