package qnext.services.threadpool;

/**
 * Receives the connection a ThreadHandler allocated, or the failure to make one.
 */
public interface ThreadListener
{
	public void connectCallback(ThreadConnector connector, boolean success);
}
