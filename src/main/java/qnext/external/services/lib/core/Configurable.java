package qnext.external.services.lib.core;

import java.util.Map;

/**
 * Declares very basic interface to access any configurable object.
 */
public interface Configurable {
  /**
   * SortableValue also requires this method.
   */
  public abstract void configure(Map settings);
}
