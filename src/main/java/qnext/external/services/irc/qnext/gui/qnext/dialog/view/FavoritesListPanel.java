package qnext.external.services.irc.qnext.gui.qnext.dialog.view;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The list of favourites: each entry is its label; in mode 1 several entries can be chosen, in
 * mode 2 one.
 */
public class FavoritesListPanel extends JPanel {
	private final DefaultListModel model = new DefaultListModel();
	private final JList list = new JList(model);

	public FavoritesListPanel() {
		super(new BorderLayout());
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	public void setMode(int mode) {
		list.setSelectionMode(mode == 2 ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	public DefaultListModel getModel() {
		return model;
	}

	public JList getList() {
		return list;
	}
}
