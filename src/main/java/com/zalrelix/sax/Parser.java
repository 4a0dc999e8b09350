package com.zalrelix.sax;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document (nested elements and their text; attributes are not read) and hands its
 * events to a SAXHandler, naming each element by its index in tagNames. Elements whose name is
 * not in tagNames get no events of their own, and no tokenPath reaches across them.
 * Text is handed on whole, once per run between tags; runs of white space alone are left out.
 */
public class Parser
{
	private final SAXHandler handler;
	private final Map indices = new HashMap();

	public Parser(SAXHandler handler, String[] tagNames)
	{
		this.handler = handler;
		for (int i = tagNames.length - 1; i >= 0; i--)
			indices.put(tagNames[i], new Integer(i));
	}

	public void parse(byte[] data) throws SAXException, IOException
	{
		parse(new ByteArrayInputStream(data));
	}

	public void parse(File file) throws SAXException, IOException
	{
		InputStream in = new FileInputStream(file);
		try
		{
			parse(in);
		}
		finally
		{
			in.close();
		}
	}

	/** Parses the entry of a jar or zip archive; a folder stands for an unpacked archive. */
	public void parse(String archive, String entryName) throws SAXException, IOException
	{
		if (new File(archive).isDirectory())
		{
			parse(new File(archive, entryName));
			return;
		}
		ZipFile zip = new ZipFile(archive);
		try
		{
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null)
				throw new FileNotFoundException(archive + "!" + entryName);
			parse(zip.getInputStream(entry));
		}
		finally
		{
			zip.close();
		}
	}

	private void parse(InputStream in) throws SAXException, IOException
	{
		handler.depth = 0;
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(new InputSource(in), new Events());
		}
		catch (ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
	}

	private class Events extends DefaultHandler
	{
		private final StringBuffer text = new StringBuffer();

		public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException
		{
			flushText();
			Integer index = (Integer) indices.get(qName);
			handler.push(index == null ? -1 : index.intValue());
			if (index != null)
				handler.startElement(index.intValue());
		}

		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			flushText();
			int index = handler.current();
			if (index >= 0)
				handler.endElement(index);
			handler.pop();
		}

		public void characters(char[] ch, int start, int length)
		{
			text.append(ch, start, length);
		}

		private void flushText() throws SAXException
		{
			if (text.length() == 0)
				return;
			String value = text.toString();
			text.setLength(0);
			if (handler.current() >= 0 && value.trim().length() > 0)
				handler.characters(value);
		}
	}
}
