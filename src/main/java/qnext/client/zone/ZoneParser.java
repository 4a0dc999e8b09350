/*
 * Fills a Zone from zone XML by handling parse events that arrive as tag indexes into TAG_NAMES.
 * When tokenPath matches zone, services, service, a ServiceConnection is created and collects
 * child values until its end tag adds it to the zone. An anchor builds a Rectangle that is handed
 * to the current service when the anchor closes. Text is routed, by checking the current tag path,
 * to setters on the zone or on the current service. zone, service and bounds persist between
 * events, so each instance runs one parse at a time.
 */
package qnext.client.zone;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.awt.Rectangle;
import java.io.IOException;

import org.xml.sax.SAXException;

import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;

public class ZoneParser extends SAXHandler
{
	private Zone				zone = null;
	private ServiceConnection 	service = null;
	private Rectangle			bounds = null;

	// -----------------
	// CONSTANTS
	// -----------------
	private static final int NAME = 0;
	/**
	 * Each constant is the index of its tag name in TAG_NAMES, so the two must be reordered
	 * together.
	 */
	private static final int UID = 1;
	private static final int ZONE = 2;
	private static final int SERVICES = 3;
	private static final int SERVICE = 4;
	private static final int ANCHOR = 5;
	private static final int DATA = 6;
	private static final int WIDTH = 7;
	private static final int HEIGHT = 8;
	private static final int CLIENT = 9;
	private static final int VERSION = 10;
	private static final int X = 11;
	private static final int Y = 12;
	private static final int W = 13;
	private static final int H = 14;
	private static final int TOP = 15;
	private static final int LEFT = 16;
	private static final int DESCRIPTION = 17;
	private static final int SYNOPSIS = 18;
	private static final int SERVER = 19;
	private static final int JAR = 20;
	
	// -----------------
	// PUBLIC METHODS
	// -----------------
	
	public boolean parseZone(String zoneXml, Zone newZone)
	{
		// Parse errors are printed and false is returned. The zone may be left partly
		// filled, with any services parsed before the error already added.
		try
		{
			zone = newZone;
			Parser p = new Parser(this, TAG_NAMES);
			// The XML is read as UTF-8 bytes. An unsupported encoding would surface as an
			// IOException and return false.
			p.parse(zoneXml.getBytes("UTF-8"));
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// -----------------
	// EVENT OVERRIDES
	// -----------------

	public void startElement(int tag) throws SAXException
	{
		switch (tag)
		{
			case SERVICE:
				if (tokenPath(new int[] {ZONE, SERVICES, SERVICE}))
				{
					// The connection is made with a null first argument and the zone being filled.
					service = new ServiceConnection(null, zone);
				}
				break;

			case ANCHOR:
				// Defaults to 0,0,100,100, so any value the anchor omits keeps its default: an
				// anchor giving only x=5 yields 5,0,100,100.
				bounds = new Rectangle(0, 0, 100, 100);
				break;
		}
	}

	
	public void endElement(int tag) throws SAXException
	{
		switch (tag)
		{
			case SERVICE:
				if (tokenPath(new int[] {ZONE, SERVICES, SERVICE}))
				{
					zone.addService(service);
					service = null;
				}
				break;

			case ANCHOR:
				// Assumes a service is open around the anchor, since its bounds go to the current
				// service.
				service.setAnchor(bounds);
				bounds = null;
				break;
		}
	}

	public void characters(String data) throws SAXException
	{
		if (tokenPath(new int[] {ZONE, NAME}))
		{
			zone.setName(data);
		}
		else if (tokenPath(new int[] {ZONE, UID}))
		{
			// Text is trimmed and parsed as an int. A non-numeric value throws
			// NumberFormatException, which is neither caught here nor by parseZone, so it leaves
			// parseZone.
			zone.setUid(new Integer(data.trim()).intValue());
		}
		else if (tokenPath(new int[] {ZONE, DESCRIPTION}))
		{
			zone.getDescription().setDescription(data);
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, SYNOPSIS, CLIENT}))
		{
			// Branches are tried in order and the first matching path wins. Synopsis client text
			// becomes the app version, and synopsis server text becomes the extra data.
			service.setAppVersion(data);
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, SYNOPSIS, SERVER}))
		{
			service.setExtraData(data);
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, NAME}))
		{
			service.setName(data);
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, WIDTH}))
		{
			service.setWidth(new Integer(data.trim()).intValue());
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, HEIGHT}))
		{
			service.setHeight(new Integer(data.trim()).intValue());
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, TOP}))
		{
			service.setTop(new Integer(data.trim()).intValue());
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, LEFT}))
		{
			service.setLeft(new Integer(data.trim()).intValue());
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, ANCHOR, X}))
		{
			// The parsed values are written straight into the rectangle's fields, replacing the
			// defaults.
			bounds.x = new Integer(data.trim()).intValue();
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, ANCHOR, Y}))
		{
			bounds.y = new Integer(data.trim()).intValue();
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, ANCHOR, W}))
		{
			bounds.width = new Integer(data.trim()).intValue();
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, ANCHOR, H}))
		{
			bounds.height = new Integer(data.trim()).intValue();
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, DATA}))
		{
			service.setData(data);
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, JAR}))
		{
			service.setJarVersion(data);
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, CLIENT, NAME}))
		{
			service.setClientName(data);
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, CLIENT, VERSION}))
		{
			service.setClientVersion(data);
		}
		else if (tokenPath(new int[] {SERVICES, SERVICE, UID}))
		{
			// A uid inside a service sets the service's local id, which getService and
			// addThreadToService look up.
			service.setLocalId(new Integer(data.trim()).intValue());
		}
	}

	// -----------------
	// TAGS
	// -----------------

	private String[] TAG_NAMES = {
		"name",					// NAME = 0;
		"uid",					// UID = 1;
		"zone",					// ZONE = 2;
		"services",				// SERVICES = 3;
		"service",				// SERVICE = 4;
		"anchor",				// ANCHOR = 5;
		"data",					// DATA = 6;
		"width",				// WIDTH = 7;
		"height",				// HEIGHT = 8;
		"client",				// CLIENT = 9;
		"version",				// VERSION = 10;
		"x",					// X = 11;
		"y",					// Y = 12;
		"w",					// W = 13;
		"h",					// H = 14;
		"top",					// TOP = 15;
		"left",					// LEFT = 16;
		"description",			// DESCRIPTION = 17
		"synopsis",				// SYNOPSIS = 18
		"server",				// SERVER = 19
		"jar"					// JAR = 20
	};
}
