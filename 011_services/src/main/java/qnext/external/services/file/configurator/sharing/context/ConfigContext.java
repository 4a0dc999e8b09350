package qnext.external.services.file.configurator.sharing.context;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.JComponent;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;

import qnext.external.services.common.gui.panel.TitleBar;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinManager;

/**
 * The skin context of the shared folders page: it finds the page's components in its skin frame by
 * their keys (FileShare.Config.*), and holds the key listener the page's table uses.
 */
public abstract class ConfigContext extends SkinContext {

	public static final String TABLE = "FileShare.Config.Table";
	public static final String FOLDER_PANEL = "FileShare.Config.FolderPanel";
	public static final String EMPTY_LABEL = "FileShare.Config.Label.Empty";
	public static final String DROP_PANEL = "FileShare.Config.DropPanel";
	public static final String ACTION_PANEL = "FileShare.Config.ActionPanel";
	public static final String SORT_ICON = "FileShare.Config.Icon.Sort";

	private KeyListener keyHandler = new KeyAdapter() {
	};

	private Object find(String key) {
		return (null == getSkinFrame()) ? null : getSkinFrame().getSkinContentPane().findComponent(key);
	}

	public InstanceTable getTable() {
		return (InstanceTable) find(TABLE);
	}

	public InstancePanel getFolderPanel() {
		return (InstancePanel) find(FOLDER_PANEL);
	}

	public InstanceLabel getEmptyLabel() {
		return (InstanceLabel) find(EMPTY_LABEL);
	}

	public JComponent getDropPanel() {
		return (JComponent) find(DROP_PANEL);
	}

	public InstancePanel getActionPanel() {
		return (InstancePanel) find(ACTION_PANEL);
	}

	public Icon getSortIcon() {
		return Skin.findImage(SORT_ICON);
	}

	/** The skin manager of the service, which reads the strings of the configuration. */
	public SkinManager getSkinManager() {
		return SkinManager.getInstance();
	}

	/** The title bar of the page, with its links. */
	public abstract TitleBar createTitleBar();

	/** The texts of the page's buttons. */
	public abstract Object getLabels();

	public KeyListener getKeyHandler() {
		return keyHandler;
	}

	public void setKeyHandler(KeyListener keyHandler) {
		this.keyHandler = keyHandler;
	}

	public void dispose() {
		setSkinFrame(null);
	}
}
