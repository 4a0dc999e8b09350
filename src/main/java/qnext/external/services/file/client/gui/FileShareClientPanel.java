/*
 * Builds and drives a Swing view with a local file explorer and a remote file explorer side by
 * side above a transfer queue table, plus four status lines for messages, local, queue and remote.
 * The constructor reads the content panel and skin API from an OptionSource and decides between
 * embedded and standalone mode. In standalone mode, startSession builds the widgets, lays out the
 * splitters, starts the GuiClientCmd and restores the saved layout. Server traffic enters through
 * handleTransferData and handleBrowseResult, and kernel statuses enter through handleStatus; these
 * update the explorers and status lines. The shared activePanel field, set by focus events and the
 * activate methods, decides which pane the toolbar, keyboard and focus-policy actions apply to.
 */
package qnext.external.services.file.client.gui;

import com.zalrelix.skin.InstanceSplitter;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import qnext.external.services.common.gui.StatusLines;
import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.common.gui.skin.SkinActionDispatcher;
import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.common.gui.skin.SkinViewBase;
import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.file.FileShareConfiguration;
import qnext.external.services.file.FileShareService;
import qnext.external.services.file.client.ClientConfiguration;
import qnext.external.services.file.client.ConfigListener;
import qnext.external.services.file.client.gui.live.LiveActionCallbacks;
import qnext.external.services.file.client.gui.live.LiveActionDispatcher;
import qnext.external.services.file.client.gui.live.LiveClientSkin;
import qnext.external.services.file.client.gui.live.LiveClientSkinBase;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.client.logic.ClientContext;
import qnext.external.services.file.client.logic.transferqueue.KFSPersistentPairInfo;
import qnext.external.services.file.client.logic.transferqueue.TransferStatistics;
import qnext.external.services.file.common.FileShareConfig;
import qnext.external.services.file.common.OptionStore;
import qnext.external.services.file.common.net.ClientConnection;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.NamedValueMessage;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.message.VersionUtil;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.FileDialogs;
import qnext.external.services.file.common.gui.FileStrings;
import qnext.external.services.file.common.gui.browse.BaseFilePane;
import qnext.external.services.file.common.gui.browse.FileIcons;
import qnext.external.services.file.common.gui.browse.LocalBrowse;
import qnext.external.services.file.common.gui.browse.LocalFileModel;
import qnext.external.services.file.common.gui.browse.RemoteBrowse;
import qnext.external.services.file.common.gui.browse.RemoteFileModel;
import qnext.external.services.file.common.gui.xmltree.XmlTreeDialog;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.interfaces.OptionSource;
import qnext.external.services.file.common.operations.ResourceStatistics;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.event.listener.OperationListener;
import qnext.external.services.lib.external.util.label.Labels;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.lib.external.util.text.StringUtil;
import qnext.services.DefaultClient;
import qnext.services.api.SkinAPI;

/**
 * View that owns the explorers, the queue panel, the splitters and the status bar, and routes user
 * and server events between them and the GuiClientCmd. Many members are only built in standalone
 * mode, so code paths reached in embedded mode find them null.
 */
public class FileShareClientPanel extends SkinViewBase implements Disposable, ClientConnection
{
    /**
     * Shares the value 0 with VIEW_UNSET, so a check for one also matches the other.
     */
    public static final int VIEW_NONE       = 0;

    public static final int VIEW_UNSET      = 0;

    public static final int VIEW_LOCAL     = 1;

    public static final int VIEW_REMOTE    = 2;

    /**
     * Also used as DEFAULT_VIEW_STATE, the view state given to both explorers when no saved state
     * exists.
     */
    public static final int VIEW_QUEUE      = 3;

    /**
     * Created only by the standalone branch of buildUi; stays null in embedded mode and before
     * startSession.
     */
    private BaseFilePane localExplorer;

    /**
     * RemoteBrowse instance created in buildUi; several methods cast it back to RemoteBrowse or
     * read its model as a RemoteFileModel.
     */
    private BaseFilePane remoteExplorer;

    /**
     * Upper/lower splitter of the window (explorers against queue); its property changes trigger
     * refreshView through dividerListener.
     */
    private InstanceSplitter mainSplitter;

    private InstanceSplitter localRemoteSplitter;

    /**
     * Taken from the OptionSource in the constructor and handed to the skin as its content pane;
     * SkinWindow also finds skinFrame through it.
     */
    public JPanel contentPanel;

    /**
     * Only created when not embedded, so every use in code that can run in embedded mode must
     * check it for null first.
     */
    private GuiClientCmd guiClient;

    /**
     * Set from outside through setLogic and only handed back by getLogic.
     */
    private ClientContext transferLogic;

    /**
     * Notified through apply() at the end of setRemoteConnected, after the remote pane has been
     * shown or hidden.
     */
    private final ConfigListener panelHandler;

    /**
     * Needed by the Ctrl+Shift+F10/F11 debug shortcuts; when null those keys only log a warning.
     */
    private final String serverName;

    /**
     * Null until the standalone UI is built; the activate methods return false while it is null,
     * so focus changes that happen before the UI exists are ignored.
     */
    private ExplorerPopupMenus popupMenus;

    /**
     * Queue table panel; it is built with fileBrowser and is the target of installCorner whenever
     * the active pane changes.
     */
    private FileTablePanel pairView;
    /**
     * Comes from the FileShareConfiguration API in embedded mode or from the OptionSource in the
     * DefaultClient case; it stays null if the option is neither.
     */
    private SkinAPI skinApi;

    /**
     * Frame that holds contentPanel; its window is the parent of the overwrite dialog opened by
     * askTransfer.
     */
    private SkinFrame skinFrame;

    /**
     * Last value given to setLocalViewState; saveGuiState writes it back so restoreGuiState can
     * reapply it.
     */
    private int localViewState;

    private int remoteViewState;

    private static final int DEFAULT_VIEW_STATE = VIEW_QUEUE;

    /**
     * True only when the keyDir option is a FileShareConfiguration. In that mode buildUi skips the
     * toolbar, status bar, explorers and queue, and the splitters are locked.
     */
    private boolean embedded;

    /**
     * Which pane keyboard and toolbar actions apply to. It starts as VIEW_UNSET, so the first call
     * to any activate method passes its "already active" check.
     */
    private int activePanel = VIEW_UNSET;

    /**
     * Always a LiveClientSkin, which several methods rely on when they cast it to reach the load
     * label, icons and colours.
     */
    private LiveClientSkinBase mainWindow;

    private DividerChangeListener dividerListener;

    /**
     * Receives toolbar callbacks from the LiveActionDispatcher; set only in standalone mode.
     */
    PanelActionHandler actionHandler;

    private JFrame frame;

    /**
     * Four named lines built in buildUi; stays null in embedded mode, so any status update needs
     * the standalone UI.
     */
    private StatusLines statusBar;

    /**
     * Text shown on the message line for status reason 15.
     */
    private static final String defaultLabel = Labels.getDefault();

    /**
     * Command interface passed to the constructor; buildUi gives it to the remote explorer and
     * startSession gives it to guiClient.initialize.
     */
    private ClientCommand transferManager;

    /**
     * Created lazily by getFileBrowser; buildUi and the F9 shortcut read the field directly, so
     * getFileBrowser has to have run before startSession.
     */
    private TransferController fileBrowser;

    /**
     * Must be set through setConfiguration before startSession in standalone mode, because
     * restoreGuiState reads its GUI state.
     */
    private ClientConfiguration configuration;

    private SkinActionDispatcher toolbar;

    /**
     * The format strings and labels below are static, so every panel instance shares them and each
     * standalone buildUi call overwrites them. They stay null until the first such call.
     */
    public static String queueCountFormat;

    /**
     * MessageFormat pattern for the short queue text; {0} is the active speed and {1} the queued
     * speed.
     */
    public static String queueSpeedFormat;

    /**
     * Queue tooltip pattern; updateQueueStatus fills {0} to {3} with the count line, the per-state
     * breakdown and the two speeds.
     */
    public static String queueSummaryFormat;

    /**
     * Short explorer text used when nothing is on the copy side; {0} is the item count and {1} the
     * total size.
     */
    public static String localSizeFormat;

    /**
     * Short explorer text used when the copy statistics have items; {0} is the copy count and {1}
     * the copy size.
     */
    public static String remoteSizeFormat;

    /**
     * Explorer tooltip with four arguments: count, done count, failed count and size of the cut
     * statistics.
     */
    public static String localDetailFormat;

    /**
     * Explorer tooltip with eight arguments: the four copy figures followed by the four cut
     * figures.
     */
    public static String remoteDetailFormat;

    /**
     * Loaded from DOWNLOADING_ID; updateQueueStatus appends it after the completed count.
     */
    public static String characterLabel;

    /**
     * Loaded from UPLOADING_ID; appended after the waiting count in the queue tooltip.
     */
    public static String itemLabel;

    /**
     * Loaded from QUEUED_ID; appended inside parentheses after the upload-completed and
     * download-completed counts.
     */
    public static String bytesLabel;

    /**
     * Loaded from COMPLETED_ID; appended after the skipped count.
     */
    public static String skippedLabel;

