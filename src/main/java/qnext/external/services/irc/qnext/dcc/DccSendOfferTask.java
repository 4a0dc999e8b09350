package qnext.external.services.irc.qnext.dcc;

import qnext.external.services.irc.core.IrcEvent;
import qnext.external.services.irc.core.dcc.DCCTransfer;
import qnext.external.services.util.logging.ErrorLogger;

public class DccSendOfferTask extends DccTransferTask {
    private IrcEvent session;
    private String fileName;
    private String nick;
    public DccSendOfferTask(DCCTransfer transfer, IrcEvent session, String fileName, String nick) {
        super(transfer);
        
        this.session = session;
        this.fileName = fileName;
        this.nick = nick;
    }

    /* (non-Javadoc)
	 * @see qnext.external.services.irc.qnext.dcc.DccTransferTask#startTransferPrivate()
	 */
    @Override
    public void startTransferPrivate() {
        try {
            this.transfer.openSendSocket();
            String transferString = fileName + ' ' + this.transfer.getConnection().getOfferParameters();
            session.sendMessage(this.nick, "\u0001DCC SEND " + transferString + '\u0001');
        } catch (Exception x) {
            ErrorLogger.log(x, ErrorLogger.LogLevel.WARNING);
        }
    }

}
