/*
 * Backs the configuration pages with live service state. getValue and setValue map integer
 * property ids onto the session manager, the account manager config, and the account and client
 * managers. Each change that gets past validation is broadcast to the registered ConfigCallback
 * listeners through fireChanged with type 1. moveNode checks add, update and remove requests
 * against the accounts the session manager knows before it changes the store or delegates. load
 * sends http and https URLs to the browser, and a file URL to the directory explorer when its path
 * is traversable.
 */
package qnext.external.services.qnextmypc;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.lib.file.FileUtils;
import qnext.external.services.qnextmypc.messages.Account;
import qnext.external.services.qnextmypc.messages.AccountManager;
import qnext.external.services.qnextmypc.messages.AccountManagerConfig;
import qnext.external.services.qnextmypc.messages.AccountName;
import qnext.external.services.qnextmypc.messages.ClientSession;
import qnext.external.services.qnextmypc.messages.ClientManager;
import qnext.external.services.qnextmypc.messages.HostInfo;
import qnext.external.services.qnextmypc.messages.MyPCResource;
import qnext.external.services.qnextmypc.messages.PermissionException;
import qnext.external.services.qnextmypc.messages.SharedControl;
import qnext.external.services.qnextmypc.dialog.ConfigCallback;
import qnext.external.services.qnextmypc.dialog.PageModel;
import qnext.external.services.debug.Debug;
import qnext.services.api.BaseAPI;

final class ServiceModel implements PageModel
{
    private final BaseAPI                       api;
    private final AccountManagerConfig             profile;
	private final MyPCManager           sessionManager;
	private final AccountManager          accountStore;
	private final ClientManager          settings;
	/**
	 * An unsynchronized LinkedList. Listeners are notified in registration order, a listener added
	 * twice is notified twice, and remove drops only the first occurrence.
	 */
	protected List listeners = new LinkedList();

	public ServiceModel(qnext.services.api.BaseAPI api,
		qnext.external.services.qnextmypc.messages.AccountManagerConfig profile, qnext.external.services.qnextmypc.MyPCManager sessionManager,
		qnext.external.services.qnextmypc.messages.AccountManager accountStore, qnext.external.services.qnextmypc.messages.ClientManager settings)
	{
	    this.api = api;
	    this.profile = profile;
	    this.sessionManager = sessionManager;
	    this.accountStore = accountStore;
	    this.settings = settings;
	}

	/** @inheritDoc */
	public final void setValue(final int id, final Object value) throws IllegalArgumentException, IllegalStateException, ClassCastException
	{
		// Never cleared, so every switch branch that completes normally ends with a notification.
		boolean finish = true;

		// Compared by reference, so equal but distinct objects do not match. The counts from
		// getValue are new Integer objects, so read-only ids never return early and always reach
		// their exception. An unknown id already fails inside getValue.
		if( getValue(id) == value ) return;

		switch( id )
		{
			case KEY_ENABLED:
			{
				// A value that is not a Boolean throws ClassCastException here, before any
				// listener is notified.
				sessionManager.setServerEnabled( (Boolean)value );
				break;
			}
			case 2:
			{
			    profile.setLaunch( (Boolean)value );
				break;
			}
			case 3:
			{
				profile.setAcceptNoAsk( (Boolean)value );
				break;
			}
			case KEY_ENABLED_ACCOUNTS:
			case KEY_DISABLED_ACCOUNTS:
			case KEY_NEW_CLIENTS:
			{
				// These ids are counts computed from the managers and cannot be written.
				throw new IllegalStateException( "Try to set read only property: " + id );
			}

			default:
				throw new IllegalArgumentException( "Invalid property id: " + id );
		}
		if( finish )
		{
			fireChanged( 1, null );
		}
	}

	/** @inheritDoc */
	public final Object getValue(final int id) throws IllegalArgumentException
    {
		Object ret = null;

		switch( id )
		{
			case KEY_ENABLED:
			{
				ret = sessionManager.isServerStarted();
				break;
			}
			case 2:
    			{
    			    ret = profile.isLaunch();
    				break;
    			}
			case 3:
			{
				ret = profile.isAcceptNoAsk();
				break;
			}
			case KEY_ENABLED_ACCOUNTS:
			{
			    // Counts are recomputed on every read; nothing is cached.
			    ret = new Integer( accountStore.countAccounts( AccountManager.ENABLED_CRITERION ) );
				break;
			}
			case KEY_DISABLED_ACCOUNTS:
			{
			    ret = new Integer( accountStore.countAccounts( AccountManager.DISABLED_CRITERION ) );
				break;
			}
			case KEY_NEW_CLIENTS:
			{
			    ret = new Integer(settings.countClients( ClientManager.NEW_CRITERION ));
				break;
			}
			default:
			{
				throw new IllegalArgumentException( "Invalid property id: " + id );
			}
		}
		return ret;
    }

	/** @inheritDoc */
	public final void addListener( final ConfigCallback listener )
    {
		listeners.add( listener );
    }

	/** @inheritDoc */
	public final void removeListener( final ConfigCallback listener )
    {
		listeners.remove( listener );
    }

