/*
 * Shows the file transfer queue in a skinned table and keeps it in step with the transfer
 * controller. When the skin is a LiveClientSkin, the constructor wires a TransferTableModel and a
 * FileTableController to the skin's queue table, finds the enclosing scroll pane and installs
 * selection, header-sort, mouse and activity listeners. Callers add, update, remove, reorder and
 * filter rows by transfer id, and read selections back as arrays of ids. User actions go back to
 * the controller as commands: 37 on a selection change, 84 on a press and 35 with a queue menu. An
 * ActivityMonitor records recent input so that scrollToRow leaves the view alone while the user is
 * scrolling, and dispose undoes the wiring once.
 */
package qnext.external.services.file.client.gui;

import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

import qnext.external.services.util.log.Logger;
import qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileTableRow;
import qnext.external.services.common.gui.table.TableSelection;
import qnext.external.services.file.client.gui.live.LiveClientSkin;
import qnext.external.services.file.client.gui.live.LiveClientSkinBase;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.client.logic.LongList;
import qnext.external.services.file.client.logic.transferqueue.KFSGuiTransferInfo;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.browse.FileModelCallbacks;
import qnext.external.services.file.common.gui.queuemenu.QueueMenu;
import qnext.external.services.common.gui.table.renderer.FileCellRenderer;
import qnext.external.services.file.common.gui.tableview.FileTableController;
import qnext.external.services.file.common.gui.tableview.HeaderMouseHandler;
import qnext.external.services.file.common.gui.tableview.TransferTableModel;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.path.KPath;

