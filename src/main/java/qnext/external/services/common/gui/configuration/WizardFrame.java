package qnext.external.services.common.gui.configuration;

import com.zalrelix.skin.SkinFrame;

import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.gui.skinsupport.SkinScreen;

/**
 * The window that shows a configuration container's pages: a tabbed or tree dialog, or a wizard.
 * Its button states say which of cancel, back, next and finish are enabled.
 */
public interface WizardFrame {

	public static final int STATE_NONE = 0;
	public static final int STATE_FIRST = 1;
	public static final int STATE_LAST_FINISH = 2;
	public static final int STATE_LAST = 3;
	public static final int STATE_MIDDLE = 4;
	public static final int STATE_BACK_FINISH = 5;
	public static final int STATE_CANCEL_BACK = 6;
	/** The only page: it finishes. */
	public static final int STATE_SINGLE = 7;

	/** Cancel, back, next and finish enabled, for the states 0 to 6. */
	public static final boolean[][] ENABLED_MATRIX = {
		{ true, false, false, false }, { true, false, true, false },
		{ true, true, false, true }, { true, true, true, false },
		{ true, true, true, false }, { false, true, false, true },
		{ true, true, false, false }
	};

	/** Cancel, back, next and finish of a single page in a service's own wizard. */
	public static final boolean[][] DEFAULT_FLAGS = {
		{ true, false, false, true }
	};

	/** Shows an error. */
	public void setHeader(String header);

	public int getButtonState();

	public void setMessage(String message);

	/** Shows the first page. */
	public void refreshLayout();

	/** Shows the named page. */
	public void showTitle(String panelName);

	public void close();

	/** Lets go of the window. */
	public void validate();

	public void setButtonState(int state);

	/** Shows the container's frame, whose actions go to the given panel, in the window. */
	public void attachContainer(SkinScreen pane, BaseWizardPanel screen);

	public SkinFrame getFrame();

	public void setConfigTree(ConfigTreeModel configTree);

	public Object getProperty(String name);

	public void setProperty(String name, Object value);
}
