/*
 * Per-id accept flag: setAccepted stores it, and isAccepted reads it.
 */
package qnext.external.services.common.data.send.callback;

public interface Gate
{
  boolean isAccepted(final Object id);
  void setAccepted(final Object id, final boolean accepted);
}
