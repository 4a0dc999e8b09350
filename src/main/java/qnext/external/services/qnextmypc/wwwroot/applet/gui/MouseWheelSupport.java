package qnext.external.services.qnextmypc.wwwroot.applet.gui;

import qnext.external.services.qnextmypc.wwwroot.applet.ChatPanel;

/**
 *  Wrapper class for KMyPCMouseWheelManager. Loads the manager by reflection,
 *  so that missing mouse wheel classes do not break the applet.
 */
public class MouseWheelSupport {
    
    private MouseWheelToggle manager;
    
    /**
     *  Creates a new MouseWheelSupport object.
     *
     *@param  chatPanel  ChatPanel object, which is bound to the new MouseWheelSupport
     */
    public MouseWheelSupport(ChatPanel chatPanel) {
        
        try {
        
            // The class is loaded by name so this class never refers to KMyPCMouseWheelManager or
            // MouseWheelListener directly. getConstructor looks up the exact runtime class of
            // chatPanel. A ChatPanel subclass therefore finds no matching constructor, the failure
            // lands in the catch below, and manager stays null.
            manager = (MouseWheelToggle)Class.forName("qnext.external.services.qnextmypc.wwwroot.applet.gui.KMyPCMouseWheelManager")
                            .getConstructor(new Class[] {chatPanel.getClass()}).newInstance(new Object[] {chatPanel});
            if (null == manager) {
                // Reflection error
            }
            
        } catch (java.lang.ClassNotFoundException e) {
            // Mouse wheel classes unavailable, don't use mouse wheel support
        } catch (java.lang.NoClassDefFoundError e) {
            // Mouse wheel classes unavailable, don't use mouse wheel support
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    
    /**
      *  If set to true, the ChatPanel will forward mouse wheel events for as long as it is enabled.
      *
      *@param  newEnabled    true if ChatPanel should forward mouse wheel events
      */
    public void setMouseWheelEnabled(boolean newEnabled) {
        // manager is null whenever loading failed, and enabling then does nothing.
        if (null != manager) {
            try {
                manager.setMouseWheelEnabled(newEnabled);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            
        }
    }    
    
}
