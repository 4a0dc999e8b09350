package qnext.peernode.transfer;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinApplication;
import com.zalrelix.utility.LockObject;
import com.zalrelix.utility.Toolbox;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.client.user.NodeEvent;
import qnext.services.api.BroadcastNode;
import qnext.services.api.PeerMenuAPI;
import qnext.services.api.SkinAPI;
import qnext.services.peernode.PeerNodeWrapper;

/**
 * Skinned window listing the file transfers with a single peer.
 */
public final class PeerFileTransferWindow implements ApplicationCallback, ActionListener
{
  // constants
  protected static final String NULL_TEXT = "&null;";
  protected final static int COLUMN_NAME = 0;
  protected final static int COLUMN_SIZE = 1;
  protected final static int COLUMN_PROGRESS = 2;
  protected final static int COLUMN_STATUS = 3;
  protected final static int COLUMN_DIRECTION = 4;

  // child components
  private InstanceQuery acceptButton = null;
  private InstanceQuery removeButton = null;
  private InstanceQuery addButton = null;
  private InstanceQuery closeButton = null;
  private InstanceQuery viewButton = null;
  private InstanceQuery pauseButton = null;
  private InstanceQuery exploreButton = null;
  private InstanceCheckBox autoAcceptCheckBox = null;
  private InstanceLabel statusLabel = null;
  private InstanceTable table = null;
  protected SkinApplication window = null;

  private PathMappings pathSanitizer = new PathMappings();

  // data
  protected FileEventList eventList = null;
  private TransferTableModel tableModel = null;
  private FileQueueThread scheduler = null;
  private WrapperEventQueue worker = null;
  private boolean autoAccept = false;

  // interface
  private SkinAPI skinApi = null;

  private final PeerFileTransferWindow selfRef  = this;

  private int transferStats[] = new int[4];

  // threading locks
  private LockObject statsLock = new LockObject();
  protected LockObject stateLock = new LockObject();

  // cached icon
  private static Icon fileIcon = null;

  // nesting level to allow nested calls to setUpdating
  private int updateDepth = 0;

  // the transfer node this window is running for
  private TransferNode transferNode;
  private PeerNodeWrapper peerNode;

  // pending messages
  private List pendingEvents = Collections.synchronizedList(new ArrayList());

  // refresh callback
  Runnable refreshTask = new Runnable()
  {
    public synchronized void run()
    {
      FileEvent event = null;

      try
      {
        event = (FileEvent)pendingEvents.get(0);
        pendingEvents.remove(0);
      }

      catch (Exception ex)
      {
      }

      if (event != null)
      {
        int row = eventList.indexOf(event);

        if (row >= 0)
        {
          Rectangle rect = table.getCellRect(row, COLUMN_DIRECTION, false);

          rect.add(table.getCellRect(row, COLUMN_STATUS, false));

          table.repaint(rect);
        }

        int status = event.getAbsoluteStatus();

        if ((status == 11) && !event.isSender())
        {
          row = table.getSelectedRow();

          if (row >= 0)
          {
            if (event == (FileEvent)eventList.getEvent(row))
            {
              updateButtonStates();
            }
          }
        }
      }
    }
  };

  public PeerFileTransferWindow(TransferNode transferNode, PeerNodeWrapper peerNode)
  {
    this.transferNode = transferNode;

    this.peerNode = peerNode;

    for (int i = 0; i < transferStats.length; i++)
    {
      transferStats[i] = 0;
    }

    // get the skin interface
    skinApi = transferNode.getPeerMenuAPI().skin;

    // create data model
    eventList = new FileEventList(this);
    tableModel = new TransferTableModel(this);

    // create scheduler and worker threads
    scheduler = new FileQueueThread(this, getNodeUID());
    worker = new WrapperEventQueue(this, getNodeUID());

    // start threads
    scheduler.start();
    worker.start();

    try
    {
      // build the GUI
      initWindow(peerNode);

    }

    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }


  public void actionPerformed(ActionEvent e)
  {
    switch (e.getID())
    {
      case 40010:

        if (window.getWindowState() != 2)
        {
          window.setWindowState(2);
        }

        break;

      case 40011:

        if (window.getWindowState() != 3)
        {
          window.setWindowState(3);
        }

        break;
    }
  }


  protected PathMappings getPathSanitizer()
  {
    return pathSanitizer;
  }


  protected PeerMenuAPI getPeerMenuAPI()
  {
    return transferNode.getPeerMenuAPI();
  }


  protected SkinApplication getWindow()
  {
    return window;
  }


  protected int getNodeUID()
  {
    return peerNode.getUID();
  }


