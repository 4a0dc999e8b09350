/*
 * Hosts a Go match as a server service. The identity getters read names, versions and icons from
 * the GoGameInfo singleton. initializeService loads a Profile and builds the GameSession, and
 * parseData, threadAdded and threadRemoved forward decoded data and thread joins and leaves to
 * that session. initializeService must run before the other three, because they dereference the
 * game field it sets. Their exceptions are caught and printed rather than passed to the caller.
 */
package qnext.external.services.games.go;

import javax.swing.Icon;

import qnext.external.services.games.go.common.GoGameInfo;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.config.ProfileStore;
import qnext.external.services.games.go.common.data.Message;
import qnext.external.services.games.go.common.data.MessageDecoder;
import qnext.external.services.games.go.session.GameSession;
import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;

/**
 * The Class GoService.
 */
public class GoService extends DefaultServer {
	
	private static final boolean				DEBUG				= false;

	/** The profiles. */
	private ProfileStore						profiles;
	
	/** The game. */
	private GameSession							game;

	public String getName() {
		return GoGameInfo.getInstance().getServiceIdAt(3);
	}
	
	public String getIdentification() {
		return GoGameInfo.getInstance().getServerName();
	}

	public String getVersion() {
		return GoGameInfo.getInstance().getVersion();
	}

	public String getClientIdentification() {
		return GoGameInfo.getInstance().getClientName();
	}
	
	public String getClientVersion() {
		return GoGameInfo.getInstance().getVersion();
	}

	public String getConfigurationIdentification() {
		return GoGameInfo.getInstance().getConfigName();
	}
	
	public String getConfigurationVersion() {
		return GoGameInfo.getInstance().getVersion();
	}
	
	public Icon getConfigurationIcon() {
		return loadIcon(1);
	}
	
	public Icon getWizardIcon() {
		return loadIcon(2);
	}
	
	public Icon getContactIcon() {
		return loadIcon(3);
	}
	
	/**
	 * Load icon.
	 *
	 * @param locator the locator
	 * @return the icon
	 */
	private Icon loadIcon(int locator) {
		return GoGameInfo.getInstance().getIcon(getClass(), locator);
	}

	public boolean initializeService(String profileLocation, String serverId) {
		
		profiles = new ProfileStore();
		
		Profile profile = null, currentProfile = null;
		
		try {
			
			// A null or empty location skips loading, so profile stays null and the else branch
			// below supplies a default Profile.
			if (profileLocation != null && profileLocation.length() > 0) {
				
				profile = profiles.load(profileLocation);
			}
			
			if (profile != null) {
			
				if (profile instanceof Profile)
				
					currentProfile = profile;
			}
			
			else {
				currentProfile = new Profile();
			}
		}
		
		catch (Exception e) {

			// Any exception from loading falls back to a default Profile, so the session is still
			// built.
			e.printStackTrace();
			
			currentProfile = new Profile();
		}
		
		try {
			
			// If the session constructor throws, game stays null and each later call into it fails
			// inside that method's own try block.
			game = new GameSession(api, currentProfile);
		}
		
		catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Returns true whether or not the session was created.
		return true;
	}

	public boolean parseData(BroadcastNode bn, Object data) {
		
		try {
			
			MessageDecoder mp = new MessageDecoder(bn);
			// Only Message and Profile results are routed; any other decoded object is dropped,
			// and true is returned in every case.
			Object decoded = mp.decode(data);
			if (decoded instanceof Message) {
				Message m = (Message) decoded;
				game.handleMessage(bn, m);
			}
			else if (decoded instanceof Profile) {
				game.setProfile(bn, (Profile) decoded);
			}
		}
		
		catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return true;
	}
	
	public void closeService() {
		
	}
	
	/* (non-Javadoc)
	 * @see qnext.services.DefaultServer#threadAdded(qnext.services.api.BroadcastNode, int)
	 */
	@Override
	public void threadAdded(BroadcastNode node, int tid) {
		try {
			// The superclass is told first and the session second; threadRemoved keeps the same
			// order.
			super.threadAdded(node, tid);
			game.handleJoin(node, tid);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void threadRemoved(BroadcastNode node, int tid) {
		try {
			super.threadRemoved(node, tid);
			game.handleLeave(node, tid);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
