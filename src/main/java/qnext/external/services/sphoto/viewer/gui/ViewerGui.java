/*
 * Builds and runs a skinned photo viewer inside a filter framework, where a nested filter's
 * root-filter callbacks drive the lifecycle. Initialization builds the UI on the Swing event
 * thread, start attaches the album list, and stop detaches the album views. In standard mode it
 * loads an expanded skin, wires two splitters, an album combo box and two drag handles that move
 * the dividers. In embedded mode it disables both splitters and hosts the skin in an embedded
 * panel. Picking a combo entry replaces the current PhotoGroupView with one for that album, and
 * selectAlbum either inserts a new album into the list or selects its last entry.
 */
package qnext.external.services.sphoto.viewer.gui;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceSplitter;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import qnext.external.services.common.CommonSettings;
import qnext.external.services.common.app.context.ApplicationContext;
import qnext.external.services.common.base.BaseClient;
import qnext.external.services.common.data.BindingUpdate;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.Tuid;
import qnext.external.services.common.data.nodeviewer.NodeViewer;
import qnext.external.services.common.data.representer.BindingInfo;
import qnext.external.services.common.gui.FileTransferManager;
import qnext.external.services.common.gui.FlatSplitPaneUI;
import qnext.external.services.common.gui.skin.EmbeddedSkinPanel;
import qnext.external.services.lib.framework.filter.BaseFilter;
import qnext.external.services.lib.framework.filter.DefaultRootFilter;
import qnext.external.services.lib.framework.filter.DynamicFilter;
import qnext.external.services.lib.framework.filter.EnvironmentInterface;
import qnext.external.services.lib.framework.filter.Filter;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.RootFilter;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.sphoto.common.gui.BasePhotoPanel;
import qnext.external.services.sphoto.common.album.Album;
import qnext.external.services.sphoto.viewer.model.Caption;
import qnext.external.services.sphoto.viewer.gui.expanded.ExpandedViewerController;
import qnext.external.services.sphoto.viewer.gui.expanded.ExpandedViewerKeyHandler;
import qnext.external.services.sphoto.viewer.gui.expanded.ExpandedViewerSkin;
import qnext.external.services.sphoto.viewer.saver.ImageSaveManager;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 * Main Viewer container. Wraps a JComboBox (for album selection),
 * the viewer panes and their split dividers.
 */
public class ViewerGui extends ApplicationContext {
	/**
	 * Created in the constructor and returned by getFilter; its root filter's callbacks call
	 * setupUI, create albumList and detach the views on stop.
	 */
	private ViewerFilter filterHolder;
	public static final int MODE_STANDARD = 1;
	/**
	 * Evaluates to 4; viewMode is only tested for equality with it, so any other value takes the
	 * standard-mode branches.
	 */
	public static final int MODE_EMBEDDED = MODE_STANDARD * 4;
	private int viewMode = MODE_STANDARD;
	private PhotoGroupView albumList;
	/**
	 * Set by the first selectAlbum call that inserts a new album; while it is non-null, later
	 * calls select the last combo entry instead of inserting again.
	 */
	private PhotoGroupView pendingAlbum;
	private Caption caption;
	private PhotoGroupView currentAlbum;
	private PhotoViewer viewerController;
	private ViewerGuiConfiguration guiConfiguration;
	private JComboBox trackCombo;
	/**
	 * Stays -1 until the album list's selection listener reports an index; selectAlbum defers its
	 * work while it is -1.
	 */
	private int selectedIndex = -1;
	private JPanel containerPanel;
	private InstanceSplitter bottomSplitter;
	private InstanceSplitter topSplitter;

	ViewerContextMenu contentModel;
	protected ViewerMenuButton pageController;
	private Point dragOrigin;
	private ExpandedViewerKeyHandler skinListener;
	private ExpandedViewerController layoutHandler;
	private DividerListener dividerListener;
	private ComboActionListener comboListener;
	private KeyListener keyListener;
	private ExpandedViewerSkin layoutBuilder;
	private ImageSaveManager imageSaver;
	private FileTransferManager dialogManager;
	private EmbeddedSkinPanel skinHelper;
	private ViewerPhotoImage infoView;
	/**
	 * 0 until destroy first runs, then 1, after which a later call returns at once.
	 */
	private int destroyState = 0;
	/**
	 * Set when selectAlbum is called before the album list is ready; the next onSelect clears it
	 * and repeats selectAlbum.
	 */
	private boolean pendingSelect;

