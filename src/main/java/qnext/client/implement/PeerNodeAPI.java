/*
 * Finds a registered peer-node menu by name and returns the PeerNodeAPI that menu exposes, after a
 * security-manager permission check; each PeerNodeAPI holds the menu that owns it.
 */
package qnext.client.implement;

import qnext.client.security.QnextPermission;
import qnext.client.server.QNextServer;
import qnext.client.server.ServiceManager;

public class PeerNodeAPI {
	protected PeerNodeMenu parent = null;
	public PeerNodeAPI(PeerNodeMenu parent) {
		this.parent = parent;
	}
	
	public static PeerNodeAPI accessPeerNodeAPI(QNextServer server, String menuName) {
	
		// Check permission
		if (System.getSecurityManager() != null) System.getSecurityManager().checkPermission(new QnextPermission("accessPeerNodeAPI"));
		
		// retrieve menu
		ServiceManager menus = server.getExternalNodeMenus();
		// Scans in list order and compares names case-insensitively, so the first match wins and
		// no match returns null.
		for(int i=0;i<menus.size();i++) {
			PeerNodeMenu menu = (PeerNodeMenu)menus.get(i);
			if(menu.getName().equalsIgnoreCase(menuName)) return menu.getPeerNodeAPI();
		}
		
		//Menu not found
		return null;			
	}	
}
