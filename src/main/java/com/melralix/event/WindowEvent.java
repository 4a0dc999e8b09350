package com.melralix.event;

import com.melralix.IBrowserCanvas;
import com.melralix.linux.MozillaBrowserCanvas;

import java.util.EventObject;

/**
 * Contains information pertaining to a new window request.
 */
public class WindowEvent extends EventObject
{
  protected int height = 0;
  protected int width = 0;
  protected String URL = new String("");
  protected int childControlID = 0;
  protected IBrowserCanvas popupBrowser;
  
  /**
   * Constructor
   * @param source
   */
  public WindowEvent(Object source)
  {
    super(source);
  }
  
  /**
   * Contructor
   * @param source the source of the event
   * @param width the width of the window
   * @param height the height of the windows
   * @param URL the URL to be contained by the window
   */  
  public WindowEvent(Object source, int width, int height, String URL)
  {
    super(source);

    this.height = height;
    this.width = width;
    this.URL = URL;

    if (MozillaBrowserCanvas.instanceCount != 0)
      BrowserEvent.flowCounter++;
  }
  
  /**
   * Returns the height of the window.
   * @return int
   */  
  public int getHeight(){return height;}
  /**
   * Returns the width of the window.
   * @return int
   */  
  public int getWidth(){return width;}
  /**
   * Sets the dimensions of the popup window where the event should act.
   * @param URL URL to be displayed
   * @param width Width of the window
   * @param height Height of the window
   */
  public void setDimensions(String URL, int width, int height){
    this.width = width;
    this.height = height;
    this.URL = URL;   
  }
  /**
   * Reurns the URL for the popup
   * @return String
   */  
  public String getURL(){return this.URL;}
  /**
   * Sets the URL for the popup
   * @param url String
   */  
  public void setURL(String url){this.URL = url;}
  /**
   * Sets the height of the window.
   * @param height int
   */  
  public void setHeight(int height){this.height = height;}
  /**
   * Sets the width of the window.
   * @param width int
   */  
  public void setWidth(int width){this.width = width;}
  
  /**
   * Return the unique ID for the control that has been requested to popup.
   * @return int
   */
  public int getChildControlID()
  {
    return this.childControlID;
  }  
  
  /**
   * Sets the unique ID for this popup.
   * @param popupID
   */
  public void setChildControlID(int popupID)
  {
    this.childControlID = popupID;
  }

  /**
   * The browser the popup window should be displayed in.
   * @return IBrowserCanvas
   */
  public IBrowserCanvas getPopupBrowser()
  {
    return this.popupBrowser;
  }
  
  /**
   * Set the popup browser for this window
   * @param browser BrowserCanvas
   */
  public void setPopupBrowser(IBrowserCanvas browser)
  {
    this.popupBrowser = browser;
  }

}
