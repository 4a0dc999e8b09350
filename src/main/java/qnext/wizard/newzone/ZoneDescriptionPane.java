/*
 * Collects the zone's name and description on the fourth page and guards the step to the sharing
 * page. initialize loads both fields from the values stored on the wizard. Next sanitizes and
 * checks the name, then stores the description and opens ZoneSharePane. Back stores both raw
 * values, then either lets the wizard step backward through the selected services or falls back to
 * ZoneSupportPane. Both fields come from a skin lookup and may be null, so each use is guarded.
 */
package qnext.wizard.newzone;

import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import qnext.gui.ZoneTree;

public class ZoneDescriptionPane extends WizardPane
{
    /**
     * Same object as parentWizard, kept under its concrete type.
     */
    private NewZoneWizard wizard;

    private InstanceTextPane descriptionPane = null;
    private InstanceTextField nameField = null;
    
    public ZoneDescriptionPane(Wizard pane)
    {
        super(pane);
        this.wizard = (NewZoneWizard)pane;
    }

    // Initialize the current wizard pane.
    public void initialize()
    {
        parentWizard.setWizardPane("ZONE_WIZARD_4", this);
        parentWizard.setControlStates(true, true, true, false);

        // Either lookup can return null when the skin lacks that component; later steps then skip
        // the field.
        descriptionPane = (InstanceTextPane)wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("ZONE_WIZARD.description"), InstanceTextPane.class);
        nameField = (InstanceTextField)wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("ZONE_WIZARD.name"), InstanceTextField.class);
        if(nameField != null)
        {
            nameField.setText(wizard.getZoneName());
            nameField.requestFocusInWindow();
        }        
        if(descriptionPane != null)
        {
            descriptionPane.setText(wizard.getZoneDescription());
        }
    }

    // Validate that a unique zone name is entered.
    private boolean validateName()
    {
        if(nameField != null)
        {
            NewZoneWizard zoneWizard = (NewZoneWizard)parentWizard;
            // The sanitized form is what gets checked and stored, so the saved name can differ
            // from the field's raw text.
            String name = ZoneTree.sanitizeName(nameField.getText());
            if(name.length() <= 0)
            {
                parentWizard.setError(parentWizard.skin.findStringTableEntry("wizard.newzone.namereqd"));
                nameField.requestFocusInWindow();
                return false;
            }
            // A name that isValidZoneName rejects is still allowed when editing a zone whose
            // current name matches it ignoring case; e.g. editing zone "Photos" and entering
            // "photos" passes.
            if(!zoneWizard.getApp().qnextClient.getLocalZoneTree().isValidZoneName(null, name))
            {
                boolean equals = false;
                if(zoneWizard.hasEditZone())
                {
                    if(name.equalsIgnoreCase(zoneWizard.getEditZone().getName()))
                    {
                        equals = true;
                    }
                }
                if(!equals)
                {
                    parentWizard.setError(parentWizard.skin.findStringTableEntry("wizard.newzone.unique"));
                    nameField.requestFocusInWindow();
                    return false;                    
                }
            }
            zoneWizard.setZoneName(name);
            return true;
        }
        // Without a name field, processNext stops on this false and Next does nothing.
        return false;
    }
    
    // Process the behavior for the Back button.
    public void processBack()
    {
        if(descriptionPane != null)
        {
            // Back stores the raw name without validation so the typed text survives a trip
            // through earlier pages.
            wizard.setZoneDescription(descriptionPane.getText());
        }
        if(nameField != null)
        {
            wizard.setZoneName(nameField.getText());
        }
        // navigateServices starts at the last service index and steps by -1; when it returns
        // false, the support pane is shown instead.
        if(!wizard.navigateServices(wizard.getServiceCount() - 1, -1))
        {
            new ZoneSupportPane(parentWizard).initialize();            
        }
    }

    // Process the behavior for the Next button.
    public void processNext()
    {
        if(!validateName())
        {
            return;
        }
        // The description is only saved after the name passes, so a failed Next leaves the stored
        // description unchanged.
        if(descriptionPane != null)
        {
            wizard.setZoneDescription(descriptionPane.getText());
        }
        new ZoneSharePane(parentWizard).initialize();        
    }
}
