package qnext.external.services.lib.core;

/**
 * This interface declares logical interface to organize logical binding
 * between objects.
 */
public interface Binder {
  /**
   * This method should allow to bind one object to another logically.
   */
  public abstract void bind(Object target, Object source);
}
