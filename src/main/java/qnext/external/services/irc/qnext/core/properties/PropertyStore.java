package qnext.external.services.irc.qnext.core.properties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * The IRC session settings, text by name (host, port, nick...). The settings that one step of the
 * session uses together form an {@link Option}; applying an option takes its current values as the
 * ones in use. Stored as {@code <IRCProperties><property name=".." value=".."/></IRCProperties>}.
 */
public class PropertyStore implements Cloneable, PropertyAccess {

	/** A group of settings that are used together. */
	public static class Option {
		private final String name;
		private final String[] keys;

		public Option(String name, String[] keys) {
			this.name = name;
			this.keys = keys;
		}

		public String getName() {
			return name;
		}

		public String[] getKeys() {
			return keys;
		}
	}

	public static final Option CONNECTION = new Option("connection", new String[] { "host", "port", "password" });
	public static final Option IDENTITY = new Option("identity", new String[] { "nick", "alternatenick", "name", "email",
			"invisible" });

	private static final String ELEMENT = "IRCProperties";

	private HashMap values = new HashMap();
	private HashMap applied = new HashMap();
	private HashMap defaults = new HashMap();
	private ProtocolTypes.Type protocolType = ProtocolTypes.Type.DEFAULT;

	public void setProtocolType(ProtocolTypes.Type type) {
		protocolType = type;
	}

	public ProtocolTypes.Type getProtocolType() {
		return protocolType;
	}

	public synchronized String get(String key) {
		return (String) values.get(key);
	}

	public synchronized void set(String key, String value) {
		values.put(key, value);
	}

	public String getProperty(String key) {
		return get(key);
	}

	public void setProperty(String key, String value) {
		set(key, value);
	}

	/** True when every setting of the option has a value. */
	public synchronized boolean isSet(Option option) {
		for (int i = 0; i < option.getKeys().length; i++) {
			String value = (String) values.get(option.getKeys()[i]);
			if (null == value || 0 == value.length()) {
				return false;
			}
		}
		return true;
	}

	/** Takes the option's current values as the ones in use. */
	public synchronized void apply(Option option) {
		for (int i = 0; i < option.getKeys().length; i++) {
			String key = option.getKeys()[i];
			applied.put(key, values.get(key));
		}
	}

	/** The value of the setting as last applied. */
	public synchronized String getApplied(String key) {
		return (String) applied.get(key);
	}

	/** The values a new session starts from. */
	public synchronized void loadDefaults() {
		defaults.clear();
		defaults.put("port", "6667");
		defaults.put("invisible", "false");
		defaults.put("autostart", "false");
		defaults.put("pluginmode", String.valueOf(ProtocolTypes.Type.CLIENT == protocolType));
	}

	/** Gives each setting without a value its default. */
	public synchronized void applyDefaults() {
		for (Iterator it = defaults.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (null == values.get(e.getKey())) {
				values.put(e.getKey(), e.getValue());
			}
		}
	}

	public synchronized void writeToElement(Element parent) {
		Element store = XmlUtil.addChild(parent, ELEMENT);
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (null != e.getValue()) {
				Element p = XmlUtil.addChild(store, "property");
				p.setAttribute("name", (String) e.getKey());
				p.setAttribute("value", (String) e.getValue());
			}
		}
	}

	/** Reads the settings writeToElement wrote under parent; the others keep their values. */
	public synchronized void readFromElement(Element parent) {
		NodeList stores = parent.getElementsByTagName(ELEMENT);
		if (0 == stores.getLength()) {
			return;
		}
		NodeList properties = ((Element) stores.item(0)).getElementsByTagName("property");
		for (int i = 0; i < properties.getLength(); i++) {
			Element p = (Element) properties.item(i);
			values.put(p.getAttribute("name"), p.getAttribute("value"));
		}
	}

	@Override
	public synchronized Object clone() {
		try {
			PropertyStore copy = (PropertyStore) super.clone();
			copy.values = new HashMap(values);
			copy.applied = new HashMap(applied);
			copy.defaults = new HashMap(defaults);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
