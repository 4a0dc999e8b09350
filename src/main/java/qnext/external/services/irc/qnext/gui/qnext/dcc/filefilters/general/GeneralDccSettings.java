/*
 * Holds the general DCC settings as plain fields with defaults, with getters and setters, and
 * converts them to and from XML. writeXml adds one child element per field under a lowercase name,
 * with booleans as "true" or "false". readXml walks an element's children, matches their names
 * case-insensitively and sets the matching field, so it reads back what writeXml wrote. Timeouts
 * and block size are kept as text, and getSendingTimeout turns the timeout text into seconds.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.general;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * The general DCC settings of the IRC client: where received files go, the timeouts (texts of
 * seconds, empty for none), the block size, the local address and port range offered to peers, and
 * what happens when a chat or a transfer finishes. Written as one child element per setting.
 */
public class GeneralDccSettings implements XmlSerializable {

	/**
	 * Defaults until readXml or a setter changes them: a 60-second transfer timeout, no chat
	 * timeout, a block size of 4096 and send-ahead on; every other flag starts false and every
	 * other text empty.
	 */
	private boolean useDownloadFolder;
	private String downloadFolder = "";
	private String timeout = "60";
	private String chatTimeout = "";
	private String blockSize = "4096";
	private boolean useLocalAddress;
	private String localAddress = "";
	private boolean usePortRange;
	private String portRange = "";
	private boolean sendAhead = true;
	private boolean autoAccept;
	private boolean leaveChatOnFinish;
	private boolean notifyOnChatFinish;
	private boolean notifyOnSendFinish;
	private boolean notifyOnReceiveFinish;

	public boolean isUseDownloadFolder() {
		return useDownloadFolder;
	}

	public void setUseDownloadFolder(boolean value) {
		useDownloadFolder = value;
	}

	public String getDownloadFolder() {
		return downloadFolder;
	}

	public void setDownloadFolder(String value) {
		downloadFolder = value;
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String value) {
		timeout = value;
	}

	/**
	 * Same field as getTimeout.
	 */
	public String getTransferTimeoutText() {
		return timeout;
	}

	public String getChatTimeoutText() {
		return chatTimeout;
	}

	public void setChatTimeoutText(String value) {
		chatTimeout = value;
	}

