/*
 * Gets the shared IgnoreList from IgnoreGui when added and after each commit.
 */
package qnext.external.services.irc.qnext.gui.qnext.ignore;

public interface IgnoreDataListener {

	void bindIgnoreData(IgnoreList list);
	
}
