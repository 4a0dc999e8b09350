package qnext.external.services.irc.qnext.gui.qnext.options.perform;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * The commands to run when a connection logs on: entries for "All" networks or for the server
 * of a name, each with its lines. Stored in the IRC settings as
 * &lt;IRCPerform enabled="true"&gt;&lt;entry target="All"&gt;&lt;command&gt;/join #a&lt;/command&gt;...&lt;/entry&gt;&lt;/IRCPerform&gt;.
 */
public class PerformSettings implements XmlSerializable {

	/** The commands for one network. */
	public static class Entry {
		private final String target;
		private final String[] commands;

		public Entry(String target, String[] commands) {
			this.target = target;
			this.commands = commands;
		}

		/** "All", or the name of a server. */
		public String getTarget() {
			return target;
		}

		public String[] getCommands() {
			return commands;
		}
	}

	private boolean enabled;
	private Entry[] entries = new Entry[0];

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Entry[] getEntries() {
		return entries;
	}

	public void setEntries(Entry[] entries) {
		this.entries = entries;
	}

	/** Reads the IRCPerform element under e (or e itself); without one, nothing changes. */
	public void readXml(Element e) {
		Element perform = e;
		if (!"IRCPerform".equals(e.getNodeName())) {
			NodeList list = e.getElementsByTagName("IRCPerform");
			if (list.getLength() == 0) {
				return;
			}
			perform = (Element) list.item(0);
		}
		enabled = Boolean.valueOf(perform.getAttribute("enabled")).booleanValue();
		NodeList list = perform.getElementsByTagName("entry");
		Entry[] read = new Entry[list.getLength()];
		for (int i = 0; i < read.length; i++) {
			Element entry = (Element) list.item(i);
			NodeList lines = entry.getElementsByTagName("command");
			List commands = new ArrayList();
			for (int j = 0; j < lines.getLength(); j++) {
				String line = XmlUtil.getText(lines.item(j), "").trim();
				if (line.length() > 0) {
					commands.add(line);
				}
			}
			read[i] = new Entry(entry.getAttribute("target"), (String[]) commands.toArray(new String[commands.size()]));
		}
		entries = read;
	}

	public void writeXml(Element parent) {
		Element perform = XmlUtil.addChild(parent, "IRCPerform");
		perform.setAttribute("enabled", Boolean.toString(enabled));
		for (int i = 0; i < entries.length; i++) {
			Element entry = XmlUtil.addChild(perform, "entry");
			entry.setAttribute("target", entries[i].getTarget());
			for (int j = 0; j < entries[i].getCommands().length; j++) {
				XmlUtil.addElement(entry, "command", entries[i].getCommands()[j]);
			}
		}
	}
}
