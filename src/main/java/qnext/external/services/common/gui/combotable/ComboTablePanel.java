/*
 * Shows a two-column property/value table inside a skinned properties dialog. In the table, value
 * cells are edited either as text or through a searchable combo box. create builds the dialog
 * model and its context, then instantiates the panel class. initTable must run before any other
 * method, because it wires the table, model, renderers, editor, key handling and update button.
 * Subclasses fill rows through upsertRow, then mark rows with setRowBold and setRowChoices. Those
 * marks are keyed by the row index found at the time of the call. The renderer and editor read
 * these marks to decide how each value cell is drawn and edited.
 */
package qnext.external.services.common.gui.combotable;

import com.zalrelix.skin.ComponentAttributes;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinException;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import qnext.external.services.common.gui.TextCellEditor;
import qnext.external.services.common.gui.properties.PropertiesDialog;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinDialogBase;
import qnext.external.services.common.gui.skin.SkinLocale;
import qnext.external.services.common.gui.skin.SkinTextLabel;
import qnext.external.services.common.gui.table.SearchableComboBox;

public class ComboTablePanel
    extends SkinDialogBase
{
    /**
     * Set by initTable from the skin layout and cleared by disposeDialog, so methods that use it
     * only work between those two calls.
     */
    protected PropertiesDialog dialogModel;
    protected SkinTextLabel tableStyle;

    private Icon rowIcon;
    /**
     * Gates editability in isRowCellEditable and in the mouse handler; it is set both by
     * setEditing and by setReadOnly.
     */
    private boolean editing;
    /**
     * When false, the renderer drops selection and focus highlighting and the table takes the
     * content pane's background.
     */
    private boolean enabled;
    private InstanceTable table;
    protected DefaultTableModel tableModel;
    private KeyHandler keyHandler;
    /**
     * Row index to the choice list for that row; stays null until the first setRowChoices, which
     * getComboModel treats as no choices.
     */
    private HashMap comboModels;
    private HashSet boldRows = new HashSet();
    private Color defaultBackground;

    public ComboTablePanel(SkinContext context)
            throws SkinException
    {
        super(context);
    }

    /**
     * The edit flag is passed to the dialog model as its dirty state. The skin API and frame are
     * copied from the parent before the component is created, so the new panel shares the parent's
     * skin and window.
     */
    public static ComboTablePanel create(
            SkinComponentBase parent, boolean edit,
            Class componentClass)
    {
        PropertiesDialog modal = new PropertiesDialog();
        modal.setDirty(edit);

        SkinContext context = modal.getContext();
        context.setSkinApi(parent.getSkinApi());
        context.setFrame(parent.getSkinFrame().getFrame());

        return (ComboTablePanel) modal.createComponent(componentClass);
    }

    public void initTable()
    {
        dialogModel = (PropertiesDialog) getSkinLayout();
        rowIcon = dialogModel.getRowIcon();
        tableStyle = SkinTextLabel.create(dialogModel.getTableStyleId(), getSkinApi(),
                getSkinLayout().getSkinFrame());
        table = ((PropertiesDialog) getSkinLayout()).getTable();
        defaultBackground = table.getBackground();

        // Stops the table from starting an edit on arbitrary typing, so edits begin only by double
        // click, F2 or the combo arrow.
        table.putClientProperty(
                "JTable.autoStartsEdit", Boolean.FALSE);

        table.addMouseListener(mouseHandler);

        table.setCellSelectionEnabled(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);

        table.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);

        tableModel = new EditableTableModel();
        table.setModel(tableModel);

        tableModel.addColumn(
                getString(SkinLocale.PROPERTIES_COLUMN_PROPERTY_ID));
        tableModel.addColumn(
                getString(SkinLocale.PROPERTIES_COLUMN_VALUE_ID));

        TableColumnModel modelCols = table.getColumnModel();

        TableColumn col = modelCols.getColumn(0);
        col.setCellRenderer(new ComboCellRenderer());
        // Width alone is not kept by JTable's layout. Marking the column as the one being resized
        // while doLayout runs makes the other column absorb the difference, so the property column
        // keeps 115 pixels.
        col.setWidth(115);

        JTableHeader header = table.getTableHeader();
        header.setResizingColumn(col);
        table.doLayout();
        header.setResizingColumn(null);

        col = modelCols.getColumn(1);
        col.setCellRenderer(new ComboCellRenderer());

        ComboCellEditor editor = new ComboCellEditor();
        // Value cells need a double click to edit; single clicks near a combo's arrow are handled
        // by mouseHandler instead.
        editor.setClickCountToStart(2);
        col.setCellEditor(editor);

        // Hooks for subclasses, run after the standard columns and editor exist so they can adjust
        // or replace them.
        configureColumns();
        configureRenderers();

        keyHandler = new KeyHandler();
        addKeyListener(keyHandler);
        // The table's grandparent is its scroll pane when it sits in one, so F2 and Escape work
        // whether focus is on the panel, the scroll pane or the table.
        table.getParent().getParent().addKeyListener(keyHandler);
        table.addKeyListener(keyHandler);

        dialogModel.getUpdateButton().addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        onButtonClicked();
                    }
                });

        getSkinContentPane().resizeComponents();
    }

    /**
     * Read-only turns off editing, greys the table and disables the update button, but leaves
     * button visibility to setEditing.
     */
    protected void setReadOnly(boolean readOnly)
    {
        editing = ! readOnly;
        setEnabled(editing);

        dialogModel.getUpdateButton().setEnabled(editing);
    }

    /**
     * In edit mode the update and cancel buttons replace the OK button; the content pane is
     * resized so the changed button row is laid out again.
     */
    public void setEditing(boolean on)
    {
        editing = on;

        dialogModel.getOkButton().setVisible(! on);
        dialogModel.getUpdateButton().setVisible(on);
        dialogModel.getCancelButton().setVisible(on);
        getSkinContentPane().resizeComponents();
    }

    public void setEnabled(boolean on)
    {
        enabled = on;
        // The scroll pane is made opaque with the same background so the area below the last row
        // matches the table.
        table.setBackground(on ? defaultBackground :
                getSkinContentPane().getBackground());

        Container viewport = table.getParent();
        Container scrollPane = viewport.getParent();
        if (scrollPane instanceof JScrollPane)
        {
            JScrollPane pane = (JScrollPane) scrollPane;
            pane.setOpaque(true);
            pane.setBackground(table.getBackground());
        }
    }

    protected void configureColumns()
    {
    }

    protected void configureRenderers()
    {
    }

    protected void onButtonClicked()
    {
    }

    /**
     * Replaces the value of an existing property in column 1, otherwise appends a new row. For
     * example, upserting "Size" twice leaves one "Size" row holding the second value.
     */
    protected void upsertRow(String property, String value)
    {
        int row = findRow(property);
        if (-1 != row)
        {
            tableModel.setValueAt(value, row, 1);
            return;
        }

        Vector vector = new Vector();
        vector.add(property);
        vector.add(value);
        tableModel.addRow(vector);
    }

    /**
     * A property that is not in the table is ignored; the bold mark stays on that row index, not
     * on the property name.
     */
    protected void setRowBold(String property, boolean on)
    {
        int row = findRow(property);
        if (-1 == row)
            return;

        Integer rowInt = new Integer(row);
        if (true == on)
            boldRows.add(rowInt);
        else
            boldRows.remove(rowInt);
    }

    /**
     * Unknown properties are ignored. Calling this again for the same row replaces its choice
     * list.
     */
    protected void setRowChoices(String property, String[] choices)
    {
        int row = findRow(property);
        if (-1 == row)
            return;

        if (comboModels == null)
            comboModels = new HashMap();

        comboModels.put(new Integer(row),
                new DefaultComboBoxModel(choices));
    }

    @Override
    protected void disposeDialog()
    {
        table.removeMouseListener(mouseHandler);
        dialogModel.destroy();
        dialogModel = null;

        // Removing the value column's editor detaches the combo editor before the superclass
        // disposes the dialog.
        TableColumn col = table.getColumnModel().getColumn(1);
        col.setCellEditor(null);

        super.disposeDialog();
    }

    private DefaultComboBoxModel getComboModel(int row)
    {
        return comboModels == null ? null :
                (DefaultComboBoxModel) comboModels.get(new Integer(row));
    }

    /**
     * Linear scan of column 0 using property.equals, so property must not be null; returns -1 when
     * absent.
     */
    protected int findRow(String property)
    {
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Object prop = tableModel.getValueAt(i, 0);
            if (property.equals(prop))
                return i;
        }
        return -1;
    }

    protected String formatSize(long bytes)
    {
        return Toolbox.bytesToDisplay(bytes, " bytes", " KB", " MB");
    }

    public void startEditingSelected()
    {
        startEditing(table.getSelectedRow());
    }

    /**
     * After editCellAt, a text editor gets all its text selected and focus. A combo gets its
     * editor text selected, and focus goes to the inner editor field, not the combo itself.
     */
    private void startEditing(int row)
    {
        table.editCellAt(row, 1);
        Component comp = table.getEditorComponent();
        if (comp instanceof JTextField)
        {
            JTextField field = (JTextField) comp;
            field.selectAll();
            comp.requestFocus();
        }
        else if (comp instanceof SearchableComboBox)
        {
            SearchableComboBox combo = (SearchableComboBox) comp;
            ComboBoxEditor editor = combo.getEditor();
            editor.selectAll();
            comp = editor.getEditorComponent();
            comp.requestFocus();
        }
    }

    /**
     * Only the value column is ever editable, and only while editing is on.
     */
    protected boolean isRowCellEditable(int row, int col)
    {
        return (false != editing) &&
                (0 != col);
    }

    private class KeyHandler extends KeyAdapter
    {
        public void keyPressed(KeyEvent event)
        {
            int keyCode = event.getKeyCode();
            switch (keyCode)
            {
                case KeyEvent.VK_ESCAPE:
                    // While a cell is being edited, Escape is left to the table, so the first
                    // Escape cancels the edit and only a later one hides the dialog.
                    if (false == table.isEditing())
                        setVisible(false);
                    break;

                case KeyEvent.VK_F2:
                    // Consuming the key keeps JTable's own F2 binding from also starting an edit,
                    // so startEditingSelected's text selection and focus handling apply.
                    event.consume();
                    startEditingSelected();
                    break;
            }
        }
    }

    private class EditableTableModel
            extends DefaultTableModel
    {
        public boolean isCellEditable(int row, int col)
        {
            return isRowCellEditable(row, col);
        }
    }

    private MouseListener mouseHandler =
            new MouseAdapter()
            {
                // Opens a combo's popup on a single press near the right edge of a choice cell.
                // The press point is shifted right by the file icon width. If the shifted point
                // lands outside the column, the press was within that width of the edge. For
                // example, with a 20-pixel icon, a press at x=290 in a column ending at 300
                // qualifies.
                public void mousePressed(MouseEvent event)
                {
                    if (false != editing)
                    {
                        JTable table = ComboTablePanel.this.table;
                        Point point = event.getPoint();
                        int column = table.columnAtPoint(point);
                        if (column != 0)
                        {
                            int row = table.rowAtPoint(point);
                            if (table.isCellEditable(row, column) &&
                                    (getComboModel(row) != null))
                            {
                                Point pt = new Point(
                                        event.getX() + SearchableComboBox.getFileIconWidth(),
                                        event.getY());

                                if (table.columnAtPoint(pt) != column)
                                {
                                    startEditing(row);
                                    ((InstanceComboBox) table.getEditorComponent()).showPopup();
                                }
                            }
                        }
                    }
                }
            };

    protected class ComboCellRenderer
            extends DefaultTableCellRenderer
    {
        private Border cellBorder = new EmptyBorder(0, 4, 0, 0);
        private InstanceComboBox comboRenderer;

        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean selected,
                boolean focused, int row, int column)
        {
            // A disabled table draws every cell as unselected and unfocused.
            if (false == enabled)
            {
                selected = false;
                focused = false;
            }

            ComponentAttributes attrs =
                    SkinComponentBase.getStandardAttributes();

            // The property column is always drawn unselected. Rows marked by setRowBold take the
            // header font, and the dialog's row icon is shown when one is set.
            if (column == 0)
            {
                Border border = null;
                super.getTableCellRendererComponent(
                        table, value, false, false, row, column);

                setForeground(attrs.getForeground());
                if (boldRows.contains(new Integer(row)))
                    setFont(SkinComponentBase.getHeaderAttributes().getFont());
                else
                    setFont(attrs.getFont());

                if (null != rowIcon)
                    setIcon(rowIcon);

                return (this);
            }
            else if (getComboModel(row) == null)
            {
                super.getTableCellRendererComponent(
                        table, value, selected, focused, row, column);

                setForeground(attrs.getForeground());

                // The left padding is applied only when no icon is set, so icon cells keep the
                // renderer's default border.
                if (getIcon() == null)
                    setBorder(cellBorder);

                return (this);
            }

            // One combo is created lazily and reused for every choice cell; only its colours, font
            // and selected value change per cell.
            if (comboRenderer == null)
                comboRenderer = SearchableComboBox.create(
                        dialogModel.getSkinApi(), null, true);

            if (selected)
            {
                comboRenderer.setForeground(attrs.getForeground());
                comboRenderer.setBackground(table.getSelectionBackground());
            }
            else
            {
                comboRenderer.setForeground(attrs.getForeground());
                comboRenderer.setBackground(table.getBackground());
            }

            comboRenderer.setFont(attrs.getFont());
            comboRenderer.setSelectedItem(value);
            return (comboRenderer);
        }
    }

    protected class ComboCellEditor
            extends TextCellEditor
    {
        private InstanceComboBox combo;
        private DefaultCellEditor.EditorDelegate comboDelegate;
        /**
         * Captured from the inherited delegate when the field is initialised, so text-cell editing
         * can be restored after a combo row has been edited.
         */
        private final DefaultCellEditor.EditorDelegate defaultDelegate = delegate;

        public ComboCellEditor()
        {
            super(dialogModel);
            addListeners();
            textField.setBorder(new EmptyBorder(0, 4, 0, 2));
        }

        @Override
        protected String currentValue()
        {
            // Reads the selected row, so it relies on the edited row being the table's single
            // selected row.
            int row = table.getSelectedRow();
            return (String) tableModel.getValueAt(row, 1);
        }

        @Override
        protected boolean validate(String text, String original)
        {
            return true;
        }

        @Override
        protected void onRejected()
        {
        }

        public Component getTableCellEditorComponent(
                JTable table, Object value,
                boolean selected, int row, int col)
        {
            // Rows without choices switch back to the text delegate. Rows with choices get the
            // shared combo, loaded with that row's model and switched to the combo delegate.
            DefaultComboBoxModel model = getComboModel(row);
            if (model == null)
            {
                delegate = defaultDelegate;
                return super.getTableCellEditorComponent(
                        table, value, selected, row, col);
            }

            if (combo == null)
            {
                combo = SearchableComboBox.create(dialogModel.getSkinApi(),
                        new SearchableComboBox.TypeAheadListener(), true);
                combo.setMaximumRowCount(5);

                combo.getEditor().getEditorComponent().addFocusListener(
                        new FocusListener()
                        {
                            public void focusGained(FocusEvent e)
                            {
                            }

                            public void focusLost(FocusEvent e)
                            {
                                // Leaving the combo's text field ends the edit, so a value typed
                                // and then clicked away from is kept.
                                stopCellEditing();
                            }
                        });

                comboDelegate = new DefaultCellEditor.EditorDelegate()
                {
                    public void setValue(Object value)
                    {
                        combo.setSelectedItem(value);
                    }

                    public Object getCellEditorValue()
                    {
                        // The selected item is returned trimmed; an empty selection yields null.
                        Object value = combo.getSelectedItem();
                        return value == null ? null :
                                value.toString().trim();
                    }

                    public void cancelCellEditing()
                    {
                        super.cancelCellEditing();
                        table.requestFocus();
                    }

                    public boolean stopCellEditing()
                    {
                        // Firing the combo's own action handler first lets it take up what was
                        // typed before the inherited stop reads the selection. Focus then returns
                        // to the table in both stop and cancel.
                        combo.actionPerformed(new ActionEvent(
                                ComboCellEditor.this, 0, ""));
                        boolean retval = super.stopCellEditing();
                        table.requestFocus();
                        return retval;
                    }
                };

                combo.addActionListener(delegate);
            }

            combo.setModel(model);

            delegate = comboDelegate;
            delegate.setValue(value);

            return combo;
        }
    }
}
