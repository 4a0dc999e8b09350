/*
 * Callback for conference state changes, given as one of the state constants below plus a
 * requestor flag.
 */
package qnext.peernode.video;

public interface ConferenceStateListener
{
   public static final int STATE_CLEAR = 0;
   public static final int STATE_IN_CALL = 1;
   public static final int STATE_IDENTIFIED = 10;
   public static final int STATE_ACCEPTED = 11;
   public static final int STATE_CONNECTING = 12;
   public static final int STATE_CLOSING = 13;
   public static final int STATE_ENDED = 14;

  
   void setConferenceState( int stateId, boolean requestor );
  
}
