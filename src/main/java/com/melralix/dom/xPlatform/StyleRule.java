package com.melralix.dom.xPlatform;

import com.melralix.IBrowserCanvas;
import com.melralix.IIEBrowserCanvas;
import com.melralix.dom.IStyleRule;

public class StyleRule implements IStyleRule
{
  IBrowserCanvas browser;
  int ruleId;
  public StyleRule(IBrowserCanvas browser,int ruleId)
  {
    this.browser = browser;
    this.ruleId = ruleId;
  }
  public String getSelectorText()
  {
    String tempVal = browser.executeScriptWithReturn(decodeText("") + (ruleId) + decodeText(""));
    return (tempVal);
  }
  public String getCSSText()
  {
    String tempVal = browser.executeScriptWithReturn(decodeText("") + (ruleId) + decodeText(""));
    if (browser instanceof IIEBrowserCanvas)
      return fixInvalidCssCharacters(tempVal);   
    return (tempVal);
  }
  public String getProperty(String name)
  {
    name = toCamelCase(name);
    String tempVal = browser.executeScriptWithReturn(decodeText("") + (ruleId) + decodeText("") + name + "");
    return(tempVal);
  }
  public void setProperty(String name,String value)
  {
    name = toCamelCase(name);
    browser.executeScriptWithReturn(decodeText("") + (ruleId) + decodeText("") + name + decodeText("") + value + decodeText(""));
  }
  // lower-cases the property names and keeps the values as they are
  private String fixInvalidCssCharacters(String css)
  {
    // when the flag is set, each loop runs its body once before testing its condition
    boolean flip = StyleSheet.flipFlag;
    String newCss = "";
    String temp = "";
    int i = 0;
    boolean firstPass = flip;
    
    while (firstPass || (i < css.length()))
    {
      firstPass = false;
      boolean firstChar = flip;
      while (firstChar || ((i < css.length()) && (css.charAt(i) != ':')))
      {
        firstChar = false;
        temp = temp + css.charAt(i);
        i++;
      }
      temp = temp.toLowerCase();
      newCss = newCss + temp;
      
      temp = "";
      firstChar = flip;
      while (firstChar || ((i < css.length()) && (css.charAt(i) != ';')))
      {
        firstChar = false;
        newCss = newCss + css.charAt(i);
        i++;
      }
    }
    return(newCss);
  }
  // turns a hyphenated name such as font-size into fontSize
  private String toCamelCase(String name)
  {
    boolean flip = StyleSheet.flipFlag;
    String newName = "";
    String temp = "";
    boolean hasHyphen = false;
    int found = name.indexOf('-');
    if ( found != -1 )
    {
      name = name.toLowerCase();
      boolean firstPass = flip;
      for (int i = 0; firstPass || ( i < name.length() ); i++ )
      {
        firstPass = false;
        if ( name.charAt(i) == '-' )
        {
          hasHyphen = true;
          if ( ! flip )
            continue;
        }
        if ( hasHyphen )
        {
          hasHyphen = false;
          temp = "" + name.charAt(i);
          newName = newName + temp.toUpperCase();
          if ( ! flip )
            continue;
        }
        newName = newName + name.charAt(i);
      }
    }
    else
    {
      newName = name;
    }
    
    return(newName);
  }

private static String decodeText(String s) {
    char chars[] = s.toCharArray();
    int length = chars.length;
    for(int i = 0; i < length; i++) {
        chars[i] = (char)(chars[i] ^ ((i % 5 == 1) ? '2' : ((i % 5 == 0) ? 'f' : ((i % 5 == 3) ? '=' : ((i % 5 == 2) ? '\n' : '9')))));
    }

    return new String(chars);
}
}