  public void handlePeerChange(
    PeerNodeWrapper node, 
    boolean doGuts)
  {
    // get a copy of the events array
    Object temp[] = eventList.toArray();

    if (!node.isOnline())
    {
      // disconnect from active events
      for (int i = 0; i < temp.length; i++)
      {
        FileEvent fileEvent = (FileEvent)temp[i];

        if (fileEvent.isActive())
        {
          applyToEvent(fileEvent, false, false, false);
        }
      }
    }

    // get the next message from the peer
    TransferWrapper wrapper = transferNode.getNextMessage(getNodeUID());

    // if waiting for messages, and there are none, wait up to 1.5 seconds
    for (int i = 0; ((wrapper == null) && (doGuts) && (i < 50)); i++)
    {
      synchronized(this)
      {
        try
        {
          this.wait(30);
        }

        catch (InterruptedException e)
        {
          // do nothing
        }
      }

      // check for pending messages
      wrapper = transferNode.getNextMessage(getNodeUID());

      // if we have a message then stop waiting
      if (wrapper != null)
      {
        break;
      }
    }

    // act on any waiting message, unless its file is listed already (a queued offer of a file of
    // an offer of several files, activated from the contact list)
    if ((wrapper != null) && isNewTransfer(wrapper))
    {
      handleTransfer(null, wrapper);
    }

    updateButtonStates();
  }


  public void setAutoAccept(boolean autoAccept)
  {
    this.autoAccept = autoAccept;

    // update the checkbox
    autoAcceptCheckBox.setSelected(autoAccept);
  }


  public boolean isAutoAccept()
  {
    return autoAccept;
  }


  public void disposeWindow()
  {
    // shut down threads
    scheduler.shutdown();
    worker.shutdown();

    window.dispose();
  }


  public void onPeerAdded(PeerNodeWrapper node)
  {
    handlePeerChange(node, false);

    showWindow();
  }


  public void showWindow()
  {
    closeButton.getBaseComponent().requestFocusInWindow();

    window.show();

    if (window.getWindowState() == 1)
    {
      window.setWindowState(3);
    }

    window.toFront();
  }


  public void hideWindow()
  {
    window.hide();
  }


  protected boolean isWindowVisible()
  {
    return window.isVisible();
  }


  protected JFrame getFrame()
  {
    return window.getFrame();
  }


  /**
   * Returns the shared small file icon; the extension is not used.
   */
  protected Icon loadFileIcon(String extension)
  {
    if (fileIcon == null)
    {
      fileIcon = Skin.findImage("Image.File.Small");
    }

    return fileIcon;
  }


  private void addFiles()
  {
    int hWnd = skinApi.getWindowReference(0);
    String filterTokens[] = {skinApi.getSkin().findStringTableEntry("ft.all.files"), "*.*"};
    String files[] = skinApi.getUtility().getOpenFileName(hWnd, getFrame(),
      skinApi.getSkin().findStringTableEntry("ft.select.files"), transferNode.getFileSelectPath(), "",
      filterTokens, 0, true, true);

    if (files == null)
    {
      return;
    }

    if (files.length > 0)
    {
      try
      {
        // set wait cursor
        PeerMenuAPI pma = getPeerMenuAPI();
        window.setCursor(pma.getCursorWait());

        // update file select location
        String oldLocation = "";
        File file = new File(files[0]);
        File tempFile = file.getParentFile();

        if (tempFile != null)
        {
          oldLocation = tempFile.getAbsolutePath();
        }

        transferNode.setFileSelectPath(oldLocation);

        // build the queue
        TransferBatch queue = new TransferBatch(this);

        // send the specified files to the peer
        for (int i = 0; i < files.length; i++)
        {
          queue.addEntry(files[i], oldLocation);
        }

        // flush
        queue.flush();
      }

      finally
      {
        // restore mouse cursor
        window.setCursor(getPeerMenuAPI().getCursorNormal());
      }
    }
  }


  private void acceptEvents(FileEvent events[])
  {
    if (events == null)
    {
      return;
    }

    PeerNodeWrapper node = getPeerNode();

    if (node == null)
    {
      return;
    }

    // create a manifest
    ManifestWriter manifest = new ManifestWriter();
    FileTransferAPI.FileTransferMonitor monitor;

    for (int i = 0; i < events.length; i++)
    {
      // accept only pending transfers
      if (events[i].getAbsoluteStatus() != 2)
      {
        continue;
      }

      monitor = FileMonitorRegistry.getMonitor(events[i].getReceivePath());

      events[i].setMonitor(monitor);

      if (events[i].getDestinationPath() == null)
      {
        FileMonitorRegistry.registerMonitor(resolveLocalPath(events[i], node), null);
      }

      // append the data to our manifest
      manifest.append(events[i].getFilename(), events[i].getDestinationPath(), 0);
    }

    // create a transfer block
    TransferWrapper tw = new TransferWrapper(manifest.getPathsText(), manifest.getValuesText(),
      0, 3, false);

    // queue the transfer
    TransferRequest request = new TransferRequest(events, tw, 0);
    worker.enqueue(request);
  }


  private void acceptSelected()
  {
    // retrieve selected indices
    int indices[] = table.getSelectedRows();
    FileEvent activeEvents[] = new FileEvent[indices.length];

    // retrieve selected events
    for (int i = 0; i < indices.length; i++)
    {
      if ((indices[i] >= 0) && (indices[i] < eventList.size()))
      {
        activeEvents[i] = (FileEvent)eventList.getEvent(indices[i]);
      }

      else
      {
        activeEvents[i] = null;
      }
    }

    // accept the events
    acceptEvents(activeEvents);

    // clear the selection
    table.clearSelection();
  }


