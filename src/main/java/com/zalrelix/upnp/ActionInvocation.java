/*
 * Builds the SOAP envelope for one action call with each added argument as a child element in
 * insertion order. It posts the envelope through the action's service and turns the first element
 * of the response body into output arguments. The arguments stay in the list, so execute sends the
 * same ones each time it is called.
 */
package com.zalrelix.upnp;

import com.zalrelix.sax.Utility;
import com.zalrelix.utility.DocumentWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One call of an action: the arguments in the order added, sent as a SOAP request to the
 * service's control URL.
 */
public class ActionInvocation
{
	private final Action action;
	private final List arguments = new ArrayList();

	protected ActionInvocation(Action action)
	{
		this.action = action;
	}

	public void addArgument(Argument argument)
	{
		arguments.add(argument);
	}

	/**
	 * Sends the call and returns the output arguments of the response. A failed request or a
	 * SOAP fault throws.
	 */
	public Argument[] execute() throws IOException
	{
		ServiceNode service = action.getService();
		String type = service.getServiceType();
		StringBuffer request = new StringBuffer(1024);
		request.append("<?xml version=\"1.0\"?>\r\n")
			.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
			.append("s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">")
			.append("<s:Body><u:").append(action.getName()).append(" xmlns:u=\"")
			.append(Utility.xmlEncode(type)).append("\">");
		for (int i = 0; i < arguments.size(); i++)
		{
			Argument a = (Argument) arguments.get(i);
			// Each argument becomes an element named after it: NewPort with value 80 gives
			// <NewPort>80</NewPort>.
			request.append('<').append(a.getName()).append('>')
				.append(Utility.xmlEncode(a.getValue()))
				.append("</").append(a.getName()).append('>');
		}
		request.append("</u:").append(action.getName()).append("></s:Body></s:Envelope>");

		// The SOAPAction value is the service type, a '#', then the action name.
		DocumentWrapper response = service.sendSoapRequest(type + "#" + action.getName(), request.toString());
		Node result = firstElement(response, response.getChild("Body"));
		// A body with no element child, or whose first element is a Fault, throws instead of
		// yielding an empty result. Fault is matched without prefix and in any case.
		if (result == null || DocumentWrapper.localName(result).equalsIgnoreCase("Fault"))
			throw new IOException("UPnP action " + action.getName() + " failed");

		List output = new ArrayList();
		NodeList children = result.getChildNodes();
		// Only element children become outputs, named by local name, so whitespace text between
		// them is skipped; an empty response element gives an empty array.
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (response.isElement(child))
				output.add(new Argument(DocumentWrapper.localName(child), response.getValue(child)));
		}
		return (Argument[]) output.toArray(new Argument[output.size()]);
	}

	/**
	 * Skips text and comment nodes; a null parent, as from a response without Body, gives null.
	 */
	private static Node firstElement(DocumentWrapper doc, Node parent)
	{
		if (parent == null)
			return null;
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			if (doc.isElement(children.item(i)))
				return children.item(i);
		}
		return null;
	}
}
