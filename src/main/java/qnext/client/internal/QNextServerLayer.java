/*
 * Declares the client's calls to the central server, covering login, logout, registration,
 * validation, redirects, proxy setup, searches, account and user-value updates, feedback and zone
 * publication. Each call returns a ServerResponse holding a status code, a message and a data
 * object. The interface also fixes shared constants: field lengths, account-update field indices,
 * feedback types and pulse bit flags. It adds plain data holders for search ranges, text, zones
 * and zone options. Server address, OEM ID, debug mode, client key and advertisement callback are
 * set through setters on the layer.
 */
package qnext.client.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import qnext.common.SearchCriteria;

public interface QNextServerLayer {
	public void setServer(String serverURL);
	public String getServer();
	public void setOemID(int oemID);
	public int getOemID();	
	public void setDebug(boolean debug);
	public ServerResponse getClassCRCBlock(String className, String ipAddress);
	public ServerResponse accountLogin(int userID, String password, boolean register, ArrayList clientInformation, int port);
	public ServerResponse accountLogout(int userID, int sessionID, int friends);
	public ServerResponse accountRegister(String email, String password);
	public ServerResponse userValidate(int userID, String ipAddress, int port);
	public ServerResponse userRedirect(ArrayList serverList);
	public ServerResponse userRedirectState(ArrayList serverList, ArrayList serverStateList);
	public ServerResponse proxyRequired(int userID, int sessionID, int port);
	public ServerResponse proxySet(int userID, int sessionID, int port, List proxies);
	public ServerResponse localProxyChange(int userID, int sessionID, int port, boolean allow);
	public ServerResponse userName(int userID);
	public ServerResponse versionList();
	public ServerResponse updateRequest(String authToken, UpdateListener listener);	
	public ServerResponse userSearch(SearchCriteria[] criteria);
	public ServerResponse accountUpdate(int userID, int sessionID, int port, String[] data);
	public ServerResponse submitFeedback(int userID, int sessionID, int port, String email, String description, int type);
	public ServerResponse webSessionValidate(String authToken, int userID, int sessionID, int port);
	public ServerResponse urlList();
	/**
	 * Overload of proxyRequired keyed by an IP string alone, with no user, session or port.
	 */
	public ServerResponse proxyRequired(String ip);
	public ServerResponse getUserValues(int userID, int sessionID, int port, ArrayList properties);
	public ServerResponse setUserValues(int userID, int sessionID, int port, ArrayList properties, ArrayList values);
	public void setClientKey(byte[] key, String type);
	public ServerResponse tellFriend(int userID, int sessionID, int port, String email, String name, String message, String subject, String sender);
	
	// Interface Definitions
	public interface UpdateListener {
		public final int STATE_WAITING = 0;
		public final int STATE_DOWNLOADING = 1;
		public final int STATE_COMPLETE = 2;
		public final int STATE_FAILED = 3;
		public void setState(int state);
		public void receiveData(byte[] data, long length);
		public boolean isComplete();
	}
	
	// Public Fields
	public final static int LENGTH_USERNAME = 50;
	public final static int LENGTH_PASSWORD = 50;
	public final static int LENGTH_FIRSTNAME = 64;
	public final static int LENGTH_LASTNAME = 64;
	public final static int LENGTH_MIDDLENAME = 64;
	public final static int LENGTH_EMAIL = 255;
	public final static int LENGTH_COUNTRY = 64;
	public final static int LENGTH_CITY = 64;
	public final static int LENGTH_STATE = 64;
	public final static int LENGTH_ADDRESS = 255;
	public final static int LENGTH_CODE = 32;
	public final static int LENGTH_HOME = 64;
	public final static int LENGTH_BUSINESS = 64;
	public final static int LENGTH_FAX = 64;
	public final static int LENGTH_CELL = 64;

	/**
	 * Field indices run from 0 to 17 in order, and UPDATE_COUNT is 18, one past the last. An array
	 * of that size therefore has exactly one slot per index; for example, data[UPDATE_EMAIL] is
	 * slot 5.
	 */
	public final static int UPDATE_USERNAME = 0;
	public final static int UPDATE_PASSWORD = 1;
	public final static int UPDATE_FIRSTNAME = 2;
	public final static int UPDATE_LASTNAME = 3;
	public final static int UPDATE_MIDDLENAME = 4;
	public final static int UPDATE_EMAIL = 5;
	public final static int UPDATE_GENDER = 6;
	public final static int UPDATE_BIRTHDATE = 7;
	public final static int UPDATE_COUNTRY = 8;
	public final static int UPDATE_CITY = 9;
	public final static int UPDATE_STATE = 10;
	public final static int UPDATE_ADDRESS = 11;
	public final static int UPDATE_CODE = 12;
	public final static int UPDATE_HOME = 13;
	public final static int UPDATE_BUSINESS = 14;
	public final static int UPDATE_FAX = 15;
	public final static int UPDATE_CELL = 16;
	public final static int UPDATE_SHAREEMAIL = 17;
	public final static int UPDATE_COUNT = 18;
	
	/**
	 * Feedback types start at 1, so 0 matches none of them.
	 */
	public final static int FEEDBACK_BUG = 1;
	public final static int FEEDBACK_COMMENT = 2;
	public final static int FEEDBACK_REQUEST = 3;
	
	/**
	 * Each PULSE_ value is a separate bit, so the values combine with OR and are tested with AND.
	 * For example, PULSE_EXIT | PULSE_UPDATE_AVAIL is 0x06, and 0x06 & PULSE_EXIT is non-zero.
	 */
	public final static int PULSE_NONE = 0x00;
	public final static int PULSE_RESTART = 0x01;
	public final static int PULSE_EXIT = 0x02;
	public final static int PULSE_UPDATE_AVAIL = 0x04;
	public final static int PULSE_UPDATE_REQUIRED = 0x08;
	public final static int PULSE_UPDATE_IP_CHANGED = 0x10;
			
	// Data Types
	public class ServerResponse {
		private int status = 0;
		private String message = null;
		private Object data = null;
		public int getStatus() { return status; }
		public void setStatus(int s) { status = s; }
		public String getMessage() { return message; }
		public void setMessage(String m) { message = m; }
		public Object getData() { return data; }
		public void setData(Object d) { data = d; }	
	}
	
	public class SearchRange {
		public int start = 0;
		public int count = 0;
	}
	
	/**
	 * text starts as an empty string rather than null.
	 */
	public class TextValue implements Serializable {
		public String text = "";
	}
	
	
	public class PublicZone {
		public String zoneName = null;
		public String zoneId = null;
		public String zoneDescription = null;
		public int zoneType = 0;
	}
	
	public class ZoneOption {
		public int optionId = 0;
		public int optionValue = 0;
		public String optionLabel = null;
	}
	
	/**
	 * count is a separate field from options, and nothing here keeps it equal to options.length.
	 */
	public class ZoneOptionGroup {
		public int groupId = 0;
		public String groupName = null;
		public int count = 0;
		public ZoneOption options[] = null;
	}
	
	/**
	 * members stays null until assigned.
	 */
	public class ZoneInfo implements Serializable {
		public int zoneId = 0;
		public int type = 0;
		public String name = "";
		public ArrayList members = null;
	}
		
	
	public void setAdvertisementCallback(AdvertisementCallback callback);
	public interface AdvertisementCallback {
		public void onAdvertisement(String destURL, String title);
	}
	
	
	public ServerResponse setPublicZones(int userID, int sessionID, int port, PublicZone[] zoneData);	
	
}
