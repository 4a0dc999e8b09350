/*
 * Wraps a skinned list component that shows nick entries with their prefixes, striped rows,
 * optional coloring and tooltips, and reacts to typing, double-clicks, popup triggers and file
 * drops. The constructor builds the list, model, renderer and handlers on the skin thread. Callers
 * then change the contents through addNick, removeNick, clearNicks and refreshNick, which pass
 * work to the skin thread through runSafely. After destroy has run, that queued work is skipped.
 * The mouse handler sends a query on double-click and shows a menu on a popup trigger, and a
 * dropped file becomes a file command sent for the selected nick.
 */
package qnext.external.services.irc.qnext.gui;

import com.zalrelix.skin.InstanceList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.text.Position;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.common.gui.style.Borders;
import qnext.external.services.common.gui.dnd.SourceTransferHandler;
import qnext.external.services.common.gui.dnd.TransferSource;
import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.irc.core.ReflectionUtil;

/**
 * Provides a list of nicks.
 * <p>Features:
 * <ul>
 * <li>shows nicks with their prefixes</li>
 * <li>provides ability to start a query on double-clicking a nick</li>
 * </ul>
 */
public final class NickList implements TransferSource
{
    
    private final ClientContext context;
    /**
     * Written on the skin thread by the destroy runnable and read by runSafely on whatever thread
     * calls the update methods, hence volatile.
     */
    private volatile boolean destroyed = false;
    private UserPopupMenu popupMenu; // created lazily on the first popup
    /**
     * Assigned inside the constructor's skin-thread runnable, so every member that touches it
     * relies on that runnable having run first.
     */
    private InstanceList nickList;
    private NickListModel model;
    private MouseHandler mouseHandler;
    private KeyHandler keyHandler;
    private NickRenderer renderer;
    
    /**
     * Shared by all instances; the cell that has focus gets selectedBorder and every other cell
     * gets normalBorder.
     */
    private static final Border selectedBorder = Borders.selectedBorder();
    private static final Border normalBorder = Borders.normalBorder();
    
    NickList(final ClientContext context) {
        this.context = context;
        SkinThreads.runOnSkinThread(new Runnable() {
            public void run() {
                // The list must exist before the renderer is built, because the NickRenderer
                // constructor reads its background, font and orientation.
                nickList = context.factory.createList();
                mouseHandler = new MouseHandler();
                keyHandler = new KeyHandler();
                boolean colored = context.settings.isShowColors();
                renderer = new NickRenderer(colored);
                nickList.setCellRenderer(renderer);
                nickList.addMouseListener(mouseHandler);
                nickList.addKeyListener(keyHandler);
                // With single selection, onFileDropped and the popup each act on exactly one nick.
                nickList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                
                model = new NickListModel();
                nickList.setModel(model);
                setTransferSource(NickList.this);
                // Runs last so the font reaches the renderer installed above as well as the list.
                applyFont(context.settings.getFont());
            }
        });
    }
    
    /**
     * destroyed becomes true only at the end of the skin-thread runnable, after the transfer
     * handler, listeners and renderer are detached and the UI is uninstalled.
     */
    void destroy() {
        if(true==destroyed) {
            ErrorLogger.log("Nick list is already destroyed!",LogLevel.WARNING,true);
            return;
        }
        SkinThreads.runOnSkinThread(new Runnable() {
            public void run() {
                setTransferSource(null);
                nickList.removeMouseListener(mouseHandler);
                nickList.removeKeyListener(keyHandler);
                nickList.setCellRenderer(null);
                nickList.getUI().uninstallUI(nickList);
                destroyed = true;
            }
        });
    }
    
    /**
     * Does not switch threads itself. The cell renderer paints the rows, so it gets the font too
     * when it is a JComponent, as NickRenderer is through DefaultListCellRenderer.
     */
    void applyFont(Font font) {
        nickList.setFont(font);
        if(nickList.getCellRenderer() instanceof JComponent) ((JComponent)nickList.getCellRenderer()).setFont(font);
    }
    
    /**
     * The destroyed flag is checked when the work is submitted, not when it runs.
     */
    private final void runSafely(Runnable runnable) {
        if(true==destroyed) return;
        SkinThreads.runOnSkinThread(runnable);
    }

    /**
     * Clears the model for a negative index, removes the nick at the index
     * for a null entry, inserts the entry at the index otherwise.
     */
    private final void putNickAt(
        final ClientContext.NickEntry entry, final int index) {
        runSafely(new Runnable() {
            public void run() {
                // Example: index -1 clears the model, a null entry at 3 removes row 3, and an
                // entry at 3 is inserted there and shifts later rows down.
                if(0 > index) {
                    model.clear();
                } else
                    if(entry == null) {
                        model.remove(index);
                    } else
                        model.add(index,entry);
            }
        });
    }
    
