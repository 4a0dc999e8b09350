/*
 * Builds a file-browsing panel whose list view and details table share one FileListModel; only one
 * of the two views is visible at a time, and selection is read from whichever is shown. The
 * look-in and filter combos feed refresh(), which reloads the model. FileChooserHandler routes
 * events from the views, the name field, the skin actions and the view menu, and ends with
 * fireSelectionChangeEvent or fireConfirmationEvent. The flags bitmask holds four switches:
 * hiding, dirty (name field typed since the last selection), refresh and drag. refresh() does
 * nothing until setRefreshEnabled(true) is called. Renames use an overlay text field in list view
 * and a cell editor in the table.
 */
package com.zalrelix.common.dialog.choosers.file;

import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.BasicDragGestureRecognizer;
import com.zalrelix.common.dialog.util.DefaultExtensionFileFilter;
import com.zalrelix.common.dialog.util.FileInfo;
import com.zalrelix.common.dialog.util.FileNameListParser;
import com.zalrelix.common.dialog.util.FileTransferHandler;
import com.zalrelix.common.dialog.util.FileUtils;
import com.zalrelix.common.dialog.util.LookInComboBox;
import com.zalrelix.common.dialog.util.PathUtils;
import com.zalrelix.common.dialog.util.RegularExpressionFileFilter;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import qnext.services.api.SkinAPI;

/**
 * A file chooser panel. It provides the file chooser layout
 * and controls the file system browsing.
 */
public class FileChooser extends BasicChooser {
   /**
    * The frame resource and panel id are passed to loadFrame and findComponent; the menu id
    * prefixes the resource names of the two view menu items.
    */
   private static final String panelFile = "file_chooser_panel.xml";
   private static final String panelId = "IDF_FILE_CHOOSER_PANEL";
   private static final String menuId = "IDM_FILE_CHOOSER_MENU";
   /*
    * Controls
    */
   protected final InstanceToolIcon newFolderBtn;
   protected final InstanceToolIcon deleteBtn;
   protected final InstanceToolIcon renameBtn;
   protected final InstanceToolIcon parentFolderBtn;
   protected final InstanceComboBox filterCombo;
   protected final LookInComboBox lookIn;
   protected final InstanceTextField fileNameField;
   protected final InstanceList fileList;
   protected final InstanceTable fileTable;
   protected final SkinPopupMenu viewMenu;
   protected final InstanceMenuItem listViewItem;
   protected final InstanceMenuItem detailsViewItem;
   /*
    * Listeners
    */
   private final FileChooserHandler selectionListener = new FileChooserHandler();
   /*
    * Misc
    */
   private static final int hidingFlag = 1 << 0;
   /**
    * Set by any edit of the name field and cleared by a selection change, Enter or a double click;
    * while set, getSelectedFile(s) parse the typed text instead of reading the view selection.
    */
   private static final int dirtyFlag = 1 << 1;
   private static final int refreshFlag = 1 << 2;
   private static final int dragFlag = 1 << 3;
   /**
    * Starts with only the drag bit set, so hiding is off and refresh() returns early until
    * setRefreshEnabled(true) is called.
    */
   private int flags = dragFlag;
   /*
    * Rename controls
    */
   private final InstanceTextField templateField;
   /**
    * Table-view rename editor; its editedItem and textField are read directly when a table edit is
    * committed.
    */
   private final FileNameCellEditor cellEditor;
   /**
    * Non-null exactly while the list-view rename overlay is open; isListEditing() is defined by
    * this field.
    */
   private FileInfo editedItem;
   /*
    * File model
    */
   private final FileListModel fileModel;

   /**
    * Commits any rename in progress before moving, so the edit is applied in the folder that holds
    * the item; this method only updates the look-in combo and does not call refresh() itself.
    */
   private void goToParentFolder() {
      commitEdit();
      focusedComponent().requestFocus();
      setLocation(PathUtils.getParentFolder(getLocation()));
   }

   /**
    * Example: with three files selected, if two deletions succeed, the error dialog lists all
    * three names and refresh() still runs because deleted is 2.
    */
   private void deleteSelectedFiles() {
      commitEdit();
      focusedComponent().requestFocus();
      File[] selectedFiles = getSelectedFiles();
      // Null when nothing is selected and the name field yields no names.
      if (selectedFiles == null) { return; }
      // confirm file deletion
      CommonDialog dialog = CommonDialog
            .createConfirmDeleteDialog(skinAPI, panel, null, FileChooser.fileNames(selectedFiles));
      dialog.show(1);
      // Files are deleted only when the dialog result equals -2; any other result returns without
      // touching the files.
      if (-2 != dialog.getResult()) { return; }
      // perform deletion
      int deleted = 0;
      for (int i = 0; i < selectedFiles.length; ++i) {
         if (FileUtils.delete(selectedFiles[i])) {
            ++deleted;
         }
      }
      // handle error
      if (deleted != selectedFiles.length) {
         dialog = CommonDialog.createErrorCannotDeleteFileDialog(skinAPI, panel, null,
               FileChooser.fileNames(selectedFiles));
         dialog.show(1);
      }
      // perform refresh (if need)
      if (deleted > 0) {
         refresh();
      }
   }

