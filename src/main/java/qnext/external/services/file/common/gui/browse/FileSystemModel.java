package qnext.external.services.file.common.gui.browse;

import java.util.Vector;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.FileResource;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.StatResource;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.lib.external.util.timeout.thread.TimeoutThread;
import qnext.external.services.lib.external.util.timeout.handler.TimeoutHandler;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * Base class for local and remote file model. This class holds contents and path of currently working directory,
 * starts and stops timeout thread and provide methods to manipulate file list
 * @class FileSystemModel
 */
public abstract class FileSystemModel implements Disposable, TimeoutHandler
{
	protected ClientCommand sender;
	protected BaseFilePane view;

	/**
	 * Subclasses refill this same Vector in place, so a reference from getFiles sees later
	 * contents.
	 */
	protected Vector files; //PersistentFile list
	protected String itemName = "";

	private KPath currentPath;

	/**
	 * timeoutMillis is static, so it is already set when this instance field is built, even though
	 * it is declared below.
	 */
	protected TimeoutThread timeoutThread = new TimeoutThread( "TimeOut Thread for explorer", timeoutMillis, this );
	/**
	 * 30000 ms (30 s) is the fallback passed with the FSSTimeoutResponse key.
	 */
	protected static final int timeoutMillis = Logger.getInt( "FSSTimeoutResponse", 30000 );

	/**
	 * Set only when startTimeout actually starts the thread. A refused start keeps the earlier
	 * value.
	 */
	private KMessageStatus pendingStatus;

	protected FileSystemModel()
	{
		this.files = new Vector();
	}

	/**
	 * Handles a command with its data; the local model handles it itself, the remote model passes it to the sender
	 * @param requestFlag
	 * @param param, command data
	 */
	protected abstract void sendCommand(int requestFlag, Object param);

	public Vector getFiles()
	{
		return files;
	}

	public String getItemName()
	{
		return itemName;
	}

	public KPath getCurrentPath()
	{
		return currentPath;
	}

	protected final void setCurrentPath(KPath currentPath)
	{
		if ( DebugFlags.encryptEnabled )
			Logger.debug( DebugFlags.configLocation, " Change Path Current to " + currentPath );

		this.currentPath = currentPath;
	}

	/**
	 * Browse files and add to folder grid
	 * @param fileRoot, object to browse
	 * @param requestFlag, request operation
	 */
	public abstract void setIncomingData(Object fileRoot, int requestFlag);

	public abstract KPath getRootPath();

	/**
	 * Do nothing, reimplement by subclasses
	 */
	public void refresh()
	{

	}

	/**
	 * Do nothing, reimplement by subclasses
	 * @param path
	 * @param refresh
	 */
	public void browse(KPath path, boolean refresh)
	{

	}

	public void dispose()
	{
		// The timeout thread is disposed before the listed files.
		CollectionUtil.dispose( timeoutThread );
		CollectionUtil.dispose( files );
	}

	/**
	 * Called when the timeout expires: notifies the logic with the pending status and requests a view refresh
	 * @param value, object for timeout handling
	 */
	@Override
	public void onTimeout(Object value)
	{
		if ( DebugFlags.tagEnabled )
			Logger.debug( DebugFlags.reportLocation,
					" Timeout for browse is expired. Enabling remote fileexplorer." );

		// Without a logic the timeout still refreshes the view.
		ClientCommand logic = view.getLogic( );
		if ( logic != null )
			logic.execute( 2002, pendingStatus );

		view.requestRefresh( );
	}

	public void enableView()
	{
		// Disables rather than stops the thread, because the reply arrived before the timeout.
		timeoutThread.disable( );

		view.requestRefresh( );
	}

	public void stopTimeout()
	{
		timeoutThread.stop( );
	}

	/**
	 * Allows one request at a time. Returns false when a timeout is already running, and callers
	 * then must not send.
	 */
	public boolean startTimeout(KMessageStatus status)
	{
		if ( false == timeoutThread.isRunning( ) )
		{
			pendingStatus = status;
			timeoutThread.start( );
			view.requestRefresh( );
			return true;
		}
		Logger.log( "Timeout is already started!", LogLevel.WARNING, true );
		return false;
	}

