package qnext.external.services.qnextmypc.wwwroot.applet.gui;

/**
 *  Interface for a MouseWheelManager-class, which implements supports for
 *  MouseWheel Events of ChatPanel.
 */
public interface MouseWheelToggle {

    /**
      *  If set to true, the ChatPanel will forward mouse wheel events for as long as it is enabled.
      *
      *@param  newEnabled    true if ChatPanel should forward mouse wheel events
      */
    public void setMouseWheelEnabled(boolean newEnabled);

}
