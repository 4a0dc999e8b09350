package qnext.external.services.jukebox.configurator.folderselect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.SkinApplicationCallback;
import qnext.external.services.common.gui.wizard.ConfigurationException;
import qnext.external.services.lib.core.IndexedSetter;
import qnext.external.services.jukebox.common.skin.locale.KJBSkinLocale;
import qnext.external.services.jukebox.common.medialibrary.BackgroundMediaScanner;
import qnext.external.services.jukebox.configurator.base.ConfigPanel;
import qnext.external.services.jukebox.configurator.base.ConfigScreen;
import qnext.external.services.jukebox.configurator.base.ConfigVisitor;
import qnext.external.services.jukebox.configurator.panels.FolderSelectionPanel;
import qnext.external.services.jukebox.configurator.panels.ShareActionHandler;
import qnext.external.services.jukebox.configurator.ui.folders.SharedFoldersConfig;
import qnext.services.api.SkinAPI;

/**
 * The configuration screen where the folders of the zone are shared: a file system view to pick a
 * folder and the table of the shared folders. Applying it stores the folders; leaving it for the
 * next screen scans them, and the result of the scan goes to the listener.
 */
public class JukeboxFolderSelector extends ConfigScreen {

	/** The states of a scan that end it, as FileRegistry.runBatch reports them. */
	private static final int SCAN_FINISHED = 4;
	private static final int SCAN_CANCELLED = 5;

	private ResultCallback listener;

	private SharedFoldersConfig sharedFolders;

	public JukeboxFolderSelector(SkinAPI api) {
		super(api);
	}

	@Override
	protected ConfigPanel createPanel() {
		return new FolderSelectionPanel();
	}

	@Override
	protected ConfigVisitor createVisitor() {
		return new FolderSelectionView(this.panelModel);
	}

	@Override
	protected SkinApplicationCallback createRenderer() {
		return new ShareActionHandler();
	}

	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	public void setSharedFolders(SharedFoldersConfig folders) {
		this.sharedFolders = folders;
	}

	/** Shows the folders in the table of shared folders. */
	public void refreshSharedFolders(SharedFoldersConfig folders) {
		List paths = new ArrayList();
		SharedFoldersConfig.FolderEntry[] entries = folders.getFolders();
		for (int i = 0; i < entries.length; i++) {
			paths.add(entries[i].getPath());
		}
		((FolderSelectionView) this.configVisitor).setPaths(paths);
	}

	/** The paths in the table of shared folders. */
	public List getSelectedPaths() {
		return ((FolderSelectionView) this.configVisitor).getPaths();
	}

	/** Stores the shared folders. */
	@Override
	public void applyConfig() throws Exception {
		if (null != sharedFolders) {
			sharedFolders.update(true);
		}
	}

	/**
	 * Leaving the screen for the next scans the shared folders for the scan results screen; with no
	 * folder shared, the screen's error text is thrown instead.
	 */
	@Override
	public int getResult() throws ConfigurationException {
		if (0 == getSelectedPaths().size()) {
			throw new ConfigurationException(KJBSkinLocale.getString(skinApi.getSkin(), KJBSkinLocale.fselTextErrorId));
		}
		if (null != listener) {
			List folders = new ArrayList();
			List paths = getSelectedPaths();
			for (int i = 0; i < paths.size(); i++) {
				folders.add(new File(String.valueOf(paths.get(i))));
			}
			scan(folders);
		}
		return RESULT_OK;
	}

	/**
	 * Registers the folders with the media library and scans them; when the scan ends, its result
	 * goes to the listener and the folders are let go.
	 */
	private void scan(final List folders) {
		final BackgroundMediaScanner library = BackgroundMediaScanner.getInstance();
		library.addConsumer(false, this, folders, BackgroundMediaScanner.NO_TIMEOUT);
		library.scheduleItems(folders, new IndexedSetter() {
			public void setValue(int state, Object value) {
				if (SCAN_FINISHED == state || SCAN_CANCELLED == state) {
					library.removeConsumer(false, JukeboxFolderSelector.this, folders, BackgroundMediaScanner.NO_TIMEOUT);
					final Object result = value;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							listener.accept(result);
						}
					});
				}
			}
		});
	}
}
