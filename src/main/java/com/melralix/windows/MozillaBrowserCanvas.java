package com.melralix.windows;

import com.melralix.IMozillaBrowserCanvas;
import com.melralix.dom.IDocument;
import com.melralix.dom.IElement;
import com.melralix.dom.IRange;

import java.awt.Color;

/**
 * Mozilla-based browser canvas
 * 
 * 
 */
class MozillaBrowserCanvas extends NativeBrowserCanvas implements
    IMozillaBrowserCanvas
{

  /**
   * constructor
   */
  public MozillaBrowserCanvas()
  {
    super(decode(""));
  }

  /**
   * constructor
   * 
   * @param additionalCapabilities
   *          optional parameter for capabilities
   */
  public MozillaBrowserCanvas(int additionalCapabilities)
  {
    super(decode(""), additionalCapabilities);
  }

  public void reload(int reloadType)
  {
    reload();
  }

  public static final native void processEvents();

  /**
   * Returns the current Cookie Mode for the Mozilla-based browser canvas
   * 
   * @return current cookie mode
   */
  public int getCookieMode()
  {
    return getIntPrefProperty(decode(""));
  }

  /**
   * Sets the background color of the selected text.
   */
  @Override
  public void highlightSelectedText(Color highlightColor)
  {

    IDocument document = getDocument();

    if (document != null)
    {

      IRange r = document.getSelectionAsRange();
      if (r == null)
        return;

      IElement span = document.createElement(decode(""));

      String color = Integer.toHexString(highlightColor.getRGB());
      // strip the alpha component
      if (color.length() > 6)
      {
        color = color.substring(2, color.length());
      }
      color = "" + color.toUpperCase();
      span.setAttribute(decode(""), decode("") + color,
          0L);

      r.surroundContents(span);

    }

  }

  @Override
  public void disableCache()
  {
    setPrefProperty(
        decode(""), false);
    setPrefProperty(
        decode(""), false);
  }

  @Override
  public void enableCache()
  {
    setPrefProperty(
        decode(""), true);
    setPrefProperty(
        decode(""),
        true);
  }

  @Override
  public boolean isCacheDisabled()
  {
    return !getBoolPrefProperty(decode(""));
  }

  @Override
  public void setJavascriptEnabled(boolean enabled)
  {
    this.javaScriptEnabled = enabled;
    setPrefProperty(
        decode(""), enabled);

  }

  @Override
  public void setPrintPageOrientation(int pageOrientation)
  {
    setPrefProperty(
        decode(""),
        pageOrientation);

  }

    private static String decode(String enc){
        char[] cArray=enc.toCharArray();
        char[] key = {7, 7,  32, 121, 35};
        int len=cArray.length;
        for (int i = 0; i < len; i++) {
            cArray[i] ^= (char)key[i % key.length];
        }
        return new String(cArray);
    }
}
