package qnext.external.services.qnextmypc.wwwroot.applet.gui;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import qnext.external.services.qnextmypc.wwwroot.applet.ChatPanel;

/**
 *  Class, which handles mouse wheel events for ChatPanel.
 */
public class KMyPCMouseWheelManager implements MouseWheelToggle, MouseWheelListener {
    
    private final ChatPanel chatPanel;
    
    /**
     *  Creates a new KMyPCMouseWheelManager, which forwards mouse wheel events to
     *  the given ChatPanel.
     *
     *@param  bindChatPanel  ChatPanel object, which is bound to this manager
     */
    public KMyPCMouseWheelManager(ChatPanel bindChatPanel) {
        this.chatPanel = bindChatPanel;
    }
    
    
    /**
      *  If set to true, the bound ChatPanel will forward mouse wheel events for as long as it is enabled.
      *
      *@param  newEnabled    true if bound ChatPanel should forward mouse wheel events
      */
    public void setMouseWheelEnabled(boolean newEnabled) {
        // AWT does not drop duplicate listeners, so two true calls in a row forward each wheel
        // event twice. A false call removes one registration, and removing one that is not
        // registered does nothing.
        if (true == newEnabled) {
            chatPanel.addMouseWheelListener(this);
        } else {
            chatPanel.removeMouseWheelListener(this);
        }        
    }
    
    
    /**
      *  Forwards a mouse wheel event to the ChatPanel.
      *
      *@param  e                 mouse wheel event
      */
    public final void mouseWheelMoved(MouseWheelEvent e) {        
        // Passes the raw event fields instead of the event, so handleMouseWheel does not depend on
        // MouseWheelEvent.
        chatPanel.handleMouseWheel(e.getModifiers(), e.getID(), e.getX(), e.getY(), e.getWheelRotation(), false);
    }

}
