/*
 * Adds lifecycle commands to FilterContext. Each command fetches the state machine, created lazily
 * by createMachine, locks it, runs the matching action and returns the state reached. destroy runs
 * once. It disconnects a filter that is connected, started, halted or stopped, removes the filter
 * from its host with forwardUp, and then clears the host and listener.
 */
package qnext.external.services.lib.framework.filter;

import qnext.external.services.develop.diagnostics.DebugLog;

public abstract class StatefulFilter extends FilterContext implements FilterControl
{		
	// Controllable state machine
	public final FilterState init()
	{
		final StateMachine stateMachine = getMachine();
		synchronized (stateMachine)
		{
			return stateMachine.getInitAction().perform(stateMachine);
		}
	
	}
	public final FilterState connect()
	{
		final StateMachine stateMachine = getMachine();
		synchronized (stateMachine)
		{
			return stateMachine.getConnectAction().perform(stateMachine);
		}
	}

	public final FilterState disconnect()
	{
		final StateMachine stateMachine = getMachine();
		synchronized (stateMachine)
		{
			return stateMachine.getDisconnectAction().perform(stateMachine);
		}
	}
	
	public final FilterState start()
	{
		final StateMachine stateMachine = getMachine();
		synchronized (stateMachine)
		{
			return stateMachine.getStartAction().perform(stateMachine);
		}
	}
	public final FilterState halt()
	{
		final StateMachine stateMachine = getMachine();
		synchronized (stateMachine)
		{
			return stateMachine.getHaltAction().perform(stateMachine);
		}
	}
	public final FilterState stop()
	{
		final StateMachine stateMachine = getMachine();
		synchronized (stateMachine)
		{
			return stateMachine.getStopAction().perform(stateMachine);
		}
	}

	public final void addListener(FilterState state, FilterStateMachine.Listener listener)
	{
		final StateMachine stateMachine = getMachine();
		// The listener is ignored when createMachine returns a machine of another type.
		if (stateMachine instanceof FilterStateMachine)
			((FilterStateMachine)stateMachine).addListener(state,listener);
	}

	
	

	public StatefulFilter()
	{}

	private int lifecycle = 0;
	
	public void destroy()
	{
		synchronized (this)
		{
			// Only the first call sets lifecycle to 1 and goes on; later calls return here.
			if (lifecycle == 0)
			{
				if (lifecycle == 0)
				{
					lifecycle = 1;
				}
				
			}
			else if (lifecycle == 1)
			{
				return;
			}
		}

		if (null != machine)
		{
			synchronized (machine)
			{
				// The disconnect fires the listener added by getDisconnectStatus, which calls
				// destroy again. That inner call returns at the lifecycle check, so this call goes
				// on to forwardUp.
				if (isStopping())
					disconnect();
					
				// Forward up
				forwardUp();
			}
		}
		
		super.destroy();
	}
	
	/**
	 * Can be overridden; getMachine calls it once, on first use.
	 */
	protected StateMachine createMachine()
	{
		return new FilterStateMachine(this);
	}
	
	public final synchronized StateMachine getMachine()
	{
		if (null == machine)
		{
			machine = createMachine();
		}
		
		return machine;
	}

	public boolean isActive()
	{
		FilterState state =    	getMachine().getCurrentState();

		// True for every other state, including DESTROYED and the intermediate ones.
		return FilterState.NEW != state && FilterState.DISCONNECTED != state;
	}
	
	public boolean isStopping()
	{
		FilterState state =    	getMachine().getCurrentState();

		// In FilterStateMachine's table these are the states from which Disconnect executes,
		// directly or after Stop, apart from DISCONNECTED itself.
		return FilterState.CONNECTED == state || FilterState.STOPPED == state || isStarted();
	}

	
	public boolean isStarted()
	{
		FilterState state = getMachine().getCurrentState();

		return FilterState.STARTED == state || FilterState.HALTED == state; 
	}

	private StateMachine machine;

	static
	{
		DebugLog.addStream("FLS", System.out, 0);
	}

}
