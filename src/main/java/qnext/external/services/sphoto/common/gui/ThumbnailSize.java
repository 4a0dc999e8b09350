/*
 * Steps through a fixed table of four square frame sizes, in pixels, chosen by an index. Increase
 * and decrease move the index by one and stop at either end of the table. The same table entry is
 * used for both width and height.
 */
package qnext.external.services.sphoto.common.gui;

import java.io.Serializable;

/**
 * Describes thumbnail size and keeps current index.
 */
public class ThumbnailSize implements Serializable, Cloneable {
  //===========================================================
  public static final transient int[] THUMBNAIL_SIZE_ARRAY = new int[]{ 67, 96, 128, 196 };
  /**
   * An index into THUMBNAIL_SIZE_ARRAY. The default of 0 selects 67.
   */
  protected int currentSizeIndex = 0;

  //===========================================================
  /**
   * @return thumbnail width
   */
  public int getFrameWidth() {
    return THUMBNAIL_SIZE_ARRAY[currentSizeIndex];
  }

  /**
   * @return thumbnail height
   */
  public int getFrameHeight() {
    // The height reads the same entry as the width, so frames are always square.
    return THUMBNAIL_SIZE_ARRAY[currentSizeIndex];
  }

  //===========================================================
  public boolean canIncreaseThumbnailSize() {
    // This is true for indices 0 to 2, since 3 is the last entry (196).
    return currentSizeIndex < (THUMBNAIL_SIZE_ARRAY.length - 1);
  }

  public boolean canDecreaseThumbnailSize() {
    return 0 < currentSizeIndex;
  }

  public void increaseThumbnailSize() {
    // At the last index the call returns without a change, so repeated calls stay at 196.
    if (false == canIncreaseThumbnailSize()) {
      return;
    }
    currentSizeIndex++;
  }

  public void decreaseThumbnailSize() {
    if (false == canDecreaseThumbnailSize()) {
      return;
    }
    currentSizeIndex--;
  }

  //===========================================================
  public void setThumbnailSizeIndex(int currentSizeIndex) {
    // The value must be between 0 and 3, or the frame getters throw
    // ArrayIndexOutOfBoundsException.
    this.currentSizeIndex = currentSizeIndex;
  }

  public int getThumbnailSizeIndex() {
    return currentSizeIndex;
  }

  //===========================================================
  public Object clone() throws CloneNotSupportedException {
    // The only instance field is an int, so the shallow copy from super.clone is independent of
    // the original.
    return (ThumbnailSize) super.clone();
  }
}
