package qnext.external.services.file.common.gui.browse;

import java.util.Vector;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.common.data.message.InitPacket;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.StatResource;
import qnext.external.services.file.common.data.resource.VirtualResource;
import qnext.external.services.file.common.data.search.SearchState;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * File model for browse in remote file explorer
 * @class RemoteFileModel
 * @extends FileSystemModel
 */

public class RemoteFileModel extends FileSystemModel
{
	/**
	 * Search entries are published in batches of this size
	 */
	private static final int batchSize = 5;
	/**
	 * Search results collect here and are copied into files only when published.
	 */
	private Vector pendingFiles; //PersistentFile list
	/**
	 * One entry is reused for every root listing during a search. Its length is recomputed each
	 * time.
	 */
	private VirtualResource sizeResource = (VirtualResource) ResourceFactory.create( );
	SearchState searchState;

	public RemoteFileModel( ClientCommand sender, RemoteBrowse view )
	{
		this.view = view;
		this.sender = sender;

		// getRootPath only returns a constant, so it does not depend on the fields assigned below.
		super.setCurrentPath( getRootPath( ) );
		pendingFiles = new Vector( );

		searchState = new SearchState( );
	}

	@Override
	protected void sendCommand( int command, Object param )
	{
		// Only command 2 runs under the timeout. If a timeout is already running, the request is
		// dropped with a warning.
		if ( 2 == command )
		{
			if ( sender != null )
			{
				if ( startTimeout( new KMessageStatus( OperationType.BROWSE, null, 104 ) ) )
				{
					sender.send( command, param );

					if ( DebugFlags.tagEnabled )
						Logger.debug( DebugFlags.reportLocation,
								"sendCommand() start timeout task, disable remote fileexplorer and send BROWSE command" );
				}
				else
					Logger.log( "Cannot start request timeout", LogLevel.WARNING, true );
			}
			else
				Logger.log( "Sender is null!", LogLevel.ERROR, true );
		}

		else if ( sender != null )
			sender.send( command, param );
	}

	/**
	 * Browse specified path
	 * @param path specified path
	 * @param checkCurrentPath while true check specified path
	 */
	@Override
	public void browse( KPath path, boolean checkCurrentPath )
	{
		if ( DebugFlags.encryptEnabled )
			Logger.debug( DebugFlags.configLocation, "-> Client Browse in " + path );
		// The search path is never browsed remotely. With checkCurrentPath the last search reruns,
		// otherwise the collected results are shown again. Any other path must be a VirtualPath2.
		if ( path.equalIgnoreSeparator( VirtualPath2.SEARCH_PATH ) )
			// Virtual search path
		{
			if ( true == checkCurrentPath )
				doSearch( searchState.getLastSearchString( ), searchState.getSearchPath( ), checkCurrentPath );
			else
				publishPending( );
		}
		else
		{
			sendCommand( 2, MessageFactory.createBrowse( null, (VirtualPath2) path, checkCurrentPath ) );
		}
	}

	public String getSearchString( )
	{
		return searchState.getSearchString( );
	}

	public VirtualPath2 getSearchPath( )
	{
		return searchState.getSearchPath( );
	}

	public Long getSearchId( )
	{
		return searchState.getSearchId( );
	}

	public boolean isSearching( )
	{
		return searchState.isSearching( );
	}

	public void refreshSearch( )
	{
		if ( searchState.isSearching( ) )
			doSearch( searchState.getSearchString( ), searchState.getSearchDir( ), false );
		else
			clearSearch( );
	}

	public void clearSearch( )
	{
		searchState.update( null, null, false, null );
	}

	public void setSearchState( String searchString, VirtualPath2 path, boolean isSearching )
	{
		searchState.update( searchString, path, isSearching, null );
	}

	/**
	 * Handle search
	 * @param searchString, search string
	 * @param path, where to search
	 * @param checkCurrentPath, current folder
	 */
	public synchronized void doSearch( String searchString, VirtualPath2 path, boolean checkCurrentPath )
	{
		if ( DebugFlags.lazyLoad )
			Logger.debug( DebugFlags.logLocation, "-> Client Search with " + searchString );

		// Drop the results of the previous search
		clearPending( );
		if ( ( (VirtualPath2) getCurrentPath( ) ).isSearchPath( ) )
			view.reloadFolder( );

		synchronized (searchState)
		{

			InitPacket packet = MessageFactory.createSearch( null, path, searchString, checkCurrentPath );

			// The packet UID is recorded before sending, so the state is in place before any
			// reply.
			searchState.update( searchString, path, false, packet.getPacketUID( ) );

			sendCommand( 2, packet );

			if ( DebugFlags.lazyLoad )
				Logger.debug( DebugFlags.logLocation, "-> Client Search request: " + packet );
		}
	}

	/**
	* Set the table entries to the result of the operation specified
	*
	* @param d
	*                the object containing the result of execution to
	*                use in the constructor of the model
	* @param requestID
	*                the request ID
	*/

