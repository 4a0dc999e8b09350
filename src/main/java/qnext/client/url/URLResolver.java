package qnext.client.url;

import com.zalrelix.utility.Toolbox;

import java.util.Hashtable;

import qnext.client.server.QNextServer;

/**
 * This class allows for the resolution of qnext URL's (see QNURL).
 */
public class URLResolver{
	public interface ResolveCallback {
		/**
		 * The QNURL has been fully resolved. The application can
		 * query the QNURL for the appropriate data.
		 */
		public void onResolved(QNURL url);
		/**
		 * A non-recoverable error has occured while resolving the url.
		 * @param url the QNURL that has failed.
		 * @param reason reason for the error (see QNURL ERROR_* values).
		 */
		public void onFailed(QNURL url, int reason);
		/**
		 * State of the QNURL has changed.
		 * @param url the QNURL that has changed states.
		 * @param newState new QNURL state.
		 */
		public void onStateChanged(QNURL url, int newState);
	}
	
	private class ResolveThread extends Thread {
		QNURL qnurl = null;
		ResolveCallback callback = null;
		
		public ResolveThread(QNURL qnurl, ResolveCallback callback) {
			this.qnurl = qnurl;
			this.callback = callback;
		}
		
		public void run() {
			Toolbox.invokeLater(
				new Runnable() {
					public void run() {
					}
				}
			);
			register(qnurl);
			try {
				qnurl.resolve(callback);
			}
			finally {
				unregister(qnurl);
			}
		}
	}
	
	private QNextServer server = null;
	private Hashtable pending = new Hashtable();
	
	public URLResolver(QNextServer server) {
		this.server = server;
	}
	
	/**
	 * Starts the URL resolution process (non-blocking). A ResolveCallback is
	 * used to return state of the yet to be resolved url.
	 * @param url URL to be resolved.
	 * @param callback callback for state changes.
	 * @throws UrlException if the url is not a valid format.
	 */
	public void startResolve(String url, ResolveCallback callback) throws UrlException {
		QNURL qnurl = new QNURL(server, url);
		new ResolveThread(qnurl, callback).start();
	}
	
	/**
	 * Waits until no other url with the same UID is being resolved, then
	 * marks this url as pending.
	 */
	synchronized public void register(QNURL qnurl) {
		Integer key = new Integer(qnurl.getUID());
		
		while (pending.get(key) != null) {
			try {
				wait();
			}
			catch (InterruptedException e) {
			}
		}
		pending.put(key, qnurl);
	}
	
	synchronized public void unregister(QNURL qnurl) {
		pending.remove(new Integer(qnurl.getUID()));
		notifyAll();
	}
}
