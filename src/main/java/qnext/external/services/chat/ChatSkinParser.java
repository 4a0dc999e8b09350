/*
 * Reads chat skin settings from an XML string into one ChatSettings object that the parser keeps.
 * parse turns the string into UTF-8 bytes and hands them to a Parser along with tagNames; the
 * parser calls characters with each text run, and the run is stored according to the element path
 * it sits in. Settings whose elements never appear keep their defaults.
 */
package qnext.external.services.chat;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.awt.Color;
import java.io.IOException;

import org.xml.sax.SAXException;

public class ChatSkinParser extends SAXHandler {
	/**
	 * Each constant is the index of its tag in tagNames, so the two must stay in the same order.
	 */
	private static final int TAG_FOREGROUND = 0;
	private static final int TAG_BACKGROUND = 1;
	private static final int TAG_COLOR      = 2;
	private static final int TAG_CHAT       = 3;
	private static final int TAG_TEXT       = 4;
	private static final int TAG_TITLE      = 5;
	private static final int TAG_SHOW	   = 6;
	private static final int TAG_USERLIST   = 7;

	private String[] tagNames =
	{"foreground", "background", "color", "chat", "text", "title", "show", "userlist"};

	protected class ChatSettings {
		public String title = "";
		public boolean showTitle = true;
		public boolean showUserList = true;
		public Color background = new Color(245, 245, 255);
		public Color userListBackground = new Color(245, 245, 255);
		public Color textForeground = new Color(0, 0, 0);
	};

	/**
	 * One instance lasts for the parser's lifetime: parse returns this same object, so a second
	 * parse starts from the values of the first rather than from the defaults.
	 */
	public ChatSettings settings = new ChatSettings();

	public ChatSkinParser() {
		super();
	}

	/**
	 * Returns null on a parse or read error, otherwise the shared settings. No data at all (a
	 * zone made by the wizard leaves it empty) leaves every element out: the defaults.
	 */
	public ChatSettings parse(String skin) {
		if (skin == null || skin.length() == 0) return settings;
		try {
			// getBytes throws UnsupportedEncodingException, which is an IOException, so the second
			// catch covers it too.
			byte inputBuffer[] = skin.getBytes("UTF-8");
			Parser parser = new Parser( this, tagNames );
			parser.parse( inputBuffer );
		} catch (SAXException saxe) {
			saxe.printStackTrace();
			return null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}

		return settings;
	}

	public void characters(String data) throws SAXException {
		if (tokenPath(new int[] {
				TAG_CHAT, 
				TAG_TITLE,
				TAG_TEXT}) == true) {
			settings.title = data;
			return;
		}

		if (tokenPath(new int[] {
				TAG_CHAT, 
				TAG_TITLE,
				TAG_SHOW}) == true) {
			// Any text other than "true", in any letter case, turns the flag off.
			settings.showTitle = (data.compareToIgnoreCase("true") == 0);
			return;
		}

		if (tokenPath(new int[] {
				TAG_CHAT, 
				TAG_USERLIST,
				TAG_SHOW}) == true) {
			settings.showUserList = (data.compareToIgnoreCase("true") == 0);
			return;
		}

		if (tokenPath(new int[] {
				TAG_CHAT, 
				TAG_BACKGROUND, 
				TAG_COLOR}) == true) {
			settings.background = parseEncodedColor(data);
			return;
		}

		if (tokenPath(new int[] {
				TAG_CHAT, 
				TAG_USERLIST,
				TAG_BACKGROUND, 
				TAG_COLOR}) == true) {
			settings.userListBackground = parseEncodedColor(data);
			return;
		}

		if (tokenPath(new int[] {
				TAG_CHAT, 
				TAG_TEXT,
				TAG_FOREGROUND, 
				TAG_COLOR}) == true) {
			settings.textForeground = parseEncodedColor(data);
			return;
		}
	}
}
