package qnext.external.services.common.data.representer;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.data.FilterConnector;
import qnext.external.services.common.data.interf.DataReceiver;
import qnext.external.services.common.data.interf.Implementer;
import qnext.external.services.common.data.node.FeatureGraph;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.framework.filter.BuildGraph;
import qnext.external.services.lib.framework.filter.DynamicFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterControl;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;

/**
 * Class ClientGraph, extends BuildGraph, initiates the process of building the graph.
 */
public class ClientGraph extends BuildGraph
{
/* -----------------------------------------------------------------------
 *
 *                               Data
 *
 * ----------------------------------------------------------------------- */

/* -----------------------------------------------------------------------
 * Graph
 * ----------------------------------------------------------------------- */
	/** Class which initiates the implementation of the connection.*/
	private Class representerClass;

	/** Collection of classes used in the representer graph.*/
	private Collection representerClasses = new LinkedList();

	/** Actual graph of representers.*/
	private FilterConnector representerGraph;

	/** Filter which connects representerGraph to the channel.*/
	private ClientGraphDynamicFilter dynamicFilter;

	/** Class of the registry looked up while building the graph.
	 * @see qnext.external.services.common.data.representer.PendingChildRegistry*/
	private static final Class PENDING_REGISTRY_CLASS = new PendingChildRegistry(null).getClass();

	private int destroyState = 0;

	/** The objects that follow the graph's updates and selections, such as the window it feeds. */
	private final List updateListeners = new LinkedList();
	private final List selectListeners = new LinkedList();

/* -----------------------------------------------------------------------
 *
 *                                 Methods
 *
 * ----------------------------------------------------------------------- */
/* ---------------------
 * Constructors
 * --------------------- */

	/**
	 * Constructor for ClientGraph.
	 *
	 * @param implementerClass initiates the implementation of the connection
	 */
	public ClientGraph(Class implementerClass)
	{
		// Classes enter the graph template in the order added: child list, property, then file
		// transfer.
		this.representerClass = implementerClass;
		addRepresenterClass( new ChildListRepresenter().getClass() );
		addRepresenterClass( new PropertyRepresenter().getClass() );
		try
		{
			// Any Throwable from creating FileTransferHandler, including class loading errors, is
			// logged, and the graph is built without it.
			addRepresenterClass( new FileTransferHandler().getClass() );
		}
		catch (Throwable e)
		{
			DebugLog.log(e);
		}
	}

	/**
	 * Adds a class to the graph.
	 *
	 * @param representerClass class which is being added
	 */

	public void addRepresenterClass( Class representerClass )
	{
		representerClasses.add (representerClass);
	}

	@Override
	protected StateMachine createMachine()
	{
		return new ClientGraphFilter(this);
	}

/* -----------------------------------------------------------------------
 *
 *                           Graph building
 *
 * ----------------------------------------------------------------------- */

	public boolean shouldBuildGraph()
	{
		return true;
	}

	/**
	 * The registry must hold an Implementer under representerClass and a PendingChildRegistry. All
	 * wiring is done before either side is activated.
	 */
	private void  buildGraph(Implementer implementingClass)
	{
		// Class which handles the incoming and outgoing channels.
		RequestResponseChannel requestResponseChannel = new RequestResponseChannel();
		requestResponseChannel.setFilter(this);

		DataFacade dataFacade = new DataFacade();
		dataFacade.setFilter(this);

		DataReceiver request = requestResponseChannel.getInputListener();
		DataReceiver response =  implementingClass.getResponseSink();

		// Wires the request and response sinks between implementer, channel and facade.
		implementingClass.setRequestSink(request);
		requestResponseChannel.setEventSink(response);
		requestResponseChannel.setDataListener(dataFacade.getDataListener());
		requestResponseChannel.setDataHandler(dataFacade.getDataHandler());
		dataFacade.setStreamSender(requestResponseChannel.getStreamSender());
		dataFacade.setPacketSender(requestResponseChannel.getPacketSender());
		// shouldBuildGraph returns true here, so unmatched children are collected unless a
		// subclass overrides it.
		dataFacade.getNotificatorManager().setCollectUnmatched(shouldBuildGraph());

		getRemoteEnvironment().putByClass(requestResponseChannel.getCommandable());

		((PendingChildRegistry)getLocalEnvironment().findByClass(PENDING_REGISTRY_CLASS)).setNotificator(dataFacade.getNotificatorManager());

		// Activation comes only after every sink, sender and listener has been set.
		requestResponseChannel.init();
		dataFacade.init();
	}

