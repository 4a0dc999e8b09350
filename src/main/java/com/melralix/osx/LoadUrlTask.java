package com.melralix.osx;

class LoadUrlTask extends BrowserTask
{
  protected String url;
  protected String postData;
  protected String headers;
  protected String targetFrame;

  public LoadUrlTask(NativeBrowserCanvas canvas, String url)
  {
    super(canvas);
    this.url = url;
    this.postData = null;
  }

  public LoadUrlTask(NativeBrowserCanvas canvas, String url, byte[] postBytes, String headers, String targetFrame) {
    super(canvas);
    this.url = url;
    this.postData = new String(postBytes);
    this.headers = headers;
    this.targetFrame = targetFrame;
  }

  public boolean task() {
    if (this.canvas.getSafariBrowser() == 0) {
      return true;
    }
    if (this.postData == null) {
      this.canvas.sendMessage(30, this.url);
      if (!NativeMozillaLibrary.safariActive) return false;
    }
    Object[] message = { this.url, this.postData, this.headers, this.targetFrame };

    this.canvas.sendMessage(280, message);
    return false;
  }
}
