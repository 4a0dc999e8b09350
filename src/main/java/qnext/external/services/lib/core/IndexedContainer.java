package qnext.external.services.lib.core;

import java.util.Vector;

/**
 * This interface serves to perform operations on the object that could be
 * indexed in term of storing some elements of many elements.
 */
public interface IndexedContainer extends CancelToken {
  /**
   * This method should get an object from this instance on given index.
   * @param index  represents some not negative value and offset from the
   *        beginning of storage.
   */
  public abstract Object getAt(Object key, int index);
  /**
   * This method puts element to container by given index.
   */
  public abstract Object putAt(Object key, int index, Object element);
  /**
   * This method inserts element to container by given index.
   */
  public abstract Object insertAt(Object key, int index, Object element);
  /**
   * This method places vector elements to container by given index.
   */
  public abstract Object replaceAt(Object key, Vector elements, int index, Object element);
}
