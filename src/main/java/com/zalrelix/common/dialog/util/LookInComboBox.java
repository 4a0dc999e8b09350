package com.zalrelix.common.dialog.util;

import com.zalrelix.skin.InstanceComboBox;

import java.awt.event.ItemListener;
import java.io.File;
import java.util.LinkedList;

/**
 * Drives the "look in" combo box of the file chooser: it lists the roots of the file system and
 * the folders from the root down to the current folder, which is selected.
 */
public class LookInComboBox
{
	private final InstanceComboBox comboBox;

	public LookInComboBox(InstanceComboBox comboBox)
	{
		this.comboBox = comboBox;
	}

	public void setItemListener(ItemListener listener)
	{
		comboBox.addItemListener(listener);
	}

	/**
	 * Fills the list for the folder and selects it; the item listener hears the selection.
	 */
	public void setLocation(File folder)
	{
		LinkedList path = new LinkedList();
		for (File f = (folder == null) ? null : folder.getAbsoluteFile(); f != null; f = f.getParentFile())
			path.addFirst(f);
		File[] roots = File.listRoots();
		comboBox.removeAllItems();
		FileInfo selected = null;
		for (int i = 0; i < roots.length; i++)
		{
			if (!path.isEmpty() && roots[i].equals(path.getFirst()))
			{
				for (int j = 0; j < path.size(); j++)
				{
					selected = new FileInfo((File) path.get(j));
					comboBox.addItem(selected);
				}
			}
			else
				comboBox.addItem(new FileInfo(roots[i]));
		}
		comboBox.setSelectedItem(selected);
	}

	/**
	 * The selected folder, or null.
	 */
	public File getLocation()
	{
		FileInfo item = (FileInfo) comboBox.getSelectedItem();
		return (item == null) ? null : item.getFile();
	}
}
