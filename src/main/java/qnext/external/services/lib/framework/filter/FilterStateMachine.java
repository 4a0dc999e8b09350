/*
 * Drives a FilterContext through its lifecycle. Each command is a shared static State whose
 * perform reads the transitionTable row for that command at the current state. An entry naming
 * another State runs that step first, errorState logs and blocks the command, and null lets it run
 * directly. The command then sets its intermediate state and calls execute, which calls back into
 * this machine's matching get...Status method. It stores the returned state and notifies the
 * listeners registered for it. Listeners live in two maps, one by state and one from each listener
 * to its list, both allocated on the first add.
 */
package qnext.external.services.lib.framework.filter;

import static qnext.external.services.lib.framework.filter.FilterState.*;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;

public class FilterStateMachine implements StateMachine, Destroyable
{
	/**
	 * The filter whose hooks the status methods call: Init runs its forwardDown and Destroy runs
	 * its destroy.
	 */
	private final FilterContext filter;

	public FilterContext getController()
	{
		return filter;
	}

	public FilterStateMachine(final FilterContext filter)
	{
		this.filter = filter; 
	}

	public final FilterState getCurrentState()
	{
		return state;
	}
	

	/**
	 * Registers the filter with its host before reporting INITIALIZED.
	 */
	public synchronized FilterState getInitStatus()
	{
		filter.forwardDown();

		return FilterState.INITIALIZED;
	}

	public synchronized FilterState getConnectStatus()
	{
		return FilterState.CONNECTED;
	}

	public synchronized FilterState getStartStatus()
	{
		return FilterState.STARTED;
	}

	public synchronized FilterState getStopStatus()
	{
		return FilterState.STOPPED;
	}

	public synchronized FilterState getHaltStatus()
	{
		return FilterState.HALTED;
	}

	/**
	 * Trace from CONNECTED: perform stores DISCONNECTED, which differs from the state before, so
	 * notifyListeners runs this listener. The filter is then destroyed while the machine stays in
	 * DISCONNECTED. Each call adds one more such listener.
	 */
	public synchronized FilterState getDisconnectStatus()
	{
		Listener listener = new Listener()
		{
			@Override
			public void onNotify()
			{
				getDestroyStatus();
			}
		};

		FilterState ret = FilterState.DISCONNECTED;
		addListener(ret, listener);

		return ret;
	}

	public final synchronized FilterState getDestroyStatus()
	{
		filter.destroy();

		return FilterState.DESTROYED;
	}

	/**
	 * After this, addListener allocates fresh maps on demand, and removeListener and
	 * notifyListeners find nothing.
	 */
	public void destroy()
	{
		// Remove all listeners
		Disposer.dispose(listenersByState);
		Disposer.dispose(listenerLists);

		listenersByState = null;
		listenerLists = null;
	}

	/**
	 * Getters used by StatefulFilter, one for each of its actions.
	 */
	public Action getInitAction()
	{
		return initState;
	}
	public Action getConnectAction()
	{
		return connectState;
	}
	public final Action getStartAction()
	{
		return startState;
	}
	public final Action getStopAction()
	{
		return stopState;
	}
	public final Action getHaltAction()
	{
		return haltState;
	}
	public final Action getDisconnectAction()
	{
		return disconnectState;
	}
	public final Action getDestroyAction()
	{
		return destroyState;
	}
	
	/**
	 * Appends to the list for the state, creating that list on the first listener for it.
	 */
	public final void addListener(FilterState state, Listener listener)
	{
		if (null == listener)
			throw new IllegalArgumentException("listener could not be null");
		
		LinkedList list;
		if (null == listenersByState)
		{ // Lazy allocation
			listenersByState = new HashMap();
			listenerLists = new HashMap();
		}
		
		if (false == listenersByState.containsKey(state))
		{
			list = new LinkedList();
			listenersByState.put(state, list);
		}
		else
		{
			list = (LinkedList) listenersByState.get(state);
		}
		
		list.add(listener);
		// The reverse map keeps only the latest list, so a listener added under two states is
		// later removed from the second state's list only.
		listenerLists.put(listener,list);
	}
	
