package qnext.external.services.file.common.gui.xmltree;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.SkinDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;

import qnext.external.services.util.log.Logger;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.ResizeUtil;
import qnext.external.services.lib.external.util.xml.XmlConfigurable;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.services.api.SkinAPI;

/**
 * Debug-only dialog that shows the XML built by an XmlConfigurable as a tree. Every method does
 * nothing unless DebugFlags.debugLogging was true when this class was loaded.
 */
public class XmlTreeDialog {
	
	/**
	 * Static, so one SkinAPI is shared by all dialogs. init fills it only while it is still null,
	 * and setSkinApi replaces it.
	 */
	private static SkinAPI skinApi = null;
	private JDialog dialog;
	private static final Dimension DIALOG_SIZE = new Dimension(350,400);
	
	private JTree tree;
	private JScrollPane scrollPane;
	private Container contentContainer;
	private XmlConfigurable xmlSource;
	
	private static final boolean enabled = DebugFlags.debugLogging;
	
	private static final String ROOT_NAME = "Root";
	
	/**
	 * Creates the dialog showing the XML of the given source.
	 * 
	 * @param api
	 * 			The SkinApi.
	 * @param title
	 * 			The dialog title.
	 * @param xmlSource
	 * 			The source of the XML shown.
	 */
	public XmlTreeDialog(SkinAPI api, String title, XmlConfigurable xmlSource) {
		// When disabled no field is set and dialog stays null, so setDialogVisible later does
		// nothing.
		if (enabled) {
			this.xmlSource = xmlSource;
			init(api, title);
		}
	}
	
	/**
	 * Builds the dialog with its tree and key handling, once.
	 * 
	 * @param api
	 * 			The SkinApi, used if none was set before.
	 * @param title
	 * 			The dialog title.
	 */
	public final void init(SkinAPI api, String title) {
		if (enabled) {
			// Builds at most once per instance. A second call returns here even if it passes a
			// different title.
			if (null != dialog) {
				return;
			}
			
			if (null == skinApi) {
				skinApi = api;
			}
			
			InstanceLabel instructions = null;
			if(null != skinApi) {
				// Skinned layout: the label takes y 10 to 30 and the tree starts at y 30 with 20
				// left below it. In a 400 high parent the tree gets 350.
				dialog = skinApi.createTemplateSkinFrame(title,false,DIALOG_SIZE );
				InstanceScrollPane iScrollPane = (InstanceScrollPane)skinApi
						.getUtility().createTemplateTree(true);
				SkinUtils.setBounds(iScrollPane, "10", "30", "Parent.Width - 20", "Parent.Height - 50");
				InstanceTree iTree = ((InstanceTree)iScrollPane.getViewport().getComponent(0));
				iTree.getFrameComponent().setTag("TreeDS");
				instructions = skinApi.getUtility().createTemplateLabel();
				SkinUtils.setBounds(instructions, "10", "10", "Parent.Width - 20", "20");
				instructions.setText("'F5' - Refresh; '+' - Expand; '-' - Collapse; Ctrl+S - Export XML");
				
				tree = iTree;
				scrollPane = iScrollPane;
			} else {
				// Without a SkinAPI a plain Swing dialog is used and no instruction label is
				// added.
				dialog = new JDialog();
				dialog.setSize(DIALOG_SIZE);
				tree = new JTree();
				scrollPane = new JScrollPane();
				scrollPane.getViewport().add(tree);
			}
			// One selection only. refreshTree restores one path and collapseSelected uses the
			// first selected row.
			tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			
			if(dialog instanceof SkinDialog) {
				contentContainer = ((SkinDialog)dialog).getSkinContentPane().getContentContainer();
			} else {
				contentContainer = dialog.getContentPane();
			}
			if (null != instructions) {
				contentContainer.add(instructions);
			}
			contentContainer.add(scrollPane);
			
			tree.addKeyListener(new KeyAdapter() {
				
				/*
				 * (non-Javadoc)
				 * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
				 */
				@Override
				public void keyPressed(KeyEvent e) {
					int key = e.getKeyCode();
					if(key == KeyEvent.VK_F5) {
						refreshTree();
					}
					else if(key == KeyEvent.VK_ADD || key == 521) {
						expandAll();
					}
					else if(key == KeyEvent.VK_SUBTRACT || key == KeyEvent.VK_MINUS) {
						collapseSelected();
					}
					else if(e.isControlDown() && key == KeyEvent.VK_S) {
						exportXml();
					}
				}
			});
			
			// Fills the tree once the dialog and key handling are in place.
			refreshTree();
			
			if(dialog instanceof SkinDialog) {
				ResizeUtil.resizeSafely(((SkinDialog)dialog).getSkinContentPane());
			}
		}
	}
	
