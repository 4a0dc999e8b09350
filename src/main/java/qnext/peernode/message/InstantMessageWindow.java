package qnext.peernode.message;

import com.zalrelix.sax.Utility;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.FrameTextEdit;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.InstanceToggleIcon;
import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinApplication;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import qnext.peernode.message.handler.MessageHelper;
import qnext.services.api.Flasher;
import qnext.services.api.PeerMenuAPI;
import qnext.services.api.SkinAPI;
import qnext.services.emoticon.EmoticonMenu;
import qnext.services.peernode.PeerNodeWrapper;

/**
 * <P>
 * This class defines the instant/text message window, hosting the chat history, the send pane and the multicast contact list for one remote node.
 * </P>
 * <P>
 * The text of a message is a simple HTML-like markup. This class builds the window and then handles the creation, display and save/load of
 * messages. Messages can be logged to an encrypted file.
 * </P>
 * 
 * @see qnext.peernode.message.MessageNode
 */
public final class InstantMessageWindow implements ApplicationCallback, ActionListener {

    /** 'idle' state constant value */
    public static final int STATE_IDLE = 0;

    /** 'active' state constant value */
    public static final int STATE_ACTIVE = 1;

    /** 'sending' state constant value */
    public static final int STATE_SENDING = 2;

    /** 'closed' state constant value */
    public static final int STATE_CLOSED = 3;

    /** 'error' state constant value */
    public static final int STATE_ERROR = 4;

    /** format modes for bold, italic and underline text handling */
    private static final int FORMAT_BOLD = 1;

    private static final int FORMAT_ITALIC = 2;

    private static final int FORMAT_UNDERLINE = 3;

    /** default maximum number of entries */
    protected static final int MAX_ENTRIES = 300;

    /** maximum absense from activity prior to being considered 'stale' */
    private static final long IDLE_TIMEOUT_MS = 3 * (1000 * 60); // 3 Minutes

    /** VK_TAB key */
    private static final int TAB_KEY_CODE = 9;

    /** styles: message incoming/outgoing time/status normal URL error */
    protected static final String MESSAGE_IN_STYLE = "messageIn";

    protected static final String MESSAGE_OUT_STYLE = "messageOut";

    protected static final String STATUS_STYLE = "status";

    protected static final String TIME_STYLE = "time";

    protected static final String NORMAL_STYLE = "normal";

    protected static final String URL_STYLE = "url";

    protected static final String ERROR_STYLE = "error";

    protected static final String NO_ERROR_STYLE = "no_error";

    protected static final String DYNAMIC_STYLE = "dynamic";

    /** parent node */
    private MessageNode node = null;

    /** skin application for the window contained by this class */
    protected SkinApplication window = null;

    /** format to be used for next message entered in the input text pane */
    private Style pendingFormat = null;

    /** checkboxes and buttons */
    private InstanceToggleIcon boldToggle = null;

    private InstanceToggleIcon italicToggle = null;

    private InstanceToggleIcon underlineToggle = null;

    private InstanceLabel lengthLabel = null;

    private InstanceToggleIcon timeToggle = null;

    private InstanceCheckBox logCheckBox = null;

    private InstanceQuery sendButton = null;

    private InstanceQuery readButton = null;

    private InstanceQuery removeButton = null;

    private InstanceQuery deleteButton = null;

    private InstanceQuery nextButton = null;

    private InstanceQuery previousButton = null;

    private InstanceQuery loadButton = null;

    private InstanceQuery closeButton = null;

    private InstanceLabel statusLabel = null;

    private InstanceList multiList = null;

    private InstanceToolIcon emoteIcon = null;

    /** text panes */
    private InstanceTextPane sendPane = null;

    private InstanceTextPane historyPane = null;

    /** (local) history data trackers */
    private ArrayList entries = new ArrayList();

    /**
     * Maps list entries to Boolean checked states for the multicast list.
     */
    private Hashtable selections = new Hashtable();

    /**
     * The number of status entries in entries. It is reset together with entries.
     */
    private int statusCount = 0;

    /** state icons for the multicast list */
    protected ImageIcon[] stateIcons = new ImageIcon[2];

    /** state colors for the multicast list */
    protected Color[] stateColors = { new Color(0, 0, 255), // online
            new Color(128, 128, 128) }; // offline

    /** locally cached icon image */
    private ImageIcon icon = null;

    /** true once the session start message has been added */
    private boolean sessionStarted = false;

    private boolean historyLoaded = false;

    /**
     * 0 until the first isStale call.
     */
    private long lastActivity = 0;

    private boolean responsePending = false;

    private IdleTimer inputNotifier = new IdleTimer(this);

    private Flasher flasher = null;

    /**
     * True only while sendToSelectedUsers runs.
     */
    private boolean sendingInProgress = false;

    /** interface to method calls */
    private MessageSlots store;

    private int uid = 0;

    private SkinAPI skinApi = null;

    private boolean loadingHistory = false;

    /**
     * <P>
     * This inner class implements the refresh runnable for the EDT.
     * </P>
     */
    private class RefreshTask implements Runnable {

        /** peer target to obtain its message buffer count */
        PeerNodeWrapper peer = null;

        public RefreshTask(PeerNodeWrapper peer) {
            this.peer = peer;
        }

        public void run() {
            // The peer is used only to decide whether the refresh runs at all.
            if (peer != null) {
                int count = getPeerMenuAPI().getHandlerEventCount(getUid(), MessageNode.class);
                readButton.getBaseComponent().setEnabled(count > 0);
                // Display any incoming visible messages
                if (node.getAutoRead()) {

                    // Consume any extant visible messages
                    if (count > 0 && window.isVisible()) {

                        // Show the next message
                        showNextMessage(false);
                        // A flasher is created only when none is running. The window focus
                        // listener ends it and sets it back to null.
                        if (!window.isActive() && flasher == null) {
                            flasher = getPeerMenuAPI().createFlasher(window.getTitle(), 1500);
                        }
                    }
                }
                updateStatus();
            }
        }
    }

