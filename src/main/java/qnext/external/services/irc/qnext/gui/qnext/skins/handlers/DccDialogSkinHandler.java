package qnext.external.services.irc.qnext.gui.qnext.skins.handlers;

import qnext.external.services.common.gui.filetransfer.FileTransferActions;
import qnext.external.services.irc.qnext.gui.qnext.client.dcc.KIRCDCCFileTransferDialog;
import qnext.external.services.irc.qnext.messages.MessageResources;
import qnext.external.services.irc.qnext.messages.ModeFlags;

/**
 * The buttons of the IRC client's DCC transfer dialog; it also gives the dialog its title.
 */
public class DccDialogSkinHandler extends FileTransferActions {
	public void apply(Object form) {
		MessageResources messages = MessageResources.getInstance();
		String title = messages == null ? null : messages.get(ModeFlags.DCCTRANSFER_DIALOG_TITLE);
		if (form instanceof KIRCDCCFileTransferDialog && title != null) {
			((KIRCDCCFileTransferDialog) form).getView().getSkinFrame().setTitle(title);
		}
	}
}
