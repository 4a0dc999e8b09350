package com.zalrelix.common.dialog.choosers.folder;

import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.util.FileInfo;
import com.zalrelix.common.dialog.util.FileUtils;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTree;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import qnext.services.api.SkinAPI;

/**
 * A chooser panel that shows the folders as a tree, read as they are opened, and lets the user
 * pick one or several. The root is a folder, or the roots of the file system (a logical root).
 * The roots of the file system are special folders, chosen only when that is allowed. Enter
 * confirms.
 */
public class FolderChooser extends BasicChooser
{
	private static final String PANEL_FILE = "folder_chooser_panel.xml";

	private static final String PANEL_ID = "IDF_FOLDER_CHOOSER_PANEL";

	/** list type of FileUtils.listFiles that puts folders first */
	private static final int TREE_ORDER = 2;

	protected final InstanceTree folderTree;

	private final DefaultTreeModel model;

	private final Handler handler = new Handler();

	/** the root folder, or null for the roots of the file system */
	private File rootFolder = null;

	private boolean fileHidingEnabled = !FileUtils.getShowHiddenFiles();

	private boolean showFiles = false;

	private boolean choosingSpecialFoldersAllowed = false;

	public FolderChooser(SkinAPI skinAPI, JPanel panel)
	{
		super(skinAPI, panel);
		loadFrame(PANEL_ID, PANEL_FILE, handler);
		folderTree = (InstanceTree) findComponent(PANEL_ID, "Tree.Folders");
		model = new DefaultTreeModel(new FolderNode(null), true);
		folderTree.setModel(model);
		folderTree.setRootVisible(false);
		folderTree.setShowsRootHandles(true);
		folderTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		folderTree.addTreeSelectionListener(handler);
		folderTree.addKeyListener(handler);
	}

	/**
	 * Shows the root folder and the folders as the given settings ask; the selection is cleared.
	 */
	public void setRootFolder(File root, boolean fileHidingEnabled, boolean showFiles)
	{
		this.rootFolder = (root == null) ? null : root.getAbsoluteFile();
		this.fileHidingEnabled = fileHidingEnabled;
		this.showFiles = showFiles;
		model.setRoot(new FolderNode(rootFolder));
	}

	public File getRootFolder()
	{
		return rootFolder;
	}

	public boolean isRootLogical()
	{
		return rootFolder == null;
	}

	public boolean isRootVisible()
	{
		return folderTree.isRootVisible();
	}

	public void setRootVisible(boolean visible)
	{
		folderTree.setRootVisible(visible);
	}

	public boolean isFileHidingEnabled()
	{
		return fileHidingEnabled;
	}

	public boolean getShowFiles()
	{
		return showFiles;
	}

	public boolean isMultiSelectionEnabled()
	{
		return folderTree.getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION;
	}

	public void setMultiSelectionEnabled(boolean enabled)
	{
		folderTree.getSelectionModel().setSelectionMode(enabled ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
				: TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	public boolean isChoosingSpecialFoldersAllowed()
	{
		return choosingSpecialFoldersAllowed;
	}

	public void setChoosingSpecialFoldersAllowed(boolean allowed)
	{
		choosingSpecialFoldersAllowed = allowed;
	}

	/**
	 * Opens the tree down to the folder (nothing when it is not under the root).
	 */
	public void expandFolder(File folder)
	{
		FolderNode node = nodeFor(folder);
		if (node != null)
		{
			TreePath path = new TreePath(node.getPath());
			folderTree.expandPath(path);
			folderTree.scrollPathToVisible(path);
		}
	}

	public void setSelectedFolder(File folder)
	{
		setSelectedFolders(folder == null ? null : new File[] {folder});
	}

	/**
	 * Selects the folders that are under the root (in single selection, the first); null clears
	 * the selection.
	 */
	public void setSelectedFolders(File[] folders)
	{
		folderTree.clearSelection();
		for (int i = 0; folders != null && i < folders.length; i++)
		{
			FolderNode node = nodeFor(folders[i]);
			if (node == null)
				continue;
			TreePath path = new TreePath(node.getPath());
			folderTree.makeVisible(path);
			folderTree.addSelectionPath(path);
			folderTree.scrollPathToVisible(path);
			if (!isMultiSelectionEnabled())
				break;
		}
	}

	/**
	 * The first chosen folder, or null.
	 */
	public File getSelectedFolder()
	{
		File[] folders = getSelectedFolders();
		return (folders == null) ? null : folders[0];
	}

	/**
	 * The selected folders that may be chosen (no files, no special folder unless allowed), or
	 * null when there is none.
	 */
	public File[] getSelectedFolders()
	{
		TreePath[] paths = folderTree.getSelectionPaths();
		ArrayList folders = new ArrayList();
		for (int i = 0; paths != null && i < paths.length; i++)
		{
			FileInfo info = ((FolderNode) paths[i].getLastPathComponent()).info;
			if (info != null && info.getFile().isDirectory() && (choosingSpecialFoldersAllowed || info.isCommon()))
				folders.add(info.getFile());
		}
		return folders.isEmpty() ? null : (File[]) folders.toArray(new File[folders.size()]);
	}

	/**
	 * The node of a file under the root, its parents read on the way; null when not under it.
	 */
	private FolderNode nodeFor(File file)
	{
		if (file == null)
			return null;
		LinkedList chain = new LinkedList();
		File f = file.getAbsoluteFile();
		for (; f != null && !f.equals(rootFolder); f = f.getParentFile())
			chain.addFirst(f);
		if (rootFolder != null && f == null)
			return null;
		FolderNode node = (FolderNode) model.getRoot();
		while (node != null && !chain.isEmpty())
			node = node.child((File) chain.removeFirst());
		return node;
	}

	/**
	 * A node of the tree: a file, or nothing for the logical root. Its children are read the
	 * first time they are counted.
	 */
	private class FolderNode extends DefaultMutableTreeNode
	{
		final FileInfo info;

		private boolean loaded = false;

		FolderNode(File file)
		{
			super(file == null ? null : new FileInfo(file), file == null || file.isDirectory());
			this.info = (FileInfo) getUserObject();
		}

		void load()
		{
			if (loaded)
				return;
			loaded = true;
			File[] children = (info == null) ? File.listRoots() : FileUtils.listFiles(info.getFile(), TREE_ORDER);
			for (int i = 0; children != null && i < children.length; i++)
			{
				if ((showFiles || children[i].isDirectory()) && !(info != null && fileHidingEnabled && children[i].isHidden()))
					add(new FolderNode(children[i]));
			}
		}

		FolderNode child(File file)
		{
			for (int i = 0; i < getChildCount(); i++)
			{
				FolderNode node = (FolderNode) getChildAt(i);
				if (node.info.getFile().equals(file))
					return node;
			}
			return null;
		}

		public int getChildCount()
		{
			load();
			return super.getChildCount();
		}
	}

	private class Handler extends KeyAdapter implements ApplicationCallback, TreeSelectionListener
	{
		public void parseAction(InstanceQuery query, String[] tokens, int count)
		{
		}

		public void valueChanged(TreeSelectionEvent e)
		{
			enableConfirmation(getSelectedFolders() != null);
			fireSelectionChangeEvent();
		}

		public void keyPressed(KeyEvent e)
		{
			if (e.getKeyCode() == KeyEvent.VK_ENTER && getSelectedFolders() != null)
			{
				fireConfirmationEvent();
				e.consume();
			}
		}
	}
}