	/**
	 * Sets the Dialog Visible attribute.
	 * 
	 * @param isVisible
	 * 			True to show the Dialog.
	 */
	public void setDialogVisible(boolean isVisible) {
		if (enabled) {
			if (null != dialog) {
				dialog.setVisible(isVisible);
			}
		}
	}
	
	/**
	 * Refresh the Tree.
	 */
	private void refreshTree() {
		if (enabled) {
			try {
				
				if (DebugFlags.timingEnabled &&
						DebugFlags.debugTracing) {
					Logger.log(DebugFlags.logLocation, "Refresh XML DS: ");
				}
				
				//Save current selection.
				TreePath selectionPath = tree.getSelectionPath();
				
				DefaultMutableTreeNode rootNode = buildTreeNode(xmlSource, ROOT_NAME);
				DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
				tree.setModel(treeModel);
				
				if (null != selectionPath) {
					// The new tree holds new node objects, so the old path is matched by user
					// objects, from root downwards.
					Object path[] = ((DefaultMutableTreeNode)selectionPath.getLastPathComponent()).getUserObjectPath();
					Vector nodeList = new Vector(path.length);
					
					//Walk the saved path through the new tree as far as the nodes match.
					DefaultMutableTreeNode node = rootNode;
					int i = 0;
					// Adds each node that matches, then looks for the next path value among its
					// children. It stops at the first value with no matching child, or after the
					// last path element. Example: saved [Root, A, B] with B now gone gives [Root,
					// A].
					for (Object value = path[0]; null != node && false != value.equals(node.getUserObject()); value = path[i], node = findChildNode(node, value)) {
						nodeList.add(node);
						i++;
						if (i >= path.length) {
							break;
						}
					}
					// Only the deepest matched node is expanded. The old selection is not set
					// again.
					if (nodeList.size() > 0) {
						TreePath pathToSelect = new TreePath(nodeList.toArray());
						tree.expandPath(pathToSelect);
					}
				}
			} catch (Throwable e) {
				// Any failure while building is logged here. If it happens before setModel, the
				// old model stays shown.
				Logger.log(e, Logger.LogLevel.ERROR);
			}
		}
	}
	
	/**
	 * Builds a Tree Node from the XML of the given source.
	 * 
	 * @param dataSource
	 * 			The source of the XML.
	 * @param elementName
	 * 			The name of the root element.
	 * @return the root node, or null when disabled.
	 */
	public final static DefaultMutableTreeNode buildTreeNode(XmlConfigurable dataSource, String elementName) {
		// Returns null when disabled. Otherwise dataSource must be non-null, since it fills a new
		// element named elementName that is then turned into nodes.
		DefaultMutableTreeNode treeNode = null;
		
		if (enabled) {
			Element rootElement = XmlUtil.createElement(elementName);
			dataSource.buildXml(rootElement);
			treeNode = XmlUtil.toTreeNode(rootElement);
		}
		
		return treeNode;
	}
	
	/**
	 * Sets the SkinApi.
	 * 
	 * @param api
	 * 			The SkinApi.
	 */
	public final static void setSkinApi(SkinAPI api) {
		if (enabled) {
			skinApi = api;
		}
	}
	
