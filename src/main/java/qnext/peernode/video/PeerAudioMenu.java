/*
 * Builds and drives the audio conference dialog from a skin. onLong looks up five buttons and a
 * volume slider, sets up a status bar, and creates an AudioController sized for 8 peers.
 * Participant add, remove and comment calls change the controller's entries and, when that
 * succeeds, schedule reset through Toolbox.invokeLater. updateItems enables the buttons from the
 * call state, capture completion, the controller role and the entry returned by getFreeEntry. When
 * this client is the conference controller, updateParticipant and addParticipantWithStatus relay
 * comments to the other peers through ConferenceController.updateComment.
 */
package qnext.peernode.video;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.gui.StatusBar;
import qnext.services.api.PeerMenuAPI;

public final class PeerAudioMenu extends ConferenceMenu {
    private static final int MAX_PEER_SLOTS_UNUSED_4 = 4;
    private static final int MAX_PEER_SLOTS_UNUSED_5 = 5;
    /**
     * Same value as the literal 8 passed to AudioController in onLong.
     */
    public static final int MAX_PEERS = 8;
    /**
     * Holds one slider, created in onLong.
     */
    protected InstanceSlider[] volumeSliders = null;

    /**
     * The dialog is built by onLong before the audio-specific state and action prefixes are
     * assigned.
     */
    public PeerAudioMenu(PeerMenuAPI peerMenuAPI) throws Exception {
        super(peerMenuAPI);
        onLong();
        this.onStatePrefix = "AudioMuted=";
        this.offStatePrefix = "AudioHold=";
        this.actionPrefix = "audio";
    }

    /**
     * Returns constant values; this class keeps no state for them.
     */
    public boolean isActive() {
        return true;
    }

    public boolean hasFocus() {
        return false;
    }

    /**
     * Relies on the button order set in onLong: call, end, hold, mute, remove. Call is enabled
     * only in state 100, end is disabled in states 0, 3 and 4, and hold and mute need state 2
     * together with a finished CaptureThread. Remove needs a usable entry and the controller role.
     */
    @Override
    protected void updateItems() {
        int state = VideoManager.getInstance().getCallManager().getCallState();
        this.queries[0].getBaseComponent().setEnabled(state == 100);
        this.queries[1].getBaseComponent().setEnabled(!(state == 0 || state == 3 || state == 4));
        boolean z = state == 2 && CaptureThread.isCompleted();
        // setEnabled runs only when the state differs, which avoids needless component updates on
        // every refresh.
        if (this.queries[2].getBaseComponent().isEnabled() != z) {
            this.queries[2].getBaseComponent().setEnabled(z);
        }
        if (this.queries[3].getBaseComponent().isEnabled() != z) {
            this.queries[3].getBaseComponent().setEnabled(z);
        }
        boolean isController = VideoManager.getInstance().getConferenceController().isController();
        // An entry for this client's own thread id counts as none for the slider and for remove.
        // peerId keeps its value, so the slider still shows that peer's level while it is
        // disabled.
        ComponentHandler freeEntry = this.actions.getFreeEntry();
        int peerId = -1;
        if (freeEntry != null) {
            peerId = freeEntry.getPeerId();
            if (peerId == this.peerMenu.getClientThreadID()) {
                freeEntry = null;
            }
        }
        if (this.volumeSliders != null) {
            this.volumeSliders[0].setEnabled(freeEntry != null);
            if (peerId != -1) {
                boolean isHoldEnabled = VideoManager.getInstance().getConfig().isForceOff();
                int volume = VideoManager.getInstance().getConfig().getLevel(peerId);
                this.volumeSliders[0].setValue(volume);
                // With force-off configured, refreshing the items turns full screen on.
                if (isHoldEnabled) {
                    setFullScreen(isHoldEnabled);
                }
            }
        }
        this.queries[4].getBaseComponent().setEnabled(freeEntry != null && isController);
    }

