/*
 * Holds an immutable response record for call control messages, carried as a package element with
 * id, rid, owner, data, sid and stype attributes. fromXml builds a record from the package child
 * of the given node, and writeXml adds one such child under a parent. describe turns a response
 * code into a readable label for logging.
 */
package qnext.peernode.video;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.lib.external.util.xml.XmlWritable;

/**
 * The class describes response package in call control messages.
 */
public final class CallResponse implements XmlWritable {
	
	// XML tag and attribute names.
	private static final String TAG_PACKAGE = "package";
	private static final String TAG_ID = "id";
	private static final String TAG_RID = "rid";
	private static final String TAG_OWNER = "owner";
	private static final String TAG_DATA = "data";
	private static final String TAG_SID = "sid";
	private static final String TAG_STYPE = "stype";
	
	/**
	 * These defaults are used by the shorter constructors: no data, and a sid and stype of 0.
	 */
	private static final String NO_DATA = null;
	private static final int DEFAULT_SID = 0;
	private static final int DEFAULT_STYPE = 0;
	
	// Set of response codes.
	protected static final int NO_RESPONSE = -1;
	protected static final int CODE_0 = 0;
	protected static final int CODE_1 = 1;
	protected static final int CODE_2 = 2;
	protected static final int CODE_3 = 3;
	protected static final int CODE_4 = 4;
	protected static final int CODE_5 = 5;
	protected static final int CODE_6 = 6;
	protected static final int CODE_7 = 7;
	/**
	 * This is an alias of CODE_4, the same value as ACCEPTED.
	 */
	protected static final int CODE_4_ALT = CODE_4;
	// Default response code.
	private static final int DEFAULT_CODE = CODE_1;
	
	// Valid response code values and logical labels.
	public static final int BUSY = CODE_1;
	public static final int DO_NOT_DISTURB = CODE_2;
	public static final int RINGING = CODE_3;
	public static final int ACCEPTED = CODE_4;
	public static final int NO_ANSWER = CODE_5;
	public static final int DECLINED = CODE_6;
	public static final int END_CALL = CODE_7;
	public static final int IDENTIFY = 8;
	public static final int IDENTIFY_COMPLETE = 9;
	private static final int MAX_CODE = IDENTIFY_COMPLETE;
	
	/**
	 * The array is indexed by code minus one: BUSY, code 1, maps to index 0 and IDENTIFY_COMPLETE,
	 * code 9, maps to index 8, so the order must follow the codes.
	 */
	private static final String[] RESPONSE_LABELS = {
		"Busy",
		"Do not disturb",
		"Ringing",
		"Accepted",
		"No Answer",
		"Declined",
		"End call",
		"Identify",
		"Identify Complete"
	};
	
	/**
	 * Codes 10 to 13 have no label, so describe reports them as unknown.
	 */
	public static final int CODE_10 = 10;
	public static final int CODE_11 = 11;
	public static final int CODE_12 = 12;
	public static final int CODE_13 = 13;
	
	protected final int requestId;
	protected final boolean owner;
	protected final int sid;
	protected final int stype;
	protected final String data;
	protected final int responseId;
	
	protected CallResponse(int rid, boolean owner, int id) {
		this(rid, owner, id, DEFAULT_SID, DEFAULT_STYPE, NO_DATA);
	}
	
	protected CallResponse(int rid, boolean owner, int id, int sid, int type) {
		this(rid, owner, id, sid, type, NO_DATA);
	}
	
	protected CallResponse(int rid, boolean owner, int id, int sid, int type, String data) {
		this.requestId = rid;
		this.owner = owner;
		this.responseId = id;
		this.sid = sid;
		this.stype = type;
		this.data = data;
	}
	
	static CallResponse fromXml(Element node) throws IOException {
		// Go to package node.
		Node child = XmlUtil.findChild(node, TAG_PACKAGE);
		// Without a package child, no response is built and null is returned.
		if (null == child)
			return null;
		// Extract and fill long control message values.
		NamedNodeMap map = child.getAttributes();
		// Attributes are read from the package element, not from the node passed in.
		int id = AvcXmlHandler.getIntAttribute(map, TAG_ID);
		int rid = AvcXmlHandler.getIntAttribute(map, TAG_RID);
		boolean owner = AvcXmlHandler.getBooleanAttribute(map, TAG_OWNER);
		String data = XmlUtil.getAttribute(map, TAG_DATA, NO_DATA);
		int sid = AvcXmlHandler.getIntAttribute(map, TAG_SID);
		int type = AvcXmlHandler.getIntAttribute(map, TAG_STYPE);
		// Prepare structure.
		return new CallResponse(rid, owner, id, sid, type, data);
	}
	
	public void writeXml(Element parent) {
		Element node = XmlUtil.addChild(parent, TAG_PACKAGE);
		node.setAttribute(TAG_ID, Integer.toString(responseId));
		node.setAttribute(TAG_RID, Integer.toString(requestId));
		node.setAttribute(TAG_OWNER, Boolean.toString(owner));
		// The data attribute is written only when data is set.
		if (null != data)
			node.setAttribute(TAG_DATA, data);
		node.setAttribute(TAG_SID, Integer.toString(sid));
		node.setAttribute(TAG_STYPE, Integer.toString(stype));
	}
	
	public static String describe(int code) {
		// Example: code 6 gives "Declined[6]" and code 10 gives "Unknown reponse 10".
		if (code >= CallResponse.BUSY && code <= CallResponse.IDENTIFY_COMPLETE)
			return RESPONSE_LABELS[code - 1] + "[" + code + "]";
		return "Unknown reponse " + code;
	}
}
