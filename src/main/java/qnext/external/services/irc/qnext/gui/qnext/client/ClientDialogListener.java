/*
 * Declares the callbacks a skinned client dialog listener receives: adding and removing users and
 * channels, clearing, expanding, collapsing, refreshing, editing, and setting status text.
 */
package qnext.external.services.irc.qnext.gui.qnext.client;

import qnext.external.services.common.gui.skin.SkinListener;

public interface ClientDialogListener extends SkinListener {
	void onAddUser();
	void onRemoveUser();
	void onAddChannel();
	void onRemoveChannel();
	void onClear();
	
	void onExpandAll();
	void onCollapseAll();
	void onRefresh();
	
	void onEdit();
	void onSave();
	void onDelete();
	void onReset();
	
	void setStatus(String status);
}