    void addNick(ClientContext.NickEntry entry, int pos) {
        // Validation throws on the caller's thread before anything is queued, so the clear branch
        // of putNickAt is reached only through clearNicks.
        if(null==entry || 0 > pos)
            throw new IllegalArgumentException("Nick: "+entry+" on pos:"+pos);
        putNickAt(entry,pos);
    }
    
    void removeNick(int index) {
        if(0 > index) throw new IllegalArgumentException("Pos:"+index);
        putNickAt(null,index);
    }
    
    /**
     * The negative index selects the clear branch of putNickAt.
     */
    void clearNicks() { putNickAt(null,-1); }
    
    void refreshNick(final ClientContext.NickEntry entry) {
        runSafely(new Runnable() {
            public void run() {
                // Finds the row by equality; an entry not in the model fires nothing.
                model.fireChanged(entry);
            }
        });
    }

    private int indexAt(Point point) {
        // locationToIndex returns the nearest row even for a point below the last one. The bounds
        // check turns that into -1, so a click in the empty area under five nicks gives -1 rather
        // than 4.
        int index = nickList.locationToIndex(point);
        if (index != -1 && !nickList.getCellBounds(index, index).contains(point)) {
            index = -1;
        }
        return index;
    }
    
    private String nickAt(int pos) {
        // Returns an empty string instead of null for no row or a null entry, so callers test
        // length or equality.
        if(pos == -1) return "";
        ClientContext.NickEntry entry =
            (ClientContext.NickEntry)model.getElementAt(pos);
        if(null != entry) {
            return entry.nick;
        }
        return "";
    }
    
    private void setTransferSource(TransferSource ts) {
        SourceTransferHandler sth = null;
        // A null source removes the transfer handler, which destroy relies on.
        if(ts != null) sth = new SourceTransferHandler(ts);
        nickList.setTransferHandler(sth);        
    }
    
    /**
     * When a file is dropped into the Client, send the file command
     * for it to the selected nick.
     * @param file The File dropped into the Client
     * @return whether the operation was successful or not.
     */
    public boolean onFileDropped(File file) {
        // Joins the first file command, a space and the path, then buildCommand combines it with
        // the selected nick.
        String command = CommandUtil.FILE_COMMANDS[0] + ' ' +
            file.getPath();
        if(null != command) { 
            // When nothing is selected, getSelectedIndex gives -1 and nickAt gives "", so the drop
            // is logged and rejected.
            String name = nickAt(nickList.getSelectedIndex());
            if(null != name && name.length() > 0) {
                String cmdString =
                    CommandUtil.buildCommand(command, name);
                // When ReflectionUtil reports it is available, the command goes through
                // ReflectionUtil.invoke with the method name sendString; otherwise sendString is
                // called directly on the connection.
                if(ReflectionUtil.isAvailable()) {
                    ReflectionUtil.invoke(context.getConnection(), "sendString",
                        new Object[] { cmdString });
                } else {
                    context.getConnection().sendString(cmdString);
                }
                return true;
            } else {
                ErrorLogger.log("No selected nick",
                    LogLevel.WARNING, true);
                return false;
            }
        } else {
            ErrorLogger.log("Empty command: ", LogLevel.WARNING,
                true);
        } 
        return false;
    }
    
    /**
     * Turns color rendering on/off
     * @param show Whether to show colors or not
     */
    public void setShowColors(boolean show) {
        // The renderer reads the flag on every paint, so a repaint applies it at once.
        renderer.setColored(show);
        nickList.repaint();
    }
    
    private Color colorFor(String s, Color oldColor) {
        // Hands the text, the settings colors at indexes 4 and 5 and the current foreground to the
        // colorizer, and returns the color the colorizer gives back.
        return context.settings.getColorizer().colorize(
            s,
            context.settings.getColor(4),
            context.settings.getColor(5),
            oldColor);
    }
    
    private static class NickListModel extends DefaultListModel {
        
        /**
         * Updates listeners at position.
         */
        public void fireChangedAt(int position) {
            // Repaints one row without changing the contents.
            fireContentsChanged(this, position, position);
        }
        
        /**
         * Check what position the given entry is at and update listeners
         */
        public void fireChanged(Object entry) {
            int pos = indexOf(entry);
            if(pos != -1) {
                fireContentsChanged(this, pos, pos);
            }
        }
    }
    
    /**
     * A ListCellRenderer with some additional enhancements - provides a stripe look and feel.
     */
    private class NickRenderer extends DefaultListCellRenderer {
        
        private boolean colored;
        private final Color stripeColor;
        private static final boolean ENABLED = true;
        private String tooltip;
        private static final int STRIPE_STEP = 2;
        
