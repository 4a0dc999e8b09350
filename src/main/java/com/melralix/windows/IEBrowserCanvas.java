/*
 * Adapts the native browser canvas to an Internet Explorer style interface. Editing actions go
 * through execCommand with numeric command ids, settings through setPrefProperty, and highlighting
 * through executeScript. A print orientation set before markReady() is stored and applied once
 * markReady() runs. spawnSystemBrowser starts an external process, appending the URL to a
 * whitespace-split command.
 */
package com.melralix.windows;

import com.melralix.IIEBrowserCanvas;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class implements the IIEBrowserCanvas interface, which provides methods
 * that are specific to an Internet Explorer-based browser canvas.
 * 
 * 
 */
public class IEBrowserCanvas extends NativeBrowserCanvas implements
    IIEBrowserCanvas
{

  /**
   * Last requested print orientation, replayed by markReady() while orientationPending is set.
   */
  int printPageOrientation = 0;

  boolean orientationPending = false;

  /**
   * Set only by markReady(); until then setPrintPageOrientation just records the value.
   */
  boolean ready = false;

  /**
   * Constructor that initializes the Internet Explorer-based browser canvas
   */
  public IEBrowserCanvas()
  {
    super(decode(""));
  }

  /**
   * Constructor
   * 
   * @param capabilityFlags
   *          capability flags passed to the base canvas
   */
  public IEBrowserCanvas(int capabilityFlags)
  {
    super(decode(""), capabilityFlags);
  }

  /**
   * The reload type is ignored; every call does a plain refresh.
   */
  public void reload(int reloadType)
  {
    refresh();
  }

  public void showFindDialog()
  {
    execCommand(
        32, 0);
  }

  public void pageSetup()
  {
    execCommand(
        8, 0);
  }

  public void undo()
  {
    execCommand(15,
        0);
  }

  public void redo()
  {
    execCommand(16,
        0);
  }

  public void clearSelection()
  {
    execCommand(
        18, 0);
  }

  public void delete()
  {
    execCommand(33,
        0);
  }

  public void highlightSelectedText(Color highlightColor)
  {
    // getRGB packs alpha into the top byte, so an opaque color such as 0xFF3366CC gives eight hex
    // digits, and dropping the first two leaves 3366CC.
    String color = Integer.toHexString(highlightColor.getRGB());
    // strip the alpha component
    if (color.length() > 6)
    {
      color = color.substring(2, color.length());
    }
    color = "" + color.toUpperCase();
    executeScript(decode(""));
    executeScript(decode("")
        + color + decode(""));

  }

  public void disableCache()
  {
    enableCache = false;
    setPrefProperty(decode(""), false);
  }

  public void enableCache()
  {
    enableCache = true;
    setPrefProperty(decode(""), true);
  }

  public boolean isCacheDisabled()
  {
    return !enableCache;
  }

  public void setJavascriptEnabled(boolean enabled)
  {
    this.javaScriptEnabled = enabled;
    setPrefProperty(decode(""),
        enabled);
  }

  public void setPrintMargins(String top, String right, String bottom,
      String left)
  {
    setPrefProperty(decode(""), top);
    setPrefProperty(decode(""),
        right);
    setPrefProperty(decode(""),
        bottom);
    setPrefProperty(decode(""), left);
  }

  public void spawnSystemBrowser(String url)
  {

    try
    {

      String os = System.getProperty(decode(""));
      if (os != null && os.startsWith(decode("")))
      {

        String cmd = null;

        if (os.startsWith(decode("")) || os.startsWith(decode("")))
        {
          cmd = decode("");
        }
        else
        {
          cmd = decode("");
        }

        // The command is split on whitespace and the URL is added as one separate argument, so
        // spaces inside the URL do not split it.
        List<String> command = new ArrayList<String>();
        StringTokenizer tokens = new StringTokenizer(cmd);
        while (tokens.hasMoreTokens())
        {
          command.add(tokens.nextToken());
        }
        command.add(url);

        // Exceptions from starting the process are caught and ignored, so a failed launch returns
        // quietly.
        Runtime.getRuntime().exec(command.toArray(new String[command.size()]));

      }

    }
    catch (Exception e)
    {

    }

  }

  public void disableSelection(boolean flag)
  {
    setPrefProperty(decode(""),
        flag);
  }

  public void setPrintPageOrientation(int pageOrientation)
  {
    this.printPageOrientation = pageOrientation;

    if (ready)
    {
      setPrefProperty(
          decode(""),
          pageOrientation);
      // When controlFlag is nonzero the orientation is also marked pending, so markReady() sets it
      // a second time.
      if (NativeBrowserCanvas.controlFlag == 0)
        return;
    }
    // applied later by markReady()
    orientationPending = true;
  }

  void markReady()
  {
    this.ready = true;
    if (orientationPending)
    {
      // Cleared before applying, so a later markReady() call does not reapply the same
      // orientation.
      orientationPending = false;
      setPrefProperty(
          decode(""),
          printPageOrientation);
    }
  }

    
    /**
     * The same XOR scheme as elsewhere with its own five-entry key; applying it twice returns the
     * input.
     */
    private static String decode(String enc){
        char[] cArray=enc.toCharArray();
        char[] key = {30, 17,  0x18, (char)93, 0x34};
        int len=cArray.length;
        for (int i = 0; i < len; i++) {
            cArray[i] ^= (char)key[i % key.length];
        }
        return new String(cArray);
    }
    
}
