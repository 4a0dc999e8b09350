package qnext.external.services.file.configurator.sharing;

import qnext.external.services.common.gui.skin.SkinActionHandler;

/**
 * Actions triggered from title-bar links, buttons and pop-up menus.
 */
public interface ShareActions extends SkinActionHandler
{
	void refresh();
	void apply();
	void onClose();
	
	void addSelectedFolder();
	void removeSelected();
	void renameSelected();
}
