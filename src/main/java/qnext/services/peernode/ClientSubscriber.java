package qnext.services.peernode;

/**
 * Status values run from 0 to 5 with no gaps, so STATUS_COUNT can size an array indexed by status.
 * setGlobalState expects one of these values.
 */
public interface ClientSubscriber 
{
    /** Tree node state is online */
    public static final int STATUS_ONLINE = 0;
    /** Tree node state is away */
    public static final int STATUS_AWAY = 1;    
    /** Tree node state is not available */
    public static final int STATUS_NA = 2;
    /** Tree node state is do not disturb */
    public static final int STATUS_DND = 3;
    /** Tree node state is busy */
    public static final int STATUS_BUSY = 4;
    /** Tree node state is be right back */
    public static final int STATUS_BRB = 5; 
    /** Number of states */
    public static final int STATUS_COUNT = 6;

    /**
     * Sets the global state for every subscriber associated with
     * us node.
     *
     * @param status    New status, according to tree node state definition
     * @param message   The message displayed to all users that view
     *                    Status for this tree user node.
     */
    public void setGlobalState( int  status
                              , String message );

    /**
     * Add a user to the friends group
     */
    public void moveToFriends( int uid );

    /**
     * Removes one or multiple subscribers from our tree.
     *
     * @param cascade   Removes uid from all subscribers or just root
     */
    public void removeFriend( int uid, boolean cascade );

    /**
     * Brings up the add new friend dialog.
     */
    public void showAddFriend();

}
