package qnext.external.services.common.data.send;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.DataCallback;
import qnext.external.services.common.data.interf.TreeListener;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.send.listener.FileSendListener;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.framework.filter.Filter;
import qnext.external.services.lib.framework.filter.FilterResult;
import qnext.external.services.lib.framework.filter.SessionFilter;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * A sender of the content of a subtree of the data tree, rooted at rootUid. The nodes to fill
 * reach it through its listener; the values submitted to it go on to the filters of its upstream,
 * which its session adds while it runs. Its subclass makes the session.
 */
public abstract class DataSender implements Filter, Disposable {

	/** The Duid of the root of the subtree that this sender fills. */
	protected Duid rootUid;

	/** The filters that the values submitted to this sender go on to. */
	protected final Upstream upstream = new Upstream();

	private SessionFilter session;

	protected abstract SessionFilter createSessionFilter();

	/** The sender's session, made on first use. */
	public synchronized SessionFilter getSession() {
		if (null == session) {
			session = createSessionFilter();
		}
		return session;
	}

	public abstract void setTreeListener(TreeListener filter);

	public abstract DataCallback getCallback();

	/** The listener that is handed the nodes this sender fills. */
	public abstract FileSendListener getListener();

	public void submit(ValueHolder value) {
		upstream.submit(value);
	}

	/** Hands a node of the node set the listeners that fill it: by default this sender's listener. */
	public void attach(DataNode node) {
		node.onDataEvent(getListener());
	}

	/** Stops a running session and drops the upstream filters. */
	public synchronized void destroy() {
		if (session instanceof Session && ((Session) session).isRunning()) {
			session.stopSession();
		}
		upstream.clear();
	}

	/** A session of a sender, bound to the sender it belongs to. */
	public static class Session implements SessionFilter {

		protected final Filter root;
		private boolean running;

		public Session(Filter root) {
			this.root = root;
		}

		public boolean isRunning() {
			return running;
		}

		public FilterResult startSession() {
			running = true;
			return FilterResult.SUCCESS;
		}

		public FilterResult stopSession() {
			running = false;
			return FilterResult.SUCCESS;
		}
	}

	/** Hands each value to every filter added to it. */
	public static class Upstream implements Filter {

		private final List filters = new ArrayList();

		public synchronized void addFilter(Filter filter) {
			filters.add(filter);
		}

		public synchronized void removeFilter(Filter filter) {
			filters.remove(filter);
		}

		synchronized void clear() {
			filters.clear();
		}

		public void submit(ValueHolder value) {
			List copy;
			synchronized (this) {
				copy = new ArrayList(filters);
			}
			for (Iterator it = copy.iterator(); it.hasNext();) {
				((Filter) it.next()).submit(value);
			}
		}
	}
}
