package qnext.peernode.video;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * Call configuration. Contains user options regarding settings.
 */
final class ConferenceConfig {
	
	// Available configuration fields and XML strings.
	private static final int MIXER = 0;
	private static final int AUTOANSWER = 1;
	private static final int DND = 2;
	private static final int ENCODE = 3;
	private static final int VIDEO = 4;
	private static final int AUDIO = 5;
	private static final int RECORD = 6;
	private static final int BROADCAST = 7;
	private static final int CONFERENCE = 8;
	/**
	 * The array index must match the constants above, because writeXml and readXml look up tags by
	 * those indexes.
	 */
	private static String[] TAG_NAMES
			= new String[]{"mixer", "autoanswer", "dnd", "encode", "video",
						   "audio", "record", "broadcast", "conference"};

	// Each option is set to default value and could be
	// overwritten by setters or parsed XML. 
	private String mixer = null; // participant video mixer
	private String recordMixer = null; // recorder video mixer
	private boolean autoAnswer = false;
	private boolean dnd = false;
	private int encode = 1;
	private boolean videoEnabled = true;
	private boolean audioEnabled = true;
	private boolean forceOff = false; // forces effective levels to zero
	private boolean locked = false;
	private VolumeTable levels = new VolumeTable();
	
	// Private usage avoid accidental creation. Use parser
	// method and specific setters to prepare object.
	private ConferenceConfig() {
	}

	/**
	 * Default general purpose factory.
	 */
	public static ConferenceConfig create() {
		return new ConferenceConfig();
	}
	
	/**
	 * Return video mixer parameter.
	 * @return never null, empty if not set
	 */
	public String getMixer() {
		return (null != mixer)? mixer: "";
	}
	
	/**
	 * Set video mixer parameter value.
	 * @param mixer mixer parameter
	 */
	public void setMixer(String mixer) {
		this.mixer = mixer;
	}

	/**
	 * Return recording mixer parameter.
	 * @return never null, empty if not set
	 */
	public String getRecordMixer() {
		return (null != recordMixer)? recordMixer: "";
	}
	
	/**
	 * Set recording mixer parameter value.
	 * @param mixer mixer parameter
	 */
	public void setRecordMixer(String mixer) {
		recordMixer = mixer;
	}
	
	/**
	 * @return true if effective volume levels are forced to zero
	 */
	public boolean isForceOff() {
		return forceOff;
	}
	
	/**
	 * Set force off flag.
	 * @param forceOff true to force effective levels to zero
	 */
	public void setForceOff(boolean forceOff) {
		this.forceOff = forceOff;
	}

	/**
	 * Return locked flag.
	 * @return locked flag
	 */
	public boolean isLocked() {
		return locked;
	}
	
	/**
	 * Set locked flag.
	 * @param locked new locked flag
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	/**
	 * Get auto answer flag.
	 * @return auto answer status set by user. False if
	 * not set.
	 */
	public boolean isAutoAnswer() {
		return autoAnswer;
	}
	
	/**
	 * Set state auto answers for incomming request.
	 * @param autoAnswer new auto answer flag
	 */
	public void setAutoAnswer(boolean autoAnswer) {
		this.autoAnswer = autoAnswer;
	}
	
	/**
	 * Do Not Disturb flag.
	 * @return DND flag
	 */
	public boolean isDnd() {
		return dnd;
	}
	
	/**
	 * Set DND flag.
	 * @param dnd new DND flag
	 */
	public void setDnd(boolean dnd) {
		this.dnd = dnd;
	}
	
	/**
	 * Video encode quality index. 
	 * @return quality index
	 */
	public int getEncode() {
		return encode;
	}
	
	/**
	 * Set video encoder quality. 
	 * @param encode clamped to the range of known video formats, lowest value is 0
	 */
	public void setEncode(int encode) {
		// For example, with three video formats 5 becomes 2 and -1 becomes 0.
		encode = Math.min(Math.max(encode,
				0),
				VideoManager.videoFormats.length - 1);
		this.encode = encode;
	}
	
	/**
	 * @return true if video is transmitted to participant
	 */
	public boolean isVideoEnabled() {
		return videoEnabled;
	}

	/**
	 * Update new value for video sending flag.
	 * @param videoEnabled new video flag
	 */
	public void setVideoEnabled(boolean videoEnabled) {
		this.videoEnabled = videoEnabled;
	}

	/**
	 * @return true if audio is transmitted to participant 
	 */
	public boolean isAudioEnabled() {
		return audioEnabled;
	}

	/**
	 * Set audio automatic transmission flag.
	 * @param audioEnabled new audio flag
	 */
	public void setAudioEnabled(boolean audioEnabled) {
		this.audioEnabled = audioEnabled;
	}
	
	public int getLevel(int index) {
		return levels.getVolume(index);
	}
	
	/**
	 * Returns volume level for mixed communication.
	 * @return 0 if force off is set
	 */
	public int getEffectiveLevel(int index) {
		// getLevel ignores force off; this method gives the level that is actually applied.
		return (forceOff)? 0: levels.getVolume(index);
	}
	
	public void setLevel(int index, int volume) {
		levels.setVolume(index, volume);
	}
	
