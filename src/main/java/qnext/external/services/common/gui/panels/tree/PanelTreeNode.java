package qnext.external.services.common.gui.panels.tree;

import qnext.external.services.common.gui.tree.PanelNode;
import qnext.external.services.common.gui.wizard.ConfigurationPanel;

/**
 * A node of a service's tree of configuration pages, holding one page.
 */
public class PanelTreeNode extends PanelNode {

	public PanelTreeNode(ConfigurationPanel panel) {
		super(panel);
	}

	private PanelTreeNode() {
		super(null, null, "", "");
	}

	/** The root of a page tree: it holds no page itself. */
	public static PanelTreeNode create() {
		return new PanelTreeNode();
	}
}
