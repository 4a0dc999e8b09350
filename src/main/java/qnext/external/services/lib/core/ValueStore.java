package qnext.external.services.lib.core;

/**
 * This interface represents the contract to declare method that
 * allows to store some value on some index of storage.
 */
public interface ValueStore {
  /**
   * The value comes before the index, the reverse order of IndexedSetter.setValue.
   */
  public abstract void store(Object value, int index);
}