    /**
     * Loaded from PAUSED_ID; appended after the cancelled count.
     */
    public static String failedLabel;

    /**
     * Loaded from CANCELED_ID; appended after the paused count.
     */
    public static String retriedLabel;

    /**
     * Loaded from FAILED_ID; appended after the error count.
     */
    public static String waitingLabel;

    /**
     * Starting split proportion for the local/remote splitter, half of its width to each explorer;
     * a saved pixel location in restoreGuiState overrides it.
     */
    private final double localRemoteDividerRatio = 0.5;

    /**
     * Starting split proportion for the main splitter; setupSplitters also uses it as the resize
     * weight.
     */
    private final double mainDividerRatio = 0.7;

    /**
     * Starts as an empty string rather than null so the first equals comparison in
     * updateExplorerStatus does not fail; it holds the last main text written to the local line.
     */
    private String lastLocalStatus = new String();

    /**
     * Last main text written to the remote line, compared the same way as lastLocalStatus.
     */
    private String lastRemoteStatus = new String();

    /**
     * File share client panel constructor setup basic configuration
     * 
     * @param gui - GUI interface
     * @param eventListener - connector to parent GUI
     * @param transfer - client operations for remote connection
     * @param server - name of remote server
     */
    public FileShareClientPanel(final OptionSource gui, final ConfigListener eventListener, final ClientCommand transfer, final String server)
    {
        // Only stores the inputs and picks the mode; the UI is not built until startSession.
        panelHandler = eventListener;
        transferManager = transfer;
        serverName = server;

        // The keyNone option has to hold a JPanel, otherwise this cast throws.
        contentPanel = (JPanel) gui.getOption(OptionStore.keyNone);
        Object dataManager = gui.getOption(OptionStore.keyDir);
        // The type of the keyDir option decides the mode: a FileShareConfiguration means embedded
        // and supplies the skin API, and a DefaultClient means standalone with the skin API taken
        // from the keyLink option.
        if (dataManager instanceof FileShareConfiguration)
        {
            embedded = true;
            skinApi = ((FileShareConfiguration) dataManager).getAPI().skin;
        }
        else if (dataManager instanceof DefaultClient)
        {
            skinApi = (SkinAPI) gui.getOption(OptionStore.keyLink);
        }

        // The command client exists only in standalone mode; in embedded mode guiClient stays
        // null.
        if (embedded == false)
        {
            guiClient = new GuiClientCmd(this);
        }
    }

    /**
     * Builds main user interface of File-Share application according to embedded/standalone mode
     * 
     * @param transferManager Client commands to remote server
     */
    private void buildUi(ClientCommand transferManager)
    {
        // The window and its context have to exist before any widget is created, because
        // everything below is parented to or styled by them.
        mainWindow = new LiveClientSkin();
        presenter = mainWindow.getContext();
        presenter.setSkinApi(skinApi);
        presenter.setContentPane(contentPanel);
        // The window mode and flag values are passed to the skin as they are; both modes attach
        // the window to the frame.
        mainWindow.setMode(2);
        skinFrame = SkinWindow.getSkinFrame(contentPanel);
        frame = presenter.getFrame();
        // The embedded branch only attaches the window and clears its flag, so explorers, queue,
        // toolbar and status bar are never built in that mode.
        if (true == embedded)
        {
            mainWindow.attachToFrame();
            mainWindow.setFlag(false);
        }
        else
        {
            // Toolbar events go from the skin context to the LiveActionDispatcher and then to
            // PanelActionHandler, which applies them to the active pane.
            toolbar = new LiveActionDispatcher();
            presenter.setCallback(toolbar);
            actionHandler = new PanelActionHandler();
            toolbar.setCallback(actionHandler);

            mainWindow.attachToFrame();
            mainWindow.setFlag(true);
            // Custom traversal so that Tab from a text field moves to the active explorer's table;
            // requestUpdate removes it again.
            mainWindow.getFocusContainer().setFocusTraversalPolicy(new FocusOrderPolicy());

            LiveClientSkin liveMainWindow = (LiveClientSkin) mainWindow;
            // Status line keys; every later setStatus call names one of these exact strings to
            // pick the line it writes to.
            String[] statusNames =
            {
                "PLFTCLNT_LIVE.StatusLineMessage", "PLFTCLNT_LIVE.StatusLineLocal", "PLFTCLNT_LIVE.StatusLineQueue", "PLFTCLNT_LIVE.StatusLineRemote"
            };

            Color normalColor = liveMainWindow.getStatusNormalColor();
            Color errorColor = liveMainWindow.getStatusErrorColor();

            // Anonymous subclass that resolves string keys against the window's own skin through
            // FileStrings, so status texts follow the current skin.
            statusBar = new StatusLines(mainWindow, statusNames, normalColor, errorColor)
            {

                @Override
                public String getString(final Integer key)
                {
                    return FileStrings.getString(skin.getSkin(), key);
                }

            };

            // The formats are read through statusBar.getString, so they can only be loaded after
            // the status bar exists.
            queueSpeedFormat        = statusBar.getString(FileStrings.STATUS_BAR_QUEUE_SPEED_ID);
            queueCountFormat        = statusBar.getString(FileStrings.STATUS_BAR_QUEUE_FILES_ID);
            queueSummaryFormat      = statusBar.getString(FileStrings.STATUS_BAR_QUEUE_TOOLTIP_ID);
            localSizeFormat         = statusBar.getString(FileStrings.STATUS_BAR_EXPLORER_ID);
            remoteSizeFormat        = statusBar.getString(FileStrings.STATUS_BAR_EXPLORER_SELECTED_ID);
            localDetailFormat       = statusBar.getString(FileStrings.STATUS_BAR_EXPLORER_TOOLTIP_ID);
            remoteDetailFormat      = statusBar.getString(FileStrings.STATUS_BAR_EXPLORER_TOOLTIP_SELECTED_ID);
            characterLabel          = statusBar.getString(FileStrings.DOWNLOADING_ID);
            itemLabel               = statusBar.getString(FileStrings.UPLOADING_ID);
            bytesLabel              = statusBar.getString(FileStrings.QUEUED_ID);
            skippedLabel            = statusBar.getString(FileStrings.COMPLETED_ID);
            failedLabel             = statusBar.getString(FileStrings.PAUSED_ID);
            retriedLabel            = statusBar.getString(FileStrings.CANCELED_ID);
            waitingLabel            = statusBar.getString(FileStrings.FAILED_ID);

            // fileBrowser is read directly here, so getFileBrowser must already have created it;
            // initViews then connects the controller to the window and the queue panel.
            pairView = new FileTablePanel(guiClient, mainWindow, fileBrowser);
            fileBrowser.initViews(mainWindow, pairView);

            // Local explorer setup: the icons come from the live skin, and the row height comes
            // from the local model and is later applied to both file views so their rows line up.
            localExplorer = new LocalBrowse(mainWindow, mainWindow.getLocalCellSelection());
            localExplorer.setLogic(guiClient);
            FileIcons.setFont(SkinToolbarBase.getLabelFont());
            ImageIcon folderIcon = liveMainWindow.getFolderClosedIcon();
            ImageIcon driveIcon = liveMainWindow.getFolderClosedLargeIcon();
            ImageIcon fileIcon = liveMainWindow.getThirdIcon();
            ImageIcon linkIcon = liveMainWindow.getFileLargeIcon();

            localExplorer.setFileIcon(fileIcon);
            localExplorer.setFolderIcon(folderIcon);
            localExplorer.setLinkIcon(linkIcon);
            localExplorer.setDriveIcon(driveIcon);
            int rowHeight = ((LocalFileModel) localExplorer.getModel()).getRowHeight();
            localExplorer.getFileView().setRowHeight(rowHeight);
            // Runs the selection handler once so the explorer starts from its initial selection
            // state, and the path history is enabled before any navigation.
            localExplorer.onSelectionChanged();
            localExplorer.getPathHistory().setEnabled(true);

            // The remote explorer gets the command interface so it can issue browse requests, and
            // it gets the same icons and row height as the local side.
            remoteExplorer = new RemoteBrowse(transferManager, liveMainWindow, mainWindow.getRemoteCellSelection());
            remoteExplorer.getPathHistory().setEnabled(true);
            remoteExplorer.setLogic(guiClient);
            remoteExplorer.setFileIcon(fileIcon);
            remoteExplorer.setFolderIcon(folderIcon);
            remoteExplorer.setLinkIcon(linkIcon);
            remoteExplorer.setDriveIcon(driveIcon);
            remoteExplorer.onSelectionChanged();
            remoteExplorer.getFileView().setRowHeight(rowHeight);

            // Single-element Vector holding the file icon, used as the queue panel's row data.
            Vector queueIcon = new Vector(1);
            queueIcon.add(fileIcon);
            pairView.setRowData(queueIcon);

            // Each explorer is told its counterpart, with itself first, and the queue is given
            // both as transfer targets.
            pairView.setTransferTargets(localExplorer, remoteExplorer);
            localExplorer.reorderItems(localExplorer, remoteExplorer);
            remoteExplorer.reorderItems(remoteExplorer, localExplorer);

            // Popup menus start with each explorer's current sort mode; their view modes are set
            // later by setLocalViewState and setRemoteViewState.
            popupMenus = new ExplorerPopupMenus(guiClient, liveMainWindow);
            popupMenus.setPrimaryModel(localExplorer.getSortMode());
            popupMenus.setSecondaryModel(remoteExplorer.getSortMode());
            

            // Focus on the queue table sets activePanel directly, without activateQueue, so
            // installCorner is not run on this path.
            pairView.table.addFocusListener(
                    new FocusAdapter()
                    {
                        @Override
                        public void focusGained(FocusEvent e)
                        {
                            activePanel = VIEW_QUEUE;
                        }
                    });

            mainWindow.setFlag(true);

        }
    }