	/**
	 * Expand all.
	 */
	private final void expandAll() {
		// Expands below the selected node, or below the root at row 0 when nothing is selected.
		if (enabled) {
			TreeModel model = tree.getModel();
			Object root = model.getRoot();
			int row = 0;
			
			TreePath pathSelection = tree.getSelectionPath();
			int[] selectedRowNumber = tree.getSelectionRows();
			if (null != pathSelection &&
					null != selectedRowNumber &&
					selectedRowNumber.length > 0) {
				root = pathSelection.getLastPathComponent();
				row = selectedRowNumber[0];
			}
			
			// Integer.MAX_VALUE means depth never reaches 0 on a real tree, so every level is
			// expanded.
			expandRows(tree, model, root, row, Integer.MAX_VALUE);
		}
	}
	
	/**
	 * Collapse the current selection.
	 */
	private void collapseSelected() {
		if (enabled) {
			// Collapses only the first selected row, and does nothing with no selection.
			int[] selectedRowNumber = tree.getSelectionRows();
			if (null != selectedRowNumber && selectedRowNumber.length > 0) {
				tree.collapseRow(selectedRowNumber[0]);
			}
		}
	}
	
	/**
	 * Shows the Export DialogBox and Exports the Tree.
	 */
	private void exportXml() {
		if (enabled) {
			JFileChooser chooser = new JFileChooser();
			chooser.setMultiSelectionEnabled(false);
			// Exports fresh XML from xmlSource under ROOT_NAME, not the tree shown, and can
			// overwrite the chosen file.
			if(chooser.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
				XmlUtil.exportFile(ROOT_NAME, chooser.getSelectedFile(), xmlSource);
			}
		}
	}
	
	/**
	 * Expand rows.
	 * 
	 * @param tree
	 * 			The tree.
	 * @param model
	 * 			The tree model.
	 * @param parent
	 * 			The node to expand.
	 * @param row
	 * 			The row of the node.
	 * @param depth
	 * 			How many levels to expand.
	 * 
	 * @return the last row visited, or -1 when disabled.
	 */
	public static int expandRows(JTree tree, TreeModel model, Object parent, int row, int depth)
	{
		// Recursive. row must be the visible row of parent. The returned row is the last row
		// reached, so the caller can carry on below that subtree.
		if (enabled) {
			if (parent == null || model.isLeaf(parent)) {
				return row;
			}
			
			tree.expandRow(row);
			
			if (depth == 0) {
				return row;
			}
			
			// The row+1 test stops the walk at the last visible row, even if parent has more
			// children.
			for (int x=0; row+1<tree.getRowCount() && x<model.getChildCount(parent); x++)
			{
				row++;
				Object child = model.getChild(parent, x);
				if (child == null) {
					return row;
				}
				
				TreePath path;
				// Skips rows that belong to the previous child's subtree until the row showing
				// this child is reached.
				while ((path = tree.getPathForRow(row)) != null && path.getLastPathComponent() != child) {
					row++;
				}
				
				// The child was not found among the visible rows, so the walk stops here.
				if (path == null) {
					return row;
				}
				
				row = expandRows(tree, model, child, row, depth-1);
			}
			return row;
		}
		
		return -1;
	}
	
	/**
	 * Find and return the child node for the given node with the given user object.
	 * 
	 * @param parent
	 * 			The node whose children are searched.
	 * @param userObject
	 * 			The user object to match.
	 * 
	 * @return node, otherwise null.
	 */
	public DefaultMutableTreeNode findChildNode(DefaultMutableTreeNode parent, Object userObject) {
		// Returns the first child whose user object equals userObject, or null if none matches or
		// when disabled. userObject must not be null.
		DefaultMutableTreeNode node = null;
		
		if (enabled) {
			Enumeration children = parent.children();
			DefaultMutableTreeNode child = null;
			while (children.hasMoreElements() && null == node) {
				child = (DefaultMutableTreeNode)children.nextElement();
				if (true == userObject.equals(child.getUserObject())) {
					node = child;
				}
			}
		}
		
		return node;
	}
}
