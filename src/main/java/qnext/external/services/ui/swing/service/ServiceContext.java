package qnext.external.services.ui.swing.service;

import qnext.services.api.SkinAPI;

/**
 * What the Go board's views share: the client's skin services.
 */
public interface ServiceContext {

	SkinAPI getServicesApi();
}
