/*
 * Holds two parallel 100-slot byte arrays of from and to points, with an entry count that starts
 * at zero.
 */
package qnext.external.services.backgammon.moves;

public class MoveBuffer {
 int count = 0;
 byte[] from;
 byte[] to;

 public MoveBuffer() {
  from = new byte[ 100];
  to = new byte[ 100] ;
 }
}
