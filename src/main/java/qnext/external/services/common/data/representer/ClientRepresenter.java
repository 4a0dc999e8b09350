/*
 * Client end of a representer channel, wired by a graph to a CommandSet for outgoing commands and
 * an UpdateHandler for incoming values. connect2 binds and attaches the object through the dynamic
 * filter and then starts it. The start step passes the root duid to the command channel, and the
 * stop step sends CLOSE. Incoming values are sorted by their runtime type into version, timestamp
 * or a queued file-transfer event.
 */
package qnext.external.services.common.data.representer;

import java.util.Date;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.representer.channel.UpdateHandler;
import qnext.external.services.common.data.session.listener.CommandSet;
import qnext.external.services.common.gui.FileTransferManager;
import qnext.external.services.lib.framework.filter.DynamicFilter;
import qnext.external.services.lib.framework.filter.FilterComponent;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.filesystem.ShellFile;
import qnext.external.services.lib.external.util.path.FilePath;

/**
 * Client-side end of a representer channel. It sends commands through the bound CommandSet and
 * records version, timestamp and transfer events that arrive on the UpdateHandler side.
 */
public class ClientRepresenter extends FilterComponent
{
/* -----------------------------------------------------------------------
 *
 *                              Data
 *
 * ----------------------------------------------------------------------- */

/* -----------------------------------------------------------------------
 * Listening / Notifying
 * ----------------------------------------------------------------------- */
	private FileTransferManager listener;

/* ---------------------
 * Commanding
 * --------------------- */
	private CommandSet outputChannel;
	/**
	 * Created once with the object and returned by every getInUpdateOriginal call, so every caller
	 * shares the same handler.
	 */
	private UpdateHandler inputUpdate = new UpdateListener();
	/**
	 * Stays 0 until a Long arrives on the update handler; timestamp likewise stays null until a
	 * Date arrives.
	 */
	private long version;
	private Date timestamp;

/* ---------------------
 * Representation handling
 * --------------------- */
	private Duid rootDuid = Duid.UNDEFINED;
	/**
	 * Starts at 0 and becomes 1 on the first destroy, so super.destroy runs at most once.
	 */
	private int destroyState = 0;

/* -----------------------------------------------------------------------
 *
 *                              Methods
 *
 * ----------------------------------------------------------------------- */
/* ---------------------
 * Constructors
 * --------------------- */
	public ClientRepresenter( FileTransferManager groupInterface, Duid rootDuid )
	{
		listener = groupInterface;
		this.rootDuid = rootDuid;
	}

/* ---------------------
 * Lifecycle managing
 * --------------------- */

/**
 * connect - register selector and representer source object
 */
	public void connect2()
	{
		// bind names the getter and setter the graph uses to wire this object before attach
		// connects it. start comes last because the start step calls outputChannel.handle, which
		// throws NullPointerException unless setOutSelectOriginal has already supplied the
		// channel.
		DynamicFilter dynamicFilter = this.getDynamicFilter();
		dynamicFilter.bind(this,"getInUpdateOriginal","setOutSelectOriginal");
		dynamicFilter.attach(this);
		start();
	}

/**
 * release - deregister selector and representer source object
 */
	public void release()
	{
		DynamicFilter dynamicFilter = this.getDynamicFilter();
		dynamicFilter.detach(this);
	}

/* ---------------------
 * Connected object handlers
 * --------------------- */

	public void sendRequest( String url, ShellFile shellFile )
	{
		// The url and the file go out as two separate commands, url first.
		outputChannel.execute(new ValueHolder(url));
		outputChannel.execute(new ValueHolder(shellFile));
	}

	public void sendStartCommand()
	{
		ValueHolder holder = new ValueHolder(CommandSet.REQUEST_UPDATE);
		outputChannel.execute( holder );
	}

	public void sendStopCommand()
	{
		ValueHolder holder = new ValueHolder(CommandSet.STOP);
		outputChannel.execute( holder );
	}

	public void sendCloseCommand()
	{
		ValueHolder holder = new ValueHolder(CommandSet.CLOSE);
		outputChannel.execute( holder );
	}

	public void setOutSelectOriginal( CommandSet originalSelect )
	{
		outputChannel = originalSelect;
	}

	public UpdateHandler getInUpdateOriginal()
	{
		return inputUpdate;
	}

	public Duid getRootDuid() {
		return rootDuid;
	}

	public long getVersion() {
		return version;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	@Override
	protected StateMachine createMachine()
	{
		return new ClientRepresenterFilter(this);
	}

	public class ClientRepresenterFilter extends FilterStateMachine
	{
		public ClientRepresenterFilter( FilterContext previousNode  )
		{
			super(previousNode);
		}

		@Override
		public FilterState getStartStatus()
		{
			// The root duid given to the constructor is handed to the command channel each time
			// the filter starts.
			outputChannel.handle(rootDuid);
			return super.getStartStatus();
		}

		@Override
		public synchronized FilterState getStopStatus()
		{
			// Stopping sends CLOSE through the channel before the base stop step runs.
			sendCloseCommand();
			return super.getStopStatus();
		}
	}
/* ---------------------
 * changeHandlers
 * --------------------- */

	private class UpdateListener implements UpdateHandler
	{
		public void onUpdate(ValueHolder valueHolder)
		{
			// Dispatches on the value's runtime type. A Long replaces the version, and a FilePath
			// is turned into a ShellFile of its full name and queued on the FileTransferManager
			// with this object as source. Any other type is ignored apart from the Date check
			// below.
			Object obj = valueHolder.getValue();
			if ( obj instanceof Long)
			{
				Long newVersion = (Long)obj;
				version = newVersion.longValue();
			}
            else if (obj instanceof FilePath)
			{
            	// the local file that the requested original goes to
            	ShellFile transferEvent = new ShellFile(((FilePath) obj).getFullName());
				listener.queueEvent( ClientRepresenter.this, transferEvent );
			}
            // This is a separate if, not an else-if, but a Long or FilePath value can never also
            // be a Date, so at most one branch acts.
            if (obj instanceof Date)
            {
            	Date newDate = (Date)obj;
            	timestamp = newDate;
            }
		}
	}

/* ---------------------
 * Destruction
 * --------------------- */
	@Override
	public void destroy()
	{
		if (destroyState == 0)
		{
			// The second check under the lock lets only one of two racing callers move the state
			// from 0 to 1; the other returns without destroying.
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
	}}
