/*
 * Shows the shared folders of the folder selection screen and lets the user change them. apply
 * finds the skin's shared-folders table and file system panel by name, binds the table to a
 * one-column model of paths, and puts a directories-only chooser in the panel. setPaths and
 * getPaths load and read the list, and the two actions change it and set the inherited modified
 * flag.
 */
package qnext.external.services.jukebox.configurator.folderselect;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.swing.table.DefaultTableModel;

import qnext.external.services.common.gui.skin.SkinStateBase;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.configurator.base.ConfigVisitor;
import qnext.external.services.jukebox.configurator.panels.FolderSelectionSettings;

/**
 * The folder selection screen's view: a folder chooser in the file system panel and the table of
 * shared folders, one path a row.
 */
public class FolderSelectionView extends ConfigVisitor implements FolderSelectionActions {

	/**
	 * One path per row; since no cell is editable, rows change only through setPaths,
	 * addSelectedFolder and removeSelectedFolders.
	 */
	private final DefaultTableModel folders = new DefaultTableModel(new Object[] { "Folder" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	private final JFileChooser chooser = new JFileChooser();

	private JTable table;

	public FolderSelectionView(SkinStateBase context) {
		super(context);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// With its buttons hidden, the chooser approves nothing itself; addSelectedFolder does
		// that.
		chooser.setControlButtonsAreShown(false);
	}

	@Override
	public void apply(Hashtable components) {
		FolderSelectionSettings keys = FolderSelectionSettings.getInstance();
		try {
			// A failed lookup or cast is logged as a warning and skips the rest, so table can stay
			// null.
			table = (JTable) components.get(keys.sharedFoldersTableName);
			table.setModel(folders);
			JComponent fileSystem = (JComponent) components.get(keys.fileSystemPanelName);
			fileSystem.setLayout(new BorderLayout());
			fileSystem.add(chooser, BorderLayout.CENTER);
		} catch (Exception badComponent) {
			DebugLog.logThrowableAt(badComponent, DebugLog.ErrorLevel.WARN);
		}
	}

	public void setPaths(List paths) {
		folders.setRowCount(0);
		for (int i = 0; i < paths.size(); i++) {
			folders.addRow(new Object[] { paths.get(i) });
		}
	}

	public List getPaths() {
		List paths = new ArrayList();
		for (int i = 0; i < folders.getRowCount(); i++) {
			paths.add(folders.getValueAt(i, 0));
		}
		return paths;
	}

	/** Shares the folder picked or typed in the chooser, else the folder it shows, once. */
	public void addSelectedFolder() {
		// Runs the UI's approve action by hand, since the buttons are hidden, so that the
		// selection is current before it is read.
		if (chooser.getUI() instanceof BasicFileChooserUI) {
			((BasicFileChooserUI) chooser.getUI()).getApproveSelectionAction().actionPerformed(null);
		}
		File folder = (null != chooser.getSelectedFile()) ? chooser.getSelectedFile() : chooser.getCurrentDirectory();
		if (null == folder || false == folder.isDirectory()) {
			return;
		}
		String path = folder.getAbsolutePath();
		// Duplicates are found by exact absolute path string.
		if (false == getPaths().contains(path)) {
			folders.addRow(new Object[] { path });
			modified = true;
		}
	}

	public void removeSelectedFolders() {
		if (null == table) {
			return;
		}
		int[] rows = table.getSelectedRows();
		// Removing from the last selected row upward keeps the remaining indexes valid: with rows
		// 1 and 3, removing 1 first would shift 3 to 2.
		for (int i = rows.length - 1; i >= 0; i--) {
			folders.removeRow(table.convertRowIndexToModel(rows[i]));
			modified = true;
		}
	}
}