	@Override
	public void setIncomingData( Object d, int requestID )
	{

		// d must be a StatusMessage, and a request ID of 78 is treated as a search reply.
		StatusMessage msg = (StatusMessage) d;

		Object resource = msg.getResource( );

		boolean isSearch = ( requestID == 78 ? true : false );
		KFSListResource list = null;
		StatResource item = null;

		if ( resource instanceof KFSListResource ) //browse result
		{
			list = (KFSListResource) resource;

			VirtualPath2 parent = list.getPathVirtual( );
			// A list in a search reply is published as search results only when buildFlag is set.
			// Otherwise it is loaded as a directory.
			if ( true == DebugFlags.buildFlag && true == isSearch )
			{ // handle results in search result packet
				Logger.log( "Invalid data from search result!", LogLevel.WARNING, false );

				pendingFiles.clear( );
				for (int idx = 0; idx < list.size( ); idx++)
				{
					PersistentFile pf = new PersistentFile( parent, (StatResource) list.get( idx ) );
					pendingFiles.add( pf );
				}
				// Publish the complete message
				publishPending( );
			}
			else
				loadDirectory( parent, list );
		}
		else if ( resource instanceof StatResource )
		{
			item = (StatResource) resource;

			KMessageStatus status = msg.getStatus( );

			KPath path = ( status != null ? status.getPath( ) : null );
			// A VirtualPath2 status path marks the item as a search result whatever the request
			// ID. A null status leaves isSearch unchanged.
			if ( path instanceof VirtualPath2 )
				isSearch = true; // handle results in search result packet

			if ( true == isSearch && path != null )
			{   // handle results in search result packet
				VirtualPath2 parent = new VirtualPath2( path.getParentName( ) );
				PersistentFile pf = new PersistentFile( parent, item );

				pendingFiles.add( pf );

				// Publishes every 5 items. With 12 items, publishing happens at 5 and 10, and the
				// last 2 wait for an Integer resource or a browse of the search path.
				if ( pendingFiles.size( ) % batchSize == 0 )
					publishPending( );
			}
			else
			{
				Logger.log( "Invalid search result item for: " + path, LogLevel.WARNING, false );
			}

		}
		else if ( resource instanceof Integer )
		{ // handle results in search result packet
			publishPending( );
		}
		else
		{
			Logger.log( "Invalid browse data: " + resource, LogLevel.WARNING, false );
		}

		// Only request 2 disables the timeout. Other replies leave it running, so onTimeout can
		// still fire.
		if ( 2 == requestID )
		{
			enableView( );

			if ( DebugFlags.tagEnabled )
				Logger.debug( DebugFlags.reportLocation,
						"setIncomingData() timeout is not expired, enableFileExplorer" );
		}
		else
		{
			if ( DebugFlags.tagEnabled )
				Logger.debug( DebugFlags.reportLocation, "setIncomingData() time is expired" );
		}
	}

	/**
	 * Show virtual folder and update contents
	 */
	private void publishPending( )
	{
		// Set current path to Virtual folder and reload contents in the view
		super.setCurrentPath( VirtualPath2.SEARCH_PATH );

		//put copy at once
		files.clear( );
		// Copies the element references, so later changes to pendingFiles do not show until the
		// next publish.
		files.addAll( pendingFiles );

		// Update file explorer
		view.reloadFolder( );

		if ( DebugFlags.encryptEnabled )
		{
			Logger.debug( DebugFlags.configLocation, "<- Client Gui Browse in " + getCurrentPath( ) );

			if ( DebugFlags.strictMode )
				Logger.log( Logger.format( "  New contents: ", files, 0 ) );
		}
	}

	/**
	 * Returns size of pending files
	 * @return size of pending files
	 */
	private long pendingSize( )
	{
		// Summed as long, so a large total does not overflow.
		long size = 0;
		for (int i = 0; i < pendingFiles.size( ); i++)
			size += ( (PersistentFile) pendingFiles.elementAt( i ) ).length( );
		return size;
	}

	/**
	 * Fills folder with data and update view
	 * @param newPath, path to index from
	 * @param listRes
	 */
	private void loadDirectory( VirtualPath2 newPath, KFSListResource listRes )
	{
		if ( true == newPath.isRoot( ) && null != searchState.getSearchPath( ) )
		{
			// While a search is set, the root listing gets an entry with the size of the pending results
			listRes.put( sizeResource );
			// The entry was already added, so setting the length after put still shows the current
			// total.
			sizeResource.setLength( pendingSize( ) );
		}

		super.setCurrentPath( newPath );

		fillPersistentFiles( listRes.getPathVirtual( ), listRes.getList( ), files );

		view.getFileView( ).refreshModel( );
		view.reloadFolder( );

		if ( DebugFlags.encryptEnabled )
		{
			Logger.debug( DebugFlags.configLocation, "<- Client Gui Browse in " + getCurrentPath( ) );

			if ( DebugFlags.strictMode )
				Logger.log( Logger.format( "  New contents: ", files, 0 ) );
		}
	}

	@Override
	public void refresh( )
	{
		browse( getCurrentPath( ), true );
	}

	@Override
	public String getItemName( )
	{
		// Derived from the current path, so the inherited itemName field is not used here.
		return getCurrentPath( ).getFullName( );
	}

	@Override
	public void dispose( )
	{
		CollectionUtil.dispose( pendingFiles );
		super.dispose( );
	}

	public void clearPending( )
	{
		pendingFiles.removeAllElements( );
		// The root size entry drops to 0 together with the results.
		sizeResource.setLength( 0 );
	}

	public Vector getPendingFiles( )
	{
		// Returns the live Vector, not a copy.
		return pendingFiles;
	}

	@Override
	public KPath getRootPath( )
	{
		return VirtualPath2.ROOT_PATH;
	}
}
