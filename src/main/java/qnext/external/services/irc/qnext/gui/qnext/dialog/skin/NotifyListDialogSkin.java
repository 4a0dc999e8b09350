package qnext.external.services.irc.qnext.gui.qnext.dialog.skin;

import com.zalrelix.skin.InstanceTree;

import qnext.external.services.common.ServiceBase;
import qnext.external.services.irc.qnext.gui.qnext.common.IrcFormSkin;

/**
 * The skin of the notify list window: the tree of watched nicks, online under their servers and
 * offline.
 */
public class NotifyListDialogSkin extends IrcFormSkin {
	public NotifyListDialogSkin() {
		super(ServiceBase.LOCATION_CLIENT, "NotifyList");
	}

	public InstanceTree getTree() {
		return (InstanceTree) getController().findComponent(getKeyPrefix() + "Tree.Notify");
	}
}