    /**
     * Starts service and initialize content of panel
     */
    public void startSession()
    {
        if (DebugFlags.prefetchEnabled)
        {
            Logger.debug(DebugFlags.configLocation, "=====================");
            Logger.debug(DebugFlags.configLocation, "-> Client request init");
        }

        // Order matters: setupSplitters reads the splitters from mainWindow, which buildUi
        // creates.
        buildUi(transferManager);
        setupSplitters();
        if (embedded == false)
        {
            // Standalone start-up: initialize the client with the queue controller, send command
            // 81, and give the remote explorer a CONNECT status with reason 104 before the
            // connection is requested.
            guiClient.initialize(transferManager, pairView.getController(), skinApi, frame);
            guiClient.handleCommand(81, null);
            remoteExplorer.handleStatus(new KMessageStatus(OperationType.CONNECT, null, 104));
            guiClient.requestStart();
            // The remote table stays hidden until setRemoteConnected(true) shows it.
            remoteExplorer.getTable().setVisible(false);

            // Restores saved dividers, view states and the last local folder; configuration must
            // already be set, since its GUI state is read without a null check.
            restoreGuiState(configuration);
        }

    }

    /**
     * stop all service associated with client panel
     */
    public void stopClient()
    {
        // guiClient is null in embedded mode, so stopping is then a no-op.
        if (null != guiClient)
        {
            guiClient.requestStop();
        }
    }

    /**
     * Setup main layout splitters
     */
    private void setupSplitters()
    {
        // Any property change on the main splitter, not only a divider move, triggers refreshView
        // through this listener.
        dividerListener = new DividerChangeListener();
        mainSplitter = mainWindow.getMainSplitter();
        mainSplitter.addPropertyChangeListener(dividerListener);

        localRemoteSplitter = mainWindow.getLocalRemoteSplitter();
        localRemoteSplitter.setDividerLocation(localRemoteDividerRatio);
        mainSplitter.setDividerLocation(mainDividerRatio);
        // the explorers take that share of the height the page gains or loses, the queue the rest
        mainSplitter.setResizeWeight(mainDividerRatio);
        // Embedded mode locks both splitters at their starting proportions so the user cannot drag
        // them.
        if (embedded == true)
        {
            mainSplitter.setEnabled(false);
            localRemoteSplitter.setEnabled(false);
        }
        else
        {
            localExplorer.getTable().setBorder(null);
        }

        // Shortcut installation is gated here on debugEx, and installKeyShortcuts checks the flag
        // again together with standalone mode.
        if (DebugFlags.debugEx)
        {
            installKeyShortcuts();
        }
    }

    @Override
    public void refreshView()
    {
        // Skipped before buildUi has created the window; otherwise the skin's content pane is
        // revalidated and then repainted so layout changes become visible.
        if (mainWindow != null)
        {
            SkinWindow skinPanel = mainWindow.getSkinFrame().getSkinContentPane();
            skinPanel.revalidate();
            skinPanel.repaint();
        }
    }

    public void onIdle()
    {

    }

    /**
     * Getter of local file panel
     * 
     * @return localExplorer file view holder
     */
    BaseFilePane getLocalExplorer()
    {
        return localExplorer;
    }

    /**
     * Getter of remote file panel
     * 
     * @return remoteExplorer file view holder
     */
    BaseFilePane getRemoteExplorer()
    {
        return remoteExplorer;
    }

    /**
     * Getter of client common logic
     * 
     * @return transferLogic client common logic
     */
    ClientContext getLogic()
    {
        return transferLogic;
    }

    /**
     * Getter of client operations
     * 
     * @return guiClient client operations
     */
    public ClientCommand getClient()
    {
        return guiClient;
    }

    /**
     * Return currently selected (focused) file panel(local=VIEW_LOCAL/remote=VIEW_REMOTE/queue=VIEW_QUEUE) <br>
     * @return activePanel active file panel
     */
    public int getActivePanel()
    {
        return activePanel;
    }

    /**
     * Getter of skin string
     * 
     * @param key to find in skin l10n
     * @return skin string
     */
    @Override
    public String getSkinString(Integer key)
    {
        // Relies on mainWindow, so it can only be called after buildUi.
        return mainWindow.getContext().getString(key);
    }

    /**
     * Getter of file browser controller
     * 
     * @return fileBrowser file browser handler
     */
    public TransferController getFileBrowser()
    {
        // Lazily creates the controller with guiClient, which is null in embedded mode; the first
        // call fixes the instance and every later call returns the same one.
        if (null == fileBrowser)
        {
            fileBrowser = new TransferController(guiClient);
        }
        return fileBrowser;
    }

    /**
     * Setter of common client logic
     * 
     * @param transferLogic - common client logic
     */
    public void setLogic(ClientContext transferLogic)
    {
        this.transferLogic = transferLogic;
    }

    /**
     * show message from guiClient client in information mode
     */
    public void showMessage()
    {
        // Puts the service name on the message line; used by checkInit when the version check
        // fails.
        String msg = FileStrings.getTitle(FileStrings.FS_SERVICE_NAME_ID);
        statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", SkinKeys.MESSAGE_KEY, "{0}", msg, "", "", 3);
    }

    /**
     * Notification that remote panel is active.
     */
    public boolean activateRemote()
    {
        // Returns true only when the remote pane actually becomes active. For example, with
        // activePanel at VIEW_LOCAL it switches to VIEW_REMOTE and returns true, and a second call
        // returns false.
        if (DebugFlags.debugTracing)
        {
            Logger.debug(DebugFlags.reportLocation, "Event Remote active: " + activePanel);
        }
        if (activePanel == VIEW_REMOTE)
        {
            return false;
        }
        if (popupMenus == null)
        {
            return false;
        }

        // Any exception from installCorner is swallowed so the pane switch and focus request still
        // happen.
        try
        {
            pairView.installCorner();
        }
        catch (Exception e)
        {
            // Nothing to do
        }
        activePanel = VIEW_REMOTE;
        remoteExplorer.getFileView().requestTableFocus();
        return true;
    }

    /**
     * Notification that local panel is active.
     */
    public boolean activateLocal()
    {
        // Mirror of activateRemote for the local explorer: it returns false if the local pane is
        // already active or the UI is not built.
        if (DebugFlags.debugTracing)
        {
            Logger.debug(DebugFlags.reportLocation, "Event Locale active: " + activePanel);
        }
        if (activePanel == VIEW_LOCAL)
        {
            return false;
        }
        if (popupMenus == null)
        {
            return false;
        }

        try
        {
            pairView.installCorner();
        }
        catch (Exception e)
        {
            // Nothing to do
        }
        activePanel = VIEW_LOCAL;
        localExplorer.getFileView().requestTableFocus();
        return true;
    }

    /**
     * Notification that we are in queue panel focused
     */
    public boolean activateQueue()
    {
        // Unlike the explorer variants, this one checks every widget for null and requests no
        // focus; it only updates the corner and activePanel.
        if (activePanel == VIEW_QUEUE)
        {
            return false;
        }
        if (popupMenus == null)
        {
            return false;
        }

        if (remoteExplorer == null)
        {
            return false;
        }

        if (localExplorer == null)
        {
            return false;
        }

        if (popupMenus == null)
        {
            return false;
        }

        if (pairView == null)
        {
            return false;
        }
        
        try{
            pairView.installCorner();
        }catch(Exception e){
            // Nothing to do
        }        

        activePanel = VIEW_QUEUE;
        return true;
    }

    /**
     * Only reinstalls the queue panel corner and ignores any failure from it.
     */
    void flushTransfers()
    {
        try
        {
            pairView.installCorner();
        }
        catch (Exception e)
        {
            // Nothing to do
        }
    }

    /**
     * Overwrite dialog message
     * 
     * @param transferPair file transfer pair
     * @return Int result of messages
     */
    Integer askTransfer(KFSPersistentPairInfo transferPair)
    {
        // The lock on this lets only one thread at a time show an overwrite dialog; other callers
        // wait until it closes. The -1 is replaced by the dialog result, and any exception from
        // the dialog propagates.
        int req = -1;
        synchronized (this)
        {
            req = FileDialogs.showOverwriteDialog(skinApi, transferPair, this, skinFrame.getFrame());
        }
        return new Integer(req);
    }

    /**
     * Set state of local view<br>
     * VIEW_LOCAL <br>
     * VIEW_REMOTE <br>
     * VIEW_QUEUE <br>
     * @param value VIEW_LOCAL/VIEW_REMOTE/VIEW_QUEUE
     */
    void setLocalViewState(int value)
    {
        // Stores the value for saveGuiState and passes it to the explorer and the primary popup
        // model; both objects must already exist, so this needs the standalone UI.
        localViewState = value;
        localExplorer.setSelectionMode(value);
        popupMenus.setViewMode(value);
    }

