package com.zalrelix.sax;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

/** Reads a splash description from an archive the way SplashParser does. */
public class ParserTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final int SPLASH = 0, TEXT = 1, LOCATION = 2, X = 3, FRAME = 4, ID = 5, REGION = 6;

	@Test
	public void readsNestedElementsByPath() throws Exception
	{
		File jar = folder.newFile("qnext.jar");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		zip.putNextEntry(new ZipEntry("qnext/resources/splash/splash.xml"));
		zip.write(("<?xml version=\"1.0\"?>\n<splash>\n <text><location><x>12</x></location></text>\n"
			+ " <frame><id>first &amp; one</id><unknown><x>99</x></unknown><region><x>7</x></region></frame>\n"
			+ " <frame><id>second</id></frame>\n</splash>").getBytes("UTF-8"));
		zip.close();

		final List events = new ArrayList();
		new Parser(new SAXHandler()
		{
			public void startElement(int index) throws SAXException
			{
				if (tokenPath(new int[] {SPLASH, FRAME}))
					events.add("frame");
			}

			public void endElement(int index) throws SAXException
			{
				if (tokenPath(new int[] {SPLASH, FRAME}))
					events.add("/frame");
			}

			public void characters(String text) throws SAXException
			{
				if (tokenPath(new int[] {TEXT, LOCATION, X}))
					events.add("text x " + text);
				else if (tokenPath(new int[] {FRAME, ID}))
					events.add("id " + text);
				else if (tokenPath(new int[] {REGION, X}))
					events.add("region x " + text);
			}
		}, new String[] {"splash", "text", "location", "x", "frame", "id", "region"})
			.parse(jar.getPath(), "qnext/resources/splash/splash.xml");

		assertEquals("[text x 12, frame, id first & one, region x 7, /frame, frame, id second, /frame]",
			events.toString());
	}
}