	/** The transfer timeout in seconds; 0 for none or a text that is no number. */
	public int getSendingTimeout() {
		// The length test comes before trim: "" gives 0 directly and " 90 " trims to 90, while "
		// " or "abc" make parseInt throw and end as 0; a negative text such as "-5" comes back as
		// -5.
		try {
			return (0 == timeout.length()) ? 0 : Integer.parseInt(timeout.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Sending and receiving share the one timeout field.
	 */
	public int getReceivingTimeout() {
		return getSendingTimeout();
	}

	public String getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(String value) {
		blockSize = value;
	}

	public boolean isUseLocalAddress() {
		return useLocalAddress;
	}

	public void setUseLocalAddress(boolean value) {
		useLocalAddress = value;
	}

	public String getLocalAddress() {
		return localAddress;
	}

	public void setLocalAddress(String value) {
		localAddress = value;
	}

	public boolean isUsePortRange() {
		return usePortRange;
	}

	public void setUsePortRange(boolean value) {
		usePortRange = value;
	}

	/**
	 * The inverse of isUsePortRange.
	 */
	public boolean isAnyPort() {
		return !usePortRange;
	}

	public String getPortRange() {
		return portRange;
	}

	public void setPortRange(String value) {
		portRange = value;
	}

	public boolean isSendAhead() {
		return sendAhead;
	}

	public void setSendAhead(boolean value) {
		sendAhead = value;
	}

	public boolean isAutoAccept() {
		return autoAccept;
	}

	public void setAutoAccept(boolean value) {
		autoAccept = value;
	}

	/**
	 * This flag and the three notify flags below have no setters; readXml is the only method here
	 * that changes them.
	 */
	public boolean isLeaveChatOnFinish() {
		return leaveChatOnFinish;
	}

	public boolean isNotifyOnChatFinish() {
		return notifyOnChatFinish;
	}

	public boolean isNotifyOnSendFinish() {
		return notifyOnSendFinish;
	}

	public boolean isNotifyOnReceiveFinish() {
		return notifyOnReceiveFinish;
	}

	/**
	 * Field values are written as they stand; booleans become "true" or "false" through
	 * String.valueOf.
	 */
	public void writeXml(Element e) {
		XmlUtil.addElement(e, "usedownloadfolder", String.valueOf(useDownloadFolder));
		XmlUtil.addElement(e, "downloadfolder", downloadFolder);
		XmlUtil.addElement(e, "timeout", timeout);
		XmlUtil.addElement(e, "chattimeout", chatTimeout);
		XmlUtil.addElement(e, "blocksize", blockSize);
		XmlUtil.addElement(e, "uselocaladdress", String.valueOf(useLocalAddress));
		XmlUtil.addElement(e, "localaddress", localAddress);
		XmlUtil.addElement(e, "useportrange", String.valueOf(usePortRange));
		XmlUtil.addElement(e, "portrange", portRange);
		XmlUtil.addElement(e, "sendahead", String.valueOf(sendAhead));
		XmlUtil.addElement(e, "autoaccept", String.valueOf(autoAccept));
		XmlUtil.addElement(e, "leavechatonfinish", String.valueOf(leaveChatOnFinish));
		XmlUtil.addElement(e, "notifyonchatfinish", String.valueOf(notifyOnChatFinish));
		XmlUtil.addElement(e, "notifyonsendfinish", String.valueOf(notifyOnSendFinish));
		XmlUtil.addElement(e, "notifyonreceivefinish", String.valueOf(notifyOnReceiveFinish));
	}

	/** Reads the settings writeXml wrote; a missing setting keeps its value. */
	public void readXml(Element e) {
		// Only element children count; text nodes, such as whitespace between elements, are
		// skipped.
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (Node.ELEMENT_NODE != n.getNodeType()) {
				continue;
			}
			// Lowercasing makes the names case-insensitive, so "DownloadFolder" sets
			// downloadFolder. An unknown name is ignored, and when a name repeats, the last value
			// stays.
			String name = n.getNodeName().toLowerCase();
			if ("usedownloadfolder".equals(name)) {
				// Each boolean passes its current value as the default to XmlUtil.getBoolean.
				useDownloadFolder = XmlUtil.getBoolean(n, useDownloadFolder);
			} else if ("downloadfolder".equals(name)) {
				downloadFolder = XmlUtil.getText(n, "");
			} else if ("timeout".equals(name)) {
				timeout = XmlUtil.getText(n, "");
			} else if ("chattimeout".equals(name)) {
				chatTimeout = XmlUtil.getText(n, "");
			} else if ("blocksize".equals(name)) {
				// The block size passes its current value as the default, where the other text
				// settings pass the empty string.
				blockSize = XmlUtil.getText(n, blockSize);
			} else if ("uselocaladdress".equals(name)) {
				useLocalAddress = XmlUtil.getBoolean(n, useLocalAddress);
			} else if ("localaddress".equals(name)) {
				localAddress = XmlUtil.getText(n, "");
			} else if ("useportrange".equals(name)) {
				usePortRange = XmlUtil.getBoolean(n, usePortRange);
			} else if ("portrange".equals(name)) {
				portRange = XmlUtil.getText(n, "");
			} else if ("sendahead".equals(name)) {
				sendAhead = XmlUtil.getBoolean(n, sendAhead);
			} else if ("autoaccept".equals(name)) {
				autoAccept = XmlUtil.getBoolean(n, autoAccept);
			} else if ("leavechatonfinish".equals(name)) {
				leaveChatOnFinish = XmlUtil.getBoolean(n, leaveChatOnFinish);
			} else if ("notifyonchatfinish".equals(name)) {
				notifyOnChatFinish = XmlUtil.getBoolean(n, notifyOnChatFinish);
			} else if ("notifyonsendfinish".equals(name)) {
				notifyOnSendFinish = XmlUtil.getBoolean(n, notifyOnSendFinish);
			} else if ("notifyonreceivefinish".equals(name)) {
				notifyOnReceiveFinish = XmlUtil.getBoolean(n, notifyOnReceiveFinish);
			}
		}
	}
}