    /**
     * Set state of remote view<br>
     * VIEW_LOCAL <br>
     * VIEW_REMOTE <br>
     * VIEW_QUEUE <br>
     * @param value VIEW_LOCAL/VIEW_REMOTE/VIEW_QUEUE
     */
    void setRemoteViewState(int value)
    {
        // Same as setLocalViewState, but for the remote explorer and the secondary popup view
        // mode.
        remoteViewState = value;
        remoteExplorer.setSelectionMode(value);
        popupMenus.setSecondaryViewMode(value);
    }

    /**
     * Refresh local/remote explorer<br>
     * @param local value of explorer local = true remote = false
     */
    public void refreshExplorer(boolean local)
    {
        // Flushes pending changes in one explorer; callers pass false after remote browse and
        // search results.
        if (local)
        {
            localExplorer.flushChanges();
        }
        else
        {
            remoteExplorer.flushChanges();
        }
    }

    /**
     * Getter of main splitter for visualization data
     * 
     * @return mainSplitter main splitter
     */
    public InstanceSplitter getMainSplitter()
    {
        return mainSplitter;
    }

    /**
     * Getter of local and remote splitter
     * 
     * @return localRemoteSplitter local remote splitter
     */
    public InstanceSplitter getLocalRemoteSplitter()
    {
        return localRemoteSplitter;
    }

    /**
     * Check and set correct divider location<br>
     * @param splitter Splitter used for main and local/remote spliter
     * @param location Valid location range
     * @return location valid location
     */
    private int setValidDivider(final InstanceSplitter splitter, final int location)
    {
        // A splitter that has no size yet (the zone's window lays it out later) has no range: the
        // location is set once it has its size.
        if ((0 >= splitter.getWidth()) || (0 >= splitter.getHeight()))
        {
            // The listener removes itself before retrying, so it fires only once the splitter has
            // a real size, and the retry then takes the normal clamping path.
            splitter.addComponentListener(new ComponentAdapter()
            {
                public void componentResized(ComponentEvent event)
                {
                    if ((0 < splitter.getWidth()) && (0 < splitter.getHeight()))
                    {
                        splitter.removeComponentListener(this);
                        setValidDivider(splitter, location);
                    }
                }
            });
            // In the deferred case the requested value is returned unclamped, because the real
            // range is not known yet.
            return location;
        }
        // Clamps the requested pixel location into the splitter's allowed range. With minimum 50
        // and maximum 400, a request of 520 becomes 400, 20 becomes 50 and 200 is kept.
        int loc = location;

        int max = splitter.getMaximumDividerLocation();
        int min = splitter.getMinimumDividerLocation();

        if (loc > max)
        {
            loc = max;
        }
        else if (loc < min)
        {
            loc = min;
        }
        if (DebugFlags.auditEnabled)
        {
            Logger.debug(DebugFlags.reportLocation, "Set valid divider location: " + loc);
        }
        splitter.setDividerLocation(loc);

        // Repaints so the new divider position shows at once.
        refreshView();

        return loc;

    }

    /**
     * read panel settings
     * 
     * @param config Client configuration source
     */
    private void restoreGuiState(ClientConfiguration config)
    {
        // A value of -1 in the saved state means "not saved": dividers then keep the proportions
        // from setupSplitters, and the view states fall back to VIEW_QUEUE.
        ClientGuiState guiState = config.getGuiState();
        if (guiState.getMainDividerLocation() != -1)
        {
            setValidDivider(mainSplitter, guiState.getMainDividerLocation());
        }

        if (guiState.getLocalRemoteDividerLocation() != -1)
        {
            final int location = guiState.getLocalRemoteDividerLocation();
            if (DebugFlags.auditEnabled)
            {
                Logger.debug(DebugFlags.reportLocation, "Import divider location: " + location);
            }
            setValidDivider(localRemoteSplitter, location);
        }

        if (guiState.getLocalViewState() != -1)
        {
            setLocalViewState(guiState.getLocalViewState());
        }
        else
        {
            setLocalViewState(DEFAULT_VIEW_STATE);
        }

        if (guiState.getRemoteViewState() != -1)
        {
            setRemoteViewState(guiState.getRemoteViewState());
        }
        else
        {
            setRemoteViewState(DEFAULT_VIEW_STATE);
        }

        // Components are resized after dividers and view states are applied, so the layout
        // reflects both.
        SkinWindow mainSkin = super.getSkinModel().getSkinFrame().getSkinContentPane();
        mainSkin.resizeComponents();

        SystemPath lastPath = guiState.getLastPath();
        // The saved local folder is only reopened when it exists, passes hasType(1) and is
        // navigable; otherwise the explorer stays where it started.
        if ((null != lastPath) && (true == lastPath.hasType(1)) && (true == lastPath.isNavigable()))
        {
            localExplorer.navigateTo(lastPath, true);
        }
    }

    public void prepareState(ClientConfiguration configuration)
    {

    }

    /**
     * Save panel configurations
     * 
     * @param config Client configuration source
     */
    public void saveGuiState(ClientConfiguration config)
    {
        // Mirrors restoreGuiState: divider positions are saved in pixels, so setValidDivider
        // clamps them on the next start if the window size has changed.
        ClientGuiState guiState = config.getGuiState();
        int mainDivider = mainSplitter.getDividerLocation();
        if (DebugFlags.auditEnabled)
        {
            Logger.debug(DebugFlags.reportLocation, "Export main divider location: " + mainDivider);
        }
        guiState.setMainDividerLocation(mainDivider);
        int localRemDivider = localRemoteSplitter.getDividerLocation();
        if (DebugFlags.auditEnabled)
        {
            Logger.debug(DebugFlags.reportLocation, "Export local/remote divider location: " + localRemDivider);
        }
        guiState.setLocalRemoteDividerLocation(localRemDivider);
        guiState.setLocalViewState(localViewState);
        guiState.setRemoteViewState(remoteViewState);

        // The local explorer's current path is stored as a SystemPath; restoreGuiState reads it
        // back through getLastPath.
        guiState.setLastPath((SystemPath) localExplorer.getCurrentPath());
    }

    /**
     * Dispose of components
     */
    @Override
    public void requestUpdate()
    {
        // Teardown order: the traversal policy and any open dialogs are dropped first, then the
        // status bar, client, explorers, menus and queue, and finally the window. It requires
        // startSession to have run, because mainSplitter and mainWindow are used without null
        // checks.
        if (null != mainWindow && null != mainWindow.getFocusContainer())
        {
            mainWindow.getFocusContainer().setFocusTraversalPolicy(null);
        }

        FileDialogs.closeDialogsFor(this);
        if (null != statusBar)
        {
            statusBar.dispose();
        }

        CollectionUtil.dispose(guiClient);
        CollectionUtil.dispose(remoteExplorer);
        CollectionUtil.dispose(popupMenus);
        CollectionUtil.dispose(localExplorer);
        CollectionUtil.dispose(pairView);

        // The listener is removed from the splitter before it is disposed, so no property change
        // can reach it afterwards.
        mainSplitter.removePropertyChangeListener(dividerListener);
        CollectionUtil.dispose(dividerListener);

        mainWindow.destroy();
    }

    /**
     * Setter of client configuration
     * @param configuration set configuration
     */
    public void setConfiguration(ClientConfiguration configuration)
    {
        this.configuration = configuration;
    }

    /**
     * Handler of service messages<br>
     * refresh data back to service <br>
     * @param data for search
     * @return true for proper data handling request data for flush data
     */
    public boolean handleTransferData(KFSTransferData data)
    {
        // The result defaults to true, so unknown commands, and command 301 while disconnected,
        // report true to the caller.
        boolean request = true;

        switch (data.getCommand())
        {
        case 0:
            request = checkInit(data);
            break;
        case 2:
            request = handleRequest(data);
            break;
        case 110:
            request = handleAbort(data);
            break;
        case 301:
            // Command 301 is forwarded to the client as command 5102 only while connected, and the
            // result of that command is returned as the Boolean answer.
            if (guiClient.isConnected())
            {
                request = (Boolean) guiClient.handleCommand(5102, data);
            }
            break;
        default:
            break;
        }
        return request;
    }

