/*
 * Builds a Swing menu from a list of tags and either shows it as its own popup or fills a submenu
 * with it. findComponent3 creates one button per tag, and a tag for which hasSubmenu is true gets
 * a submenu button recorded in menuMap. setEnabledMask rebuilds the menu from a bit mask with one
 * bit per index. When a submenu's popup opens, this controller hands the submenu to the child from
 * getSubmenu and fills it with the mask from getMenuState; when the popup closes, the child drops
 * the submenu again.
 */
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

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.services.api.SkinAPI;

public abstract class MenuController
     extends ComponentGroup
          implements MenuListener, PopupMenuListener
{
    private JComponent popupMenu;
    protected SkinMenu menuBuilder;
    private Map menuMap;
    /**
     * Mask of the last rebuild; -1 means none yet, though a mask of -1 is then also taken as
     * already applied.
     */
    int currentState;

    {
        currentState = -1;
    }

    public MenuController(SkinAPI skin)
    {
        this(skin, true);
    }

    protected MenuController(SkinAPI skin, boolean addAll)
    {
        this.skin = skin;
        menuBuilder = skin.getUtility().getSkinMenu();
        if(true == addAll) addAll();
    }

    private void createPopup()
    {
        popupMenu = new SkinPopupMenu();
        menuBuilder.initializePopup((SkinPopupMenu)popupMenu);
    }

    /**
     * The default hooks describe a flat menu: no tag is a section point or opens a submenu, there
     * is no child controller and every mask is 0.
     */
    protected boolean isSubmenu(String tag)
    {
        return false;
    }

    protected boolean hasSubmenu(String tag)
    {
        return false;
    }

    protected MenuController getSubmenu(String key)
    {
        return null;
    }

    protected int getMenuState(String tag)
    {
        return 0;
    }

    public int getState()
    {
        return getMenuState(null);
    }
    

    /**
     * Makes the given submenu the target of later masks, or with null drops the target; the old
     * target is emptied and currentState reset, so the next mask always rebuilds.
     */
    protected void setMenu(InstanceMenu menu)
    {
        if(popupMenu != null) popupMenu.removeAll();
        currentState = -1;
        popupMenu = (JComponent)menu;
    }

    @Override
    protected abstract int getSize();

    @Override
    protected abstract String getId(int index);

    @Override
    protected JComponent findComponent3(final String tag)
    {
        AbstractButton button;
        if(true == hasSubmenu(tag))
        {
            if(null == menuMap)
            {
                menuMap = new HashMap();
            }

            // popupMenuWillBecomeVisible later finds this button as its popup's invoker and reads
            // the tag back from menuMap.
            button = menuBuilder.constructMenu(tag, null, this, this);
            menuMap.put(button, tag);
        }
        else
        {
            button = menuBuilder.constructMenuItem(tag, null, null, null, 0);
        }

        if (button.getText() == null || button.getText().length() <= 0)
        {
            final String NO_TEXT_MENU_ITEM = "Menu item has not text: ";
            DebugLog.log(NO_TEXT_MENU_ITEM + tag, DebugLog.ErrorLevel.INFO, false);
        }

        button.setActionCommand(tag);
        return button;
    }

    /**
     * Only a controller holding its own popup can show it: one holding a submenu throws, as does
     * one with no components, and an empty popup stays hidden.
     */
    public void showPopup(Component component, int x, int y)
    {
        if (popupMenu instanceof InstanceMenu) {
            throw new IllegalStateException("SubMenus are shown automatically.");
        }
        if (components.size() <= 0) {
            throw new IllegalStateException("Menu is not loaded properly!");
        }

        int visibleItems = popupMenu.getComponents().length;
        if( 0 < visibleItems)
        {
            ((SkinPopupMenu)popupMenu).show(component, x, y);
        }
    }

    @Override
    public void setEnabledMask(int enabledItems)
    {
        if(null == popupMenu) createPopup();

        if (enabledItems == currentState) {
            // very rude way to solve problem in case of several exaclty same calls.
            return;
        }
        currentState = enabledItems;

        boolean visibleBefore = false;
        if(true == popupMenu.isVisible())
        {
            visibleBefore = true;
            popupMenu.setVisible(false);
        }

        popupMenu.removeAll();
        int bitMask = 1;
        boolean processNow = false;
        // Bit i enables index i. An index that isSubmenu accepts is a section point: if an item
        // was added since the last separator and an enabled item follows, a separator goes in
        // here. Example: mask 0b1101 with index 1 as the section point adds item 0, a separator,
        // then items 2 and 3.
        for(int i = 0; i < getSize(); i++)
        {
            if(true == (0 != (bitMask & enabledItems)))
            {
                AbstractButton button = (AbstractButton)components.get(i);
                if(null != button)
                {
                    popupMenu.add(button);
                    processNow = true;
                }
            }
            if(isSubmenu(getId(i)) && true == processNow)
            {
                boolean moreItems = false;
                // The look-ahead stops at the first enabled non-null item, or at an enabled
                // section point without a component, so no separator is added when nothing follows
                // it.
                for(int j = i + 1; j < getSize(); j++)
                {
                    if(true == (0 != ((1 << j) & enabledItems)))
                    {
                        if(null != (AbstractButton)components.get(j))
                        {
                            moreItems = true;
                            break;
                        }
                        if(true == isSubmenu(getId(j))) break;
                    }
                }
                if(true == moreItems)
                {
                    menuBuilder.addSeparator(popupMenu);
                    processNow = false;
                }
            }
            // After index 31 bitMask becomes 0, so later indexes are never added.
            bitMask = bitMask << 1;
        }


        // An all-zero mask leaves the rebuilt, empty menu hidden.
        if(visibleBefore && 0 != enabledItems)
        {
            // Show the popup again if it was visible before it was rebuilt.
            popupMenu.setVisible(true);

            popupMenu.revalidate();
            popupMenu.repaint();
        }
    }

    /**
     * Bit i of states sets the state of item i; every component is cast to InstanceMenuItem.
     */
    public void setItemStates(int states)
    {
        int bitMask = 1;
        for (int i = 0; i < components.size(); i++)
        {
            InstanceMenuItem item = (InstanceMenuItem) components.get(i);
            item.setState( 0 != (bitMask & states));
            bitMask = bitMask << 1;
        }
    }

    public void menuCanceled(MenuEvent menuEvent){}
    public void menuDeselected(MenuEvent menuEvent){}
    public void menuSelected(MenuEvent menuEvent){}

    public void popupMenuCanceled(PopupMenuEvent popupMenuEvent)
    {}

    /**
     * The closing submenu's child controller gets setMenu(null), which empties the submenu and
     * drops it.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent)
    {
        InstanceMenu menu = (InstanceMenu)((JPopupMenu)popupMenuEvent.getSource()).getInvoker();
        getSubmenu((String)menuMap.get(menu)).setMenu((InstanceMenu)null);
    }

    /**
     * setMenu must come before setEnabledMask, since the mask fills whatever menu the child
     * currently holds.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent)
    {
        InstanceMenu menu = (InstanceMenu)((JPopupMenu)popupMenuEvent.getSource()).getInvoker();
        String key = (String)menuMap.get(menu);
        MenuController menuCont = getSubmenu(key);
        int mask = getMenuState(key);
        menuCont.setMenu(menu);
        menuCont.setEnabledMask(mask);
    }
}
