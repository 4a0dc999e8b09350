package com.zalrelix.utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A parsed XML document with lookups of child elements by name. Names match without their
 * namespace prefix and in any case, as devices write them in differing ways.
 */
public class DocumentWrapper
{
	private final Document document;

	/** Fetches and parses the document at url. */
	public DocumentWrapper(URL url) throws IOException
	{
		InputStream in = url.openStream();
		try
		{
			document = parse(in);
		}
		finally
		{
			in.close();
		}
	}

	/** Parses the document text, held in the given encoding. */
	public DocumentWrapper(String xml, String encoding) throws IOException
	{
		document = parse(new ByteArrayInputStream(xml.getBytes(encoding)));
	}

	private static Document parse(InputStream in) throws IOException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder().parse(in);
		}
		catch (ParserConfigurationException e)
		{
			throw new IOException(e.toString());
		}
		catch (SAXException e)
		{
			throw new IOException(e.toString());
		}
	}

	/** The first child element of the root element with this name, or null. */
	public Node getChild(String name)
	{
		return getChild(document.getDocumentElement(), name);
	}

	/** The first child element of node with this name, or null. */
	public Node getChild(Node node, String name)
	{
		if (node == null)
			return null;
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (isElement(child) && localName(child).equalsIgnoreCase(name))
				return child;
		}
		return null;
	}

	/** The text held by node, or "" for no node. */
	public String getValue(Node node)
	{
		if (node == null)
			return "";
		String text = node.getTextContent();
		return text == null ? "" : text;
	}

	public boolean isElement(Node node)
	{
		return node != null && node.getNodeType() == Node.ELEMENT_NODE;
	}

	public static String localName(Node node)
	{
		String name = node.getLocalName();
		if (name == null)
		{
			name = node.getNodeName();
			name = name.substring(name.indexOf(':') + 1);
		}
		return name;
	}
}
