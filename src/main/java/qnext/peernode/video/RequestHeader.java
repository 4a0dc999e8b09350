/*
 * Maps a request header to and from a "request" child element that carries three integer
 * attributes: ver, id and mode. fromElement finds that child under a parent and parses it into a
 * new header. writeXml appends a fresh child holding the same three values, so a header it writes
 * can be read back by fromElement.
 */
package qnext.peernode.video;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.external.services.lib.external.util.xml.XmlWritable;

public final class RequestHeader implements XmlWritable
{
	private static final String	REQUEST_TAG	= "request";
	private static final String	ID_ATTR		= "id";
	private static final String	VER_ATTR	= "ver";
	private static final String	MODE_ATTR	= "mode";

	protected final int	version, id, mode;

	RequestHeader(int ver, int id, int mode)
	{
		this.version = ver;
		this.id = id;
		this.mode = mode;
	}

	/**
	 * Returns null rather than throwing when the parent has no request child. Each of the three
	 * values is parsed through AvcXmlHandler.getIntAttribute.
	 */
	static RequestHeader fromElement(Element parent) throws IOException
	{
		Node node = qnext.external.services.lib.file.core.xml.XmlHelper.findChild((Node) parent,
				REQUEST_TAG);
		if (node == null)
			return null;

		NamedNodeMap map = node.getAttributes();
		int ver = AvcXmlHandler.getIntAttribute(map, VER_ATTR),
			id = AvcXmlHandler.getIntAttribute(map, ID_ATTR),
			mode = AvcXmlHandler.getIntAttribute(map, MODE_ATTR);
		return new RequestHeader(ver, id, mode);
	}

	public void writeXml(Element parent)
	{
		Element e = qnext.external.services.lib.file.core.xml.XmlHelper.addChild(parent,
				REQUEST_TAG);
		e.setAttribute(VER_ATTR, Integer.toString(version));
		e.setAttribute(ID_ATTR, Integer.toString(id));
		e.setAttribute(MODE_ATTR, Integer.toString(mode));
	}
}
