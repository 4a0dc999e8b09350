package qnext.external.services.common.gui.configuration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.binding.CloneableBindable;
import qnext.external.services.common.gui.configuration.panel.ConfigurationComponent;
import qnext.external.services.common.gui.panel.PanelContainer;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skinsupport.SkinPageBase;
import qnext.external.services.common.gui.tree.PanelNode;
import qnext.external.services.common.gui.tree.PanelTreeModel;
import qnext.external.services.common.store.ServicePeer;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.ui.Disposable;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * A service's configuration: either one page, whose values an updater holds, or the panel that
 * holds a tree of pages in a container (the properties window or the new-zone wizard) and shows
 * one page at a time. Closing it applies the pages on OK, saves the store it was given, and tells
 * its close listeners.
 * <p>As a page of a ConfigurationContainer, its panel model is a skin page realized in the page's
 * panel; the container asks it for its header, and in a wizard for its result before it is left.
 */
public class ConfigurationPanel implements ConfigurationPage, Disposable {

	protected SkinAPI skinApi;
	protected CloneableBindable updater;

	private PanelContainer container;
	private CreateWizard wizard;
	private PanelTreeModel treeModel;
	private GuiConfiguration configuration;
	private ServiceConstants constants;
	private int style;
	private ServicePeer store;
	private qnext.external.services.common.gui.wizard.ConfigurationPanel current;
	private boolean cancelled;
	private final List closeListeners = new ArrayList();

	/** The skin page of this page, and its view. */
	protected ConfigurationComponent panelModel;
	protected SkinPageBase view;
	/** The container that shows this page. */
	protected ConfigurationContainer containerView;
	protected ConfigurationContainer parentPanel;
	private final JPanel pagePanel = new JPanel();
	private boolean pageInitialized;

	public ConfigurationPanel(SkinAPI skinApi) {
		this.skinApi = skinApi;
	}

	public ConfigurationPanel(PanelContainer container, CreateWizard wizard, PanelTreeModel treeModel,
			GuiConfiguration configuration, int style, SkinAPI skinApi, ServiceConstants constants) {
		this(skinApi);
		this.container = container;
		this.wizard = wizard;
		this.treeModel = treeModel;
		this.configuration = configuration;
		this.style = style;
		this.constants = constants;
	}

	/** Gives the page the object that holds its values. */
	public void setUpdater(CloneableBindable updater) {
		this.updater = updater;
	}

	/** Makes the page ready to be shown; subclasses find their components here. */
	public void install() throws Exception {
	}

	/** What the page has to tell the user when it is shown; null when nothing. */
	public String getAlertMessage() throws AlertException {
		return null;
	}

	/** Gives the page the controller that holds its values. */
	public void setController(CloneableBindable controller) {
		setUpdater(controller);
	}

	/** The page works on the controller's values: a reset of the controller reloads the page. */
	public void bindController(CloneableBindable controller) {
		setUpdater(controller);
	}

	/** The container that shows this page. */
	public void setContainer(ConfigurationContainer container) {
		this.containerView = container;
		this.parentPanel = container;
	}

	/** The panel the page is shown in. */
	public JPanel getPanel() {
		return pagePanel;
	}

	/**
	 * Realizes the page's skin page in its panel, which must be inside the window by then, and
	 * installs the page; only the first call does.
	 */
	public void init() throws Exception {
		if (pageInitialized) {
			return;
		}
		pagePanel.setOpaque(false);
		if (null != panelModel) {
			panelModel.getContext().setContentPane(pagePanel);
			panelModel.attachChildPanel();
		}
		install();
		pageInitialized = true;
	}

	/** Called each time the container shows the page. */
	public void onShow() {
	}

	/** The name the container and its tree know the page by. */
	public String getName() {
		return getClass().getName();
	}

	public String getTitle() {
		return (null == panelModel) ? null : panelModel.getTitle();
	}

	public Icon getIcon() {
		return (null == panelModel) ? null : panelModel.getIcon();
	}

	public String getHeader() {
		return getTitle();
	}

	public String getInfo() {
		return (null == panelModel) ? null : panelModel.getDescription();
	}

