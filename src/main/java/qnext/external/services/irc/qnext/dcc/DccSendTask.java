/*
 * Wraps one DCC transfer so that starting it first applies a resume offset and then has the
 * transfer's connection receive the named file into a local path. The work is done in the
 * startTransferPrivate hook of DccTransferTask, and any exception is logged as a warning rather
 * than thrown.
 */
package qnext.external.services.irc.qnext.dcc;

import qnext.external.services.irc.core.dcc.DCCTransfer;
import qnext.external.services.irc.core.dcc.connection.DCCFileConnection;
import qnext.external.services.util.logging.ErrorLogger;

public class DccSendTask extends DccTransferTask {
    private String fileName;
    private String localPath;
    private Integer resumeOffset;
    
    public DccSendTask(DCCTransfer transfer, String fileName, String localPath, Integer resumeOffset) {
        super(transfer);
        
        this.fileName = fileName;
        this.localPath = localPath;
        this.resumeOffset = resumeOffset;
    }
    
    /* (non-Javadoc)
	 * @see qnext.external.services.irc.qnext.dcc.DccTransferTask#startTransferPrivate()
	 */
    @Override
    public void startTransferPrivate() {
        try {
            // Set before receive is called, so the offset is already on the transfer when the
            // connection begins.
            this.transfer.setResumeOffset(resumeOffset);
            this.transfer.getConnection().receive(this.fileName, this.localPath);
        } catch (Exception x) {
            ErrorLogger.log(x, ErrorLogger.LogLevel.WARNING);
        }
    }
}