    /**
     * Handle and check version of client-server (GUI specific)
     * 
     * @param data - check init data
     * @return true for connected and refresh server list<br>
     */
    private boolean checkInit(KFSTransferData data)
    {
        // Stays 0 when the data is not a NamedValueMessage, so a missing or wrong message type is
        // handled like a failed version check.
        int correct = 0;
        if (DebugFlags.prefetchEnabled)
        {
            Logger.debug(DebugFlags.configLocation, "<- Client check init");
        }
        if (null != data && data instanceof NamedValueMessage)
        {
            NamedValueMessage message = (NamedValueMessage) data;
            String version = FileShareConfig.getInstance().getVersion();
            // The server version (getFirst) is compared with the local configured version; a
            // result of 0 is logged as incompatible, and only a result of 6 counts as a successful
            // init.
            correct = VersionUtil.compareVersions(message.getFirst(), version);
            if (correct == 0)
            {
                Logger.log("Incompatible versions client/server: '" + version + "'/'" + message.getFirst() + "'", LogLevel.ERROR, false);
            }
        }

        // Failure path: show the service message and flush the remote view. The flush below then
        // runs a second time.
        if (6 != correct)
        {
            showMessage();
            if (null != remoteExplorer)
            {
                remoteExplorer.flushChanges();
            }

            if (DebugFlags.prefetchEnabled)
            {
                Logger.debug(DebugFlags.configLocation, "<- Client INIT incorrect");
            }
        }
        else if (DebugFlags.prefetchEnabled)
        {
            Logger.debug(DebugFlags.configLocation, "<- Client INIT correct");
        }
        // On both paths the remote explorer is flushed and sent back to the virtual root, and the
        // method always returns true.
        if (null != remoteExplorer)
        {
            remoteExplorer.flushChanges();
            remoteExplorer.navigateTo(VirtualPath2.ROOT, false);
        }
        return true;
    }

    /**
     * Handler of data request<br>
     * @param data request data
     * @return true for proper handling 
     */
    private boolean handleRequest(KFSTransferData data)
    {
        // Assumes standalone mode, since guiClient and remoteExplorer are used without null
        // checks. Disconnected: clear the remote view and hand the data to command 0. Connected:
        // command 5002, then process the data as a browse result with state 2.
        if (guiClient.isConnected() == false)
        {
            remoteExplorer.flushChanges();
            guiClient.handleCommand(0, data);
        }
        else
        {

            guiClient.handleCommand(5002, data);
            handleBrowseResult(data, 2);
        }
        return true;
    }

    /**
     * Abort connection list
     * 
     * @param data - abort connection data
     * @return false for aborting request or returns true for flush data back to server
     */
    private boolean handleAbort(KFSTransferData data)
    {
        // While connected the abort is applied as a browse result with state 78, the remote
        // explorer saves its changes and false is returned; while disconnected nothing happens and
        // true is returned.
        boolean request = true;
        if (guiClient.isConnected() == true)
        {
            handleBrowseResult(data, 78);
            remoteExplorer.saveChanges();
            request = false;
        }
        return request;
    }

    /**
     * Update remote panel after a connection attempt<br>
     * @param connected connection flag <br>
     * @param folder Initial remote search path
     */
    public void setRemoteConnected(boolean connected, String folder)
    {
        ((LiveClientSkin)mainWindow).getRemoteLoadLabel().setVisible(false);
        // Success shows both the table and its scroll parent, which startSession had hidden;
        // failure reports on the message line and hides the parent.
        if (connected)
        {
            remoteExplorer.getTable().getParent().setVisible(true);
            remoteExplorer.getTable().setVisible(true);
        }
        else
        {
            statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", FileStrings.REMOTE_NOT_CONNECTED_ID, 3);
            remoteExplorer.getTable().getParent().setVisible(false);            
        }

        // Selections on both sides are cleared, so actions cannot apply to items picked before the
        // connection state changed.
        localExplorer.getFileView().clearSelectionState();
        remoteExplorer.getFileView().clearSelectionState();
        
        // With a folder name the remote model searches for it starting from the virtual root;
        // otherwise the remote explorer just opens the root.
        if(null != folder)
        {
            ((RemoteFileModel)remoteExplorer.getModel()).doSearch(folder, VirtualPath2.ROOT, false);
        }
        else
        {
            remoteExplorer.navigateTo(VirtualPath2.ROOT, false);
        }

        // The parent is told last, after the remote pane has settled.
        panelHandler.apply();

    }

    /**
     * Data and Object manager for explorer
     * 
     * @param result Statues message used for explorer data loading
     * @param state state passed to the remote explorer with the data
     */
    public void handleBrowseResult(Object result, int state)
    {
        // Only StatusMessage results are handled; anything else is logged as an error, but the two
        // trailing commands are still sent.
        if (result instanceof StatusMessage)
        {
            StatusMessage browseType = (StatusMessage) result;

            if (true == DebugFlags.encryptEnabled)
            {
                Logger.debug(DebugFlags.configLocation, "<- Client Browse in: " + browseType.getStatus() + "; " + "; Resources: " + browseType.getResource());
            }

            // A failed result clears the remote view and reports the status on the message line; a
            // successful one is passed to the remote explorer with the caller's state value.
            if (false == browseType.isSucceed())
            {
                remoteExplorer.flushChanges();
                handleStatus(browseType.getStatus());
            }
            else
            {
                remoteExplorer.onDataReceived(state, result);
            }

            // When the result is the last part, search results are flushed into the view and the
            // search is reloaded.
            if (browseType.isFinished())
            {
                if (((RemoteBrowse) remoteExplorer).hasSearchResults())
                {
                    refreshExplorer(false);
                }

                ((RemoteBrowse) remoteExplorer).reloadSearch();
            }

        }
        else
        {
            Logger.log("Invalid data in receive: " + result, LogLevel.ERROR, true);
        }
        
        // Commands 82 and 1100 are sent after every result, whether or not it was valid.
        guiClient.handleCommand(82, null);
        guiClient.handleCommand(1100, null);
    }

    /**
     * update first active panel
     */
    public void updateActivePanel()
    {
        // Opens the selection in the active explorer; only the local side also sends command 1100.
        // With the queue active, or nothing active, nothing happens. enterSubFolder calls this.
        if (activePanel == VIEW_LOCAL)
        {
            localExplorer.openItems(false);
            guiClient.handleCommand(1100, null);
        }
        else if (activePanel == VIEW_REMOTE)
        {
            remoteExplorer.openItems(false);
        }
    }

    /**
     * initiate creation on active panel selection
     */
    public void stopActivePanel()
    {
        // Starts the explorer's create action on the active explorer; the queue pane is ignored.
        // goUpFolder calls this.
        if (activePanel == VIEW_LOCAL)
        {
            localExplorer.startCreate();
        }
        else if (activePanel == VIEW_REMOTE)
        {
            remoteExplorer.startCreate();
        }
    }

    /**
     * always request create folder
     */
    public void requestCreate()
    {
        // Sends command 81 for the local pane or 80 for the remote pane, each with a Byte of 1;
        // toggleFocus calls this.
        if (activePanel == VIEW_LOCAL)
        {
            guiClient.handleCommand(81, new Byte((byte) 1));
        }
        else if (activePanel == VIEW_REMOTE)
        {
            guiClient.handleCommand(80, new Byte((byte) 1));
        }
    }

    /**
     * update selected item if no item selected hit the update button
     */
    public void openSelected()
    {
        // Local pane: only a selected regular file is opened, so a folder or an empty selection
        // does nothing.
        if (activePanel == VIEW_LOCAL)
        {
            String localPath = null;

            PersistentFile file = localExplorer.getSelectedFile();
            if (file != null && file.isFile())
            {
                localPath = file.getAbsolutePath();
            }
            if (localPath != null)
            {
                guiClient.requestOpen(new KPath(localPath));
            }
        }
        else if (activePanel == VIEW_QUEUE)
        {
            // Queue pane: the local path of the selected transfer comes from command 112, and null
            // means nothing to open. The remote pane has no open action here.
            SystemPath localPath = (SystemPath) guiClient.handleCommand(112, null);
            if (localPath != null)
            {
                guiClient.requestOpen(localPath);
            }
        }
    }
    
