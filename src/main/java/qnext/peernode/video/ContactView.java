package qnext.peernode.video;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.support.log.Logger2;
import qnext.external.services.common.gui.StatusBar;
import qnext.services.api.PeerMenuAPI;

/** UI component that reflect a video conference contact */
class ContactView implements ComponentHandler {
		
	protected int peerId;
	protected String conferenceName;
	protected String comment;
	protected String statusLabel;
	protected ImageIcon statusIcon = null;
	protected ImageIcon avatar;
	protected PlayerControl callback = null;
	
	/** lock object for synchronization */
	protected final Object lock = new Object();
	
    /** status bar shows the call status on this panel */
	StatusBar statusComponent= null;	

	/** Label Component Kind */
	private static final int LABEL_KIND_TEXT= 0;
	/**
	 * These kind values also index the columns of STATUS_TABLE: 0 is the text key and 1 is the
	 * image key.
	 */
	private static final int LABEL_KIND_IMAGE= 1;
	/** 
	 * String IDs for status labels displayed on the player face for
	 * call status.  These are resolved through the skin.
	 */
	private static final String STATUS_STRING_PREFIX = "IDS_STATUS_CONF_";
	/** status indexes for matching text and icons */
	private static final String[][] STATUS_TABLE = {
		{ "UNKNOWN", 		null },
		{ "BUSY",			null },
		{ "DND",			"DontDisturb" },
		{ "NO_ANSWER", 		"NoAnswer" },
		{ "DECLINED", 		"Declined" },
		{ "CALLING", 		null },
		{ "ACCEPTED", 		null },
		{ "END_CALL", 		"EndCall" },
		{ "DRAG_AND_DROP", 	null },
		{ "INCOMING_CALL", 	null }		
	};
	
	protected static final int TEXT_KIND = 0;
	protected static final int IMAGE_KIND = 1;
	
	public ContactView() {
		// A peer id of -1 marks the view as unset. setPeerId still asks the peer menu for an
		// avatar for -1 and resets the comment.
		setPeerId(-1);
	}

	public int getPeerId() {
		return peerId;
	}

	public void setPeerId(int i) {
		peerId = i;
	   	// Falls back to the skin's default contact avatar when the peer menu has none for this id.
	   	avatar = VideoManager.getInstance().getPeerMenu().getPeerAvatar(i);
	   	if (avatar == null)
			avatar = Skin.findImage("Image.Friends.Contact.Avatar");
	   	// Changing the peer always resets the comment to the skin's default.
	   	setComment(null);
	}

	public boolean isUnset() {
		return (peerId == -1);
	}

	public String getConferenceName() {
		return conferenceName;
	}

	public void setConferenceName(String conferenceName) {
		this.conferenceName = conferenceName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		// Null selects the skin's default comment string. The field stays null only if the skin
		// lacks that entry.
		if (null == comment)
			comment = VideoManager.getInstance().getPeerMenu().skin.getSkin().findStringTableEntry("IDS_LABEL_CONF_COMMENT_DEF");
		this.comment = comment;
	}

	public String getStatusLabel() {
		return statusLabel;
	}

	public void setStatusLabel(String statusLabel) {
		this.statusLabel = statusLabel;
	}
	
	/**
	 * Returns null if the id is out of range, the row has no text key, or the skin lacks the key.
	 * The key is the prefix plus column 0, so id 3 gives "IDS_STATUS_CONF_NO_ANSWER".
	 */
	protected final String getStatusText(int id) {

		if ( id < 0 || id >= STATUS_TABLE.length ) {
			Logger2.log("Unknown string id: " + id, LogLevel.WARNING, true);
			return null;
		}

		String prefix = getStringKeyPrefix(LABEL_KIND_TEXT);
		String resolvedText = null;
    	
	       
		if ( null != STATUS_TABLE[id][LABEL_KIND_TEXT] && null != prefix ) {
			String statusId = prefix + STATUS_TABLE[id][LABEL_KIND_TEXT];
			resolvedText = VideoManager.getInstance().getPeerMenu().skin.getSkin().findStringTableEntry(statusId);
			if ( null == resolvedText ) {
				Logger2.log("Cannot find string id: " + statusId,
						LogLevel.WARNING, false);
			}
		}


		return resolvedText;
		
	}

