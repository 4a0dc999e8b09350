/*
 * Callbacks the notify list view raises to add, edit or delete entries.
 */
package qnext.external.services.irc.qnext.gui.qnext.notify;

import qnext.external.services.common.gui.skin.SkinListener;

public interface NotifyActions extends SkinListener {
    void onAdd();

    void onEdit();

    void onDelete();
}