	@Override
	protected Filter getFilter() {
		return filterHolder;
	}

	public ViewerGui() {
		filterHolder = new ViewerFilter();
	}

	/**
	 * Forwards key presses on the combo box to the skin's key dispatcher, so the viewer's key
	 * handling still runs while the combo has focus.
	 */
	private class KeyHandler implements KeyListener {

		@Override
		public void keyPressed(KeyEvent event) {
			layoutBuilder.getKeyDispatcher().processKeyEvent(event);
		}

		@Override
		public void keyReleased(KeyEvent event) {

		}

		@Override
		public void keyTyped(KeyEvent event) {

		}
	}

	private class ComboActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent event) {
			onTrackSelected();
		}
	}

	protected class DividerListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent event) {

			// Registered for "dividerLocation" on bottomSplitter in placeDividers, so the new
			// value is the divider position in pixels.
			int newWeight = (Integer) event.getNewValue();
			updateResizeWeight(newWeight);
		}
	}

	private void initComboListener() {
		comboListener = new ComboActionListener();
	}

	@Override
	public void destroy() {

		// The first caller switches the state to 1 and runs the teardown; a call made after that,
		// including the one ViewerFilter.destroy makes, takes the else branch and returns.
		do {
			if (destroyState == 0) {
				synchronized (this) {
					if (destroyState == 0) {
						destroyState = 1;
					}
				}
			} else if (destroyState == 1)
				return;

			// In embedded mode the skin lives in skinHelper inside containerPanel, so it is taken
			// out before the rest is released.
			if (viewMode == MODE_EMBEDDED)
				containerPanel.remove(skinHelper);

			bottomSplitter.removePropertyChangeListener("dividerLocation", dividerListener);
			trackCombo.removeActionListener(comboListener);
			trackCombo.removeKeyListener(keyListener);
			trackCombo.removeAllItems();
			trackCombo.removeActionListener(comboListener);
			trackCombo = null;

			// imageSaver and dialogManager are created lazily by their getters, so either may
			// still be null when this runs.
			Disposer.disposeAll(new Object[] { imageSaver, dialogManager, viewerController, bottomSplitter, comboListener, pageController, albumList, layoutHandler });

			containerPanel = null;
			bottomSplitter = null;
			dialogManager = null;
			comboListener = null;
			viewerController = null;
			albumList = null;
			pageController = null;
			skinListener = null;
			layoutHandler = null;
			currentAlbum = null;
			topSplitter = null;
			contentModel = null;
			dragOrigin = null;
		} while (false);

		super.destroy();
	}

	private class ViewerFilter extends BaseFilter {
		private int destroyState = 0;

		@Override
		protected RootFilter createRootFilter() {
			// The root filter's callbacks are where the outer viewer hooks into the framework's
			// initialize, start and stop steps.
			return new DefaultRootFilter(this) {

				@Override
				public FilterState onInitialize() {

					// The combo listener must exist before setupUI, which adds it to the combo box
					// in standard mode.
					if (viewMode != ViewerGui.MODE_EMBEDDED)
						initComboListener();

					EnvironmentInterface env = ViewerFilter.this.getEnvironment();
					// The configuration is optional; when the environment has none, placeDividers
					// skips its update.
					guiConfiguration = (ViewerGuiConfiguration) env.findByClass(ViewerGuiConfiguration.class);

					if (null != guiConfiguration) {
						guiConfiguration.setViewerGui(ViewerGui.this);
						ViewerGui.this.setGuiConfiguration(guiConfiguration);
					}

					setupUI();
					return super.onInitialize();
				}

				@Override
				public FilterState onStart() {
					if (viewMode != ViewerGui.MODE_EMBEDDED) {
						// Uses the trackCombo that setupUI took from the viewer menu, so this
						// relies on onInitialize having run first; the selection listener feeds
						// selectedIndex.
						albumList = new PhotoGroupView(trackCombo, RootNode.rootDescriptor);
						albumList.setDynamicFilter(ViewerFilter.this.getDynamicFilter());
						albumList.setBuildGraph(ViewerFilter.this.getBuildGraph());
						albumList.setSelectionListener(new ViewerStateListener());

						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								// Attaching is posted to the event thread, so the list may not be
								// active yet when onStart returns; selectAlbum checks isActive for
								// that reason.
								albumList.attach();
							}
						});
					}
					return super.onStart();
				}

				@Override
				public FilterState onStop() {
					// albumList is detached here whenever it exists, even with no album view showing.
					if (null != currentAlbum) {
						currentAlbum.detach();
					}
					if (null != albumList)
						albumList.detach();
					// viewerController is built only by startViewer in standard mode, so it can be
					// null here.
					if (null != viewerController)
						viewerController.releaseFilters();
					return super.onStop();
				}
			};
		}

		@Override
		public void destroy() {
			do {
				if (destroyState == 0) {
					synchronized (this) {
						if (destroyState == 0) {
							destroyState = 1;
						}
					}
				} else if (destroyState == 1)
					return;
				super.destroy();
				ViewerGui.this.destroy();
			} while (false);
		}
	}

	private void setupUI() {

		// Off the event thread the method reruns itself there through invokeAndWait and returns,
		// so the caller blocks until the UI is built; exceptions from either path are printed, not
		// rethrown.
		if (false == SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
						try {
							setupUI();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		EnvironmentInterface env = filterHolder.getEnvironment();
		// Both the host panel and the SkinAPI come from the filter environment; in embedded mode
		// the panel is made non-opaque.
		containerPanel = (JPanel) env.findByClass(JPanel.class);
		SkinAPI skinApi = (SkinAPI) env.findByClass(SkinAPI.class);
		if (viewMode == MODE_EMBEDDED)
			containerPanel.setOpaque(false);
		else {
			// Only standard mode gets the key handler and controller; in embedded mode
			// skinListener stays null and is passed to setKeyHandler as is.
			skinListener = new ExpandedViewerKeyHandler();
			layoutHandler = new ExpandedViewerController();
			skinListener.setCallback(layoutHandler);
		}

		SkinFrame mainFrame = SkinWindow.getSkinFrame(containerPanel);
		layoutBuilder = new ExpandedViewerSkin();
		layoutBuilder.setSkinType(2);
		skinLoader = layoutBuilder.getSkinLoader();
		skinLoader.setSkinApi(skinApi);
		skinLoader.setKeyHandler(skinListener);

		if (viewMode == MODE_EMBEDDED) {
			skinHelper = EmbeddedSkinPanel.create(containerPanel, skinApi, mainFrame);
			skinLoader.setContainer(skinHelper);
		} else {
			skinLoader.setContainer(containerPanel);
		}
		// If loading the skin throws IllegalStateException, setupUI ends here, leaving the
		// splitters, pageController and trackCombo unset.
		try {
			layoutBuilder.loadSkin();
		} catch (IllegalStateException e) {
			return;
		}
		if (viewMode == MODE_EMBEDDED) {
			skinHelper.setLogo(((ExpandedViewerSkin) getSkin()).getLogoImage());
		}

		// The splitters are taken from the loaded skin, so these calls must follow loadSkin.
		initTopSplitter();
		initBottomSplitter();
		pageController = new ViewerMenuButton(this);
		contentModel = pageController.getViewerMenu();
		// The combo box belongs to the viewer menu, so it exists only after pageController is
		// built; both branches below use it.
		trackCombo = contentModel.getComboBox();

		if (viewMode == MODE_EMBEDDED) {
			layoutBuilder.getImagePanel().removeAll();
			resetSelection();
			topSplitter.setEnabled(false);
			bottomSplitter.setEnabled(false);

			// Embedded layout: the top divider sits 90 pixels short of its maximum and the bottom
			// divider at its maximum, and weight 1.0 gives any added height to the upper
			// component.
			topSplitter.setDividerLocation(topSplitter.getMaximumDividerLocation() - 90);
			bottomSplitter.setDividerLocation(bottomSplitter.getMaximumDividerLocation());
			bottomSplitter.setResizeWeight(1.0);
			// With the global-skin setting on, the static NodeViewer.skinApi is shared with this
			// viewer's SkinAPI.
			if (true == CommonSettings.useGlobalSkin)
				NodeViewer.skinApi = skinApi;
		} else {
			layoutHandler.setOwner(pageController);
			layoutHandler.setHost(this);
			trackCombo.addActionListener(comboListener);
			keyListener = new KeyHandler();
			trackCombo.addKeyListener(keyListener);
			installTopDragHandler();
			installBottomDragHandler();
			// The lower part, the album bar over a row of thumbnails, takes the least height its
			// view names; the bottom divider's default place, its maximum, leaves it that height.
			InstancePanel photos = (InstancePanel) bottomSplitter.getBottomComponent();
			// If the skin's MinimumHeight property is not a decimal integer, parseInt throws and
			// setupUI stops here.
			photos.setMinimumSize(new Dimension(0, Integer.parseInt(photos.getFrameComponent().getProperty("MinimumHeight"))));

			dividerListener = new DividerListener();
			// The zone's panel may have no size yet: the dividers are placed once the splitter has one.
			if (0 < bottomSplitter.getHeight())
				placeDividers();
			else
				bottomSplitter.addComponentListener(new ComponentAdapter() {

					@Override
					public void componentResized(ComponentEvent event) {
						// The listener removes itself at the first non-zero height, so
						// placeDividers runs once.
						if (0 < bottomSplitter.getHeight()) {
							bottomSplitter.removeComponentListener(this);
							placeDividers();
						}
					}
				});
		}
	}

	private void placeDividers() {
		// The splitters are laid out at their size first, so the places given below are kept.
		topSplitter.validate();
		if (null != guiConfiguration)
			guiConfiguration.update(false);

		// The listener is added before the clamps below, so a clamp that moves the bottom divider
		// also recomputes its resize weight.
		bottomSplitter.addPropertyChangeListener("dividerLocation", dividerListener);
		// For example, with a maximum of 400 and the divider at 396, 396 + 5 >= 400, so it snaps
		// to 400 and gets weight 1.0.
		updateResizeWeight(bottomSplitter.getDividerLocation());
		clampDivider(bottomSplitter);
		clampDivider(topSplitter);

		getSkin().getFrame().getSkinContentPane().resizeComponents();
	}

	/**
	 * Called only from startViewer in standard mode, where layoutHandler exists; initialize runs
	 * after the build graph, filter and browser link are set.
	 */
	private void setupViewerController() {

		ExpandedViewerSkin builder = (ExpandedViewerSkin) getSkin();
		viewerController = new PhotoViewer(builder);
		viewerController.setBuildGraph(filterHolder.getBuildGraph());
		DynamicFilter dynamicFilter = filterHolder.getDynamicFilter();
		viewerController.setDynamicFilter(dynamicFilter);
		layoutHandler.setPhotoBrowser(viewerController);
		viewerController.initialize();
	}

	private void resetSelection() {

		// Embedded mode disables the menu buttons and the combo box, so no album can be chosen
		// there.
		pageController.disableButtons();
		trackCombo.setEnabled(false);
	}

	private void initTopSplitter() {

		ExpandedViewerSkin builder = (ExpandedViewerSkin) getSkin();
		topSplitter = builder.getMainSplitter();

		// Weight 1.0 gives extra space on resize to the first (left or top) component.
		topSplitter.setOneTouchExpandable(true);
		topSplitter.setResizeWeight(1.0);
	}

	private void initBottomSplitter() {

		ExpandedViewerSkin builder = (ExpandedViewerSkin) getSkin();
		bottomSplitter = builder.getLeftSplitter();
		// Flat UI with a 3-pixel divider and no borders; one-touch arrows are off because the drag
		// handles move this divider.
		FlatSplitPaneUI ui = new FlatSplitPaneUI();
		bottomSplitter.setUI(ui);
		bottomSplitter.setDividerSize(3);
		ui.getDivider().setBorder(null);
		bottomSplitter.setBorder(null);
		bottomSplitter.setOneTouchExpandable(false);

	}

	/**
	 * Pulls the divider into the splitter's [min, max] range and revalidates only when it moved;
	 * for example, with min 50 and the divider at 20, it is set to 50.
	 */
	private void clampDivider(JSplitPane splitter) {

		int minDivider = splitter.getMinimumDividerLocation();
		int maxDivider = splitter.getMaximumDividerLocation();
		if (splitter.getDividerLocation() < minDivider) {
			splitter.setDividerLocation(minDivider);
			splitter.revalidate();
		} else if (splitter.getDividerLocation() > maxDivider) {
			splitter.setDividerLocation(maxDivider);
			splitter.revalidate();
		}

	}

	public void updateSize() {
		// contentModel is null before setupUI builds the menu and after destroy, so the call is
		// skipped then.
		if (null != contentModel)
			contentModel.refreshView();
	}

	private void installTopDragHandler() {

		// The corner handle moves both dividers: horizontal motion moves the top divider, and
		// vertical motion moves the bottom one unless the viewer is busy.
		final JPanel resizePanel = ((ExpandedViewerSkin) getSkin()).getRightBottomResizePanel();
		resizePanel.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent event) {

			}

			@Override
			public void mousePressed(MouseEvent event) {

				// dragOrigin is shared by both handles and set on each press; every later event
				// measures its offset from this point.
				dragOrigin = event.getPoint();
			}

			@Override
			public void mouseReleased(MouseEvent event) {

				Point secondPoint = event.getPoint();
				int currentDivider = topSplitter.getDividerLocation();
				// Adds the pointer's offset from the press point to the current divider; for
				// example, a press at (10,10) and a release at (14,7) move the top divider by +4
				// and the bottom one by -3.
				setTopDividerClamped(currentDivider + secondPoint.x - dragOrigin.x);

				if (!viewerController.isBusy()) {
					currentDivider = bottomSplitter.getDividerLocation();
					setBottomDividerClamped(currentDivider + secondPoint.y - dragOrigin.y);
				}
			}

			@Override
			public void mouseEntered(MouseEvent event) {

				// The cursor changes only while button 1 is up, so a drag crossing the handle's
				// edge keeps its cursor.
				if ((event.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK)
					resizePanel.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent event) {

				if ((event.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK)
					resizePanel.setCursor(Cursor.getDefaultCursor());
			}
		});
		resizePanel.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseMoved(MouseEvent event) {

			}

			@Override
			public void mouseDragged(MouseEvent event) {

				Point secondPoint = event.getPoint();
				int currentDivider = topSplitter.getDividerLocation();
				setTopDividerClamped(currentDivider + secondPoint.x - dragOrigin.x);

				if (!viewerController.isBusy()) {
					currentDivider = bottomSplitter.getDividerLocation();
					setBottomDividerClamped(currentDivider + secondPoint.y - dragOrigin.y);
				}
			}
		});
	}

	private void installBottomDragHandler() {

		// The bottom handle moves only the bottom divider, vertically, and has no busy check.
		final JPanel resizePanel = ((ExpandedViewerSkin) getSkin()).getBottomResizePanel();
		resizePanel.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent event) {

			}

			@Override
			public void mousePressed(MouseEvent event) {

				dragOrigin = event.getPoint();
			}

			@Override
			public void mouseReleased(MouseEvent event) {

				Point secondPoint = event.getPoint();
				int currentDivider = bottomSplitter.getDividerLocation();
				setBottomDividerClamped(currentDivider + secondPoint.y - dragOrigin.y);
			}

			@Override
			public void mouseEntered(MouseEvent event) {
				if ((event.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK)
					resizePanel.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent event) {

				if ((event.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK)
					resizePanel.setCursor(Cursor.getDefaultCursor());
			}
		});
		resizePanel.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseMoved(MouseEvent event) {

			}

			@Override
			public void mouseDragged(MouseEvent event) {

				Point secondPoint = event.getPoint();
				int currentDivider = bottomSplitter.getDividerLocation();
				setBottomDividerClamped(currentDivider + secondPoint.y - dragOrigin.y);
			}
		});

	}

	/**
	 * Clamps into the top splitter's range; for example, with min 100 and max 600, a request of
	 * 650 becomes 600 and 40 becomes 100.
	 */
	private void setTopDividerClamped(int newDivider) {

		int maxDivider = topSplitter.getMaximumDividerLocation();
		int minDivider = topSplitter.getMinimumDividerLocation();
		int clampedDivider = newDivider;
		if (clampedDivider < minDivider)
			clampedDivider = minDivider;
		else if (newDivider > maxDivider)
			clampedDivider = maxDivider;
		topSplitter.setDividerLocation(clampedDivider);

	}

	private void setBottomDividerClamped(int newDivider) {

		int maxDivider = bottomSplitter.getMaximumDividerLocation();
		int minDivider = bottomSplitter.getMinimumDividerLocation();
		int clampedDivider = newDivider;
		if (clampedDivider < minDivider)
			clampedDivider = minDivider;
		else if (newDivider > maxDivider)
			clampedDivider = maxDivider;
		bottomSplitter.setDividerLocation(clampedDivider);
	}

	/**
	 * Receives the album list's selection index: index 0 also shows an error page built from
	 * ClientAPI, and a malformed URL is printed and ignored.
	 */
	private class ViewerStateListener implements PhotoGroupView.SelectionListener {
		@Override
		public void onSelect(int index) {

			if (0 == index) {
				ClientAPI clientApi = (ClientAPI) filterHolder.getEnvironment().findByClass(ClientAPI.class);
				try {
					URL formUrl = BaseClient.getErrorPageUrl(clientApi);
					BaseClient.showErrorPage(containerPanel, layoutBuilder.getSkinApi(), formUrl);

				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}

			selectedIndex = index;

			// Replays a selectAlbum that was deferred because the list was not ready.
			if (true == pendingSelect) {
				pendingSelect = false;
				selectAlbum();
			}
		}
	}

	/**
	 * Within 5 pixels of the maximum the lower panel counts as closed: it snaps shut and weight
	 * 1.0 keeps it closed on resize; otherwise weight 0.0 gives extra height to the lower
	 * component. With a maximum of 400, position 395 snaps to 400, while 394 gives 0.0.
	 */
	private void updateResizeWeight(int dividerLocation) {
		final int CLOSER = 5; // pixels between divider location and bottom where
								// the panel is considered closed.
		int maxDivider = bottomSplitter.getMaximumDividerLocation();
		if (dividerLocation + CLOSER >= maxDivider) {
			// Setting the same location fires no further property change, so the re-entry through
			// DividerListener stops after one round.
			setBottomDividerClamped(maxDivider);
			bottomSplitter.setResizeWeight(1.0);
		} else {
			bottomSplitter.setResizeWeight(0.0);
		}
	}

	public PhotoViewer getViewerController() {
		return viewerController;
	}

	@Override
	public JComponent getRootComponent() {
		return containerPanel;
	}

	private void onTrackSelected() {
		// Holds the filter's lock while swapping views; the combo index is used directly as the
		// index into albumList's cached sub-albums.
		synchronized (filterHolder.getLock()) {

			int index = trackCombo.getSelectedIndex();
			Album albumInfo = (Album) albumList.getInfoCache().getSubAlbums().get(index);
			Tuid albumId = albumInfo.getIdentity();
			boolean isRoot = albumId.equals(RootNode.rootDescriptor);

			if (null != currentAlbum) {
				// Choosing the album already shown returns, unless it is the root, which is
				// rebuilt every time.
				if (true == albumId.equals(currentAlbum.getInfoCache().getIdentity()))
					if (false == isRoot)
						return;

				currentAlbum.detach();
			}

			if (true == isRoot) {
				// The root view gets the caption, and the old info view is removed after the new
				// view is built; for other albums it is removed before.
				currentAlbum = new PhotoGroupView(contentModel, caption, albumId);
				currentAlbum.setListener(viewerController);
				removeCurrentView();
			} else {
				removeCurrentView();
				currentAlbum = new PhotoGroupView(contentModel, albumId);
				currentAlbum.setListener(viewerController);
				String cover = albumInfo.getString("AlbumCover");
				if (null != cover) {
					// The AlbumCover string is parsed into a Duid so the cover photo starts
					// selected.
					Duid duid = Duid.fromString(cover);
					currentAlbum.setSelectedKey(duid);
				}
			}

			currentAlbum.setBuildGraph(getBuildGraph());
			currentAlbum.setDynamicFilter(getDynamicFilter());
			currentAlbum.attach();
		}
	}

	private void removeCurrentView() {
		// Detaches the view first and then the image model, and clears infoView so showInfoView
		// can build a new one.
		if (null == infoView)
			return;

		DynamicFilter filter = getDynamicFilter();
		filter.detach(infoView.getView());
		filter.detach(infoView);
		infoView = null;
	}

	/**
	 * Replaces the info view with one for tuid: the model is bound and attached, its view is sized
	 * to fill the album cover panel, then the view is bound and attached.
	 */
	public void showInfoView(Tuid tuid) {
		DynamicFilter filter = getDynamicFilter();
		removeCurrentView();
		infoView = new ViewerPhotoImage(0, tuid);
		infoView.setBuildGraph(getBuildGraph());
		infoView.setDynamicFilter(filter);
		filter.bind(infoView, "getInUpdateProperty", "setOutSelectProperty");
		filter.attach(infoView);
		infoView.activate();

		BasePhotoPanel view = infoView.getView();
		((ViewerPhotoPainter) view).setBorderless(true);

		InstancePanel panel = (InstancePanel) view.getComponent();
		ComponentBounds bounds = panel.getFrameComponent().getBounds();
		// Skin bounds as expressions: placed at the origin and sized to the parent's width and
		// height.
		bounds.setX("0");
		bounds.setY("0");
		bounds.setWidth("parent.width");
		bounds.setHeight("parent.height");
		panel.getFrameComponent().setSkinBounded(true);

		InstancePanel tabPanel = layoutBuilder.getAlbumCoverPanel();
		tabPanel.removeAll();
		tabPanel.add(panel);
		panel.setPreferredSize(tabPanel.getSize());
		layoutBuilder.getSkinPane().resizeComponents(tabPanel);

		filter.bind(view, "getInUpdateView", "setOutSelectView");
		filter.attach(view);
		view.activate();
	}

	public FileTransferManager getShareManager() {
		// Created on first use and kept until destroy disposes it.
		if (null == dialogManager)
			dialogManager = new FileTransferManager(this);
		return dialogManager;
	}

	public ImageSaveManager getImageSaveManager() {
		// Built, given the build graph and started once, on the first request.
		if (imageSaver == null) {
			imageSaver = new ImageSaveManager(this);
			imageSaver.setBuildGraph(getBuildGraph());
			imageSaver.start();
		}
		return imageSaver;
	}

	public InstanceSplitter getTopSplitter() {
		return topSplitter;
	}

	public JSplitPane getBottomSplitter() {
		return bottomSplitter;
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	public void startViewer() {
		// The viewer controller is built only in standard mode, after the filter has started.
		filterHolder.start();
		if (viewMode != MODE_EMBEDDED)
			setupViewerController();
	}

	public void selectAlbum() {
		EnvironmentInterface env = filterHolder.getEnvironment();
		// The caption is looked up by the Caption class; if none is registered, nothing happens.
		caption = (Caption) env.findByClass(new Caption(null).getClass());
		if (null == caption)
			return;

		if (null == pendingAlbum) {

			// The list is not ready while no index has been reported or albumList is missing or
			// inactive, so the request is remembered and replayed from onSelect.
			if (-1 == selectedIndex || null == albumList || false == albumList.isActive()) {
				pendingSelect = true;
				return;
			}

			// create new album and add it to global album list
			pendingAlbum = new PhotoGroupView(contentModel, caption, RootNode.rootDescriptor);
			Album addedAlbum = pendingAlbum.getInfoCache();
			// Inserts the new album's cached info into the root list at selectedIndex, spanning
			// one slot (selectedIndex to selectedIndex + 1).
			BindingInfo[] addAlbum = new BindingInfo[] { new BindingInfo(addedAlbum, RootNode.rootDescriptor, selectedIndex, selectedIndex + 1) };
			BindingUpdate bindingUpdate = new BindingUpdate(RootNode.rootDuid, addAlbum);
			albumList.getInUpdateList().onUpdate(new ValueHolder(bindingUpdate));
		} else {
			// select the album added and displayed; this will cause a call to
			// onTrackSelected
			Runnable run = new Runnable() {

				@Override
				public void run() {

					int index = trackCombo.getSelectedIndex();
					// Index of the last entry; with 5 items it is 4.
					int count = trackCombo.getItemCount() - 1;

					// If the last entry is already selected, onTrackSelected is called directly
					// instead of changing the selection.
					if (index != count) {
						trackCombo.setSelectedIndex(count);
					} else {
						onTrackSelected();
					}

				}
			};

			// Runs at once on the event thread; otherwise it is posted there.
			if (true == SwingUtilities.isEventDispatchThread())
				run.run();
			else
				SwingUtilities.invokeLater(run);
		}
	}
}
