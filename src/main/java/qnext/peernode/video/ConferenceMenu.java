/*
 * Base for a conference window's menu and status logic, tying skin actions and a popup menu to the
 * call state kept by VideoManager. Skin queries arrive through parseAction and popup clicks
 * through MenuActionListener, and both end in handleAction, which maps a token from the first row
 * of MENU_TABLE to ending, leaving, toggling, removing and status operations. reset compares the
 * call manager's state with lastStatus, shows a status text only on a change, then schedules
 * refreshMenu to rebuild the items and the popup masks. A Swing timer toggles a ring state every
 * 500 ms while setVideoVisible(true) holds. Subclasses provide dialog, actions, the prefixes and
 * updateItems, and these fields must be set before the methods that dereference them run.
 */
package qnext.peernode.video;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

import qnext.external.services.common.gui.StatusBar;
import qnext.external.services.common.gui.skin.SkinPopupMenu;
import qnext.external.services.support.log.Logger2;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.services.api.PeerMenuAPI;
import qnext.services.api.SkinAPI;

public abstract class ConferenceMenu implements ConferenceView, ApplicationCallback {
    /**
     * Prepended to each row-1 entry to form the popup item labels.
     */
    private static final String MENU_ITEM_PREFIX = "Conference.MenuItem.";
    private static final int ANSWER_INDEX = 0;
    private static final int END_CALL_INDEX = 1;

    private static final int MAKE_CALL_INDEX = 0;
    private static final int UNHOLD_CALL_INDEX = 1;

    private static final int HOLD_INDEX = 2;
    private static final int MUTE_INDEX = 3;
    private static final int CLOSE_INDEX = 4;
    private static final int SET_STATUS_INDEX = 5;
    private static final int PROPERTIES_INDEX = 6;

    private static final int MENU_COUNT = 7;
    /**
     * Two parallel rows of eight entries: row 0 holds the tokens handleAction compares, row 1 the
     * popup label suffixes. MenuActionListener maps a clicked label back to the token in the same
     * column, so the rows must stay aligned; columns 2 and 3 both give the token "hold".
     */
    private static final String MENU_TABLE[][]={
        {
            "answer","endcall","hold",
            "hold", // Same as hold
            "mute","close",
            "setstatus",
            "properties"
        },{
            "MakeCall","EndCall","HoldCall",
            "UnHoldCall", // Different from "hold"
            "MuteCall","RemoveUser",
            "SetStatus",
            "Properties"
        }
    };

    protected static final int STATE_LISTENING = 0;

    protected static final int STATE_CONNECTING = 1;

    protected static final int STATE_ACTIVE = 2;

    protected static final int STATE_CLOSING = 3;


    // Text display/status messages
    private static final String STATUS_KEY_PREFIX="IDS_STATUS_CONF_";
    private static final String STATUS_LISTENING_KEY="IDS_STATUS_CONF_LISTENING";
    private static final String STATUS_CLOSED_KEY="IDS_STATUS_CONF_CLOSED";
    private static final String STATUS_ACTIVE_KEY="IDS_STATUS_CONF_ACTIVE";
    private static final String STATUS_SUBSCRIBER_KEY="IDS_STATUS_CONF_SUBSCRIBER";
    private static final String STATUS_CONTROLLER_KEY="IDS_STATUS_CONF_CONTROLLER";
    private static final String STATUS_CLOSING_KEY="IDS_STATUS_CONF_CLOSING";
    private static final String STATUS_CONNECTING_KEY="IDS_STATUS_CONF_CONNECTING";
    private static final String STATUS_CALL_KEY="IDS_STATUS_CONF_CALL";
    private static final String STATUS_MISSED_CALL_KEY="IDS_STATUS_CONF_MISSED_CALL";

    protected PeerMenuAPI peerMenu;

    // Container GUI for menu
    protected SkinDialog dialog = null;

    protected String callId = null;