  private void restartEvents(FileEvent events[])
  {
    // parse multiple events
    if (events == null)
    {
      return;
    }

    // build path and size strings
    ManifestWriter manifest = new ManifestWriter();

    for (int i = 0; i < events.length; i++)
    {
      // append the data to our manifest
      manifest.append(events[i].getFilename(), events[i].getDestinationPath(), 0);
    }

    // create a transfer block
    TransferWrapper tw = new TransferWrapper(manifest.getPathsText(), manifest.getValuesText(),
      0, 4, false);

    TransferRequest request = new TransferRequest(events, tw, 3);
    worker.enqueue(request);
  }


  private void togglePause()
  {
    // retrieve selected indices
    int indices[] = table.getSelectedRows();
    FileEvent activeEvents[] = new FileEvent[indices.length];

    // retrieve selected events
    for (int i = 0; i < indices.length; i++)
    {
      if ((indices[i] >= 0) && (indices[i] < eventList.size()))
      {
        activeEvents[i] = (FileEvent)eventList.getEvent(indices[i]);
      }

      else
      {
        activeEvents[i] = null;
      }
    }

    // toggle the pause state of the events
    for (int i = 0; i < indices.length; i++)
    {
      if (activeEvents[i] != null)
      {
        if (activeEvents[i].getLocalPause() == true)
        {
          activeEvents[i].unpause();
        }

        else
        {
          activeEvents[i].pause();
        }
      }
    }
  }


  private void startTransfers(FileEvent[] events, int action, boolean autoAccept, boolean sender)
  {
    synchronized (this)
    {
      // get manifest
      ManifestWriter manifest = new ManifestWriter();

      for (int i = 0; i < events.length; i++)
      {
        // append the data to our manifest
        manifest.append(events[i].getFilename(), events[i].getDestinationPath(), 0);
      }

      // create a transfer wrapper
      TransferWrapper tw = new TransferWrapper(manifest.getPathsText(), manifest.getValuesText(),
        0, (action == 1) ? 2 : 7, sender);

      // enqueue the data
      TransferRequest request = new TransferRequest(events, tw, action);
      request.enabled = autoAccept;

      worker.enqueue(request);
    }
  }


  public void queueEvent(FileEvent event, boolean sending)
  {
    if (event != null)
    {
      startTransfers(new FileEvent[]{event}, 1, sending, event.isSender());
    }
  }


  protected void stopEvent(FileEvent event)
  {
    if (event != null)
    {
      startTransfers(new FileEvent[]{event}, 5, false, event.isSender());
    }
  }


  final void removeSelected()
  {
    // retrieve selected indices
    int indices[] = table.getSelectedRows();
    FileEvent activeEvents[] = new FileEvent[indices.length];

    // retrieve selected events
    for (int i = 0; i < indices.length; i++)
    {
      if ((indices[i] >= 0) && (indices[i] < eventList.size()))
      {
        activeEvents[i] = (FileEvent)eventList.getEvent(indices[i]);
      }

      else
      {
        activeEvents[i] = null;
      }
    }

    startTransfers(activeEvents, 1, true,
      (indices.length > 0) ? activeEvents[0].isSender() : true);

    // clear any selection
    table.clearSelection();
  }


  protected void updateButtonStates()
  {
    try
    {
      // update states
      boolean enableAccept = false;
      boolean enableAdd = false;
      boolean enableRemove = false;
      boolean enableView = false;
      boolean enablePause = false;
      PeerNodeWrapper node = getPeerNode();

      if (node.nodeExists())
      {
        enableAdd = node.isOnline();
        enableRemove = (table.getSelectedRowCount() > 0);
        enablePause = (table.getSelectedRowCount() > 0);
        enableView = (table.getSelectedRow() >= 0);

        if (enableView)
        {
          try
          {
            FileEvent event = (FileEvent)eventList.getEvent(table.getSelectedRow());

            if (event != null)
            {
              enableView = (event.getAbsoluteStatus() == 11) || (event.isSender());
            }
          }

          catch (Exception e)
          {
          }
        }

        if (node.isOnline())
        {
          int indices[] = table.getSelectedRows();

          for (int i = 0; i < indices.length; i++)
          {
            try
            {
              FileEvent event = (FileEvent)eventList.getEvent(indices[i]);

              if ((event != null) && (event.getAbsoluteStatus() == 2))
              {
                enableAccept = true;

                break;
              }
            }

            catch (Exception e)
            {
            }
          }
        }
      }

      // update buttons
      if (addButton != null)
      {
        addButton.getBaseComponent().setEnabled(enableAdd);
      }

      if (removeButton != null)
      {
        removeButton.getBaseComponent().setEnabled(enableRemove);
      }

      if (acceptButton != null)
      {
        acceptButton.getBaseComponent().setEnabled(enableAccept);
      }

      if (viewButton != null)
      {
        viewButton.getBaseComponent().setEnabled(enableView);
      }

      if (pauseButton != null)
      {
        pauseButton.getBaseComponent().setEnabled(enablePause);
      }
    }

    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }


  protected String resolveLocalPath(FileEvent event, PeerNodeWrapper node)
  {
    // get filename and strip off any parent path
    String filename = event.getFilename();
    String path;
    String parentPath = "";
    File file = new File(filename);
    File parent = file.getParentFile();

    if (parent != null)
    {
      parentPath = parent.getPath().replace('\\', '/');
      filename = filename.substring(parentPath.length());

      if (filename.startsWith("/"))
      {
        filename = filename.substring(1);
      }

      // keep the peer's folder structure below the destination folder
      parentPath = toRelativeSegments(parentPath);
    }

    // keep the file name below the destination folder
    filename = toRelativeSegments(filename);

    path = (event.getDestinationPath() == null) ? null : toRelativeSegments(event.getDestinationPath());

    // resolve destination path: a folder that none of this side's tags names lies below the received folder
    if ((path == null) || !new File(pathSanitizer.translatePath(path)).isAbsolute())
    {
      // validate peer node
      if (node == null)
      {
        return null;
      }

      // construct standard filename
      path = new StringBuffer().append(getPeerMenuAPI().getAccountPath()).
        append("File Transfer").append("/received/").
        append(node.getName()).append("[").append(node.getUID()).append("]/").
        append((path == null) ? "" : path).toString();
    }

    // ensure a trailing slash
    if (!path.endsWith("/"))
    {
      path = new StringBuffer().append(path).append("/").toString();
    }

    // apply the parent's path
    if (parentPath.length() > 0)
    {
      path = new StringBuffer().append(path).append(parentPath).append("/").toString();
    }

    // apply translation to path
    path = pathSanitizer.translatePath(new StringBuffer().append(path).append(filename).toString());

    boolean isUncPath = path.startsWith("//");

    // strip slash prefix for UNC paths
    if (isUncPath)
    {
      path = path.substring(2);
    }

    // replace occurrences of more than one slash
    int index = path.indexOf("//");

    while (index >= 0)
    {
      path = new StringBuffer().append(path.substring(0, index)).append("/").append(path.substring(index + 2)).toString();
      index = path.indexOf("//");
    }

    // re-attach slashes for UNC paths
    if (isUncPath)
    {
      path = new StringBuffer().append("//").append(path).toString();
    }

    // return the new path
    return path;
  }


  private static String toRelativeSegments(String relative)
  {
    StringBuffer result = new StringBuffer();
    String parts[] = relative.replace('\\', '/').split("/");

    for (int i = 0; i < parts.length; i++)
    {
      if ((parts[i].length() == 0) || parts[i].equals(".") || parts[i].equals(".."))
      {
        continue;
      }

      if (result.length() > 0)
      {
        result.append("/");
      }

      result.append(parts[i]);
    }

    return result.toString();
  }


  public void openReceivedFolder()
  {
    // get the node name
    PeerNodeWrapper node = getPeerNode();

    if (node == null)
    {
      // use passed in node when original is unavailable
      node = peerNode;
    }

    // construct standard filename
    String path = new StringBuffer().append(getPeerMenuAPI().getAccountPath()).
      append("File Transfer").append("/received/").
      append(node.getName()).append("[").append(node.getUID()).append("]").toString();

    // ensure the path exists
    File file = new File(path);

    if (!file.exists())
    {
      if (!file.mkdirs())
      {
        return;
      }
    }

    // request the OS file manager to view received folder
    getPeerMenuAPI().exploreDirectory(path);
  }


  final void viewSelected()
  {
    if (table.getSelectedRow() >= 0)
    {
      // verify that the transfer completed
      FileEvent event = (FileEvent)eventList.getEvent(table.getSelectedRow());

      if ((event.getAbsoluteStatus() == 11) || (event.isSender()))
      {
        File file = null;

        if (event.isSender())
        {
          file = new File(event.getSendPath());
        }

        else
        {
          // get the peer node
          PeerNodeWrapper node = getPeerNode();

          if (node != null)
          {
            file = new File(resolveLocalPath(event, node));
          }
        }

        if (file != null)
        {
          // display view filename confirmation dialog
          new ConfirmViewDialog(getPeerMenuAPI(), getFrame(), file.getAbsolutePath()).showOrActivate();
        }
      }
    }
  }


  public void parseAction(InstanceQuery query, String fields[], int fieldCount)
  {
    if (fieldCount > 2)
    {
      if (fields[2].equalsIgnoreCase("view"))
      {
        viewSelected();
      }

      if (fields[2].equalsIgnoreCase("options"))
      {
        // display the options dialog in the control panel
        getPeerMenuAPI().showControlPanel("FT_CONTROLPANE");
      }

      if (fields[2].equalsIgnoreCase("explore"))
      {
        openReceivedFolder();
      }

      if (fields[2].equalsIgnoreCase("accept"))
      {
        // accept selected transfers
        acceptSelected();
      }

      if (fields[2].equalsIgnoreCase("pause"))
      {
        togglePause();
      }

      else if (fields[2].equalsIgnoreCase("add"))
      {
        addFiles();
      }

      else if (fields[2].equalsIgnoreCase("remove"))
      {
        removeSelected();
      }

      else if (fields[2].equalsIgnoreCase("autoaccept"))
      {
        autoAccept = autoAcceptCheckBox.isSelected();
      }
    }
  }