	/**
	 * Removes the listener by looking up its own list. When that list becomes empty, the state key
	 * holding that exact list object is removed too. A listener that was never added gives false
	 * and a printed stack trace, not a thrown exception.
	 */
	public final boolean removeListener(Listener listener)
	{
		if (null == listener)
			throw new IllegalArgumentException("listener could not be null");
		
		boolean ret;
		
		if (null == listenersByState)
		{ // Means the listener is not added 
			ret = false;
		}
		else if (true == listenerLists.containsKey(listener)) 
		{ // Listener contains a list where the actual list is stored
			LinkedList list = (LinkedList) listenerLists.get(listener);
			
			ret = list.remove(listener);
			
			if (true == ret)
			{ // Removing it from the map
				listenerLists.remove(listener);
				
				if (0 == list.size())
				{ // If another listener is present with the same list, then it will be kept. Looking through all values in the listeners map is slow, but it should be very rarely.
					Iterator iterator = listenersByState.keySet().iterator();
					boolean iterating = true;
					while (true == iterating && true == iterator.hasNext())
					{
						Object next = iterator.next();
						if (listenersByState.get(next) == list)
						{
							listenersByState.remove(next);
							iterating = false;
						}
					}
					
					if (true == iterating)
					{ // There is a list with no listeners within. Probably forgot to remove listener from there?
						new Exception("listenerToList contains a list that is not added in listeners").printStackTrace();
					}
				}
			}
		}
		else
		{ // This listener is not present
			ret = false;
		}

		if (false == ret)
			new IllegalArgumentException("It has not been added listener "+listener).printStackTrace();
		
		return ret;
	}
	
	/**
	 * Runs the listeners in the order they were added, on the calling thread, which for perform is
	 * the thread running the command.
	 */
	protected void notifyListeners(FilterState state)
	{
		if (null == listenersByState)
			return;

		Object listeners = listenersByState.get(state);
		if (null == listeners)
			return;
		
		Iterator iterator = ((LinkedList)listeners).iterator();
		while(true == iterator.hasNext())
		{
			((Listener) iterator.next()).onNotify();
		}
		
	}

	/**
	 * The blocking entry of the table. It only logs the filter name and current state at error
	 * level and leaves the state unchanged; its own perform bypasses the table.
	 */
	public static class ErrorState extends State 
	{
		@Override
		protected FilterState intermediateState()
		{
			return null;
		}
		@Override
		protected FilterState successState()
		{
			return null;
		}

		@Override
		protected FilterState execute(StateMachine machine)
		{
			DebugLog.log(machine.getController().getFilterName()+".state="+machine.getCurrentState(),DebugLog.ErrorLevel.ERROR,true);
			
			return machine.getCurrentState();
		}

		public FilterState perform(StateMachine machine)
		{
			return execute(machine);
		}
		
		public String toString()
		{
			return "ERROR";
		}
	}
	
	public static class InitState extends State 
	{
		@Override
		protected FilterState intermediateState()
		{
			return INITIALIZING;
		}
		@Override
		protected FilterState successState()
		{
			return INITIALIZED;
		}

		@Override
		protected FilterState execute(StateMachine machine)
		{
			return machine.getInitStatus();
		}
		
		public String toString()
		{
			return "Init";
		}
	}
	
	public static class ConnectState extends State 
	{
		@Override
		protected FilterState intermediateState()
		{
			return CONNECTING;
		}
		@Override
		protected FilterState successState()
		{
			return CONNECTED;
		}

		@Override
		protected FilterState execute(StateMachine machine)
		{
			return machine.getConnectStatus();
		}
		
		public String toString()
		{
			return "Connect";
		}
	}
	