	private void startGraph( FeatureGraph featureGraph )
	{
		// With no representer classes nothing is built. representerGraph and dynamicFilter stay
		// null, and getDynamicFilter returns null.
		if ( null == representerClasses || 0 == representerClasses.size() )
		{
			DebugLog.trace("Can't find any of Representer subclasses. Can't build client graph");
			return;
		}

		// The array keeps the collection's insertion order, which becomes the template order.
		Class[] graphTemplate = new Class[representerClasses.size()];

		Iterator listIterator = representerClasses.iterator();
		int counter = 0;
		while ( listIterator.hasNext() )
			graphTemplate[counter++] = (Class)listIterator.next();

		representerGraph = new FilterConnector();
		representerGraph.addCandidateClasses(graphTemplate);
		representerGraph.setSource(featureGraph,"getInRepresentative");

		dynamicFilter = new ClientGraphDynamicFilter();

		// The hook runs after the dynamic filter exists.
		onGraphBuilt();
	}

	@Override
	public DynamicFilter getDynamicFilter()
	{
		// Null until prepare has succeeded and startGraph has run, and null again after destroy.
		return dynamicFilter;
	}

	protected void onGraphBuilt()
	{
	}

	public List getUpdateListeners()
	{
		return updateListeners;
	}

	public List getSelectListeners()
	{
		return selectListeners;
	}

	class ClientGraphDynamicFilter implements DynamicFilter, Disposable
	{
/* -----------------------------------------------------------------------
 *
 *                               Methods
 *
 * ----------------------------------------------------------------------- */
/* ------------------
 * connects two objects
 * ------------------ */

/**
 * attach checks whether the graph accepts the object. If so, it attaches
 * the object and activates it when it is a graph element.
 *
 * @param Object o
 * @return boolean success
 */
		public boolean attach( Object o )
		{
			// accepts is checked before attach, and only objects actually attached are activated.
			if ( representerGraph.canConnect(o) && representerGraph.connect(o) )
			{
				if (o instanceof FilterControl)
					((FilterControl)o).init();
				return true;
			}

			return false;
		}

		public void bind( Object selectObject, String updateFieldName, String selectFieldName )
		{
			representerGraph.registerAccessors(selectObject, updateFieldName, selectFieldName);
		}

/* ------------------
 * disconnects two objects
 * ------------------ */

/**
 * detach removes the object from the graph.
 *
 * @param Object o
 * @return boolean success
 */
		public boolean detach( Object o )
		{
			if ( representerGraph.disconnect(o) )
				return true;
			else
				return false;
		}

/* ---------------------
 * End DynamicFilter
 * --------------------- */
		public void destroy() {

		}
	}

/* -----------------------------------------------------------------------
 *
 *                             controlable methods
 *
 * ----------------------------------------------------------------------- */

/**
 * Controller which builds the graph once preparation succeeded.
 */
	protected class ClientGraphFilter extends CompositeView
	{

/**
 * Constructor for ClientGraphFilter.
 *
 * @param previousFilter FilterContext
 */
		public ClientGraphFilter(FilterContext previousFilter)
		{
			super(previousFilter);
		}

		@Override
		public FilterState getConnectStatus()
		{
			FilterState result = super.getConnectStatus();
			// Only a CONNECTED connect builds anything. The channel and facade are built before the
			// feature graph is activated and the representer graph started.
			if ( FilterState.CONNECTED == result )
			{
				Implementer implementer = (Implementer)ClientGraph.this.getLocalEnvironment().findByClass(representerClass);
				FeatureGraph featureGraph = new FeatureGraph();
				featureGraph.setFilter(ClientGraph.this);

				buildGraph( implementer );

				featureGraph.init();
				startGraph( featureGraph );
			}
			return result;
		}
	}

	@Override
	public void destroy()
	{
		// Only the first destroy passes on to the base destroy and disposal; a later call finds 1
		// and returns.
		if (destroyState == 0)
		{
			synchronized(this)
			{
				if (destroyState == 0)
				{
					destroyState = 1;
				}
				else
					return;
			}
		}
		else if (destroyState == 1)
			return;
		super.destroy();
		// Disposal follows the base destroy. Both fields are nulled afterwards, so
		// getDynamicFilter returns null.
		Disposer.disposeAll(
			new Object[] {
				dynamicFilter,
				representerGraph,
			}
		);
		dynamicFilter = null;
		representerGraph = null;
	}
}