  public void updateTitle(PeerNodeWrapper peer)
  {
    // update the skin
    String title = skinApi.getSkin().findStringTableEntry("ft.qnext.title");

    title = Toolbox.replaceAll(title, "%1", peer.getName());
    title = Toolbox.replaceAll(title, "%2", Integer.toString(peer.getUID()));

    // set the window title
    window.getSkinContentPane().setTitle(title);
  }


  private void initWindow(PeerNodeWrapper peerNode) throws Exception
  {
    // create the window Skin
    window = new SkinApplication();
    window.initializeSkin(skinApi.getSkin(), this, "PN_FILE_TRANSFER", true, true);
    window.setIconImage(Skin.findImage("Image.FT.Window").getImage());

    // register with the menu system to be notified of show/hide events
    getPeerMenuAPI().registerWindowControls(window.getTitle(), this, true, true);

    // update the window title
    updateTitle(peerNode);

    // get the table object
    table = (InstanceTable)window.getSkinContentPane().findComponent("PN_FILE_TRANSFER.table", InstanceTable.class);

    // get the buttons
    acceptButton = window.getSkinContentPane().findComponent("PN_FILE_TRANSFER.accept");
    removeButton = window.getSkinContentPane().findComponent("PN_FILE_TRANSFER.remove");
    addButton = window.getSkinContentPane().findComponent("PN_FILE_TRANSFER.add");
    viewButton = window.getSkinContentPane().findComponent("PN_FILE_TRANSFER.view");
    exploreButton = window.getSkinContentPane().findComponent("PN_FILE_TRANSFER.explore");
    pauseButton = window.getSkinContentPane().findComponent("PN_FILE_TRANSFER.pause");
    closeButton = window.getSkinContentPane().findComponent("PN_FILE_TRANSFER.close");

    // get the status label
    statusLabel = (InstanceLabel)window.getSkinContentPane().findComponent("PN_FILE_TRANSFER.status", InstanceLabel.class);

    // update the status display
    refreshStats();

    // set autoaccept checkbox handle
    autoAcceptCheckBox = (InstanceCheckBox)window.getSkinContentPane().findComponent("PN_FILE_TRANSFER.autoaccept", InstanceCheckBox.class);
    setAutoAccept(autoAccept);

    if (table != null)
    {
      // attach the table model
      table.setModel(tableModel);

      // set the default cell renderer
      table.setDefaultRenderer(JLabel.class, new PercentBarRenderer());

      // set column sizes
      int tableWidth = table.getSize().width;

      table.getColumn(tableModel.columnNames[0]).setPreferredWidth((tableWidth * 37) / 100);
      table.getColumn(tableModel.columnNames[1]).setPreferredWidth((tableWidth * 12) / 100);
      table.getColumn(tableModel.columnNames[2]).setPreferredWidth((tableWidth * 12) / 100);
      table.getColumn(tableModel.columnNames[3]).setPreferredWidth((tableWidth * 10) / 100);

      // do not re-order columns
      table.getTableHeader().setReorderingAllowed(false);

      // register for file drops
      window.setDropTarget(new FileDropTarget(selfRef));
      table.setDropTarget(new FileDropTarget(this));

      // add a double-click listener
      table.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          if (e.getClickCount() == 2)
          {
            viewSelected();
          }
        }
      });

      // add a selection listener
      table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          selfRef.updateButtonStates();
        }
      });

      // add key listener
      table.addKeyListener(new KeyAdapter()
      {
        public void keyPressed(KeyEvent e)
        {
          if (e.getKeyCode() == KeyEvent.VK_DELETE)
          {
            removeSelected();
          }
        }
      });
    }
  }


  protected PeerNodeWrapper getPeerNode()
  {
    return getPeerMenuAPI().getNode(getNodeUID());
  }


  protected void addStats(int sentFiles, int sentBytes, int receivedFiles, int receivedBytes)
  {
    // acquire the lock
    statsLock.waitForLock();

    // accumulate the totals
    transferStats[0] += sentFiles;
    transferStats[1] += sentBytes;
    transferStats[2] += receivedFiles;
    transferStats[3] += receivedBytes;

    // refresh the display
    refreshStats();

    // release the lock
    statsLock.releaseLock();
  }


  private void setUpdating(boolean updating)
  {
    // update the nesting level
    updateDepth += (updating ? 1 : -1);

    // refresh the view
    if (updateDepth == 0)
    {
      refreshStats();
    }
  }


  private void refreshStats()
  {
    if (updateDepth == 0)
    {
      String display = skinApi.getSkin().findStringTableEntry("ft.stats");

      display = Toolbox.replaceAll(display, "%1", Integer.toString(transferStats[0]));
      display = Toolbox.replaceAll(display, "%2", Integer.toString(transferStats[1]));
      display = Toolbox.replaceAll(display, "%3", Integer.toString(transferStats[2]));
      display = Toolbox.replaceAll(display, "%4", Integer.toString(transferStats[3]));

      statusLabel.setText(display);
    }
  }


  private void createTransfer(BroadcastNode node, TransferWrapper wrapper, boolean sender)
  {
    // create an event
    FileEvent event;
    FileEvent events[] = null;

    event = new FileEvent(this, wrapper.filename, null, wrapper.destPath,
      wrapper.size, 2, false, wrapper.replacePolicy, null, sender);

    if (sender)
    {
      // remove the event block
      removeEvent(event);

      // create data manifest
      ManifestReader manifest = new ManifestReader(wrapper.filename, wrapper.destPath);
      events = new FileEvent[manifest.count];
      TransferWrapper tw[] = new TransferWrapper[wrapper.autoAccept ? 0 : manifest.count];

      // generate wrappers and events
      for (int i = 0; i < manifest.count; i++)
      {
        events[i] = new FileEvent(this, manifest.names[i], null, manifest.values[i],
          manifest.timestamps[i], 2, false, wrapper.replacePolicy, null, false);

        // wrap queued files in incoming event packets
        if (!wrapper.autoAccept)
        {
          tw[i] = new TransferWrapper(manifest.names[i], manifest.values[i], manifest.timestamps[i],
            1, wrapper.sender);
        }
      }

      // create nodes
      NodeEvent nodes[] = new NodeEvent[tw.length];

      for (int i = 0; i < tw.length; i++)
      {
        nodes[i] = new NodeEvent(transferNode, tw[i], getNodeUID());
      }

      // add the nodes to the message list and inform the user
      PeerMenuAPI menuApi = getPeerMenuAPI();

      menuApi.addEvent(nodes);

      // mark the nodes processed
      for (int i = 0; i < tw.length; i++)
      {
        nodes[i].setProcessed(true);
      }
    }

    else
    {
      // create dummy event array of one
      events = new FileEvent[1];
      events[0] = event;
    }

    // resolve the file monitor
    PeerNodeWrapper peer = getPeerMenuAPI().getNode(getNodeUID());

    if (peer != null)
    {
      for (int i = 0; i < events.length; i++)
      {
        // resolve the monitor
        event = events[i];

        String localPath = resolveLocalPath(event, peer);
        FileTransferAPI.FileTransferMonitor monitor = FileMonitorRegistry.getMonitor(localPath);

        if (FileMonitorRegistry.isDebug())
        {
          System.out.println(new StringBuffer().append("Receive: ").append(localPath).append(" initial monitor: ").
            append(monitor).toString());
        }

        // attach the monitor
        if (monitor != null)
        {
          event.addListener(monitor);
        }
      }
    }

    // insert the event(s) into our list
    insertEvents(events, true);

    // set event states
    for (int i = 0; i < events.length; i++)
    {
      // raise monitor events
      events[i].setNotifying(true);
    }

    // automatically accept pending files when auto-accept is turned on
    if ((autoAccept) || (wrapper.autoAccept))
    {
      acceptEvents(events);
    }
  }


  private void resumeTransfers(TransferWrapper wrapper)
  {
    // read the manifest from the wrapper
    ManifestReader reader = new ManifestReader(wrapper.filename, wrapper.destPath);
    ArrayList matches = new ArrayList();

    // find matching events
    for (int i = 0; i < reader.count; i++)
    {
      // find the event
      FileEvent event = findEventByPaths(reader.names[i], reader.values[i], true);

      // add matches to a list
      if (event != null)
      {
        if (event.getAbsoluteStatus() == 1)
        {
          matches.add(event);
        }
      }
    }

    // convert the list to an array
    FileEvent activeEvents[] = new FileEvent[matches.size()];

    for (int i = 0; i < activeEvents.length; i++)
    {
      activeEvents[i] = (FileEvent)matches.get(i);
    }

    // submit the events to the scheduler
    scheduler.submitFiles(activeEvents);

    // send the resume request
    restartEvents(activeEvents);
  }


  private void scheduleTransfers(TransferWrapper wrapper)
  {
    // read the manifest from the wrapper
    ManifestReader reader = new ManifestReader(wrapper.filename, wrapper.destPath);
    ArrayList requests = new ArrayList();

    for (int i = 0; i < reader.count; i++)
    {
      // find the specified event
      FileEvent event = findEventByPaths(reader.names[i], reader.values[i], false);

      // queue the event
      if (event != null)
      {
        requests.add(event);
      }
    }

    // convert the list to an array
    FileEvent events[] = new FileEvent[requests.size()];

    for (int i = 0; i < events.length; i++)
    {
      // extract the request
      events[i] = (FileEvent)requests.get(i);
    }

    // schedule transfers
    scheduler.submitFiles(events);
  }


  private void applyTransfers(TransferWrapper wrapper)
  {
    // read the manifest from the wrapper
    ManifestReader reader = new ManifestReader(wrapper.filename, wrapper.destPath);
    ArrayList matches = new ArrayList();

    for (int i = 0; i < reader.count; i++)
    {
      // find the specified event
      FileEvent event = findEventByPaths(reader.names[i], reader.values[i], !wrapper.sender);

      // queue the match
      if (event != null)
      {
        matches.add(event);
      }
    }

    // convert the list to an array
    FileEvent events[] = new FileEvent[matches.size()];

    for (int i = 0; i < events.length; i++)
    {
      events[i] = (FileEvent)matches.get(i);
    }

    // apply events
    applyToEvents(events, false, (wrapper.opcode == 2), false);
  }


  public void handleTransfer(BroadcastNode node, TransferWrapper wrapper)
  {
    switch (wrapper.opcode)
    {
      case 1:

        // handles single incoming transfers
        createTransfer(node, wrapper, false);

        break;

      case 2:
      case 7:

        applyTransfers(wrapper);

        break;

      case 3:

        resumeTransfers(wrapper);

        break;

      case 4:

        // enqueue the file transfers
        scheduleTransfers(wrapper);

        break;

      case 5:

        // send the specified file
        FileEvent event = findEventFor(wrapper, true);

        if (event != null)
        {
          scheduler.sendFile(node, event, 0);
        }

        else
        {
          node.terminate();
        }

        break;

      case 6:

        // handle multiple incoming transfers
        createTransfer(node, wrapper, true);

        break;
    }
  }


  public boolean isNewTransfer(TransferWrapper wrapper)
  {
    return ((wrapper.opcode != 1) || (findEventFor(wrapper, false) == null));
  }


  private TransferWrapper createFileTransfer(
    String path, 
    String parent, 
    String destinationPath, 
    boolean autoAccept, 
    int replacePolicy, 
    FileTransferAPI.FileTransferMonitor monitor, 
    boolean enqueue)
  {
    // get file data
    path = (path == null) ? null : path.replace('\\', '/');
    parent = (parent == null) ? null : parent.replace('\\', '/');
    destinationPath = (destinationPath == null) ? null : destinationPath.replace('\\', '/');
    
    File file = new File(path);
    long fileSize = file.length();

    // validate the file
    if (fileSize < 0)
    {
      return null;
    }

    else if (!file.isFile())
    {
      return null;
    }

    // get filename
    String filename = path.substring(parent.length());

    // remove leading file separator
    if (filename.startsWith(File.separator))
    {
      filename = filename.substring(File.separator.length());
    }

    // remove leading forward slashes
    if (filename.startsWith("/"))
    {
      filename = filename.substring(1);
    }

    // create wrapper
    TransferWrapper dataPacket = new TransferWrapper(filename, destinationPath, fileSize,
      1, true);
    dataPacket.autoAccept = autoAccept;
    dataPacket.replacePolicy = replacePolicy;

    // verify that the file or directory of files is not currently being transferred
    FileEvent transferEvent = findEventFor(dataPacket, true);

    if (transferEvent != null)
    {
      return null;
    }

    // queue the file
    if (enqueue)
    {
      worker.enqueue(new TransferRequest(file, dataPacket, 2, monitor));
    }

    // return the new data
    return dataPacket;
  }


  public synchronized boolean sendFile(String path, String parent, String destinationPath, boolean autoAccept, int replacePolicy, FileTransferAPI.FileTransferMonitor monitor)
  {
    return createFileTransfer(path, parent, destinationPath, autoAccept, replacePolicy, monitor, true) != null;
  }


  public synchronized void sendFiles(String paths[], String parentPaths[], String destinationPaths[], boolean autoAccept, int replacePolicy, FileTransferAPI.FileTransferMonitor monitor)
  {
    ArrayList files = new ArrayList();
    ArrayList wrappers = new ArrayList();
    ManifestWriter manifest = new ManifestWriter();

    // create the requests
    for (int i = 0; i < paths.length; i++)
    {
      // create a single file transfer
      TransferWrapper dataPacket = createFileTransfer(paths[i], parentPaths[i], destinationPaths[i], autoAccept, replacePolicy, monitor, false);

      // append the file to the queue
      if (dataPacket != null)
      {
        files.add(new File(paths[i].replace('\\', '/')));
        wrappers.add(dataPacket);

        // update manifest
        manifest.append(dataPacket.filename, dataPacket.destPath, dataPacket.size);
      }
    }

    // create a final wrapper
    String pathList = manifest.getPathsText();

    if (pathList.length() == 0)
    {
      return;
    }

    String sizeList = manifest.getValuesText();
    TransferWrapper dataPacket = new TransferWrapper(pathList.toString(), sizeList.toString(),
      0, 6, true);

    // queue the files
    TransferRequest request = new TransferRequest(files.toArray(), wrappers.toArray(), dataPacket, 4, monitor);
    worker.enqueue(request);
  }


  protected void enqueueUiUpdate(FileEvent event)
  {
    try
    {
      pendingEvents.add(event);

      Toolbox.invokeLater(refreshTask);
    }

    catch (Exception ex)
    {
    }
  }


  public FileEvent findEventByPaths(String path, String destinationPath, boolean sender)
  {
    return eventList.findEvent(path, destinationPath, sender);
  }


  private FileEvent findEventFor(TransferWrapper wrapper, boolean sender)
  {
    return findEventByPaths(wrapper.filename, wrapper.destPath, sender);
  }


  public FileEvent findEventByName(String name, boolean sender)
  {
    return eventList.findEventForPeer(getPeerNode(), name, sender);
  }


  public FileEvent[] getEvents()
  {
    // allocate flat FileEvent array
    Object objects[] = eventList.toArray();
    FileEvent result[] = new FileEvent[objects.length];

    for (int i = 0; i < objects.length; i++)
    {
      result[i] = (FileEvent)objects[i];
    }

    return result;
  }


  protected void insertEvents(final FileEvent events[], final boolean select)
  {
    Toolbox.invokeAndWait(new Runnable()
    {
      public void run()
      {
        ListSelectionModel selector = table.getSelectionModel();
        int selectedRows[] = table.getSelectedRows();

        if (events != null)
        {
          for (int i = 0; i < events.length; i++)
          {
            eventList.add(events[i]);
          }

          // revalidate the table to ensure selections are displayed correctly
          table.revalidate();

          // batch the selection changes
          selector.setValueIsAdjusting(true);

          // clear the selection
          selector.clearSelection();

          // add the new selection range
          if (select)
          {
            selector.addSelectionInterval(0, events.length - 1);
          }

          // restore the selection range
          for (int i = 0; i < selectedRows.length; i++)
          {
            selector.addSelectionInterval((selectedRows[i] + events.length), (selectedRows[i] + events.length));
          }

          // end the batch of selection changes
          selector.setValueIsAdjusting(false);
        }
      }
    });
  }


  protected void removeEvent(FileEvent event)
  {
    if (event != null)
    {
      removeEvents(new FileEvent[]{event});
    }
  }


  protected void removeEvents(FileEvent events[])
  {
    // retrieve message lists
    NodeEvent nodeEvents[] = getPeerMenuAPI().getHandlerEvents(getNodeUID(), TransferNode.class);
    ArrayList found = new ArrayList();

    // find messages
    for (int i = 0; i < events.length; i++)
    {
      NodeEvent match = null;

      for (int j = 0; j < nodeEvents.length; j++)
      {
        // retrieve the file wrapper
        TransferWrapper wrapper = (TransferWrapper)nodeEvents[j].getData();

        // track node events matching the specified file
        if (Toolbox.filenameEquals(wrapper.filename, events[i].getFilename()))
        {
          match = nodeEvents[j];

          break;
        }
      }

      // add matching event
      if (match != null)
      {
        found.add(match);
      }
    }

    // convert array list
    NodeEvent matches[] = new NodeEvent[found.size()];

    for (int i = 0; i < matches.length; i++)
    {
      matches[i] = (NodeEvent)found.get(i);
    }

    // remove the events
    getPeerMenuAPI().removeEvent(matches);
  }


  protected void applyToEvents(FileEvent events[], boolean resume, boolean deactivate, boolean fitToParent)
  {
    // validate parameters
    if (events == null)
    {
      return;
    }

    if (events.length == 0)
    {
      return;
    }

    // remove the message events of received transfers
    if (!events[0].isSender())
    {
      removeEvents(events);
    }

    // suspend status display updates
    setUpdating(true);

    // process the events
    for (int i = 0; i < events.length; i++)
    {
      // process the event
      processEvent(events[i], resume, deactivate, fitToParent, false);
    }

    // remove inactive events
    eventList.removeInactive();

    // repaint the window
    table.revalidate();
    table.repaint();

    // resume status display updates
    setUpdating(false);
  }


  protected void applyToEvent(FileEvent receivedEvent, boolean resume, boolean deactivate, boolean fitToParent)
  {
    // validate parameters
    if (receivedEvent == null)
    {
      return;
    }

    // remove the message event of a received transfer
    if (!receivedEvent.isSender())
    {
      removeEvent(receivedEvent);
    }

    // process the event
    processEvent(receivedEvent, resume, deactivate, fitToParent, true);
  }


  private void processEvent(FileEvent event, boolean resume, boolean deactivate, boolean fitToParent, boolean doRepaints)
  {
    // validate the event
    if (event != null)
    {
      // decide whether the event is to be removed from the list
      boolean remove = resume;

      if (deactivate)
      {
        event.setStatus(3);
      }

      // hand the event to the scheduler
      scheduler.submitEvent(event, true);

      if (event.getAbsoluteStatus() == 14)
      {
        event.setStatus(2);
        event.setDetailStatus(10);
      }

      if ((event.getAbsoluteStatus() == 1) && (!resume))
      {
        event.setDetailStatus(3);
      }

      else if ((event.getAbsoluteStatus() == 2) && (!resume))
      {
        remove = true;
      }

      // remove the event if requested
      if (remove)
      {
        if (fitToParent)
        {
          eventList.remove(event, doRepaints);
        }

        else
        {
          event.setStatus(3);
          event.setDetailStatus(10);
        }
      }

      if (doRepaints)
      {
        // repaint the window
        table.revalidate();

        if (!remove)
        {
          table.repaint();
        }
      }

      // detach file events when receiving transfers
      if (!event.isSender())
      {
        FileMonitorRegistry.unregisterFile(resolveLocalPath(event, getPeerNode()));
      }
    }
  }
}
