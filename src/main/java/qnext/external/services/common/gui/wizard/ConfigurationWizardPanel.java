/*
 * Runs a tree of ConfigurationPanels as the steps of a skinned wizard driven through a WizardHost.
 * initialize prepares the skin container, records the first and last panel names and builds every
 * panel once. goToStep and canMoveTo check the current panel's result, push the GUI configuration
 * and put the target panel into the container. processNext, processBack and processFinish walk the
 * tree; on leaving the wizard they save through the finish listener and store a panel name as a
 * navigator property. updateButtons derives the navigator button state from the position and mode.
 * In mode 3 close and cancel deactivate, which notifies action listeners and then destroys the
 * tree and container.
 */
package qnext.external.services.common.gui.wizard;

import com.zalrelix.skin.SkinWindow;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JPanel;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.config.ConfigBinder;
import qnext.external.services.common.gui.configpanel.ConfigPanel;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.tree.PanelNode;
import qnext.external.services.common.gui.tree.PanelTreeModel;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public class ConfigurationWizardPanel extends WizardStepPane {
	//
	// Initialization
	//
	protected int mode = 2;
	/**
	 * Source of panels and order; set to null by destroy, after which no method that walks it may
	 * run.
	 */
	protected PanelTreeModel configTree;

	protected WizardHost navigator;
	protected CreateWizard wizard;

	/**
	 * Set together with currentPanel only by a successful activatePanel, and cleared by
	 * processClose and processFinish; both are null before the first step.
	 */
	protected String currentPanelName;
	protected ConfigurationPanel currentPanel;
	/**
	 * Set in initialize; updateButtons, processNext and processBack compare against these names,
	 * so initialize must run first.
	 */
	protected String lastPanelName;
	protected String firstPanelName;

	protected GuiConfiguration guiConfiguration;
	/**
	 * When set, onFinish calls saveAll on it.
	 */
	private ConfigBinder finishListener;
	protected ConfigPanel panelContainer;

	protected final ServiceConstants session;
	private boolean initialized = false;
	/**
	 * Becomes true only after processFinish sees an OK result.
	 */
	private boolean finished;

	/**
	 * Debugging mode.
	 */
	protected static final boolean SHOW_DEBUG = false;

	/**
	 * Guarded by its own monitor rather than by this object.
	 */
	private final HashSet actionListeners = new HashSet();

	/**
	 * Destroy state flag.
	 */
	private int destroyState = 0;

	/**
	 * Constructor for the GUI configuration panel container for wizards.
	 * @param navigator - navigator to display actions
	 * @param newZone - dialog to display
	 * @param configTree - configuration panel tree model
	 * @param guiConfiguration - GUI elements
	 * @param mode - PanelTree mode
	 */
	public ConfigurationWizardPanel(final WizardHost navigator, final CreateWizard newZone,
	                                final PanelTreeModel configTree, final GuiConfiguration guiConfiguration,
	                                final int mode, final SkinAPI skinApi, final ServiceConstants session) {
		// createContainer runs inside this constructor, so a subclass override runs before the
		// subclass's own fields are initialized.
		this.configTree = configTree;
		this.navigator = navigator;
		this.mode = mode;
		this.wizard = newZone;
		this.guiConfiguration = guiConfiguration;
		this.session = session;

		this.panelContainer = createContainer();
		this.panelContainer.getContext().setSkinApi(skinApi);
	}

	public ConfigurationWizardPanel(final WizardHost navigator, final CreateWizard newZone,
	                                final PanelTreeModel configTree, final int mode, final SkinAPI skinApi,
	                                final ServiceConstants session) {
		// Without a GUI configuration, updateGuiConfig and the update in onFinish do nothing.
		this(navigator, newZone, configTree, null, mode, skinApi, session);
	}

	protected ConfigPanel createContainer() {
		return new ConfigPanel();
	}

	/**
	 * Initialize whole wizard panel.
	 */
	@Override
	public void initialize() {
		// A second call only logs and returns; if buildPanels throws, initialized stays false.
		if (true == initialized) {
			DebugLog.log("KConfigurationPanelContainer already initialized!",
					DebugLog.ErrorLevel.INFO, false);
			return;
		}
		super.initialize();

		this.setupSkin();

		// Get first panel
		this.firstPanelName = configTree.getFirstPanel().getName();

		// Get last panel
		this.lastPanelName = configTree.getLastPanel().getName();

		// Set back panel layout to default border layout
		this.panelContainer.setPanelLayout(new BorderLayout());

		// A leaf root or a root with one child means a single step, the same test updateButtons
		// uses.
		if (true == configTree.isLeaf(configTree.getRoot())
				|| 1 == configTree.getChildCount(configTree.getRoot())) {
			navigator.setState(WizardConstants.STATE_SINGLE);
		} 

		// Build all panels from the configuration tree
		this.buildPanels();

		// Set the panel tree model for navigator
		this.navigator.setTreeModel(this.configTree);

		initialized = true;
	}

	/**
	 * The container needs its extension, host attachment, skin frame and content pane before mode
	 * 3 and initialize are applied.
	 */
	protected void setupSkin() {
		panelContainer.ensureExtensionLoaded();
		navigator.attach(panelContainer, this);
		panelContainer.getContext().setSkinFrame(this.navigator.getSkinDialog());

		SkinWindow skinContentPane = navigator.getSkinDialog()
				.getSkinContentPane();
		panelContainer.getContext().setContentPane(skinContentPane);
		panelContainer.setMode(3);
		panelContainer.initialize();
	}

	/**
	 * Set busy mode.
	 * @param busy busy flag
	 */
	public void setBusy(final boolean busy) {
		panelContainer.setSeparatorExpanded(busy);
	}

	/**
	 * Build all panels from the configuration tree.
	 */
	private void buildPanels() {
		// Walks from the first panel through getNextPanel until none remains. Each panel's
		// contents sit in the dialog's content pane only while it is initialized, and any failure
		// aborts initialize with IllegalStateException.
		ConfigurationPanel panel = null;
		String panelName = this.firstPanelName;

		do {
			panel = this.configTree.findNodeByTitle(panelName).getPanel();

			JPanel contents = panel.getPanel();
			this.navigator.getSkinDialog().getSkinContentPane().add(contents);

			try {
				if (false == panel.isReady()) {
					panel.setLevel(2);
					panel.init();
					panel.applyConfig();

					// Disable automatic closing of the panel
					panel.setAutoClose(false);
				}
			} catch (Exception e) {
				DebugLog.logThrowableWithLevel(e, "Could not initialize configuration panel " + panel.getName(),
						DebugLog.ErrorLevel.WARN);

				throw new IllegalStateException("Couldn't initialize configuration panel " + panel.getName());
			}

			this.navigator.getSkinDialog().getSkinContentPane().remove(contents);

			ConfigurationPanel panel2 = this.configTree.getNextPanel(panelName);
			if (null != panel2) {
				panelName = panel2.getName();
			} else {
				panelName = null;
			}
		} while (null != panelName);
	}

	/**
	 * Close current active panel.
	 */
	@Override
	public void processClose() {
		// Mode 3 deactivates, which also destroys the wizard; mode 2 only hides the navigator.
		if (null != this.currentPanel) {
			this.currentPanel.onClose();
			this.currentPanelName = null;
			this.currentPanel = null;
		}
		if (3 == mode) {
			this.deactivate();
		}
		this.navigator.hide();
	}

	@Override
	public void processCancel() {
		// Unlike processClose, the current panel is kept.
		if (null != this.currentPanel) {
			this.currentPanel.onCancel();
		}
		if (null != this.navigator) {
			this.navigator.reset();
			this.navigator.hide();
		}
		if (3 == mode) {
			this.deactivate();
		}
	}

	/**
	 * Returns internal the panel configuration tree.
	 * @return panel model
	 */
	@Override
	public PanelTreeModel getTreeModel() {
		return this.configTree;
	}

	/**
	 * Same steps as in buildPanels, but a failure is logged and reported as false instead of
	 * thrown.
	 */
	protected boolean initPanel(final ConfigurationPanel panel) {
		try {
			if (false == panel.isReady()) {
				panel.setLevel(2);
				panel.init();
				panel.applyConfig();
			}

		} catch (Exception e) {
			DebugLog.log("Couldn't initialize configuration panel " + panel.getAltName(),
					DebugLog.ErrorLevel.WARN, true);

			return false;
		}

		return true;
	}

	protected void addPanelComponent(final ConfigurationPanel panel) {
		JPanel contents = panel.getPanel();

		// Clearing first keeps exactly one panel's contents in the container.
		panelContainer.clearPanel();

		// Add contents panel into panel container
		panelContainer.addComponent(contents);
	}

	protected void applyPanelSettings(final ConfigurationPanel panel) {
		panelContainer.setTitle(panel.getSubtitle());
		panelContainer.setInfo(panel.getHint());

		panelContainer.refreshLayout();
	}

	/**
	 * Notice and warning both use setMessage, so a warning replaces the notice; a WarningException
	 * puts its message in the title and keeps the notice.
	 */
	protected void setupPanelActions(final ConfigurationPanel panel) {
		// Set notice message
		navigator.setMessage(panel.getNotice());
		
		// Set warning message
		try {
			navigator.setMessage(panel.getWarning());
		} catch (WarningException w) {
			navigator.setTitle(w.getMessage());
		}
	}

	/**
	 * Fails when the name is unknown, the panel is null or the target panel's canLeave is false.
	 */
	protected boolean activatePanel(final String name) {
		// Find panel from panel tree
		PanelNode node = this.configTree.findNodeByTitle(name);

		if (null == node) {
			return false;
		}

		// Get configuration panel
		ConfigurationPanel panel = node.getPanel();
		if (null == panel || false == panel.canLeave()) {
			return false;
		}

		// Synchronize panel update
		synchronized (this) {
			// The outgoing panel loses its listener, wizard and parent before the new one is
			// wired.
			if (null != this.currentPanel) {
				this.currentPanel.setMessageListener(null);
				this.currentPanel.setWizard(null);

				this.currentPanel.setParentPanel(null);
			}

			this.addPanelComponent(panel);

			// On failure the container already shows the new contents while currentPanel and
			// currentPanelName keep their old values.
			if (false == this.initPanel(panel)) {
				return false;
			}

			panel.refreshLayout();

			this.applyPanelSettings(panel);

			this.setupPanelActions(panel);

			panel.setMessageListener(navigator);

			// React to panel action
			panel.setWizard(wizard);

			panel.setParentPanel(this);
		}

		// Make the panel current
		this.currentPanel = panel;

		// Assigned outside the synchronized block, after the new panel is wired.
		this.currentPanelName = name;

		return true;
	}

	/**
	 * The flag chooses whether the current result is checked; false, as processBack passes, treats
	 * the step as OK. Without a current panel the target is activated with no check. E.g. RETRY
	 * shows the error message and FAILED shows nothing, and both return false.
	 */
	@Override
	public boolean goToStep(final String name, final boolean updateGui) {
		// Initialize panel
		if (null == this.currentPanel) {
			boolean activated = this.activatePanel(name);
			this.updateButtons();

			return activated;
		}

		// Set information
		this.navigator.setMessage(this.currentPanel.getInfoMessage());

		// Get result
		int result = 0;
		if (true == updateGui) {
			try {
				result = this.currentPanel.getResult();
			} catch (ConfigurationException c) {
				this.navigator.setTitle(c.getMessage());
				result = ConfigurationPanel.RESULT_FAILED;
				this.updateButtons();
				return false;
			}
		} else {
			result = ConfigurationPanel.RESULT_OK;
		}

		// Update GUI configuration and activate new panel
		if (ConfigurationPanel.RESULT_OK == result) {
			// The configuration is pushed before the new panel is activated.
			this.updateGuiConfig();
			this.clearMessage();
			synchronized (this) {
				boolean activated = this.activatePanel(name);

				// Update button states
				this.updateButtons();

				return activated;
			}
		// Display error message if result is retry
		} else if (ConfigurationPanel.RESULT_RETRY == result) {
			this.navigator.setMessage(this.currentPanel.getErrorMessage());

			// Update button states
			this.updateButtons();

			// Failed to move to new panel
			return false;
		}
		// Failed to move to new panel
		return false;
	}

	@Override
	public boolean canMoveTo(String name) {
		     return this.goToStep(name, true);
	}

	/**
	 * Processes <i>Proceed</i> button in wizard.
	 */
	@Override
	public void processNext() {
		// Get next panel
		ConfigurationPanel next = this.configTree.getNextPanel(this.currentPanelName);
		// With a next panel this is a checked move. On the last panel an OK result in mode 3 saves
		// and leaves the wizard forward; other modes only refresh the buttons, leaving completion
		// to processFinish.
		if (null != next) {
			this.canMoveTo(next.getName());
		} else {
			if (true == this.lastPanelName.equals(this.currentPanelName)) {
				// Get result
				int result = 0;
				try {
					result = this.currentPanel.getResult();
				} catch (ConfigurationException c) {
					this.navigator.setTitle(c.getMessage());
					result = ConfigurationPanel.RESULT_FAILED;
				}

				if (ConfigurationPanel.RESULT_OK == result) {
					if (this.mode == 3) {
						this.onFinish();

						// Clear message
						this.clearMessage();

						// Finish wizard and insert next panel name to window properties
						final String session_name = (null != session ? session.getSessionName() : "");
						// The key is PANEL_KEY followed by the session name, or PANEL_KEY alone
						// when there is no session.
						this.navigator.setProperty(WizardStepPane.PANEL_KEY + session_name,
								this.currentPanel.getNextName());
						this.wizard.performNext();

						// Don't update buttons
						return;
					}
				} else if (ConfigurationPanel.RESULT_RETRY == result) {
					this.navigator.setMessage(this.currentPanel.getErrorMessage());
				}
				this.updateButtons();
			}
		}
	}

	/**
	 * Move to previous panel or move out of wizard to its previous panel.
	 */
	public void processBack() {
		// On the first panel the wizard saves and leaves backward, storing the current name.
		// Otherwise onBack failures are logged and the previous step is shown unchecked, or the
		// wizard leaves backward without saving if there is none.
		if (this.firstPanelName.equals(this.currentPanelName)) {
			this.onFinish();

			// Clear message
			this.clearMessage();

			// Leave wizard and insert current panel name to window properties
			final String session_name = (null != session ? session.getSessionName() : "");
			this.navigator.setProperty(WizardStepPane.PANEL_KEY + session_name,
					this.currentPanelName);

			this.wizard.performBack();
		} else {
			try {
				this.currentPanel.onBack();
			} catch (Exception e) {
				DebugLog.logThrowable(e);
			}
			ConfigurationPanel prev = this.configTree.getPreviousPanel(this.currentPanelName);
			if (null != prev) {
				this.goToStep(prev.getName(), false);
			} else {
				this.wizard.performBack();
			}
		}
	}

	/**
	 * Requires a current panel. On OK it clears the current panel, so the following updateButtons
	 * finds no name and, unless there is a single step, sets STATE_NONE.
	 */
	public void processFinish() {
		int result = 0;
		try {
			result = this.currentPanel.getResult();
		} catch (ConfigurationException c) {
			this.navigator.setTitle(c.getMessage());
			result = ConfigurationPanel.RESULT_FAILED;
		}

		// Confirm result
		if (ConfigurationPanel.RESULT_OK == result) {
			this.finished = true;
			this.navigator.reset();
			this.onFinish();
			this.currentPanelName = null;
			this.currentPanel = null;
		} else if (ConfigurationPanel.RESULT_RETRY == result) {
			this.navigator.setMessage(this.currentPanel.getErrorMessage());
		}
		this.updateButtons();
	}

	public boolean isFinished() {
		return this.finished;
	}

	/**
	 * Update buttons.
	 */
	protected void updateButtons() {
		// Mode 2 gives LAST_FINISH on a last panel that reports isLastPanel and FIRST on the first
		// panel. In other modes the last panel gets LAST and the first gets MIDDLE, while an
		// aborting panel overrides whatever was chosen.
		int state = WizardConstants.STATE_NONE;
		if (true != configTree.isLeaf(configTree.getRoot())
			&& 1 != configTree.getChildCount(configTree.getRoot())) {
			if (this.lastPanelName.equals(this.currentPanelName)) {
				if (true == this.currentPanel.isLastPanel()
						&& 2 == mode) {
					state = WizardConstants.STATE_LAST_FINISH;
				} else {
					state = WizardConstants.STATE_LAST;
				}
			} else if (this.firstPanelName.equals(this.currentPanelName)
				&& 2 == mode) {
				   state = WizardConstants.STATE_FIRST;
			} else if (null != this.currentPanelName) {
				state = WizardConstants.STATE_MIDDLE;
			}
		} else {
		   state = WizardConstants.STATE_SINGLE;
		}

		if ((null != currentPanel)
			&& (true == currentPanel.isAborted())) {
			state = currentPanel.getAbortResult();
		}

		this.navigator.setState(state);
	}

	/**
	 * Display error message and update navigator buttons.
	 * @param state navigator state to set
	 * @param message error message to show
	 */
	protected void showError(final int state, final String message) {
		// The state is set even when no message is shown.
		this.navigator.setState(state);
		if ((null != message) && (message.length() >= 0)) {
			this.navigator.setTitle(message);
		}

	}

	public void addActionListener(final ActionListener l) {
		synchronized (this.actionListeners) {
			this.actionListeners.add(l);
		}
	}

	public void removeActionListener(final ActionListener l) {
		synchronized (this.actionListeners) {
			this.actionListeners.remove(l);
		}
	}

	/**
	 * Iterates a copy, so a listener may add or remove listeners during its callback; an exception
	 * from one listener is logged and the rest are still called.
	 */
	public void fireActions() {
		final ActionEvent e = new ActionEvent(this, 0, null);
		// perform actions
		synchronized (this.actionListeners) {
			for (Iterator i = new HashSet(this.actionListeners).iterator(); i.hasNext(); ) {
				ActionListener l = (ActionListener)i.next();
				try {
					l.actionPerformed(e);
				} catch (Exception w) {
					DebugLog.logThrowable(w);
				}
			}
		}
	}

	/**
	 * Destructor.
	 */
	public void destroy() {
		// Set state
		if (0 == destroyState) {
			// The flag is checked again under the lock so only one caller passes; later calls
			// return at once.
			synchronized (this) {
				if (0 == destroyState) {
					destroyState = 1;
				} else {
					return;
				}
			}
		} else if (1 == destroyState) {
			return;
		}

		configTree.destroy();
		configTree = null;

		this.panelContainer.destroy();
		this.panelContainer = null;

		this.guiConfiguration = null;
	}

	public void updateGuiConfig() {
		if (null != this.guiConfiguration) {
			// Uses update(true), whereas a panel's applyConfig uses update(false).
			this.guiConfiguration.update(true);
		}
	}

	public void setFinishListener(final ConfigBinder listener) {
		this.finishListener = listener;
	}

	protected void onFinish() {
		this.updateGuiConfig();

		if (null != this.finishListener) {
			this.finishListener.saveAll();
		}
	}

	/**
	 * Debug output hook; does nothing.
	 */
	protected static final void logMessage(final String message) {
	}

	private void clearMessage() {
		navigator.setMessage("");
	}


	/**
	 * Deactivation of the wizard will result in the call to the wizard container's
	 * destructor method.
	 */
	@Override
	public void deactivate() {
		// Listeners are notified before destroy releases the tree and container.
		super.deactivate();
		this.fireActions();
		this.destroy();
	}
}
