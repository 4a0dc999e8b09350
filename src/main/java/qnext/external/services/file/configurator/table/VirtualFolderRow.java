/*
 * Holds one shared folder as a table row: its virtual name, system path and download, upload and
 * overwrite flags, stored in the column order given by the COLUMN_ constants. Typed getters cast
 * the stored values back, so setters must keep strings in the first two columns and Boolean values
 * in the last three. Column headers are built once from the skin manager and shared by every
 * table. Every column except the path is editable.
 */
package qnext.external.services.file.configurator.table;

import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.common.gui.skin.SkinManager;
import qnext.external.services.common.gui.table.model.ColumnSpec;
import qnext.external.services.common.gui.table.multitypetablemodel.TableRow;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.gui.FileStrings;
import qnext.external.services.file.configurator.sharing.context.ConfigContext;

/**
 * VirtualFolderRow.java
 */
public class VirtualFolderRow extends TableRow
{
	/**
	 * columns
	 */
	public static final int COLUMN_COUNT = 5;
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_PATH = 1;
	public static final int COLUMN_DOWNLOAD = 2;
	public static final int COLUMN_UPLOAD = 3;
	public static final int COLUMN_OVERWRITE = 4;

	/**
	 * Shared across all rows and models, and filled on the first createColumns call.
	 */
	private static ColumnSpec [] columns = null;

	public VirtualFolderRow (KFSFolderVirtual a_folder)
	{
		super (null);

		// The addValue order must match COLUMN_NAME to COLUMN_OVERWRITE (0 to 4), because the
		// getters read by index.
		addValue (a_folder.getPathVirtual ( ).getItemName ( ));
		addValue (a_folder.getPathSystem ( ).getFullName ( ));

		KFSPermission permission = a_folder.getPermission ( );
		addValue (Boolean.valueOf (permission.canDownload ( )));
		addValue (Boolean.valueOf (permission.canUpload ( )));
		addValue (Boolean.valueOf (permission.canOverwrite ( )));
	}

	/**
	 * accessors
	 * @return
	 */
	public String getName ( )
	{
		return (String)getValue (COLUMN_NAME);
	}

	public String getPath ( )
	{
		return (String)getValue (COLUMN_PATH);
	}

	/**
	 * True when at least one of the three flags is set. It is passed to KFSFolderVirtual and
	 * VirtualFolders as the overall permission.
	 */
	public boolean hasAnyPermission ( )
	{
		return canDownload ( ) || canUpload ( ) || canOverwrite ( );
	}

	public boolean canDownload ( )
	{
		// Throws ClassCastException if the cell holds anything other than a Boolean; the table
		// model's isValidValue filters edits by type before they reach the cell.
		return ( (Boolean)getValue (COLUMN_DOWNLOAD)).booleanValue ( );
	}

	public boolean canUpload ( )
	{
		return ( (Boolean)getValue (COLUMN_UPLOAD)).booleanValue ( );
	}

	public boolean canOverwrite ( )
	{
		return ( (Boolean)getValue (COLUMN_OVERWRITE)).booleanValue ( );
	}

	public void setName (String value)
	{
		setValue (COLUMN_NAME, value);
	}

	public void setPath (String value)
	{
		setValue (COLUMN_PATH, value);
	}

	public void setDownload (boolean value)
	{
		setValue (COLUMN_DOWNLOAD, Boolean.valueOf (value));
	}

	public void setUpload (boolean value)
	{
		setValue (COLUMN_UPLOAD, Boolean.valueOf (value));
	}

	public void setOverwrite (boolean value)
	{
		setValue (COLUMN_OVERWRITE, Boolean.valueOf (value));
	}

	/**
	 * creates the shared collection of columns once
	 */
	public static ColumnSpec [] createColumns (ConfigContext a_context)
	{
		// Built only on the first call. Later contexts are ignored, so the headers keep the
		// strings of the first skin manager.
		if (columns == null)
		{
			SkinManager skinManager = a_context.getSkinManager ( );

			columns = new ColumnSpec []{
				new ColumnSpec (
					skinManager.getString (FileStrings.CFG_HEADER_FOLDER_ID),
					String.class),
				new ColumnSpec (
					skinManager.getString (SkinKeys.HEADER_PATH),
					String.class),
				new ColumnSpec (
					skinManager.getString (FileStrings.CFG_HEADER_DOWNLOAD_ID),
					Boolean.class),
				new ColumnSpec (
					skinManager.getString (FileStrings.CFG_HEADER_UPLOAD_ID),
					Boolean.class),
				new ColumnSpec (
					skinManager.getString (FileStrings.CFG_HEADER_OVERWRITE_ID),
					Boolean.class)};
		}
		return columns;
	}

	public static boolean isEditableColumn (int a_columnIndex)
	{
		// Only the path column is read-only; the name and all three flags can be edited.
		return a_columnIndex != VirtualFolderRow.COLUMN_PATH;
	}
}