	/**
	 * Unless a subclass overrides getStringKeyPrefix for LABEL_KIND_IMAGE, the prefix is null
	 * here, so every id yields null.
	 */
	protected final ImageIcon getStatusIcon(int id) {
		
		if ( id < 0 || id >= STATUS_TABLE.length ) {
			Logger2.log("Unknown image id: " + id, LogLevel.WARNING, true);
			return null;
		}

		String prefix = getStringKeyPrefix(LABEL_KIND_IMAGE);
		ImageIcon icon = null;		
		if ( null != STATUS_TABLE[id][LABEL_KIND_IMAGE] && null != prefix) {
			String imageId = prefix + STATUS_TABLE[id][LABEL_KIND_IMAGE];			
			icon = Skin.findImage(imageId);
			if ( null == icon ) {
				Logger2.log("Cannot find icon id: " + imageId,
						LogLevel.WARNING, false);
			}
		}
    	    	
		return icon;
	}
	
	/* (non-Javadoc)
	 * @see qnext.peernode.video.ComponentHandler#setStatus(int)
	 */
	public void setStatus(int status) {
		// The range 0..9 matches the ten rows of STATUS_TABLE. Keep both in step if rows are
		// added.
		if (status< 0 || status> 9)
		{
			Logger2.log("Unknown statusLabel: "+status, LogLevel.WARNING, true);
			return;
		}
		String text= getStatusText(status);
		// If no string is found, the previous label is kept. The icon is always replaced, even
		// with null.
		if (null != text)
			statusLabel= text;
		statusIcon= getStatusIcon(status);
	}

	/**
	 * Set this component to default state, can be grid component  
	 * 
	 * @return  true if the view is already set to default,
	 * false if not and is now reset to default.
	 */
	public boolean resetToDefault() {
		// Unlike setPeerId(-1), this leaves the comment and status label untouched and goes
		// straight to the default avatar.
		if ( peerId == -1 )
			return true;
		
		peerId = -1;
		avatar = Skin.findImage("Image.Friends.Contact.Avatar");
		
		return false;
	}

	/* (non-Javadoc)
	 * @see qnext.peernode.video.ComponentHandler#getAvatar()
	 */
	public ImageIcon getAvatar() {
		return avatar;
	}

	/* (non-Javadoc)
	 * @see qnext.peernode.video.ComponentHandler#setCallback(qnext.peernode.video.PlayerControl)
	 */
	public void setCallback(PlayerControl callback) {
		this.callback= callback;
	}

	public void onCallbackSet(PlayerControl callback)
	{}
		
	/** 
	 * Sends the volume setting for this peer to the player, unless the
	 * player belongs to the client thread.
	 */ 
	public void syncClientThread () {

		PeerMenuAPI call = VideoManager.getInstance().getPeerMenu();
		
		// The player owned by the client thread is skipped. Only other peers' players get the
		// stored per-peer volume.
		if (       callback!= null  ) { 
			if ( callback.getUid() != call.getClientThreadID() ) {
				int evt = VideoManager.getInstance().getConfig().getEffectiveLevel(peerId);
				callback.setVolume(evt, false);		
			}
		}

	}  

	
	/* (non-Javadoc)
	 * @see qnext.peernode.video.ComponentHandler#applyFocus(boolean)
	 */
	public void applyFocus(boolean b) {
		// player thread notifier...
		if (callback!= null && false == isUnset()) {
			// Gaining focus stops the player and losing it starts it again. Unset views and views
			// without a callback are ignored.
			if (b)
				callback.stop();
			else
				callback.start();
		}
	}

	/* (non-Javadoc)
	 * @see qnext.peernode.video.ComponentHandler#onDispose()
	 */
	public void onDispose() {
	}
	
	/**
	 * Get String ID. All text labels used in the status panel have the 
	 * same prefix and this makes it easy to resolve the string for display in
	 * the player.
	 *
	 */
	protected String getStringKeyPrefix ( int kind ) {
		// Only text labels have a prefix. Every other kind gets null, which makes the lookup in
		// getStatusIcon skip.
		if ( kind == LABEL_KIND_TEXT )
			return STATUS_STRING_PREFIX;
		return null;
	}
	
	/**
	 * Status bar for the player's call status.
	 */
	protected abstract class StatusPanel extends StatusBar {
		

		// -----------------------------------------------------------------------
		// Construction
		// -----------------------------------------------------------------------
		
		/**
		 * Construct status bar using specified labels.  
		 * 
		 * @param frame owning frame
		 * @param labels array of labels for status bar
		 * @param u first color
		 * @param d second color */
		public StatusPanel(SkinFrame frame, String[] labels, Color u, Color d) {
			
			super(frame, labels,u,d);		
		}
		
	  /*
	   * Create a status label for this index. 
	   *
	   */
	  @Override
	  public JComponent createLabel ( String it ) {
		
		  return super.createLabel(it);	
	  }
	 	

	}

}