    /**
     * Handle status message from kernel and embeeded into panel
     * @param message incomeing message
     */
    void handleStatus(KMessageStatus message)
    {
        if (true == DebugFlags.warningsEnabled)
        {
            if (false == message.isSucceed())
            {
                Logger.log("Receive Status failed: " + message, LogLevel.WARNING, false);
            }
        }
        // The operation label and item name are worked out once and reused by the reason cases; an
        // unknown operation leaves the label as an empty string.
        Integer operationId = getOperationLabel(message.getOperation());
        String sOperation = "";
        String itemName = "";
        
        if (null != operationId)
        {
            sOperation = mainWindow.getContext().getString(operationId);
        }
        KPath eventPath = message.getPath();
        if (null != eventPath)
        {
            itemName = eventPath.getFullName();
        }
        
        switch (message.getReason())
        {
        // Reason 3 (cannot perform): an empty item name is replaced by the skin's "some items"
        // text, so the message reads, for example, "<action> some items.".
        case 3: 
            if (itemName.length() <= 0)
            {
                itemName = FileStrings.getString(skinApi, FileStrings.MSG_SOME_ITEMS_ID);
            }

            statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", FileStrings.CANNOT_ACTION_ITEM_ID, "%act%", sOperation, "", itemName + ".", 3);
            // Only remote paths get follow-up work. A failed CREATE is passed on as a
            // KMessageStatus, and a failed RENAME reloads the parent folder.
            if (eventPath instanceof VirtualPath2)
            {
                if (true == message.getOperation().equals(OperationType.CREATE))
                {
                    KMessageStatus createFolderStatus = new KMessageStatus(OperationType.CREATE, eventPath);
                    guiClient.handleCommand(2003, createFolderStatus);
                }
                else if (true == message.getOperation().equals(OperationType.RENAME))
                {
                    remoteExplorer.navigateTo(eventPath.getParent(), true);
                }
            }
            break;
        // Reason 7: the label is lowercased and joined with the item, for example "rename:
        // notes.txt", before being shown as a permission message; a failed remote rename also
        // reloads the parent folder.
        case 7:
            if (itemName.length() <= 0)
            {
                itemName = FileStrings.getString(skinApi, FileStrings.MSG_SOME_ITEMS_ID);
            }
            sOperation = sOperation.toLowerCase();
            String message2 = sOperation + ": " + itemName;
            statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", FileStrings.EXPLORER_NO_PERMISSION_ID, "", message2, 3);
            if (message.getOperation().equals(OperationType.RENAME))
            {
                if (eventPath instanceof VirtualPath2)
                {
                    remoteExplorer.navigateTo(eventPath.getParent(), true);
                }
            }
            break;

        case 8:
            statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", FileStrings.EXPLORER_SAME_FILE_EXISTS_ID, 3);
            break;

        // Reasons 9 and 21 both go to handleMissingPath, which reports the missing item and moves
        // the explorer to a folder that still exists.
        case 9:
        	handleMissingPath(message.getPath());
            break;
        case 15:
            statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", SkinKeys.ERROR_KEY, "", defaultLabel, 3);
            break;
        case 18:
            statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", FileStrings.MSG_ERR_NO_MEDIA_ID, 3);
            break;
        case 20:
            statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", FileStrings.EXPLORER_MEDIA_WRITE_PROTECTED_ID, 3);
            break;
        case 21:
        	handleMissingPath(eventPath);
        	break;
        case 22:
        {
            String item = "";
            if (null != eventPath)
            {
                item = eventPath.getFullName();
            }

            statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", FileStrings.CLIENT_ON_REMOTE_EXIST_NOT_ID, "%item%", item, "", "", 3);
            break;
        }
        // Reason 102: after the missing virtual folder is reported, a DELETE status for the path
        // is sent to the client as command 2003.
        case 102:
        {
            statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", FileStrings.SERVER_VIRTUAL_FOLDER_MISSING_ID, "%folder%", itemName, "", "", 3);
            KMessageStatus deleteStatus = new KMessageStatus(OperationType.DELETE, eventPath);
            guiClient.handleCommand(2003, deleteStatus);
            break;
        }
        // Reason 104 also hides the remote loading label, which startSession's CONNECT status
        // relies on.
        case 104:
            ((LiveClientSkin) mainWindow).getRemoteLoadLabel().setVisible(false);
            statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", FileStrings.REMOTE_NOT_ACTIVE_ID, 3);
            break;
        case 105:
            statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", FileStrings.ERR_BUSY_ID, 3);
            break;        
        case 106:
            statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", FileStrings.ERR_LOCKED_ID, 3);
            break;
        // Reason 107 fills the skin template itself: %operation% becomes the lowercased label
        // (e.g. "download") and %item% becomes the path name, then the finished text is shown.
        case 107:
        {
            String item = "";
            if (null != eventPath)
            {
                item = eventPath.getFullName();
            }
            String text = StringUtil.replace(StringUtil.replace(statusBar.getString(FileStrings.NO_FATAL_ERROR_DURING_START_TRANSFER_ID),
                    "%operation%", sOperation.toLowerCase()), "%item%", item);
            statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", text, "", "", 3);  
            break;
        }
        case 108:
            statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", FileStrings.MULTIPLE_IO_ERRORS_ID, "%operation%", sOperation.toLowerCase(), "", "", 3); 
            break;    
        default:
            break;
        }

        // After any reason, one explorer is reloaded and focused. Local wins when the local pane
        // is active or the path is a SystemPath; for example, with the local pane active and a
        // VirtualPath2 path, the local side is reloaded.
        if((activePanel == VIEW_LOCAL) || (eventPath instanceof SystemPath))
        {
            localExplorer.reloadFolder();
            localExplorer.getTable().requestFocus();    
        }
        else if ( activePanel == VIEW_REMOTE || eventPath instanceof VirtualPath2)
        {
            remoteExplorer.reloadFolder();
            remoteExplorer.getTable().requestFocus();
        }
        
        // A finished status also flushes the remote view, whichever pane was reloaded.
        if (message.isFinished())
        {
            remoteExplorer.flushChanges();
        }        
    }

    /**
     * Updater of file local file explorer status line<br>
     * @param explorer Specific file view
     */
    void updateExplorerStatus(BaseFilePane explorer)
    {
        // Any pane that is not a LocalBrowse, including null, writes to the remote line.
        String explorerID = null;
        if (explorer instanceof LocalBrowse)
        {
            explorerID = "PLFTCLNT_LIVE.StatusLineLocal";
        }
        else
        {
            explorerID = "PLFTCLNT_LIVE.StatusLineRemote";
        }
        
        String msg = null;
        String sub = null;

        if (null != explorer)
        {
            // Clipboard state is refreshed first so the cut and copy statistics read below are
            // current.
            explorer.refreshClipboardState();
            
            ResourceStatistics cut = explorer.getCutState();            
            ResourceStatistics copy = explorer.getCopyState();

            String itemCount = Long.toString(cut.getCount());
            String selectedCount = Long.toString(cut.getDoneCount());
            String errCount = Long.toString(cut.getFailedCount());
            String totalSize = Toolbox.bytesToDisplay(cut.getSize(), " B", " KB", " MB");
            // When the copy side has items, the explorer-selected formats with both sets of
            // figures are used; otherwise only the cut figures are shown with the explorer
            // formats.
            if ((null != copy) && (copy.getCount() > 0))
            {
                String queueCount = Long.toString(copy.getCount());
                String queueSelected = Long.toString(copy.getDoneCount());
                String queueErr = Long.toString(copy.getFailedCount());
                String queueSize = Toolbox.bytesToDisplay(copy.getSize(), " B", " KB", " MB");

                msg = MessageFormat.format(remoteSizeFormat, new String[]
                    {
                        queueCount, queueSize
                    });
                sub = MessageFormat.format(remoteDetailFormat, new String[]
                    {
                        queueCount, queueSelected, queueErr, queueSize, itemCount, selectedCount, errCount, totalSize
                    });
            }
            else if (null != cut)
            {
                msg = MessageFormat.format(localSizeFormat, new String[]
                    {
                        itemCount, totalSize
                    });
                sub = MessageFormat.format(localDetailFormat, new String[]
                    {
                        itemCount, selectedCount, errCount, totalSize
                    });
            }
        }

        // Set to false when the main text is the same as last time, so the line's main text is
        // only rewritten when it changes. The identity comparison works because both sides are the
        // same string literal.
        boolean isEqual = true;
        if (explorerID == "PLFTCLNT_LIVE.StatusLineLocal")
        {
            if (true == lastLocalStatus.equals(msg))
            {
                isEqual = false;
            }
            else
            {
                lastLocalStatus = msg;
            }
        }

        if (explorerID == "PLFTCLNT_LIVE.StatusLineRemote")
        {
            if (true == lastRemoteStatus.equals(msg))
            {
                isEqual = false;
            }
            else
            {
                lastRemoteStatus = msg;
            }
        }

        if (true == isEqual)
        {
            statusBar.setStatus(explorerID, msg, "", "", 0);
        }
        // The tooltip text is written on every call, even when the main text was skipped.
        statusBar.setStatus(explorerID, sub);
    }

