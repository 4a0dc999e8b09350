/*
 * Reads the auto-accept flag out of a small XML document and writes it back. parse hands the
 * string, as UTF-8 bytes, to a SAX parser that calls characters on this handler, which sets the
 * flag on the config object it then returns.
 */
package qnext.peernode.transfer;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

public class AutoAcceptParser extends SAXHandler {

	private static final int dataTag = 0;
	private static final int autoAcceptTag = 1;

	/**
	 * Order must match the tag constants: index 0 is "data" and index 1 is "autoaccept".
	 */
	private String[] tagNames = { "data", "autoaccept" };

	public AutoAcceptConfig config = new AutoAcceptConfig();

	public AutoAcceptParser() {

	}

	public AutoAcceptConfig parse(String content) {
		try {
			Parser parser = new Parser(this, tagNames);
			parser.parse(content.getBytes("UTF-8"));
		} catch (SAXException e) {
			e.printStackTrace();
			// Either parse error yields null rather than a partly filled config.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return config;
	}

	public void characters(String characters) throws SAXException {
		if (tokenPath(new int[] { autoAcceptTag })) {
			// Only "true" after trimming, in any case, gives true; for example " TRUE " is true
			// and "yes" is false.
			config.autoAccept = characters.trim().compareToIgnoreCase("true") == 0 ? true : false;
			return;
		}
	}

	public static class AutoAcceptConfig {
		public boolean autoAccept = false;

		public AutoAcceptConfig() {
			super();
		}

		/**
		 * Writes the form that parse reads.
		 */
		public String toXml() {
			return new StringBuffer().append("<data><autoaccept>").append(autoAccept).append("</autoaccept></data>").toString();
		}
	}
}
