/*
 * Drives a skinned zone layout window. It parents the server's secondary tabbed selection model
 * inside the window's content panel, mirrors that model's tabs in a combo box, and turns skin
 * actions into selection moves, help navigation or commands on the active zone. Setup finds
 * components by name and marks the controller initialized only when the content panel, the
 * selector and both navigation buttons exist; until then, tab changes and actions are ignored.
 * Each tab change rebuilds the selector, takes the zone at the same index from the preference
 * manager, and publishes that zone's state as skin state actions.
 */
package qnext.client.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinWindow;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

import qnext.client.dialog2.InstanceContentPane;
import qnext.client.server.QNextServer;
import qnext.client.zone.ZoneContext;
import qnext.gui.ZoneTabbedPane.TabChangeListener;

public class ZoneLayoutController implements ApplicationCallback,TabChangeListener {
    
    private static final String layoutName = "ZoneLayout";
    
    private QNextServer clientContext = null;
	private SkinWindow window;
    private InstanceComboBox zoneSelector = null;
    private InstanceQuery previousButton = null;
    private InstanceQuery nextButton = null;
    private InstancePanel contentPanel = null;
    private InstanceTextPane helpPane = null;
    /**
     * True only when setupComponents found the content panel, the zone selector and both buttons;
     * onTabChanged and parseAction do nothing while it is false.
     */
    private boolean initialized = false;
    /**
     * Set by updateZoneState on each tab change and may be null; parseAction sends zone commands
     * only to this zone.
     */
    private ZoneContext activeZone = null;    
    /**
     * Loaded only when a content panel is found, so it stays null otherwise.
     */
    public ImageIcon loadingIcon = null;
    private HelpNavigator helpNavigator = null;
    /**
     * Raised while onTabChanged refills the selector, so the selector's own action events are not
     * pushed back into the tab model.
     */
    private boolean suppressSelection = false;
    
    /**
     * Filled lazily by loadClass on first lookup, then reused as the type filter for
     * findComponent.
     */
    static Class instanceComboBoxClass,instancePanelClass,instanceTextPaneClass;    

    public ZoneLayoutController(
        QNextServer clientContext,
        SkinWindow window) {
        
        this.clientContext = clientContext;
        this.window = window;
        // Components must be found before onTabChanged runs, because it returns at once unless
        // setup succeeded; the call then fills the selector and publishes the zone state
        // immediately.
        this.initialized = setupComponents(window);
        onTabChanged();
    }
    
    public SkinWindow getWindow() {
        return window;
    }

