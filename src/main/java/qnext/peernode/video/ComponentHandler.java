package qnext.peernode.video;

import javax.swing.ImageIcon;

/**
 * Common UI interface for contact component handlers.
 */
public interface ComponentHandler {

	/**
	 * Gets the avatar.
	 * @return ImageIcon
	 */
	ImageIcon getAvatar();

	/**
	 * Gets the comment.
	 * @return String
	 */
	String getComment();

	/**
	 * Gets the conference name.
	 * @return String
	 */
	String getConferenceName();

	/**
	 * Gets the peer id.
	 * @return int
	 */
	int getPeerId();

	/**
	 * Gets the status label.
	 * @return String 
	 */
	String getStatusLabel();

	/**
	 * Intermediate processing on callback being set
	 * @param callback to be connected
	 */
	void onCallbackSet(PlayerControl callback);
	
	/**
	 * Disposal occurs to dispose of processes + information.
	 */
	void onDispose();

	/**
	 * Whether the contact view is empty.
	 * @return boolean
	 */
	boolean isUnset();

	/**
	 * Setup player to default state so it can be rejoined
	 * @return boolean
	 */
	boolean resetToDefault();
		
	/**
	 * Applies the focus.
	 * @param b boolean
	 */
	void applyFocus(boolean b);

	/**
	 * Sets the callback.
	 * @param callback PlayerControl
	 */
	void setCallback(PlayerControl callback);

	/**
	 * Sets the comment.
	 * @param comment String
	 */
	void setComment(String comment);

	/**
	 * Sets the conference name.
	 * @param conferenceName String
	 */
	void setConferenceName(String conferenceName);

	/**
	 * Sets the peer id.
	 * @param peerId int
	 */
	void setPeerId(int peerId);

	/**
	 * Sets the status.
	 * @param status int
	 */
	void setStatus(int status);

	/**
	 * Sets the status label.
	 * @param statusLabel String
	 */
	void setStatusLabel(String statusLabel);

	/**
	 * Synchronizes the client thread to the network
	 */
	void syncClientThread();

} // ComponentHandler
