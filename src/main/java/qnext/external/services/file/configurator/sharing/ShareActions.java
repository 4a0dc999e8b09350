/*
 * Lists the refresh, apply, close and folder add, remove and rename operations that a panel offers
 * to controls such as the title-bar link listener.
 */
package qnext.external.services.file.configurator.sharing;

public interface ShareActions
{
	void refresh();
	void apply();
	void onClose();
	
	void addSelectedFolder();
	void removeSelected();
	void renameSelected();
}
