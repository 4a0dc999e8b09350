/*
 * Exposes a service's ServiceConstants through one accessor.
 */
package qnext.external.services.common.configuration;

import qnext.external.services.common.ServiceConstants;

public interface ConstantProvider {

    ServiceConstants getConstant();
}
