package qnext.client.user;

/**
   Interface that should be implemented by any object wishing to be
   notified of changes to a zone.
*/

public interface PeerListener
{

  /**
     Called with the changed zone and a value describing the change.
  */

  public void peerChanged (Zone info, int change);
}