    /**
     * <P>
     * Constructor for the message window which hosts the history, data collection points, and user interface for sending messages.
     * </P>
     * 
     * @param node
     *            parent protocol from which this class was spawned
     * @param peer
     *            peer this window is associated with
     */
    protected InstantMessageWindow(MessageNode node, PeerNodeWrapper peer) {

        // Get the window parameters
        this.uid = peer.getUID();
        this.node = node;

        // Resolve the message store for this peer
        store = MessageHelper.getHandler(node, peer);

        // Resolve the skin interface
        skinApi = node.getPeerMenuAPI().skin;

        // If initialize throws, the constructor still returns, and any component not yet resolved
        // stays null.
        try {
            // Build and initialize the window and graphical elements
            initialize(peer);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * <P>
     * Core api accessor.
     * </P>
     * 
     * @return core api
     */
    protected PeerMenuAPI getPeerMenuAPI() {
        return node.getPeerMenuAPI();
    }

    /**
     * <P>
     * Returns the SkinApplication object that hosts this windows. This can be used to manipulate the UI state of the GUI.
     * </P>
     * 
     * @return the SkinApplication window instance
     */
    protected SkinApplication getWindow() {
        return window;
    }

    /**
     * <p>
     * Accessor.
     * </p>
     * 
     * @return parent node
     */
    protected MessageNode getMessageNode() {
        return node;
    }

    /**
     * <p>
     * Resolves whether the window has been inactive for longer than the idle threshold.
     * </p>
     * 
     * @return <i>true</i> if the window has been idle longer than the threshold
     */
    protected boolean isStale() {
        // Resolve the last contact. Update the last activity value
        long elapsed = (lastActivity);
        // Every call overwrites lastActivity, so staleness is measured from the previous call, not
        // from the last message. The first call compares against 0 and reports stale.
        lastActivity = System.currentTimeMillis();

        // Resolve whether the active window has been idle longer than the
        // allowable timeout
        if (!window.isActive()) {
            return true;
        }
        // An inactive window is always stale. For an active one, IDLE_TIMEOUT_MS is 180000 ms, so
        // calls 4 minutes apart return true and calls 2 minutes apart return false.
        return (lastActivity - elapsed) > (IDLE_TIMEOUT_MS);
    }

    /**
     * <p>
     * Resolve the uid this window is communicating with
     * </p>
     * 
     * @return contact UID
     */
    protected int getUid() {
        return uid;
    }

    /**
     * <p>
     * Enable/disble setting which turns on or off the logging capability.
     * </p>
     * 
     * @param enabled
     *            <i>true</i> if logging is enabled
     */
    protected void setLogEnabled(boolean enabled) {
        store.setEnabled(getUid(), enabled);
        logCheckBox.setSelected(enabled);
        skinApi.getSkin().performStateAction(window, "IMLog=" + enabled);
    }

    /**
     * <p>
     * True when the log is enabled
     * </p>
     * 
     * @return <I>true</i> if log is enabled
     */
    protected boolean isLogEnabled() {
        return store.isEnabled(getUid());
    }

    /**
     * <p>
     * Sets whether the time stamps should be shown on the chat history for the contact.
     * </p>
     * 
     * @param enabled
     *            <I>true</i> if the time stamps are enabled for the contact
     */
    protected void setTimeEnabled(boolean enabled) {
        store.setVisible(getUid(), enabled);
        timeToggle.setSelected(enabled);
        skinApi.getSkin().performStateAction(window, "IMTime=" + enabled);
    }

    /**
     * <p>
     * True when the time stamps should be shown on the chat history. 1:1 messaging conversations
     * </p>
     * 
     * @return <I>true</i> if the time stamps are enabled for the contact
     */
    protected boolean isTimeEnabled() {
        return store.isVisible(getUid());
    }

    /**
     * <P>
     * Handles window control actions by updating the window state.
     * </P>
     * 
     * @param event
     *            ActionEvent which triggered the state change
     */
    public void actionPerformed(ActionEvent event) {

        // Act upon the state of the selection
        switch (event.getID()) {
        case 40010:
            // The state is set only when it differs from the current one.
            if (window.getWindowState() != 2) {
                window.setWindowState(2);
            }
            break;

        case 40011:
            if (window.getWindowState() != 3) {
                window.setWindowState(3);
            }
            break;
        }
    }

    /**
     * <p>
     * Return the text pane which is used to drive and display the text content to be sent.
     * </p>
     * 
     * @return TextPane corresponding to the content to be sent.
     * 
     */
    protected InstanceTextPane getSendPane() {
        return sendPane;
    }

    /**
     * <p>
     * Return the text pane which hosts the history content of the chat window.
     * </p>
     * 
     * @return TextPane corresponding to the history content.
     * 
     */
    protected InstanceTextPane getHistoryPane() {
        return historyPane;
    }

    /**
     * <p>
     * Set the typing flag
     * </p>
     */
    protected void setTypingState(boolean enabled) {
        // Enabling is passed on only when the node allows typing notices. Disabling is always
        // passed on.
        if (node.getTyping() || !enabled) {
            store.setFlag(getUid(), enabled);
        }
    }

    /**
     * <p>
     * Set the flag which conveys, in the status bar, a 'waiting for response' message.
     * </p>
     */
    protected void setResponsePending(boolean pending) {
        responsePending = pending;
        updateStatus();
    }

    /**
     * <P>
     * Resolves whether the current history entry selection is the specified message range
     * </P>
     * 
     * @param entry
     *            to test existence
     * @return <i>true</i> is the specified entry is the current selection
     */
    private boolean isEntrySelected(MessageRange entry) {
        // The selection must match an entry exactly. It ends one before entry.end, which excludes
        // the entry's trailing newline, mirroring selectEntry.
        if (entry != null && historyPane.getSelectionStart() == entry.start && historyPane.getSelectionEnd() == (entry.end - 1)) {
            return true;
        }
        return false;
    }

    /**
     * <P>
     * Selects the entry specified within the history pane
     * </P>
     * 
     * @param entry
     *            message range to be selected
     */
    private void selectEntry(MessageRange entry) {

        // Select the specified region
        historyPane.setCaretPosition(entry.start);
        // The selection stops before the trailing newline so that isEntrySelected recognises it.
        historyPane.moveCaretPosition(entry.end - 1);

        // Ensure the selected region is displayed
        try {
            // This throws before the pane has been laid out. The scroll is then skipped.
            historyPane.scrollRectToVisible(historyPane.modelToView(entry.start));
        } catch (Exception exception) {
            // Ignore
        }
    }

    /**
     * <p>
     * Returns the index of the entry corresponding to the current caret position. If no entry exists, returns -1.
     * </p>
     * 
     * @return index or -1
     */
    private int getCurrentIndex() {

        // Locate the forward entry
        MessageRange current = findEntryAtCaret(false);

        // Return the entry index
        if (current == null) {
            return -1;
        }
        return entries.indexOf(current);
    }

    /**
     * <p>
     * Returns the range corresponding to the caret location.
     * </p>
     * 
     * @return range or <i>null</i>
     */
    private MessageRange findEntryAtCaret(boolean required) {

        // Make sure the selection is valid
        if (required && historyPane.getSelectionStart() >= historyPane.getSelectionEnd()) {
            // With required set, an empty selection yields no entry at all.
            return null;
        }

        // Locate the next message in the caret position and select it
        int pos = historyPane.getCaretPosition();
        for (int loop = 0; loop < entries.size(); loop++) {
            MessageRange entry = (MessageRange) (entries.get(loop));
            // Ranges are in document order, so the first range whose end is at or past the caret
            // contains it. A caret inside a time stamp line belongs to the entry that follows it.
            if (pos <= entry.end) {
                return entry;
            }
        }
        return null;
    }

    /**
     * <p>
     * Return the file path to the current log file. The log file is the path 'account path'+'Instant Message/logs/'+Contact name.log.
     * </p>
     */
    private String getLogFilePath() {
        // The path is rebuilt from the store's current name on every call, so load, save and
        // delete always follow the current contact name.
        return getPeerMenuAPI().getAccountPath() + "Instant Message" + "/logs/" + store.getName(getUid()) + ".log";
    }

    /**
     * <p>
     * Returns the current peer wrapper for this window.
     * </p>
     * 
     * @return PeerNodeWrapper structure
     * 
     */
    private PeerNodeWrapper getPeerNodeWrapper() {
        return getPeerMenuAPI().getNode(getUid());
    }

    /**
     * <P>
     * Posts a specific status message depending on the activity state and entry count.
     * </P>
     */
    private void updateStatus() {

        // Resolve the target contact
        PeerNodeWrapper peer = getPeerNodeWrapper();
        if (peer == null) {
            return;
        }
        // Resolve whether the current selection is the caret entry
        int count = getPeerMenuAPI().getHandlerEventCount(getUid(), MessageNode.class);
        MessageRange entry = findEntryAtCaret(true);
        // An entry counts as selected only if the selection spans exactly that entry's range.
        if (!isEntrySelected(entry)) {
            entry = null;
        }
        // Build the status message
        if (responsePending) {
            String message = Toolbox.replaceAll(skinApi.getSkin().findStringTableEntry("im.Response"), "%1", peer.getName());
            statusLabel.setText(message);

        } else if (entry != null && window.getFocusOwner() == historyPane) {

            // Resolve the message type
            if (entry.wrapper.isIncoming()) {

                // Build the incoming message status
                String message = Toolbox.replaceAll(skinApi.getSkin().findStringTableEntry("im.message.received"), "%1", entry.wrapper.getMessageTime());
                statusLabel.setText(message);
            } else if (entry.wrapper.isOutgoing()) {

                // Build the outgoing message status
                String message = Toolbox.replaceAll(skinApi.getSkin().findStringTableEntry("im.message.sent"), "%1", entry.wrapper.getMessageTime());
                statusLabel.setText(message);
            } else if (entry.wrapper.isStatus()) {

                // Status entries show the limit message
                statusLabel.setText(skinApi.getSkin().findStringTableEntry("im.message.limit"));
            }
        } else {
            // %1 is the number of non-status entries and %2 is the number of messages still
            // pending for this contact.
            String message = Toolbox.replaceAll(Toolbox.replaceAll(skinApi.getSkin().findStringTableEntry("im.message.processed"), "%1", Integer.toString(getNewMessageCount())), "%2", Integer.toString(count));
            statusLabel.setText(message);
        }
    }

    /**
     * <P>
     * Updates the contents of all buttons which control navigation.
     * </P>
     */
    private void updateButtons() {

        // Clear the entire log is data exist
        removeButton.getBaseComponent().setEnabled(historyPane.getDocument().getLength() > 0);
        // getCurrentIndex is -1 when there are no entries, which disables both Previous and Next.
        previousButton.getBaseComponent().setEnabled(getCurrentIndex() > 0);
        nextButton.getBaseComponent().setEnabled(getCurrentIndex() < (entries.size() - 1));

        // Show log delete/load only if the log file is accessible, AND it would
        // provide extra history
        boolean exists = false;
        try {
            exists = new File(getLogFilePath()).exists();
            deleteButton.getBaseComponent().setEnabled(exists);

        } catch (Throwable exception) {
            // Ignore
        }
        // exists stays false if the file check throws, so Load is then disabled. Load is also
        // disabled once history has been loaded.
        loadButton.getBaseComponent().setEnabled(!historyLoaded && exists);

        // Update any status indicators
        updateStatus();
    }

    /**
     * <p>
     * Returns the number of history entries which are not status entries.
     * </p>
     * 
     * @return int count
     * 
     */
    private int getNewMessageCount() {
        // Example: with 5 entries, 2 of them status entries, this returns 3.
        return (entries.size() - statusCount);
    }

    /**
     * <p>
     * Returns if the caret is in the last position of the edit text.
     * </p>
     * 
     * @return state
     * 
     */
    private boolean isCaretAtEnd() {
        int caret = sendPane.getCaretPosition();
        // AbstractDocument's end position lies one past the last character, at length + 1.
        // Subtracting 1 gives the document length, the caret position after the last character.
        int end = sendPane.getDocument().getEndPosition().getOffset() - 1;
        return caret == end;
    }

    /**
     * <p>
     * Returns if a selection exists within the text to be sent.
     * </p>
     * 
     * @return state
     * 
     */
    private boolean hasSelection() {
        return sendPane.getSelectionStart() != sendPane.getSelectionEnd();
    }

    /**
     * <p>
     * Return the limit of text which can be entered into the text pane.
     * </p>
     * 
     * @return max length
     * 
     */
    private int getDisplayLimit() {
        return store.getCount(getUid());
    }

    /**
     * <P>
     * Method to handle any forwarded text commands.
     * </P>
     * 
     * @param query
     *            instance query object
     * @param params
     *            array of string parameters, as originally parsed from the skin namespace containing the instance symbol information.
     * @param count
     *            number of valid tokens in the array. Remaining array slots can be considered null.
     */
    public void parseAction(InstanceQuery query, String[] params, int count) {

        // Only handle actions with a command token
        if (count <= 2) {
            // The command is the third token. Shorter actions are ignored, and "multi" also needs
            // a fourth token.
            return;
        }
        if (params[2].equalsIgnoreCase("send")) {
            // Sent with markup, emoticon conversion, multicast and local echo, and a time stamp of
            // 0.
            sendMessage(sendPane.getText(), true, true, true, true, 0, false, 0);
            if (node.getAutoHide()) {
                hide();
            }
        } else if (params[2].equalsIgnoreCase("read")) {
            showNextMessage(true);
        } else if (params[2].equalsIgnoreCase("options")) {
            getPeerMenuAPI().showControlPanel("IM_CONTROLPANE");
        } else if (params[2].equalsIgnoreCase("log")) {
            applyLogSetting();
        } else if (params[2].equalsIgnoreCase("time")) {
            applyTimeSetting();
        } else if (params[2].equalsIgnoreCase("delete")) {
            deleteLog();
        } else if (params[2].equalsIgnoreCase("load")) {
            reloadHistory();
        } else if (params[2].equalsIgnoreCase("previous")) {
            selectPrevious();
        } else if (params[2].equalsIgnoreCase("next")) {
            selectNext();
        } else if (params[2].equalsIgnoreCase("remove")) {
            clearHistory();
        } else if (params[2].equalsIgnoreCase("multi") && count > 3) {
            if (params[3].equalsIgnoreCase("clear")) {
                selectAllUsers(false);
            } else if (params[3].equalsIgnoreCase("all")) {
                selectAllUsers(true);
            }
        }
    }

    /**
     * <P>
     * Method to send <i>text</i> as a message immediately.
     * </P>
     * 
     * @param text
     *            message text to send
     * @param appendLocally
     *            if <i>true</i> append the sent message to the chat history pane
     * @param time
     *            time stamp to associate with activity
     * @param carbon
     *            carbon flag for the message
     * @param carbonId
     *            symbol for the carbon participant
     */
    protected void sendText(String text, boolean appendLocally, long time, boolean carbon, int carbonId) {
        // Sent as plain text: no markup, no emoticon conversion and no multicast.
        sendMessage(text, false, false, false, appendLocally, time, carbon, carbonId);
    }

    /**
     * <P>
     * Returns the number of printable characters within the send window. This value differs from the length of the send-text itself because of
     * emoticon graphics and end-of-line components.
     * </P>
     * 
     * @return message length
     */
    protected int getDisplayLength() {

        String text = sendPane.getText();
        int count = text.length();
        int control = 0;
        int limit = 0;
        for (int loop = 0; loop < count; loop++) {
            // The same string-to-document offset mapping as in toHtml: control counts the '\r'
            // characters already passed in a two-character separator.
            Element element = sendPane.getStyledDocument().getCharacterElement(loop - control);

            // Handle emoticons. Remove the leading '#' that is not displayed
            String value = (String) (element.getAttributes().getAttribute(AttributeSet.NameAttribute));
            if (value.startsWith("Emoticon.")) {
                // The document holds one '#' per emoticon, which getText() already counts as one
                // character. The rest of the emoticon text is added so it counts at full length.
                // For "Emoticon.:-)" the suffix ":-)" has length 3, so 2 is added.
                limit = limit + (value.substring("Emoticon.".length()).length()) - 1;
            }
            // Handle 'CrLF' and 'Cr' for Windows and *n?x lines.
            if ((SpellCheckDocument.LINE_SEPARATOR.length() == 2) && (text.charAt(loop) == '\r')) {
                control++;
            }
        }
        // Example: "a\r\nb" with a two-character separator gives 4 + 0 - 1 = 3 displayed
        // characters.
        return count + limit - control;
    }

    /**
     * <p>
     * Update the length of the chat window.
     * </p>
     * 
     */
    protected void setLength(int value) {
        lengthLabel.setText(Integer.toString(value));
    }

    /**
     * <P>
     * Rebuilds the contact list, preserving any prior selections of the target peers which remain valid.
     * </P>
     */
    protected synchronized void refreshSelections() {

        // Remove any users which are no longer in the configured account list
        Hashtable save = selections;
        // Only keys still present after the rebuild receive their old state, so contacts that were
        // removed are dropped.
        selections = new Hashtable();
        if (multiList != null) {
            refreshUserList();
        }

        // Restore previous selections, if any
        Enumeration keys = save.keys();
        while (keys.hasMoreElements()) {

            // Handle the current key
            Object key = (keys.nextElement());
            Object value = save.get(key);
            if (selections.get(key) != null) {
                selections.put(key, value);
            }
        }
        // Redraw the selections list
        if (multiList != null) {
            multiList.repaint();
        }
    }

    /**
     * <p>
     * Repaint the contact list.
     * </p>
     */
    protected void repaintList() {
        if (multiList != null) {
            multiList.repaint();
        }
    }

    /**
     * <p>
     * Request a spell check of the entire send document, if a checker exists.
     * </p>
     */
    protected void clearStyleState() {

        // Handle any deferred spell-check state
        SpellCheckThread checker = ((SpellCheckDocument) sendPane.getStyledDocument()).getChecker();
        if (checker != null) {
            checker.request(-1, 0);
            ((SpellCheckDocument) sendPane.getStyledDocument()).check(true, false, -1, 0);
        }
    }

    /**
     * <p>
     * Rectify the state of the log check box. Disable logging if the node preference to disable logging is set.
     * </p>
     */
    protected void updateLogCheckBox() {

        if (logCheckBox != null) {
            if (node.getLogBlock()) {
                logCheckBox.setSelected(false);
                logCheckBox.setEnabled(false);
            } else {
                logCheckBox.setSelected(isLogEnabled());
                logCheckBox.setEnabled(true);
            }
        }
    }

    /**
     * <p>
     * Rebuild the contents of the active window based on the contents of the history array
     * </p>
     * 
     */
    protected void reload() {
        // A clone is required: loadEntries clears entries before it iterates over the selected
        // list.
        loadEntries(null, (ArrayList) entries.clone());
        updateButtons();
        scheduleRefresh();
    }

    /**
     * <p>
     * Schedule a refresh on the Event dispatch queue.
     * </p>
     * 
     */
    protected void scheduleRefresh() {

        // Resolve peer wrapper
        PeerNodeWrapper peer = getPeerNodeWrapper();
        if (peer != null) {
            EventQueue.invokeLater(new RefreshTask(peer));
        }
    }

    /**
     * <p>
     * Dispose of the window.
     * </p>
     */
    protected void close() {
        window.dispose();
    }

    /**
     * <p>
     * Request that the window be shown to the user.
     * </p>
     * 
     */
    protected void show() {

        // Reset the content pane if the window is initially shown
        if (!window.isVisible()) {
            // The send pane is reset only on the transition from hidden to shown. The spell
            // checker is restarted here because windowHidden stops it.
            sendPane.setText("");
            ((SpellCheckDocument) (sendPane.getStyledDocument())).startChecker();

            // Kill the undo manager associated with the text pane
            sendPane.getUndoListener().clear();
        }

        // Show the window for user activation and possible interaction
        sendPane.getBaseComponent().requestFocusInWindow();

        window.setVisible(true);
        if (window.getWindowState() == 1) {
            window.setWindowState(3);
        }
        window.toFront();
        // Focus is requested both before and after the window is raised, so the send pane ends up
        // with it once the window is visible.
        sendPane.getBaseComponent().requestFocusInWindow();
    }

    /**
     * <P>
     * Hide the chat window.
     * </P>
     */
    protected void hide() {
        window.setVisible(false);
    }

    /**
     * <P>
     * Adds the text to the current value of the corresponding text pane.
     * </P>
     */
    protected void appendText(JTextPane pane, String text, String key) {

        try {
            // Append based on the style entry
            Document document = pane.getDocument();
            // The text is always inserted at the end of the document, whatever the caret position.
            document.insertString(document.getLength(), text, pane.getStyle(key));

        } catch (BadLocationException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * <p>
     * Scroll the history pane to the end.
     * </p>
     * 
     */
    private synchronized void scrollHistoryToEnd() {

        // Resolve if any content exists
        int end = historyPane.getDocument().getLength() - 1;
        // An empty pane is skipped. Setting and moving the caret to the same offset leaves no
        // selection.
        if (end >= 0) {

            // Select the end position in the history pane, ensure it is visible
            historyPane.setCaretPosition(end);

            // Position the area of the selection to the end of the pane
            historyPane.moveCaretPosition(end);
            try {
                historyPane.scrollRectToVisible(historyPane.modelToView(end));
            } catch (Exception exception) {
                // Ignore
            }
        }
    }

    /**
     * <P>
     * Add the session initiation message to the history pane the first time a message is added. The 'session start' message contains the date and
     * time of the opened chat.
     * </P>
     */
    private synchronized void appendSessionStart() {

        // Build the status message
        if (sessionStarted) {
            return;
        }

        // Record an initial state marker
        sessionStarted = true;

        // Build the date and time value
        String value = (DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)).format((Calendar.getInstance()).getTime());
        // A session line that follows existing entries starts on a new line.
        String spec = (entries.size() > 0 ? "\n" : "");
        String status = spec + "<i>" + skinApi.getSkin().findStringTableEntry("im.session.started") + value + "</i>";

        // Append the start message using the status style
        appendMessage(new MessageWrapper(status, 2, 0, false, 0), false);
    }

    /**
     * <P>
     * Appends all the entries in the <i>history</i> array to the messaging window, if a valid array was specified. If <i>history</i> is null,
     * <i>selected</i> becomes the source of message append requests.
     * </P>
     * 
     * @param history
     *            set of entries to be processed, if valid
     * @param selected
     *            set to be processed, if <i>history</i> is null
     */
    private void loadEntries(History history, ArrayList selected) {

        try {
            // While this is true, appendMessage does not write to the log, so replaying entries
            // never appends them to the log a second time.
            loadingHistory = true;

            // Suppress the session start message while reloading
            boolean save = sessionStarted;
            // sessionStarted is forced to true so the appendMessage calls below do not insert a
            // new session-start line. The previous value is restored afterwards.
            sessionStarted = true;

            // Reset count and history
            historyPane.setText("");
            // The pane and the entries list are cleared because appendMessage rebuilds both.
            // Callers that replay the current entries must pass a copy, or the list being replayed
            // would be emptied here.
            entries.clear();
            statusCount = 0;

            // Process all entries in the history out
            if (history != null) {
                for (int loop = 0; loop < history.size(); loop++) {
                    appendMessage(history.get(loop), false);
                }
            } else if (selected != null) {

                // Process the current selections out
                for (int loop = 0; loop < selected.size(); loop++) {
                    MessageRange range = ((MessageRange) (selected.get(loop)));
                    appendMessage(range.wrapper, false);
                }
            }

            // Convert and emoticon symbols existing within the message
            if (node.getEmoticons()) {
                // Emoticons are converted once for the whole pane from offset 0, because the
                // appendMessage calls above pass save as false.
                getPeerMenuAPI().getEmoticonManager().convertTextToEmoticons(historyPane, 0);
            }

            // Restore the logon marker setting
            this.sessionStarted = save;

        } finally {
            loadingHistory = false;
        }
    }

    /**
     * <P>
     * Load the log file content into the history pane.
     * </P>
     */
    private void loadHistory() {

        // Only load the history content once
        if (historyLoaded) {
            // Loading happens once. historyLoaded is set even when the file is missing or
            // unreadable, and only clearHistory resets it.
            return;
        }
        // Set the cursor to a long delay indicator
        window.getWindow().setCursor(getPeerMenuAPI().getCursorWait());

        // Resolve if a log file exists
        byte[] data = Toolbox.decryptFile(getLogFilePath(), 192);

        // Load the file contents into a saved list
        if (data != null) {

            // Load the Message Array from the file
            try {

                // Create the decode streams
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                ObjectInputStream objectStream = new ObjectInputStream(byteStream);

                // Read the objects
                try {
                    Object object = objectStream.readObject();
                    // Anything other than a History object is ignored. A valid log replaces the
                    // current pane contents, because loadEntries clears the pane first.
                    if (object instanceof History) {
                        loadEntries((History) object, null);
                    }
                } catch (Exception exception) {
                    // Ignore
                }
                // Cleanup the streams
                byteStream.close();
                objectStream.close();

            } catch (Exception exception) {
                // Ignore
            }
        }
        // Mark the history as loaded
        historyLoaded = true;

        // Restore the normal cursor
        window.getWindow().setCursor(getPeerMenuAPI().getCursorNormal());

        // Update components
        updateButtons();
    }

    /**
     * <p>
     * Saves the specified message as an entry in the log.
     * </p>
     * 
     * @param wrapper
     *            message container
     */
    private void saveHistory(MessageWrapper wrapper) {

        long start = System.currentTimeMillis();
        try {
            // Make sure the 'logs' directory exists
            (new File(getLogFilePath())).getParentFile().mkdirs();

            // Resolve if a log file exists
            byte[] data = Toolbox.decryptFile(getLogFilePath(), 192);
            // With no readable log, the stream is empty, ObjectInputStream throws while reading
            // its header, and history stays a new empty History. A log that fails to decrypt or
            // deserialize is therefore rewritten holding only this message.
            if (data == null) {
                data = new byte[0];
            }
            // Resolve the Message Array from the file
            History history = new History();
            try {

                // Create the decode streams
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                ObjectInputStream objectStream = new ObjectInputStream(byteStream);

                // Read the objects
                Object object = objectStream.readObject();
                if (object instanceof History) {
                    history = (History) object;
                }
                // Cleanup the streams
                byteStream.close();
                objectStream.close();

            } catch (Exception exception) {
                // Ignore
            }
            // Append the last message to the array
            try {
                history.add(wrapper);
            } catch (Exception exception) {
                // Ignore
            }
            // Resolve the message array back out to the file
            try {

                // Create the data output stream
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);

                // Write the objects and update
                objectStream.writeObject(history);
                // If serialization throws, data still holds the old decrypted log. The file is
                // then rewritten without the new message.
                data = byteStream.toByteArray();
                byteStream.close();
                objectStream.close();
            } catch (Exception exception) {
                // Ignore
            }
            // Write the file content out to the disk
            try {
                // Write a temporary file, encrypt it into the log file and
                // remove the temporary file
                FileTools.writeFile(getLogFilePath() + ".tmp", data);
                // The plaintext is written to a ".tmp" file next to the log, encrypted into the
                // log path, and the ".tmp" file is deleted.
                Toolbox.encryptFile(getLogFilePath() + ".tmp", getLogFilePath(), 192);
                (new File(getLogFilePath() + ".tmp")).delete();

            } catch (Exception exception) {
                // Ignore
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        long stop = System.currentTimeMillis();
    }

    /**
     * <P>
     * Add the specified chat message to the history pane.
     * </P>
     * 
     * @param wrapper
     *            parsed message container
     * @param save
     *            <I>true</i> if emoticons should be converted within the appended message
     */
    private void appendMessage(MessageWrapper wrapper, boolean save) {

        // Make sure message is not 'null'
        if (wrapper == null) {
            return;
        }
        // Require a valid peer
        PeerNodeWrapper peer = getPeerNodeWrapper();
        if (peer == null) {
            return;
        }
        // Record the session start
        appendSessionStart();

        // The eventual insert location derives from the case whether the
        // message is prefixed by a time stamp
        int commit = historyPane.getDocument().getLength();

        // Set the key field for the message based origin of the message
        String key = null;
        String source = null;

        // Insert the message time, when appropriate
        if (!wrapper.isStatus() && isTimeEnabled()) {
            // The stamp is written as "\n" + time + "\n", so it sits on its own line above the
            // message.
            String time = "\n" + wrapper.getMessageTime();

            // Insert the carbon status descriptor
            if (wrapper.carbon) {
                time += Toolbox.replaceAll(skinApi.getSkin().findStringTableEntry("im.Carbon"), "%1", Integer.toString(wrapper.carbonUID));
            }
            appendText(historyPane, time + "\n", TIME_STYLE);

            // Add the prefix message time
            commit = historyPane.getDocument().getLength();
        }

        // Resolve the direction/key of the message
        if (wrapper.isIncoming()) {
            key = MESSAGE_IN_STYLE;
            source = peer.getName();

        } else if (wrapper.isOutgoing()) {
            key = MESSAGE_OUT_STYLE;
            source = getPeerMenuAPI().getClientName();

        } else if (wrapper.isStatus()) {
            key = STATUS_STYLE;
            source = "";

            // A status entry that follows other entries is separated by a newline. commit is
            // advanced by 1 so the range starts after that newline. For example, with a document
            // length of 50, commit becomes 51.
            if (entries.size() > 0 && (!wrapper.message.startsWith("\n"))) {
                wrapper.message = "\n" + wrapper.message;
            }
            // Manually increment the insert location after the optional
            // blank line
            if (entries.size() > 0) {
                commit += 1;
            }
        }

        // Insert the source name prefix (bold - base font)
        Style style = historyPane.getStyle(key);
        // The named style is shared by the whole pane. Bold is set only around the name prefix,
        // and bold, italic and underline are then cleared, so the message text starts unformatted.
        StyleConstants.setBold(style, true);
        if (source.length() > 0) {
            appendText(historyPane, source + ": ", key);
        }
        StyleConstants.setBold(style, false);
        StyleConstants.setItalic(style, false);
        StyleConstants.setUnderline(style, false);

        // Build and replace the content values
        int from = 0;
        int remove = 0;
        int loop = 0;
        Style linkStyle = historyPane.getStyle(URL_STYLE);
        // Each message gets a fresh dynamic style derived from the direction style. It is removed
        // after the message, so a tag left open in one message cannot carry its format into the
        // next.
        Style defaultStyle = historyPane.addStyle(DYNAMIC_STYLE, style);

        // Messages use the dynamic style by default
        Style targetStyle = defaultStyle;

        // Status entries use the base style
        if (wrapper.isStatus()) {
            targetStyle = style;
        }
        // Track the appending offset
        int localStart = historyPane.getDocument().getLength();

        // Strip carriage returns from the message
        wrapper.message = wrapper.message.replaceAll("\r", "");

        // Parse the text into categorized tokens
        StringTokenizer tok = new StringTokenizer(wrapper.message, "<>", true);
        while (tok.hasMoreTokens()) {

            // Handle the token
            String token = tok.nextToken();

            // A "<" that is the last token does not enter this branch and is shown as plain text.
            if (token.equals("<") && tok.hasMoreTokens()) {
                token = tok.nextToken().trim();

                // Handle italic on/off
                if (token.equals("i")) {
                    StyleConstants.setItalic(defaultStyle, true);

                } else if (token.equals("/i")) {
                    StyleConstants.setItalic(defaultStyle, false);

                    // Handle bold on/off
                } else if (token.equals("b")) {
                    StyleConstants.setBold(defaultStyle, true);

                } else if (token.equals("/b")) {
                    StyleConstants.setBold(defaultStyle, false);

                    // Handle underline on/off
                } else if (token.equals("u")) {
                    StyleConstants.setUnderline(defaultStyle, true);

                } else if (token.equals("/u")) {
                    StyleConstants.setUnderline(defaultStyle, false);

                    // Handle links on/off
                } else if (token.equals("l")) {
                    targetStyle = linkStyle;

                } else if (token.equals("/l")) {
                    targetStyle = defaultStyle;

                } else if (token.equals("br")) {
                    appendText(historyPane, "\n", targetStyle.getName());

                } else {
                    // Treat as a Normal ('<'xxxx)
                    appendText(historyPane, "<" + token, targetStyle.getName());
                    continue;
                }
                // Read the '>'
                if (tok.hasMoreTokens()) {
                    // After a recognised tag, the next token is consumed without checking it, on
                    // the expectation that it is ">".
                    tok.nextToken();
                }

            } else {

                // Decode the XML escapes of the value
                String next = Utility.xmlDecode(token);

                // Move the decoded text into the display component
                appendText(historyPane, next, targetStyle.getName());
            }
        }
        // Append a final carriage return to terminate the paragraph
        appendText(historyPane, "\n", targetStyle.getName());

        // Convert and emoticon symbols existing within the message. Status
        // messages do not contain emoticons
        if (!wrapper.isStatus() && save) {
            if (node.getEmoticons()) {
                // Conversion starts at the offset recorded before the markup was inserted, so the
                // time stamp and name prefix are never scanned for emoticons.
                getPeerMenuAPI().getEmoticonManager().convertTextToEmoticons(historyPane, localStart);
            }
        }
        // Remove the dynamic style used to convert the message markup
        historyPane.removeStyle(DYNAMIC_STYLE);

        // Resolve the end of the inserted text, create a message range value
        // and place it into the history array
        localStart = historyPane.getDocument().getLength();
        // Entries are appended in document order. Each range runs from commit to the document
        // length after the trailing newline. findEntryAtCaret and the navigation methods rely on
        // this ordering.
        entries.add(new MessageRange(wrapper, commit, localStart));
        if (wrapper.isStatus()) {
            statusCount++;
        }
        // Ensure that the new message is visible
        scrollHistoryToEnd();

        // Save the message for logging (excluding blocked and 'loadingHistory') if enabled
        if (isLogEnabled() && !node.getLogBlock() && !loadingHistory) {
            saveHistory(wrapper);
        }
    }

    /**
     * <p>
     * Updates the state of the toggle buttons based on message position.
     * </p>
     * 
     */
    protected void updateFormatToggles() {

        // Rectify prefix style differently depending on existence of selected
        // text
        if (hasSelection()) {

            // Resolve the consolidated format of all selected characters
            FormatState format = getSelectionFormat();
            boldToggle.setSelected(format.bold);
            italicToggle.setSelected(format.italic);
            underlineToggle.setSelected(format.underline);

        } else {

            // Resolve attributes directly from the character location
            int start = sendPane.getCaretPosition() - 1;
            // The character before the caret decides the toggles, because that is the format new
            // typing continues.
            AttributeSet set = sendPane.getStyledDocument().getCharacterElement(start).getAttributes();

            // If at the last character, special handle the pending placeholder
            if (isCaretAtEnd()) {
                // With no selection, JTextPane applies these attributes to the input attributes.
                // Replacing them makes the next typed character use the pending format.
                sendPane.setCharacterAttributes(pendingFormat, true);
                set = pendingFormat;
            }
            boldToggle.setSelected(StyleConstants.isBold(set));
            italicToggle.setSelected(StyleConstants.isItalic(set));
            underlineToggle.setSelected(StyleConstants.isUnderline(set));
        }
    }

    /**
     * <p>
     * Resolve the selected state of <i>bold</i>, <i>italic</i> and <i>underline</i> for a selection.
     * </p>
     * 
     */
    private FormatState getSelectionFormat() {

        // Locate the selection style ignoring blank attributes
        FormatState format = new FormatState();
        int start = sendPane.getSelectionStart();
        while (start < sendPane.getSelectionEnd()) {

            // Handle the next character
            AttributeSet set = sendPane.getStyledDocument().getCharacterElement(start).getAttributes();

            // Clear any format not present on every character
            if (!StyleConstants.isBold(set)) {
                format.bold = false;
            }
            if (!StyleConstants.isItalic(set)) {
                format.italic = false;
            }
            if (!StyleConstants.isUnderline(set)) {
                format.underline = false;
            }
            start++;
        }
        return format;
    }

    /**
     * <p>
     * Toggles bold, italics and underline attributes on the current selection.
     * </p>
     * 
     */
    private void applyFormat(final int mode) {

        // Get the format status of the selection
        FormatState format = getSelectionFormat();

        // Create the new style of the selected text
        Style style = sendPane.addStyle(null, StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
        StyleConstants.setFontSize(style, 12);
        // The new value is the opposite of the consolidated state. A selection that is entirely
        // bold is unbolded, and a selection that is only partly bold becomes fully bold.
        if (mode == FORMAT_BOLD) {
            StyleConstants.setBold(style, !format.bold);
        }
        if (mode == FORMAT_ITALIC) {
            StyleConstants.setItalic(style, !format.italic);
        }
        if (mode == FORMAT_UNDERLINE) {
            StyleConstants.setUnderline(style, !format.underline);
        }
        // Apply the new style to the selection
        sendPane.setCharacterAttributes(style, false);

        // Set the toolbar state appropriately
        updateFormatToggles();
    }

    /**
     * <p>
     * Apply input styles for specified text. Styles include bold, italics & underline.
     * </p>
     * 
     */
    private void applyStyle(boolean bold, boolean italic, boolean underline) {

        // Create the new style
        Style style = sendPane.addStyle(null, StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
        StyleConstants.setBold(style, bold);
        StyleConstants.setItalic(style, italic);
        StyleConstants.setUnderline(style, underline);
        StyleConstants.setFontSize(style, 12);

        // Apply the style to the selection
        sendPane.setCharacterAttributes(style, true);

        // If at the end of the text edit field, record the style to be used
        if (isCaretAtEnd()) {
            pendingFormat = style;
        }
    }

    /**
     * <p>
     * Helper method to add toggle state changes.
     * </p>
     * 
     */
    private void addToggleListener(InstanceToggleIcon instance, final int mode) {

        instance.addActionListener(new ActionListener() {

            /**
             * <p>
             * Rectify the formatting change.
             * </p>
             * 
             */
            public void actionPerformed(ActionEvent event) {
                // A click that changes the toggle state before this runs: with no selection, the
                // new state of all three toggles becomes the pending format.
                if (hasSelection()) {
                    applyFormat(mode);

                } else {
                    applyStyle(boldToggle.isSelected(), italicToggle.isSelected(), underlineToggle.isSelected());
                }
            }
        });
    }

    /**
     * <p>
     * Convert the editor text into an HTML document, including bold, italics and underline tags, as well as emoticon symbols.
     * </p>
     * 
     * @param logMode
     *            true if the text should be converted to markup
     * @param useCheck
     *            if <i>true</i> resolve emoticons from the send pane even without markup
     * @return HTML representation of the text content
     * 
     */
    private String toHtml(String content, boolean logMode, boolean useCheck) {

        // Locate all end-on-carriage return segments in the text
        StringBuffer buffer = new StringBuffer();
        int count = content.length();
        // Empty input returns "" without reading the send pane. sendMessage treats "" as nothing
        // to send.
        if (count == 0) {
            return "";
        }
        // Handle the specific case the 'plain' text is requested by just
        // returning the source content
        if (logMode || useCheck) {

            // Add each token. Scan for formatting tags and special characters
            boolean bold = false;
            boolean italic = false;
            boolean underline = false;
            boolean urlActive = false;
            AttributeSet pending = null;
            Color urlColor = StyleConstants.getForeground(historyPane.getStyle(URL_STYLE));
            int control = 0;
            for (int loop = 0; loop < count; loop++) {
                // The loop index counts characters of getText(), where each line break can be
                // "\r\n" when LINE_SEPARATOR has two characters, but the document stores a single
                // "\n". Subtracting control maps the string index back to a document offset. For
                // example, in "a\r\nb" the 'b' is at string index 3 and document offset 2.
                AttributeSet set = sendPane.getStyledDocument().getCharacterElement(loop - control).getAttributes();

                // Handle style change
                if (pending != set) {
                    String value = (String) (set.getAttribute(AttributeSet.NameAttribute));

                    // Replace emoticons with proper text
                    if (value.startsWith("Emoticon.") && content.charAt(loop) == '#') {
                        buffer.append(Utility.xmlEncode(value.substring("Emoticon.".length())));
                        pending = null;
                        continue;
                    }
                    // Handle special case of only adding text
                    if (!logMode) {
                        buffer.append(content.charAt(loop));
                        continue;
                    }
                    // Scan the character set against the color of the link style to
                    // resolve if the window is displaying links
                    if (StyleConstants.getForeground(set).equals(urlColor) && !urlActive) {
                        if (underline) {
                            buffer.append("</u>");
                            underline = false;
                        }
                        buffer.append("<l>");
                        urlActive = true;
                    } else if (!StyleConstants.getForeground(set).equals(urlColor) && urlActive) {
                        buffer.append("</l>");
                        urlActive = false;
                    }
                    // Handle bold on/off
                    if (bold != StyleConstants.isBold(set)) {
                        bold = StyleConstants.isBold(set);
                        buffer.append(bold ? "<b>" : "</b>");
                    }
                    // Handle italic on/off
                    if (italic != StyleConstants.isItalic(set)) {
                        italic = StyleConstants.isItalic(set);
                        buffer.append(italic ? "<i>" : "</i>");
                    }
                    // Handle underlines
                    if (!urlActive && underline != StyleConstants.isUnderline(set)) {
                        underline = StyleConstants.isUnderline(set);
                        buffer.append(underline ? "<u>" : "</u>");
                    }
                    // Remember the last set processed
                    pending = set;
                }
                // Handle formatting of the output tokens
                if (!logMode) {
                    buffer.append(content.charAt(loop));
                } else {
                    switch (content.charAt(loop)) {

                    // Always use straight LF for the end-of-line
                    case '\n':
                        buffer.append("<br>");
                        break;

                    // Discard Cr characters since they are never
                    // processed
                    case '\r':
                        // A '\r' is never written. It only advances control, and only when the
                        // separator is two characters, so later offsets stay aligned with the
                        // document.
                        if (SpellCheckDocument.LINE_SEPARATOR.length() == 2) {
                            control++;
                        }
                        break;

                    // Handle xml special chars
                    case '&':
                        buffer.append("&amp;");
                        break;

                    case '<':
                        buffer.append("&lt;");
                        break;

                    case '>':
                        buffer.append("&gt;");
                        break;

                    // Handle the control character case
                    default:
                        // Other control characters are dropped here; '\n' and '\r' are handled
                        // above. For example, a tab is a CONTROL character and never reaches the
                        // markup.
                        int mask = Character.getType(content.charAt(loop));
                        if (mask != Character.CONTROL) {
                            buffer.append(content.charAt(loop));
                        }
                        break;
                    }
                }
            }
            // Terminate all emphasis
            if (bold) {
                buffer.append("</b>");
            }
            if (italic) {
                buffer.append("</i>");
            }
            if (underline) {
                buffer.append("</u>");
            }
            if (urlActive) {
                buffer.append("</l>");
            }
        } else {
            buffer = new StringBuffer(content);
        }
        // Remove leading or trailing breaks from the html
        while (buffer.length() >= 4 && buffer.substring(0, 4).equals("<br>")) {
            buffer.delete(0, 4);
        }
        while (buffer.length() >= 4 && buffer.substring(buffer.length() - 4, buffer.length()).equals("<br>")) {
            buffer.delete(buffer.length() - 4, buffer.length());
        }
        return buffer.toString();
    }

    /**
     * <p>
     * Sends the active message to each selectable user in the <i>multcast</i> contact list.
     * </p>
     * 
     * @param message
     *            message to send to all selected users in the multicast user panel.
     */
    private void sendToSelectedUsers(final String message) {

        // Resolve the received elements in the list
        InstantMessageAPI api = (InstantMessageAPI) (node.getPeerNodeAPI());
        for (int index = 0; index < multiList.getModel().getSize(); index++) {
            Object element = (multiList.getModel().getElementAt(index));
            if (isUserChecked(element)) {

                // Resolve if the selected user identifier is NOT the local
                // identifier
                int uid = ((PeerNodeWrapper) element).getUID();
                if (uid != this.uid) {
                    // This window's own peer is always reported as checked, so it is skipped here.
                    // The message goes only to the other checked contacts, with this window's uid
                    // attached.
                    api.sendMessage(uid, message, true, 0, true, this.uid);
                }
            }
        }
    }

    /**
     * <p>
     * Require user confirmation for history delete from local computer.
     * </p>
     * 
     */
    protected boolean confirmDelete() {
        String[] buttons = { skinApi.getSkin().findStringTableEntry("im.Delete"), skinApi.getSkin().findStringTableEntry("im.Delete.Cancel") };
        // Only the first button, "im.Delete", confirms. The integers are fallback sizes used when
        // the skin has no entry.
        return getPeerMenuAPI().doAlertDialog(window, skinApi.getSkin().findStringTableEntry("im.Delete.Body"), skinApi.getSkin().findStringTableEntry("im.Delete.Title"), buttons, 1,
                skinApi.getSkin().findIntegerTableEntry("PS.IM_CONFIRM_DELETE.width", 280), skinApi.getSkin().findIntegerTableEntry("PS.IM_CONFIRM_DELETE.height", 68)) == 0;
    }

    /**
     * <P>
     * Clear the entire log file from the local system.
     * </P>
     */
    private void deleteLog() {

        // Make sure the user really wants to delete the log file
        if (confirmDelete()) {

            // Delete the phisical file
            try {
                (new File(getLogFilePath())).delete();
            } catch (Throwable exception) {
                // Ignore
            }
            // Use the reset method to delete everything else
            clearHistory();
        }
    }

    /**
     * <p>
     * Checks or unchecks all users in the <i>multicast</i> list.
     * </p>
     * 
     * @param state
     *            state to be applied to all items
     */
    private synchronized void selectAllUsers(final boolean state) {

        for (int loop = 0; loop < multiList.getModel().getSize(); loop++) {
            Object element = multiList.getModel().getElementAt(loop);
            // This applies to every listed entry. Clearing all still leaves the window's own peer
            // checked.
            selections.put(element, new Boolean(state));
        }
        multiList.repaint();
    }

    /**
     * <p>
     * Fixes the state of the current log button.
     * </p>
     * 
     */
    private synchronized void applyLogSetting() {
        setLogEnabled(logCheckBox.isSelected());
    }

    /**
     * <p>
     * Fixes the state of the current time button.
     * </p>
     * 
     */
    private synchronized void applyTimeSetting() {
        setTimeEnabled(timeToggle.isSelected());
        // The list is replayed from a copy so that time stamps are added or removed for every
        // entry already shown.
        loadEntries(null, (ArrayList) entries.clone());
        updateButtons();
        scheduleRefresh();
    }

    /**
     * <p>
     * Load the history buffer into the active window.
     * </p>
     * 
     */
    private synchronized void reloadHistory() {
        loadHistory(); // Internal test guards reload condition
        scheduleRefresh();
    }

    /**
     * <P>
     * Retrieves and displays the next pending message.
     * </P>
     * 
     * @param active
     *            if <i>true</i> return the focus to the send pane when no messages remain
     */
    private synchronized void showNextMessage(boolean active) {

        // Append the next pending message
        appendMessage(node.getNextMessage(this.uid), true);

        // Move the focus back to the send pane
        if (getPeerNodeWrapper() != null && active) {
            // Focus returns to the send pane only once no pending messages remain.
            int count = getPeerMenuAPI().getHandlerEventCount(getUid(), MessageNode.class);
            if (count == 0) {
                sendPane.requestFocusInWindow();
            }
        }
        // Schedule a refresh to update the status line
        scheduleRefresh();
    }

    /**
     * <P>
     * Send the text content as a message to the selected user.
     * </P>
     * 
     * @param source
     *            text content
     * @param isText
     *            if <i>true</i> convert the text to markup and clear the send pane
     * @param deselect
     *            if <i>true</i> resolve emoticons from the send pane
     * @param clearSource
     *            if <i>true</i> the message was taken from the send pane: clear it and also send the message to the users
     *            selected in the multicast list
     * @param appendLocally
     *            if <i>true</i> append the message to the chat history
     * @param timeStamp
     *            exact time to record for the associated event
     * @param forwardId
     *            carbon flag of the message
     * @param carbonId
     *            carbon symbol that the parent forwarded against
     */
    private synchronized void sendMessage(final String source, boolean isText, final boolean deselect, final boolean clearSource, boolean appendLocally, final long timeStamp, final boolean forwardId,
            final int carbonId) {

        // Set the wait cursor
        if (!sendingInProgress) {
            // The wait cursor is left alone while a multicast is in progress. Nested sendMessage
            // calls on the same thread then do not reset it, and the outer call restores it in
            // finally.
            window.getWindow().setCursor(getPeerMenuAPI().getCursorWait());
        }
        try {
            // Ensure that the specified end point is valid
            if (getPeerNodeWrapper() == null) {
                // Early returns still pass through finally, so the cursor is restored.
                return;
            }
            // Reset the idle object to send current status
            inputNotifier.deactivate();

            // Markup is only produced when the store is ready
            isText = isText && store.isReady();

            // Convert send message to a proper HTML string
            String content = toHtml(source, isText, deselect);
            // Nothing is stored or sent and the send pane keeps its text when conversion yields
            // nothing, for example when the message holds only line breaks.
            if (content.length() == 0) {
                return;
            }
            // Record the outgoing message in the store
            store.addEntry(getUid(), content, timeStamp, forwardId, carbonId);

            // Create a message wrapper value by adding the time and direction
            MessageWrapper wrapper = new MessageWrapper(content, timeStamp, forwardId, carbonId);

            // Clear the send pane when the message was taken from it
            if (clearSource) {
                sendPane.setText("");

                // Kill the undo manager associated with the text pane
                sendPane.getUndoListener().clear();
                sendPane.requestFocusInWindow();
            }

            // Scan the content for URL's and mark them with internal URL
            // strings
            ArrayList urls = ((SpellCheckDocument) (sendPane.getStyledDocument())).getUrlRanges(wrapper.message);

            // Ranges are taken from the markup string before any links are inserted. The loop
            // index supplies the shift that highlightRange adds for links already inserted.
            for (int loop = 0; loop < urls.size(); loop++) {
                wrapper.message = highlightRange(wrapper.message, (int[]) (urls.get(loop)), loop);
            }
            // Fill in the message fields based on the current time
            wrapper.setMessageTime();

            // Clear the content to be sent
            if (isText) {

                // Clear the send pane prior to clearing the undo history. This
                // sequence will prevent the 'undo' of clear
                sendPane.setText("");
                updateFormatToggles();

                // Kill the undo manager associated with the text pane
                sendPane.getUndoListener().clear();
                sendPane.requestFocusInWindow();
            }
            // Carbon messages on the local client thread are not displayed
            if (forwardId && (uid == getPeerMenuAPI().getClientThreadID())) {
                // A carbon message addressed to the local client thread is never shown in this
                // window's history.
                appendLocally = false;
            }
            // Append to history the sent messages to the display
            if (appendLocally) {
                appendMessage(wrapper, true);
            }
            // Update the status field
            if (isText) {
                scheduleRefresh();
            }
            // Send out to each participant on the list
            if (clearSource && multiList != null) {
                // The flag is set only for the multicast loop. It keeps the wait cursor in place
                // during sends started from inside the loop.
                sendingInProgress = true;
                sendToSelectedUsers(content);
                sendingInProgress = false;
            }
        } finally {
            if (!sendingInProgress) {
                // Reset the cursor
                window.getWindow().setCursor(getPeerMenuAPI().getCursorNormal());
            }
        }
    }

    /**
     * <p>
     * Selects the previous entry from the current selection state
     * </p>
     */
    private synchronized void selectPrevious() {

        // Handle the current forward entry. If unselected, select it
        MessageRange current = findEntryAtCaret(false);
        if (current == null) {
            return;
        } else if (!isEntrySelected(current)) {
            selectEntry(current);

            // Otherwise, select the previous
        } else {
            int index = entries.indexOf(current);
            // The first press selects the entry at the caret, and only later presses move to the
            // previous entry.
            if (index > 0) {
                selectEntry((MessageRange) (entries.get(index - 1)));
            }
        }
        // Force the history pane to accept focus
        historyPane.requestFocusInWindow();
    }

    /**
     * <p>
     * Selects the next entry from the current selection state
     * </p>
     */
    private synchronized void selectNext() {

        // Handle the present forward entry. If unselected, select it
        MessageRange current = findEntryAtCaret(false);
        if (current == null) {
            return;
        } else if (!isEntrySelected(current)) {
            selectEntry(current);

            // Otherwise, select the next value
        } else {
            int index = entries.indexOf(current);
            // The first press selects the entry at the caret, and only later presses move to the
            // next entry. Selection stops at the last entry.
            if (index < entries.size() - 1) {
                selectEntry((MessageRange) (entries.get(index + 1)));
            }
        }
        // Force the history pane to accept focus
        historyPane.requestFocusInWindow();
    }

    /**
     * <p>
     * Clears the display history of the messages (it does not force log file updates). Note that any logged history is still available from the
     * log (if the log is enabled).
     * </p>
     * 
     */
    private synchronized void clearHistory() {

        // Clean the Array
        entries.clear();
        // sessionStarted is not reset, so messages after a clear get no new session-start line.
        statusCount = 0;
        historyPane.setText("");

        // Mark the content as no longer loaded so the user can reload it
        historyLoaded = false;

        // Update the history load button status and schedule a read via the EDT
        updateButtons();
        // historyLoaded is reset just before this, so the log can be loaded again.
        scheduleRefresh();
    }

    /**
     * <P>
     * Sets the title of the window from the store.
     * </P>
     */
    protected void updateTitle() {
        window.getSkinContentPane().setTitle(store.getTitle(getUid()));
    }

    /**
     * <P>
     * Builds the initial state of the chat window.
     * </P>
     * 
     * @param peer
     *            remote peer
     * @exception Exception
     */
    private void initialize(PeerNodeWrapper peer) throws Exception {

        // Create the application container and associate the frame to the client
        window = new SkinApplication();
        window.initializeSkin(skinApi.getSkin(), this, "PN_INSTANT_MESSAGING", true, true);
        window.setIconImage(Skin.findImage("Image.IM.Window").getImage());

        // Initialize the title display to the local instant message context
        updateTitle();

        // Register the frame to support window systems links
        getPeerMenuAPI().registerWindowControls(window.getTitle(), this, true, true);

        // Resolve the bold toggle button
        boldToggle = ((InstanceToggleIcon) (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.bold", InstanceToggleIcon.class)));

        // Resolve the italic toggle button
        italicToggle = ((InstanceToggleIcon) (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.italic", InstanceToggleIcon.class)));

        // Resolve the underline toggle button
        underlineToggle = ((InstanceToggleIcon) (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.underline", InstanceToggleIcon.class)));

        // Resolve the time toggle button
        timeToggle = ((InstanceToggleIcon) (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.time", InstanceToggleIcon.class)));

        // Resolve the emoticon icon button
        emoteIcon = ((InstanceToolIcon) (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.emote", InstanceToolIcon.class)));

        // Resolve the length status field
        lengthLabel = ((InstanceLabel) (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.length", InstanceLabel.class)));

        // Resolve the log checkbox
        logCheckBox = ((InstanceCheckBox) (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.log", InstanceCheckBox.class)));

        // Resolve the Chat text panes
        sendPane = ((InstanceTextPane) (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.sendtext", InstanceTextPane.class)));

        historyPane = ((InstanceTextPane) (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.history", InstanceTextPane.class)));

        statusLabel = ((InstanceLabel) (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.status", InstanceLabel.class)));

        // Resolve the buttons on the chat window
        sendButton = (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.send"));
        readButton = (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.read"));
        closeButton = (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.close"));
        multiList = ((InstanceList) (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.multi", InstanceList.class)));

        // Set up the history navigation functionality
        removeButton = (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.remove"));
        deleteButton = (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.delete"));
        nextButton = (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.next"));
        previousButton = (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.previous"));
        loadButton = (window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.load"));

        // Attach a separate listener to each of the toggle buttons
        addToggleListener(boldToggle, FORMAT_BOLD);
        addToggleListener(italicToggle, FORMAT_ITALIC);
        addToggleListener(underlineToggle, FORMAT_UNDERLINE);

        // Install a spell-checking document in the send pane
        sendPane.setDocument(new SpellCheckDocument(this, sendPane, getDisplayLimit(), 0, null));

        // Build and initialize the style contexts for both panes
        initializeStyles(historyPane);
        initializeStyles(sendPane);

        // Initialize the history button states. This handles both the Browse
        // History and Save/Delete History. Set the state of the initial
        // initial pending style
        updateButtons();
        // This call seeds pendingFormat. The document is empty here, so the caret is at the end
        // and the style is recorded. updateFormatToggles passes pendingFormat to
        // setCharacterAttributes whenever the caret is at the end, so this must run before the
        // caret listener below is added.
        applyStyle(false, false, false);

        // Set the initial state of the log and time controls
        setLogEnabled(isLogEnabled());
        setTimeEnabled(isTimeEnabled());

        // Resolve the frame component (needed later)
        FrameTextEdit frame = (FrameTextEdit) sendPane.getFrameComponent();

        // Add a keypress to 'enter' the message, shift-'enter' for line-feed
        sendPane.getContextListener().setManualControl(true);
        sendPane.addKeyListener(new KeyAdapter() {

            /**
             * <p>
             * Handles sending on enter, tab focus changes and spell checking on navigation keys.
             * </p>
             */
            public void keyPressed(KeyEvent event) {

                // Handle history keys
                SpellCheckDocument document;
                if (event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_LEFT || event.getKeyCode() == KeyEvent.VK_DOWN || event.getKeyCode() == KeyEvent.VK_RIGHT || event.getKeyCode() == InstantMessageWindow.TAB_KEY_CODE) {
                    document = (SpellCheckDocument) (sendPane.getStyledDocument());
                    if (document.getChecker() != null && document.getChecker().isPending()) {
                        document.check(true, false, -2, 0);
                    }

                    // Handle send keys
                } else if (event.getKeyChar() == '\n') {
                    // Shift+Enter, or Enter when send-on-enter is off, inserts a newline manually
                    // because the event is consumed.
                    if (!event.isShiftDown() && node.getSendOnEnter()) {
                        event.consume();
                        sendMessage(sendPane.getText(), true, true, true, true, 0, false, 0);
                        if (node.getAutoHide()) {
                            hide();
                        }
                    } else {
                        event.consume();
                        appendText(sendPane, "\n", NORMAL_STYLE);
                    }

                    // Force cursor to the Send button
                } else if (event.getKeyChar() == '\t') {
                    event.consume();
                    sendButton.getBaseComponent().requestFocusInWindow();
                }
                if (!event.isConsumed()) {

                    // Reset the idle object to send current status
                    if (event.getKeyCode() != KeyEvent.VK_ESCAPE) {
                        // Only unconsumed keys other than Escape count as typing activity.
                        inputNotifier.touch();
                    }
                }
            }
        }

        );

        // Hooks to refresh the focus contents
        sendPane.addCaretListener(new CaretListener() {

            /**
             * Synchronize the UI with the text format.
             * 
             */
            public void caretUpdate(CaretEvent e) {
                updateFormatToggles();
            }
        }

        );

        // Attach a mouse handler to the send pane
        MessageTextMouseHandler handler = new MessageTextMouseHandler(this, sendPane);
        sendPane.addMouseListener(handler);
        sendPane.addMouseMotionListener(handler);

        // Hooks to refresh the focus contents
        historyPane.addCaretListener(new CaretListener() {

            /**
             * Synchronize the navigation buttons with the caret.
             * 
             */
            public void caretUpdate(CaretEvent e) {
                updateButtons();
            }
        }

        );

        // Synchronize the update of the status content
        historyPane.addFocusListener(new FocusAdapter() {

            /**
             * <p>
             * Access to focus change handlers.
             * </p>
             * 
             */
            public void focusLost(FocusEvent event) {
                updateStatus();
            }

            /**
             * <p>
             * Access to focus change handlers.
             * </p>
             * 
             */
            public void focusGained(FocusEvent event) {
                updateStatus();
            }
        });

        // Handle a single click on the history
        historyPane.addMouseListener(new MouseAdapter() {

            /**
             * <p>
             * Resolves the entry at the caret on a single click.
             * </p>
             * 
             */
            public void mouseClicked(MouseEvent event) {

                if (event.getClickCount() == 1) {

                    // If the current index does not exist, return
                    MessageRange current = findEntryAtCaret(false);
                    if (current == null) {
                        return;
                    }
                }
            }
        });

        // Add key processing to the history chat documents
        historyPane.addKeyListener(new KeyAdapter() {

            /**
             * <p>
             * Navigates between history entries with the arrow keys.
             * </p>
             */
            public void keyPressed(KeyEvent event) {

                // Only handle single key strokes
                if (event.getModifiers() == 0) {

                    // Process UP navigation key entries
                    if (event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_LEFT) {
                        // The event is consumed so the arrows move between whole entries instead
                        // of moving the caret.
                        event.consume();
                        selectPrevious();

                        // Process DOWN navigation key entries
                    } else if (event.getKeyCode() == KeyEvent.VK_DOWN || event.getKeyCode() == KeyEvent.VK_RIGHT) {
                        event.consume();
                        selectNext();
                    }
                }
            }
        });

        // Attach the mouse listener to the emoticon icon
        emoteIcon.addMouseListener(new MouseAdapter() {

            /**
             * <p>
             * Display the emoticon menu when the user releases the mouse over the emoticon button.
             * </p>
             * 
             */
            public void mouseReleased(MouseEvent e) {
                new EmoticonMenu().display(sendPane, e);
            }
        });

        // Attach a mouse handler to the history pane
        handler = new MessageTextMouseHandler(this, historyPane);
        historyPane.addMouseListener(handler);
        historyPane.addMouseMotionListener(handler);

        // Add a shared listener to the instant message window
        window.getWindow().addWindowFocusListener(new WindowFocusListener() {

            /**
             * <p>
             * Cause the icon to stop flashing and refresh the window state.
             * </p>
             * 
             */
            public void windowGainedFocus(WindowEvent event) {

                // Update the status of all incoming messages
                if (flasher != null) {
                    flasher.end();
                    flasher = null;
                }
                scheduleRefresh();
            }

            /**
             * <p>
             * No action.
             * </p>
             * 
             */
            public void windowLostFocus(WindowEvent event) {
            }
        });

        // Handle any user list elements
        if (multiList != null) {

            // Add the selectable user list
            stateColors[0] = frame.resolveColor("Color.Multi.Online", stateColors[0]);
            stateColors[1] = frame.resolveColor("Color.Multi.Offline", stateColors[1]);

            // Resolve the state icons
            stateIcons[0] = Skin.findImage("Protocol.State.Online");
            stateIcons[1] = Skin.findImage("Protocol.State.Offline");

            // Make sure the control has the correct renderer
            multiList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Checking for multicast is kept in the selections map, not in the list's selection
            // model.
            multiList.setCellRenderer(new PeerNodeCellRenderer(this));
            multiList.addMouseListener(new PeerNodeListMouseHandler(this, multiList));
            multiList.addKeyListener(new SpaceKeyListener(this, multiList));

            // Refresh the users for the transmission list
            refreshUserList();
        }

        // Stop the spell-checker when the window is hidden
        window.addSkinFrameListener(new SkinFrameAdapter() {

            /**
             * <P>
             * Stop the spell-checker when the window is hidden.
             * </P>
             */
            public void windowHidden() {
                ((SpellCheckDocument) (sendPane.getStyledDocument())).stopChecker();
            }
        }

        );

        // Formatting toggles are only enabled when the store is ready
        boldToggle.setEnabled(store.isReady());
        italicToggle.setEnabled(store.isReady());
        underlineToggle.setEnabled(store.isReady());

        // Display the remaining characters
        setLength(getDisplayLength());

        // Pack the application based on the laid out container
        window.getSkinContentPane().resizeComponents();
        scrollHistoryToEnd();
    }

    /**
     * <P>
     * Fill user list with any available users.
     * </P>
     */
    private void refreshUserList() {

        // Obtain the list of all users
        ArrayList list = getPeerMenuAPI().getUsers(false, true);
        Object[] data = new Object[list.size()];

        // Copy each element into the destination array
        for (int loop = 0; loop < data.length; loop++) {
            data[loop] = list.get(loop);
            // Every listed user is reset to unchecked. refreshSelections saves the previous map
            // first so it can restore the entries that remain.
            selections.put(data[loop], new Boolean(false));
        }
        // Sort into alphabetical order
        for (int loop = 0; loop < (data.length - 1); loop++) {
            for (int cmp = (loop + 1); cmp < data.length; cmp++) {
                // An in-place selection sort by lower-cased toString(), with quadratic cost in the
                // number of users.
                if (data[cmp].toString().toLowerCase().compareTo(data[loop].toString().toLowerCase()) < 0) {
                    Object temp = data[loop];
                    data[loop] = data[cmp];
                    data[cmp] = temp;
                }
            }
        }
        multiList.setListData(data);
        multiList.setSelectedIndex(0);
    }

    /**
     * <P>
     * Define the panes styles.
     * </P>
     * 
     * @param textPane
     *            the JTextPane we are working with
     */
    private void initializeStyles(JTextPane textPane) {

        // Apply the base font definition
        textPane.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));

        // Add the 'normal' style to the pane
        Style attributes = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        Style root = textPane.addStyle(NORMAL_STYLE, attributes);
        StyleConstants.setFontFamily(root, "SansSerif");
        StyleConstants.setFontSize(root, 12);

        // Add a new style to the pane
        Style style = textPane.addStyle(MESSAGE_OUT_STYLE, root);
        StyleConstants.setForeground(style, skinApi.getSkin().resolveColor("Color.Message.Outgoing", new Color(0, 110, 0)));
        StyleConstants.setFontSize(style, 12);

        // Add a new style to each text pane (inherit from normal)
        style = textPane.addStyle(MESSAGE_IN_STYLE, root);
        StyleConstants.setForeground(style, skinApi.getSkin().resolveColor("Color.Message.Incoming", Color.blue.darker()));
        StyleConstants.setFontSize(style, 12);

        // Define the 'status' style
        style = textPane.addStyle(STATUS_STYLE, root);
        StyleConstants.setForeground(style, skinApi.getSkin().resolveColor("Color.Message.Status", new Color(0, 0, 0)));
        // Status text is 11 point and time stamps are 10 point. All other styles use 12 point.
        StyleConstants.setFontSize(style, 11);

        // Define the 'time' style
        style = textPane.addStyle(TIME_STYLE, root);
        StyleConstants.setForeground(style, skinApi.getSkin().resolveColor("Color.Message.Time", new Color(0, 0, 0)));
        StyleConstants.setFontSize(style, 10);

        // Define the 'url' style
        style = textPane.addStyle(URL_STYLE, root);
        StyleConstants.setUnderline(style, true);
        // toHtml recognises links only by this foreground colour.
        StyleConstants.setForeground(style, Color.BLUE);
        StyleConstants.setFontSize(style, 12);

        // Define the 'error/no_error' style for the main window
        Style errorstyle = textPane.addStyle(ERROR_STYLE, root);
        StyleConstants.setForeground(errorstyle, Color.RED.darker());
        StyleConstants.setFontSize(errorstyle, 12);
        Style noerrorstyle = textPane.addStyle(NO_ERROR_STYLE, root);
        StyleConstants.setForeground(noerrorstyle, textPane.getForeground());
        StyleConstants.setFontSize(noerrorstyle, 12);

        // Require emoticon work to initialize their custom styles
        getPeerMenuAPI().getEmoticonManager().initializePaneStyles(textPane);
    }

    /**
     * <P>
     * Resolves whether the passed peer object is marked or unmarked for mass delivery. The peer of this window always returns <I>true</i>.
     * </P>
     * 
     * @param object
     *            Peer object whose status is being tested
     * @return <i>true</i> if the the specified object is selected
     */
    protected boolean isUserChecked(Object object) {

        // Require that contact is a peer entry
        if (object instanceof PeerNodeWrapper) {

            // Resolve as an injected state for the local item
            if (((PeerNodeWrapper) object).getUID() == uid) {
                // The window's own peer is always checked, whatever the map holds. Missing or
                // non-Boolean entries count as unchecked.
                return true;
            }
            // Resolve the saved state of the selection
            Object state = selections.get(object);
            if (state instanceof Boolean) {
                return ((Boolean) state).booleanValue();
            }
        }
        return false;
    }

    /**
     * <p>
     * Toggle a users selected state
     * </p>
     * 
     * @param user
     *            user entry associated with a contact list entry
     */
    protected void toggleUser(Object user) {

        // Toggle the state from the previous value
        boolean value = !isUserChecked(user);

        // Set the new value at the location
        if (user instanceof PeerNodeWrapper) {
            // For the window's own peer, the stored false is never read, because isUserChecked
            // answers true first. That peer cannot be unchecked.
            selections.put(user, new Boolean(value));
            multiList.repaint();
        }
    }

    /**
     * <P>
     * Add the link syntax to the specified URL range in the message string.
     * </P>
     * 
     * @param source
     *            string to be tested
     * @param range
     *            integer set indicating the start and length of the substring
     * @param sequence
     *            number of links already highlighted so that offsets are calculated correctly
     * @return the string value with the substring highlighted
     */
    private String highlightRange(String source, int[] range, int sequence) {

        // Insert the content at the rectified entry point
        int start = range[0] + (("<l>").length() + ("</l>").length()) * sequence;
        return source.substring(0, start) + "<l>" + source.substring(start, start + range[1]) + "</l>" + source.substring(start + range[1]);
    }
}
