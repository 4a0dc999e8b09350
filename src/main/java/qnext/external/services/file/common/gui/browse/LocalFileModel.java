/*
 * Lists local directories into the files vector inherited from FileSystemModel, starting from the
 * first platform root. setIncomingData does the work for both sendCommand and refresh: it lists
 * the given File, or the root when given null, records it as the current path and item name,
 * reloads the view and then notifies the logic. reloadCurrent re-lists the current directory in
 * place, and the row height is taken from the root's system icon.
 */
package qnext.external.services.file.common.gui.browse;

import java.io.File;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.operations.FileOperations;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;


public class LocalFileModel extends FileSystemModel
{
	private FileSystemView fileSystemView;
	private File currentFile, rootFile;

	private File[] roots;
	private int rowHeight;

	public LocalFileModel(BaseFilePane filePane)
	{
		view = filePane;

		fileSystemView = FileSystemView.getFileSystemView( );

		/* Get the list of all the system root items */
		roots = fileSystemView.getRoots( );
		// The first platform root is the browse root and the fallback when setIncomingData
		// receives null.
		rootFile = roots[0];

		if ( DebugFlags.auditEnabled )
			Logger.debug( DebugFlags.reportLocation, "currentFileSystemRoot is:" + rootFile + " instance: " + rootFile.getClass( ) );

		// 70 stays as the row height if the icon lookup below throws, for example on a null icon;
		// catching Throwable lets construction finish.
		rowHeight = 70;

		try
		{
			rowHeight = FileSystemView.getFileSystemView( ).getSystemIcon( rootFile ).getIconHeight( );
		}
		catch (Throwable t)
		{
			Logger.log( t, LogLevel.ERROR );
		}
	}

	@Override
	protected void sendCommand( int command, Object data )
	{
		// No sender is used: the command is passed on as the request id and the listing runs
		// locally and synchronously.
		setIncomingData( data, command );
	}

	@Override
	public void setIncomingData( Object param, int requestID )
	{
		if ( param == null )
			param = rootFile;
		else if ( false == ( param instanceof File ) )
		{
			Logger.log( "Invalid incomming data: " + param, LogLevel.ERROR, true );
			return;
		}

		File file = (File) param;

		// A null result means the folder could not be listed; then the current path is left
		// unchanged and, for a browsable path, only a path status is sent.
		Vector v_files = FileOperations.listFiles( file, 1 );
		if ( null != v_files )
		{
			setCurrentFile( file );
			files.removeAllElements( );
			files.addAll( v_files );
			view.reloadFolder( );

		}
		else if ( SystemPath.isBrowsable( file ) )
		{
			view.sendPathStatus( new SystemPath( file ) );
		}

		// The logic is notified whether or not the listing succeeded.
		ClientCommand logic = view.getLogic( );
		if ( logic != null )
			logic.execute( 82, null );
	}

	@Override
	public void refresh( )
	{
		if ( currentFile != null )
		{
			// Unlike reloadCurrent, going through setIncomingData also reloads the view and
			// notifies the logic; before the first successful listing currentFile is null and
			// nothing happens.
			setIncomingData( currentFile, 2 );
		}
	}

	/**
	 * Re-reads the contents of the current directory
	 */
	public void reloadCurrent( )
	{
		if ( currentFile != null )
		{
			// Unlike setIncomingData, this keeps the current path, does not reload the view and
			// does not notify the logic.
			Vector v_files = FileOperations.listFiles( currentFile, 1 );
			if ( null != v_files )
			{
				files.removeAllElements( );
				files.addAll( v_files );
			}
			else if ( SystemPath.isBrowsable( currentFile ) )
			{
				view.sendPathStatus( new SystemPath( currentFile ) );
			}
		}
	}

	public int getRowHeight( )
	{
		return rowHeight;
	}

	@Override
	public void dispose( )
	{
		super.dispose( );
	}

	/**
	 * Keeps currentFile, the inherited path and itemName in step; it is reached only after a
	 * successful listing.
	 */
	private void setCurrentFile( File file )
	{
		SystemPath path = new SystemPath( file );
		super.setCurrentPath( path );
		itemName = path.getItemName( );
		currentFile = file;
	}

	@Override
	public KPath getRootPath( )
	{
		return new SystemPath( rootFile );
	}

}
