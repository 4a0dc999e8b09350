/*
 * Builds the live content window out of skin components looked up by name, and keeps a zone combo
 * box, the previous/next buttons, a URL field and a search field in step with the shared zone
 * selection model, whose tabs hold the active zones. The constructor runs initialize, which wires
 * up the listeners and records in ready whether every required component was found. Tab changes,
 * failed URL resolutions and thrown open errors all lead to refresh, which runs a RefreshTask on
 * the event dispatch thread. That task compares the model against the cached lastTabCount,
 * lastSelectedIndex and currentPanel, and rebuilds the combo box while updatingZones is set. Skin
 * button queries reach parseAction, which turns their tokens into navigation, help, close and
 * popup actions.
 */
package qnext.client.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.StatusControl;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import qnext.client.htmlview.HtmlPane;
import qnext.client.implement.LiveZonePanel;
import qnext.client.server.PopupMenuHelper;
import qnext.client.server.QNextServer;
import qnext.client.url.QNURL;
import qnext.client.url.URLResolver;
import qnext.client.zone.ZoneContext;
import qnext.gui.ZoneTabbedPane;
import qnext.services.extension.ExtensionMenuBuilder;

/**
 * This dialog manages the live content window. It shows each active zone as a
 * tab of the zone selection model and provides zone navigation, search and URL entry.
 */

