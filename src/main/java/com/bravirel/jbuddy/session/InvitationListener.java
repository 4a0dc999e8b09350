package com.bravirel.jbuddy.session;

import com.bravirel.base.session.file.NativeFileDownload;
import com.bravirel.base.session.file.NativeSession;
import com.bravirel.base.session.file.event.SessionAdapter;
import com.bravirel.jbuddy.filetransfer.TransferInvitation;

class InvitationListener extends SessionAdapter {

    private final ProtocolConnection owner;

    private InvitationListener(ProtocolConnection owner) {
        this.owner = owner;
    }

    public void sessionCreated(NativeSession sessionEvent) {
        if (sessionEvent instanceof NativeFileDownload) {
            NativeFileDownload nativeTransfer = (NativeFileDownload) sessionEvent;
            if (ProtocolConnection.minPortOf(owner) > 0) {
                nativeTransfer.setPortRange(ProtocolConnection.rangeStartOf(owner), ProtocolConnection.rangeEndOf(owner));
            }
            IncomingFileTransfer idiomatic = new IncomingFileTransfer(nativeTransfer);
            TransferInvitation transfer = new TransferInvitation(owner, idiomatic);
            ProtocolConnection.invitationListenerOf(owner).invitationReceived(transfer);
        }
    }

    InvitationListener(ProtocolConnection owner, AccessMarker marker) {
        this(owner);
    }
}
