package qnext.external.services.common.base;

import qnext.external.services.common.ServiceConstants;

/**
 * A part of a service (client, server or configuration) that tells which service it belongs to.
 */
public interface ServiceInfo {

	ServiceConstants getConstant();
}