	/**
	 * Start, Halt, Disconnect and Destroy have no intermediate state, so the state goes straight
	 * from its old value to the result of execute.
	 */
	public static class StartState extends State 
	{
		@Override
		protected FilterState intermediateState()
		{
			return null;
		}
		@Override
		protected FilterState successState()
		{
			return STARTED;
		}

		@Override
		protected FilterState execute(StateMachine machine)
		{
			return machine.getStartStatus();
		}
		
		public String toString()
		{
			return "Start";
		}
	}
	
	public static class StopState extends State 
	{
		@Override
		protected FilterState intermediateState()
		{
			return STOPPING;
		}
		@Override
		protected FilterState successState()
		{
			return STOPPED;
		}

		@Override
		protected FilterState execute(StateMachine machine)
		{
			return machine.getStopStatus();
		}
		
		public String toString()
		{
			return "Stop";
		}
	}
	
	public static class HaltState extends State 
	{
		@Override
		protected FilterState intermediateState()
		{
			return null;
		}
		@Override
		protected FilterState successState()
		{
			return HALTED;
		}

		@Override
		protected FilterState execute(StateMachine machine)
		{
			return machine.getHaltStatus();
		}
		
		public String toString()
		{
			return "Halt";
		}
	}
	
	public static class DisconnectState extends State 
	{
		@Override
		protected FilterState intermediateState()
		{
			return null;
		}
		@Override
		protected FilterState successState()
		{
			return DISCONNECTED;
		}

		@Override
		protected FilterState execute(StateMachine machine)
		{
			return machine.getDisconnectStatus();
		}
		
		public String toString()
		{
			return "Disconnect";
		}
	}
	
	public static class DestroyState extends State 
	{
		@Override
		protected FilterState intermediateState()
		{
			return null;
		}
		@Override
		protected FilterState successState()
		{
			return DESTROYED;
		}

		@Override
		protected FilterState execute(StateMachine machine)
		{
			return machine.getDestroyStatus();
		}
		
		public String toString()
		{
			return "Destroy";
		}
	}
	
	public static abstract class State implements Action
	{
		protected abstract FilterState intermediateState();
		protected abstract FilterState successState();
		
		// Executes action command
		protected abstract FilterState execute(StateMachine machine);
		
		/**
		 * Example, start() from NEW: the START row names Connect, whose row names Init. Init runs
		 * forwardDown and reaches INITIALIZED, then Connect reaches CONNECTED. Start compares
		 * against the NEW it read first, executes and ends at STARTED, with listeners notified
		 * after each step.
		 */
		public FilterState perform(StateMachine machine)
		{
			// Only a FilterStateMachine can be passed here; any other StateMachine throws
			// ClassCastException.
			FilterStateMachine stateMachine = (FilterStateMachine) machine;
			
			FilterState stateBefore = machine.getCurrentState();
			HashMap row = (HashMap) transitionTable.get(this);
			dispatchAction(machine);
			// Checked after dispatchAction, so ErrorState's log is written before the command
			// gives up and returns the unchanged state.
			if (null != row && errorState == row.get(stateBefore))
			{ // Action is not allowed from this state
				return machine.getCurrentState();
			}
			
			FilterState successSate = successState();
			FilterState comm = intermediateState();
			
			// Compares with the state before any earlier step ran: stop() on STOPPED returns at
			// once, without execute or notification.
			if (successSate == stateBefore)
			{ // Command already been executed
				return successSate;
			}

			// Readers see the intermediate state while execute runs. Every row maps INITIALIZING,
			// CONNECTING and STOPPING to errorState, except STOP on STOPPING, so commands arriving
			// meanwhile are blocked.
			if (null != comm)
			{
				stateMachine.state = comm;
			}

			FilterState stateAfter = execute(machine);
			// The result is stored even when it is not the expected success state; only the log
			// below marks the mismatch.
			stateMachine.state = stateAfter;

			if (successSate != stateAfter)
			{ // Action did not reach its expected state
				DebugLog.log(machine.getController().getFilterName()+".stateAfter="+stateAfter+" != successSate="+successSate,DebugLog.ErrorLevel.ERROR,true);
			}
				
			// No notification when the state before and after match, for example when execute
			// returns the state it started from.
			if (stateBefore != stateAfter)
			{
				// Notify all listeners that config state has changed
				stateMachine.notifyListeners(stateAfter);
			}

			return machine.getCurrentState();
		}

