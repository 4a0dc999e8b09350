package com.melralix.osx;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter
{
  final PopupFrameTask owner;

  WindowCloseListener(PopupFrameTask owner)
  {
    this.owner = owner;
  }

  public void windowClosing(WindowEvent event) {
    BrowserFactory.destroyBrowser(PopupFrameTask.getOwner(this.owner).browser);
    PopupFrameTask.getOwner(this.owner).frame.setVisible(false);
    PopupFrameTask.getOwner(this.owner).frame.dispose();
  }
}
