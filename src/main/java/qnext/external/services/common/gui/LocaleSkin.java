package qnext.external.services.common.gui;

import qnext.services.api.ResourceAPI;

/**
 * The resources of one service for its windows: the client's resource API and the service class
 * whose jar holds them. A client puts it into its build graph's environment.
 */
public class LocaleSkin
{
	private final ResourceAPI resource;
	private final Class serviceClass;

	public LocaleSkin(ResourceAPI resource, Class serviceClass)
	{
		this.resource = resource;
		this.serviceClass = serviceClass;
	}
}