	/** @inheritDoc */
	public final Collection getItems( final int type )
    {
		// Type 2 lists the session manager's accounts and type 1 the clients matching
		// NEW_CRITERION; any other type throws.
		if( type == 2 ) return sessionManager.getAccounts();
		else if( type == 1 ) return settings.getClients( ClientManager.NEW_CRITERION );
		else throw new IllegalArgumentException( "Unknown parameter [type]" );
    }

	/** @inheritDoc */
	public final void addItem( final ClientSession session, final SharedControl controls,
        final HostInfo info, final int action )
    {
		try
        {
            // Failures of the client action are logged at WARN and swallowed, and listeners are
            // notified even then.
            sessionManager.applyClientAction( session, controls, info, action );
        }
        catch( Exception e )
        {
            Debug.logExceptionAt( e, Debug.ErrorLevel.WARN );
        }
		fireChanged( 1, null );
    }

	/** @inheritDoc */
	public final void moveNode( Account past,
	                       final Account present, final int changeType )
                       		throws PermissionException, IllegalArgumentException
	{
		// go is never cleared, so each request that passes validation notifies listeners. stop
		// records when the store becomes or is left empty, but its branch does nothing.
		boolean go = true, stop = false;

		// case - add new account to the collection
		if( changeType == 1 )
		{
			if( (null == present) )
			{
				throw new IllegalArgumentException( "Cannot add null account: " + past + "/" + present );
			}
			else if( null != past ) throw new IllegalArgumentException( "Cannot add 2 accounts simultaneously." );
			// With filter 1 this asks the session manager whether the account id exists, so an
			// existing account cannot be added a second time.
			if( isItemSelected( present, 1 ) )
			{
				throw new PermissionException( MyPCResource.getString( 22 ) );
			}
			final int oldCount = accountStore.size();
			// Additions go straight to accountStore, whereas updates and removals go through
			// sessionManager.
			accountStore.addAccount( present );
			final int newCount = accountStore.size();
			// True only when this add took the store from 0 to 1 accounts.
			stop = ( 0 == oldCount && 1 == newCount );
		}
		else if( changeType == 3 )
		{
			if (null == past || null == present)
				throw new IllegalArgumentException("Cannot update null account: " + past + "/" + present);
			else if (past == present)
				throw new IllegalArgumentException("Cannot update with the same account: " + past);
			if (false == isItemSelected( past, 1 ))
				throw new PermissionException("Cannot update unexistring account!");
			sessionManager.updateAccount(past, present);
		}
		else if( changeType == 2 )
		{
			if( null == past ) throw new IllegalArgumentException( "Cannot remove null account." );
			else if( null != present ) throw new IllegalArgumentException( "Cannot remove 2 accounts simultaneously." );
			if( false == isItemSelected( past, 1 ) )
				throw new PermissionException( "Cannot remove unexisting account" );
			sessionManager.removeAccount( past );
			final int newSize = accountStore.size();
			// The size is read from accountStore after the manager call, so stop is true when that
			// store is now empty.
			stop = newSize == 0;
        }
		else throw new IllegalArgumentException( "Invalid action" );

		if( go ) fireChanged( 1, null );
		if( stop )
        {
        }
    }

	/** @inheritDoc */
	public final boolean isItemSelected(final Account item, final int filter)
    {
		boolean result = true;
		// Only bit 1 of filter is tested. With that bit clear every item counts as selected, even
		// null; with it set, a null item throws NullPointerException.
		if( 1 == ( filter & 1 ) )
		{
			AccountName user = item.getAccountId();
			final boolean isEnabled = sessionManager.hasAccount( user );
			result &= isEnabled;
		}
		return result;
    }

	/** @inheritDoc */
	public final Iterator iterator()
    {
		return sessionManager.getSharedAppIterator();
    }

	//===================================================================================
	// control event notifications

	final void fireChanged( final int type, final Object value )
	{
		// Uses an index loop over a LinkedList, so each get walks the list. A listener that adds
		// or removes listeners during postEvent changes what the rest of the loop sees.
		for( int i = 0; i < listeners.size(); i++ )
			((ConfigCallback)listeners.get( i )).postEvent(type, value);
	}


    // url handling
    public final void load(URL url)
    {
      String protocol=url.getProtocol();
      // The two != comparisons act as negations, so this branch handles every scheme except http
      // and https, compared case-insensitively; those two go to the browser.
      if(true!="http".equalsIgnoreCase(protocol) && true!="https".equalsIgnoreCase(protocol))
      {
	      if("file".equalsIgnoreCase(protocol))
	      {
	      	File ftest = new File(url.getPath());
	      	// Only a path that exists and is traversable is explored; anything else is logged at
	      	// WARN.
	      	if(true==ftest.exists() && true==FileUtils.isTraversable(ftest))
	      	{
	      		this.api.exploreDirectory(ftest.getAbsolutePath());
	      	}
	      	else
	      	{
	      	  //bad path
	      	  Debug.log(
	      	  "Cannot open not existing of not traversable item: "+url, Debug.ErrorLevel.WARN, true );
	      	}
	      }
	      else
	      {
	      	// Schemes other than http, https and file are only logged.
	      	Debug.log("Unknown URL protocol: "+url, Debug.ErrorLevel.WARN, true );
	      }
      }
      else
      {
      	//browser activate
	    this.api.activateBrowser(url.toString());
      }
    }
};