    /**
     * While null, showStatus shows nothing.
     */
    StatusBar statusSink = null;
    /**
     * Last call state a status was shown for; starting at 0 means the initial state 0 shows no
     * text until the state changes.
     */
    protected int lastStatus = 0;
    protected EntryList actions = null;
    protected InstanceQuery[] queries = null;
    protected String onStatePrefix;
    protected String offStatePrefix;
    protected String actionPrefix;
    /**
     * Flips its own blinkOn flag on each tick and passes it on, so the ring alternates off and on
     * every 500 ms.
     */
    private final ActionListener blinkListener;
    private Timer blinkTimer;
    private ConferencePopupMenu popupMenu;

    public ConferenceMenu(PeerMenuAPI peerMenu) {
        super();
        this.peerMenu = peerMenu;
        blinkListener=new ActionListener() {
            private boolean blinkOn = true;
            public void actionPerformed(ActionEvent e) {
                blinkOn=!blinkOn;
                setRingEnabled(blinkOn);
            }
        };
        // Created stopped; setVideoVisible(true) starts it.
        blinkTimer = new Timer(500,blinkListener);
    }

    public final void refresh() {
        Toolbox.invokeAndWait(new Runnable() {
            public void run() {
                dialog.setVisible(true);
            }
        });
    }
    public final void repaint() {
        Toolbox.invokeAndWait(new Runnable() {
            public void run() {
                dialog.setWindowState(3); // the skin's restore state (0 closes)
            }
        });
    }

    protected final boolean isVisible() {
        return dialog.isVisible();
    }

    /**
     * The timer is stopped first so no later tick calls setRingEnabled on a disposed dialog.
     */
    public void close() {
        blinkTimer.stop();
        dialog.dispose();
    }
    /**
     * A controller ends the whole conference; any other participant only ends its own call,
     * reported as DECLINED.
     */
    protected final void endCall() {
        ConferenceController conferenceController = VideoManager.getInstance().getConferenceController();
        if (conferenceController.isController()) {
            conferenceController.endConference();
        } else {
            VideoConference callManager = VideoManager.getInstance().getCallManager();
            callManager.endCall(CallResponse.DECLINED);
        }
    }

    /**
     * Does nothing for id -1, when this node is not the controller, or when the id is this
     * client's own thread id.
     */
    protected final void removeUser(int id) {
        if (-1==id) {
            return;
        }
        if (!VideoManager.getInstance().getConferenceController().isController()) {
            // Not controller
            return;
        }
        if (id==peerMenu.getClientThreadID()) {
            // Don't remove self
            return;
        }
        VideoManager.getInstance().getConferenceController().removeParticipant(id);
    }

    /**
     * Stores the flag, stops all entries, then fires the skin action named by onStatePrefix
     * followed by "true" or "false".
     */
    public final void setFullScreen(boolean set) {
        VideoManager.getInstance().getConfig().setForceOff(set);
        actions.stopAll();
        peerMenu.skin.getSkin().performStateAction(onStatePrefix + set);
    }
    /**
     * Same pattern as setFullScreen, but stores the locked flag, refreshes the entries and uses
     * offStatePrefix.
     */
    public final void setSendingEnabled(boolean set) {
        VideoManager.getInstance().getConfig().setLocked(set);
        actions.refreshAll();
        peerMenu.skin.getSkin().performStateAction(offStatePrefix + set);
    }

    /**
     * Shows nothing unless the sink, callId and message are all non-null.
     */
    protected final void showStatus(String message, int duration) {
        if (null!=statusSink && null!=callId && null!=message) {
            statusSink.showText(
                callId,
                message,         // Message
                "", // Leave blank
                "", // Leave blank
                duration      // Duration
            );
        }
    }

    /**
     * parts[1] is read before the offset test, so parts needs at least two entries; parts[2] is
     * used only when offset is at least 3.
     */
    public final void parseAction(InstanceQuery query,String[] parts, int offset) {
        // Make sure it's us
        if (parts[1].equals(actionPrefix) && offset>=3) {
            handleAction(parts[2]);
        }
    }