    private boolean setupComponents(SkinWindow window) {
                            
        //  Set the Zone minimum size
        int width = clientContext.skin.resolveInteger("Content.Zone.Minimum.Width",320);
        int height = clientContext.skin.resolveInteger("Content.Zone.Minimum.Height",320);
        // Falls back to 320 by 320 when the skin defines no value.
        clientContext.getSecondarySelectionModel().setMinimumSize(width,height);
        
        //  Create a scroll pane that will be used for parenting the zone selection model
        InstanceScrollPane scrollPane = clientContext.skin.
            utility.createTemplateScrollPane("Default.ScrollPane",true);
        scrollPane.setViewportView(clientContext.getSecondarySelectionModel());
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        scrollPane.setFocusable(false);
        
        //  Determine whether the layout dialog includes a zone content panel which will
        //  be used for parenting.  If so, we add the zone selection model scrollpane to
        //  this container.  
        contentPanel = (InstancePanel) window.
            findComponent("ZONE.content",instancePanelClass == null ? instancePanelClass=loadClass("com.zalrelix.skin.InstancePanel") : instancePanelClass);
        if (contentPanel != null) {
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(scrollPane,BorderLayout.CENTER);
            
            //  Load in the ImageIcon we will use to give an indication of the text being loaded.
            loadingIcon = Skin.findImage("Image.Loading");            
        }
        
        
        //  Finds the help pane component in order to create a help navigator.
        helpPane = (InstanceTextPane) window.findComponent("ZONE.content.help",instanceTextPaneClass == null ? instanceTextPaneClass=loadClass("com.zalrelix.skin.InstanceTextPane") : instanceTextPaneClass);
        // Home, backward and forward controls, in the order HelpNavigator receives them; a control
        // the skin lacks is stored as whatever findComponent returns for it.
        InstanceQuery[] navigationQuery = new InstanceQuery[3];
        navigationQuery[0] = window.findComponent("ZONE.content.help.home");
        navigationQuery[1] = window.findComponent("ZONE.content.help.backward");
        navigationQuery[2] = window.findComponent("ZONE.content.help.forward");
        // Built whether or not helpPane was found; parseAction and updateZoneState then call it
        // without checking the pane.
        helpNavigator = new HelpNavigator(
                clientContext,
                helpPane,
                1,
                navigationQuery);                
        
        //  Finds the zone selector combo box and attach the needed action listener
        zoneSelector = (InstanceComboBox) window.findComponent("ZONE.zones",instanceComboBoxClass == null ? instanceComboBoxClass=loadClass("com.zalrelix.skin.InstanceComboBox") : instanceComboBoxClass);
        if (zoneSelector != null) {
            // Registers this object as the model's TabChangeListener, so the selector is kept in
            // sync only when a selector was found.
            clientContext.getSecondarySelectionModel().setChangeListener(this);
            zoneSelector.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent e) {
                    // The tab-count bound keeps the "No Zone Active" placeholder (index 0 with 0
                    // tabs) from being sent to the model.
                    if (!suppressSelection && 
                        zoneSelector.getSelectedIndex() < clientContext.getSecondarySelectionModel().getTabCount()) {
                        clientContext.getSecondarySelectionModel().setSelectedIndex(
                            zoneSelector.getSelectedIndex()); 
                    }                
                }
            });
        }
        
        //  Get the previous/next buttons
        previousButton = window.findComponent("ZONE.previous");
        nextButton = window.findComponent("ZONE.next");
        
        //  The content border for the 'current' TabPane is the content pane
        //  used by the zone layout dailog.        
        clientContext.getSecondarySelectionModel().setContentBorderInsets(
            new Insets(0,0,0,0));
            
        //  The setup did not fail if we could locate our key components by name.
        return  contentPanel != null &&
                zoneSelector != null &&
                previousButton != null &&
                nextButton != null;
    } 
    
    public boolean confirmZoneClose() {
                
        // Stays true unless the user cancels on a modified zone; an out-of-range index or a null
        // zone also returns true without closing anything.
        boolean save = true;
        // Used directly as a preference manager index, relying on onTabChanged filling the
        // selector from the tabs in the same order.
        int selectedZone = zoneSelector.getSelectedIndex();
        
        if (selectedZone < clientContext.getPreferenceManager().getZoneCount() &&
            selectedZone >= 0) {
                
            /*  Get the tab placement with the tabbedpane.  This index matches the index
                of the PreferenceManager for the next Zone created.  */
            ZoneContext zone = clientContext.getPreferenceManager().getZone(selectedZone);
                
            /*  If the zone closing is modified from the persisted format, ask the client
                to save the zone.  Then close the zone.  Otherwise, just close the zone. */    
            if (zone != null) {
            
                if (zone.isModified()) {
                    
                    // Choice 0 saves, 1 discards and 2 cancels; status is read after show returns
                    // and the dialog is disposed.
                    String[] choices = new String[3];
                    choices[0] = clientContext.skin.findStringTableEntry("alert.save");
                    choices[1] = clientContext.skin.findStringTableEntry("alert.discard"); 
                    choices[2] = clientContext.skin.findStringTableEntry("alert.cancel");
                    AlertDialog promptDialog = new AlertDialog(
                        clientContext,
                        clientContext.getOwnerFrame(),
                        clientContext.skin.findStringTableEntry("alert.do.you.wish.to.save"),
                        clientContext.skin.findStringTableEntry("alert.close.zone"),
                        choices,
                        0,
                        clientContext.skin.findIntegerTableEntry("PS.ZONE_LAYOUT_CLOSE.width",280),
                        clientContext.skin.findIntegerTableEntry("PS.ZONE_LAYOUT_CLOSE.height",60));
                    promptDialog.show();
                    promptDialog.dispose();
                    
                    /*  If the user did not cancel the zone being closed, proceed to close the
                        zone tab.  Otherwise, ignore the occurrence of the close.  */
                    if (promptDialog.status != 2) {
                        // For example, status 0 closes the zone and saves it, while status 1
                        // closes it without saving.
                        zone.setSaveOnClose(promptDialog.status == 0);
                        zone.close();
                    } else {
                        save = false;
                    }
                } else {
                    // An unmodified zone closes without saving and without a prompt.
                    zone.setSaveOnClose(false);
                    zone.close();
                }
            }
        }
        
        return save;
    }
    
    public boolean confirmAllZonesClose() {
        boolean openPreserved = true;
        int selectedZone = zoneSelector.getSelectedIndex();
        
        /*  We only continue to close the next (removed) zone 
            when not cancelling any of the close
            operations.  Unchanged zones won't cause the selected
            index to change, therefore, we must continue to call
            the confirm close until the zones have been exhausted.
            This is done by invoking confirmZoneClose, which will shift
            the next zone into the currently selected index.       */
        while (openPreserved) {
            if (selectedZone < clientContext.getPreferenceManager().getZoneCount() &&
                selectedZone >= 0) {
                    
                openPreserved = confirmZoneClose();
                selectedZone = zoneSelector.getSelectedIndex();
            } else {
                break;
            }
        }
        
        // False as soon as one prompt is cancelled, which leaves that zone and any after it open;
        // true once the selected index falls outside the range of zones.
        return openPreserved;
    }
    
    public void parseAction(InstanceQuery source, String[] parsedAction, int parseLength) {
        
        // parsedAction[2] holds the command and the first two tokens are not read here; a help
        // command also needs a fourth token naming home, backward or forward. Unknown commands
        // have no effect.
        if (parseLength > 2 && initialized) {
        
            if (parsedAction[2].equalsIgnoreCase("help")) {
                if (parseLength > 3) {
                    if (parsedAction[3].equalsIgnoreCase("home")) {
                        helpNavigator.home();
                    }
                    else if (parsedAction[3].equalsIgnoreCase("backward")) {
                        helpNavigator.backward();
                    }
                    else if (parsedAction[3].equalsIgnoreCase("forward")) {
                        helpNavigator.forward();
                    }
                }
            } else if (parsedAction[2].equalsIgnoreCase("previous")) {
                // The index passed is the current one minus or plus one, with no range check here;
                // at index 0, previous passes -1 to the model.
                clientContext.getSecondarySelectionModel().setSelectedIndex(
                    clientContext.getSecondarySelectionModel().getSelectedIndex()-1);
            } else if (parsedAction[2].equalsIgnoreCase("next")) {
                clientContext.getSecondarySelectionModel().setSelectedIndex(
                    clientContext.getSecondarySelectionModel().getSelectedIndex()+1);
            } else if (parsedAction[2].equalsIgnoreCase("close")) {
                // The result is not used, so a cancelled close simply leaves the zone open.
                confirmZoneClose();
            } else if (parsedAction[2].equalsIgnoreCase("save")) {
                // Zone commands act on the zone last given to updateZoneState and are dropped when
                // there is none.
                if (activeZone != null) {
                    activeZone.performAction(ZoneContext.ACTION_SAVE);
                }
            } else if (parsedAction[2].equalsIgnoreCase("revert")) {
                if (activeZone != null) {
                    activeZone.performAction(ZoneContext.ACTION_REVERT);
                }
            } else if (parsedAction[2].equalsIgnoreCase("remove")) {
                if (activeZone != null) {
                    activeZone.performAction(ZoneContext.ACTION_REMOVE);
                }
            } else if (parsedAction[2].equalsIgnoreCase("forward")) {
                if (activeZone != null) {
                    activeZone.performAction(ZoneContext.ACTION_FORWARD);
                }
            } else if (parsedAction[2].equalsIgnoreCase("backward")) {
                if (activeZone != null) {
                    activeZone.performAction(ZoneContext.ACTION_BACKWARD);
                }
            } else if (parsedAction[2].equalsIgnoreCase("hide")) {
                if (activeZone != null) {
                    activeZone.performAction(ZoneContext.ACTION_HIDE);
                }
            } else if (parsedAction[2].equalsIgnoreCase("show")) {
                if (activeZone != null) {
                    activeZone.performAction(ZoneContext.ACTION_SHOW);
                }
            } else if (parsedAction[2].equalsIgnoreCase("border")) {
                if (activeZone != null) {
                    activeZone.performAction(ZoneContext.ACTION_BORDER);
                }
            } else if (parsedAction[2].equalsIgnoreCase("grid")) {
                if (activeZone != null) {
                    activeZone.performAction(ZoneContext.ACTION_GRID);
                }
            } else if (parsedAction[2].equalsIgnoreCase("nongui")) {
                if (activeZone != null) {
                    activeZone.performAction(ZoneContext.ACTION_NONGUI);
                }
            } else if (parsedAction[2].equalsIgnoreCase("properties")) {
                if (activeZone != null) {
                    activeZone.performAction(ZoneContext.ACTION_PROPERTIES);
                }
            }
        }
    }

    public void updateZoneState(ZoneContext zone) {
    
        activeZone = zone;
        // A null zone means none is selected, which leaves every flag below false.
        boolean zoneActive = zone != null ? true : false;
        boolean zoneSelectionActive = false;
        boolean hiddenSelectionActive = false;
        boolean borderSelectionVisible = false;
        boolean hasProperty = false;
        InstanceContentPane selectedContent = null;
        
        if (zoneActive) { 
            int selectedCount = zone.getSelection().getSelectedCount();
            zoneSelectionActive = selectedCount > 0;
            hiddenSelectionActive = zone.getSelection().getHiddenCount() > 0;
            borderSelectionVisible = zone.isBorderVisible();
            // Properties are offered only when exactly one item is selected and its descriptor
            // reports properties.
            if (selectedCount == 1) {
                if (activeZone != null) {
                    selectedContent = activeZone.getSelectedContent();
                    if (selectedContent != null) {
                        hasProperty = selectedContent.getDescriptor().hasProperties();
                    }
                }
            }
        }
        
        // All six flags go to the skin on every call, even when unchanged; the title flag repeats
        // the border visibility.
        clientContext.skin.performStateAction("ZoneLayoutZoneActive="+zoneActive);
        clientContext.skin.performStateAction("ZoneLayoutSelectionActive="+zoneSelectionActive);
        clientContext.skin.performStateAction("ZoneLayoutHiddenActive="+hiddenSelectionActive);
        clientContext.skin.performStateAction("ZoneLayoutBorderVisible="+borderSelectionVisible);
        clientContext.skin.performStateAction("ZoneLayoutTitleVisible="+borderSelectionVisible);
        clientContext.skin.performStateAction("ZoneLayoutHasProperty="+hasProperty);
    
        if (zoneActive) {                        
            // The zone is activated after its flags are published; help then shows the selected
            // content's help class if it has one, otherwise topic 2.
            zone.activate();
            if (helpNavigator != null) {
                Class focusClass = selectedContent != null ? selectedContent.getDescriptor().getHelpClass() : null;
                if (focusClass != null) {
                    helpNavigator.showClassHelp(focusClass);
                } else {
                    helpNavigator.showTopic(2);
                }
            }
        } else {
            // With no zone, both service counts are reset to zero and help falls back to topic 1.
            clientContext.skin.performStateAction("ConfigurationServiceCount=0");
            clientContext.skin.performStateAction("ConfigurationVisibleServiceCount=0");
            
            if (helpNavigator != null) {
                helpNavigator.showTopic(1);
            }
        }
    }
    
    public void onTabChanged() {
        
        if (!initialized) return;
        
        int zoneCount = clientContext.getSecondarySelectionModel().getTabCount();
        // Clamps the model's index to the range -1 through zoneCount-1; for example, 3 tabs with
        // index 5 give 2, while 0 tabs give -1 whatever the index.
        int careZone = Math.max(-1,clientContext.getSecondarySelectionModel().getSelectedIndex());
        careZone = Math.min(careZone,zoneCount-1);
        // Raised before clearing, so the removals, additions and selection below do not reach the
        // tab model.
        suppressSelection = true;
        zoneSelector.removeAllItems();
        
        for (int i=0;i<zoneCount;i++) {
            zoneSelector.addItem(new LiveContentDialog.ZoneItem(
                clientContext.getSecondarySelectionModel().getTitleAt(i)));
        }
        zoneSelector.setSelectedIndex(careZone);
        suppressSelection = false;
        
        String title = "";
        int zoneIndex = 0;
        ZoneContext appliedZone = null;
        
        // A zone is looked up only when there is at least one tab and a valid index; otherwise
        // updateZoneState receives null.
        if (zoneCount != 0 && careZone >= 0) { 
            appliedZone = clientContext.getPreferenceManager().getZone(careZone);
        } else if (zoneCount == 0) {
            // Added after the guard is lowered; the listener's tab-count check still keeps this
            // item's index from reaching the model.
            zoneSelector.addItem("No Zone Active");
        }
        
        updateZoneState(appliedZone);
        
        zoneSelector.setEnabled(zoneCount > 0);
        // Previous and next are enabled only when there are two or more zones.
        nextButton.getBaseComponent().setEnabled(zoneCount > 1);    
        previousButton.getBaseComponent().setEnabled(zoneCount > 1);
    }
    
    /**
     * A missing class is rethrown as a NoClassDefFoundError with the original exception as its
     * cause, so callers need no checked-exception handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
        
    }
    
}