public final class LiveContentDialog 
    implements ApplicationCallback, ZoneTabbedPane.TabChangeListener,
               URLResolver.ResolveCallback, ActionListener
{
    private static final String   contentName = "LiveContent";

    private QNextServer      context = null;
    private InstancePanel         advertisementPanel = null;
    private InstanceComboBox        zoneCombo = null;
    private InstanceQuery         previousButton = null;
    private InstanceQuery         nextButton = null;
    private InstancePanel         contentPanel = null;
    private InstanceTextField        urlField = null;
    private InstanceLabel         statusLabel = null;
    private InstanceTextField        searchField = null;
    private InstanceTextPane        helpPane = null;
    private StatusControl   statusControl = null;
    /**
     * Set only by the constructor from the result of initialize; while false, parseAction and
     * every RefreshTask return without doing anything.
     */
    private boolean         ready = false;
    /**
     * Starts at -1 so the first RefreshTask always counts as a change, since a real tab count is
     * never negative.
     */
    private int             lastTabCount = -1;
    private int             lastSelectedIndex = -1;
    /**
     * The zone panel of the selected tab as of the last refresh; onZoneChanged compares against it
     * to decide whether the help navigator cares.
     */
    private LiveZonePanel          currentPanel = null;
    private LiveContentDialog       self = this;
    private HelpNavigator   helpNavigator = null;
    /**
     * True only while RefreshTask rebuilds the combo box, so the combo's own action events are not
     * sent back into the zone selection model mid-rebuild.
     */
    private boolean         updatingZones = false;
    private SkinWindow  window;

    /**
     * Combo box entry whose toString is the tab title, which is what the combo displays and what
     * createPopupMenu reads back as menu text.
     */
    protected static class ZoneItem 
    {
        String    title;
        
        public ZoneItem(String title)
        {
            this.title = title;
        }
        
        public String toString()
        {
            return title;
        }
    }

    /**
     * The window must already hold the named skin components, because initialize looks them up
     * once here and never again.
     */
    public LiveContentDialog(QNextServer context, SkinWindow window)
    {
        this.context = context;
        this.window = window;
     
        ready = initialize(window);
    }
    
    public SkinWindow getWindow()
    {
        return window;
    }
    
    public void onStateChanged(QNURL url, int state)
    {
    }
    
    public void onResolved(QNURL url)
    {
    }
    
    /**
     * A forced refresh first puts the URL field back to the selected zone's URL, then the skin's
     * error text is shown with %1 replaced by the URL's UID and %2 by its zone.
     */
    public void onFailed(QNURL url, int code)
    {
        refresh(true);
    
        showTimedStatus(Toolbox.replaceAll(Toolbox.replaceAll(context.skin.findStringTableEntry("live.error.connecting"), "%1", Integer.toString(url.getUID())), "%2", url.getZone()));
    }
    
    /**
     * Resolution reports back through onStateChanged, onResolved or onFailed on this object; an
     * exception thrown straight away is handled like a failure, by a forced refresh and the
     * exception message as timed status.
     */
    public void openUrl(String url)
    {
        try
        {
            context.urlHandler.startResolve(url, this);
        }
        
        catch(Exception e)
        {
            refresh(true);
            
            showTimedStatus(e.getMessage());
        }
    }
    
    /**
     * Returns true only when the advertisement panel, content panel, URL field, zone combo and
     * both arrow buttons exist. The help pane, status label and search field are optional, and
     * code that uses them checks for null.
     */
    private boolean initialize(SkinWindow window)
    {
        // Both minimums fall back to 320 when the skin defines no value.
        int minimumWidth = context.skin.resolveInteger("Content.Live.Minimum.Width", 320);
        int minimumHeight = context.skin.resolveInteger("Content.Live.Minimum.Height", 320);
        
        context.getZoneSelectionModel().setMinimumSize(minimumWidth, minimumHeight);
        
        InstanceScrollPane scrollPane = context.skin.utility.createTemplateScrollPane("Default.ScrollPane", true);
        
        // Place the zone selection model into the scroll pane.
        scrollPane.setViewportView(context.getZoneSelectionModel());
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        scrollPane.setFocusable(false);
        
        advertisementPanel = (InstancePanel) window.findComponent("LIVE.advertisement", panelClass == null ? (panelClass = classForName("com.zalrelix.skin.InstancePanel")) : panelClass);
        
        if (advertisementPanel != null)
        {
            // The same HTML pane is also handed to the server layer as its advertisement callback,
            // so content pushed there shows in this panel.
            HtmlPane htmlPane = new HtmlPane(context, context.serverNotifier.getUrl("URLSA"), context.serverNotifier.getUrl("URLQN"));
            
            advertisementPanel.setLayout(new BorderLayout());
            advertisementPanel.add(htmlPane, BorderLayout.CENTER);
            
            context.serverLayer.setAdvertisementCallback(htmlPane);
        }
        
        helpPane = (InstanceTextPane) window.findComponent("LIVE.content.help", textPaneClass == null ? (textPaneClass = classForName("com.zalrelix.skin.InstanceTextPane")) : textPaneClass);
        
        // The order home, backward, forward is the order handed to HelpNavigator, matching the
        // help sub-actions parseAction forwards to it.
        InstanceQuery[] queryList = new InstanceQuery[3];
        
        queryList[0] = window.findComponent("LIVE.content.help.home");
        queryList[1] = window.findComponent("LIVE.content.help.backward");
        queryList[2] = window.findComponent("LIVE.content.help.forward");
        
        helpNavigator = new HelpNavigator(context, helpPane, 0, queryList);

        contentPanel = (InstancePanel) window.findComponent("LIVE.content", panelClass == null ? (panelClass = classForName("com.zalrelix.skin.InstancePanel")) : panelClass);

        if (contentPanel != null)
        {
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(scrollPane, BorderLayout.CENTER);
        }
        
        zoneCombo = (InstanceComboBox) window.findComponent("LIVE.zones", comboBoxClass == null ? (comboBoxClass = classForName("com.zalrelix.skin.InstanceComboBox")) : comboBoxClass);
        
        // Registering this object as the model's change listener is what routes tab changes to
        // onTabChanged and so to refresh(false).
        if (zoneCombo != null)
        {
            context.getZoneSelectionModel().setChangeListener(this);
            
            zoneCombo.addActionListener(new ActionListener()
            {
                // The index check skips the placeholder entry: with no tabs the combo holds only
                // the "no zone" text at index 0, and since 0 is not less than a tab count of 0,
                // nothing is forwarded.
                public void actionPerformed(ActionEvent event)
                {
                    // Ignore selection changes made while the combo box is being rebuilt.
                    if (updatingZones == false && zoneCombo.getSelectedIndex() < context.getZoneSelectionModel().getTabCount())
                    {
                        // Forward the selection along.
                        context.getZoneSelectionModel().setSelectedIndex(zoneCombo.getSelectedIndex());
                    }
                }
            });
        }
        
        statusLabel = (InstanceLabel) window.findComponent("LIVE.status", labelClass == null ? (labelClass = classForName("com.zalrelix.skin.InstanceLabel")) : labelClass);

        if (statusLabel != null)
        {
            // Identity 2 is registered as "error" with a skin colour, dark red (128, 0, 0) by
            // default; showTimedStatus always posts under identity 2.
            statusControl = new StatusControl(statusLabel);

            Color errorColor = context.skin.resolveColor("ControlPanel.Status.Error.Color", new Color(128, 0, 0));

            statusControl.registerIdentity(2, "error", errorColor);
        }

        previousButton = window.findComponent("LIVE.previous");
        nextButton = window.findComponent("LIVE.next");
        
        
        searchField = (InstanceTextField) window.findComponent("LIVE.search", textFieldClass == null ? (textFieldClass = classForName("com.zalrelix.skin.InstanceTextField")) : textFieldClass);
        
        if (searchField != null)
        {
            // Enter in the search field sends the trimmed text to the zone selected in the combo
            // box, which mirrors the model's selected tab.
            searchField.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    String text = searchField.getText().trim();
                    
                    // Blank or whitespace-only text sends nothing but still clears the field
                    // below.
                    if (text.length() > 0)
                    {
                        // See if there's a zone selected.
                        int zoneIndex = zoneCombo.getSelectedIndex();
                        
                        if (zoneIndex >= 0 && context.getZoneChangeListener().getZoneCount() > 0)
                        {
                            // Get the zone panel.
                            LiveZonePanel zonePanel = context.getZoneChangeListener().getZonePanel(zoneIndex);
                            
                            if (zonePanel != null)
                            {
                                // Pass the search request to the zone panel.
                                Hashtable dataTable = new Hashtable();
                                    
                                // The zone panel receives the query as a table with the single key
                                // "search".
                                dataTable.put("search", text);
                                
                                ExtensionMenuBuilder.sendRequest(zonePanel, dataTable);
                            }
                        }
                        
                    }

                    // The field is cleared after every Enter, whether or not a zone received the
                    // request.
                    searchField.setText("");
                }
            });
        }
        
        urlField = (InstanceTextField) window.findComponent("LIVE.url", textFieldClass == null ? (textFieldClass = classForName("com.zalrelix.skin.InstanceTextField")) : textFieldClass);

        if (urlField != null)
        {
            // Only the initial text; every refresh replaces it with the selected zone's URL or an
            // empty string.
            urlField.setText("qn://");
            
            urlField.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    // The typed text is param-decoded before openUrl hands it to the resolver.
                    openUrl(QNURL.paramDecode(urlField.getText()));
                }
            });
        }
        
        context.getZoneSelectionModel().setContentBorderInsets(new Insets(0, 0, 0, 0));

        // Check for required components.
        return advertisementPanel != null && contentPanel != null && urlField != null && zoneCombo != null && previousButton != null && nextButton != null;
    }
    
    /**
     * Changes in zones other than the displayed one are ignored here; the help navigator picks
     * those up when a refresh makes that zone current.
     */
    public void onZoneChanged(ZoneContext zoneContext)
    {
        // See if it's the current zone panel.
        if (zoneContext == currentPanel)
        {
            // Have the help navigator update itself for this panel.
            helpNavigator.setZone(zoneContext);
        }
    }
    
    /**
     * Tokens from index 2 on carry the action, compared without regard to case. For example, four
     * tokens whose third is "help" and fourth is "forward" call goForward. Queries with fewer than
     * three tokens, or any query before ready, are ignored.
     */
    public void parseAction(InstanceQuery query, String[] queryTokens, int tokenCount)
    {
        // Only handle queries that carry an action token, and only once ready.
        if (tokenCount > 2 && ready == true)
        {
            // Now see which ones we ought to support (only one at a time).
            if (queryTokens[2].equalsIgnoreCase("home"))
            {
                // Display the defined welcome page, queried from the skin.
                context.getLiveHttpWrapper().setURL(context, context.serverNotifier.getUrl("URLWL"), context.skin.findStringTableEntry("http.live.welcome.url"), context.skin.findStringTableEntry("http.live.welcome.name"), true);
            }
            
            else if (queryTokens[2].equalsIgnoreCase("list"))
            {
                // Show the zone popup for this particular button.
                PopupMenuHelper.attachPopupMenu(context, query, 1);
            }

            else if (queryTokens[2].equalsIgnoreCase("favorites") || queryTokens[2].equalsIgnoreCase("history"))
            {
                // Not handled.
            }
            
            else if (queryTokens[2].equalsIgnoreCase("help"))
            {
                // For sending to the navigator.
                if (tokenCount > 3)
                {
                    // Any other help sub-action, or a help query with only three tokens, does
                    // nothing.
                    if (queryTokens[3].equalsIgnoreCase("home"))
                    {
                        helpNavigator.goHome();
                    }
                    
                    else if (queryTokens[3].equalsIgnoreCase("backward"))
                    {
                        helpNavigator.goBackward();
                    }

                    else if (queryTokens[3].equalsIgnoreCase("forward"))
                    {
                        helpNavigator.goForward();
                    }
                }
            }
            
            else if (queryTokens[2].equalsIgnoreCase("previous"))
            {
                // Move to the previous zone.
                context.getZoneSelectionModel().setSelectedIndex(context.getZoneSelectionModel().getSelectedIndex() - 1);
            }
            
            else if (queryTokens[2].equalsIgnoreCase("next"))
            {
                // Move to the next zone.
                context.getZoneSelectionModel().setSelectedIndex(context.getZoneSelectionModel().getSelectedIndex() + 1);
            }
            
            else if (queryTokens[2].equalsIgnoreCase("close"))
            {
                // See if there's a zone selected.
                int zoneIndex = zoneCombo.getSelectedIndex();
                
                // The zone to close is taken from the combo box selection, which RefreshTask keeps
                // equal to the model's clamped selected tab.
                if (zoneIndex >= 0 && context.getZoneChangeListener().getZoneCount() > 0)
                {
                    // Get the zone panel.
                    LiveZonePanel zonePanel = context.getZoneChangeListener().getZonePanel(zoneIndex);
                    
                    if (zonePanel != null)
                    {
                        // Now disconnect this panel.
                        context.getZoneChangeListener().closeZone(zonePanel);
                    }
                }
            }
        }
    }
    
    /**
     * The plain status is cleared first so that only the timed error message is left showing;
     * without a status label this does nothing.
     */
    public void showTimedStatus(String message)
    {
        if (statusControl != null)
        {
            statusControl.setStatus("");
            statusControl.setTimedStatus(2, message);
        }
    }
    
    public void showStatus(String message)
    {
        if (statusControl != null)
        {
            statusControl.setStatus(message);
        }
    }
    
    /**
     * Menu items built by createPopupMenu carry their position as the item ID, so the ID read back
     * here is the tab index to select.
     */
    public void actionPerformed(ActionEvent event)
    {
        // Go to the zone with this index.
        int zoneIndex = context.skin.skinMenu.getMenuItemID((InstanceMenuItem) event.getSource());
        
        context.getZoneSelectionModel().setSelectedIndex(zoneIndex);
    }
    
    public SkinPopupMenu getPopupMenu() { return createPopupMenu(); }

    /**
     * Builds one menu item per combo box entry, using the entry text and its index as the ID, and
     * returns null when the combo is empty.
     */
    public SkinPopupMenu createPopupMenu()
    {
        // Get a new popup menu.
        SkinPopupMenu popupMenu = new SkinPopupMenu();
        
        context.skin.skinMenu.initializePopup(popupMenu);
        
        int itemCount = zoneCombo.getItemCount();
        
        for (int i = 0; i < itemCount; i++)
        {
            // The zone index serves as the menu item ID.
            context.skin.skinMenu.constructMenuItem(null, zoneCombo.getItemAt(i).toString(), this, popupMenu, i);
        }
        
        return itemCount == 0 ? null : popupMenu;
    }
    
    /**
     * Brings the combo box, URL field, buttons and skin state into line with the zone selection
     * model. It must run on the event dispatch thread, which refresh arranges.
     */
    private class RefreshTask implements Runnable
    {
        private boolean       force;
        
        public RefreshTask(boolean value)
        {
            force = value;
        }
        
        public void run()
        {
            // Don't respond if not ready.
            if (ready == false)
            {
                return;
            }

            int tabCount = context.getZoneSelectionModel().getTabCount();
            // Clamps the selection to -1 through tabCount - 1: a selection of 5 with 3 tabs gives
            // 2, and any selection with 0 tabs gives -1.
            int tabIndex = Math.min(Math.max(-1, context.getZoneSelectionModel().getSelectedIndex()), tabCount - 1);
            
            LiveZonePanel zonePanel = null;
            
            if (tabIndex >= 0) 
            {
                zonePanel = context.getZoneChangeListener().getZonePanel(tabIndex);
            }
            
            boolean forceUpdate = false;
            
            // Any difference from the last refresh marks the update as a change. With no
            // difference, only a forced task goes on, and it then skips the state actions and help
            // update at the end.
            if (tabIndex != lastSelectedIndex || tabCount != lastTabCount || zonePanel != currentPanel)
            {
                // At least one of the items changed, therefore we update the combo box.
                forceUpdate = true;
            }
            
            else
            {
                // But only if forced.
                if (force == false)
                {
                    return;
                }
            }
            
            // The combo box is emptied and refilled from the tab titles under this flag, and the
            // clamped index is selected; -1 leaves nothing selected.
            updatingZones = true;
            
            // Get rid of the current items.
            zoneCombo.removeAllItems();
            
            // Add an item for each tab.
            for (int i = 0; i < tabCount; i++)
            {
                zoneCombo.addItem(new ZoneItem(context.getZoneSelectionModel().getTitleAt(i)));
            }
            
            zoneCombo.setSelectedIndex(tabIndex);
            updatingZones = false;
            
            context.skin.findStringTableEntry("live.content");
            String url = "";

            boolean idEnabled = false;
            boolean searchEnabled = false;
            
            // URL, voice and search flags come from the selected zone panel only. Otherwise they
            // stay empty and false, and the "no zone" placeholder is added only when there are no
            // tabs at all.
            if (tabCount != 0 && tabIndex >= 0)
            {
                if (zonePanel != null)
                {
                    ExtensionMenuBuilder.update(zonePanel);
                    
                    url = ExtensionMenuBuilder.getUrl(zonePanel);
                    
                    idEnabled = ExtensionMenuBuilder.isVoiceEnabled(zonePanel);
                    
                    searchEnabled = ExtensionMenuBuilder.isSearchEnabled(zonePanel);
                }
            }
            
            else
            {
                if (tabCount == 0)
                {
                    zoneCombo.addItem(context.skin.findStringTableEntry("live.no.zone.active"));
                }
            }
            
            urlField.setText(url);
            zoneCombo.setEnabled(tabCount > 0);
            // Previous and next are enabled only when there are at least two tabs to move between.
            nextButton.getBaseComponent().setEnabled(tabCount > 1);
            previousButton.getBaseComponent().setEnabled(tabCount > 1);
            
            if (searchField != null)
            {
                searchField.getBaseComponent().setEnabled(searchEnabled);
            }
            
            // These cached values are what the next RefreshTask compares against to detect a
            // change.
            lastTabCount = tabCount;
            lastSelectedIndex = tabIndex;
            currentPanel = zonePanel;
            
            // Skin state actions are sent as name=value strings and the help navigator is
            // retargeted only on a real change, not on a forced refresh of unchanged state.
            if (forceUpdate == true)
            {
                // Update each of the matching components.
                context.skin.performStateAction("LiveContentSearchEnabled=" + searchEnabled);
                context.skin.performStateAction("LiveContentVoiceEnabled=" + idEnabled);
                context.skin.performStateAction("LiveContentActive=" + (tabCount > 0));

                // Update the help navigator.
                helpNavigator.setZone(zonePanel);
            }
        }
    }
    
    /**
     * Runs the task at once on the event dispatch thread, otherwise queues it there. An exception
     * thrown while running or queuing it is dropped in this method.
     */
    public void refresh(boolean forceUpdate)
    {
        RefreshTask refreshTask = new RefreshTask(forceUpdate);
        
        try
        {
            if (EventQueue.isDispatchThread() == true)
            {
                refreshTask.run();
            }
            
            else
            {
                EventQueue.invokeLater(refreshTask);
            }
        }
        
        catch(Exception e)
        {
        }
    }
    
    /**
     * Not forced, so repeated tab notifications with the same count, selection and panel end
     * before touching the components.
     */
    public void onTabChanged()
    {
        refresh(false);
    }
    
    /**
     * After each close, the loop re-reads the combo box selection, and it stops once nothing is
     * selected or the listener reports no zones.
     */
    public void closeAllZones()
    {
        int zoneIndex = zoneCombo.getSelectedIndex();
        
        for (; zoneIndex >= 0 && context.getZoneChangeListener().getZoneCount() > 0; zoneIndex = zoneCombo.getSelectedIndex())
        {
            // Get the zone panel.
            LiveZonePanel zonePanel = context.getZoneChangeListener().getZonePanel(zoneIndex);
            
            if (zonePanel != null)
            {
                // Now disconnect this panel.
                context.getZoneChangeListener().closeZone(zonePanel);
            }
        }
    }

    // Lazily resolved class references.
    static Class comboBoxClass;
    /**
     * Class objects are filled on first use by the conditional expressions in initialize and then
     * reused by every later lookup.
     */
    static Class labelClass;
    static Class panelClass;
    static Class textFieldClass;
    static Class textPaneClass;

    // Utility.
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        
        catch (ClassNotFoundException e)
        {
            // A missing class is rethrown as NoClassDefFoundError, an unchecked Error, with the
            // original lookup failure kept as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