    public void reset() {
        Skin skin = peerMenu.skin.getSkin();
        VideoConference callManager = VideoManager.getInstance().getCallManager();
        int id = callManager.getCallState();
        if (id!=lastStatus) {
            // Every status uses 42; the closing state ORs in 0x10, giving 42 | 16 = 58.
            int duration = 42;
            lastStatus = id;
            // States 0 to 4 and 100 have texts; any other state only updates lastStatus. State 2
            // fills %1 with the controller or subscriber text depending on this node's role.
            switch(lastStatus) {
                case 0:
                    showStatus(skin.findStringTableEntry(STATUS_LISTENING_KEY),duration);
                    break;
                case 1:
                    showStatus(skin.findStringTableEntry(STATUS_CONNECTING_KEY),duration);
                    break;
                case 2: {
                        ConferenceController conferenceController = VideoManager.getInstance().getConferenceController();
                        String key = Toolbox.replaceAll(
                            skin.findStringTableEntry(STATUS_ACTIVE_KEY),
                            "%1",
                            conferenceController.isController() ?
                                                skin.findStringTableEntry(STATUS_CONTROLLER_KEY)
                                              : skin.findStringTableEntry(STATUS_SUBSCRIBER_KEY)
                        );

                        showStatus(key, duration);

                    }
                    break;
                case 3:
                    showStatus(skin.findStringTableEntry(STATUS_CLOSING_KEY),duration | 0x10);
                    break;
                case 4:
                    showStatus(skin.findStringTableEntry(STATUS_CLOSED_KEY),duration);
                    break;
                case 100: {

                    showStatus(skin.findStringTableEntry(STATUS_CALL_KEY),duration);
                    }
                    break;
            }
        }
        refreshMenu();
    }

    /**
     * Runs later through Toolbox.invokeLater; -1 leaves out the participant-specific bits.
     */
    void refreshMenu() {
        Toolbox.invokeLater(new Runnable(){
            public void run() {
                updateItems();
                updateMenuState(-1);
            }
        });
    }

    /**
     * Zeroing lastStatus makes the following reset show the current state's text unless that state
     * is 0, in which case the missed-call text is the last one shown.
     */
    public void showMessage(String label) {
        showStatus(
            Toolbox.replaceAll(
                peerMenu.skin.getSkin().findStringTableEntry(STATUS_MISSED_CALL_KEY),
                "%1",
                label
            )
            ,
            42
        );
        lastStatus = 0;
        reset();
    }
    /**
     * Disabling stops the blinking and leaves the ring on rather than in whatever phase the last
     * tick left it.
     */
    public final void setVideoVisible(boolean enable) {
        if (true==enable) {
            blinkTimer.start();
        } else {
            blinkTimer.stop();
            setRingEnabled(true);
        }
    }

    protected void setStatus(String token) {
    }

    protected void removeSelected() {
        VideoLog.logWarning(12,"removeSelected() should be overriden");
    }

