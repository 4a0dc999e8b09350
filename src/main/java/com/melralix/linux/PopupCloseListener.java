package com.melralix.linux;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PopupCloseListener extends WindowAdapter {
    final MozillaPopupLinux popup;

    PopupCloseListener(MozillaPopupLinux popup) {
        this.popup = popup;
    }

    public void windowClosing(WindowEvent e) {
        NativeMozillaLibrary.onBrowserDestruction(popup.getNativePointer());
    }
}