        NickRenderer(boolean colored) {
            super();
            this.colored = colored;
            Color color = SkinNode.getStripeColor();
            if(null != color)
                this.stripeColor = color;
            else
                this.stripeColor = nickList.getBackground();
            setFont(nickList.getFont());
            setComponentOrientation(nickList.getComponentOrientation());
        }
        
        public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
            
            ClientContext.NickEntry entry = (ClientContext.NickEntry)value;
            Color bgc = null,fgc = null;
            
            if(isSelected) {
                bgc = list.getSelectionBackground();
                fgc = list.getSelectionForeground();
            } else {
                // Only unselected odd rows are striped: index 3 gives 3%2==1 and takes
                // stripeColor, while index 0 or 2 takes the list background.
                boolean isStripe = (1==index%2);
                if(ENABLED && isStripe) {
                    bgc = stripeColor;
                } else {
                    bgc = list.getBackground();
                }
                fgc = list.getForeground();
            }
            
            setBackground(bgc);
            
            if(colored) {
                // Coloring applies only when info is not empty. The tooltip then shows info with
                // the colorizer's codes stripped, and shows the raw info when coloring is off.
                if(entry.info.length() > 0)
                    fgc = colorFor(entry.info,fgc);
                tooltip =
                    context.settings.
                    getColorizer().stripCodes(entry.info);
            } else {
                tooltip = entry.info;
            }
            
            // A null tooltip means Swing shows none for this cell instead of an empty box.
            if(tooltip.length() == 0)
                tooltip = null;
            
            String prefix = entry.getPrefix();
            // Shows the prefix, as getPrefix returns it, in front of the nick.
            setText(prefix+entry.nick);
            setEnabled(list.isEnabled());
            
            setBorder(cellHasFocus ? selectedBorder : normalBorder);
            setForeground(fgc);
            return this;
        }
        
        public String getToolTipText() {
            // JList asks the renderer prepared for the cell under the pointer, so this returns
            // that cell's tooltip.
            return tooltip;
        }
        
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            // Adds STRIPE_STEP, that is 2 pixels, to every row's height.
            size.height += STRIPE_STEP;
            return size;
        }
        
        /**
         * Changes how colors are rendered
         * @param set Whether to use colors or not
         */
        public void setColored(boolean set) {
            this.colored = set;
        }
    }
    
    private class KeyHandler extends KeyAdapter {
        
        @Override
        public void keyTyped(KeyEvent e) {
            String query = Character.toString(e.getKeyChar());
            // An empty model returns early, which keeps the modulo below from dividing by zero and
            // getNextMatch from rejecting a start index of 0.
            if(model.getSize() == 0) return;
            int from = 0;
            Object selected = nickList.getSelectedValue();
            // Compares the first character of the selected entry's string form, ignoring case. On
            // a match the search starts after the selection, otherwise at the top.
            if(selected != null && selected.toString().regionMatches(true, 0, query, 0, 1)) {
                // Example: five nicks with the last one, "bob", selected at index 4; typing b
                // starts at (4+1)%5 = 0, so repeated presses cycle through the b nicks.
                from = (nickList.getSelectedIndex() + 1) % model.getSize();
            }
            int pos = nickList.getNextMatch(query, from, Position.Bias.Forward);
            
            nickList.setSelectedIndex(pos);
            nickList.ensureIndexIsVisible(pos);
        }
    }
    
    /**
     * A handler that starts a query upon a double-click.
     */
    private class MouseHandler extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            // Reacts only to a left-button double-click on a row.
            if(e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
                int pos = indexAt(e.getPoint());
                if(pos != -1) {
                    String name = nickAt(pos);
                    // Sends no query when the clicked nick is the local user's own.
                    if(!name.equals(context.getConnection().
                        getLocalUser().getNickname())) {
                        String query = "/query " +name;
                        ReflectionUtil.invoke(context.getConnection(),
                            "sendString", new Object[] { query });
                    }
                }
            }
        } 
        
        public void mousePressed(MouseEvent e) {
            // The popup trigger is tested on both press and release because platforms differ on
            // which event carries it.
            if(e.isPopupTrigger()) {
                showPopup(e);
            }
        }
        
        public void mouseReleased(MouseEvent e) {
            if(e.isPopupTrigger()) {
                showPopup(e);
            }
        }
        
        private void showPopup(MouseEvent e) {
            // The menu is built on the first popup and reused afterwards.
            if(null == popupMenu) {
                popupMenu =
                    new UserPopupMenu(context.settings, context.getConnection());
            }
            // Moves the selection to the row under the pointer before the menu shows; off the rows
            // the menu is not shown.
            nickList.setSelectedIndex(indexAt(e.getPoint()));
            int pos = indexAt(e.getPoint());
            if(pos != -1) {
                String name = nickAt(pos);
                popupMenu.show(name, e);
            }
        }     
    }
    
}
