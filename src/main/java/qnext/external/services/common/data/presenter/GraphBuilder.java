/*
 * A root CompositeFilter that builds the client-side filter graph when its state machine reports
 * CONNECTED. It finds the StateProvider of the given representer class, wires a new
 * PacketDispatcher and SessionManager between it and the ClientRegistry, and initializes a
 * TreeModelHandler cache. It then creates a FilterConnector over the registered candidate classes
 * with that cache as source. The GraphListener returned by getListener forwards connect,
 * disconnect and accessor registration to that connector, so it is null until the graph has been
 * built.
 */
package qnext.external.services.common.data.presenter;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.data.FilterConnector;
import qnext.external.services.common.data.interf.ObjectListener;
import qnext.external.services.common.data.interf.StateProvider;
import qnext.external.services.common.data.treemodel.TreeModelHandler;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.CompositeFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterControl;
import qnext.external.services.lib.framework.filter.FilterListener;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;

/**
 * Builds the client side filter graph once the filter has stopped, using the
 * registered representer classes as connection candidates.
 */
public class GraphBuilder extends CompositeFilter {
	private Class representerClass;
	private Collection classes = new LinkedList();
	private FilterConnector graph;
	private GraphListener listener;
	private static final Class FALLBACK_CLASS;

	static {
		// Its only use is as the class key for finding the ClientRegistry in the local
		// environment.
		FALLBACK_CLASS = new ClientRegistry(null).getClass();
	}

	public GraphBuilder(Class _representerClass) {
		representerClass = _representerClass;

		// An instance is created only to obtain its class. A failure creating
		// FileTransferPresenter is logged and that class skipped, while failures of the first two
		// propagate out of the constructor.
		addClass(new ChildListRepresenter().getClass());
		addClass(new PropertyRepresenter().getClass());
		try {
			addClass(new FileTransferPresenter().getClass());
		} catch (Throwable t) {
			DebugLog.logThrowable(t);
		}
	}

	public void addClass(Class clazz) {
		classes.add(clazz);
	}

	@Override
	protected StateMachine createMachine() {
		return new GraphActivator(this);
	}

	public boolean isRoot() {
		// True here, so the session helper is put into collecting mode in buildGraph.
		return true;
	}

	// wires the dispatcher, the session manager and the state provider together
	private void buildGraph(StateProvider stateProvider) {
		PacketDispatcher dispatcher = new PacketDispatcher();
		dispatcher.setFilter(this);
		SessionManager manager = new SessionManager();
		manager.setFilter(this);

		ObjectListener representation = dispatcher.getRequestSink();
		// The provider's current state listener is read before setState replaces it. It then
		// becomes the dispatcher's request handler, while the provider now sends into the
		// dispatcher's request sink. Swapping these two lines would lose the original listener.
		ObjectListener stateHandler = stateProvider.getState();

		stateProvider.setState(representation);

		
		dispatcher.setRequestHandler(stateHandler);
		dispatcher.setPacketHandler(manager.getPacketListener());

		dispatcher.setResponseHandler(manager.getHelperInterface());

		manager.setCommandListener(dispatcher.getVersionNotifier());

		manager.setDataListener(dispatcher.getTypeDataSender());
		manager.getHelper().setCollecting(isRoot());

		getRemoteEnvironment().putByClass(dispatcher.getCommandable());

		// A ClientRegistry must already be in the local environment, or the next line's call
		// throws.
		Object temp = getLocalEnvironment().findByClass(FALLBACK_CLASS);
		ClientRegistry registry = (ClientRegistry) temp;
		registry.setRepresentation(manager.getHelper());

		// Both are initialized only after all of their handlers have been wired.
		dispatcher.init();
		manager.init();
	}

	

	private void initGraph(TreeModelHandler cache) {
		
		
		// With no candidate classes, neither graph nor listener is created.
		if ((null == classes) || (0 == classes.size())) {
			DebugLog.logMessage("Can't find any of "
					+ "Representer subclasses. Can't build client graph");
			return;
		}

		// Copies the candidates in insertion order into the array the connector takes.
		Class[] refclasses = new Class[classes.size()];
		Iterator iterator = classes.iterator();
		for (int i = 0; iterator.hasNext(); i++)
			refclasses[i] = (Class) iterator.next();

		graph = new FilterConnector();

		graph.addCandidateClasses(refclasses);

		graph.setSource(cache, "getInRepresentative");

		listener = new GraphListener();
		// Subclass hook; the listener exists by this point.
		onGraphReady();
	}

	@Override
	public FilterListener getListener() {
		return listener;
	}

	protected void onGraphReady() {
		
	}

	protected class GraphActivator extends CompositeView {
		public GraphActivator(FilterContext context) {
			super(context);
		}

		@Override
		public FilterState getConnectStatus() {
			// The graph is built only when the base reports CONNECTED. Other states are returned
			// unchanged.
			FilterState state = super.getConnectStatus();

			// The state is returned unchanged either way. On CONNECTED the wiring comes first,
			// then the cache is initialized, and only then is it handed to the connector as
			// source.
			if (FilterState.CONNECTED == state) {
				StateProvider stateProvider = (StateProvider) getLocalEnvironment()
						.findByClass(representerClass);

				TreeModelHandler cache = new TreeModelHandler();
				cache.setFilter(GraphBuilder.this);
				
				
				buildGraph(stateProvider);
				cache.init();
				initGraph(cache);
			}
			return state;
		}
	}

	// forwards filter connection requests to the graph connector
	class GraphListener implements FilterListener, Destroyable {
		public boolean matches(Object src) {
			// The && skips connect when canConnect fails. A FilterControl is initialized only
			// after it has been connected.
			if (graph.canConnect(src) && graph.connect(src)) {
				if (src instanceof FilterControl)
					((FilterControl) src).init();

				return true;
			}
			return false;
		}

		public void invoke(Object src, String input, String output) {
			graph.registerAccessors(src, input, output);
		}

		public boolean accepts(Object src) {
			// Returns whatever disconnect reports.
			if (graph.disconnect(src)) {
				return true;
			}
			return false;
		}

		public void destroy() {
		}
	}

	/**
	 * 0 while alive and 1 once destroy has begun; only the first caller passes the synchronized
	 * re-check.
	 */
	private int destroyState = 0;

	@Override
	public void destroy() {
		if (destroyState == 0) {
			synchronized (this) {
				if (destroyState != 0)
					return;
				destroyState = 1;
			}
		} else if (destroyState == 1)
			return;

		super.destroy();

		// Disposes the listener and connector after the base teardown and drops both references.
		Disposer.disposeAll(new Object[] { listener, graph });
		listener = null;
		graph = null;
	}

}
