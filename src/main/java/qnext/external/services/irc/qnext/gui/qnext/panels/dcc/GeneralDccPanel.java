/*
 * Binds the DCC general page's five check boxes and five text fields under the DccGeneral form
 * skin's prefix, and exposes each through a getter and setter so callers deal in plain booleans
 * and strings. Timeout, block size, local address and port range stay as raw text; nothing here
 * parses or checks them. The check box setters for the download folder and the port range share
 * names with their text setters and differ only in parameter type.
 */
package qnext.external.services.irc.qnext.gui.qnext.panels.dcc;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTextField;

import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.qnext.gui.qnext.common.IrcFormSkin;

/**
 * The general part of the DCC page: the download folder, the transfer timeout and block size, the
 * local address and the port range offered to peers, send-ahead and auto-accept.
 */
public class GeneralDccPanel extends SkinNode {
	/**
	 * One definition shared by every instance.
	 */
	private static final IrcFormSkin SKIN = new IrcFormSkin("DccGeneral");
	private InstanceCheckBox useDownloadFolder, useLocalAddress, sendAhead, autoAccept, usePortRange;
	private InstanceTextField downloadFolder, timeout, blockSize, localAddress, portRange;

	protected SkinDefinition getDefinition() {
		return SKIN;
	}

	/**
	 * Each key is the prefix plus a component type and name, for example prefix +
	 * TextField.Timeout; every accessor below needs this to have run.
	 */
	protected void initComponents() {
		String p = SKIN.getKeyPrefix();
		useDownloadFolder = (InstanceCheckBox) findComponent(p + "CheckBox.UseDownloadFolder");
		downloadFolder = (InstanceTextField) findComponent(p + "TextField.DownloadFolder");
		timeout = (InstanceTextField) findComponent(p + "TextField.Timeout");
		blockSize = (InstanceTextField) findComponent(p + "TextField.BlockSize");
		useLocalAddress = (InstanceCheckBox) findComponent(p + "CheckBox.UseLocalAddress");
		localAddress = (InstanceTextField) findComponent(p + "TextField.LocalAddress");
		sendAhead = (InstanceCheckBox) findComponent(p + "CheckBox.SendAhead");
		autoAccept = (InstanceCheckBox) findComponent(p + "CheckBox.AutoAccept");
		usePortRange = (InstanceCheckBox) findComponent(p + "CheckBox.UsePortRange");
		portRange = (InstanceTextField) findComponent(p + "TextField.PortRange");
	}

	public boolean isUseDownloadFolder() {
		return useDownloadFolder.isSelected();
	}

	/**
	 * The boolean overload sets the check box and the String overload below fills the text field,
	 * so the argument's type decides which one changes.
	 */
	public void setDownloadFolder(boolean use) {
		useDownloadFolder.setSelected(use);
	}

	public String getDownloadFolder() {
		return downloadFolder.getText();
	}

	public void setDownloadFolder(String folder) {
		downloadFolder.setText(folder);
	}

	/**
	 * Raw text as typed; an empty or non-numeric value reaches the caller unchanged, and parsing
	 * it is the caller's job.
	 */
	public String getTimeout() {
		return timeout.getText();
	}

	public void setTimeout(String value) {
		timeout.setText(value);
	}

	public String getBlockSize() {
		return blockSize.getText();
	}

	public void setBlockSize(String value) {
		blockSize.setText(value);
	}

	public boolean isUseLocalAddress() {
		return useLocalAddress.isSelected();
	}

	public void setUseLocalAddress(boolean use) {
		useLocalAddress.setSelected(use);
	}

	/**
	 * Text as typed, not checked as an address.
	 */
	public String getLocalAddress() {
		return localAddress.getText();
	}

	public void setLocalAddress(String address) {
		localAddress.setText(address);
	}

	public boolean isSendAhead() {
		return sendAhead.isSelected();
	}

	public void setSendAhead(boolean value) {
		sendAhead.setSelected(value);
	}

	public boolean isAutoAccept() {
		return autoAccept.isSelected();
	}

	public void setAutoAccept(boolean value) {
		autoAccept.setSelected(value);
	}

	public boolean isUsePortRange() {
		return usePortRange.isSelected();
	}

	/**
	 * The boolean overload ticks the port range box, while setPortRange(String) fills the range
	 * field.
	 */
	public void setPortRange(boolean use) {
		usePortRange.setSelected(use);
	}

	public String getPortRange() {
		return portRange.getText();
	}

	public void setPortRange(String range) {
		portRange.setText(range);
	}
}