public class FileTablePanel
  implements Disposable
{
  private TransferController controller;
  protected InstanceTable table;
  JPanel cornerPanel;
  public static final int ORDER_ASCENDING = 0;
  public static final int ORDER_DESCENDING = 1;
  private LiveClientSkinBase skin;
  private FileTableController transferHandler = null;
  private TransferTableModel tableModel = null;
  public InstanceScrollPane scrollPane = null;
  private HeaderMouseHandler headerListener;
  /**
   * While true, addTransfer drops new rows; clearAll sets it, and only setPaused(false) clears it.
   */
  private boolean paused = false;
  /**
   * 0 until dispose runs, then 1; this stops a second dispose and stops selection events from
   * reaching the controller.
   */
  private int disposed = 0;
  private MouseAdapter mouseHandler;
  private Container viewport;
  private ListSelectionListener selectionListener;
  private TableSelection headerRenderer;
  private FileCellRenderer cellRenderer;
  private ActivityMonitor activityMonitor;
  private static final long ACTIVITY_TIMEOUT_MS = 15000L;

  public FileTablePanel(ClientCommand clientCommand, LiveClientSkinBase skin, TransferController c)
  {
    this.skin = skin;

    // With any other skin, only the skin field is set, and the table, model, handlers and scroll
    // pane stay null.
    if ((skin instanceof LiveClientSkin))
    {
      controller = c;
      table = skin.getQueueTable();
      transferHandler = new FileTableController(skin, clientCommand, table);
      tableModel = new TransferTableModel(skin.getSkinApi());
      tableModel.applySkin(skin.getContext());
      tableModel.setTransferService(c);
      table.setModel(tableModel);
      tableModel.attachTable(table);
      // The scroll pane is found by walking up from the table: its parent must be a JViewport
      // whose parent is an InstanceScrollPane, otherwise scrollPane stays null.
      viewport = table.getParent();
      if ((null != viewport) && ((viewport instanceof JViewport)))
      {
        Container parent = ((JViewport)viewport).getParent();
        if ((null != parent) && ((parent instanceof InstanceScrollPane)))
          scrollPane = ((InstanceScrollPane)parent);
      }
      setupListeners();
      cornerPanel = new JPanel();
      setupCorner();
      // The same transfer handler is given to the table and the scroll pane, so drops onto the
      // scroll pane outside the rows reach it too.
      table.setTransferHandler(transferHandler.getTransferHandler());
      scrollPane.setTransferHandler(transferHandler.getTransferHandler());
    }
  }

  private void setupCorner() {
    installCorner();
  }

  private void setupListeners()
  {
    // Selection changes become command 37 for the controller only while the panel is not disposed.
    selectionListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (0 == FileTablePanel.this.disposed)
          controller.handleCommand(37, null);
      }
    };
    table.getSelectionModel().addListSelectionListener(selectionListener);

    headerRenderer = new TableSelection(skin.getContext());
    JTableHeader header = table.getTableHeader();
    // Header clicks count as user activity. A left click sorts only if handleSortClick accepts it,
    // and then by the column under the pointer.
    headerListener = new HeaderMouseHandler(header, headerRenderer)
    {
      public void mouseClicked(MouseEvent e) {
        activityMonitor.markActive();
        if (e.getButton() == 1) {
          if (!handleSortClick(e))
            return;
          int column = columnAt(e);
          tableModel.sortByColumn(column);
        }
      }
    };
    header.addMouseListener(headerListener);
    header.setDefaultRenderer(headerRenderer);

    // Column 0 gets alignment 2 and columns 2 to 5 get 4; column 1 keeps the renderer's default.
    headerRenderer.setHeaderAlignment(0, 2);

    headerRenderer.setHeaderAlignment(2, 4);
    headerRenderer.setHeaderAlignment(3, 4);
    headerRenderer.setHeaderAlignment(4, 4);
    headerRenderer.setHeaderAlignment(5, 4);

    // One adapter serves both the table and its viewport. A press on the viewport itself, the area
    // without rows, first clears the transfer handler's selection. Popup triggers are checked on
    // both press and release because Swing reports them on press on some platforms and on release
    // on others.
    mouseHandler = new MouseAdapter()
    {
      public void mousePressed(MouseEvent e) {
        if (e.getSource() == FileTablePanel.this.viewport)
          FileTablePanel.this.resetTransferState();
        FileTablePanel.this.handlePress(e);
      }
      public void mouseReleased(MouseEvent e) {
        FileTablePanel.this.handlePopupTrigger(e);
      }
    };
    table.addMouseListener(mouseHandler);
    viewport.addMouseListener(mouseHandler);

    cellRenderer = new FileCellRenderer(skin.getSkinApi().getUtility(), 4);
    table.setDefaultRenderer(Object.class, cellRenderer);

    // The activity monitor exists only when a scroll pane with a vertical scroll bar was found,
    // and only the scroll pane gets the wheel listener.
    if (null != scrollPane) {
      JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
      if (null == scrollBar)
        return;
      activityMonitor = new ActivityMonitor(15000L);
      activityMonitor.attach(scrollPane, true);
      activityMonitor.attach(table, false);
      activityMonitor.attach(scrollBar, false);
    }
  }

  private void handlePopupTrigger(MouseEvent e) {
    if (e.isPopupTrigger())
      showPopup(e.getX(), e.getY());
  }

  /**
   * Command 84 goes out on every press. A non-left press on an unselected row makes that row the
   * only selection, so the popup acts on the row under the pointer; a row already in a multi-row
   * selection keeps the whole selection.
   */
  private void handlePress(MouseEvent e) {
    controller.handleCommand(84, null);

    if (e.getButton() != 1) {
      int clickedRow = table.rowAtPoint(e.getPoint());
      if (clickedRow > -1) {
        if (!isRowSelected(clickedRow)) {
          table.changeSelection(clickedRow, 0, false, false);
        }
      }
    }

    handlePopupTrigger(e);
  }

  public ClientCommand getController()
  {
    return controller;
  }

  public void resetSort() {
    headerListener.resetSelection();
  }

  public boolean isEmpty()
  {
    return tableModel.getRowCount() == 0;
  }

  public boolean hasSelection()
  {
    return table.getSelectedRowCount() > 0;
  }

  /**
   * Also true for an empty table, where both counts are 0.
   */
  public boolean isAllSelected()
  {
    return table.getSelectedRowCount() == tableModel.getRowCount();
  }

  public synchronized void addTransfer(KFSGuiTransferInfo t)
  {
    if (false == paused) {
      tableModel.addTransfer(t);
    }
  }

  public void updateTransfer(KFSGuiTransferInfo t) {
    // Progress arrives as a percentage and is passed on as a fraction; for example, 45 becomes
    // 0.45.
    tableModel.updateTransferState(t.getID(), t.getProgress() / 100.0D, t.getState(), t.getSpeedKBps());
  }

  /**
   * Replaces all rows through whatever model the table currently holds.
   */
  public void setRowData(Vector rows) {
    ((TransferTableModel)table.getModel()).setRows(rows);
  }

  public Long[] getSortedSelectedIds(boolean isDescending)
  {
    return collectSelectedIds(true, isDescending);
  }

  public Long[] getSelectedIds()
  {
    return collectSelectedIds(false, false);
  }

  /**
   * Returns a path only when exactly one row is selected and the model has a row for it; otherwise
   * returns null.
   */
  public KPath getSelectedPath()
  {
    KPath result = null;
    int[] items = getSelectedRows();
    if (items.length == 1) {
      FileTableRow first = tableModel.getRow(items[0]);
      if (null != first) {
        String itemPath = first.getFilePath().getContent();
        result = new KPath(itemPath);
      }
    }
    return result;
  }

  public FileTableRow getItem(int index) {
    return tableModel.getRow(index);
  }

  public Long[] getAllIds()
  {
    // Counts non-null rows first so the array has no empty slots.
    int validCount = 0;
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      if (null != tableModel.getRow(i))
      {
        validCount++;
      }
    }
    // The array holds one slot per non-null row and is filled in row order.
    Long[] ids = new Long[validCount];

    int index = 0;
    for (int i = 0; i < tableModel.getRowCount() && index < validCount; i++) {
      FileTableRow item = tableModel.getRow(i);
      if (null != item) {
        ids[index] = new Long(item.getTransferId());
        index++;
      }
    }
    return ids;
  }

  /**
   * Pauses first so that addTransfer calls arriving afterwards are dropped, then clears the
   * transfer handler's selection and removes every row.
   */
  public synchronized void clearAll() {
    setPaused(true);
    transferHandler.clearSelection();
    if (tableModel.getRowCount() <= 0) {
      return;
    }
    tableModel.removeRows(0, tableModel.getRowCount());
  }

  public void setPaused(boolean newState)
  {
    paused = newState;
  }

  /**
   * Keeps only rows whose transfer id is in exceptions and removes the rest; an empty list removes
   * every row. The index advances only past a kept row, because removing a row shifts the next row
   * into the same index. For example, with ids 7, 8, 9 and exceptions {8}: 7 is removed at index
   * 0, 8 is kept and the index moves to 1, 9 is removed there, and one row remains.
   */
  public synchronized void filterTransfers(LongList exceptions) {
    transferHandler.clearSelection();
    if (tableModel.getRowCount() <= 0)
      return;
    int i;
    if (exceptions.size() > 0) {
      i = 0;
      do {
        long id = getItem(i).getTransferId();
        if (exceptions.contains(new Long(id))) {
          i++;
        }
        else {
          tableModel.removeById(id);
        }
      } while (i < tableModel.getRowCount());
    }
    else {
      tableModel.removeRows(0, tableModel.getRowCount());
    }
  }

  public synchronized void removeTransfer(Long id)
  {
    // Ids not found in the model are ignored.
    int row = tableModel.indexOfId(id);
    if (row >= 0)
      tableModel.removeRow(row);
  }

  public void setTransfers(KFSGuiTransferInfo[] info) {
    tableModel.updateTransfers(info);
  }

  public void focusTable() {
    table.requestFocusInWindow();
  }

  public boolean isRowSelected(int row) {
    int[] selection = table.getSelectedRows();
    for (int i = 0; i < selection.length; i++) {
      if (row == selection[i]) {
        return true;
      }
    }
    return false;
  }

  public int[] getSelectedRows()
  {
    return table.getSelectedRows();
  }

  public int getSelectedRowCount()
  {
    return table.getSelectedRowCount();
  }

  public int getRowCount() {
    return table.getRowCount();
  }

  /**
   * Puts the panel in the scroll pane's upper-right corner beside the header and gives it the
   * header's colours; exceptions are printed, not thrown.
   */
  public void installCorner()
  {
    try
    {
      scrollPane.setCorner("UPPER_RIGHT_CORNER", cornerPanel);

      cornerPanel.setBackground(table.getTableHeader().getBackground());

      cornerPanel.setForeground(table.getTableHeader().getForeground());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void resetTransferState()
  {
    transferHandler.clearSelection();
  }

  /**
   * Runs only once, and later calls do nothing. Listeners are removed before the renderers, model
   * and table are released and disposed.
   */
  public void dispose() {
    if (disposed == 0) {
      disposed = 1;
      table.removeMouseListener(mouseHandler);
      viewport.removeMouseListener(mouseHandler);
      if ((null != activityMonitor) && (null != scrollPane)) {
        JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
        if (null != scrollBar) {
          activityMonitor.detach(scrollPane, true);
          activityMonitor.detach(table, true);
          activityMonitor.detach(scrollBar, false);
        }
      }
      table.getSelectionModel().removeListSelectionListener(selectionListener);
      cellRenderer = null;
      table.setDefaultRenderer(Object.class, null);
      tableModel.detachTable(table);
      JTableHeader header = table.getTableHeader();
      header.removeMouseListener(headerListener);
      headerListener = null;
      headerRenderer.release();
      headerRenderer = null;
      header.setDefaultRenderer(null);
      tableModel.release();
      table.removeAll();

      CollectionUtil.dispose(transferHandler);
      CollectionUtil.dispose(tableModel);
      CollectionUtil.dispose(table);
    }
  }

  /**
   * Ids are processed in the order given, and each move uses the row the id occupies at that
   * moment. A row that is not already last moves down one, and its selection moves with it.
   */
  public synchronized void moveDown(Long[] ids)
  {
    for (int i = 0; i < ids.length; i++) {
      Long key = ids[i];
      int row = tableModel.indexOfId(key);
      if ((row >= 0) && (row < tableModel.getRowCount() - 1)) {
        tableModel.moveDown(row);
        table.removeRowSelectionInterval(row, row);
        table.addRowSelectionInterval(row + 1, row + 1);
      }
    }
  }

  /**
   * A row other than the first moves up one and takes its selection with it; ids are processed in
   * the order given.
   */
  public synchronized void moveUp(Long[] ids) {
    for (int i = 0; i < ids.length; i++) {
      Long key = ids[i];
      int row = tableModel.indexOfId(key);
      if (row > 0) {
        tableModel.moveUp(row);
        table.removeRowSelectionInterval(row, row);
        table.addRowSelectionInterval(row - 1, row - 1);
      }
    }
  }

  public void selectAll() {
    table.selectAll();
  }

  /**
   * Sorting puts rows in ascending order, and when descending is false the array is then reversed;
   * for example, selected rows {5, 1, 3} become {1, 3, 5} and then {5, 3, 1}. One pass counts the
   * rows for which the model returns non-null so the array has no empty slots, and a second pass
   * fills it in the same order. A null row is logged only when DebugFlags.buildFlag is set.
   */
  private Long[] collectSelectedIds(boolean sort, boolean descending) {
    int[] rows = getSelectedRows();
    if (null == rows) {
      return null;
    }

    if (sort) {
      Arrays.sort(rows);

      if (!descending) {
        for (int i = 0; i < rows.length / 2; i++) {
          int temp = rows[i];
          rows[i] = rows[(rows.length - i - 1)];
          rows[(rows.length - i - 1)] = temp;
        }
      }
    }

    int validCount = 0;
    for (int i = 0; i < rows.length; i++) {
      if (null != tableModel.getRow(rows[i]))
        validCount++;
    }
    Long[] ids = new Long[validCount];

    int index = 0;
    for (int i = 0; i < rows.length; i++) {
      FileTableRow item = tableModel.getRow(rows[i]);
      if ((null == item) && 
        (DebugFlags.buildFlag)) {
        Logger.log("Item from model is null!", Logger.LogLevel.WARNING, true);
      }

      if (null != item) {
        ids[index] = new Long(item.getTransferId());
        index++;
      }
    }
    return ids;
  }

  private void showPopup(int MouseX, int MouseY) {
    // The menu is built for the table at the pointer position and handed to the controller as
    // command 35.
    Object menu = QueueMenu.newItem(table, MouseX, MouseY);
    controller.handleCommand(35, menu);
  }

  public void setTransferTargets(FileModelCallbacks primary, FileModelCallbacks secondary) {
    transferHandler.setSelectionStates(primary, secondary);
  }

  /**
   * Lets the next scrollToRow proceed at once unless a mouse button is held.
   */
  public void resetActivity() {
    if (null != activityMonitor) {
      activityMonitor.resetActivity();
    }
  }

  /**
   * Sets the scroll value to the row's top edge, found as row times the row height; for example,
   * row 10 at 16 pixels gives 160. Nothing happens while the scroll bar is not displayable or the
   * user was active recently. If the row found at that height differs from the requested row, this
   * is logged, but the scroll still happens.
   */
  public final void scrollToRow(int row)
  {
    JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
    if ((null == scrollBar) || (true != scrollBar.isDisplayable())) {
      return;
    }
    if (activityMonitor.isActive()) {
      return;
    }
    int rowY = row * table.getRowHeight();
    int rowAt = table.rowAtPoint(new Point(0, rowY));

    if (row != rowAt) {
      Logger.log("Invalid row calc: " + row + "/" + rowAt, Logger.LogLevel.ERROR, true);
    }

    scrollBar.setValue(rowY);
  }

  // Records recent user interaction; scrollToRow does nothing while it is active.
  private static class ActivityMonitor extends MouseAdapter
    implements MouseWheelListener, MouseMotionListener, KeyListener, ActionListener, AdjustmentListener
  {
    /**
     * Time after the last marked input during which the user counts as active; the panel uses
     * 15000 ms.
     */
    private final long timeoutMs;
    /**
     * resetActivity sets this to 0, which puts the last activity far enough back that only a held
     * button keeps isActive true.
     */
    private long lastActivity;
    private boolean pressed = false;

    public ActivityMonitor(long timeoutMS) {
      timeoutMs = timeoutMS;
    }

    /**
     * Active while less than timeoutMs has passed since the last marked input, or while a mouse
     * button pressed on a watched component is still down.
     */
    public boolean isActive() {
      return (System.currentTimeMillis() - lastActivity < timeoutMs) || (pressed);
    }

    public void resetActivity() {
      lastActivity = 0L;
    }

    private void markActive() {
      lastActivity = System.currentTimeMillis();
    }

    /**
     * Adds this monitor as mouse, motion and key listener, and as wheel listener only when
     * wheelOnly is true. For a scroll bar it also listens to value adjustments and to every
     * JButton child component.
     */
    final void attach(JComponent component, boolean wheelOnly) {
      component.addMouseListener(this);
      component.addMouseMotionListener(this);
      if (wheelOnly) {
        component.addMouseWheelListener(this);
      }
      component.addKeyListener(this);
      if ((component instanceof JScrollBar)) {
        ((JScrollBar)component).addAdjustmentListener(this);
        Component[] kids = component.getComponents();
        for (int i = 0; i < kids.length; i++)
          if ((kids[i] instanceof JButton))
            ((JButton)kids[i]).addActionListener(this);
      }
    }

    /**
     * Reverses attach; AWT ignores the removal of a listener that was never added.
     */
    final void detach(JComponent component, boolean wheelOnly) {
      component.removeMouseListener(this);
      component.removeMouseMotionListener(this);
      if (wheelOnly) {
        component.removeMouseWheelListener(this);
      }
      component.removeKeyListener(this);
      if ((component instanceof JScrollBar)) {
        ((JScrollBar)component).removeAdjustmentListener(this);
        Component[] kids = component.getComponents();
        for (int i = 0; i < kids.length; i++)
          if ((kids[i] instanceof JButton))
            ((JButton)kids[i]).removeActionListener(this);
      }
    }

    public void mousePressed(MouseEvent e)
    {
      pressed = true; markActive();
    }

    public void mouseReleased(MouseEvent e) {
      pressed = false; markActive();
    }

    public void keyPressed(KeyEvent e) {
      markActive();
    }

    public void keyReleased(KeyEvent e) { markActive(); } 
    /**
     * Typed keys and plain mouse moves are not counted, while presses, releases, drags, wheel
     * turns and button actions are.
     */
    public void keyTyped(KeyEvent e) {
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
      markActive();
    }
    public void mouseDragged(MouseEvent e) {
      markActive();
    }
    public void mouseMoved(MouseEvent e) {
    }
    public void actionPerformed(ActionEvent e) {
      markActive();
    }
    public void adjustmentValueChanged(AdjustmentEvent e) {
      // A scroll bar value change counts only once it has settled and only while a mouse button is
      // held, so scrolling done by scrollToRow does not mark activity.
      if ((false == e.getValueIsAdjusting()) && (pressed))
        markActive();
    }
  }
}
