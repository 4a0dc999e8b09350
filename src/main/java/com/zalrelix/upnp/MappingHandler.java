package com.zalrelix.upnp;

/**
 * A service that maps ports on a gateway (ServiceNode.createHandler).
 */
public interface MappingHandler
{
}
