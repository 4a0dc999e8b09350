package qnext.external.services.ui.swing.service;

import qnext.services.api.SkinAPI;

/**
 * What the Go board's views share: the client's skin services.
 */
public class ServiceContext {

	private final SkinAPI servicesApi;

	public ServiceContext(SkinAPI servicesApi) {
		this.servicesApi = servicesApi;
	}

	public SkinAPI getServicesApi() {
		return servicesApi;
	}
}