    /**
     * Queue state generator
     * @param stats Set of state statistics used for text <br>
     */
    public void updateQueueStatus(TransferStatistics stats)
    {
        // A null statistics object clears the queue line, the same as an empty queue.
        if (null == stats)
        {
            clearQueueStatus();
            return;
        }
        // Locking stats keeps all the counts read below consistent with any other code that locks
        // the same object while updating it.
        synchronized (stats)
        {
            String message = null;
            String msg = null;
            String tooltip = null;

            // Non-empty queue: the count line uses the total; the short text shows the speeds only
            // when something is completed or waiting, otherwise it repeats the count line.
            if (0 < stats.getTotalCount())
            {
                String totalSize = Toolbox.bytesToDisplay(stats.getTotalSize(), " B", " KB", " MB");
                String completdSize = Toolbox.bytesToDisplay(stats.getCompletedSize(), " B", " KB", " MB");
                String waitSize = Toolbox.bytesToDisplay(stats.getWaitingSize(), " B", " KB", " MB");
                String activeSpeed = Toolbox.bytesToDisplay(stats.getMaxActive(), " B/s", " KB/s", " MB/s");
                String queueSpeed= Toolbox.bytesToDisplay(stats.getMaxQueued(), " B/s", " KB/s", " MB/s");

                String timeString = null;

                message = MessageFormat.format(queueCountFormat, new String[]
                    {
                        Long.toString(stats.getTotalCount()), totalSize
                    });
                StringBuffer buffer = new StringBuffer(0);

                if ((0 < stats.getCompletedCount()) || (0 < stats.getWaitingCount()))
                {
                    msg = MessageFormat.format(queueSpeedFormat, new String[]
                        {
                            activeSpeed, queueSpeed
                        });
                }
                else
                {
                    msg = message;
                }
                // The breakdown gets one line per non-zero category. For example, 2 completed and
                // 3 waiting gives "\n2 <label>, <size>\n3 <label>, <size>" in the tooltip.
                if (0 < stats.getCompletedCount())
                {
                    buffer.append("\n").append(stats.getCompletedCount()).append(" ").append(characterLabel);
                    if (0 < stats.getUploadCompletedCount())
                    {
                        buffer.append(" (").append(stats.getUploadCompletedCount()).append(" ").append(bytesLabel).append(") ");
                    }
                    buffer.append(", ").append(completdSize);
                }
                if (0 < stats.getWaitingCount())
                {
                    buffer.append("\n").append(stats.getWaitingCount()).append(" ").append(itemLabel);
                    if (0 < stats.getDownloadCompletedCount())
                    {
                        buffer.append(" (").append(stats.getDownloadCompletedCount()).append(" ").append(bytesLabel).append(") ");
                    }
                    buffer.append(", ").append(waitSize);
                }

                if (0 < stats.getSkippedCount())
                {
                    buffer.append("\n").append(stats.getSkippedCount()).append(" ").append(skippedLabel).append(" ");
                }

                if (0 < stats.getCancelledCount())
                {
                    buffer.append("\n").append(stats.getCancelledCount()).append(" ").append(failedLabel);
                }

                if (0 < stats.getPausedCount())
                {
                    buffer.append("\n").append(stats.getPausedCount()).append(" ").append(retriedLabel);
                }

                if (0 < stats.getErrorCount())
                {
                    buffer.append("\n").append(stats.getErrorCount()).append(" ").append(waitingLabel);
                }

                tooltip = MessageFormat.format(queueSummaryFormat, new String[]
                    {
                        message, buffer.toString(), activeSpeed, queueSpeed
                    });

                statusBar.setStatus("PLFTCLNT_LIVE.StatusLineQueue", msg, "", "", 0);
                statusBar.setStatus("PLFTCLNT_LIVE.StatusLineQueue", tooltip);
                // In upload mode the whole tooltip is also written to the log.
                if (stats.uploadMode)
                {
                    Logger.log("\n\nQUEUE STATUS:\n" + tooltip + "\n");
                }
            }
            else
            {
                clearQueueStatus();
            }
        }
    }

    /**
     * Clear queue status when transfer queue is empty
     */
    private void clearQueueStatus()
    {
        // Blank main text and a null tooltip leave the queue line empty.
        statusBar.setStatus("PLFTCLNT_LIVE.StatusLineQueue", "", "", "", 0);
        statusBar.setStatus("PLFTCLNT_LIVE.StatusLineQueue", null);
    }

    /**
     * Handle possible error during operation<br>
     * @param state operation request holding the operation and the path used in it
     */
    void handleOperation(KMessageStatus state)
    {
        // CREATE, DELETE and RENAME all go to missing-path handling; BROWSE, any other operation
        // and a null operation change nothing.
        KOperationBase operation = state.getOperation();
        if (null == operation)
        {
            return;
        }        
        KPath path = state.getPath(); 
        if(operation.equals(OperationType.CREATE))
        {            
            handleMissingPath(path); 
        }
        else if(operation.equals(OperationType.DELETE))
        {
            handleMissingPath(path); 
        }
        else if(operation.equals(OperationType.RENAME))
        {
            handleMissingPath(path); 
        }
        else if(operation.equals(OperationType.BROWSE))
        {

        }
    }

