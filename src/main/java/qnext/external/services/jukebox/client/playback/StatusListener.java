/*
 * Callback that reports a timeout reason, such as no server data.
 */
package qnext.external.services.jukebox.client.playback;

import qnext.external.services.jukebox.client.data.TimeoutReason;

public interface StatusListener
{
  void onStatus(TimeoutReason reason);
}