    /**
     * Resets every entry through startAll, then refreshes the dialog later.
     */
    public void clear() {
        this.actions.startAll();
        Toolbox.invokeLater(new Runnable() {
            public void run() {
                PeerAudioMenu.this.reset();
            }
        });
    }

    public void addParticipant(final CallResponse callResponse) {
        // The dialog is refreshed only when assignEntry reports a change.
        if (this.actions.assignEntry(callResponse.sid, callResponse.data)) {
            Toolbox.invokeLater(new Runnable() {
                public void run() {
                    PeerAudioMenu.this.reset();
                }
            });
        }
    }

    public void removeParticipant(final CallResponse callResponse) {
        if (this.actions.removeEntry(callResponse.sid)) {
            Toolbox.invokeLater(new Runnable() {
                public void run() {
                    PeerAudioMenu.this.reset();
                }
            });
        }
    }

    @Override
    public void updateComment(final CallResponse callResponse) {
        // Entries that are not present are ignored, and no refresh is scheduled for them.
        if (null != this.actions.findEntry(callResponse.sid)) {
            this.actions.onEntryEvent(callResponse.sid, callResponse.data);
            Toolbox.invokeLater(new Runnable() {
                public void run() {
                    PeerAudioMenu.this.reset();
                }
            });
        }
    }

    public void applyLayout(PlayerControl source) {
        this.actions.onMessage(this.peerMenu, source);
    }

