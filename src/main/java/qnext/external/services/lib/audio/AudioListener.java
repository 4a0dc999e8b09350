/*
 * Declares the callbacks a listener receives: tagged, timed data chunks with metadata, events,
 * frame status and headers.
 */
package qnext.external.services.lib.audio;

import java.util.Map;

public interface AudioListener {

  void onData( int tag, long sampleTime, byte[] data, Map<String, String> metaData );
  void onEvent( Object eventTag, Map<String, String> metaData );
  void onFrame( AudioStatus status);
  void onHeader( AudioHeader header);
}
