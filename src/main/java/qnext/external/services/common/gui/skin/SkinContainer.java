package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;
import com.zalrelix.skin.SkinFrame;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.services.api.SkinAPI;

/**
 * One skinned form as it runs: the frame of its definition, built as a dialog of its owner or
 * placed in a panel of another skinned window, and the handler its components' actions go to.
 */
public class SkinContainer {

	/** The object that binds a form's components once its frame is built. */
	public interface Form {
		void build();
	}

	private final SkinDefinition definition;
	private final Form form;
	private SkinAPI skinApi;
	private JFrame owner;
	private SkinHandler handler = new SkinHandler();
	private SkinFrame frame;
	private JPanel embeddedIn;

	public SkinContainer(SkinDefinition definition, Form form) {
		this.definition = definition;
		this.form = form;
	}

	public SkinDefinition getDefinition() {
		return definition;
	}

	/** The skin of the form. */
	public SkinDefinition getSkin() {
		return definition;
	}

	public Form getPanel() {
		return form;
	}

	public Form getView() {
		return form;
	}

	public SkinAPI getSkinApi() {
		return skinApi;
	}

	public void setSkinApi(SkinAPI skinApi) {
		this.skinApi = skinApi;
	}

	public void setSkin(SkinAPI skinApi) {
		this.skinApi = skinApi;
	}

	public void setApi(SkinAPI skinApi) {
		this.skinApi = skinApi;
	}

	/** The window the form's dialog belongs to. */
	public void setOwner(Window owner) {
		this.owner = (owner instanceof JFrame) ? (JFrame) owner
				: (owner == null ? null : (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, owner));
	}

	public void setParentFrame(Window owner) {
		setOwner(owner);
	}

	public Window getParentWindow() {
		return owner;
	}

	public Component getParentComponent() {
		return owner;
	}

	public void setHandler(SkinHandler handler) {
		this.handler = handler;
	}

	public void setSkinHandler(SkinHandler handler) {
		setHandler(handler);
	}

	public void addHandler(SkinHandler handler) {
		setHandler(handler);
	}

	public void setActionHandler(SkinActionHandler handler) {
		setHandler(handler);
	}

	public SkinHandler getHandler() {
		return handler;
	}

	/** The source of the form's actions. */
	public SkinContainer getEventSource() {
		return this;
	}

	/** The object the form's actions go to. */
	public void addListener(Object listener) {
		handler.setListener(listener);
	}

	/**
	 * Places the form in the panel of another skinned window instead of a dialog of its own; its
	 * actions still go to its handler.
	 */
	public boolean embed(SkinFrame host, JPanel panel) {
		if (!definition.load(skinApi) || !skinApi.getUtility().addChildTemplate(host, handler, definition.getId(), panel, 0)) {
			return false;
		}
		frame = host;
		embeddedIn = panel;
		return true;
	}

	/** Builds the form's dialog, unless it is built or placed in another window. */
	public void build() {
		if (frame != null) {
			return;
		}
		if (!definition.load(skinApi)) {
			throw new IllegalStateException("No skin for " + definition.getId());
		}
		try {
			frame = new SkinDialog(skinApi.getSkin(), handler, owner, definition.getId(), "Default.Title", false, null);
		} catch (SkinException e) {
			ErrorLogger.log(e, ErrorLogger.LogLevel.ERROR);
			throw new IllegalStateException(e.getMessage());
		}
	}

	/** The window of the form: its dialog, or the window it is placed in. */
	public SkinFrame getSkinFrame() {
		build();
		return frame;
	}

	public SkinFrame getContainer() {
		return getSkinFrame();
	}

	public SkinFrame getWindow() {
		return getSkinFrame();
	}

	/** The component of that id in the form's window, or null. */
	public InstanceQuery findComponent(String id) {
		return getSkinFrame().getSkinContentPane().findComponent(id);
	}

	public void setVisible(boolean visible) {
		if (visible || frame != null) {
			getSkinFrame().setVisible(visible);
		}
	}

	public boolean isVisible() {
		return frame != null && frame.getWindow().isVisible();
	}

	public void dispose() {
		if (frame != null && embeddedIn == null) {
			frame.dispose();
		}
		frame = null;
	}
}