	public String toXmlString() {
		try {
			// Returns an empty string when building or serializing fails; the failure is only
			// logged.
			Element root = XmlUtil.createRoot(TAG_NAMES[CONFERENCE]);
			writeXml(root);
			return XmlUtil.
				serialize(root.getOwnerDocument(), false);
		}
		catch (Throwable x) {
			VideoLog.logWarning(14, "Cannot serialize config parameters: "
						+ " (" + x.getClass() + ": " + x.getMessage() + ")");
		}
		return "";
	}
	
	/**
	 * Only these options are written. forceOff, locked and the volume levels are not, so after a
	 * parse they are back at their defaults.
	 */
	private void writeXml(Element parent) {
		// Simple values are written as child nodes.
		XmlUtil
			.addTextChild(parent, TAG_NAMES[AUTOANSWER], String.valueOf(isAutoAnswer()));
		XmlUtil
			.addTextChild(parent, TAG_NAMES[DND], String.valueOf(isDnd()));
		XmlUtil
			.addTextChild(parent, TAG_NAMES[ENCODE], String.valueOf(getEncode()));
		// The video and audio tag names appear twice: nested under broadcast as flags, and at the
		// top level as mixer holders. readXml tells them apart only by nesting depth.
		Element audio = XmlUtil
			.addChild(parent, TAG_NAMES[BROADCAST]);
		XmlUtil
			.addTextChild(audio, TAG_NAMES[VIDEO], String.valueOf(isVideoEnabled()));
		XmlUtil
			.addTextChild(audio, TAG_NAMES[AUDIO], String.valueOf(isAudioEnabled()));
		// Mixer values are nested in video and audio nodes.
		Element video = XmlUtil
			.addChild(parent, TAG_NAMES[VIDEO]);
		XmlUtil
			.addTextChild(video, TAG_NAMES[MIXER], getMixer());
		Element record = XmlUtil
			.addChild(XmlUtil.addChild(parent, TAG_NAMES[AUDIO]), TAG_NAMES[RECORD]);
		XmlUtil
			.addTextChild(record, TAG_NAMES[MIXER], getRecordMixer());
	}
	
	public static final ConferenceConfig parse(String xmlString) {
		// Null, empty, unparsable or rejected input all yield a fresh default config, so this
		// never returns null. On a failure midway, the partially read values are discarded.
		if (null != xmlString && xmlString.length() > 0) {
			Document document = XmlUtil
				.parse(xmlString);
			if (null != document) {
				try {
					ConferenceConfig config = new ConferenceConfig();
					config.readXml(document.getDocumentElement());
					return config;
				}
				catch (Throwable x) {
					VideoLog.logWarning(14, "Cannot parse: "
							+ xmlString + " (" + x.getClass() + ": " + x.getMessage() + ")");
				}				
			}
		}
		return new ConferenceConfig();
	}
	
	private void readXml(Element conference) {
		// The root name is matched case-insensitively, and so are all child tags below.
		if (conference.getNodeType() != Node.ELEMENT_NODE
				|| false == conference.getNodeName().equalsIgnoreCase(TAG_NAMES[CONFERENCE])) {
			throw new IllegalArgumentException("Not valid XML conference configuration");
		}
		// Scan children processing known ones.
		NodeList children = conference.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String name = node.getNodeName();
				// Simple properties.
				if (TAG_NAMES[AUTOANSWER].equalsIgnoreCase(name)) {
					autoAnswer = XmlUtil
						.getBoolean(node, false);
				}
				else if (TAG_NAMES[DND].equalsIgnoreCase(name)) {
					dnd = XmlUtil
						.getBoolean(node, false);
				}
				else if (TAG_NAMES[ENCODE].equalsIgnoreCase(name)) {
					encode = XmlUtil
						.getInt(node, 1);
				}
				else if (TAG_NAMES[BROADCAST].equalsIgnoreCase(name)) {
					// A broadcast node always replaces both flags together.
					videoEnabled = XmlUtil
						.getBoolean(XmlUtil
								.findChild(node, TAG_NAMES[VIDEO]), true);
					audioEnabled = XmlUtil
						.getBoolean(XmlUtil
								.findChild(node, TAG_NAMES[AUDIO]), true);
				}
				// Additional structured values.
				else if (TAG_NAMES[VIDEO].equalsIgnoreCase(name)) {
					Node mixerNode = XmlUtil
						.findChild(node, TAG_NAMES[MIXER]);
					mixer = XmlUtil
						.getText(mixerNode,
							null);
				}
				else if (TAG_NAMES[AUDIO].equalsIgnoreCase(name)) {
					Node recordNode = XmlUtil
						.findChild(node, TAG_NAMES[RECORD]);
					// The record mixer is read only when a record child exists; otherwise it keeps
					// its earlier value.
					if (null != recordNode) {
						Node mixerNode = XmlUtil
							.findChild(recordNode, TAG_NAMES[MIXER]);
						recordMixer = XmlUtil
							.getText(mixerNode,
								null);
					}
				}
				// Unknown properties actions.
				else {
					// Unknown tags are logged and skipped, not rejected.
					VideoLog.logInfo(14, "Unknown xml node: " + name);
				}
			}
		}
	}
}
