package qnext.services.peernode;

import javax.swing.ImageIcon;

/**
 * Wrapper entry for the user node in the tree.
 */

public interface PeerNodeSubscriber 
{
    /**
     * Get the diplayed name of this entry (might be buddy name, nick
     * name, uin number, etc).
     *
     * @return  The displayed (not id) name of this entry.
     */
    public String getDisplayName();

    /**
     * Sets the displayed (not id) name of this entry.
     *
     * @param id    Display name of this tree entry.
     */
    public void setDisplayName(String id);

    /**
     * Check to see if this entry is online. If it is not then it is
     * ether: 1. not logged on or 2. the protocol is not logged on.
     *
     * @return      True if the peer and its protocol is online, false
     *              otherwise.
     */
    public boolean isOnline();

    /**
     * Checks to see if this entry is known to everyone. If it is not
     * then it is a temp entry.
     *
     * @return      True if this entry is known to everyone, false
     *              otherwise.
     */
    public boolean isKnown();

    /**
     * Gets the icon used when a peer goes into a certain state.
     *
     * @return  The icon or null for no icon.
     */
    public ImageIcon getStateIcon();

    /**
     * Gets the state string used to indicate state when there is no
     * icon given.
     *
     * @return  The state string given when an icon is not provided
     *          (can be null).
     */
    public String getStateString();

    /**
     * Gets the tool tip used to populate the information field in the
     * tree node if it is not empty or null.
     *
     * @return  The tool tip string or null for no information
     */
    public String getToolTip();

    /**
     * Gets the local group of this entry. This group is strictly for
     * organizing the entry.
     *
     * @return  Gets the local group
     */
    public String getLocalGroup();

    /**
     * Sets the local group of this entry.
     *
     * @param group Group that this entry will be a part of
     */
    public void setLocalGroup(String group);

    /**
     * Gets the client of this subscriber.
     *
     * @return  The client subscriber
     */
    public ClientSubscriber getClient();
}