		/**
		 * An error entry runs ErrorState, which only logs, and perform then skips the calling
		 * action. An exception from a prerequisite is printed and dropped, and the calling action
		 * still executes afterwards.
		 */
		private void dispatchAction(StateMachine machine)
		{
			HashMap row = (HashMap) transitionTable.get(this);
			if (null != row)
			{
				// Reads the same state that perform saved as stateBefore, since nothing has
				// changed it yet.
				Object action = row.get(machine.getCurrentState());
				if (null != action)
				{
					Action command = (Action) action;
					try
					{
						command.perform(machine);
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
				}
			}
			else
			{
				try
				{
					// A State with no row only prints this exception; perform then goes on to
					// execute it.
					throw new IllegalAccessException("Unsupported command " + this);
				}
				catch (IllegalAccessException e1)
				{
					e1.printStackTrace();
				}
			}
		}
	}
	
	public static interface Listener
	{
		public void onNotify();
	}
	
	/**
	 * Written only by State.perform.
	 */
	private FilterState state = FilterState.NEW;
	private HashMap listenersByState; // <FilterState,LinkedList<Listener>> - list of listeners by state
	private HashMap listenerLists; // <Listener,LinkedList<Listener>> - map from listener tho list of listeners

	private static final State initState = new InitState();
	private static final State connectState = new ConnectState();
	
	private static final State startState = new StartState();
	private static final State stopState = new StopState();
	
	private static final State haltState = new HaltState();
	private static final State disconnectState = new DisconnectState();
	
	private static final State destroyState = new DestroyState();
	
	/**
	 * Also the marker stored in rows; perform compares entries against it by identity.
	 */
	private static final State errorState = new ErrorState();
	
	// Per action: current state -> action to run before it (null means none)
	protected static final HashMap transitionTable;

