package qnext.external.services.ui;

/**
 * Objects can implement this interface to provide a call to clean-up internal
 * references and perform manual object destruction activities that will
 * ensure free memory elsewhere.
 */
public interface Disposable {
  /** Default clearing of fields */
  static final int MODE_DEFAULT = 0;

  /** Alternative clearing */
  static final int MODE_ALT = 1;

  /** Releases internal references held by this object. */
  public void dispose();
}
