/*
 * Turns an XML splash description stored in an archive into a SplashModel through SAX-style
 * callbacks that receive tag indices. Each callback first checks with tokenPath which tags enclose
 * the current one. startElement creates frames, regions, islands and segments or resets font
 * values, characters fills them from element text, and endElement attaches each finished object to
 * its parent and clears the field. load must run first, since it sets the model, archive and base
 * directory the callbacks rely on.
 */
package com.zalrelix.splash;

/**
 * 
 * Implements SplashParser class
 */
public class SplashParser extends com.zalrelix.sax.SAXHandler{

	// tag indices into tagNames
	private static final int TAG_SPLASH = 0;
	private static final int TAG_NAME = 1;
	private static final int TAG_FONT = 2;
	private static final int TAG_STYLE = 3;
	private static final int TAG_SIZE = 4;
	private static final int TAG_TEXT = 5;
	private static final int TAG_LOCATION = 6;
	private static final int TAG_X = 7;
	private static final int TAG_Y = 8;
	private static final int TAG_FRAME = 9;
	private static final int TAG_ID = 10;
	private static final int TAG_IMAGE = 11;
	private static final int TAG_TIME = 12;
	private static final int TAG_GOTO = 13;
	private static final int TAG_WIDTH = 14;
	private static final int TAG_HEIGHT = 15;
	private static final int TAG_REGION = 16;
	private static final int TAG_ISLAND = 17;
	private static final int TAG_MOVETO = 18;
	private static final int TAG_LINETO = 19;
	private static final int TAG_ARCTO = 20;
	private static final int TAG_CIRCLETO = 21;
	private static final int TAG_X2 = 22;
	private static final int TAG_Y2 = 23;
	private static final int TAG_COLOR = 24;

	/**
	 * Each name's position must equal its TAG_ constant, so adding a tag means adding both.
	 */
	private String tagNames[] = {
		"splash",
		"name",
		"font",
		"style",
		"size",
		"text",
		"location",
		"x",
		"y",
		"frame",
		"id",
		"image",
		"time",
		"goto",
		"width",
		"height",
		"region",
		"island",
		"moveto",
		"lineto",
		"arcto",
		"circleto",
		"x2",
		"y2",
		"color"
	};

	/**
	 * Font parts gathered between a font element's start and end, then combined into one Font.
	 */
	private String fontName = "";

	private int fontStyle = 0;

	private int fontSize = 0;

	/**
	 * Frame being built; element text for id, time, goto and image writes into it until it is
	 * closed.
	 */
	private SplashFrame frame = null;

	/**
	 * Region, island and segment under construction, nested in that order inside a frame.
	 */
	private com.zalrelix.skin.SkinRegion region = null;

	private com.zalrelix.skin.SkinRegion.Island island = null;

	private com.zalrelix.skin.SkinRegion.Segment segment = null;

	private SplashModel model = null;

	private String archive = "";
	private String path = "";
	private String baseDir = "";

