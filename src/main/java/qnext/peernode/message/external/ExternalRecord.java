/*
 * Serializable record of one named entry sent to an address, with a timestamp, a status drawn from
 * the STATE_ constants and a retry counter. The two-argument constructor stamps the current time
 * and starts in STATE_NEW.
 */
package qnext.peernode.message.external;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class ExternalRecord implements Serializable {
	protected static final int STATE_NEW = 0;
	protected static final int STATE_SENT = 1;
	protected static final int STATE_FAILED = 2;
	protected static final int STATE_DONE = 3;
	
	public ExternalRecord(String name, String address, Date timestamp, int status) {
		this.name = name;
		this.timestamp = timestamp;
		this.status = status;
		this.address = address;
	}
	
	public ExternalRecord(String name, String address) {
		this(name, address, Calendar.getInstance().getTime(), STATE_NEW);
	}
	
	protected boolean isPending() {
		return status == STATE_NEW;
	}
	
	protected String getName() {
		return name;
	}
	
	protected Date getTimestamp() {
		return timestamp;
	}
	
	protected int getStatus() {
		return status;
	}
	
	protected void setStatus(int status) {
		this.status = status;
	}
	
	protected int getAttempts() {
		return attempts;
	}
	
	protected void setAttempts(int attempts) {
		this.attempts = attempts;
	}
	
	/**
	 * Only a new record can retry, and only while attempts is below 3. For example, attempts of 2
	 * gives true and attempts of 3 gives false.
	 */
	protected boolean canRetry() {
		return (isPending() && attempts < 3);
	}
	
	protected String getAddress() {
		return address;
	}
	
	protected String name;
	protected Date timestamp;
	protected int status;
	protected String address;
	/**
	 * Nothing in this class increments attempts; callers set it through setAttempts.
	 */
	protected int attempts = 0;
}
