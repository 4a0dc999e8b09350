/*
 * Fills one TransferSettings from XML by SAX parsing; characters routes each text node by the tag
 * indexes that TransferSettings defines.
 */
package qnext.peernode.transfer;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Parses transfer settings xml and wraps it into a TransferSettings object
 */
public final class SettingsParser extends SAXHandler {
	public TransferSettings settings;

	public SettingsParser() {
		settings = new TransferSettings();
	}

	public TransferSettings getSettings() {
		return settings;
	}

	public TransferSettings parse(String xml) {
		try {
			Parser parser = new Parser(this, TransferSettings.tagNames);
			parser.parse(xml.getBytes("UTF-8"));
		} catch (SAXException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Parse errors are only printed, so the result may be partly filled or left at its
		// defaults.
		return settings;
	}

	public void characters(String characters) throws SAXException {
		if (tokenPath(new int[] { TransferSettings.soundIndex })) {
			settings.setSound(parseBoolean(characters));
		} else if (tokenPath(new int[] { TransferSettings.visitorsIndex })) {
			settings.setVisitors(parseBoolean(characters));
		} else if (tokenPath(new int[] { TransferSettings.filesIndex })) {
			// The maximum is static in TransferSettings, so this changes it for every settings
			// object, clamped to 1..99.
			settings.setMaxTransfers(Integer.parseInt(characters.trim()));
		}
	}
}
