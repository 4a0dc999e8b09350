package com.melralix.osx;

import com.melralix.IBrowserCanvas;
import com.melralix.linux.IPopup;

import java.awt.Frame;
import java.awt.Graphics;

import javax.swing.SwingUtilities;

class SafariPopup extends SafariBrowserCanvas
  implements IPopup
{
  Frame frame;
  SafariPopup self = this;
  IBrowserCanvas owningBrowser;
  boolean sizePending;

  SafariPopup(ControlQueue queue, int safari, int safariBrowser, int x, int y, IBrowserCanvas owningBrowser)
  {
    super(queue);
    this.owningBrowser = owningBrowser;
    this.initPending = false;
    this.sizePending = true;

    this.safari = safari;
    this.safari_browser = safariBrowser;

    this.frame = new Frame();
    this.frame.addWindowListener(new PopupWindowListener(this));
    addBrowserListener(new PopupBrowserListener(this));
    this.frame.setTitle(decodeString(""));
    SwingUtilities.invokeLater(new InitPopupTask(this, x, y));
  }

  public int createNSView()
  {
    return this.safari;
  }

  public void paint(Graphics graphics) {
    super.paint(graphics);
    if (this.sizePending) {
      this.sizePending = false;
      setSize(this.frame.getSize());
      invalidate();
    }
  }

  public void close() {
    BrowserFactory.removeSafariBrowser(this.self);
    this.frame.setVisible(false);
    this.frame.dispose();
  }

  public IBrowserCanvas getOwningBrowser()
  {
    return this.owningBrowser;
  }

  public boolean isPopup() {
    return true;
  }

  private static String decodeString(String value)
  {
    char[] chars = value.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch ((i + 0) % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ 0x2F);
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 0x46);
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 0x36);
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 0x4B);
        break;
      default:
        chars[i] = (char)(chars[i] ^ 0x13);
      }
    }
    return new String(chars);
  }
}
