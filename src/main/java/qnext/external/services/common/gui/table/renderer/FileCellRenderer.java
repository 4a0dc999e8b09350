package qnext.external.services.common.gui.table.renderer;

import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.FrameToolIcon;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.SkinUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.debug.Debug;

/**
 * Renderer for Table cells containing Strings or icon text items that uses the
 * FileSystemView to use the default icon/thumbnail for files.
 */
public class FileCellRenderer extends BaseTableRenderer {
    
    // Reference to the FileSystemView class to use for resolving icon to descriptions
    private static final FileSystemView fileSystemView;
    
    static {
    	// If the lookup fails, the failure is only logged and fileSystemView stays null. Rendering
    	// then falls back to the plain file name with no icon.
    	FileSystemView fileSystemViewHolder = null;
    	try {
    		fileSystemViewHolder = FileSystemView.getFileSystemView();
    	}
    	catch (Exception ex) {
    		Debug.logExceptionAt(ex, Debug.ErrorLevel.INFO);
    	}
    	fileSystemView = fileSystemViewHolder;
    }    
    
    /**
     * Constructs an <code>FileCellRenderer</code> that paints in columns
     * having files, filters and/or icons.
     * @param justification The justification to be applied to the cells, LEFT is used if <0
     */
    public FileCellRenderer(SkinUtility skinUtility, int justification) {
        // selectionColor and paddingInsets are static in BaseTableRenderer, which is why they can
        // be used inside this() arguments.
        this(skinUtility, justification, new FixedInsetsBorder(selectionColor, paddingInsets, false));
    }
    
    /**
     * Constructs an <code>FileCellRenderer</code> that paints in columns
     * having files, filters and/or icons.
     * @param justification The justification to be applied to the cells, LEFT is used if <0
     */
    public FileCellRenderer(SkinUtility skinUtility, int justification, Border cellBorder) {
        // Call our super's constructor
        super(skinUtility);
        
        // Save cell border template
        this.cellBorder = cellBorder;
        
        // Create label to be used to paint for all cells
        component = new JLabel();

        // Set justification
        justification = (0 <= justification) ? justification : SwingConstants.LEFT;
        // component was just set to a JLabel, so in this constructor only the first branch
        // applies.
        if (this.component instanceof JLabel) {
            ((JLabel) this.component).setHorizontalAlignment(justification);
        } else if ((Object) this.component instanceof InstanceLabel) {
            InstanceLabel instanceLabel = (InstanceLabel) (Object) this.component;
            ((FrameLabel) (Object) instanceLabel.getFrameComponent()).setJustification(justification);
        }

        // Opaque for irregular widths
        setOpaque(true);
        
        // Get alternating rows colors
        alternateColor = skinUtility.getSkin().resolveColor("Service.Color.List.Alternate", Color.WHITE);
    }
    
    /**
     * Applies the opacity to the rendering component.
     */
    @Override
    public void setOpaque(boolean b) {
        // DefaultTableCellRenderer's constructor calls setOpaque before component is assigned,
        // hence the null check. Opacity goes to the inner label, not to this renderer.
        if (null != this.component) {
            this.component.setOpaque(b);
        }
    }

    /**
     * Sets the renderer colors and returns this component.
     *  Note that this is using the JComponent version
     *  as the super class doesn't select in a manner 
     *  that is compatible with phases
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, 
                                                   Object value, 
                                                   boolean isSelected, 
                                                   boolean hasFocus, 
                                                   int row, 
                                                   int column) {
        // Reflect our enabled state onto the label. We always will
        //	have a border so need not worry about it
        this.component.setEnabled(table.isEnabled());
        
        // apply cell specific colors
        setCellColors(table, this.component, isSelected, row, column);
        
        // update font to match table
        this.component.setFont(table.getFont());
        
        // set the label text based on the value of the cell
        String text = "";
        Icon icon = null;
        if (value instanceof JLabel) {
            JLabel lab = (JLabel) value;
            // A disabled label shows its disabled icon, falling back to the normal icon when it
            // has none.
            if (false == lab.isEnabled()) {
                icon = lab.getDisabledIcon();
            }
            if (null == icon) {
                icon = lab.getIcon();
            }
            text = lab.getText();
        } else if (value instanceof File) {
            final File file = (File) value;
            // Without a FileSystemView, a file shows only its name and no icon.
            if (null != fileSystemView) {
                text = fileSystemView.getSystemDisplayName(file); 
                icon = fileSystemView.getSystemIcon(file);
            } else {
                text = file.getName();
            }
        } else if ((null != value) && (value instanceof FileFilter)) {
            text = ((FileFilter) value).getDescription();
        } else {
            // A null value renders as empty text.
            text = (null != value) ? value.toString() : "";
        }
        
        // Apply the correct border
        setCellBorder(table, this.component, row, column, hasFocus);

        // update label text and icon
        updateLabel(text, icon);
        
        // Return cell's label component
        return this.component;
    }

    /**
     * Update the internal label to set the text and icon
     * @param text To use in cell
     * @param icon to use in cell
     */
    private final void updateLabel(String text, final Icon icon) {
        // An icon is applied only for JLabel and InstanceToolIcon components. An InstanceLabel
        // shows text only.
        if (this.component instanceof JLabel) {
            // use internal label
            final JLabel lab = (JLabel) this.component;
            lab.setText(text);
            lab.setIcon(icon);
        } else if ((Object) this.component instanceof InstanceLabel) {
            // use internal label instance
            final InstanceLabel lab = (InstanceLabel) (Object) this.component;
            // The text is set on both the instance and its frame component.
            lab.setText(text);
            ((FrameLabel) (Object) lab.getFrameComponent()).setText(text);
        } else if ((Object) this.component instanceof InstanceToolIcon) {
            // use internal tool instance
            final InstanceToolIcon toolIcon = (InstanceToolIcon) (Object) this.component;
            toolIcon.setIcon(icon);
            toolIcon.setText(text);
            ((FrameToolIcon) (Object) toolIcon.getFrameComponent()).setText(text);
        }
    }
    
