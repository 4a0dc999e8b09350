package qnext.external.services.chess;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ResourceAPI;
import qnext.services.api.ServiceAPI;

/**
 * Server side of the chess service. It relays packets between threads and keeps every client's
 * player list in sync.
 */
public class ChessService extends DefaultServer {

	ImageIcon configurationIcon = null;
	ImageIcon wizardIcon = null;
	ImageIcon contactIcon = null;
	ChessProtocol protocol;
	

	public ChessService() {
		try {
			configurationIcon = ResourceAPI.getImageIcon(getClass(), "service.png");
			wizardIcon = ResourceAPI.getImageIcon(getClass(), "wizard.png");
			contactIcon = ResourceAPI.getImageIcon(getClass(), "contact.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getName() {
		return "Examplesoft Chess";
	}

	public String getIdentification() {
		return "PLCHESSSRV";
	}

	public String getVersion() {
		return "02.03.00.12";
	}

	/**
	 * These identifiers and versions must match those of ChessClient and ChessConfiguration.
	 */
	public String getClientIdentification() {
		return "PLCHESSCLNT";
	}

	public String getClientVersion() {
		return "02.03.00.12";
	}

	public String getConfigurationIdentification() {
		return "PLCHESSCFG";
	}

	public String getConfigurationVersion() {
		return "02.03.00.12";
	}

	public Icon getConfigurationIcon() {
		return configurationIcon;
	}

	public Icon getWizardIcon() {
		return wizardIcon;
	}
	
	public Icon getContactIcon() {
		return contactIcon;
	}

	public boolean initializeService(String data, String serviceName) {
		super.initializeService(data, serviceName);
		
		return true;
	}

	public void closeService() {
		
	}

	//data packets are sent from peers and coming directly from broadcast
	public boolean parseData(BroadcastNode broadcastNode, Object data) {
		// Only String packets count. A blank packet is dropped but still reported as handled.
		if (data instanceof String) {
			String packet = ((String) data).trim();
			if (packet.length() == 0) {
				return true;
			}
			// Each packet goes to every thread, and nothing is changed before it is relayed.
			for (int i = 0; i < api.threadCount(); i++) {
					int threadID = api.getThread(i);
					api.broadcast(packet, threadID, 0);
			}//for
			return true;
		} //if
		return false;
	}
	

	
	/**
	 * Joining and leaving share one routine. Only the exit flag tells them apart.
	 */
	public void threadAdded(BroadcastNode broadcastNode, int threadID) {
		boolean exit = false;
		broadcastPlayers(broadcastNode, threadID, exit);
	}
	public void threadRemoved(BroadcastNode broadcastNode, int threadID){
		boolean exit = true;
		broadcastPlayers(broadcastNode, threadID, exit);
	}
	
	/**
	 * Each client is first sent its own id and name, then a list rebuilt in three steps: clear,
	 * add, done. The PLAY_DONE step must stay last. The id is taken from the active node, not from
	 * threadID.
	 */
	public void broadcastPlayers(BroadcastNode broadcastNode, int threadID, boolean exit) {
		//Get the id of the client that was just connected
		int newThreadID = api.getActiveThreadID(broadcastNode); 
		//Get the name of this user
		String newThreadName = api.getUser(newThreadID);
		//Broadcast a message to the new user that indentifies their id 
		api.broadcast(ChessProtocol.MY_UID+Integer.toString(newThreadID), newThreadID, 0);
		//Broadcast a message to the new user that indentifies their name
		api.broadcast(ChessProtocol.MY_NAME+newThreadName, newThreadID, 0);
		
		
		
		// *** Make sure this new user gets the request (regardless of their current state) **
		// For all Users connected to the server, clear their board
		for (int j = 0; j < api.threadCount(); j++) {
			int host = api.getThread(j);
			//Each client will have a process for clearing the board
			api.broadcast(ChessProtocol.PLAY_CLEAR, host, 0);
		}
		
		//For all Users connected to the server
		for (int i = 0; i < api.threadCount(); i++) {
			// Every host gets one PLAY_ADD per player. For example, 3 threads joining gives 9
			// messages, 3 for each host. When exit is set, the departing threadID is skipped.
			for (int k = 0; k < api.threadCount(); k++) {
				int host = api.getThread(i);
				int player = api.getThread(k);
				//Exclude the departing user :
				if (!exit || (threadID != player)) {
					//forward user id and name to host
					String info = ChessProtocol.PLAY_ADD +
						Integer.toString(player)+","+api.getUser(player); 
					api.broadcast(info, host, 0);
				}
			}
		}

		// *** Make sure this new user gets the request (regardless of their current state) **
		// Tell each client that they are done filling in the list of all users
		for (int ix = 0; ix < api.threadCount(); ix++) {
			int host = api.getThread(ix);
			//For each client, tell them that they are done getting new data
			api.broadcast(ChessProtocol.PLAY_DONE, host, 0);
		}
	}

}
