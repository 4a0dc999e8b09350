package qnext.external.services.lib.core;

/**
 * Interface that allows set some value by
 * given non-negative index.
 */
public interface IndexedSetter {
  /**
   * Each CODE_ constant equals the number in its name, from 0 to 7, so each is a valid
   * non-negative index for setValue.
   */
  public final static int CODE_ZERO = 0;
  public final static int CODE_ONE = 1;
  public final static int CODE_TWO = 2;
  public final static int CODE_THREE = 3;
  public final static int CODE_FOUR = 4;
  public final static int CODE_FIVE = 5;
  public final static int CODE_SIX = 6;
  public final static int CODE_SEVEN = 7;

  /**
   * This void method should set value by specified index.
   * @param index represents some not negative index.
   * @param element represents some object to store on index from offset from
   *        beginning of container.
   */
  public abstract void setValue(int index, Object element);
}
