package qnext.client.live;

import com.zalrelix.utility.Toolbox;

import java.util.Hashtable;
import java.util.StringTokenizer;

import qnext.client.server.QNextServer;
import qnext.client.url.QNURL;
import qnext.wizard.newzone.NewZoneWizard;

public final class HTTPCommandParser {
	protected final static String QNEXT_PROTOCOL = "http://qncmd/";
	private final static String COMMAND_ZONETO = "zoneto";
	private final static String PARAM_UID = "uid";
	private final static String PARAM_NAME = "name";
	private final static String COMMAND_ADDUSER = "adduser";
	private final static String COMMAND_START_CREATE_ZONE = "startcreatezone";
	private final static String PARAM_TYPE = "type";
	
	
	private QNextServer server = null;
	
	
	public HTTPCommandParser(QNextServer server) {
		this.server = server;
	}
	
	private void zoneTo(Hashtable params) {
		int uid = Integer.parseInt(getParam(params,PARAM_UID));
		String name = getParam(params, PARAM_NAME);
		
		String rawURL = "qn://" + uid + "/" + name;
		server.getLiveFrame().openUrl(rawURL);
	}
	
	private void addUser(Hashtable params) {

		Toolbox.invokeLater(new Runnable() {
			public void run() {
				server.qnextClient.getUserTree().showAddPeerDialog(null);
			}
		});
	}
	
	/**
	 * Maps a jar-name type, case-insensitively, to a service identification; native.jar and
	 * gtc.jar map to the same one, and an unrecognised type opens nothing. A missing type makes
	 * equalsIgnoreCase throw on null, which processCommand catches.
	 */
	private void startCreateZone(Hashtable params) {
		String type = getParam(params,PARAM_TYPE);
		String identification = null;

		if(type.equalsIgnoreCase("backgammon.jar")) {
			identification = "PLBACKGAMMONSRV";
		} else if(type.equalsIgnoreCase("checkers.jar")) {
			identification = "PLCHECKSRV";
		} else if(type.equalsIgnoreCase("chess.jar")) {
			identification = "PLCHESSSRV";
		} else if(type.equalsIgnoreCase("filetransfer.jar")) {
			identification = "PLFTSRV";
		} else if(type.equalsIgnoreCase("go.jar")) {
			identification = "PLGOSRV";
		} else if(type.equalsIgnoreCase("irc.jar")) {
			identification = "PLIRCSRV";
		} else if(type.equalsIgnoreCase("jukebox.jar")) {
			identification = "PLJBSRV";
		} else if(type.equalsIgnoreCase("native.jar")) {
			identification = "PLCHTSRV";
		} else if(type.equalsIgnoreCase("photo.jar")) {
			identification = "PLPHTSRV";
		} else if(type.equalsIgnoreCase("poker.jar")) {
			identification = "PLPOKERSRV";
		} else if(type.equalsIgnoreCase("gtc.jar")) {
			identification = "PLCHTSRV";
		}
		
		if(identification != null) {
			final String serviceID1 = identification;
			Toolbox.invokeLater(new Runnable() {
				public void run() {
					NewZoneWizard wizard =
					 new NewZoneWizard(server, 
									   server.skin,
									   server.getMainFrame(), 
									   null,
									   serviceID1);
				
					wizard.show();
					wizard.dispose();				
				}
			});
		}		
	}
	
	
	public void processCommand(String command, Hashtable params) {
		try {
			if(command.equalsIgnoreCase(COMMAND_ZONETO)) {
				zoneTo(params);
			} else if(command.equalsIgnoreCase(COMMAND_ADDUSER)) {
				addUser(params);
			} else if(command.equalsIgnoreCase(COMMAND_START_CREATE_ZONE)) {
				startCreateZone(params);
			}
		} catch(Throwable t) {
			t.printStackTrace();	
		}
	}
	
	private String getParam(Hashtable params, String name) {
		return (String)params.get(name);
	}
	
	
	/**
	 * Splits on '&' and then at the first '='. Keys are lowercased so lookups match the PARAM_
	 * names, a repeated key keeps its last value, and an empty string yields an empty table. A
	 * token with no '=' gives index -1, so substring throws, which processURL catches.
	 */
	private Hashtable parseParams(String params) {
		// create a hashtable containing all parameters
		Hashtable keys = new Hashtable();
		StringTokenizer t = new StringTokenizer(params,"&");
		while(t.hasMoreTokens()) {
			String param = t.nextToken();
			int index = param.indexOf("=");
			String key = param.substring(0,index);
			String data = param.substring(index+1);
			key = QNURL.paramDecode(key);
			data = QNURL.paramDecode(data);
			keys.put(key.toLowerCase(), data);
		}
		return keys;				
	}
	
	public boolean isCommandURL(String url) {
		if(url.startsWith(QNEXT_PROTOCOL)) {
			return true;
		} else {
			return false;
		}		
	}
	
	
	/**
	 * Returns true for every URL with the command prefix, even when parsing or the command fails,
	 * so the browser listener blocks that load. Any other URL returns false and loads normally.
	 */
	public boolean processURL(String url) {
		System.out.println("Process URL Request: '" + url + "'");
		
		// Parse the url to determine the command and process it
		if( !isCommandURL(url) ) return false;
		try {
			// Determine params
			url = url.substring(QNEXT_PROTOCOL.length());
				
			// For "zoneto?uid=5&name=Home" this gives command "zoneto" and params
			// "uid=5&name=Home". With no '?' the whole remainder is the command and params is
			// empty.
			int paramIndex = url.indexOf("?");
			String command = (paramIndex >= 0)?(url.substring(0,paramIndex)):(url);
			String params = (paramIndex >= 0)?(url.substring(paramIndex+1)):("");
			
			
			System.out.println("Command: " + command + ", Params: " + params);
			processCommand(command, parseParams(params));	
		} catch(Throwable t) {
			t.printStackTrace();	
		}
		return true;
	}	
}