	/** False when the page cannot be used now. */
	public boolean isValid() {
		return true;
	}

	/** Whether the page is filled in enough to go on. */
	public boolean isComplete() {
		return true;
	}

	/** Takes the values of the page; RESULT_OK lets the page be left. */
	public int getNextResult() throws ApplyException, NextResultException {
		return ConfigurationContainer.RESULT_OK;
	}

	/** True when the page sets the wizard's buttons itself, to getCustomResult. */
	public boolean hasCustomNext() {
		return false;
	}

	public int getCustomResult() {
		return WizardFrame.STATE_NONE;
	}

	/** Called when the user goes back from the page. */
	public void onBack() {
	}

	public void dispose() {
		releasePanel();
	}

	/** Lets go of the page's values. */
	protected void releasePanel() {
		updater = null;
	}

	public PanelContainer getContainer() {
		return container;
	}

	public CreateWizard getWizard() {
		return wizard;
	}

	public PanelTreeModel getTreeModel() {
		return treeModel;
	}

	public ServiceConstants getConstants() {
		return constants;
	}

	/** 2 in the properties window, 3 in the new-zone wizard. */
	public int getStyle() {
		return style;
	}

	/** The store that is saved when the pages are closed with OK. */
	public void setStore(ServicePeer store) {
		this.store = store;
	}

	/**
	 * Builds every page of the tree: each gets the configuration, and is initialized inside the
	 * container's content pane.
	 */
	public void initialize() throws Exception {
		JComponent content = container.getContentPane();
		for (qnext.external.services.common.gui.wizard.ConfigurationPanel page = treeModel.getFirstPanel();
				null != page; page = treeModel.getNextPanel(page.getName())) {
			page.setGuiConfiguration(configuration);
			JPanel contents = page.getPanel();
			content.add(contents);
			try {
				page.init();
			} finally {
				content.remove(contents);
			}
		}
	}

	/** Shows the page of that name in place of the current one; false when the tree has none. */
	public boolean showPanel(String name) {
		PanelNode node = (null == treeModel) ? null : treeModel.findNodeByTitle(name);
		if (null == node || null == node.getPanel()) {
			return false;
		}
		JComponent content = container.getContentPane();
		if (null != current) {
			content.remove(current.getPanel());
		}
		current = node.getPanel();
		content.add(current.getPanel());
		content.revalidate();
		content.repaint();
		return true;
	}

	public qnext.external.services.common.gui.wizard.ConfigurationPanel getCurrentPanel() {
		return current;
	}

	/** Moves the values of every page into the configuration. */
	public void applyChanges() {
		if (null == treeModel) {
			return;
		}
		for (qnext.external.services.common.gui.wizard.ConfigurationPanel page = treeModel.getFirstPanel();
				null != page; page = treeModel.getNextPanel(page.getName())) {
			try {
				page.applyConfig();
			} catch (Exception e) {
				DebugLog.logThrowableWithLevel(e, "Could not apply configuration panel " + page.getName(),
						DebugLog.ErrorLevel.WARN);
			}
		}
		if (null != configuration) {
			configuration.update(true);
		}
	}

	/**
	 * Closes the pages: with OK their values are applied and the store is saved; either way the
	 * close listeners are told.
	 */
	public void close(boolean ok) {
		cancelled = (false == ok);
		if (true == ok) {
			applyChanges();
			if (null != store) {
				store.save();
			}
		}
		if (null != current) {
			current.onClose();
		}
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ok ? "ok" : "cancel");
		for (Iterator it = new ArrayList(closeListeners).iterator(); it.hasNext();) {
			((ActionListener) it.next()).actionPerformed(event);
		}
	}

	/** True when the pages were closed without OK. */
	public boolean isCancelled() {
		return cancelled;
	}

	public void addCloseListener(ActionListener listener) {
		closeListeners.add(listener);
	}

	public void removeCloseListener(ActionListener listener) {
		closeListeners.remove(listener);
	}

	/** Releases the pages; the panel is not used afterwards. */
	public void release() {
		releasePanel();
		if (null != treeModel) {
			treeModel.destroy();
			treeModel = null;
		}
		current = null;
		container = null;
		configuration = null;
	}
}
