package com.melralix.linux;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CanvasCloseListener extends WindowAdapter {
    final MozillaBrowserCanvas canvas;

    CanvasCloseListener(MozillaBrowserCanvas canvas) {
        this.canvas = canvas;
    }

    public void windowClosing(WindowEvent e) {
        NativeMozillaLibrary.onBrowserDestruction(canvas.getNativePointer());
    }
}
