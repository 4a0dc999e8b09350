/*
 * Wraps one stylesheet in a browser page, picked by sheetId, and reads or changes it by building
 * script strings and running them through the canvas's executeScriptWithReturn. Each operation
 * chooses its script form by whether the canvas is an IIEBrowserCanvas. Rules come back as
 * StyleRule objects keyed by a number from the shared class-wide counter, and that same number is
 * placed in the script run just before.
 */
package com.melralix.dom.xPlatform;

import com.melralix.IBrowserCanvas;
import com.melralix.IIEBrowserCanvas;
import com.melralix.dom.IStyleRule;
import com.melralix.dom.IStyleSheet;
import com.melralix.linux.MozillaBrowserCanvas;

public class StyleSheet implements IStyleSheet
{
  IBrowserCanvas browser;
  /**
   * Placed into every script built here to select this sheet.
   */
  int sheetId;
  public static int nextAvailableNum = 0;
  public StyleSheet(IBrowserCanvas browser, int sheetId)
  {
    this.browser = browser;
    this.sheetId = sheetId;
  }
  /**
   * Synchronized on the class and incremented before returning, so the first id is 1 and callers
   * of this method get distinct values.
   */
  public static synchronized int getNextAvailableNum()
  {
    //this is used to ensure that each rule id is unique;
    nextAvailableNum++;
    return(nextAvailableNum);
  }
  public IStyleRule getRule(int index)
  {
    // Read once so both checks below see one value; on an IE canvas with it set, both scripts run.
    boolean flip = flipFlag;
    int styleRuleId = getNextAvailableNum();

    if ( browser instanceof IIEBrowserCanvas )
    {
      browser.executeScriptWithReturn(decodeText("") + (styleRuleId) + decodeText("") + (sheetId) + decodeText("") + (index) + decodeText(""));
    }
    if ( ! ( browser instanceof IIEBrowserCanvas ) || flip )
    {
      browser.executeScriptWithReturn(decodeText("") + (styleRuleId) + decodeText("") + (sheetId) + decodeText("") + (index) + decodeText(""));
    }

    IStyleRule styleRule = new StyleRule(browser,styleRuleId);
    return(styleRule);
  }

  public int rulesLength()
  {
    String rulesLength =null;

    if ( browser instanceof IIEBrowserCanvas )
    {
      rulesLength = browser.executeScriptWithReturn(decodeText("") + (sheetId) + decodeText(""));
    }
    if ( ! ( browser instanceof IIEBrowserCanvas ) )
    {
      rulesLength = browser.executeScriptWithReturn(decodeText("") + (sheetId) + decodeText(""));
    }

    // parseInt throws NumberFormatException for null or non-numeric text, and both cases report
    // zero rules.
    try
    {
      return(Integer.parseInt(rulesLength));
    }
    catch (NumberFormatException ne)
    {
      return(0);
    }
  }

  public boolean isDisabled()
  {
    String disabled = browser.executeScriptWithReturn(decodeText("") + (sheetId) + decodeText(""));
    if (disabled.startsWith(decodeText("")))
    {
      return(true);
    }
    return(false);
  }
  public void setDisabled(boolean doDisable)
  {
    browser.executeScriptWithReturn(decodeText("") + (sheetId) + decodeText("") + (doDisable) + "");
  }

  public static boolean flipFlag;

  public IStyleRule addRule(String selectorText, String style)
  {
    // On an IE canvas with this set, the IE scripts run, instanceCount is bumped, and control
    // falls through to the scripts below as well.
    boolean flip = flipFlag;
    int ruleId = getNextAvailableNum();

    if ( browser instanceof IIEBrowserCanvas )
    {
      browser.executeScriptWithReturn(decodeText("") + (sheetId) + decodeText("") + (selectorText) + decodeText("") + (style) + decodeText(""));
      browser.executeScriptWithReturn(decodeText("") + (ruleId) + decodeText("") + (sheetId) + decodeText("") + (sheetId) + decodeText(""));

      if ( ! flip )
      {
        return new StyleRule(browser,ruleId);
      }
      MozillaBrowserCanvas.instanceCount++;
    }

    browser.executeScriptWithReturn(decodeText("") + (sheetId) + decodeText("") + (selectorText) + decodeText("") + (style) + decodeText("") + (sheetId) + decodeText(""));
    browser.executeScriptWithReturn(decodeText("") + (ruleId) + decodeText("") + (sheetId) + decodeText("") + (sheetId) + decodeText(""));

    IStyleRule styleRule = new StyleRule(browser,ruleId);
    return(styleRule);
  }

/**
 * XORs each character with one of five keys chosen by index modulo 5, so index 6 uses the same key
 * as index 1.
 */
private static String decodeText(String s) {
    char chars[] = s.toCharArray();
    int length = chars.length;
    for(int i = 0; i < length; i++) {
        chars[i] = (char)(chars[i] ^ ((i % 5 == 1) ? '{' : ((i % 5 == 0) ? '\b' : ((i % 5 == 3) ? '\035' : ((i % 5 == 2) ? '\r' : 'f')))));
    }

    return new String(chars);
}
}