    /**
     * Create the default border template.
     * @param table Used to retrieve more information about the table (to help establish a new default border template)
     * @return cell border for all cells
     */
    private static final Border createDefaultBorder(final JTable table) {
        // Returns null when the table's String renderer is not a JComponent, and that null becomes
        // the cell border template.
        FixedInsetsBorder border = null;
        TableCellRenderer renderer = table.getDefaultRenderer(String.class);
        if (renderer instanceof JComponent) {
            // Attempt to duplicate the border from the default renderer s.t. all cells have a consistant border color
            // maintain the same border color as the default border
            Border defaultBorder = ((JComponent) renderer).getBorder();
            // A border that is not a LineBorder falls back to selectionColor.
            Color borderColor = (defaultBorder instanceof LineBorder) 
                                ? ((LineBorder) defaultBorder).getLineColor() 
                                : selectionColor;
            border = new FixedInsetsBorder(borderColor, paddingInsets, false);
        }
        return border;
    }
    
    /**
     * Installs the specified renderer, under the following: {@link String}, {@link JLabel} and {@link Number} classes.
     * @param table Table which the renderer will be installed
     * @param renderer To be installed up for the installed classes
     */
    private static void installRenderers(final JTable table, final TableCellRenderer renderer) {
        // Only these three column classes are covered; other classes keep the table's own
        // renderers. Numbers render through toString.
        table.setDefaultRenderer(String.class, renderer);
        table.setDefaultRenderer(JLabel.class, renderer);
        table.setDefaultRenderer(Number.class, renderer);
    }
    
    /**
     * Installs a {@link FileCellRenderer} on the specified table under the following: 
     * {@link String}, {@link JLabel} and {@link Number} classes. Justification of the cell contents will be using
     * {@link SwingConstants#LEFT}.
     * @param skinUtility
     *            Component used to help resolve colors
     * @param table
     *            File Table to add <code>FileCellRenderer</code> to
     * @see #installWithAlignment(SkinUtility, JTable, int)
     * @see #installRenderers(JTable, TableCellRenderer)
     *
     * @see #installRenderers(JTable, TableCellRenderer)
     */
    public static final void install(SkinUtility skinUtility, JTable table) {
       FileCellRenderer.installWithAlignment(skinUtility, table, SwingConstants.LEFT);
    }
    
    /**
     * Installs a {@link FileCellRenderer} on the specified table under the following: 
     * {@link String}, {@link JLabel} and {@link Number} classes. Justification of the cell contents will be using
     * the value provided.
     * @param skinUtility
     *            Component used to help resolve colors
     * @param table
     *            File Table to add <code>FileCellRenderer</code> to
     * @param justification
     *            Text Justification - will be one of the Swing Constants
     * @see #install(SkinUtility, JTable)
     * @see #installRenderers(JTable, TableCellRenderer)
     * @see #installRenderers(JTable, TableCellRenderer)
     */
    public static final void installWithAlignment(SkinUtility skinUtility, JTable table, int justification) {
        // createDefaultBorder runs as an argument, so it reads the table's previous String
        // renderer before installRenderers replaces it.
        FileCellRenderer.installRenderers(table, new FileCellRenderer(skinUtility, justification,
                                                                      createDefaultBorder(table)));
    }
    
    /**
     * Class that as an insets that cannot be changed - for use with {@link #createDefaultBorder(JTable)}
     */
    static class FixedInsetsBorder extends LineBorder {
        /** The insets to be used for this border */
        private final Insets insets;

        /**
         * Construct a new {@link LineBorder border} that cannot change its insets
         * @param borderColor
         *            Border Color To paint Line with
         * @param paddingInsets
         *            Insets to use for this border instance. 
         * @param roundedCorners
         *            Whether the border has rounded corners
         */
        public FixedInsetsBorder(Color borderColor, Insets paddingInsets, boolean roundedCorners) {
            super(borderColor, 1, roundedCorners);
            // Holds the given Insets object itself. When paddingInsets is passed, every such
            // border shares it.
            this.insets = paddingInsets;
        }

        /**
         * {@inheritDoc}
         * @see LineBorder#getBorderInsets(Component)
         */
        @Override
        public Insets getBorderInsets(Component c) {
            // The fresh Insets is ignored by the override below, so the fixed instance is
            // returned.
            return getBorderInsets(c, new Insets(0,0,0,0));
        }

        /**
         * {@inheritDoc}
         * @see LineBorder#getBorderInsets(Component, Insets)
         */
        @Override
        public Insets getBorderInsets(Component c, Insets insets) {
            // return our fixed insets
            return this.insets;
        }
        
    }
}
