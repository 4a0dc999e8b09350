/*
 * String and key-code constants for the viewer's pan and zoom controls.
 */
package qnext.external.services.sphoto.viewer.gui;

public interface ViewerConstants
{
  public static final String EMPTY = "";
  public static final int SPACE_KEY = 32;
  
  public static final String PAN_PRESSED = "PanPressed";
  public static final String PAN_RELEASED = "PanReleased";
  
  public static final String ZOOM_OUT = "zoomout";
  public static final String ZOOM_IN = "zoomin";
  public static final String ZOOM_MAX = "zoom_max";
  
  public static final String ZOOM_IN_ALT = "zoomin";
}
