package qnext.external.services.common.gui.skinsupport;

/**
 * Holds base and subname of skin for the extension. 
 */
public interface SkinDescriptor {
  /**
   * Passed as the modifier to findDimension: one selects the ".min" keys, two the ".max" keys.
   */
  public static final int LEVEL_MIN = 1;
  public static final int LEVEL_MAX = 2;
  public static final int LEVEL_THREE = 3;
  
  String getBaseName();
  String getSubName();
  String getLabel();
}
