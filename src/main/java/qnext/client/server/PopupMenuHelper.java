/*
 * Lets a skin component open one of two popup menus when clicked. attachPopupMenu registers a
 * listener on the query's base component and keeps the server and menu type for later use. Each
 * click calls showPopupMenu, which picks the menu for that type and shows it at the click
 * position.
 */
package qnext.client.server;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public final class PopupMenuHelper {
    // Attach to this type of menu
    public final static int MAIN_MENU = 0;
    public final static int ALT_MENU = 1;

    public static void attachPopupMenu (final QNextServer server, InstanceQuery Query,
      final int MenuType) {
        // Only clicks are acted on, and mouseClicked fires for any mouse button. Press, release,
        // enter and exit events do nothing.
        Query.getBaseComponent().addMouseListener(new MouseListener() {
            public void mouseReleased (MouseEvent Evt) {
            }
            public void mousePressed (MouseEvent Evt) {
            }
            public void mouseExited (MouseEvent Evt) {
            }
            public void mouseEntered (MouseEvent Evt) {
            }
            public void mouseClicked (MouseEvent Evt) {
                showPopupMenu (server, Evt, MenuType);
            }
        });
    }

    private static void showPopupMenu (QNextServer server, MouseEvent Evt, int MenuType) {
        SkinPopupMenu Popup = null;

        // Retrieve the menu
        switch (MenuType) {
            // A MenuType other than these two cases leaves Popup null, so the click shows nothing.
            case MAIN_MENU:
              Popup = server.qnextClient.getMainMenu().getPopupMenu ();
              break;
            case ALT_MENU:
              Popup = server.getLiveFrame().getPopupMenu ();
              break;
        }

        // Show the menu
        if (Popup != null) {
            if (Popup != null) {            
                // The coordinates are relative to the component that received the click, which is
                // what show expects.
                Popup.show(Evt.getComponent(), Evt.getX(), Evt.getY());
            }
        }        
    }
}
