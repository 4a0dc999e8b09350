package qnext.external.services.common.gui.configuration;

import com.zalrelix.skin.SkinFrame;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.binding.ConfigurationBinding;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeNode;
import qnext.external.services.common.gui.skinsupport.Copyable;
import qnext.external.services.ui.Disposable;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * Shows the pages of a configuration tree one at a time in a window: a tabbed or tree dialog
 * (mode 2) or a wizard. Its frame holds the page with a title and an information line above it.
 * In a wizard, next and finish leave a page only when its result is accepted (getNextResult gives
 * RESULT_OK); an ApplyException or NextResultException shows its message instead. A page may set
 * the wizard's buttons itself (hasCustomNext); otherwise its place in the tree decides them.
 * Finishing pushes the values of its completion binding; closing tells its listeners.
 */
public class ConfigurationContainer extends BaseWizardPanel implements Disposable {

	/** The result of a page that may be left. */
	public static final int RESULT_OK = 50;

	protected final WizardFrame containerWindow;
	protected final CreateWizard wizard;
	protected final ConfigTreeModel configModel;
	protected final Copyable configuration;
	protected final int mode;
	protected final SkinAPI skinApi;
	protected final ServiceBase parentService;

	private qnext.external.services.common.gui.configuration.panel.ConfigurationPanel containerPanel;
	private ConfigurationPanel current;
	private boolean finished;
	private ConfigurationBinding completionCallback;
	private final List listeners = new ArrayList();

	public ConfigurationContainer(WizardFrame window, CreateWizard wizard, ConfigTreeModel configModel,
			Copyable configuration, int mode, SkinAPI skinAPI, ServiceBase parentService) {
		this.containerWindow = window;
		this.wizard = wizard;
		this.configModel = configModel;
		this.configuration = configuration;
		this.mode = mode;
		this.skinApi = skinAPI;
		this.parentService = parentService;
	}

	public ConfigurationContainer(WizardFrame window, CreateWizard wizard, ConfigTreeModel configModel, int mode,
			SkinAPI skinAPI, ServiceBase parentService) {
		this(window, wizard, configModel, null, mode, skinAPI, parentService);
	}

	/** The view of the container's frame. */
	protected qnext.external.services.common.gui.configuration.panel.ConfigurationPanel createContainerPanel() {
		return new qnext.external.services.common.gui.configuration.panel.ConfigurationPanel();
	}

	/**
	 * Shows the container's frame in the window and builds every page of the tree inside it. The
	 * frames must be in the skin already.
	 */
	public void initialize() {
		containerPanel = createContainerPanel();
		containerPanel.setSkinApi(skinApi);
		containerWindow.attachContainer(containerPanel, this);
		SkinFrame frame = containerWindow.getFrame();
		containerPanel.getContext().setSkinFrame(frame);
		containerPanel.getContext().setContentPane(frame.getSkinContentPane());
		containerPanel.completeLoad();
		containerPanel.setContentLayout(new BorderLayout());

		for (ConfigurationPanel page = configModel.getFirstPanel(); null != page;
				page = configModel.getNextPanel(page.getName())) {
			page.setContainer(this);
			// a page's frame is realized in its panel, which has to be inside the window for that
			containerPanel.addContent(page.getPanel());
			try {
				page.init();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot initialize configuration page " + page.getName() + ": " + e);
			} finally {
				containerPanel.clearContent();
			}
		}
		containerWindow.setConfigTree(configModel);
	}

	public ConfigTreeModel getConfigTree() {
		return configModel;
	}

	public ConfigurationPanel getCurrentPanel() {
		return current;
	}

	public boolean goToPanel(String name) {
		ConfigTreeNode node = configModel.findNodeByName(name);
		ConfigurationPanel page = (null == node) ? null : node.getPanel();
		if (null == page) {
			return false;
		}
		if (page != current) {
			containerPanel.clearContent();
			containerPanel.addContent(page.getPanel());
			current = page;
		}
		updateHeader(page);
		page.onShow();
		page.getPanel().revalidate();
		containerPanel.refreshContent();
		containerWindow.setMessage("");
		try {
			String alert = page.getAlertMessage();
			if (null != alert) {
				containerWindow.setMessage(alert);
			}
		} catch (Exception e) {
			containerWindow.setHeader(e.getMessage());
		}
		updateButtons();
		return true;
	}

	/** Shows the named page. */
	public boolean openLink(String name, boolean checkResult) {
		return goToPanel(name);
	}

	/** The frame the pages are shown in. */
	public SkinFrame getOwner() {
		return containerWindow.getFrame();
	}

	/** The title and information line of the page shown. */
	protected void updateHeader(ConfigurationPage panel) {
		containerPanel.setTitle(panel.getHeader());
		containerPanel.setInfo(panel.getInfo());
	}

	/** A page sets the window's buttons to one of the WizardFrame states. */
	public void setResult(int state) {
		containerWindow.setButtonState(state);
	}

	protected void updateButtons() {
		int state;
		if (current.hasCustomNext()) {
			state = current.getCustomResult();
		} else {
			boolean first = current == configModel.getFirstPanel();
			boolean last = current == configModel.getLastPanel();
			if (first && last) {
				state = WizardFrame.STATE_SINGLE;
			} else if (last) {
				state = (2 == mode) ? WizardFrame.STATE_LAST_FINISH : WizardFrame.STATE_LAST;
			} else if (first) {
				state = WizardFrame.STATE_FIRST;
			} else {
				state = WizardFrame.STATE_MIDDLE;
			}
		}
		containerWindow.setButtonState(state);
	}

	/** True when the page shown accepts its values; otherwise its message is shown. */
	private boolean acceptCurrent() {
		try {
			return RESULT_OK == current.getNextResult();
		} catch (ApplyException e) {
			containerWindow.setHeader(e.getMessage());
		} catch (NextResultException e) {
			containerWindow.setHeader(e.getMessage());
		}
		return false;
	}

	public void processNext() {
		if (null == current || false == acceptCurrent()) {
			return;
		}
		ConfigurationPanel next = configModel.getNextPanel(current.getName());
		if (null != next) {
			goToPanel(next.getName());
		} else {
			finish();
		}
	}

	public void processFinish() {
		if (null != current && acceptCurrent()) {
			finish();
		}
	}

	public void processBack() {
		if (null == current) {
			return;
		}
		current.onBack();
		ConfigurationPanel previous = configModel.getPreviousPanel(current.getName());
		if (null != previous) {
			goToPanel(previous.getName());
		}
	}

	public void processCancel() {
		containerWindow.close();
		fireClosed();
	}

	public void processClose() {
		containerWindow.close();
		fireClosed();
	}

	private void finish() {
		finished = true;
		if (null != completionCallback) {
			completionCallback.pushAll();
		}
		containerWindow.close();
		fireClosed();
	}

	/** The binding whose values are pushed when the pages are finished; null for none. */
	public void setCompletionCallback(ConfigurationBinding callback) {
		this.completionCallback = callback;
	}

	/** The listener is told when the container's window is closed. */
	public void addListener(ActionListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ActionListener listener) {
		listeners.remove(listener);
	}

	private void fireClosed() {
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((ActionListener) all[i]).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "close"));
		}
	}

	/** Shows that the pages' values are being saved. */
	public void setBusy() {
		getOwner().getWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/** True once the pages were left with finish. */
	public boolean isFinished() {
		return finished;
	}

	/** The window lets go of the container: the pages are released. */
	public void deactivate() {
		configModel.dispose();
	}

	public void dispose() {
		deactivate();
	}
}
