package com.melralix.event.internal;

import com.melralix.linux.MozillaBrowserCanvas;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

/**************************************************************
* Keeps the listeners for one kind of browser event and hands
* each event to all of them through a functor.
**************************************************************/

/**
 * Abstract class EventListenerManager
 */
public abstract class EventListenerManager
{
	/**
	 * Hands one event to one listener, calling the listener method of that kind of event.
	 */
	public interface Functor {
		public void propogate(EventListener listener, EventObject event);
	}

	// Statics
	public static boolean stateFlag = false;

	// Member-Variables
	protected Vector listeners = new Vector(); // Contains listeners to events.

	/**
	 * Method addListener
	 *
	 * @param a_listener
	 */
	public synchronized void addListener( EventListener a_listener )
	{
		if( a_listener != null )
			listeners.add( a_listener );
	}

	/**
	 * Method removeListener
	 * 
	 * @param a_listener
	 */
	public synchronized void removeListener( EventListener a_listener )
	{
		if( a_listener != null )
			listeners.removeElement( a_listener );
	}

	/**
	 * Determines if no listeners exist.
	 * @return true if there are no listeners
	 */
	public synchronized boolean noListeners()
	{
		return listeners.isEmpty();
	}

	/**
	 * Method propogate
	 * @param a_functor
	 * @param a_event
	 * Passes the event to every registered listener through the functor.
	 */
	public void propogate( EventListenerManager.Functor a_functor, EventObject a_event )
	{
		boolean _debug_  = stateFlag;
		Vector _listeners_;
		synchronized( listeners )
		{
			_listeners_ = (Vector) listeners.clone();
		}
		if( ! _listeners_.isEmpty() )
		{
			Iterator i;
			i = _listeners_.iterator();
			if( _debug_ )
				MozillaBrowserCanvas.instanceCount++;
			while( i.hasNext() )
			{
				a_functor.propogate( (EventListener) i.next(), a_event );
			}
		}
	}
}