   /**
    * Constructs a new File Chooser dialog that can be used to select files.
    */
   public FileChooser(SkinAPI aSkinAPI, JPanel parentPanel) {
      // setFileHidingEnabled runs before fileModel is assigned, which works only because its
      // refresh() call returns early while the refresh flag is still clear.
      super(aSkinAPI, parentPanel);
      // General setup
      setFileHidingEnabled(!FileUtils.getShowHiddenFiles());
      fileModel = new FileListModel(aSkinAPI);
      // Panel setup
      loadFrame(panelId, panelFile, selectionListener);
      // Fetch controls
      parentFolderBtn = (InstanceToolIcon) findComponent(panelId, "Button.ParentFolder");
      newFolderBtn = (InstanceToolIcon) findComponent(panelId, "Button.NewFolder");
      deleteBtn = (InstanceToolIcon) findComponent(panelId, "Button.Delete");
      renameBtn = (InstanceToolIcon) findComponent(panelId, "Button.Rename");
      fileNameField = (InstanceTextField) findComponent(panelId, "TextField.Selection");
      // Any change to the name field's text marks the state dirty through the handler's document
      // callbacks.
      fileNameField.getDocument().addDocumentListener(selectionListener);
      fileNameField.addKeyListener(selectionListener);
      fileNameField.requestFocus();
      filterCombo = (InstanceComboBox) findComponent(panelId, "ComboBox.Filter");
      filterCombo.addItemListener(selectionListener);
      InstanceComboBox lookInCombo = (InstanceComboBox) findComponent(panelId, "ComboBox.LookIn");
      lookIn = new LookInComboBox(lookInCombo);
      lookIn.setItemListener(selectionListener);
      fileList = (InstanceList) findComponent(panelId, "List.Files");
      fileList.setModel(fileModel);
      // With VERTICAL_WRAP and a visible row count of 0, the list fills the available height and
      // wraps entries into more columns.
      fileList.setLayoutOrientation(JList.VERTICAL_WRAP);
      fileList.setVisibleRowCount(0);
      fileList.addKeyListener(selectionListener);
      fileTable = (InstanceTable) findComponent(panelId, "Table.Files");
      fileTable.setModel(fileModel);
      fileTable.setIntercellSpacing(new Dimension(0, 0));
      fileTable.setShowGrid(false);
      // The table takes the list's traversal keys so that Tab moves focus out of the table the
      // same way it does in list view, instead of moving between cells.
      fileTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
            fileList.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
      fileTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
            fileList.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
      fileTable.setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS,
            fileList.getFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS));
      fileTable.setFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS,
            fileList.getFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS));
      // Bound at ancestor level so Enter and Escape still reach these actions while the rename
      // text field inside the table has focus.
      fileTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "press ENTER");
      fileTable.getActionMap().put("press ENTER", new CommitEditAction());
      fileTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "press ESCAPE");
      fileTable.getActionMap().put("press ESCAPE", new CancelEditAction());
      // select all files
      AbstractAction actionAll = new AbstractAction() {
         // Selects only the rows from getFirstFileIndex to the end. For example, with a first file
         // index of 2 and 10 rows, rows 2 to 9 are selected. Nothing happens in single-selection
         // mode or when the first file index is past the last row.
         public void actionPerformed(ActionEvent e) {
            if (isMultiSelectionEnabled()) {
               int minIndex = fileModel.getFirstFileIndex();
               int maxIndex = fileModel.getSize() - 1;
               if (minIndex <= maxIndex) {
                  selectionModel().setSelectionInterval(minIndex, maxIndex);
               }
            }
         }
      };
      fileTable.getActionMap().put("selectAll", actionAll);
      fileList.getActionMap().put("selectAll", actionAll);
      //
      FileCellRenderer fileRenderer = new FileCellRenderer(fileList.getCellRenderer(),
            fileTable.getCellRenderer(0, 0));
      fileList.setCellRenderer(fileRenderer);
      fileTable.setDefaultRenderer(FileInfo.class, fileRenderer);
      fileTable.setDefaultRenderer(Long.class, fileRenderer);
      fileTable.setDefaultRenderer(String.class, fileRenderer);
      fileTable.setDefaultRenderer(Date.class, fileRenderer);
      final TableCellRenderer headerRenderer = fileTable.getTableHeader().getDefaultRenderer();
      fileTable.getTableHeader().setDefaultRenderer(new TableCellRenderer() {
         private boolean firstTime = true;

         public Component getTableCellRendererComponent(JTable table,
                                                        Object value,
                                                        boolean isSelected,
                                                        boolean hasFocus,
                                                        int row,
                                                        int column) {
            // Delegates to the original header renderer. A 3-pixel right inset is added to the
            // label's border on the first call only; column 1 is right-aligned and all other
            // columns are left-aligned.
            JLabel header = (JLabel) headerRenderer.getTableCellRendererComponent(
                  table, value, isSelected, hasFocus, row, column);
            if (firstTime) {
               header.setBorder(new CompoundBorder(header.getBorder(),
                     new EmptyBorder(0, 0, 0, 3)));
               firstTime = false;
            }
            if (column == 1) {
               header.setHorizontalAlignment(JLabel.RIGHT);
            } else {
               header.setHorizontalAlignment(JLabel.LEFT);
            }
            return header;
         }
      });
      //
      cellEditor = new FileNameCellEditor(fileTable, aSkinAPI);
      // Losing focus from the table editor reaches focusLost, which commits the rename.
      cellEditor.textField.addFocusListener(selectionListener);
      fileTable.setDefaultEditor(FileInfo.class, cellEditor);
      // Rename controls
      templateField = aSkinAPI.getUtility().createTemplateTextField();
      templateField.addKeyListener(selectionListener);
      templateField.addFocusListener(selectionListener);
      // Control boxes setup
      fileList.getParent().getParent().setVisible(false);
      setListView(true);
      fileTable.addKeyListener(selectionListener);
      FileTransferHandler transferHandler = new FileTransferHandler(
            Integer.MIN_VALUE, 1) {
         // Drag export uses the same source as getSelectedFiles, so a dirty name field makes the
         // drag carry the typed files.
         protected File[] getExportedFiles(JComponent source) {
            return getSelectedFiles();
         }
      };
      fileTable.setTransferHandler(transferHandler);
      fileList.setTransferHandler(transferHandler);
      BasicDragGestureRecognizer dragHelper = new BasicDragGestureRecognizer() {
         protected boolean isDragPossible(MouseEvent e) {
            // Drag starts only when enabled. In the table, any cell hit allows it. In the list,
            // the point must also lie inside the cell bounds, because locationToIndex returns the
            // nearest index even for empty space.
            if (super.isDragPossible(e) && isDragEnabled()) {
               if (focusedComponent() != fileList) {
                  int row = fileTable.rowAtPoint(e.getPoint());
                  int column = fileTable.columnAtPoint(e.getPoint());
                  return row != -1 && column != -1;
               } else {
                  int hit = fileList.locationToIndex(e.getPoint());
                  if (hit != -1) {
                     Rectangle bounds = fileList.getCellBounds(hit, hit);
                     if ((bounds != null) && bounds.contains(e.getPoint())) {
                        return true;
                     }
                  }
               }
            }
            return false;
         }
      };
      //
      MouseMotionListener[] listeners = fileList.getMouseMotionListeners();
      for (int i = 0; i < listeners.length; i++) {
         fileList.removeMouseMotionListener(listeners[i]);
      }
      fileList.addMouseMotionListener(dragHelper);
      for (int i = 0; i < listeners.length; i++) {
         fileList.addMouseMotionListener(listeners[i]);
      }
      listeners = fileTable.getMouseMotionListeners();
      for (int i = 0; i < listeners.length; i++) {
         fileTable.removeMouseMotionListener(listeners[i]);
      }
      fileTable.addMouseMotionListener(dragHelper);
      for (int i = 0; i < listeners.length; i++) {
         fileTable.addMouseMotionListener(listeners[i]);
      }
      //
      MouseAdapter changeListener = new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            commitEdit();
         }
      };
      //
      MouseListener[] mouseListeners = fileList.getMouseListeners();
      for (int i = 0; i < mouseListeners.length; i++) {
         fileList.removeMouseListener(mouseListeners[i]);
      }
      fileList.addMouseListener(changeListener);
      for (int i = 0; i < mouseListeners.length; i++) {
         fileList.addMouseListener(mouseListeners[i]);
      }
      mouseListeners = fileTable.getMouseListeners();
      for (int i = 0; i < mouseListeners.length; i++) {
         fileTable.removeMouseListener(mouseListeners[i]);
      }
      fileTable.addMouseListener(changeListener);
      for (int i = 0; i < mouseListeners.length; i++) {
         fileTable.addMouseListener(mouseListeners[i]);
      }
      fileList.addMouseListener(selectionListener);
      fileTable.addMouseListener(selectionListener);
      //
      fileList.addMouseListener(dragHelper);
      fileTable.addMouseListener(dragHelper);
      // Initialize view menu
      SkinMenu menuBuilder = aSkinAPI.getUtility().getSkinMenu();
      viewMenu = new SkinPopupMenu();
      menuBuilder.initializePopup(viewMenu);
      listViewItem = menuBuilder.constructMenuItem(menuId + ".MenuItem.ListView", null, null, viewMenu, 0);
      detailsViewItem = menuBuilder.constructMenuItem(menuId + ".MenuItem.DetailsView", null, null, viewMenu, 0);
      viewMenu.add(listViewItem);
      viewMenu.add(detailsViewItem);
      listViewItem.addActionListener(selectionListener);
      detailsViewItem.addActionListener(selectionListener);
   }

   /**
    * Constructs a new File Chooser dialog under the specified
    * directory and with the specified file filter.
    */
   public FileChooser(SkinAPI aSkinAPI,
                      JPanel parentPanel,
                      File currentDirectory,
                      boolean multiSelectionEnabled,
                      boolean fileHidingEnabled,
                      FileFilter[] choosableFileFilters) {
      // The options below are applied while refresh is still disabled, so their internal refresh()
      // calls do nothing; the listing is loaded once at the end.
      this(aSkinAPI, parentPanel);
      // Set options
      setMultiSelectionEnabled(multiSelectionEnabled);
      setFileHidingEnabled(fileHidingEnabled);
      setFilters(choosableFileFilters);
      setLocation(currentDirectory);
      setRefreshEnabled(true);
      refresh();
   }

   /**
    * Sets the current directory of the chooser.
    */
   public void setLocation(File currentDirectory) {
      // Only updates the look-in combo; the listing is not reloaded here.
      lookIn.setLocation(currentDirectory);
   }

   /**
    * Force a refresh of the file chooser.
    */
   public void refresh() {
      // Refresh listing
      if (!isRefreshEnabled()) { return; }
      fileModel.load(
            getLocation(),
            isFileHidingEnabled(),
            (FileFilter) filterCombo.getSelectedItem());
      clearSelectionLead();
   }

   /**
    * Returns the current directory of the chooser.
    */
   public File getLocation() {
      return lookIn.getLocation();
   }

   /**
    * Return the user-selected file or the file which
    * is selected in the file list.
    */
   public File getSelectedFile() {
      // Uses the lowest selected row unless the name field is dirty or nothing is selected; in
      // that case it returns the first parsed name resolved by toFile, or null when the field
      // yields no name.
      FileInfo selectedFile = (FileInfo) getSelectedItem();
      if ((selectedFile != null) && ((flags & dirtyFlag) == 0)) {
         return selectedFile.getFile();
      } else {
         return toFile(new FileNameListParser(fileNameField.getText()).getNextFileName());
      }
   }

   private static String[] fileNames(File files[]) {
      // A null array passes through as null; otherwise names keep the same order as the files.
      if (null == files) { return null; }
      String[] fileNames = new String[files.length];
      for (int i = 0; i < files.length; i++) {
         fileNames[i] = files[i].getName();
      }
      return fileNames;
   }

   /**
    * Return the user-selected files or the file(s) which
    * is (are) selected in the file list.
    */
   public File[] getSelectedFiles() {
      // Null means no files: either the view selection is empty or the name field produced no
      // names.
      File[] files = null;
      if ((getSelectedItem() != null) && ((flags & dirtyFlag) == 0)) {
         Object[] selection = getSelectedItems();
         if (selection != null && selection.length > 0) {
            files = new File[selection.length];
            for (int i = 0; i < selection.length; i++) {
               files[i] = ((FileInfo) selection[i]).getFile();
            }
         }
      } else {
         FileNameListParser parser = new FileNameListParser(fileNameField.getText());
         LinkedList fileList = new LinkedList();
         File file;
         // Collects every name the parser returns until it yields null; toFile resolves each one
         // against the current folder and filter.
         while ((file = toFile(parser.getNextFileName())) != null) {
            fileList.add(file);
         }
         if (!fileList.isEmpty()) {
            files = new File[fileList.size()];
            // Drains the linked list into the array in parse order; the loop is entered only when
            // the list is non-empty.
            for (int i = 0; ; ++i) {
               files[i] = (File) fileList.removeFirst();
               if (fileList.isEmpty()) {
                  break;
               }
            }
         }
      }
      return files;
   }

   /**
    * Relative names are resolved against the current folder. For example, "notes" in folder D
    * becomes D/notes; the default extension of the active filter is then enforced when that filter
    * is a DefaultExtensionFileFilter.
    */
   private File toFile(String fileName) {
      if (fileName == null) {
         return null;
      } else {
         File file = new File(fileName);
         if (!file.isAbsolute()) {
            // Form absolute path
            file = new File(getLocation(), fileName);
         }
         FileFilter filter = getActiveFilter();
         if (filter instanceof DefaultExtensionFileFilter) {
            file = ((DefaultExtensionFileFilter) filter)
                  .enforceDefaultExtension(file);
         }
         return file;
      }
   }

   public void setSelectedFileName(String textToSet) {
      // Editing the field this way marks the state dirty through the document listener, so
      // selection getters read this text until the next selection change.
      fileNameField.setText(textToSet);
   }

   /**
    * Sets the file hiding property.
    */
   public final void setFileHidingEnabled(boolean fileHidingEnabled) {
      // The change reaches the listing only through the refresh() below, which is skipped while
      // refresh is disabled.
      if (fileHidingEnabled) {
         flags |= hidingFlag;
      } else {
         flags &= ~hidingFlag;
      }
      refresh();
   }

   /**
    * Returns whether the file hiding is enabled.
    */
   public final boolean isFileHidingEnabled() {
      return (flags & hidingFlag) != 0;
   }

   /**
    * Set the list of selectable file filters.
    */
   public void setFilters(FileFilter[] choosableFileFilters) {
      // Set file filters
      filterCombo.setSelectedItem(null);
      filterCombo.removeAllItems();
      if (choosableFileFilters != null && choosableFileFilters.length > 0) {
         // The item listener is detached while items are added so each addition does not trigger a
         // refresh; it is reattached before the last filter is selected, so that selection can
         // refresh through itemStateChanged.
         filterCombo.removeItemListener(selectionListener);
         for (int i = 0; i < choosableFileFilters.length; ++i) {
            filterCombo.addItem(choosableFileFilters[i]);
         }
         filterCombo.addItemListener(selectionListener);
         // Select last item in list
         filterCombo.setSelectedIndex(choosableFileFilters.length - 1);
         // With a single filter, the explicit refresh covers the case where selecting index 0
         // produces no item event.
         if (choosableFileFilters.length == 1) {
            refresh();
         }
      }
   }

   public void setActiveFilter(int index) {
      filterCombo.setSelectedIndex(index);
   }

   /**
    * Returns the filter that is choosen.
    */
   public FileFilter getActiveFilter() {
      return (FileFilter) filterCombo.getSelectedItem();
   }

   private DefaultListSelectionModel selectionModel() {
      // Returns the model of whichever view is visible; the cast relies on both views using
      // DefaultListSelectionModel, and setListView installs clones of it.
      return (DefaultListSelectionModel)
            (isListViewShown() ? fileList.getSelectionModel() : fileTable.getSelectionModel());
   }

   /**
    * Enables multiple file selection mode.
    */
   public void setMultiSelectionEnabled(boolean multiSelectionEnabled) {
      // Applies to the visible view's model only; setListView carries the mode over because it
      // clones that model.
      int mode = multiSelectionEnabled ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
            : ListSelectionModel.SINGLE_SELECTION;
      selectionModel().setSelectionMode(mode);
   }

   /**
    * Returns <code>true</code> if multiple files selection
    * mode is enabled.
    */
   public boolean isMultiSelectionEnabled() {
      return selectionModel().getSelectionMode()
            != ListSelectionModel.SINGLE_SELECTION;
   }

   private void cancelEditing() {
      if (isListViewShown()) {
         cancelListEdit();
      } else {
         cancelTableEdit();
      }
   }

   private void startRename() {
      // Does nothing if either the list overlay or the table editor is already open.
      if (!isListEditing() && !fileTable.isEditing()) {
         startEditing(-1);
      }
   }

   // -1 edits the currently selected row
   private void startEditing(int index) {
      // With -1 the lowest selected row is edited and the selection is left as is; any other index
      // is selected and scrolled into view first.
      if (-1 == index) {
         index = getSelectionIndex();
      } else {
         selectRow(index);
      }
      if (isListViewShown()) {
         showListEditor(index);
      } else {
         prepareEditor(index);
      }
   }

   private void prepareEditor(int index) {
      // Editing is switched on only around editRow and switched off again immediately after.
      cellEditor.setEditingAllowed(true);
      cellEditor.editRow(index);
      cellEditor.setEditingAllowed(false);
   }

   private void showListEditor(int index) {
      // Example: with a 16-pixel icon the offset is 16+1+1+5 = 23, so a cell at x=100 and 150 wide
      // gets the overlay at x=123 with a width of 127. The overlay covers the cell to the right of
      // the icon.
      editedItem = (FileInfo) fileModel.getElementAt(index);
      Rectangle rect = fileList.getCellBounds(index, index);
      final int offset = editedItem.getIcon().getIconWidth() + 1 + 1 + 5;
      templateField.setBounds(
            rect.x + offset, rect.y,
            rect.width - offset, rect.height
      );
      // The overlay starts with the selected value's text, fully selected, so typing replaces the
      // whole name.
      templateField.setText(fileList.getSelectedValue().toString());
      templateField.setSelectionStart(0);
      templateField.setSelectionEnd(templateField.getText().length());
      // Added to the list only once; later edits reuse the same child component.
      if (templateField.getParent() != fileList) {
         fileList.add(templateField);
      }
      templateField.requestFocus();
   }

   private void commitRename(FileInfo editedItem, String newName) {
      String oldName = editedItem.toString();
      // An unchanged name is a no-op. On success the listing is reloaded and the renamed file is
      // selected at its new index.
      if ((oldName == null) || !oldName.equals(newName)) {
         File oldFile = editedItem.getFile();
         File newFile = FileUtils.rename(oldFile, newName);
         if (newFile == null) {
            CommonDialog.createErrorCannotRenameDialog(skinAPI, panel, null,
                  oldFile.getName()).show(1);
         } else {
            refresh();
            selectRow(indexOfFile(newFile));
         }
      }
   }

   private void commitEdit() {
      if (isListViewShown()) {
         commitListEdit();
      } else {
         commitTableEdit();
      }
   }

   private void commitListEdit() {
      if (isListEditing()) {
         // The item is captured before cancelListEdit clears the field and removes the overlay. A
         // focus loss during the rename dialog or refresh then finds no edit open and does not
         // commit again.
         FileInfo editedItem = this.editedItem;
         cancelListEdit();
         commitRename(editedItem, templateField.getText());
      }
   }

   private void commitTableEdit() {
      if (fileTable.isEditing()) {
         // The editor's field and item are read before stopCellEditing ends the edit, and the
         // rename runs only after the table has left editing mode.
         JTextField editorComponent = cellEditor.textField;
         FileInfo editedItem = cellEditor.editedItem;
         cellEditor.stopCellEditing();
         commitRename(editedItem, editorComponent.getText());
      }
   }

   private void cancelTableEdit() {
      if (fileTable.isEditing()) {
         cellEditor.cancelCellEditing();
      }
   }

   private void cancelListEdit() {
      // Removes the overlay, repaints the area it covered, and clears editedItem, which ends the
      // list edit state.
      if (isListEditing()) {
         fileList.remove(templateField);
         fileList.repaint();
         editedItem = null;
      }
   }

   private boolean isListEditing() {
      return editedItem != null;
   }

   public void setRefreshEnabled(boolean enabled) {
      if (enabled) {
         flags |= refreshFlag;
      } else {
         flags &= ~refreshFlag;
      }
   }

   public boolean isRefreshEnabled() {
      return (flags & refreshFlag) != 0;
   }

   private JComponent focusedComponent() {
      // Returns the visible view, not the actual focus owner; focus requests and key routing use
      // it as the active view.
      if (isListViewShown()) {
         return fileList;
      } else {
         return fileTable;
      }
   }

   private boolean isListViewShown() {
      // The list's scroll container (its parent's parent) is the one shown or hidden by
      // setListView, so its visibility decides the current view.
      if (fileList.getParent().getParent().isVisible()) {
         return true;
      } else {
         return false;
      }
   }

   private void setListView(boolean listView) {
      // No-op when the requested view is already shown. Otherwise the current model is cloned, so
      // the selection and its mode move to the other view along with the handler listener.
      if (isListViewShown() == listView) { return; }
      try {
         // clone selection model
         DefaultListSelectionModel srcModel = selectionModel();
         ListSelectionModel dstModel = (ListSelectionModel) srcModel.clone();
         // set up sub-view switch
         srcModel.removeListSelectionListener(selectionListener);
         dstModel.addListSelectionListener(selectionListener);
         // switch sub-views
         fileList.getParent().getParent().setVisible(listView);
         fileTable.getParent().getParent().setVisible(!listView);
         // apply cloned selection model
         if (listView) {
            fileList.setSelectionModel(dstModel);
         } else {
            fileTable.setSelectionModel(dstModel);
         }
         // setup selection
         clearSelectionLead();
         // setup scrollbars (need to repaint after)
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               scrollToRow(getMinSelectedIndex());
            }
         });
      } catch (CloneNotSupportedException dummy) {
      }
   }

   private int getMinSelectedIndex() {
      return selectionModel().getMinSelectionIndex();
   }

   private int getMaxSelectedIndex() {
      return selectionModel().getMaxSelectionIndex();
   }

   private void selectRow(int index) {
      selectionModel().setSelectionInterval(index, index);
      scrollToRow(index);
   }

   private void scrollToRow(int index) {
      // An empty model is skipped, and a negative index such as -1 for no selection is clamped to
      // 0, which scrolls to the top.
      if (fileModel.getSize() == 0) { return; }
      if (index < 0) { index = 0; }
      if (isListViewShown()) {
         fileList.ensureIndexIsVisible(index);
      } else {
         fileTable.scrollRectToVisible(
               fileTable.getCellRect(index, 0, true));
      }
   }

   private int getSelectionIndex() {
      return getMinSelectedIndex();
   }

   private Object[] getSelectedItems() {
      // min and max (inclusive) selection
      ListSelectionModel model = selectionModel();
      int min = model.getMinSelectionIndex();
      int max = model.getMaxSelectionIndex();
      // Scans every index from min to max and keeps the selected ones. For example, with rows 2, 3
      // and 7 selected, the scratch array has 6 slots, j ends at 3, and the result holds rows 2, 3
      // and 7 in order.
      if ((min < 0) || (max < 0)) { return new Object[0]; }
      // find all selected intervals including
      // invisible selected items
      Object items[] = new Object[1 + (max - min)];
      int j = 0;
      for (int i = min; i <= max; ++i) {
         if (model.isSelectedIndex(i)) {
            items[j++] = fileModel.getElementAt(i);
         }
      }
      // copy selected
      Object result[] = new Object[j];
      System.arraycopy(items, 0, result, 0, j);
      return result;
   }

   private Object getSelectedItem() {
      // The lowest selected row, or null when the selection is empty.
      int index = getMinSelectedIndex();
      return index == -1 ? null : fileModel.getElementAt(index);
   }

   private void clearSelectionLead() {
      // prevent selection index reset
      ListSelectionModel model = selectionModel();
      // Wrapping the anchor and lead reset in an adjusting block lets the model report it as one
      // change.
      model.setValueIsAdjusting(true);
      model.setAnchorSelectionIndex(-1);
      model.setLeadSelectionIndex(-1);
      model.setValueIsAdjusting(false);
   }

   private int indexOfFile(File file) {
      // Linear search by File equality; -1 when the file is not in the current listing.
      for (int i = 0, size = fileModel.getSize(); i < size; ++i) {
         if (file.equals(((FileInfo) fileModel.getElementAt(i)).getFile())) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Returns the all files choosable file filter.
    */
   public static FileFilter getAllFilesFileFilter(SkinAPI skinAPI) {
      // The regular expression ".*" matches every name; the description comes from the resource
      // IDS_FCP_ALL_FILES.
      return new RegularExpressionFileFilter(".*", CommonResourceLoader.getString(skinAPI, "IDS_FCP_ALL_FILES"));
   }

   /**
    * Enables or disables the drag operation for files.
    */
   public void setDragEnabled(boolean dragEnabled) {
      // The drag recognizer checks this flag before every drag starts.
      if (dragEnabled) {
         flags |= dragFlag;
      } else {
         flags &= ~dragFlag;
      }
   }

   /**
    * Returns <code>true</code> if DnD operation for files
    * is enabled, <code>false</code> otherwise.
    */
   public boolean isDragEnabled() {
      return (flags & dragFlag) != 0;
   }

   /**
    * Control file system actions (create new folder, delete, rename).
    * If file system action is supported, corresponding button is shown
    * on the dialog. Otherwise it's hidden.
    */
   public void setFileSystemActions(int actions) {
      // The mask bits are 1 for New Folder, 4 for Delete and 2 for Rename; for example, 5 shows
      // New Folder and Delete and hides Rename. The window layout is resized only when at least
      // one button's visibility actually changed.
      boolean sizeChanged = false;
      int flags[] = {1, 4, 2};
      InstanceToolIcon buttons[] = {newFolderBtn, deleteBtn, renameBtn};
      for (int i = 0; i < buttons.length; ++i) {
         boolean visible = (flags[i] & actions) != 0;
         InstanceToolIcon button = buttons[i];
         if (visible != button.isVisible()) {
            button.setVisible(visible);
            button.getComponentBounds().setWidth(visible ? "0" : "-1");
            sizeChanged = true;
         }
      }
      if (sizeChanged) {
         SkinWindow.getSkinFrame(panel).getSkinContentPane().resizeComponents();
      }
   }

   /**
    * The dialog contains file system controls like New Folder
    * button and Delete button. It's possible to hide or show
    * corresponding buttons depending on the actions supported
    * by this file chooser.<br><br>
    * If this file chooser does not supports the specific action,
    * the corresponding button is not shown on the file chooser.
    *
    * @return the file system actions mask
    */
   public int getFileSystemActions() {
      // Rebuilds the mask from button visibility using the same bits that setFileSystemActions
      // reads.
      int actions = 0;
      if (newFolderBtn.isVisible()) { actions |= 1; }
      if (deleteBtn.isVisible()) { actions |= 4; }
      if (renameBtn.isVisible()) { actions |= 2; }
      return actions;
   }

   /**
    * One handler receives skin actions, mouse, item, selection, document, menu, focus and key
    * events from the chooser's components and maps each to the chooser methods.
    */
   private class FileChooserHandler
         extends MouseAdapter
         implements ApplicationCallback,
            ItemListener, ListSelectionListener,
            DocumentListener, ActionListener,
            FocusListener, KeyListener {

      /**
       * Set while valueChanged reselects a row itself, so the selection event that this causes
       * returns at once.
       */
      private boolean adjusting;

      public void parseAction(InstanceQuery query,
                              String[] pathParts,
                              int eventStart) {
         // Callbacks for components outside this panel are ignored; the action name is the path
         // part just before eventStart.
         if (!panel.isAncestorOf(query.getBaseComponent())) {
            return;
         }
         String componentName = pathParts[eventStart - 1];
         if (componentName.equals("ParentFolder")) {
            goToParentFolder();
         } else if (componentName.equals("ChangeView")) {
            // The check marks are set from the current view each time, just before the menu opens
            // below the button.
            Component invoker = query.getBaseComponent();
            listViewItem.setState(isListViewShown());
            detailsViewItem.setState(!isListViewShown());
            viewMenu.show(invoker, 0, invoker.getHeight());
         } else if (componentName.equals("NewFolder")) {
            commitEdit();
            focusedComponent().requestFocus();
            // A pending rename is committed first; a null result means no folder was created and
            // an error dialog is shown.
            final File newFolder = FileUtils.createNewFolder(getLocation());
            if (newFolder == null) {
               CommonDialog.createErrorFormattedDialog(skinAPI, panel, null,
                     "IDS_FCP_UNABLE_TO_CREATE_NEW_FOLDER", null)
                     .show(1);
            } else {
               refresh();
               // start renaming the new folder once the list is updated
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     int location = indexOfFile(newFolder);
                     if (location != -1) {
                        startEditing(location);
                     }
                  }
               });
            }
         } else if (componentName.equals("Delete")) {
            deleteSelectedFiles();
         } else if (componentName.equals("Rename")) {
            startRename();
         }
      }

      public void mouseClicked(MouseEvent e) {
         // Only an unmodified double click with the left button confirms; clearing the dirty flag
         // makes the confirmation use the view selection rather than typed text.
         if (e.getModifiersEx() != 0) { return; }
         if (e.getButton() == MouseEvent.BUTTON1) {
            if (e.getClickCount() > 1) {
               // fire confirmation event
               flags &= ~dirtyFlag;
               fireConfirmationEvent();
            }
         }
      }

      public void itemStateChanged(ItemEvent e) {
         // Only SELECTED events act. A filter change reloads the listing. A look-in change also
         // enables Parent Folder only when the folder has a parent, and scrolls to the top.
         if (e.getStateChange() == ItemEvent.SELECTED) {
            if (e.getSource() == filterCombo) {
               commitEdit();
               focusedComponent().requestFocus();
               refresh();
            } else {
               commitEdit();
               focusedComponent().requestFocus();
               File currentDirectory = lookIn.getLocation();
               parentFolderBtn.setEnabled(currentDirectory != null
                     && PathUtils.getParentFolder(currentDirectory) != null);
               refresh();
               scrollToRow(0);
            }
         }
      }

      public void valueChanged(ListSelectionEvent e) {
         // perform Multi Ctrl+A fix
         if (adjusting) { return; }
         // When a multi-row selection starts before getFirstFileIndex, it is collapsed to its
         // first row. For example, with a first file index of 3, selecting rows 0 to 9 leaves only
         // row 0 selected.
         int minIndex = getMinSelectedIndex();
         if ((minIndex < getMaxSelectedIndex()) &&
               (minIndex < fileModel.getFirstFileIndex())) {
            adjusting = true;
            selectRow(minIndex);
            adjusting = false;
         }
         // get items
         Object[] items = getSelectedItems();
         if ((items == null) || (items.length == 0)) {
            // disable controls
            deleteBtn.setEnabled(false);
            renameBtn.setEnabled(false);
         } else {
            FileInfo item = (FileInfo) items[0];
            File file = item.getFile();
            // The name field is filled only when the first selected item is not traversable. One
            // item is written bare, and several are each quoted and separated by spaces.
            if (!PathUtils.isTraversable(file)) {
               // Reserves two quotes per item, plus a space between items, plus all name lengths;
               // for two 5-character names that is 4+1+10 = 15, matching the 15 characters
               // written.
               int capacity = items.length * 2 + items.length - 1;
               for (int i = 0; i < items.length; ++i) {
                  capacity += items[i].toString().length();
               }
               StringBuffer buffer = new StringBuffer(capacity);
               if (items.length > 1) {
                  buffer.append('\"');
               }
               buffer.append(items[0].toString());
               if (items.length > 1) {
                  buffer.append('\"');
               }
               for (int i = 1; i < items.length; ++i) {
                  buffer.append(' ');
                  buffer.append('\"');
                  buffer.append(items[i].toString());
                  buffer.append('\"');
               }
               fileNameField.setText(buffer.toString());
            }
            // if at least one selected file is common then delete button becomes active
            boolean common = false;
            for (int i = 0; i < items.length; ++i) {
               if (((FileInfo) items[i]).isCommon()) {
                  common = true;
                  break;
               }
            }
            deleteBtn.setEnabled(common);
            // if current file is common and only one file is selected (rename disabled for multiple selection)
            // then rename button becomes active
            renameBtn.setEnabled(common && (items.length == 1));
         }
         // Setting the name field above marks it dirty through the document listener, so the flag
         // is cleared here, after the field is written.
         flags &= ~dirtyFlag;
         fireSelectionChangeEvent();
      }

      public void changedUpdate(DocumentEvent e) {
         // Every kind of document change marks the typed text as the selection source.
         flags |= dirtyFlag;
      }

      public void insertUpdate(DocumentEvent e) {
         flags |= dirtyFlag;
      }

      public void removeUpdate(DocumentEvent e) {
         flags |= dirtyFlag;
      }

      public void actionPerformed(ActionEvent e) {
         // Any menu action other than the list item switches to details view.
         boolean listView = (e.getSource() == listViewItem);
         setListView(listView);
         focusedComponent().requestFocus();
      }

      public void keyPressed(KeyEvent e) {
         // Keys are routed by source. On the rename overlay, Enter commits and Escape cancels. On
         // the name field, Enter confirms with the dirty flag as it is. On the active view,
         // Backspace goes to the parent folder, Enter confirms with the dirty flag cleared, and F2
         // and Delete act only when their buttons are both enabled and visible.
         if (e.getSource() == templateField) {
            switch (e.getKeyCode()) {
               case KeyEvent.VK_ENTER:
                  commitListEdit();
                  focusedComponent().requestFocus();
                  e.consume();
                  break;
               case KeyEvent.VK_ESCAPE:
                  cancelEditing();
                  focusedComponent().requestFocus();
                  e.consume();
                  break;
            }
         } else if (e.getSource() == fileNameField) {
            switch (e.getKeyCode()) {
               case KeyEvent.VK_ENTER:
                  fireConfirmationEvent();
                  e.consume();
                  break;
            }
         } else if (e.getSource() == focusedComponent()) {
            switch (e.getKeyCode()) {
               case KeyEvent.VK_BACK_SPACE:
                  goToParentFolder();
                  e.consume();
                  break;
               case KeyEvent.VK_F2:
                  // F2 and Delete are consumed only when they act, so otherwise the view's own key
                  // handling still receives them.
                  if (renameBtn.isEnabled() && renameBtn.isVisible()) {
                     startRename();
                     e.consume();
                  }
                  break;
               case KeyEvent.VK_DELETE:
                  if (deleteBtn.isEnabled() && deleteBtn.isVisible()) {
                     deleteSelectedFiles();
                     e.consume();
                  }
                  break;
               case KeyEvent.VK_ENTER:
                  flags &= ~dirtyFlag;
                  fireConfirmationEvent();
                  e.consume();
                  break;
            }
         }
      }

      public void keyReleased(KeyEvent e) {
      }

      public void keyTyped(KeyEvent e) {
      }

      public void focusGained(FocusEvent e) {
      }

      public void focusLost(FocusEvent e) {
         // Any focus loss from the overlay or the table editor commits the current rename.
         commitEdit();
      }
   }

   private class CancelEditAction extends AbstractAction {
      /**
       * Bound to Escape on the table; when an edit is open it cancels the FileInfo editor and
       * returns focus to the table.
       */
      public void actionPerformed(ActionEvent e) {
         if (fileTable.isEditing()) {
            TableCellEditor editor = fileTable.getDefaultEditor(FileInfo.class);
            editor.cancelCellEditing();
            fileTable.requestFocus();
         }
      }
   }

   private class CommitEditAction extends AbstractAction {
      /**
       * Bound to Enter on the table; it commits any open table rename, then returns focus to the
       * table.
       */
      public void actionPerformed(ActionEvent e) {
         commitTableEdit();
         fileTable.requestFocus();
      }
   }
}
