/*
 * Builds the main window's skinned menu bar with File, Tools, View and Help menus, each item
 * created through the skin's menu builder with an integer ID and this bar as its listener. A
 * chosen item reaches actionPerformed, which maps it back to its ID and dispatches in
 * handleAction; performAction and getPopupMenu let other code run an ID or get a popup of
 * extension items without the bar. When the File popup is about to show, its zone submenus are
 * rebuilt from the local account and Properties is enabled according to PropertyRegister. A focus
 * listener on the client window hides open menu popups.
 */
package qnext.client;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinApplicationFrame;
import com.zalrelix.skin.SkinBorder;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import qnext.client.implement.HTTPApplication;
import qnext.client.implement.LiveZonePanel;
import qnext.client.properties.PropertyRegister;
import qnext.client.server.QNextServer;
import qnext.client.server.ServiceManager;
import qnext.client.url.OpenUrlDialog;
import qnext.client.user.Zone;
import qnext.gui.ZoneTree;
import qnext.services.extension.ExtensionMenuBuilder;
import qnext.wizard.newzone.NewZoneWizard;

public class MainMenuBar extends JMenuBar implements ActionListener, MenuListener, PopupMenuListener {

    /**
     * Client-property key under which each zone submenu item stores its Zone for handleAction to
     * read back.
     */
    private final static String ZONE_LIST_KEY = "MIZONELIST";
    private qnext.client.server.QNextServer app;
    private InstanceQuery parent;
    /**
     * Action IDs given to the skin menu builder and switched on in handleAction; values are
     * grouped by hundreds.
     */
    public final static int ITEM_NEW_FRIEND = 101;
    public final static int ITEM_NEW_ZONE = 102;
    public final static int ITEM_103 = 103;
    public final static int ITEM_104 = 104;
    public final static int ITEM_SHARES = 105;
    public final static int ITEM_OPEN = 106;
    public final static int ITEM_ALWAYS_ON_TOP = 107;
    public final static int ITEM_PROPERTIES = 108;
    public final static int ITEM_CLOSE = 109;
    public final static int ITEM_ADVERTISEMENT = 197;
    public final static int ITEM_EDIT_ZONE = 198;
    public final static int ITEM_REMOVE_ZONE = 199;
    public final static int ITEM_OPTIONS = 301;
    public final static int ITEM_SEARCH = 302;
    public final static int ITEM_FEEDBACK = 303;
    public final static int ITEM_SKIN_PICKER = 304;
    public final static int ITEM_DICTIONARY = 305;
    public final static int ITEM_TELL_FRIEND = 306;
    public final static int ITEM_ABOUT = 401;
    public final static int ITEM_CONTENTS = 402;
    public final static int ITEM_README = 403;
    public final static int ITEM_WEB = 404;
    public final static int ITEM_FRIENDS = 501;
    public final static int ITEM_LAYOUT = 502;
    /**
     * Indexes into menus; MENU_COUNT sizes the array, and the focus listener and popup handlers
     * rely on the constructor filling all four slots.
     */
    private final static int MENU_FILE = 0;
    private final static int MENU_TOOLS = 1;
    private final static int MENU_VIEW = 2;
    private final static int MENU_HELP = 3;
    private final static int MENU_COUNT = 4;
    private InstanceMenu[] menus = new InstanceMenu[MENU_COUNT];
    private InstanceMenuItem alwaysOnTopItem = null;
    private InstanceMenuItem propertiesItem = null;
    /**
     * Submenus under File that are emptied and refilled with one item per zone each time the File
     * popup opens.
     */
    private InstanceMenu editZoneMenu = null;
    private InstanceMenu removeZoneMenu = null;
    private InstanceMenu advertisementMenu = null;
    /**
     * Created on the first Open action and reused afterwards.
     */
    private OpenUrlDialog openDialog = null;

