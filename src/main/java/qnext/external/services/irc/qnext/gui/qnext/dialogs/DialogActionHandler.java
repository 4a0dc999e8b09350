package qnext.external.services.irc.qnext.gui.qnext.dialogs;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;

import qnext.external.services.common.gui.skin.SkinActionHandler;

/**
 * Routes the buttons of a dialog (OK, Cancel, Reset) of the skin of that id to its DialogActions.
 */
public abstract class DialogActionHandler extends SkinActionHandler {

	/** The frame name of the dialog; actions of other frames are not its. */
	protected abstract String getSkinId();

	protected void handleAction(InstanceQuery component, Collection events) {
		if (!(m_target instanceof DialogActions) || events.isEmpty()
				|| component != null && !component.getFrameComponent().getID().startsWith(getSkinId())) {
			return;
		}
		DialogActions actions = (DialogActions) m_target;
		Object event = events.iterator().next();
		if ("OK".equals(event)) {
			actions.onConfirm();
		} else if ("Cancel".equals(event)) {
			actions.onCancel();
		} else if ("Reset".equals(event)) {
			actions.onReset();
		}
	}
}
