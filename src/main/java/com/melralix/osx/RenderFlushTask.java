package com.melralix.osx;

final class RenderFlushTask extends BrowserTask
{
  final NativeBrowserCanvas browser;

  RenderFlushTask(NativeBrowserCanvas browser, NativeBrowserCanvas canvas)
  {
    super(canvas);
    this.browser = browser;
  }

  public boolean task() {
    if (this.canvas.getSafariBrowser() == 0)
      return true;
    if (this.browser.alternateFlush) {
      this.canvas.sendMessage(420, null);
      if (!NativeMozillaLibrary.safariActive) return false;
    }
    this.canvas.sendMessage(430, null);
    return false;
  }
}
