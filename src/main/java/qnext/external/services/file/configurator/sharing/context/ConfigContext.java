package qnext.external.services.file.configurator.sharing.context;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.JComponent;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;

import qnext.external.services.common.gui.panel.TitleBar;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinManager;
import qnext.external.services.file.configurator.sharing.view.SharedFoldersPage;
import qnext.services.api.SkinAPI;

/**
 * The skin context of the shared folders page: its layout is the page's skin page
 * (SharedFoldersPage), whose frame holds the page's components under their keys
 * (FileShare.Config.*); it holds the key listener the page's table uses. The title bar's links are
 * the buttons of the action panel, which it listens to once the page is there.
 */
public abstract class ConfigContext extends SkinContext {

	public static final String TABLE = "FileShare.Config.Table";
	public static final String FOLDER_PANEL = "FileShare.Config.FolderPanel";
	public static final String EMPTY_LABEL = "FileShare.Config.Label.Empty";
	public static final String DROP_PANEL = "FileShare.Config.DropPanel";
	public static final String ACTION_PANEL = "FileShare.Config.ActionPanel";
	public static final String SORT_ICON = "FileShare.Config.Icon.Sort";

	private final SharedFoldersPage page = new SharedFoldersPage(this);

	private TitleBar titleBar;

	private KeyListener keyHandler = new KeyAdapter() {
	};

	private Object find(String key) {
		return page.find(key);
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

	/** The page's skin page. */
	@Override
	public SkinComponentBase getLayout() {
		return page;
	}

	/** The window the page is in; null before it is there. */
	@Override
	public SkinFrame getSkinFrame() {
		return page.getSkinFrame();
	}

	/** The skin API is the page's too. */
	@Override
	public void setSkinApi(SkinAPI skinApi) {
		super.setSkinApi(skinApi);
		if (null == page.getSkinApi()) {
			page.getContext().setSkinApi(skinApi);
		}
	}

	/** The skin manager of the service, which reads the strings of the configuration. */
	public SkinManager getSkinManager() {
		return SkinManager.getInstance();
	}

	/** The title bar of the page, with its links. */
	public TitleBar createTitleBar() {
		titleBar = new TitleBar(getActionPanel());
		return titleBar;
	}

	/** The page is in its window: the title bar listens to its links now. */
	public void pageRealized() {
		if (null != titleBar) {
			titleBar.setLinkPanel(getActionPanel());
		}
	}

	/** The texts of the page's buttons. */
	public abstract Object getLabels();

	public KeyListener getKeyHandler() {
		return keyHandler;
	}

	public void setKeyHandler(KeyListener keyHandler) {
		this.keyHandler = keyHandler;
	}

	public void dispose() {
		page.destroy();
	}
}
