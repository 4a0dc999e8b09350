/*
 * Round-trips two Settings values through XmlConfig binders that share one Zone: one binder sets
 * and saves, and a second one loads and reads. The Zone holds the saved texts in its data and
 * serverData fields. Each ConfigParams pairs the Settings class with a tag, and the service side's
 * tag ends in Server.
 */
package qnext.external.services.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.w3c.dom.Element;

import qnext.external.services.lib.external.util.xml.XmlPersistable;
import qnext.services.DefaultConfiguration;

/**
 * A zone configuration's settings saved as XML text by one binder and loaded by the next, under
 * the tag and class their ConfigParams name.
 */
public class XmlConfigTest {

	/**
	 * Settings persists itself as two attributes on an XML element. readFrom parses quality with
	 * Integer.parseInt, so a loaded element must carry a numeric quality attribute.
	 */
	public static class Settings implements XmlPersistable {
		String genre;
		int quality;

		public Settings() {
		}

		Settings(String genre, int quality) {
			this.genre = genre;
			this.quality = quality;
		}

		public void writeTo(Element target) {
			target.setAttribute("genre", genre);
			target.setAttribute("quality", String.valueOf(quality));
		}

		public void readFrom(Element source) {
			genre = source.getAttribute("genre");
			quality = Integer.parseInt(source.getAttribute("quality"));
		}
	}

	/** Keeps the texts as a service configuration does: client data and server data. */
	static class Zone extends DefaultConfiguration implements TextConfig {
		/**
		 * The accessors cross over: setConfigText fills data, which getServiceText reads back, and
		 * setServiceText fills serverData, which getConfigText reads. The client-text methods
		 * throw, so this test fails if the binder touches them.
		 */
		public void setConfigText(String t) { data = t; }
		public String getServiceText() { return data; }
		public void setServiceText(String t) { serverData = t; }
		public String getConfigText() { return serverData; }
		public void setClientText(String t) { throw new IllegalStateException(); }
		public String getClientText() { throw new IllegalStateException(); }
	}

	/**
	 * The config side uses the given tag and the service side uses the tag with Server appended;
	 * both bind the Settings class.
	 */
	private static XmlConfig binder(Zone zone, String tag) {
		return new XmlConfig(zone, new ConfigParams(Settings.class, tag), new ConfigParams(Settings.class, tag + "Server"));
	}

	@Test
	public void savedSettingsLoadBack() {
		Zone zone = new Zone();
		XmlConfig saved = binder(zone, "JBConfiguration");
		saved.setConfigValue(new Settings("jazz", 3));
		saved.setServiceValue(new Settings("server", 9));
		saved.saveAll();

		XmlConfig loaded = binder(zone, "JBConfiguration");
		loaded.loadAll();
		Settings config = (Settings) loaded.getConfigValue();
		Settings service = (Settings) loaded.getServiceValue();
		assertEquals("jazz", config.genre);
		assertEquals(3, config.quality);
		assertEquals("server", service.genre);
		assertEquals(9, service.quality);
	}

	@Test
	public void settingsStoredUnderAnotherTagKeepTheirDefaults() {
		Zone zone = new Zone();
		XmlConfig saved = binder(zone, "OldConfiguration");
		saved.setConfigValue(new Settings("jazz", 3));
		saved.setServiceValue(new Settings("server", 9));
		saved.saveAll();

		// The texts were written under OldConfiguration, so a JBConfiguration binder finds nothing
		// to read. The loaded values are Settings holding field defaults: a null genre and a
		// quality of 0.
		XmlConfig loaded = binder(zone, "JBConfiguration");
		loaded.loadAll();
		assertNull(((Settings) loaded.getConfigValue()).genre);
		assertEquals(0, ((Settings) loaded.getServiceValue()).quality);
	}
}
