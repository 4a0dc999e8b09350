package com.melralix.osx;

import java.net.MalformedURLException;
import java.net.URL;

class LoadHtmlTask extends BrowserTask
{
  protected Object[] args = new String[2];

  public LoadHtmlTask(NativeBrowserCanvas canvas, String html, String baseUrl) {
    super(canvas);
    this.args[0] = html;
    this.args[1] = baseUrl;
  }

  public boolean task() {
    if (this.canvas.getSafariBrowser() == 0)
      return true;
    String url;
    try
    {
      url = new URL((String)this.args[1]).toString();
    } catch (MalformedURLException e) {
      url = decodeString("");
    }
    boolean wrapBase = true;
    if (this.canvas instanceof MozillaBrowserCanvasOSX) {
      this.args[1] = url;
      wrapBase = NativeMozillaLibrary.safariActive;
    }
    if (wrapBase) {
      this.args[1] = new StringBuffer(decodeString("")).append((String)this.args[1]).append(decodeString("")).toString();
    }

    this.canvas.sendMessage(110, this.args);
    this.canvas.setSize(this.canvas.getWidth(), this.canvas.getHeight());
    this.canvas.getParent().validate();
    this.canvas.getParent().repaint();
    return false;
  }

  private static String decodeString(String value)
  {
    char[] chars = value.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch ((i + 0) % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ 0x78);
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 0x9);
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 0x8);
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 0x3A);
        break;
      default:
        chars[i] = (char)(chars[i] ^ 0x14);
      }
    }
    return new String(chars);
  }
}