	/**
	 * Parses the splash description at the given path inside the archive into the model.
	 * @param fileName archive holding the splash description
	 * @param descriptionPath path of the description inside the archive
	 * @param splashpage model receiving the parsed data
	 * @return true if parsing succeeded
	 */
	public boolean load(String fileName, String descriptionPath, SplashModel splashpage) {
		model = splashpage;
		archive = fileName;
		path = descriptionPath;
		// Keeps everything up to the last slash: "splash/intro.xml" gives "splash/", and a path
		// with no slash gives "" since lastIndexOf returns -1.
		baseDir = descriptionPath.substring(0, descriptionPath.lastIndexOf("/") + 1);
		try {
			(new com.zalrelix.sax.Parser(this, tagNames)).parse(archive, path);
			// Any exception yields false, though the model may already hold part of the data.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	
	public void startElement(int index) throws org.xml.sax.SAXException{

		switch (index) {
			case TAG_CIRCLETO:
			case TAG_ARCTO:
			case TAG_LINETO:
			case TAG_MOVETO:
				// Each path tag maps to its own kind code for createSegment, only when the tag
				// sits inside region and island.
				if (tokenPath(new int[]{TAG_REGION, TAG_ISLAND, index})) {
					switch (index) {
						case TAG_MOVETO:
							segment = island.createSegment(0);
							break;
						case TAG_LINETO:
							segment = island.createSegment(1);
							break;
						case TAG_ARCTO:
							segment = island.createSegment(2);
							break;
						case TAG_CIRCLETO:
							segment = island.createSegment(3);
							break;
					}
				}
				break;
			case TAG_ISLAND:
				if (tokenPath(new int[]{TAG_REGION, TAG_ISLAND})) {
					island = region.createIsland();
				}
				break;
			case TAG_REGION:
				if (tokenPath(new int[]{TAG_FRAME, TAG_REGION})) {
					region = new com.zalrelix.skin.SkinRegion();
				}
				break;
			case TAG_FONT:
				// Reset on every font start so a missing name, style or size falls back to
				// SansSerif, plain, 11.
				fontName = "SansSerif";
				fontStyle = java.awt.Font.PLAIN;
				fontSize = 11;
				break;
			case TAG_FRAME:
				if (tokenPath(new int[]{TAG_SPLASH, TAG_FRAME})) {
					frame = new SplashFrame();
				}
				break;
		}
	}

	
	public void endElement(int index) throws org.xml.sax.SAXException{

		switch (index) {
			case TAG_CIRCLETO:
			case TAG_ARCTO:
			case TAG_LINETO:
			case TAG_MOVETO:
				if (tokenPath(new int[]{TAG_REGION, TAG_ISLAND, index})) {
					// Added on close, after characters has set its coordinates.
					island.addSegment(segment);
					segment = null;
				}
				break;
			case TAG_ISLAND:
				if (tokenPath(new int[]{TAG_REGION, TAG_ISLAND})) {
					region.addIsland(island);
					island = null;
				}
				break;
			case TAG_REGION:
				if (tokenPath(new int[]{TAG_FRAME, TAG_REGION})) {
					frame.setRegion(region);
					region = null;
				}
				break;
			case TAG_FONT:
				// The font is built for every font element but stored only when it sits directly
				// under splash.
				java.awt.Font font = new java.awt.Font(fontName, fontStyle, fontSize);
				if (tokenPath(new int[]{TAG_SPLASH, TAG_FONT})) {
					model.setFont(font);
				}
				break;
			case TAG_FRAME:
				if (tokenPath(new int[]{TAG_SPLASH, TAG_FRAME})) {
					// Frames are added in document order, so the first one becomes index 0.
					model.addFrame(frame);
					frame = null;
				}
				break;
		}
	}

	
	/**
	 * Numeric fields are trimmed and parsed, so non-numeric text throws NumberFormatException;
	 * name, id, goto and image text is used untrimmed.
	 */
	public void characters(String text) throws org.xml.sax.SAXException{

		if (tokenPath(new int[]{TAG_SPLASH, TAG_WIDTH})) {
			// Writes straight into the model's own Dimension, which getSize returns.
			model.getSize().width = new Integer(text.trim()).intValue();
			return;
		}
		if (tokenPath(new int[]{TAG_SPLASH, TAG_HEIGHT})) {
			model.getSize().height = new Integer(text.trim()).intValue();
			return;
		}
		if (tokenPath(new int[]{TAG_TEXT, TAG_COLOR})) {
			model.setColor(parseEncodedColor(text));
			return;
		}
		if (tokenPath(new int[]{TAG_TEXT, TAG_LOCATION, TAG_X})) {
			model.getLocation().x = new Integer(text.trim()).intValue();
			return;
		}
		if (tokenPath(new int[]{TAG_TEXT, TAG_LOCATION, TAG_Y})) {
			model.getLocation().y = new Integer(text.trim()).intValue();
			return;
		}
		if (tokenPath(new int[]{TAG_FONT, TAG_NAME})) {
			fontName = text;
			return;
		}
		if (tokenPath(new int[]{TAG_FONT, TAG_STYLE})) {
			fontStyle = new Integer(text.trim()).intValue();
			return;
		}
		if (tokenPath(new int[]{TAG_FONT, TAG_SIZE})) {
			fontSize = new Integer(text.trim()).intValue();
			return;
		}
		if (tokenPath(new int[]{TAG_FRAME, TAG_ID})) {
			frame.setId(text);
			return;
		}
		if (tokenPath(new int[]{TAG_FRAME, TAG_TIME})) {
			// Delay in milliseconds before moving to the goto frame.
			frame.setTime(new Long(text.trim()).longValue());
			return;
		}
		if (tokenPath(new int[]{TAG_FRAME, TAG_GOTO})) {
			frame.setTarget(text);
			return;
		}
		if (tokenPath(new int[]{TAG_FRAME, TAG_IMAGE})) {
			// Resolved against the description's folder: "logo.png" under "splash/" loads
			// "splash/logo.png" from the same archive.
			frame.setImage(com.zalrelix.skin.SkinParser.loadBytes(archive, null, baseDir + text));
			return;
		}
		//start loading region specific information
		if (tokenPath(new int[]{TAG_REGION, TAG_ISLAND, TAG_MOVETO, TAG_X})) {
			// Plain x and y of every segment kind go to coordinate slot 0.
			segment.setX(0, text);
			return;
		}
		if (tokenPath(new int[]{TAG_REGION, TAG_ISLAND, TAG_MOVETO, TAG_Y})) {
			segment.setY(0, text);
			return;
		}
		if (tokenPath(new int[]{TAG_REGION, TAG_ISLAND, TAG_LINETO, TAG_X})) {
			segment.setX(0, text);
			return;
		}
		if (tokenPath(new int[]{TAG_REGION, TAG_ISLAND, TAG_LINETO, TAG_Y})) {
			segment.setY(0, text);
			return;
		}
		if (tokenPath(new int[]{TAG_REGION, TAG_ISLAND, TAG_ARCTO, TAG_X})) {
			segment.setX(0, text);
			return;
		}
		if (tokenPath(new int[]{TAG_REGION, TAG_ISLAND, TAG_ARCTO, TAG_Y})) {
			segment.setY(0, text);
			return;
		}
		if (tokenPath(new int[]{TAG_REGION, TAG_ISLAND, TAG_CIRCLETO, TAG_X})) {
			segment.setX(0, text);
			return;
		}
		if (tokenPath(new int[]{TAG_REGION, TAG_ISLAND, TAG_CIRCLETO, TAG_Y})) {
			segment.setY(0, text);
			return;
		}
		if (tokenPath(new int[]{TAG_REGION, TAG_ISLAND, TAG_ARCTO, TAG_X2})) {
			// Only arcto has x2 and y2, stored in slot 1.
			segment.setX(1, text);
			return;
		}
		if (tokenPath(new int[]{TAG_REGION, TAG_ISLAND, TAG_ARCTO, TAG_Y2})) {
			segment.setY(1, text);
			return;
		}

	}

}
