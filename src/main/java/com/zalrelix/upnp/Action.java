/*
 * Holds one action read from a service description, namely its trimmed name and the service it
 * belongs to; each invocation made from it uses both to build and send its request.
 */
package com.zalrelix.upnp;

import com.zalrelix.utility.DocumentWrapper;

import org.w3c.dom.Node;

/**
 * One action from a service's SCPD document, called through an ActionInvocation.
 */
public class Action
{
	private final ServiceNode service;
	private final String name;

	protected Action(DocumentWrapper doc, ServiceNode service, Node node)
	{
		this.service = service;
		// A missing name element gives an empty name, since getValue returns "" for a null node.
		name = doc.getValue(doc.getChild(node, "name")).trim();
	}

	public String getName()
	{
		return name;
	}

	protected ServiceNode getService()
	{
		return service;
	}

	public ActionInvocation createInvocation()
	{
		return new ActionInvocation(this);
	}
}
