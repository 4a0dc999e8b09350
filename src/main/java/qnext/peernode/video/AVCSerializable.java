/*
 * Holds one immutable string in a Serializable wrapper, the class VideoNode registers as its peer
 * data type.
 */
package qnext.peernode.video;

import java.io.Serializable;

final class AVCSerializable implements Serializable
{
   private final String text;

    
   AVCSerializable( String text )
   {
      this.text = text;
   }

    
   String getString( )
   {
      return text;
   }
}
