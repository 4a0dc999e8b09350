/*
 * Holds the notify settings between the notify view and saved configuration. Saving copies the
 * view's modes and a copy of the table entries into one NotifyListener; restoring writes them back
 * to the view. The same NotifyListener object is handed out through getSettings and is what load
 * and save turn into XML. A view must be attached with setGui before saving or restoring does
 * anything.
 */
package qnext.external.services.irc.qnext.gui.qnext.notify;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.qnext.gui.qnext.common.BaseConfiguration;
import qnext.external.services.irc.qnext.gui.qnext.views.notify.NotifyView;

public class NotifyState extends BaseConfiguration {
    /**
     * A single final object, so getSettings always returns the same instance that later saves
     * update in place.
     */
    private final NotifyListener state = new NotifyListener();
    private NotifyView gui;

    public void setGui(NotifyView gui) {
        this.gui = gui;
    }

    public NotifyListener getSettings() {
        return this.state;
    }

    /**
     * Does nothing until setGui has attached a view.
     */
    @Override
    public void setEnabled(boolean save) {
        if (this.gui != null) {
            this.saveOrRestore(save);
        }

    }

    /**
     * Acts only when the node being skinned is the attached view itself.
     */
    @Override
    public void applySkin(boolean save, SkinNode node) {
        if (this.gui == node) {
            this.saveOrRestore(save);
        }

    }

    private void saveOrRestore(boolean save) {
        NotifyTableModel model = (NotifyTableModel) this.gui.getTable().getModel();
        if (save) {
            this.state.notifyMode = this.gui.getNotifyMode();
            // getEntries returns a copy, so later table edits do not change the saved settings
            // until the next save.
            this.state.entries = model.getEntries();
            this.state.soundMode = this.gui.getSoundMode();
            this.state.popupMode = this.gui.getPopupMode();
            this.state.statusMode = this.gui.getStatusMode();
            this.state.whoisMode = this.gui.getWhoisMode();
        } else {
            // setEntries copies the stored list back into the table, then the modes are applied.
            // Selection actions end up disabled because the reloaded table has no selected row.
            model.setEntries(this.state.entries);
            this.gui.setSoundMode(this.state.soundMode);
            this.gui.setPopupMode(this.state.popupMode);
            this.gui.setStatusMode(this.state.statusMode);
            this.gui.setWhoisMode(this.state.whoisMode);
            this.gui.setNotifyMode(this.state.notifyMode);
            this.gui.setSelectionActionsEnabled(false);
        }

    }

    public void load(Element e) {
        this.state.load(e);
    }

    public void save(Element e) {
        this.state.save(e);
    }
}
