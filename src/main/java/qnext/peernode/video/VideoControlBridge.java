package qnext.peernode.video;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinControlPanel;

import qnext.client.controlpane.DefaultControlPaneBridge;
import qnext.services.api.PeerMenuAPI;

/**
 * Extends the default control panel bridge for the video node.
 */
public class VideoControlBridge extends DefaultControlPaneBridge {
	// The video control pane
	private SkinControlPanel controlPanel = null;
	// The video node running the controller
	private VideoNode videoNode = null;
	// The peer menu API
	private PeerMenuAPI api = null;
	
	public VideoControlBridge(VideoNode node, PeerMenuAPI api) {
		this.videoNode = node;
		this.api = api;
	}

	/**
	 * Stores the control panel.
	 */
	public boolean initialize(SkinControlPanel panel, FrameTemplate template) {
		// Only the control panel is kept; the frame template is not used.
		controlPanel = panel;
		return true;
	}
	
	/**
	 * Parse the active action for this control - do nothing
	 */
	public void parseAction(InstanceQuery query, String[] args, int count) {
		
	}
	
	/** 
	 * Returns null
	 */
	public InstanceQuery getInitialFocus() {
		return null;
	}
	
	/**
	 * Does nothing
	 */
	public void hide() {
		
	}
	
	/**
	 * Does nothing except set the status line
	 */
	public void activate() {
		// This depends on initialize having run first, since controlPanel is null until then.
		controlPanel.getStatusControl().setStatus("");
	}
	
	/**
	 * Does nothing
	 */
	public void show() {
		
	}
}
