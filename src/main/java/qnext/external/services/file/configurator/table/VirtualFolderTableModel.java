/*
 * Table model for editing the list of shared folders, with one VirtualFolderRow per folder.
 * loadFolders fills rows from a VirtualFolders container through addFolder, which enforces a limit
 * of 64 rows, unique paths, valid folder data and unique names. saveFolders writes every row back
 * into a container it clears first. setValueAt filters edits by type, trims names and keeps the
 * rule that overwrite implies upload. Name matches ignore case, and path matches ignore separator
 * differences.
 */
package qnext.external.services.file.configurator.table;

import java.util.Enumeration;

import qnext.external.services.common.gui.table.model.ColumnSpec;
import qnext.external.services.table.MultiTypeTableModel;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.common.gui.table.multitypetablemodel.TableRow;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.config.VirtualFolders;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.configurator.sharing.context.ConfigContext;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.util.log.Logger;

/**
 * VirtualFolderTableModel.java
 */
public class VirtualFolderTableModel extends MultiTypeTableModel implements
	Disposable
{
	/**
	 * the maximum count of virtual folders|shares
	 */
	private static final int MAX_FOLDERS = 64;

	// / constructors
	public VirtualFolderTableModel (ConfigContext a_context)
	{
		// The column specs come from the shared array that VirtualFolderRow creates once.
		ColumnSpec [] columns = VirtualFolderRow.createColumns (a_context);
		for (int i = 0; i < columns.length; i++)
		{
			columnSpecs.add (columns [i]);
		}
	}

	// / AbstractTableModelEx
	public boolean isCellEditable (int rowIndex, int columnIndex)
	{
		return VirtualFolderRow.isEditableColumn (columnIndex);

	}

	/**
	 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt (Object a_aValue, int a_aRowIndex, int a_aColumnIndex)
	{
		// A value of the wrong class for its column is dropped without notice.
		if (false == isValidValue (a_aValue, a_aColumnIndex))
		{
			// skip wrong value
			return;
		}

		String newName = null;
		String newPath = null;

		try
		{
			switch (a_aColumnIndex)
			{
				case VirtualFolderRow.COLUMN_NAME:
					// A trimmed name is stored without a lookup, because indexOfFolder returns -1
					// when both keys are null.
					a_aValue = ( (String)a_aValue).trim ( );
					break;
				case VirtualFolderRow.COLUMN_PATH:
					// A new path is checked below against every row, including the edited one. The
					// edit is skipped if any row already has an equal path.
					newPath = (String)a_aValue;
					a_aValue = newPath;
					break;
				case VirtualFolderRow.COLUMN_UPLOAD:
					// upload cannot be deselected while overwrite is enabled
					if (false == ( (Boolean)a_aValue).booleanValue ( ))
					{
						// Column 4 is COLUMN_OVERWRITE, so clearing upload is refused while
						// overwrite is on.
						if ( ( (Boolean)getValueAt (a_aRowIndex, 4)).booleanValue ( ) )
						{
							return;
						}
					}
					break;
				case VirtualFolderRow.COLUMN_OVERWRITE:
					// enabling overwrite enables upload too
					if ( ( (Boolean)a_aValue).booleanValue ( ) )
					{
						// The recursive call sets upload to true first; it passes the upload
						// branch because the value is true. The overwrite cell itself is then set
						// below.
						setValueAt (a_aValue, a_aRowIndex, VirtualFolderRow.COLUMN_UPLOAD);
						super.fireTableCellUpdated (a_aRowIndex, VirtualFolderRow.COLUMN_UPLOAD);
					}
					break;
			}

			int index = indexOfFolder (newName, newPath);
			if (-1 == index)
			{
				// there is no such name or no such path
				// so do changes
				setCellValue (a_aValue, a_aRowIndex, a_aColumnIndex);
			}

		}
		catch (TableException ex)
		{
			// Table errors are logged and the edit is lost.
			Logger.logException (ex);
		}
	}

	// / others

	/**
	 * add all folders to list
	 * @param a_folders
	 */
	public void loadFolders (VirtualFolders a_folders)
	{
		// Rows are dropped before the argument check, so a null container leaves an empty table
		// and then throws.
		clearRows ( );
		if (null == a_folders)
		{
			throw new IllegalArgumentException ("Cannot load null container");
		}
		for (Enumeration e = a_folders.elements ( ); e.hasMoreElements ( ); )
		{
			KFSFolderVirtual folder = (KFSFolderVirtual)e.nextElement ( );
			if (null != folder)
			{
				VirtualFolderRow row = new VirtualFolderRow (folder);
				// addFolder may rename the row or switch on its upload flag before it is added.
				// Rows it refuses, such as those past 64 or with a duplicate path, are skipped
				// without error.
				boolean added = addFolder (row);
				if (added)
				{
					try
					{
						addRow (row);
					}
					catch (TableException ex)
					{
						Logger.logException (ex, Logger.LogLevel.ERROR);
					}
				}
			}
		}
	}

	/**
	 * stores all rows into the given container
	 */
	public void saveFolders (VirtualFolders a_folders)
	{
		// The container is emptied first, so it ends up holding exactly the rows that
		// VirtualFolders.addFolder accepts.
		a_folders.clear ( );
		for (int i = 0; i < getRowCount ( ); i++)
		{
			TableRow foundRow = getRow (i);
			if (foundRow instanceof VirtualFolderRow)
			{
				VirtualFolderRow row = (VirtualFolderRow)foundRow;

				boolean added = a_folders.addFolder (
					row.getName ( ),
					row.getPath ( ), row.hasAnyPermission ( ), row.canDownload ( ),
					row.canUpload ( ), row.canOverwrite ( ));

				// Rejected rows are logged only when buildFlag is on.
				if (false == added && DebugFlags.buildFlag)
				{
					Logger.log (
						"Cannot add row N: " + i + "; data: " + row,
						Logger.LogLevel.ERROR, false);
				}
			}
		}
	}

	/**
	 * find index of field matching given key
	 * @param a_name
	 * @param a_path
	 * @return -1 if none
	 */
	public int indexOfFolder (String a_name, String a_path)
	{
		// invalid usage
		if (null == a_name && null == a_path)
		{
			return -1;
		}

		for (int i = 0; i < getRowCount ( ); i++)
		{
			TableRow foundRow = getRow (i);
			if (foundRow instanceof VirtualFolderRow)
			{
				VirtualFolderRow row = (VirtualFolderRow)foundRow;

				boolean matchedName =
				( (null != a_name) &&
					a_name.equalsIgnoreCase (row.getName ( )));

				boolean matchedPath =
				( (null != a_path) &&
					SystemPath.equalIgnoreSeparator (a_path, row.getPath ( )));

				// The first row matching either key wins. With both keys given, a name match in
				// one row and a path match in a later row return the earlier row.
				if (matchedName || matchedPath)
				{
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * checks whether the row may be added. Automatically resolves name conflicts.
	 * @param a_row
	 * @return boolean - true if it may be added, false otherwise
	 */
	public boolean addFolder (VirtualFolderRow a_row)
	{
		// Counts all rows, so a 65th folder is refused.
		if (getRowCount ( ) >= MAX_FOLDERS)
		{
			Logger.log ("Too many virtual folders!",
				Logger.LogLevel.WARNING, true);
			return false;
		}

		// paths must be unique
		if (indexOfFolder (null, a_row.getPath ( )) >= 0)
		{
			Logger.log ("Cannot add Path. Already exists: " + a_row.getPath ( ),
				Logger.LogLevel.ERROR, false);
			return false;
		}

		// The name used for validation and for the shorter-name check below comes from suggestName
		// with counter -1.
		String newName = VirtualPath2.suggestName (a_row.getName ( ), -1);
		boolean isVirtualValid =
		KFSFolderVirtual.canBeValid (
			newName,
			a_row.getPath ( ),
			a_row.hasAnyPermission ( ),
			a_row.canDownload ( ),
			a_row.canUpload ( ),
			a_row.canOverwrite ( ));

		if (false == isVirtualValid)
		{
			if (DebugFlags.buildFlag)
			{
				Logger.log ("Not VF valid data: " + a_row, Logger.LogLevel.ERROR, false);
			}
			return false;
		}

		// On a name clash, candidates are built with counters 0, 1, 2 and so on until one is free.
		// For example, if both newName and the counter 0 candidate are taken, the counter 1
		// candidate is tried next. Once the counter reaches 100, the row is refused.
		if (indexOfFolder (newName, null) >= 0)
		{
			// name is not unique
			// get suggested (unique) name
			int counter = 0;
			String candidate;
			do
			{
				candidate = VirtualPath2.suggestName (newName, counter);
				counter++;
			}
			while (indexOfFolder (candidate, null) >= 0 && counter < 100);

			if (counter >= 100)
			{
				// too many names
				Logger.log ("Cannot add Path. Already exists: " + a_row.getPath ( ),
					Logger.LogLevel.ERROR, false);
				return false;
			}

			a_row.setName (candidate);
		}
		else
		{
			// use the suggested name if it is shorter
			if (newName.length ( ) < a_row.getName ( ).length ( ))
			{
				a_row.setName (newName);
			}
		}

		// A row may not allow overwrite without upload; setValueAt keeps the same rule.
		if (a_row.canOverwrite ( ) && false == a_row.canUpload ( ))
		{
			a_row.setUpload (true);
		}

		return true;
	}

	/**
	 * do not accept anything else except specified class return false if not matching
	 */
	protected boolean isValidValue (Object a_aValue, int a_aColumnIndex)
	{
		if (a_aColumnIndex == VirtualFolderRow.COLUMN_NAME)
		{
			if (false == (a_aValue instanceof String))
			{
				return false;
			}
		}
		else if (a_aColumnIndex == VirtualFolderRow.COLUMN_PATH)
		{
			if (false == (a_aValue instanceof String))
			{
				return false;
			}
		}
		else if (a_aColumnIndex == VirtualFolderRow.COLUMN_DOWNLOAD
			|| a_aColumnIndex == VirtualFolderRow.COLUMN_UPLOAD
			|| a_aColumnIndex == VirtualFolderRow.COLUMN_OVERWRITE)
		{
			if (false == (a_aValue instanceof Boolean))
			{
				return false;
			}
		}
		// Any other column index accepts every value.
		return true;
	}
}