    public MainMenuBar(qnext.client.server.QNextServer app, InstanceQuery parent) {
        super();

        this.app = app;
        this.parent = parent;

        setOpaque(false);

        InstanceMenu tempMenu;

        SkinBorder targetBorder = null;
        // The skin may name a border; a missing name or a failure to build it leaves null, and
        // setBorder(null) leaves the bar without a border.
        String borderName = app.skin.getProperty("MainMenu.Border");
        if (borderName != null) {
            try {
                targetBorder = new SkinBorder(app.skin.findBorder(borderName));
            } catch (Exception e) {
            }
        }

        setBorder(targetBorder);

        SkinMenu tempMenuBuilder = app.skin.skinMenu;

        //File Menu
        tempMenu = createMenu("Menu.Main.File");

        tempMenu.add(createItem(tempMenu, "Menu.Main.File.New.Friend", ITEM_NEW_FRIEND));
        tempMenuBuilder.addSeparator(tempMenu);

        tempMenu.add(createItem(tempMenu, "Menu.Main.File.New.Zone", ITEM_NEW_ZONE));
        // Kept in fields so popupMenuWillBecomeVisible can repopulate these submenus.
        editZoneMenu = createMenu("Menu.Main.File.Edit.Zone");
        tempMenu.add(editZoneMenu);
        removeZoneMenu = createMenu("Menu.Main.File.Remove.Zone");
        tempMenu.add(removeZoneMenu);
        tempMenuBuilder.addSeparator(tempMenu);
        advertisementMenu = createMenu("Menu.Main.File.Edit.Zone.Advertisement");
        tempMenu.add(advertisementMenu);

        tempMenu.add(createItem(tempMenu, "Menu.Main.File.Manage.Shares", ITEM_SHARES));

        tempMenuBuilder.addSeparator(tempMenu);
        tempMenu.add(createItem(tempMenu, "Menu.Main.File.Open", ITEM_OPEN));

        // Kept so its enabled state can follow PropertyRegister while the File menu is open.
        propertiesItem = createItem(tempMenu, "Menu.Main.File.Properties", ITEM_PROPERTIES);
        tempMenu.add(propertiesItem);

        tempMenuBuilder.addSeparator(tempMenu);
        tempMenu.add(createItem(tempMenu, "Menu.Main.File.Close", ITEM_CLOSE));

        add(tempMenu);
        menus[MENU_FILE] = tempMenu;

        //Tools Menu
        tempMenu = createMenu("Menu.Main.Tools");
        tempMenu.add(createItem(tempMenu, "Menu.Main.Tools.Search", ITEM_SEARCH));

        tempMenuBuilder.addSeparator(tempMenu);
        tempMenu.add(createItem(tempMenu, "Menu.Main.Tools.Dictionary", ITEM_DICTIONARY));

        tempMenuBuilder.addSeparator(tempMenu);
        // Built once from the extensions and HTTP applications present at construction;
        // buildPopupMenu builds a fresh one on every call instead.
        tempMenu.add(buildExtensionMenu());

        tempMenuBuilder.addSeparator(tempMenu);
        tempMenu.add(createItem(tempMenu, "Menu.Main.Tools.Feedback", ITEM_FEEDBACK));
        tempMenu.add(createItem(tempMenu, "Menu.Main.Tools.Tell.Friend", ITEM_TELL_FRIEND));

        tempMenuBuilder.addSeparator(tempMenu);
        tempMenu.add(createItem(tempMenu, "Menu.Main.Tools.Options", ITEM_OPTIONS));

        add(tempMenu);
        menus[MENU_TOOLS] = tempMenu;

        //View Menu
        tempMenu = createMenu("Menu.Main.View");
        tempMenu.add(createItem(tempMenu, "Menu.Main.View.Friends", ITEM_FRIENDS));
        tempMenu.add(createItem(tempMenu, "Menu.Main.View.Layout", ITEM_LAYOUT));

        add(tempMenu);
        menus[MENU_VIEW] = tempMenu;

        //Help Menu
        tempMenu = createMenu("Menu.Main.Help");

        tempMenu.add(createItem(tempMenu, "Menu.Main.Help.Contents", ITEM_CONTENTS));
        tempMenu.add(createItem(tempMenu, "Menu.Main.Help.ReadMe", ITEM_README));
        tempMenu.add(createItem(tempMenu, "Menu.Main.Help.QnextOnTheWeb", ITEM_WEB));

        tempMenuBuilder.addSeparator(tempMenu);
        tempMenu.add(createItem(tempMenu, "Menu.Main.Help.About", ITEM_ABOUT));

        add(tempMenu);
        menus[MENU_HELP] = tempMenu;

        // After joining the parent, the bar's size is the sum of the menus' preferred widths and
        // the largest preferred height, e.g. widths 40, 52, 44, 41 and heights 20, 22, 20, 21 give
        // 177 by 22.
        parent.getBaseComponent().add(this);
        Dimension d = new Dimension(0, 0);
        Dimension t;
        int count = getComponentCount();
        for (int i = 0; i < count; i++) {
            t = getComponent(i).getPreferredSize();
            d.width += t.width;
            d.height = Math.max(t.height, d.height);
        }

        // The size goes both to the base component and, as strings, to the parent's component
        // bounds, so both describe the same area.
        parent.getBaseComponent().setSize(d);
        parent.getComponentBounds().setWidth(Integer.toString(d.width));
        parent.getComponentBounds().setHeight(Integer.toString(d.height));

        // The bar then fills the base component from its origin.
        setLocation(0, 0);
        setSize(parent.getBaseComponent().getSize());
        validate();

        app.qnextClient.getWindow().addWindowFocusListener(new WindowFocusListener() {
            public void windowGainedFocus(WindowEvent e) {
            }

            public void windowLostFocus(WindowEvent e) {
                // True only when focus moves to a real window that is neither kind of skin frame;
                // in that case open menus stay as they are.
                boolean focusGained = ((e.getOppositeWindow() != null) && !((e.getOppositeWindow() instanceof SkinFrame))
                        && !(e.getOppositeWindow() instanceof SkinApplicationFrame));

                //Close the menus when focus goes nowhere or to another skin window
                if (!focusGained) {
                    int i;
                    for (i = 0; i < menus.length; i++) {
                        // Only visible popups are hidden, and their menu is deselected so no menu
                        // stays highlighted in the bar.
                        if (menus[i].getPopupMenu().isVisible()) {
                            menus[i].getPopupMenu().setVisible(false);
                            menus[i].setSelected(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks up a main-menu string by prefixing the key with mainmenu. in the skin's string table.
     */
    private String getMenuString(String key) {
        return app.skin.findStringTableEntry("mainmenu." + key);
    }

    public SkinPopupMenu getPopupMenu() { return buildPopupMenu(); }

    public void performAction(int id, ActionEvent e) { handleAction(id, e); }

    /**
     * A new extension menu is built on every call and emptied into the popup; items are taken from
     * index 0 because each removal shifts the rest down, and the loop ends when the menu is empty.
     */
    public SkinPopupMenu buildPopupMenu() {
        SkinPopupMenu result = new SkinPopupMenu();
        app.skin.skinMenu.initializePopup(result);

        InstanceMenu menu = buildExtensionMenu();
        while (menu.getMenuComponentCount() > 0) {
            Component item = menu.getMenuComponent(0);
            menu.remove(0);
            if (item != null)
                result.add(item);
        }

        return result;
    }

    /**
     * Each extension and HTTP application adds its entries inside a catch on Throwable, so one
     * failing contributor is printed and skipped without stopping the others.
     */
    public InstanceMenu buildExtensionMenu() {
        InstanceMenu extensionMenu = createMenu("Menu.Main.Tools.Extension");

        //Insert Extension Menu Items Here
        ServiceManager extensions = app.getLiveExtensions();
        for (int i = 0; i < extensions.size(); i++) {
            try {
                ExtensionMenuBuilder.addMenuItems((LiveZonePanel) extensions.get(i), extensionMenu);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The separator appears only when at least one extension added something, so a menu with
        // no extension entries does not begin with a separator.
        if (extensionMenu.getMenuComponentCount() > 0)
            app.skin.skinMenu.addSeparator(extensionMenu);

        ServiceManager apps = app.getHttpApplications();
        for (int i = 0; i < apps.size(); i++) {
            try {
                ((HTTPApplication) apps.get(i)).createMenu(extensionMenu);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return extensionMenu;
    }

    public void menuCanceled(MenuEvent e) {
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuSelected(MenuEvent e) {
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    /**
     * Reacts only to the File menu's popup; closing it re-enables Properties, undoing any
     * disabling applied when it opened.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        if (!(e.getSource() instanceof JPopupMenu)) return;
        JPopupMenu menu = (JPopupMenu) e.getSource();

        if (menu != menus[MENU_FILE].getPopupMenu()) return;
        propertiesItem.setEnabled(true);
    }

    /**
     * Rebuilds target from scratch so zones that are gone never linger; with no zones the submenu
     * is left empty and disabled, otherwise enabled with one item per zone in account order.
     */
    private void populateZoneList(InstanceMenu target, int action) {
        target.removeAll();
        Object[] zones = app.getAccounts().getLocalAccount().getZones().toArray();
        target.setEnabled(zones.length > 0);
        if (zones.length == 0) return;
        for (int i = 0; i < zones.length; i++) {
            Zone zone = (Zone) zones[i];
            // A null section ID is passed with the zone's display name and the shared action ID;
            // items are told apart only through the client property set next.
            InstanceMenuItem entry = app.skin.skinMenu.constructMenuItem(null, zone.getDisplayName(), this, target, action);
            entry.putClientProperty(ZONE_LIST_KEY, zone);
            entry.setIcon(Skin.findImage("Menu.Main.View.Shares"));
            target.add(entry);
        }
    }

    /**
     * Runs for every popup of this bar but works only for the File popup, so zone lists and
     * Properties are current whenever File is shown.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        if (!(e.getSource() instanceof JPopupMenu)) return;
        JPopupMenu menu = (JPopupMenu) e.getSource();
        if (menu != menus[MENU_FILE].getPopupMenu()) return;

        //Zone Lists      
        populateZoneList(editZoneMenu, ITEM_EDIT_ZONE);
        populateZoneList(removeZoneMenu, ITEM_REMOVE_ZONE);
        populateZoneList(advertisementMenu, ITEM_ADVERTISEMENT);

        //Always on top item
        if (alwaysOnTopItem != null)
            alwaysOnTopItem.setState(app.qnextClient.getNativeAlwaysOnTop());

        if (propertiesItem != null)
            propertiesItem.setEnabled(PropertyRegister.isEnabled());

    }


    /**
     * The builder keeps the given ID with the item, and actionPerformed reads it back through
     * getMenuItemID.
     */
    private InstanceMenuItem createItem(InstanceMenu parent, String sectionID, int itemID) {
        return app.skin.skinMenu.constructMenuItem(sectionID, "???", this, parent, itemID);
    }

    /**
     * This bar is passed for both listener arguments of constructMenu.
     */
    private InstanceMenu createMenu(String menuKey) {
        return app.skin.skinMenu.constructMenu(menuKey, "???", this, this);
    }


    /**
     * Every item built here has this bar as listener, so the source is cast to InstanceMenuItem to
     * recover its ID.
     */
    public void actionPerformed(ActionEvent action) {
        handleAction(app.skin.skinMenu.getMenuItemID((InstanceMenuItem) action.getSource()), action);
    }

    /**
     * Unknown IDs fall to default and do nothing. The zone cases read the Zone from the event
     * source's client property, so with a null event they do nothing, e.g.
     * performAction(ITEM_EDIT_ZONE, null).
     */
    public void handleAction(int id, ActionEvent e) {
        NewZoneWizard wizard;
        Zone zone;
        switch (id) {
            case ITEM_NEW_FRIEND:
                app.qnextClient.getUserTree().addFriend(null);
                break;
            case ITEM_NEW_ZONE:
                // A null zone asks for a new zone, while ITEM_EDIT_ZONE passes the chosen zone to
                // the same wizard; the wizard is disposed as soon as show returns.
                wizard = new NewZoneWizard(app, app.skin, app.getMainFrame(), null);
                wizard.show();
                wizard.dispose();
                break;
            case ITEM_SHARES:
                app.qnextClient.getLocalZoneTree().showPanel("share");
                break;
            case ITEM_OPEN:
                if (openDialog == null) openDialog = new OpenUrlDialog(app);
                openDialog.open();
                break;
            case ITEM_ALWAYS_ON_TOP:
                // Toggles by reading the current native state and setting its opposite.
                app.qnextClient.setNativeAlwaysOnTop(!app.qnextClient.getNativeAlwaysOnTop());
                break;
            case ITEM_PROPERTIES:
                // Checked here as well because performAction reaches this case whatever the menu
                // item's enabled state.
                if (PropertyRegister.isEnabled())
                    PropertyRegister.trigger();
                break;
            case ITEM_CLOSE:
                new ShutdownDialogHandler(app, app.getMainFrame()).showDialog();
                break;
            case ITEM_ADVERTISEMENT:
                if (e != null) {
                    zone = (Zone) ((InstanceMenuItem) e.getSource()).getClientProperty(ZONE_LIST_KEY);
                    app.qnextClient.getLocalZoneTree().performZoneAction(zone, ZoneTree.ACTION_ADVERTISE);
                }
                break;
            case ITEM_EDIT_ZONE:
                if (e != null) {
                    zone = (Zone) ((InstanceMenuItem) e.getSource()).getClientProperty(ZONE_LIST_KEY);
                    wizard = new NewZoneWizard(app, app.skin, app.getMainFrame(), zone);
                    wizard.show();
                    wizard.dispose();
                }
                break;
            case ITEM_REMOVE_ZONE:
                if (e != null) {
                    zone = (Zone) ((InstanceMenuItem) e.getSource()).getClientProperty(ZONE_LIST_KEY);
                    app.qnextClient.getLocalZoneTree().performZoneAction(zone, ZoneTree.ACTION_REMOVE);
                }
                break;
            case ITEM_OPTIONS:
                // Each control-panel case first selects a page by its request name and then shows
                // the panel.
                app.skinControlPanel.activateRequest("SPLASH");
                app.skinControlPanel.setVisible(true);
                break;
            case ITEM_SEARCH:
                app.searchEngine.openSearch();
                break;
            case ITEM_FEEDBACK:
                app.skinControlPanel.activateRequest("FEEDBACK");
                app.skinControlPanel.setVisible(true);
                break;
            case ITEM_SKIN_PICKER:
                app.skinControlPanel.activateRequest("SKIN_PICKER");
                app.skinControlPanel.setVisible(true);
                break;
            case ITEM_DICTIONARY:
                app.skinControlPanel.activateRequest("DICTIONARY_SELECT");
                app.skinControlPanel.setVisible(true);
                break;
            case ITEM_TELL_FRIEND:
                app.skinControlPanel.activateRequest("TELL_A_FRIEND");
                app.skinControlPanel.setVisible(true);
                break;
            case ITEM_ABOUT:
                app.skinControlPanel.activateRequest("ABOUT");
                app.skinControlPanel.setVisible(true);
                break;
            case ITEM_CONTENTS:
                // Contents and ReadMe open a server-notifier URL in the live HTTP wrapper, with
                // the skin's url and name string entries passed alongside.
                app.getLiveHttpWrapper().setURL(app, app.serverNotifier.getUrl("URLQC"),
                        app.skin.findStringTableEntry("http.live.content.url"),
                        app.skin.findStringTableEntry("http.live.content.name"), true);
                break;
            case ITEM_README:
                app.getLiveHttpWrapper().setURL(app, app.serverNotifier.getUrl("URLRM"),
                        app.skin.findStringTableEntry("http.live.readme.url"),
                        app.skin.findStringTableEntry("http.live.readme.name"), true);
                break;
            case ITEM_WEB:
                // Passes a three-element array whose last element holds the token, together with
                // its length.
                String[] trigger = {"", "", "%QNURL_QNEXT%"};
                app.nodeListener.applicationBrowser(trigger, trigger.length);
                break;
            case ITEM_FRIENDS:
                // View items go through skin state actions rather than direct calls.
                app.skin.performStateAction("ShowList=Friend");
                break;
            case ITEM_LAYOUT:
                app.skin.performStateAction("ShowList=Layout");
                break;
            default:
                break;
        }
    }
}
