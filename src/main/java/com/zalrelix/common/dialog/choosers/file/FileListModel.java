package com.zalrelix.common.dialog.choosers.file;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.FileInfo;
import com.zalrelix.common.dialog.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.AbstractTableModel;

import qnext.services.api.SkinAPI;

/**
 * The content of the folder a file chooser shows, for its list view and its details table at
 * once: folders first, then the files the filter lets through. Table columns: name (FileInfo),
 * size (Long, none for folders), type (String), modified (Date).
 */
class FileListModel extends AbstractTableModel implements ListModel
{
	/** list type of FileUtils.listFiles that puts folders first */
	private static final int TREE_ORDER = 2;

	private static final Class[] COLUMN_CLASSES = {FileInfo.class, Long.class, String.class, Date.class};

	private final String[] columnNames;

	private final EventListenerList listListeners = new EventListenerList();

	private ArrayList items = new ArrayList();

	private int firstFileIndex = 0;

	public FileListModel(SkinAPI skinAPI)
	{
		columnNames = new String[] {CommonResourceLoader.getString(skinAPI, CommonResourceLoader.IDS_FCP_COLUMN_NAME),
				CommonResourceLoader.getString(skinAPI, CommonResourceLoader.IDS_FCP_COLUMN_SIZE),
				CommonResourceLoader.getString(skinAPI, CommonResourceLoader.IDS_FCP_COLUMN_TYPE),
				CommonResourceLoader.getString(skinAPI, CommonResourceLoader.IDS_FCP_COLUMN_MODIFIED)};
	}

	/**
	 * Lists the folder: hidden files left out when hiding, files the filter (may be null) refuses
	 * left out. A folder that cannot be read gives an empty list.
	 */
	public void load(File folder, boolean hiding, FileFilter filter)
	{
		ArrayList folders = new ArrayList(), files = new ArrayList();
		File[] children = (folder == null) ? null : FileUtils.listFiles(folder, TREE_ORDER);
		for (int i = 0; children != null && i < children.length; i++)
		{
			if (hiding && children[i].isHidden())
				continue;
			if (children[i].isDirectory())
				folders.add(new FileInfo(children[i]));
			else if (filter == null || filter.accept(children[i]))
				files.add(new FileInfo(children[i]));
		}
		firstFileIndex = folders.size();
		folders.addAll(files);
		items = folders;
		fireTableDataChanged();
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, Integer.MAX_VALUE);
		Object[] listeners = listListeners.getListenerList();
		for (int i = listeners.length - 1; i >= 0; i -= 2)
			((ListDataListener) listeners[i]).contentsChanged(event);
	}

	/**
	 * Index of the first file after the folders (the size when there is none).
	 */
	public int getFirstFileIndex()
	{
		return firstFileIndex;
	}

	public int getSize()
	{
		return items.size();
	}

	public Object getElementAt(int index)
	{
		return items.get(index);
	}

	public void addListDataListener(ListDataListener l)
	{
		listListeners.add(ListDataListener.class, l);
	}

	public void removeListDataListener(ListDataListener l)
	{
		listListeners.remove(ListDataListener.class, l);
	}

	public int getRowCount()
	{
		return items.size();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public Class getColumnClass(int column)
	{
		return COLUMN_CLASSES[column];
	}

	/**
	 * Names may be edited; the file chooser's cell editor decides when.
	 */
	public boolean isCellEditable(int row, int column)
	{
		return column == 0;
	}

	/**
	 * The edited name is not stored here: the file chooser renames the file and reloads.
	 */
	public void setValueAt(Object value, int row, int column)
	{
	}

	public Object getValueAt(int row, int column)
	{
		FileInfo info = (FileInfo) items.get(row);
		File file = info.getFile();
		switch (column)
		{
			case 0:
				return info;
			case 1:
				return file.isDirectory() ? null : new Long(file.length());
			case 2:
				return FileSystemView.getFileSystemView().getSystemTypeDescription(file);
			default:
				return new Date(file.lastModified());
		}
	}
}
