package qnext.external.services.file.client.logic;

import java.util.Vector;

import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * An upload of a folder tree, told of each folder's listing (PersistentFile items) as the tree is
 * walked, and of the end of the walk.
 */
public interface UploadTransfer
{
	void onListed(SystemPath folder, Vector children);

	void onRecurseFinished(boolean canceled);
}
