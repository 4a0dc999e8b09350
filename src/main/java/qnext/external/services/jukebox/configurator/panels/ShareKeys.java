package qnext.external.services.jukebox.configurator.panels;

/**
 * This interface contains string constants that define necessary
 * actions for folders sharing.
 */
public interface ShareKeys {
  /**
   * The token for the action "Select&amp;Share".
   */
  public final static String shareToken = "Share";
  
  /**
   * The token for the action "Select&amp;Remove Share".
   */
  public final static String removeShareToken = "RemoveShare";
  
  /**
   * The prefix for all keys.
   */
  public final static String keyPrefix = FolderSelectionSettings.getInstance().getSectionPrefix();
  
  /**
   * The key for enabling both share buttons (Share and Remove).
   */
  public final static String enableBothButtonsKey = keyPrefix + "EnableBothButtons";
  
  /**
   * The key for enabling the "Share" button.
   */
  public final static String enableShareKey = keyPrefix + "EnableShare";
  
  /**
   * The key for enabling the "Remove Share" button.
   */
  public final static String enableRemoveShareKey = keyPrefix + "EnableRemoveShare";
  
  /**
   * The key to control visibility of background progress bar.
   */
  public final static String visibleProgressBarKey = keyPrefix + "VisibleProgressBar";
}
