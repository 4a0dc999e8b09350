package qnext.external.services.sphoto.sharer.gui;

/**
 * Gives the {@link SharerGuiConfiguration} access to the local and virtual
 * photo views.
 */
public interface SharerGuiHost {

  /**
   * @return the local browse view, or null
   */
  public SharerBrowseController getLocalView();

  /**
   * @return the virtual collections view, or null
   */
  public PhotoContextMenu getVirtualView();
}
