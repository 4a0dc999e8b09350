/*
 * Contract implemented by BufferedFilter: receive takes in a message, send delivers one, getQueue
 * exposes the buffer, and retain/release count users.
 */
package qnext.external.services.lib.framework.filter;

import java.util.Collection;

import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public interface MessageReceiver 
{
	FilterRequest getParent();
	
	void receive(FilterMessage message);
	
	void send(FilterMessage message);
	
	void setOwner(SampleProcessor valve);
	
	Collection getQueue();

	void retain();
	
	void release();
	
	boolean isInUse();

}
