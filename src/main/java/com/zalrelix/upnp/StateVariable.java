package com.zalrelix.upnp;

import com.zalrelix.utility.DocumentWrapper;

import org.w3c.dom.Node;

/**
 * One state variable from a service's SCPD document.
 */
public class StateVariable
{
	private final String name;

	protected StateVariable(DocumentWrapper doc, ServiceNode service, Node node)
	{
		name = doc.getValue(doc.getChild(node, "name")).trim();
	}

	public String getName()
	{
		return name;
	}
}
