package qnext.external.services.common.gui.wizard;

import com.zalrelix.skin.SkinFrame;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.tree.PanelTreeModel;

/**
 * The window that shows a configuration's panels, in the zone creation wizard or in a properties
 * dialog: its buttons, status line, frame and user objects. The navigation names that the panel
 * container uses (setState, setMessage, setTitle, getSkinDialog, setProperty, reset) are the
 * same operations under the container's names.
 */
public interface WizardHost extends WizardConstants {

	/** Enabled cancel, back, next and finish buttons for each state (STATE_SINGLE as STATE_MIDDLE). */
	boolean[][] buttonStates = ENABLED_TABLE;

	/** The buttons of a single-panel wizard: cancel and finish. */
	boolean[][] wizardButtonStates = VISIBLE_TABLE;

	void showError(String error);

	/** 2 for a properties dialog, 3 for the zone creation wizard. */
	int getLayoutKind();

	void showStatus(String info);

	void showCurrentPanel();

	void showPanel(String name);

	void hide();

	void dispose();

	/** Enables the buttons for one of the states; getState returns it. */
	void setButtonStates(int state);

	/** Shows the container's pane in the window. */
	void attach(SkinComponentBase wrapper, WizardStepPane container);

	SkinFrame getSkinFrame();

	void setTreeModel(PanelTreeModel treeModel);

	Object getUserObject(String name);

	void putUserObject(String name, Object value);

	default void setState(int state) {
		setButtonStates(state);
	}

	default void setMessage(String message) {
		showStatus(message);
	}

	default void setTitle(String title) {
		showError(title);
	}

	default SkinFrame getSkinDialog() {
		return getSkinFrame();
	}

	default void setProperty(String name, Object value) {
		putUserObject(name, value);
	}

	/** Clears the status line. */
	default void reset() {
		showStatus("");
	}
}
