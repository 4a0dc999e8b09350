/*
 * Offers the host services whose configuration is marked as a main service and records the chosen
 * one on the wizard. initialize filters the services, sorts them by name, and preselects the
 * wizard's current service or else the first row. Next validates the choice and clears primary
 * data when the service changed. It then hands control to that service's configuration pages from
 * index 0, falling back to ZoneSupportPane when the configuration shows none. The pane is also the
 * name comparator for its own sort.
 */
package qnext.wizard.newzone;

import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.services.api.ConfigurationAPI;

public class ZoneMainPane extends WizardPane implements Comparator
{
    /**
     * Stays null when the skin has no matching component.
     */
    private InstanceList mainList = null;
    private NewZoneWizard newZoneWizard;

    public ZoneMainPane(Wizard pane)
    {
        super(pane);
        newZoneWizard = (NewZoneWizard)pane;
    }
    
    // Initialize the current wizard pane.
    public void initialize()
    {
        parentWizard.setWizardPane("ZONE_WIZARD_2", this);
        parentWizard.setControlStates(true, false, true, false);

        mainList = (InstanceList)newZoneWizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("ZONE_WIZARD.main"), InstanceList.class);
        if(mainList != null)
        {
            mainList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            mainList.setCellRenderer(new MainCellRenderer());
            // Services without a configuration entry are skipped, as are configurations that are
            // not main services.
            Object entries[] = newZoneWizard.getApp().getHostServices().toArray();
            ArrayList services = new ArrayList();
            for(int i = 0; i < entries.length; i++)
            {
                PeerService service = (PeerService)entries[i];
                PeerConfiguration configuration = (PeerConfiguration)newZoneWizard.getApp().getHostConfigurations().get(service.getConfigurationIdentification());
                if(configuration != null)
                {
                    if(configuration.isMainService())
                    {
                        services.add(service);
                    }
                }
            }
            entries = services.toArray();
            // Sorted case-insensitively by service name through compare below.
            Arrays.sort(entries, this);
            mainList.setListData(entries);
            if(mainList.getModel().getSize() > 0)
            {
                PeerService service = newZoneWizard.getService();
                if(service == null)
                {
                    mainList.setSelectedIndex(0);
                }
                else
                {
                    // Re-selects the service chosen on an earlier visit; the true flag also
                    // scrolls it into view.
                    mainList.setSelectedValue(service, true);
                }
            }
            mainList.requestFocusInWindow();
        }
    }

    // Validate that a main is selected.
    private boolean validateSelection()
    {
        if(mainList != null)
        {
            Object selected = mainList.getSelectedValue();
            if(selected != null)
            {
                if(newZoneWizard.getService() != null)
                {
                    // Services are matched by identification, not by reference; a different choice
                    // drops the data gathered for the previous service.
                    if(!newZoneWizard.getService().getIdentification().equals(((PeerService)selected).getIdentification()))
                    {
                        // If the new service type is different than the current, then clear the primary data.
                        newZoneWizard.clearPrimaryData();
                    }
                }
                newZoneWizard.setService((PeerService)selected);
                return true;
            }
        }
        return false;
    }

    // Deactivate the current wizard pane.
    public void deactivate()
    {
        // Empties the list so the next visit starts from a fresh setListData.
        mainList.setListData(new Object[0]);
    }

    // Process the behavior for the Next button.
    public void processNext()
    {
        if(validateSelection())
        {
            // Reads the configuration the same way initialize did; the selected service only
            // appeared in the list because this lookup found a main-service entry for it.
            PeerConfiguration configuration = (PeerConfiguration)newZoneWizard.getApp().getHostConfigurations().get(newZoneWizard.getService().getConfigurationIdentification());
            configuration.setAPI(new ConfigurationAPI(newZoneWizard.getApp()));
            // Resets the wizard's index before the configuration pages run;
            // ZoneSupportPane.processBack does the same when returning here.
            newZoneWizard.setCurrentIndex(0);
            // A false return means the configuration shows no pages of its own, so the support
            // pane opens directly.
            if(!configuration.showWizardConfiguration(parentWizard, newZoneWizard))
            {
                new ZoneSupportPane(parentWizard).initialize();
            }
        }
        else
        {
            parentWizard.setError(parentWizard.skin.findStringTableEntry("wizard.newzone.mainreqd"));
            mainList.requestFocusInWindow();
        }
    }

    // Compare the two entries.
    public int compare(Object first, Object second)
    {
        // Non-service values compare equal; the sorted array holds only PeerService objects.
        if(first instanceof PeerService && second instanceof PeerService)
        {
            PeerService firstService = (PeerService)first;
            PeerService secondService = (PeerService)second;
            return firstService.getName().compareToIgnoreCase(secondService.getName());
        }
        else
        {
            return 0;
        }
    }

    //
    // Cell renderer for the main entries.
    //
    private class MainCellRenderer extends DefaultListCellRenderer
    {
        /**
         * The default renderer sets the text from the service's toString; only the configuration
         * icon is added here.
         */
        public Component getListCellRendererComponent(final JList list, Object value, final int index, final boolean selected, final boolean expanded)
        {
            // Create an entry option with label and icon.
            JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, selected, expanded);
            if(value instanceof PeerService)
            {
                label.setIcon(((PeerService)value).getConfigurationIcon());
            }
            return label;
        }
    }
}
