package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.services.api.SkinAPI;

/**
 * Controls a skin popup menu or sub menu built from named items.
 * 
 * The items are shown or hidden by the bits of a state mask.
 */
public abstract class SkinMenuController extends SkinController implements
        MenuListener, PopupMenuListener  {
    /** The menu in the skin */
    protected SkinMenu skinMenu;

    /** The popup menu instance */
    private JComponent popupMenu;

    /** The item names of the sub menus */
    private Map   itemNames;

    /** Holds the last set state  */
    int           currentState = -1;

    
    /**
     * Construct a new Menu controller with default initialization.
     * @param svc the service reference
     */
    public SkinMenuController(final SkinAPI svc) {
        this(svc, true);
    }

    /**
     * Construct a new enabled menu controller.
     * @param svc the service reference
     * @param enabled if true, controller is initialized at once
     */
    protected SkinMenuController(final SkinAPI svc, final boolean enabled) {
        super();
        skinAPI = svc;
        skinMenu = skinAPI.getUtility().getSkinMenu();

        // Initialize at once
        if (true==enabled) {
            initialize();
        }
    }

    /**
     * Creates the popup menu.
     */
    private void createPopupMenu() {
        // Created lazily by applyState; a controller given an InstanceMenu through setPopupMenu
        // never builds its own popup.
        popupMenu = new SkinPopupMenu();
        skinMenu.initializePopup((SkinPopupMenu) popupMenu);
    }

    /**
     * Returns true, if the item is a separator. Default is false.
     */
    protected boolean isSeparator(String itemName) {
        return false;
    }

    /**
     * Returns true, if the item is a submenu. Default is false.
     */
    protected boolean isSubMenu(String itemName) {
        return false;
    }

    /**
     * Returns a SubMenuController.
     */
    protected SkinMenuController getSubMenu(String itemName) {
        return null;
    }

    /**
     * The default of 0 hides every item. Subclasses return the mask for an item name, and null
     * stands for this menu itself.
     */
    protected int getStateFor(String itemName) {
        return 0;
    }    
    
    /**
     * Returns the state.
     */
    public int getState() {
        return getStateFor(null);
    }    
    
    /**
     * Sets a new Popup menu.
     * 
     * @param menu the new sub menu component
     */
    protected void setPopupMenu(final InstanceMenu menu) {
        // The old popup is emptied before it is replaced, so a component never sits in two menus.
        // Passing null detaches the controller from a sub menu that is closing.
        if (null!=popupMenu) {
            popupMenu.removeAll();
            currentState = -1;
        }
        popupMenu = menu;
    }

    @Override
    protected abstract int getItemCount();

    @Override
    protected abstract String getItemName(int index); 

    /**
     * Creates the the menu component for the specified name.
     * The default implementation create a SubMenu or MenuItem.
     * 
     * Before creation the method {@link #isSubMenu(String)} is used.
     */
    @Override
    protected JComponent createComponent(String itemName) {
        JComponent comp;
        
        // A sub menu is recorded in itemNames under its component, so the popup listener callbacks
        // can map the invoker back to the item name. The map stays null until the first sub menu
        // is built.
        if (true==isSubMenu(itemName)) {
            if (null==itemNames) {
                itemNames = new HashMap();
            }
            // This controller is passed as both listeners, so its popupMenuWillBecomeVisible and
            // popupMenuWillBecomeInvisible handle every sub menu it builds.
            comp = skinMenu.constructMenu(itemName, null, 
                    this, this);
            
            // Add the menu to the names
            itemNames.put(comp, itemName);
        }
        else {
            comp = skinMenu.constructMenuItem(itemName,
                                           null, 
                                           null,
                                           null, 0);
        }
         
        // Always program errors
        if ( (null==((AbstractButton)comp).getText()) || (((AbstractButton)comp).getText().length()<=0) ) {
        	// An item without text is only logged and still created. Its action command is set to
        	// the item name, so listeners identify it by name, not by text.
        	Logger.log("Menu item has not text: "+itemName, LogLevel.WARNING, false);
        }
        ((AbstractButton)comp).setActionCommand(itemName);
        return comp;
    }

    /**
     * Shows the popup menu for the component at the specified position.
     * 
     * @param comp the sender component
     * @param x the x position
     * @param y the y position
     */
    public void showPopup(final Component comp, int x, int y)  {
        // Sub menu popups are filled from popupMenuWillBecomeVisible, so only a top level
        // SkinPopupMenu can be shown here.
        if (popupMenu instanceof InstanceMenu) {
            throw new IllegalStateException("SubMenus are shown automatically.");
        }

        // An empty component list means the items were never created.
        if (0>=components.size()) {
            throw new IllegalStateException("Menu is not loaded properly!");            
        }

        // Show only when there is an item inside
        if (0<popupMenu.getComponents().length) {
            ((SkinPopupMenu) popupMenu).show(comp, x, y);
        }
    }

    /**
     * Applies a new state for the current menu.
     * 
     * Only the items whose bit is set in the state are added to the menu.
     * A separator is added only when a visible item follows it.
     * 
     * @param state the menu state
     */
    @Override
    public void applyState(final int state) {
        // Construct a new popup before applying the state
        if (null==popupMenu) {
            // The popup is created before the state check, so even an unchanged state leaves a
            // popup in place.
            createPopupMenu();
        }
        
        // Do nothing, when no change
        if (state==currentState) {
            return;
        }
        // currentState starts at -1, so the first mask differs unless it has all 32 bits set.
        currentState = state;
        
        // --- Begin of update ----
        boolean wasShown = false;
        // The popup is hidden during the rebuild and shown again only if it was visible and the
        // new state shows something.
        if (true==popupMenu.isVisible()) {
            wasShown = true;
            popupMenu.setVisible(false);
        }
        
        // Remove all components at first in case of subsequent
        popupMenu.removeAll();

        boolean separator = false;
        // Bit i of the state controls item i; e.g. state 0b101 shows items 0 and 2. After 32
        // shifts flag becomes 0, so items from index 32 on are never shown.
        int flag = 0x01;

        for (int i = 0; i < getItemCount(); i++, flag<<=1) {
            boolean visible = (0 != (flag & state));
            if (true==visible) {
                // The components list is indexed like the items; null entries are skipped.
                AbstractButton btn = (AbstractButton) components.get(i);
                if (null!=btn) {
                    popupMenu.add(btn);
                    // True while a visible item has been added since the last separator, so no
                    // separator is added first or twice in a row.
                    separator = true;
                }
            }

            // Start a new separator
            if ( (true==isSeparator(getItemName(i))) && (true==separator) ) {
                // A separator is only added if a later visible item has a component, so the menu
                // never ends with a separator.
                boolean nextButtonFound = false;

                // Lookahead whether there is a button
                for (int j = i+1; j < getItemCount(); j++) {
                    visible = (0 != ((1<<j) & state));
                    if (true==visible) {
                        if (null!= (AbstractButton) components.get(j)) {
                            nextButtonFound = true;
                            break;
                        }
                        if (true==isSeparator(getItemName(j))) {
                            break;
                        }
                    }
                }

                // Add a separator, when there is an button
                if (true==nextButtonFound) {
                    skinMenu.addSeparator(popupMenu);
                    separator = false;
                }
            }
        }
        
        // A state of 0 leaves the rebuilt menu hidden.
        if ( (true==wasShown) && (0!=state) ) {
            popupMenu.setVisible(true);
            popupMenu.revalidate();
            popupMenu.repaint();
        }        
    }

    /**
     * Sets the state of each menu item from the bits of the mask.
     * 
     * @param state the item states
     */
    public void setItemStates(final int state) {
        // Bit i sets the state of component i, and every component must be an InstanceMenuItem for
        // the cast to succeed.
        int flag = 0x01;
        for (int i = 0; i < components.size(); i++, flag<<=1) {
            InstanceMenuItem menuItem = (InstanceMenuItem) components.get(i);
            boolean visible = (0 != (flag & state));
            menuItem.setState(visible);
        }
    }    

    /**
     * {@inheritDoc}
     * @see javax.swing.event.MenuListener#menuCanceled(javax.swing.event.MenuEvent)
     */
    public void menuCanceled(MenuEvent arg0) {
    }

    /**
     * {@inheritDoc}
     * @see javax.swing.event.MenuListener#menuDeselected(javax.swing.event.MenuEvent)
     */
    public void menuDeselected(MenuEvent arg0) {
    }

    /**
     * {@inheritDoc}
     * @see javax.swing.event.MenuListener#menuSelected(javax.swing.event.MenuEvent)
     */
    public void menuSelected(MenuEvent e) {
    }

    /**
     * {@inheritDoc}
     * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuCanceled(PopupMenuEvent arg0) {
    }

    /**
     * {@inheritDoc}
     * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // Cast the invoker
        InstanceMenu menu = (InstanceMenu) ((JPopupMenu)e.getSource()).getInvoker();
        
        // Remove the sub menu
        getSubMenu((String)itemNames.get(menu)).setPopupMenu((InstanceMenu) null);
    }

    /**
     * {@inheritDoc}
     * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Cast the invoker
        InstanceMenu invoker = (InstanceMenu) ((JPopupMenu) e.getSource()).getInvoker();
        // The invoker is the menu built in createComponent, so itemNames maps it to its item name.
        String name = (String) itemNames.get(invoker);
        SkinMenuController subMenu = getSubMenu(name);
        int state = getStateFor(name);
        // The sub controller takes over the invoker before applyState, so the items land in that
        // menu instead of a newly created popup.
        subMenu.setPopupMenu(invoker);
        subMenu.applyState(state);
    }
}