    /**
     * Builds the PN_AUDIO dialog and fills queries in the order call, end, hold, mute, remove,
     * which updateItems indexes by number. Finally runs reset and hooks window hiding.
     */
    @Override
    protected void onLong() throws Exception {
        this.dialog = new SkinDialog(this.peerMenu.skin.getSkin(), this, this.peerMenu.skin.getFrame(0), "PN_AUDIO", false, null);
        this.queries = new InstanceQuery[5];
        this.volumeSliders = new InstanceSlider[1];
        this.queries[0] = this.dialog.getSkinContentPane().findComponent("PN_AUDIO.call");
        this.queries[1] = this.dialog.getSkinContentPane().findComponent("PN_AUDIO.end");
        this.queries[2] = this.dialog.getSkinContentPane().findComponent("PN_AUDIO.hold");
        this.queries[3] = this.dialog.getSkinContentPane().findComponent("PN_AUDIO.mute");
        this.queries[4] = this.dialog.getSkinContentPane().findComponent("PN_AUDIO.remove");
        this.volumeSliders[0] = (InstanceSlider) this.dialog.getSkinContentPane().findComponent("PN_AUDIO.volume", InstanceSlider.class);
        this.callId = "PN_AUDIO.status";
        // formatNumber returns an empty string, so no number is shown beside status text.
        this.statusSink = new StatusBar(this.dialog, new String[]{this.callId}, Color.RED, Color.BLACK) {
            @Override
            public String formatNumber(Integer number) {
                return "";
            }
        };
        // The idle delay is 3000 ms, with no blinking, no tooltips and a queue limit of 0.
        this.statusSink.setIdleDelay(3000);
        this.statusSink.setBlinkCount(0);
        this.statusSink.setTooltipsEnabled(false);
        this.statusSink.setQueueLimit(0);
        this.actions = new AudioController(8, this.dialog, this);
        // volumeSliders was just assigned, so this test always passes here.
        if (this.volumeSliders != null) {
            // Moving the slider first clears full screen when force-off is set, then passes the
            // slider value to the controller's free entry.
            this.volumeSliders[0].addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent changeEvent) {
                    if (VideoManager.getInstance().getConfig().isForceOff()) {
                        PeerAudioMenu.this.setFullScreen(false);
                    }
                    PeerAudioMenu.this.actions.dispatchFreeEntry(PeerAudioMenu.this.volumeSliders[0].getValue());
                }
            });
        }
        reset();
        this.dialog.addSkinFrameListener(new SkinFrameAdapter() {
            public void windowHide() {
                // In conference mode 1, hiding the dialog ends the call.
                if (VideoNode.getConferenceMode() == 1) {
                    PeerAudioMenu.this.endCall();
                }
            }
        });
    }

    /**
     * Only the conference controller relays. Entries whose peer is cr.sid or newParticipant are
     * skipped. The call sends cr's own sid and data, so the same update repeats once for each
     * remaining entry.
     */
    @Override
    public void updateParticipant(int newParticipant, CallResponse cr) {
        if (VideoManager.getInstance().getConferenceController().isController()) {
            int nEntries = actions.entryCount();
            for (int i = 0; i < nEntries; i++) {
                PeerStatusEntry entry = (PeerStatusEntry)(actions.getEntry(i));
                int sid = entry.getPeerId();
                ConferenceController controller = VideoManager.getInstance().getConferenceController();
                if (sid == cr.sid || sid == newParticipant) {
                    continue;
                }
                controller.updateComment(cr.sid, cr.sid, false, cr.data);
            }
        }
    }

    /**
     * Only the conference controller relays. For each entry other than cr.sid, that entry's
     * comment is sent toward cr.sid with the flag true. When newParticipant equals cr.sid, every
     * entry is skipped.
     */
    @Override
    public void addParticipantWithStatus(int newParticipant, CallResponse cr) {
        if (VideoManager.getInstance().getConferenceController().isController()) {
            int nEntries = actions.entryCount();
            for (int i = 0; i < nEntries; i++) {
                PeerStatusEntry entry = (PeerStatusEntry)(actions.getEntry(i));
                String status = entry.getComment();
                int sid = entry.getPeerId();
                ConferenceController controller = VideoManager.getInstance().getConferenceController();
                if (sid == cr.sid || newParticipant == cr.sid) {
                    continue;
                }
                controller.updateComment(sid, cr.sid, true, status);
            }
        }
    }

    /**
     * Both press and release open the popup, passing the free entry's peer id, or -1 when there is
     * none.
     */
    void addPressListener(Component component) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                int uid;
                ComponentHandler freeEntry = PeerAudioMenu.this.actions.getFreeEntry();
                if (freeEntry != null) {
                    uid = freeEntry.getPeerId();
                } else {
                    uid = -1;
                }
                PeerAudioMenu.this.showPopup(event, uid);
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                int uid;
                ComponentHandler freeEntry = PeerAudioMenu.this.actions.getFreeEntry();
                if (freeEntry != null) {
                    uid = freeEntry.getPeerId();
                } else {
                    uid = -1;
                }
                PeerAudioMenu.this.showPopup(event, uid);
            }
        });
    }

    @Override
    protected void removeSelected() {
        ComponentHandler freeEntry = this.actions.getFreeEntry();
        if (freeEntry != null) {
            this.removeUser(freeEntry.getPeerId());
        }
    }

    /**
     * onLong always creates an AudioController, so this cast holds. The state string goes to that
     * controller's removeSelected.
     */
    @Override
    protected void setStatus(String state) {
        ((AudioController) this.actions).removeSelected(state);
    }

    @Override
    public void removeParticipantById(int uid) {
        // Reads the entry name and writes the same value back.
        String name = this.actions.getEntryName(uid);
        this.actions.setEntryName(uid,name);
    }

    @Override
    public void reset() {
        super.reset();
        int callState = VideoManager.getInstance().getCallManager().getCallState();
        // Also true in call states 0, 3 and 4, so the controller layout shows whenever no call is
        // in progress.
        final boolean isController = VideoManager.getInstance().getConferenceController().isController() || callState == 4 || callState == 3 || callState == 0;
        // The skin state action runs on the event dispatch thread, either directly or through
        // invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            this.peerMenu.skin.getSkin().performStateAction("Conference.Controller=" + isController);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    PeerAudioMenu.this.peerMenu.skin.getSkin().performStateAction("Conference.Controller=" + isController);
                }
            });
        }
    }
}
