/*
 * Declares index-addressed access to a set of entries: a count, title, name and enabled, visible
 * and flag state for each index, plus adding an entry and a readiness check.
 */
package qnext.peernode.message;

public interface MessageSlots
{
  public abstract int getCount(int index);

  public abstract void addEntry(int index, String text, long value, boolean flag, int extra);

  public abstract String getTitle(int index);

  public abstract boolean isReady();

  public abstract String getName(int index);

  public abstract boolean isEnabled(int index);

  public abstract boolean isVisible(int index);

  public abstract void setEnabled(int index, boolean enabled);

  public abstract void setVisible(int index, boolean visible);

  public abstract void setFlag(int index, boolean flag);
}
