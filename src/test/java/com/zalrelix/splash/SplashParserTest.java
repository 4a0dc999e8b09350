/*
 * Writes a zip archive holding one small splash XML into a temporary folder, has SplashParser read
 * that entry into a SplashModel, and checks the values it holds: width, a height of 200 although
 * the XML gives none, font, hex color, text location, both frames in order, an escaped ampersand
 * in a frame id, one frame's time and its goto link.
 */
package com.zalrelix.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** SplashParser reads a nested splash description out of the application archive. */
public class SplashParserTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsNestedSplashDescriptionFromArchive() throws Exception
	{
		File jar = folder.newFile("qnext.jar");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		// The entry name must match the path later passed to load.
		zip.putNextEntry(new ZipEntry("qnext/resources/splash/splash.xml"));
		zip.write(("<?xml version=\"1.0\"?>\n<splash>\n <width>400</width>\n"
			+ " <font><name>Serif</name><style>1</style><size>14</size></font>\n"
			+ " <text><color>#102030</color><location><x>12</x><y>34</y></location></text>\n"
			+ " <frame><id>one &amp; first</id><time>500</time><goto>two</goto><skip><x>99</x></skip></frame>\n"
			+ " <frame><id>two</id></frame>\n</splash>").getBytes("UTF-8"));
		// Closing writes the zip's central directory; without it the archive could not be read.
		zip.close();

		SplashModel model = new SplashModel();
		assertTrue(new SplashParser().load(jar.getPath(), "qnext/resources/splash/splash.xml", model));

		assertEquals(400, model.getSize().width);
		assertEquals(200, model.getSize().height);
		// Style 1 equals Font.BOLD.
		assertEquals(new Font("Serif", Font.BOLD, 14), model.getFont());
		assertEquals(new Color(0x10, 0x20, 0x30), model.getColor());
		assertEquals(12, model.getLocation().x);
		assertEquals(34, model.getLocation().y);
		assertEquals(2, model.getFrameCount());
		assertEquals("one & first", model.getFrame(0).getId());
		assertEquals(500, model.getFrame(0).getTime());
		// Frame 0's goto names two, which findFrame resolves to the frame at index 1.
		assertEquals(model.getFrame(1), model.findFrame(model.getFrame(0).getTarget()));
	}
}
