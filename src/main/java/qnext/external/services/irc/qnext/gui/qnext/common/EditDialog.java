package qnext.external.services.irc.qnext.gui.qnext.common;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;

import java.util.Collection;

import qnext.external.services.common.gui.skin.SkinHandler;
import qnext.external.services.common.gui.skin.SkinNode;
import qnext.services.api.SkinAPI;

/**
 * A small dialog of the IRC settings that edits one entry of a page: built on first show as a
 * dialog of the settings window; its OK and Cancel buttons (actions "callback:OK" and
 * "callback:Cancel") hide it and call onOk or onCancel.
 */
public abstract class EditDialog extends SkinNode {

	protected EditDialog(SkinAPI skinApi, SkinDialog owner) {
		getSkin().setSkinApi(skinApi);
		getSkin().setOwner(owner);
		getSkin().setHandler(new SkinHandler() {
			protected void handleAction(InstanceQuery component, Collection events) {
				Object event = events.isEmpty() ? null : events.iterator().next();
				if ("OK".equals(event)) {
					getSkin().setVisible(false);
					onOk();
				} else if ("Cancel".equals(event)) {
					getSkin().setVisible(false);
					onCancel();
				}
			}
		});
	}

	protected abstract void onOk();

	protected abstract void onCancel();

	/** Shows the dialog, built on first use. */
	public void show() {
		build();
		getSkin().setVisible(true);
	}

	public void dispose() {
		getSkin().dispose();
	}
}