    /**
     * Expects a token such as "close.2": the number after the first dot is a list position that
     * actions.getEntryId turns into a participant id for removeUser. A token without a dot, or
     * ending in one, does nothing; a non-numeric suffix leaves which at -1 and logs a warning.
     */
    protected void handlePosition(String token) {
        if (null==token) {
            // Nothing to do
            return;
        }
        int index = token.indexOf('.');
        if (-1!=index && index < token.length()-1) {
            int which = -1;
            try {
                which = Integer.parseInt(token.substring(index+1));
            } catch (NumberFormatException x) {
                // Ignore
            }
            if (which!=-1) {
                index = actions.getEntryId(which);
                if (-1!=index) {
                    removeUser(index);
                }
            } else {
                Logger2.log("Invalid pos index: "+token+": "+which,LogLevel.WARNING,false);
            }
        }
    }
    /**
     * Matches by the actual strings: "endcall" ends the call, "answer" leaves the conference,
     * "mute" toggles full screen, "hold" toggles sending, "remove" calls removeSelected, "close."
     * plus a number removes a participant, "setstatus" calls setStatus(token) and "properties"
     * opens the registry.
     */
    private final void handleAction(String token) {
        if (token.equalsIgnoreCase(MENU_TABLE[0][END_CALL_INDEX])) {
            endCall();
        } else if (token.equalsIgnoreCase(MENU_TABLE[0][ANSWER_INDEX])) {
            VideoManager.getInstance().getCallManager().leaveConference();
            // If NOT the conference controller, update own status
            if(false==VideoManager.getInstance().getConferenceController().isController()) {
                // Non-controllers mark entry -1 with status 6 after leaving.
                setStatus(
                    -1,
                    6
                );
            }
        } else if (token.equalsIgnoreCase(MENU_TABLE[0][CLOSE_INDEX])) {
            setFullScreen(!VideoManager.getInstance().getConfig().isForceOff());
        } else if (token.equalsIgnoreCase(MENU_TABLE[0][MUTE_INDEX])) {
            setSendingEnabled(!VideoManager.getInstance().getConfig().isLocked());
        } else if (token.equalsIgnoreCase("remove")) {
            removeSelected();
        } else if (token.startsWith(MENU_TABLE[0][SET_STATUS_INDEX]+".")) {
            handlePosition(token);
        } else if (token.equalsIgnoreCase(MENU_TABLE[0][6])) {
            setStatus(token);
        } else if (token.equalsIgnoreCase(MENU_TABLE[0][7])) {
            openRegistry();
        } else {
            // Unknown action
            Logger2.log("Unknown token: "+token,LogLevel.ERROR,true);
        }
    }

    // Computes enabled/checked bit masks of the popup menu items for the given participant
    private final void updateMenuState(int id) {
        if (null==popupMenu) {
            return;
        }
        ConferenceConfig config = VideoManager.getInstance().getConfig();
        boolean isController = VideoManager.getInstance().getConferenceController().isController();
        int state = VideoManager.getInstance().getCallManager().getCallState();
        boolean inCall = state != 0 && state != 3 && state != 4;
        int checked = 0;
        // Bit 1 is set for state 100 and bit 2 for any state other than 0, 3 and 4. In state 2
        // with media available, 4 (unlocked) or 8 (locked) plus 0x10 are added, and 0x10 is
        // checked when force-off is clear. Example: state 2, unlocked, controller, another
        // participant: 2|4|0x10|0x20 = 54.
        int enabled = (state == 100 ? 1 : 0) | (inCall ? 2 : 0);
        if (state == 2 && VideoManager.isJavaMediaAvailable()) {
            enabled = enabled | (false == config.isLocked() ? 4 : 8) | 0x10;
            checked |= false == config.isForceOff() ? 16 : 0;
        }
        if (id != -1) {
            boolean isSelf = id == peerMenu.getClientThreadID();
            // 0x40 is added for this client's own entry in conference mode 1, and 0x20 for a
            // controller looking at another participant.
            if (isSelf && VideoNode.getConferenceMode() == 1) {
                enabled |= 0x40;
            }
            if (isController && id != -1 && !isSelf) {
                enabled |= 0x20;
            }
            // Remembers the id so a later RemoveUser click knows whom to remove.
            popupMenu.dispatchAction(id);
        }
        // 128 is added when LOG_SHOW_REGISTRY is on.
        int enabledMask = enabled | (VideoLog.LOG_SHOW_REGISTRY ? 128 : 0);
        if (VideoLog.LOG_GUI) {
            VideoLog.logInfo(12,
                "Update menu on " + Logger2.describe(this) + ": enable="
                + Integer.toBinaryString(enabledMask) + "; checked=" + Integer.toBinaryString(checked));
        }
        popupMenu.setCheckedMask(checked);
        popupMenu.setEnabledMask(enabledMask);
    }

    /**
     * Acts only on the platform's popup trigger; the menu is built once on first use and its masks
     * are recomputed for the given id before each showing.
     */
    protected final void showPopup(MouseEvent event, int id) {
        if (event.isPopupTrigger()) {
            if (null==popupMenu) {
                popupMenu = new ConferencePopupMenu(peerMenu.skin, new MenuActionListener());
            }
            Component component = event.getComponent();
            updateMenuState(id);
            popupMenu.popup(component, event.getX(), event.getY());
        }
    }

