/*
 * Lists the host services whose configuration marks them as supporting services, and lets the user
 * switch each one on or off for the zone. Each SupportEntry starts checked when the wizard already
 * contains its service. A click inside a row, or a space key on the anchor row, flips the entry
 * through toggleSupport, which updates the wizard's service set and clears its service data. Next
 * lets the wizard step forward through services from index 0 and opens ZoneDescriptionPane when
 * that returns false. Back reruns the main service's configuration pages, falling back to
 * ZoneMainPane.
 */
package qnext.wizard.newzone;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.services.api.ConfigurationAPI;
import qnext.services.api.SkinAPI;

public class ZoneSupportPane extends WizardPane implements Comparator
{
    private NewZoneWizard newZoneWizard;

    private InstanceList supportList = null;
    /**
     * Used by the renderer to build its template check box.
     */
    private SkinAPI skinApi = null;
    
    public ZoneSupportPane(Wizard pane)
    {
        super(pane);
        this.newZoneWizard = (NewZoneWizard)pane;
        skinApi = new SkinAPI(newZoneWizard.getApp());
    }

    // Initialize the current wizard pane.
    public void initialize()
    {
        parentWizard.setWizardPane("ZONE_WIZARD_3", this);
        parentWizard.setControlStates(true, true, true, false);

        supportList = (InstanceList)newZoneWizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("ZONE_WIZARD.support"), InstanceList.class);
        if(supportList != null)
        {
            Object entries[] = newZoneWizard.getApp().getHostServices().toArray();
            ArrayList services = new ArrayList();
            for(int i = 0; i < entries.length; i++)
            {
                PeerService service = (PeerService)entries[i];
                // Services without a configuration, or whose configuration is not a supporting
                // service, are left out.
                PeerConfiguration configuration = (PeerConfiguration)newZoneWizard.getApp().getHostConfigurations().get(service.getConfigurationIdentification());
                if(configuration != null)
                {
                    if(configuration.isSupportingService())
                    {
                        // Each entry reads its checked state from the wizard when created, so
                        // revisiting the pane keeps earlier choices.
                        services.add(new SupportEntry(service));
                    }
                }
            }
            entries = services.toArray();
            // Sorted case-insensitively by service name through compare below.
            Arrays.sort(entries, this);
            supportList.setCellRenderer(new SupportCellRenderer());
            supportList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            supportList.setListData(entries);
            // On an empty list this selects nothing.
            supportList.setSelectedIndex(0);
            supportList.addMouseListener(new SupportClickListener());
            supportList.addKeyListener(new SupportKeyListener());
            supportList.requestFocusInWindow();
        }
    }

    // Deactivate the current wizard pane.
    public void deactivate()
    {
        // Drops all rows; a new pane rebuilds them in initialize.
        supportList.setListData(new Object[0]);
    }

    // Process the behavior for the Back button.
    public void processBack()
    {
        // Repeats ZoneMainPane.processNext, so Back lands on the main service's configuration
        // pages from index 0, or on ZoneMainPane when they show none.
        PeerConfiguration configuration = (PeerConfiguration)newZoneWizard.getApp().getHostConfigurations().get(newZoneWizard.getService().getConfigurationIdentification());
        configuration.setAPI(new ConfigurationAPI(newZoneWizard.getApp()));
        newZoneWizard.setCurrentIndex(0);
        if(!configuration.showWizardConfiguration(parentWizard, newZoneWizard))
        {
            new ZoneMainPane(parentWizard).initialize();
        }
    }

    // Process the behavior for the Next button.
    public void processNext()
    {
        // Starts at service index 0 and steps by 1; ZoneDescriptionPane.processBack walks the same
        // services from the last index with step -1.
        if(!newZoneWizard.navigateServices(0, 1))
        {
            new ZoneDescriptionPane(parentWizard).initialize();
        }
    }

    // Compare the two entries.
    public int compare(Object first, Object second)
    {
        // Non-entry values compare equal; the sorted array holds only SupportEntry objects.
        if(first instanceof SupportEntry && second instanceof SupportEntry)
        {
            SupportEntry firstEntry = (SupportEntry)first;
            SupportEntry secondEntry = (SupportEntry)second;
            return firstEntry.service.getName().compareToIgnoreCase(secondEntry.service.getName());
        }
        else
        {
            return 0;
        }
    }

    // Toggles the support entry for the index.
    private void toggleSupport(int index)
    {
        if(index >= 0)
        {
            // The cast relies on every row of this list being a SupportEntry.
            SupportEntry entry = (SupportEntry)supportList.getModel().getElementAt(index);
            if(entry != null)
            {
                if(entry.enabled)
                {
                    // The wizard's service set changes first, then the row flag is flipped to
                    // match it.
                    newZoneWizard.removeService(entry.service);
                }
                else
                {
                    newZoneWizard.addService(entry.service);
                }
                entry.enabled = !entry.enabled;
                supportList.repaint();
                // Any toggle, on or off, discards the service data collected so far.
                newZoneWizard.clearServiceData();
            }
        }
    }

    //
    // This class wraps the services that are supported by this configuration wizard.
    //
    private class SupportEntry
    {
        /**
         * Checked state shown by the renderer, kept in step with the wizard's set by
         * toggleSupport.
         */
        private boolean enabled;
        private PeerService service;

        public SupportEntry(PeerService service)
        {
            this.service = service;
            this.enabled = newZoneWizard.containsService(service);
        }
    }

    //
    // Cell renderer for the support entries.
    //
    private class SupportCellRenderer extends DefaultListCellRenderer
    {
        /**
         * Shared by all rows and built on the first call; every row goes through this panel, so
         * the label is added only once.
         */
        private JPanel outerPanel = null;
        private JPanel contentPanel = null;
        private InstanceCheckBox checkBox = null;

        public Component getListCellRendererComponent(final JList list, Object value, final int index, final boolean selected, final boolean expanded)
        {
            // Create an entry option with label and icon.
            SupportEntry entry = (SupportEntry)value;
            // The text comes from the service and the icon from its configuration.
            JLabel label = (JLabel)super.getListCellRendererComponent(list, entry.service, index, selected, expanded);
            label.setIcon(entry.service.getConfigurationIcon());
            if(outerPanel == null)
            {                
                outerPanel = new JPanel(new BorderLayout());
                contentPanel = new JPanel(new BorderLayout());
                outerPanel.add(contentPanel, BorderLayout.CENTER);
                checkBox = skinApi.getUtility().createTemplateCheckBox();
                contentPanel.setOpaque(false);
                checkBox.setOpaque(false);
                outerPanel.setOpaque(true);
                contentPanel.add(checkBox, BorderLayout.WEST);
                contentPanel.add(label, BorderLayout.CENTER);
            }
            checkBox.setSelected(entry.enabled);
            // Row background and border move to the outer panel so selection and focus styling
            // cover the check box; the label's border is cleared so it is not drawn twice.
            outerPanel.setBackground(label.getBackground());
            outerPanel.setBorder(label.getBorder());
            label.setBorder(null);
            return outerPanel;
        }
    }

    //
    // This mouse listener finds out which support entry is selected.
    //
    private class SupportClickListener extends MouseAdapter
    {
        public void mouseClicked(final MouseEvent event)
        {
            int index = supportList.locationToIndex(event.getPoint());
            // Clicks outside the nearest row's bounds, such as below the last row, are ignored.
            if(index >= 0 && supportList.getCellBounds(index, index).contains(event.getPoint()))
            {
                toggleSupport(index);
            }
        }
    }

    //
    // This key listener finds out which support entry has changed.
    //
    private class SupportKeyListener extends KeyAdapter
    {
        public void keyTyped(final KeyEvent event)
        {
            if(event.getKeyChar() == ' ')
            {
                // Space toggles the anchor row; a negative anchor means there is no row, and
                // nothing happens.
                int index = supportList.getAnchorSelectionIndex();
                Object value = index >= 0 ? supportList.getModel().getElementAt(index) : null;
                if(value != null)
                {
                    supportList.setSelectedValue(value, true);
                    toggleSupport(index);
                }
            }
        }
    }
}