    /**
     * Find what to navigate after reporting and updating the local
     * state/cache to indicate that the item is missing. Also reports the 
     * not exists or deleted state to the user.
     * 
     * @param path path of the missing item
     */
    private void handleMissingPath(KPath path){
    	// A null path is only logged. Otherwise the explorer is chosen by the path type, and a
    	// path of another type gets no explorer and is logged.
    	if(null != path)
    	{
    	    BaseFilePane explorer = getExplorerFor(path);  
    	    String item = null;
    	    Integer message = null;
    	    if (null != explorer)
    	    {   
                KPath current = null;
                
        	    // Local path: walk up to the top-most ancestor below the root and report its name.
        	    // For /a/b/c under a root at "/", item becomes "a" and the explorer moves to "/".
        	    if (path instanceof SystemPath)
        	    {
        	        message = FileStrings.CLIENT_ON_LOCAL_EXIST_NOT_ID;
    	            item = path.getFullName();
        	        // Walk up to the root path, reporting the top-most name
        	        SystemPath parent = (SystemPath)((SystemPath)path).getParent();
        	        while(null != parent && false == parent.isRootPath())
        	        {
                        item = parent.getFullName();
        	            
        	            parent = (SystemPath) parent.getParent();
        	        }
        	        
        	        // If the walk ran out of parents, the model's root path is used as the folder
        	        // to open.
        	        if (null != parent)
        	        {
                        current = parent;	            
        	        }
                    else
                    {
                        current = explorer.getModel().getRootPath();
                    }                            	
    	            
    	            // The local case writes its message here, and the shared call at the end
    	            // writes the same message again.
    	            statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", 
    	                    FileStrings.CLIENT_ON_LOCAL_EXIST_NOT_ID, 
    	                    "%item%", item,
    	                    "", "", 3);
        	    }
        	    else if (path instanceof VirtualPath2)
        	    {
            	    // Remote path: the item is dropped from the view, and a DELETE StatusMessage
            	    // with code 201 goes to the client as command 5002, so the remote side learns
            	    // that the item is gone.
            	    message = FileStrings.CLIENT_ON_REMOTE_EXIST_NOT_ID;
    	            // Keep track of the current path of the model
            	    KPath keepCurrent = explorer.getModel().getCurrentPath();
            	    
            	    // Remove the item and request its delete state on the remote side
            	    explorer.removePath(path);
                    StatusMessage status = new StatusMessage(201, null, OperationType.DELETE, path);
                    guiClient.handleCommand(5002, status);        	        
            	            	            	    
            	    // If path.isInParent(keepCurrent) holds, the view stays where it was; if the
            	    // missing path is the current folder, or keepCurrent.isInPath(path) holds, it
            	    // moves to the missing path's parent; otherwise it does not navigate.
            	    if (path.isInParent(keepCurrent))
            	    {
            	        current = keepCurrent;
            	    }
            	    else if(path.equals(keepCurrent) || keepCurrent.isInPath(path))
            	    {
            	        current = path.getParent();                
            	    }	
            	    
                    item = path.getFullName();            	    
        	    }
            
        	    // Navigation only happens when a non-empty target folder was found.
        	    if(null != current && false == current.isEmpty())
        	    {
        	        explorer.navigateTo(current, true);
        	    }
    	    }
            else
            {
                Logger.log("GuiClient::doNoExistItem() explorer are null", LogLevel.WARNING, false);
            }
    	    
    	    // The message needs both a key and an item name; without an explorer neither is set,
    	    // so only the warning is logged.
    	    if(null != message && null != item)
    	    {
                statusBar.setStatus("PLFTCLNT_LIVE.StatusLineMessage", 
                        message, 
                        "%item%", item,
                    "", "", 3);
    	    }
    	    else
    	    {
    	        Logger.warn("GuiClient::doNoExistItem() Can't set status error because of NPE ");
    	    }
    	}
    	else
    	{
            Logger.log("GuiClient::doNoExistItem() path are null", LogLevel.WARNING, false);
    	}
    }
    
    /**
     * Getter of file
     * @param path Path used as base
     * @return explorer explorer used as base
     */
    private BaseFilePane getExplorerFor(KPath path){
    	// Remote paths map to the remote explorer and local paths to the local one; any other path
    	// type gives null.
    	BaseFilePane explorer = null;
    	if(path instanceof VirtualPath2) 
    	{
    	    explorer = remoteExplorer;
    	}
    	else if (path instanceof SystemPath)
    	{
    	    explorer = localExplorer;
    	}
   	    return explorer;
    }
    

    /**
     * Convert a path and operation type to a label when possible.
     * 
     * @param operation - operation to perform
     * @return label "key" for operation
     */
    private Integer getOperationLabel(KOperationBase operation)
    {
        // Six operation types have skin labels; any other returns null, and handleStatus then uses
        // an empty label.
        Integer skinKey = null;
        if (null == operation)
        {
            return null;
        }
        if (operation.equals(OperationType.BROWSE))
        {
            skinKey = FileStrings.BROWSE_ID;
        }
        else if (operation.equals(OperationType.DOWNLOAD))
        {
            skinKey = FileStrings.DOWNLOAD_ID;
        }
        else if (operation.equals(OperationType.UPLOAD))
        {
            skinKey = FileStrings.UPLOAD_ID;
        }
        else if (operation.equals(OperationType.CREATE))
        {
            skinKey = FileStrings.CREATE_ID;
        }
        else if (operation.equals(OperationType.DELETE))
        {
            skinKey = FileStrings.DELETE_ID;
        }
        else if (operation.equals(OperationType.RENAME))
        {
            skinKey = FileStrings.RENAME_ID;
        }
        return skinKey;
    }
          
    /**
     * Installs debug key shortcuts (Ctrl + Shift + F8 to F12)
     */    
    private void installKeyShortcuts()
    {
        // Debug keys need Ctrl+Shift held. F12, F8 and F9 work only in standalone mode; F10 and
        // F11 also need a server name and run server command 2 or 1.
        if ((DebugFlags.debugEx) && (false == embedded))
        {
            final KeyAdapter keyAdapter = new KeyAdapter()
            {
                @Override
                public void keyPressed(KeyEvent e)
                {
                    if (e.isControlDown() && e.isShiftDown())
                    {
                        int keyCode = e.getKeyCode();
                        if (embedded == false)
                        {
                            if (keyCode == KeyEvent.VK_F12)
                            {
                                guiClient.initDataStorageView();
                            }
                            else if (keyCode == KeyEvent.VK_F8)
                            {
                                guiClient.handleCommand(5004, null);
                            }
                            else if (keyCode == KeyEvent.VK_F9)
                            {
                                // fileBrowser is read directly, so F9 relies on getFileBrowser
                                // having created it already.
                                fileBrowser.handleCommand(12000, null);
                            }
                        }

                        if ((keyCode == KeyEvent.VK_F10) || (keyCode == KeyEvent.VK_F11))
                        {
                            if (null != serverName)
                            {
                                XmlTreeDialog.setSkinApi(skinApi);
                                if (keyCode == KeyEvent.VK_F11)
                                {
                                    FileShareService.executeCmd(serverName, 1, null);
                                }
                                else if (keyCode == KeyEvent.VK_F10)
                                {
                                    FileShareService.executeCmd(serverName, 2, null);
                                }
                            }
                            else
                            {
                                Logger.log("Cannot observer not own server Data Storage", LogLevel.WARNING, false);
                            }
                        }
                    }
                }
            };
            // The same listener is attached to both explorer tables, the queue table and its
            // parent, so the keys work whichever of these has focus.
            remoteExplorer.getTable().addKeyListener(keyAdapter);
            localExplorer.getTable().addKeyListener(keyAdapter);
            JTable table = mainWindow.getQueueTable();
             table.addKeyListener(keyAdapter); 
             table.getParent().addKeyListener(keyAdapter);
        }
    }    
    
    /**
     * Used for switching the active panel
     * @param which String represent local and remote names
     */
    private void switchPanel(String which)
    {
        // Case-insensitive: "local" sends command 80, "remote" sends command 81, and any other
        // string is ignored.
        if(which.equalsIgnoreCase("local"))
        {
            guiClient.handleCommand(80, null);
        }
        else if (which.equalsIgnoreCase("remote"))
        {
            guiClient.handleCommand(81, null);
        }
    }
    
    public StatusLines getStatusBar()
    {
        return statusBar;
    }
    
    class ClientOperationListener implements OperationListener
    {
        /**
         * Every event, whatever its content, becomes command 6002 on the client.
         */
        public void onEvent(Object event)
        {
            guiClient.handleCommand(6002, null);
        }
    }

    class DividerChangeListener implements PropertyChangeListener
    {
        /**
         * Responds to every property change, not just divider moves, by revalidating and
         * repainting.
         */
        public void propertyChange(PropertyChangeEvent event)
        {
            refreshView();
        }
    }

    /**
     * Toolbar callback target: pane-specific actions go to the explorer chosen by activePanel, and
     * queue actions go to the controller from getFileBrowser, which is created on first use.
     */
    private class PanelActionHandler implements LiveActionCallbacks
    {

        public void showViewPopup(JComponent ref)
        {
            if (popupMenus != null)
            {
                popupMenus.showViewMenu(ref, activePanel);
            }
        }

        public void showFilterPopup(JComponent ref)
        {
            if (popupMenus != null)
            {
                popupMenus.showFilterMenu(ref, activePanel);
            }
        }

        /**
         * Local refresh reloads the current folder and sends command 72, remote sends command 71,
         * and the queue pane is left as it is.
         */
        public void refreshList()
        {
            if (guiClient!=null)
            {
                if(activePanel==VIEW_LOCAL)
                {
                    localExplorer.refreshCurrent();
                    guiClient.handleCommand(72, null);
                }
                else if(activePanel==VIEW_REMOTE)
                {
                    remoteExplorer.refreshCurrent();
                    guiClient.handleCommand(71, null);
                }
            }
        }

        /**
         * The context-menu callback only asks the popup menus to refresh; the reference component
         * is not used.
         */
        public void showContextMenu(JComponent ref)
        {
            if (popupMenus != null)
            {
                popupMenus.requestRefresh();
            }
        }

        private BaseFilePane getActiveExplorer()
        {
            // Only the local and remote panes map to an explorer; with the queue active, or
            // nothing active, it returns null and logs a warning when warnings are enabled.
            BaseFilePane explorer = null;
            if (activePanel == VIEW_LOCAL)
            {
                explorer = localExplorer;
            }
            else if (activePanel == VIEW_REMOTE)
            {
                explorer = remoteExplorer;
            }

            if ((null == explorer) && (DebugFlags.warningsEnabled))
            {
                Logger.log("No active explorer! ", LogLevel.WARNING, false);
            }
            
            return explorer;
        }

        public void createFolder()
        {
            BaseFilePane activeExplorer = getActiveExplorer();
            if (null != activeExplorer)
            {
                activeExplorer.newFolder();
            }
        }

        public void deleteSelected()
        {
            // Delete follows the active pane: explorer selections are deleted in place, and with
            // the queue active it sends the same command 32 as deleteTransfer.
            switch (activePanel)
            {
            case VIEW_LOCAL:
                if (localExplorer != null)
                {
                    localExplorer.deleteSelected();
                }
                break;
            case VIEW_REMOTE:
                if (remoteExplorer != null)
                {
                    remoteExplorer.deleteSelected();
                }
                break;
            case VIEW_QUEUE:
                getFileBrowser().handleCommand(32, null);
                break;
            default:
            }
        }

        public void renameSelected()
        {
            if (DebugFlags.auditEnabled)
            {
                Logger.debug(DebugFlags.reportLocation, "Rename from panel N: " + activePanel + " = " + (activePanel == VIEW_LOCAL ? "local" : "remote"));
            }

            BaseFilePane activeExplorer = getActiveExplorer();
            if (null != activeExplorer)
            {
                activeExplorer.rename();
            }            
        }

        /**
         * The queue actions below each send one fixed command to the transfer controller; they do
         * not look at activePanel.
         */
        public void raisePriority()
        {
            getFileBrowser().handleCommand(30, null);
        }

        public void lowerPriority()
        {
            getFileBrowser().handleCommand(31, null);
        }

        public void startTransfer()
        {
            getFileBrowser().handleCommand(33, null);
        }

        public void startAllTransfers()
        {
            getFileBrowser().handleCommand(1300, null);
        }

        public void pauseTransfer()
        {
            getFileBrowser().handleCommand(54, null);
        }

        public void pauseAllTransfers()
        {
            getFileBrowser().handleCommand(1301, null);
        }

        public void deleteTransfer()
        {
            getFileBrowser().handleCommand(32, null);
        }

        public void deleteAllTransfers()
        {
            getFileBrowser().handleCommand(34, null);
        }

        public void viewItem()
        {
            if (guiClient!=null)
            {
                guiClient.handleCommand(800, null);
            }
        }

        public void selectQueueItem()
        {
            if (guiClient!=null)
            {
                guiClient.handleCommand(84, null);
            }
        }

        /**
         * Sends command 80 to the client rather than calling the panel's own activateLocal.
         */
        public void activateLocal()
        {
            if (guiClient!=null)
            {
                guiClient.handleCommand(80, null);
            }
        }

        public void setViewMode(Integer mode)
        {
            if (guiClient!=null)
            {
                guiClient.handleCommand(60, mode);
            }
        }

        /**
         * The three callbacks below forward to updateActivePanel, stopActivePanel and
         * requestCreate, so their effect depends on activePanel.
         */
        public void enterSubFolder()
        {
            updateActivePanel();
        }
        public void goUpFolder()
        {
            stopActivePanel();
        }
        public void toggleFocus()
        {
            requestCreate();
        }

        public void selectItem(String which)
        {
            switchPanel(which);
        }

        public void selectAll()
        {
            if (guiClient!=null)
            {
                guiClient.handleCommand(50, null);
            }
        }

        public void selectAllQueueItems()
        {
            getFileBrowser().handleCommand(1400, null);
        }

    }

    /**
     * Focus policy that changes only the step out of a text field; every other step uses plain
     * container order.
     */
    public class FocusOrderPolicy extends ContainerOrderFocusTraversalPolicy 
    {

        @Override
        public Component getComponentAfter(Container ct, Component prev) 
        {
            // From a text field, focus goes to the active explorer's table. If the local pane is
            // active but its explorer is null, control falls through to the remote table; with the
            // queue active, or nothing active, the default order applies.
            if ( prev instanceof JTextField )
            {
                switch(activePanel)
                {
                case VIEW_LOCAL:
                    if (null!=localExplorer)
                        return localExplorer.getTable();
                    break;
                case VIEW_REMOTE:
                    break;
                default:
                    return super.getComponentAfter(ct, prev);
                }
                if (null!=remoteExplorer)
                    return remoteExplorer.getTable();
            }
            return super.getComponentAfter(ct, prev);
        }
    }

}