    // Subclasses MUST override
    protected abstract void onLong() throws Exception;

    protected abstract void updateItems();

    public void updateComment(CallResponse cr) {
    }

    public void updateParticipant(int threadId, CallResponse cr) {
    }

    public void addParticipantWithStatus(int threadId, CallResponse cr) {
    }

    public void removeParticipantById(int i) {
    }


    /**
     * Items come from row 1 of MENU_TABLE, each labelled with MENU_ITEM_PREFIX, and all share one
     * listener.
     */
    private static final class ConferencePopupMenu extends SkinPopupMenu {
        private final MenuActionListener listener;
        ConferencePopupMenu(SkinAPI api, MenuActionListener listener) {
            super(api, false);
            this.listener = listener;
            build();
        }
        @Override
        protected int itemCount() {
            return MENU_TABLE[1].length;
        }

        @Override
        protected String itemLabel(int index) {
            return MENU_ITEM_PREFIX+MENU_TABLE[1][index];
        }

        @Override
        protected boolean isItemEnabled(String label) {
            // The labels in columns 4 and 6 (MuteCall and SetStatus) are enabled regardless of the
            // masks; other labels defer to the superclass.
            if (label.equals(MENU_ITEM_PREFIX+MENU_TABLE[1][4]) ||
                label.equals(MENU_ITEM_PREFIX+MENU_TABLE[1][6])
               ) {
                // ALWAYS enabled!
                return true;
            }
            return super.isItemEnabled(label);
        }

        @Override
        protected ActionListener itemListener(int index) {
            return listener;
        }
        public void dispatchAction(int id) {
            listener.setPendingPosition(id);
        }
    }
    /**
     * Takes the text after the last dot of the action command, finds it in row 1 and uses the
     * token in the same column. Example: "Conference.MenuItem.HoldCall" gives column 2 and the
     * token "hold", which toggles sending.
     */
    private final class MenuActionListener implements ActionListener {
        private int pendingPosition = -1;
        public void actionPerformed(ActionEvent evt) {
            String src = evt.getActionCommand();
            String token=null;
            int index = src.lastIndexOf('.');
            // lastIndexOf never returns the length, so a trailing dot yields an empty label that
            // matches nothing and reaches the warning below.
            if (-1==index || index==src.length()) {
                return;
            }
            src = src.substring(index+1);
            index=-1;
            // Locate proper index
            for(int i = 0 ; i < MENU_TABLE[1].length ; i++) {
                if (MENU_TABLE[1][i].equals(src)) {
                    index=i;
                    token=MENU_TABLE[0][i];
                    break;
                }
            }
            // "RemoveUser" entry
            if (index==5) {
                if (-1!=pendingPosition) {
                    removeUser(pendingPosition);
                }
            } else if (null!=token) {
                // Real action to perform
                handleAction(token);
            } else {
                Logger2.log("Conference: Invalid action menu token: "+src,LogLevel.WARNING,false);
            }
        }
        public void setPendingPosition(int id) {
            pendingPosition=id;
        }
    }
    private void openRegistry() {
        // Opens the JMF registry editor, only shown when the log flag is on.
        try {
            if (VideoLog.LOG_SHOW_REGISTRY) {
                // Any failure, including a class that cannot be found or is not a Frame, is caught
                // and printed.
                Frame app = (Frame)Class.forName("JMFRegistry").newInstance();
                app.setVisible(true);
            }
        } catch(Throwable x) {
            x.printStackTrace();
        }
    }

    /**
     * Sends "Conference.Ring=true" or "Conference.Ring=false" to the skin for this dialog.
     */
    private void setRingEnabled(final boolean value) {
        String prefix = "Conference.Ring=";
        peerMenu.skin.getSkin().performStateAction(
            dialog,
            prefix+value
        );
    }

    /**
     * Passes straight to the entry list; handleAction uses position -1 with status 6.
     */
    public void setStatus(int position,int status) {
        actions.setEntryState(position,status);
    }
}
