/*
 * Declares six argument-free callbacks for changes in settings state, on top of the skin listener
 * contract.
 */
package qnext.external.services.irc.qnext.gui.qnext.serverconfig;

import qnext.external.services.common.gui.skin.SkinListener;

public interface ServerSettingsListener extends SkinListener {
    void notifyChanged();
    void notifyCleared();
    void notifyReset();
    void notifyApplied();
    void notifyLoaded();
    void notifyDirty();
}
