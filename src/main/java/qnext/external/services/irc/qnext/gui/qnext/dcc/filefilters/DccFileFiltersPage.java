/*
 * Keeps one DccSettings object in step with two optional panels, the general DCC form and the
 * file-filter panel, and reads and writes that object as XML. Callers attach the panels with the
 * two setters. setEnabled then syncs whichever panels are attached, while applySkin syncs only the
 * panel that is the given node. A true flag copies panel values into the settings, and false
 * pushes the settings back into the panels.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.qnext.gui.qnext.common.BaseConfiguration;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor.FileFiltersSettings;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor.FileFiltersTableModel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.general.GeneralDccSettings;
import qnext.external.services.irc.qnext.gui.qnext.panels.dcc.FileFiltersPanel;
import qnext.external.services.irc.qnext.gui.qnext.panels.dcc.GeneralDccPanel;

public class DccFileFiltersPage extends BaseConfiguration {

    /**
     * Null until setFiltersForm is called, and every sync of the general form is skipped while it
     * stays null.
     */
    private GeneralDccPanel filtersForm;
    private FileFiltersPanel enableControl;

    /**
     * Created with the page and never replaced, so getSettings always hands out this same object,
     * whose parts the syncs update in place.
     */
    private final DccSettings settings = new DccSettings();

    public void setFiltersForm(GeneralDccPanel form) {
        filtersForm = form;
    }

    public void setEnableControl(FileFiltersPanel ftp) {
        enableControl = ftp;
    }

    public DccSettings getSettings() {
        return settings;
    }

    @Override
    public void setEnabled(boolean load) {
        if (filtersForm != null)
            syncGeneralForm(load);

        if (enableControl != null)
            syncFilterTable(load);
    }

    @Override
    public void applySkin(boolean load, SkinNode node) {
        // Compares object identity, so only the panel instance given to the setter counts as a
        // match.
        if (filtersForm == node)
            syncGeneralForm(load);
        else if (enableControl == node)
            syncFilterTable(load);
    }

    // load == true copies the panel's values into the settings, false copies them back
    private void syncFilterTable(boolean load) {
        FileFiltersSettings fSettings = settings.getFileFilters();
        // The table's model must be a FileFiltersTableModel or this cast throws.
        FileFiltersTableModel model = (FileFiltersTableModel)enableControl
                .getTable().getModel();

        if (load) {
            fSettings.setEnabled(enableControl.isFiltersEnabled());
            // model.getFilters returns a copied list, so later edits to the table do not change
            // the stored settings until the next load.
            fSettings.setFilters(model.getFilters());
            fSettings.setDefaultFilter(model.getDefaultFilter());
        } else {
            // The default filter is set before setFilters because setFilters fires a structure
            // change, and the redraw then already shows the current row 0.
            model.setDefaultFilter(fSettings.getDefaultFilter());
            model.setFilters(fSettings.getFilters());

            enableControl.setFiltersEnabled(fSettings.isEnabled());
            // Editing stays off after a reload until a new table selection turns it back on.
            enableControl.setEditEnabled(false);
        }
    } // syncFilterTable

     private void syncGeneralForm(boolean load) {
        GeneralDccSettings dSettings = settings.getGeneral();

        if (load) {
            dSettings.setUseDownloadFolder(filtersForm.isUseDownloadFolder());
            // Text values are trimmed on load, so a folder of " /tmp " is stored as "/tmp", but
            // they are written back to the form untrimmed.
            dSettings.setDownloadFolder(filtersForm.getDownloadFolder().trim());
            dSettings.setTimeout(filtersForm.getTimeout());
            dSettings.setBlockSize(filtersForm.getBlockSize());



            dSettings.setUseLocalAddress(filtersForm.isUseLocalAddress());
            dSettings.setSendAhead(filtersForm.isSendAhead());
            dSettings.setAutoAccept(filtersForm.isAutoAccept());

            dSettings.setUsePortRange(filtersForm.isUsePortRange());

            dSettings.setLocalAddress(filtersForm.getLocalAddress().trim());
            dSettings.setPortRange(filtersForm.getPortRange().trim());
        } else {
            filtersForm.setDownloadFolder(dSettings.isUseDownloadFolder());
            filtersForm.setDownloadFolder(dSettings.getDownloadFolder());

            filtersForm.setTimeout(dSettings.getTimeout());
            filtersForm.setBlockSize(dSettings.getBlockSize());
            filtersForm.setUseLocalAddress(dSettings.isUseLocalAddress());
            filtersForm.setSendAhead(dSettings.isSendAhead());
            filtersForm.setAutoAccept(dSettings.isAutoAccept());

            filtersForm.setPortRange(dSettings.isUsePortRange());
            filtersForm.setLocalAddress(dSettings.getLocalAddress());
            filtersForm.setPortRange(dSettings.getPortRange());
        }
    } // syncGeneralForm


    public void readXml(Element e) {
        // Accepts either the IRCDcc element itself or an element containing exactly one; anything
        // else is logged and ignored.
        settings.readXml(e);
    } // readXml

    public void writeXml(Element parent) {
        settings.writeXml(parent);
    } // writeXml

}
