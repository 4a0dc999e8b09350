/*
 * Wizard screen that shows what a media scan found. It pairs a ScanResultPanel model with a
 * ScanResultsView and supplies no renderer. The scan's analyser arrives through
 * ResultCallback.accept and is passed straight to the view, which rebuilds its tree. Nothing is
 * saved in applyConfig. The screen reports itself as the last panel, and its next name points back
 * to the panel before it in the wizard's tree model.
 */
package qnext.external.services.jukebox.configurator.screens.scanresults;

import qnext.external.services.common.gui.skin.SkinApplicationCallback;
import qnext.external.services.jukebox.common.medialibrary.ScanResultAnalyser;
import qnext.external.services.jukebox.configurator.base.ConfigPanel;
import qnext.external.services.jukebox.configurator.base.ConfigScreen;
import qnext.external.services.jukebox.configurator.base.ConfigVisitor;
import qnext.external.services.jukebox.configurator.panels.ScanResultPanel;
import qnext.external.services.jukebox.configurator.folderselect.ResultCallback;
import qnext.services.api.SkinAPI;

public class ScanResultsConfigurator extends ConfigScreen implements ResultCallback {
    public ScanResultsConfigurator(SkinAPI api) {
        super(api);
    }

    @Override
    protected ConfigPanel createPanel() {
        return new ScanResultPanel();
    }

    @Override
    protected ConfigVisitor createVisitor() {
        // accept casts configVisitor to ScanResultsView, so this must stay the visitor's type.
        return new ScanResultsView(this.panelModel);
    }

    ConfigVisitor getVisitor() {
        return this.configVisitor;
    }

    @Override
    protected SkinApplicationCallback createRenderer() {
        return null;
    }

    @Override
    public boolean isLastPanel() {
        return true;
    }

    @Override
    public void applyConfig() throws Exception {
    }

    public void accept(Object resultAnalyser) {
        // Objects other than a ScanResultAnalyser, and null, are ignored and leave the tree as it
        // was.
        if (resultAnalyser instanceof ScanResultAnalyser) {
            ((ScanResultsView) this.configVisitor).showResults((ScanResultAnalyser) resultAnalyser);
        }
    }

    /**
     * The page the wizard shows when the user comes back: the folder page, whose Next scans again.
     */
    @Override
    public String getNextName() {
        // The name is looked up through the parent panel's tree model, relative to this screen's
        // own name.
        return this.parentPanel.getTreeModel().getPreviousPanel(getName()).getName();
    }
}
