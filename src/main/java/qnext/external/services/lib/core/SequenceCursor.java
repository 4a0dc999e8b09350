package qnext.external.services.lib.core;

import java.util.NoSuchElementException;

/**
 * This interface hold methods to navigate on the sequence of element.
 */
public interface SequenceCursor {
  /**
   * The states are numbered 0, 1 and 2 in declaration order.
   */
  public final static int STATE_FIRST = 0;
  public final static int STATE_SECOND = 1;
  public final static int STATE_THIRD = 2;

  public abstract boolean isAvailable(int delta);

  /**
   * next and peek both throw NoSuchElementException when no element remains.
   */
  public abstract Object next()
    throws NoSuchElementException;
  public abstract Object peek()
    throws NoSuchElementException;
}
