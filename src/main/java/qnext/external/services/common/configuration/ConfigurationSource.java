package qnext.external.services.common.configuration;

import qnext.external.services.common.ServiceBase;

/**
 * Interface containing information about configuration
 */
public interface ConfigurationSource {

    /**
     * Returns descriptor with service parameters
     */
    public ServiceBase getDescriptor();

} // class ConfigurationSource
