/*
 * Round-trips an IgnoreList through XML text. The list is written under an IRCConfig root, the
 * whole document is serialized and parsed again, and the result is read into a new list, whose
 * flag and entries must match in order.
 */
package qnext.external.services.irc.qnext.gui.qnext.ignore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;
import org.w3c.dom.Element;

import qnext.external.services.lib.external.util.xml.XmlUtil;

public class IgnoreListXmlTest {

	@Test
	public void ignoreListSavedAsXmlTextIsLoadedBack() {
		IgnoreList saved = new IgnoreList();
		saved.enabled = true;
		saved.addEntry("spammer", "floods the channel");
		// The <, > and & characters check that escaping survives both serialization and parsing.
		saved.addEntry("bot<1>", "a & b");

		Element config = XmlUtil.createRootElement("IRCConfig");
		saved.writeXml(config);
		String text = XmlUtil.serialize(config.getOwnerDocument());

		IgnoreList loaded = new IgnoreList();
		loaded.readXml(XmlUtil.parse(text).getDocumentElement());

		assertTrue(loaded.isEnabled());
		Iterator entries = loaded.iterator();
		IgnoreEntry first = (IgnoreEntry) entries.next();
		assertEquals("spammer", first.getNick());
		assertEquals("floods the channel", first.getNote());
		IgnoreEntry second = (IgnoreEntry) entries.next();
		assertEquals("bot<1>", second.getNick());
		assertEquals("a & b", second.getNote());
		// Exactly two entries come back.
		assertTrue(!entries.hasNext());
	}
}