	/**
	 * Each of the seven command rows lists all eleven states. A missing key and a null entry
	 * behave alike, since both make row.get return null.
	 */
	static
	{
		transitionTable = new HashMap();
	
		HashMap initRow = new HashMap();
		transitionTable.put(initState, initRow);
		
		HashMap connectRow = new HashMap();
		transitionTable.put(connectState, connectRow);

		HashMap startRow = new HashMap();
		transitionTable.put(startState, startRow);
		
		HashMap stopRow = new HashMap();
		transitionTable.put(stopState, stopRow);
		
		HashMap haltRow = new HashMap();
		transitionTable.put(haltState, haltRow);
		
		HashMap disconnectRow = new HashMap();
		transitionTable.put(disconnectState, disconnectRow);

		HashMap destroyRow = new HashMap();
		transitionTable.put(destroyState, destroyRow);
		
		// Stays empty; ErrorState's own perform never reads it.
		HashMap errorRow = new HashMap();
		transitionTable.put(errorState, errorRow);

		// Row INIT:
		initRow.put(NEW, null);
		// Init runs only from NEW or DESTROYED and is blocked from every other state.
		initRow.put(INITIALIZED, errorState);
		initRow.put(INITIALIZING, errorState);
		initRow.put(CONNECTED, errorState);
		initRow.put(CONNECTING, errorState);
		initRow.put(STARTED, errorState);
		initRow.put(HALTED, errorState);
		initRow.put(STOPPED, errorState);
		initRow.put(STOPPING, errorState);
		initRow.put(DISCONNECTED, errorState);
		initRow.put(DESTROYED, null);

		// Row CONNECT:
		connectRow.put(NEW, initState);
		// Connect from DISCONNECTED runs directly, so a disconnected filter can connect again;
		// from NEW, Init runs first.
		connectRow.put(INITIALIZED, null);
		connectRow.put(INITIALIZING, errorState);
		connectRow.put(CONNECTED, errorState);
		connectRow.put(CONNECTING, errorState);
		connectRow.put(STARTED, errorState);
		connectRow.put(HALTED, errorState);
		connectRow.put(STOPPED, errorState);
		connectRow.put(STOPPING, errorState);
		connectRow.put(DISCONNECTED, null);
		connectRow.put(DESTROYED, errorState);

		// Row START:
		startRow.put(NEW, connectState);
		// From NEW or INITIALIZED the missing steps run first; from HALTED or STOPPED, Start runs
		// directly.
		startRow.put(INITIALIZED, connectState);
		startRow.put(INITIALIZING, errorState);
		startRow.put(CONNECTED, null);
		startRow.put(CONNECTING, errorState);
		startRow.put(STARTED, errorState);
		startRow.put(HALTED, null);
		startRow.put(STOPPED, null);
		startRow.put(STOPPING, errorState);
		startRow.put(DISCONNECTED, errorState);
		startRow.put(DESTROYED, errorState);

		// Row STOP:
		stopRow.put(NEW, errorState);
		stopRow.put(INITIALIZED, errorState);
		stopRow.put(INITIALIZING, errorState);
		stopRow.put(CONNECTED, errorState);
		stopRow.put(CONNECTING, errorState);
		// Stop needs a started, halted, stopped or stopping machine; from STOPPED it returns at
		// once because that is its success state.
		stopRow.put(STARTED, null);
		stopRow.put(HALTED, null);
		stopRow.put(STOPPED, null);
		stopRow.put(STOPPING, null);
		stopRow.put(DISCONNECTED, errorState);
		stopRow.put(DESTROYED, errorState);

		// Row HALT:
		haltRow.put(NEW, errorState);
		haltRow.put(INITIALIZED, errorState);
		haltRow.put(INITIALIZING, errorState);
		haltRow.put(CONNECTED, errorState);
		haltRow.put(CONNECTING, errorState);
		// Halt runs only from STARTED or STOPPED.
		haltRow.put(STARTED, null);
		haltRow.put(HALTED, errorState);
		haltRow.put(STOPPED, null);
		haltRow.put(STOPPING, errorState);
		haltRow.put(DISCONNECTED, errorState);
		haltRow.put(DESTROYED, errorState);

		// Row DISCONNECT:
		disconnectRow.put(NEW, errorState);
		disconnectRow.put(INITIALIZED, errorState);
		disconnectRow.put(INITIALIZING, errorState);
		// From STARTED or HALTED the machine is stopped first; from DISCONNECTED the command
		// returns at once.
		disconnectRow.put(CONNECTED, null);
		disconnectRow.put(CONNECTING, errorState);
		disconnectRow.put(STARTED, stopState);
		disconnectRow.put(HALTED, stopState);
		disconnectRow.put(STOPPED, null);
		disconnectRow.put(STOPPING, errorState);
		disconnectRow.put(DISCONNECTED, null);
		disconnectRow.put(DESTROYED, errorState);

		// Row DESTROY:
		destroyRow.put(NEW, errorState);
		// From a connected, started, halted or stopped state Disconnect runs first, and it may
		// stop the machine first in turn; from NEW the command is blocked.
		destroyRow.put(INITIALIZED, null);
		destroyRow.put(INITIALIZING, errorState);
		destroyRow.put(CONNECTED, disconnectState);
		destroyRow.put(CONNECTING, errorState);
		destroyRow.put(STARTED, disconnectState);
		destroyRow.put(HALTED, disconnectState);
		destroyRow.put(STOPPED, disconnectState);
		destroyRow.put(STOPPING, errorState);
		destroyRow.put(DISCONNECTED, null);
		destroyRow.put(DESTROYED, null);
	}

}
