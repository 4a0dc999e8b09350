/*
 * Holds a peer's id, display name, status text, tooltip and icon as public fields, set by the
 * constructor and writable afterward.
 */
package qnext.peernode.video;

import javax.swing.ImageIcon;

public class VideoPeerInfo {
	
	public int peerId;
	public String displayName;
	public String statusText;
	public String tooltip;
	public ImageIcon icon;

	public VideoPeerInfo(int peerId, String displayName, String statusText,
			String tooltipText, ImageIcon icon) {
		this.peerId = peerId;
		this.displayName = displayName;
		this.statusText = statusText;
		this.tooltip = tooltipText;
		this.icon = icon;
	}
	
	
} // VideoPeerInfo
