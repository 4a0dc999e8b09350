/*
 * Declares the contract for a menu contributed to peer nodes. It builds entries into a Swing
 * component and reacts, by user ID, to nodes being added, changed, updated or removed. It handles
 * node events, dropped data and pending events, and stores per-user node and configuration data as
 * strings. It also supplies skin controls, tree icons and the PeerNodeAPI that
 * PeerNodeAPI.accessPeerNodeAPI hands out by menu name.
 */
package qnext.client.implement;

import com.zalrelix.skin.SkinControlPaneBridge;
import com.zalrelix.skin.SkinRegistry;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;

import qnext.client.pending.PendingEvent;
import qnext.client.user.NodeEvent;
import qnext.services.api.PeerMenuAPI;

public interface PeerNodeMenu extends ActionListener {
	/**
	 * The three PARSE_ values are the choices for the initialParseMode argument of createNodeMenu.
	 */
	final static int PARSE_PRIMARY = 0;
	final static int PARSE_TERTIARY = 1;
	final static int PARSE_NO = 2;
	
	public void createNodeMenu(JComponent menu, int initialParseMode);
	public String getName();
	public void setAPI(PeerMenuAPI api);
	// API Passed methods
	public void initialize();
	public void close();
	public void nodeUpdate(int userID, boolean isAFriend);
	public void nodeChanged(int userID);
	public void nodeAdd(int userID);
	public void nodeRemove(int userID);
	public boolean eventActivated(int userID, NodeEvent e);
	public String getNodeData(int userID);
	public void setNodeData(int userID, String data);
	public int getDropStatus(Object data);
	public void dropData(int userID, Object data);
	public void actionPerformed(int userID, String actionCommand);
	public boolean isDefault();	
	public PeerNodeAPI getPeerNodeAPI();
	public void initializeSkinRegistry(SkinRegistry r);
	public SkinControlPaneBridge getControlPaneBridge(String configurationType);
	public String getConfigurationData(int userID);
	public void setConfigurationData(int userID, String data);
	public boolean processPendingEvent(PendingEvent pe, long sendReceiveTime);
	public Icon getTreeNodeImage(int nodeID, NodeEvent ne);
	public String getPerformCommand(int userID, NodeEvent e);
	public String getEventName(int userID, NodeEvent e);
	public Object writeNodeEvent(int userID, NodeEvent e);
	public void readNodeEvent(int userID, Object data);	
}
