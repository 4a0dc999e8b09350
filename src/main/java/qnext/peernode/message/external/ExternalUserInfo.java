/*
 * Serializable request about a contact, holding the name, optional display name, address,
 * timestamp and a status drawn from its own STATE_ constants. Authorization is kept as a separate
 * flag that starts false and does not change the status. getLabel chooses the text shown for the
 * contact.
 */
package qnext.peernode.message.external;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class ExternalUserInfo implements Serializable {
	protected static final int STATE_NEW = 0;
	protected static final int STATE_SENT = 1;
	protected static final int STATE_DONE = 2;
	
	public ExternalUserInfo(String name, String displayName, String address, Date timestamp, int status) {
		this.name = name;
		this.displayName = displayName;
		this.timestamp = timestamp;
		this.status = status;
		this.address = address;
	}
	
	/**
	 * Stamps the current time and starts in STATE_NEW.
	 */
	public ExternalUserInfo(String name, String displayName, String address) {
		this(name, displayName, address, Calendar.getInstance().getTime(), STATE_NEW);
	}
	
	protected boolean isPending() {
		return status == STATE_NEW;
	}
	
	protected String getName() {
		return name;
	}
	
	protected String getDisplayName() {
		return displayName;
	}
	
	protected Date getTimestamp() {
		return timestamp;
	}
	
	protected int getStatus() {
		return status;
	}
	
	protected void setAuthorized(boolean flag) {
		authorized = flag;
	}
	
	protected boolean isAuthorized() {
		return authorized;
	}
	
	protected void setStatus(int status) {
		this.status = status;
	}
	
	protected String getAddress() {
		return address;
	}
	
	/**
	 * The display name wins when it is non-null and non-empty. Otherwise the plain name is
	 * returned, so a null or zero-length display name falls back to name.
	 */
	protected String getLabel() {
		String label = getName();
		
		if (getDisplayName() != null && getDisplayName().length() > 0) {
			label = getDisplayName();
		}
		
		return label;
	}
	
	protected String name;
	protected String displayName;
	protected Date timestamp;
	protected int status;
	protected String address;
	protected boolean authorized = false;
}