	/**
	 * Adds a new file to current model
	 * @param file, file to add
	 * @param newPath, file path
	 * @return
	 */
	public boolean addNewFile( FileResource file, KPath newPath )
	{
		PersistentFile pf;
		boolean added = false;
		// Only a file inside the current folder is added
		if ( currentPath.equals( newPath.getParent( ) ) )
		{
			PersistentFile existingFile;
			// A -1 exclude index and a null idx search every entry without reporting a position.
			existingFile = findFileByName( file.getName( ), -1, null );

			pf = null;
			if ( newPath instanceof SystemPath )
			{
				pf = createLocalPersistentFile( (SystemPath) newPath );
				pf.getPathSystem( ).setFlag( 8 );
			}
			else
				pf = createPersistentFile( new VirtualPath2( newPath.getParent( ) ), file );

			added = true;
			if ( null != existingFile )
			{
				// The replacement is appended, so it moves to the end of the list.
				files.remove( existingFile );
				added = false;
			}
			files.add( pf );
		}
		view.reloadFolder( );
		return added;
	}

	/**
	 * Fills pf with data by specified path and resources
	 * @param path, file path
	 * @param res, file resources
	 * @param pf, persistent file
	 */
	public void fillPersistentFiles( VirtualPath2 path, Vector res, Vector pf )
	{
		// pf is cleared first so it mirrors res exactly. Every element of res must be a
		// StatResource.
		pf.removeAllElements( );
		for (int i = 0; i < res.size( ); i++)
		{
			PersistentFile ps = createPersistentFile( path, (StatResource) res.elementAt( i ) );
			pf.add( ps );
		}
	}

	public PersistentFile createPersistentFile( VirtualPath2 path, StatResource elementAt )
	{
		return new PersistentFile( path, elementAt );
	}

	public PersistentFile createLocalPersistentFile( SystemPath path )
	{
		return new PersistentFile( path.getFile( ) );
	}

	/**
	 * Update contents from KFileSystemListRes
	 * @param listRes, list of FS resources
	 */
	public void updateFromList( KFSListResource listRes )
	{
		fillPersistentFiles( listRes.getPathVirtual( ), listRes.getList( ), files );
	}

	/**
	 * Updates contents from KFileSystem response
	 * @param statusMessage, KFileSystem response
	 */
	public void updateContents( StatusMessage statusMessage )
	{
		if ( statusMessage != null )
		{
			Object resource = statusMessage.getResource( );
			if ( null != resource && resource instanceof FileResource )
			{
				FileResource file = (FileResource) resource;

				// Checking for existing file
				PersistentFile existingFile = findFileByName( file.getName( ), -1, null );
				// A known name is updated in place, and the view is not reloaded here.
				if ( null != existingFile )
				{
					existingFile.setLastModified( file.getLastModified( ) );
					existingFile.setLength( file.getLength( ) );
				}
				else
				{
					try
					{
						// Exceptions from addNewFile, such as a path without a parent, are only
						// logged.
						addNewFile( file, statusMessage.getStatus( ).getPath( ) );
					}
					catch (Exception e)
					{
						Logger.log( "NPE in FileSystemModel::updateContents when try to get parent path",
								LogLevel.ERROR, false );
					}
				}
			}
			else
			{
				Logger.log( "NPE in FileSystemModel::updateContents Response is null or wrong instance",
						LogLevel.ERROR, false );
			}
		}
		else
		{
			Logger.log( "NPE in FileSystemModel::updateContents KFSResponse is null", LogLevel.ERROR, false );
		}
	}

	/**
	 * Find PersistentFile with specified path
	 * @param path, file to find path
	 * @return found file with specified path
	 */
	public PersistentFile findByPath( KPath path )
	{
		PersistentFile file;
		KPath path2;
		Object obj;
		for (int i = 0; i < files.size( ); i++)
		{
			obj = files.elementAt( i );
			// Null and non-PersistentFile elements are skipped.
			if ( null != obj && obj instanceof PersistentFile )
			{
				file = (PersistentFile) obj;
				path2 = null;
				try
				{
					// The virtual path is preferred. If reading it throws, the system path is
					// compared instead.
					path2 = file.getVirtualPath( );
				}
				catch (Exception e)
				{
					path2 = file.getPathSystem( );
				}
				if ( path2.equalIgnoreSeparator( path ) )
					return file;
			}

		}
		return null;
	}

	/**
	 * Find PersistentFile with specified name
	 * @param name, file name to find
	 * @param excludeIndex, exclude index
	 * @param idx, search index
	 * @return found PersistentFile with specified name
	 */
	public PersistentFile findFileByName( String name, int excludeIndex, int[] idx )
	{
		// Returns the first match, or null. idx[0] is written only on a match, and every element
		// must be a PersistentFile.
		PersistentFile file;
		for (int i = 0; i < files.size( ); i++)
		{
			if ( i != excludeIndex )
			{
				file = (PersistentFile) files.elementAt( i );

				if ( true == KPath.isNameEqual( file.getName( ), name, false ) )
				{
					if ( null != idx )
						idx[0] = i;
					return file;
				}
			}
		}
		return null;
	}
}
