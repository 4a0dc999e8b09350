/*
 * Drives the zone search window on top of SearchEngine. show builds the skin dialog the first time
 * it is called and binds a tree model whose hidden root holds one node per search, each with the
 * zones it found as children. Skin actions come in through parseAction, and a search hands the
 * text and the propagate choice to the engine. The engine then calls addResults as answers arrive.
 * Every tree and status change is queued onto the Swing event thread through Toolbox, and the
 * status line follows only the latest search.
 */
package qnext.client.search;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import qnext.client.server.QNextServer;

/**
 * The zone search window (frame ZONE_SEARCH): the text to look for ("ZONE_SEARCH.text"), whether
 * the search goes beyond the friends ("ZONE_SEARCH.propagate"), each search with the zones it
 * found ("ZONE_SEARCH.results") and a status line ("ZONE_SEARCH.status"). Its actions are
 * search, open (the selected zone), clear and close.
 */
public class SearchManager implements ApplicationCallback
{
	private QNextServer server;
	private SearchEngine engine;
	private SkinDialog dialog = null;
	private InstanceTextField textField = null;
	private InstanceCheckBox propagateBox = null;
	private InstanceLabel statusLabel = null;
	private InstanceTree resultTree = null;
	/**
	 * Its direct children are the search nodes; the root itself is never shown.
	 */
	private DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private DefaultTreeModel model = new DefaultTreeModel(root);
	/**
	 * The search last started from this window; refresh compares against it by identity to decide
	 * whether the status line changes.
	 */
	private SearchObject current = null;

	public SearchManager(QNextServer server, SearchEngine engine)
	{
		this.server = server;
		this.engine = engine;
	}

	public QNextServer getApplication()
	{
		return server;
	}

	public void show()
	{
		// If createSkinDialog returns null, dialog stays null and the next show tries again.
		if (dialog == null)
		{
			dialog = server.skin.utility.createSkinDialog(this, server.getMainFrame(), "ZONE_SEARCH", false, null);
			if (dialog == null)
				return;
			// Any lookup may come back null, so each use of these fields below checks for null
			// first.
			textField = (InstanceTextField)dialog.getSkinContentPane().findComponent("ZONE_SEARCH.text", InstanceTextField.class);
			propagateBox = (InstanceCheckBox)dialog.getSkinContentPane().findComponent("ZONE_SEARCH.propagate", InstanceCheckBox.class);
			statusLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("ZONE_SEARCH.status", InstanceLabel.class);
			resultTree = (InstanceTree)dialog.getSkinContentPane().findComponent("ZONE_SEARCH.results", InstanceTree.class);
			if (resultTree != null)
			{
				resultTree.setModel(model);
				resultTree.setRootVisible(false);
				resultTree.setShowsRootHandles(true);
				// A double click opens the selected result, the same as the open action.
				resultTree.addMouseListener(new MouseAdapter()
				{
					public void mouseClicked(MouseEvent e)
					{
						if (e.getClickCount() == 2)
							openSelected();
					}
				});
			}
		}
		dialog.setVisible(true);
		dialog.toFront();
	}

	public void parseAction(InstanceQuery query, String[] tokens, int count)
	{
		// The action name is the third token, so a query with fewer than three tokens is ignored.
		if (count <= 2)
			return;
		if (tokens[2].equalsIgnoreCase("search"))
			search();
		else if (tokens[2].equalsIgnoreCase("open"))
			openSelected();
		else if (tokens[2].equalsIgnoreCase("clear"))
		{
			root.removeAllChildren();
			model.reload();
			setStatus("");
		}
		else if (tokens[2].equalsIgnoreCase("close"))
			dialog.setVisible(false);
	}

	private void search()
	{
		String text = textField != null ? textField.getText().trim() : "";
		// Text that is empty or only spaces starts no search.
		if (text.length() == 0)
			return;
		int type = propagateBox != null && propagateBox.isSelected() ? SearchObject.TYPE_PROPAGATE : SearchObject.TYPE_ZONE;
		current = engine.startSearch(this, text, type);
		// Waits until the search node is in the tree and selected, so the refresh queued next
		// finds it there.
		Toolbox.invokeAndWait(new Runnable()
		{
			public void run()
			{
				model.insertNodeInto(current.getTreeNode(), root, root.getChildCount());
				if (resultTree != null)
					resultTree.setSelectionPath(new TreePath(current.getTreeNode().getPath()));
			}
		});
		refresh(current);
	}

	/** The zones of an answer: one "owner/node/name/description" line each. */
	public void addResults(final SearchObject search, String zoneList)
	{
		// Lines that SharedItem does not accept are skipped and not counted. For example, three
		// lines with one rejected add two children and raise resultCount by 2 on the calling
		// thread.
		for (StringTokenizer lines = new StringTokenizer(zoneList, "\n"); lines.hasMoreTokens();)
		{
			final SharedItem item = new SharedItem(search, lines.nextToken());
			if (!item.isValid())
				continue;
			search.resultCount++;
			Toolbox.invokeLater(new Runnable()
			{
				public void run()
				{
					DefaultMutableTreeNode parent = search.getTreeNode();
					model.insertNodeInto(item.getTreeNode(), parent, parent.getChildCount());
					if (resultTree != null)
						resultTree.expandPath(new TreePath(parent.getPath()));
				}
			});
		}
		refresh(search);
	}

	/** A search has got every answer. */
	public void searchFinished()
	{
		if (current != null)
			refresh(current);
	}

	/**
	 * nodeChanged redraws the search node's label; the status line is set only when the search is
	 * still current.
	 */
	private void refresh(final SearchObject search)
	{
		Toolbox.invokeLater(new Runnable()
		{
			public void run()
			{
				model.nodeChanged(search.getTreeNode());
				if (search == current)
					setStatus(search.getStatusText());
			}
		});
	}

	private void setStatus(String text)
	{
		if (statusLabel != null)
			statusLabel.setText(text);
	}

	/** Opens the zone of the selected result in the live window. */
	private void openSelected()
	{
		if (resultTree == null || resultTree.getSelectionPath() == null)
			return;
		// The selection may be a search node rather than a result, and only a SharedItem opens.
		Object selected = ((DefaultMutableTreeNode)resultTree.getSelectionPath().getLastPathComponent()).getUserObject();
		if (selected instanceof SharedItem && server.getLiveFrame() != null)
			server.getLiveFrame().openUrl(((SharedItem)selected).getUrl());
	}
}
