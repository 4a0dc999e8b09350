/*
 * Shows photo thumbnails as a vertically scrolling grid inside the given scroll pane, with one
 * child component of thumbnailView per entry of items. Both are kept in the same order as the
 * photo list of thumbnailModel, so one index addresses all three. Adding, moving and removing
 * methods change the panel and items together. After each change, updateLastComponent re-attaches
 * a layout listener to the last child, and onLayoutChanged sizes the panel height from that
 * child's bottom edge. A single focused thumbnail carries a move listener and is scrolled into
 * view with scrollToComponent whenever it or the layout changes, and destroy detaches everything
 * that initComponents attached.
 */
package qnext.external.services.sphoto.common.gui;

import com.zalrelix.skin.InstanceScrollPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.data.interf.DataChangeListener;
import qnext.external.services.common.gui.ValueComponent;
import qnext.external.services.common.gui.selection.SelectionControl;
import qnext.external.services.common.app.context.SkinContext;
import qnext.external.services.develop.log.DevLog;
import qnext.external.services.lib.util.misc.Ranges;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.sphoto.common.gui.transfer.PhotoTransferHandler;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;
import qnext.external.services.sphoto.sharer.gui.PhotoView;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;
import qnext.external.services.sphoto.sharer.gui.album.AlbumSharerPanel;
import qnext.external.services.sphoto.viewer.gui.ViewerPhotoImage;

/**
 * Each thumbnail has two separate flags: selected, which the mouse, pair and bulk selection
 * methods change, and included, which the index-based state methods change. setSelected(int,
 * boolean) writes the included flag.
 */
public class ThumbnailGridView extends AbstractPhotoListView implements SelectionControl {

    /**
     * Runs on every viewport change and marks each thumbnail active when its top edge lies between
     * one thumbnail height above the scroll origin and the bottom of the visible extent. Example:
     * origin 200, extent 400 and height 100 make tops from 100 to 600 active. A thumbnail half
     * scrolled off the top (top 150) counts, and so does one whose top sits exactly at 600, though
     * none of it shows.
     */
    private class ViewportChangeListener implements ChangeListener {
        public void stateChanged(final ChangeEvent event) {
            final JScrollBar scrollBar = scrollPane.getVerticalScrollBar();

            // Loops over the panel's child count but reads from items, which relies on both having
            // the same length and order.
            for (int i = 0; i < thumbnailView.getComponentCount(); i++) {
                final AbstractThumbnailView item = getItem(i);
                final Component component = item.getComponent();
                final int y = component.getY();
                final int extent = scrollBar.getModel().getExtent();
                final int origin = scrollBar.getValue();
                boolean active = false;

                if (origin - component.getHeight() <= y
                        && y <= origin + extent) {
                    active = true;
                }

                item.setActive(active);
            }
        }
    }

    /**
     * Attached only to the focused thumbnail's component by setFocusedItem, so a relayout that
     * moves that thumbnail scrolls to keep it visible; the other events are ignored.
     */
    private class ItemMoveListener implements ComponentListener {
        public void componentHidden(final ComponentEvent event) {
        }

        public void componentMoved(final ComponentEvent event) {
            final AbstractThumbnailView focusedItem = getFocusedThumbnail();

            if (null == focusedItem) {
                return;
            }

            final JComponent component = focusedItem.getComponent();
            scrollToComponent(component);
        }

        public void componentResized(final ComponentEvent event) {
        }

        public void componentShown(final ComponentEvent event) {
        }
    }

    /**
     * Attached by updateLastComponent to the panel's last child only; any move or resize of that
     * child re-derives the panel height.
     */
    protected class LayoutAdapter extends ComponentAdapter {
        @Override
        public void componentMoved(final ComponentEvent componentevent) {
            onLayoutChanged();
        }

        @Override
        public void componentResized(final ComponentEvent componentevent) {
            onLayoutChanged();
        }
    }

    /**
     * Panel holding one child component per thumbnail, in the same order as items.
     */
    public ThumbnailPanel thumbnailView;

    protected ThumbnailSize thumbnailSize = new ThumbnailSize();
    /**
     * Thumbnail views, index-aligned with the panel children and with the model's photo list; the
     * structural methods below update the panel and this vector together.
     */
    protected Vector items = new Vector();

    /**
     * The child currently carrying layoutListener, or null when the panel is empty.
     */
    protected Component lastComponent = null;
    protected LayoutAdapter layoutListener = new LayoutAdapter();

    /**
     * Thumbnail with keyboard focus; it alone carries itemMoveListener, and it is shown hovered
     * only while the panel owns focus.
     */
    private AbstractThumbnailView focusedItem;
    private ComponentListener itemMoveListener = new ItemMoveListener();
    private MouseListener pressListener;
    private MouseListener releaseListener;
    private KeyListener keyListener;

    private FocusListener focusListener;

    private SelectionPanelUI viewportUI;

    private ChangeListener viewportChangeListener;
    private DataChangeListener dataListener = new DataChangeListener() {
        @Override
        public void onDataChanged(final Object instance) {
            if (instance instanceof ImageItem) {
                final ImageItem photo = (ImageItem) instance;

                // Only ImageItem changes whose state is STATE_FAILED (3) are handled. The album cover is
                // refreshed after the drop when the skin is an album sharer.
                if (ImageItem.STATE_FAILED == photo.getState()) {
                    handleDrop(photo);
                    if (skin instanceof AlbumSharerPanel) {
                        AlbumSharerPanel sharer = (AlbumSharerPanel)skin;
                        sharer.refreshCover();
                    }
                }
            }
        }
    };

    /**
     * The removeonlayout flag is passed straight to the superclass and not read here.
     */
    public ThumbnailGridView(final InstanceScrollPane scrollpane, final SkinContext context,
        final boolean removeonlayout) {
        super(context, scrollpane, removeonlayout);

        // An exception during set-up is printed and construction fails with it.
        try {
            initComponents();
        } catch (Exception exception) {
            exception.printStackTrace();
            // Wrapping keeps the checked exception out of the constructor signature.
            throw new IllegalStateException(exception);
        }
    }

    private void initComponents() throws Exception {
        // The panel is installed as the viewport view first; later steps attach listeners and
        // handlers to that viewport and panel.
        thumbnailView = new ThumbnailPanel(skin.getView());
        thumbnailView.setOwner(this);
        scrollPane.setViewportView(thumbnailView);

        final JViewport viewport = scrollPane.getViewport();
        viewportChangeListener = new ViewportChangeListener();
        // From here on, every scroll or resize of the viewport re-runs the active-thumbnail check.
        scrollPane.getViewport().addChangeListener(viewportChangeListener);

        viewportUI = new SelectionPanelUI(this);
        thumbnailView.setUI(viewportUI);

        final PhotoBrowseView view = skin.getView();

        // Spacing comes from the browse view; onLayoutChanged and scrollToComponent reuse the same
        // vertical spacing as padding.
        final GridFlowLayout layout = new GridFlowLayout(1,
            view.getThumbnailSpacingX(), view.getThumbnailSpacingY());

        thumbnailView.setLayout(layout);
        // Horizontal scrolling is turned off, so only the vertical scroll bar is consulted
        // elsewhere.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // A press on the scroll bar or viewport pulls keyboard focus to the panel, so key presses
        // then reach keyListener.
        pressListener = new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent mouseevent) {
                onScrollChanged();
            }
        };
        scrollPane.getVerticalScrollBar().addMouseListener(pressListener);
        scrollPane.getViewport().addMouseListener(pressListener);

        // An unconsumed release on the viewport without Ctrl held clears the selected flag of
        // every thumbnail; a release with Ctrl held keeps the current selection.
        releaseListener = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent mouseEvent) {

                // A consumed event was already handled by another listener, so the selection is
                // left as is.
                if(true == mouseEvent.isConsumed()) {
                    return;
                }

                int metaKey = mouseEvent.getModifiersEx();
                if (0 == (metaKey & MouseEvent.CTRL_DOWN_MASK)) {
                    setEnabledState(false);
                }
            }
        };
        scrollPane.getViewport().addMouseListener(releaseListener);

        // Key presses on the panel are handed to the browse view's key handler rather than handled
        // here.
        keyListener = new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent keyevent) {
                skin.getView().getKeyHandler().processKeyEvent(keyevent);
            }
        };
        thumbnailView.addKeyListener(keyListener);

        // Each of the two components gets its own handler instance, so drops are accepted on the
        // panel and on the viewport around it.
        thumbnailView.setTransferHandler(new PhotoTransferHandler());
        scrollPane.getViewport().setTransferHandler(new PhotoTransferHandler());

        // Keeps the focused thumbnail's hover look in step with whether the panel holds keyboard
        // focus.
        focusListener = new FocusListener() {
            public void focusGained(FocusEvent event) {
                if(null != focusedItem) {
                    focusedItem.setHovered(true);
                }
            }

            public void focusLost(FocusEvent event) {
                if(null != focusedItem) {
                    focusedItem.setHovered(false);
                }
            }
        };

        thumbnailView.addFocusListener(focusListener);
    }

    /**
     * Copies only the size index; thumbnails keep their old size until applyThumbnailSizeToAll
     * pushes it to them.
     */
    public void applyThumbnailSize(final ThumbnailSize size) {
        thumbnailSize.setThumbnailSizeIndex(size.getThumbnailSizeIndex());
    }

    @Override
    public void onScrollChanged() {
        if(false == thumbnailView.isFocusOwner()) {
            thumbnailView.requestFocus();
        }
    }

    public ThumbnailSize getThumbnailSize() {
        return thumbnailSize;
    }

    @Override
    public void setModel(AbstractPhotoView model) {
        super.setModel(model);

        // Popup listeners go on both the viewport and the panel; destroy removes the same pair.
        model.installPopupListener(scrollPane.getViewport());
        model.installPopupListener(thumbnailView);
    }

    /**
     * Moves focus: the old thumbnail loses hover and its move listener, and the new one gains the
     * listener and is scrolled into view; passing null only clears. Calling with the current item
     * returns at once, so the listener is never added twice.
     */
    protected void setFocusedItem(final AbstractThumbnailView newItem) {
        if (focusedItem == newItem) {
            return;
        }

        if (null != focusedItem) {
            focusedItem.setHovered(false);
            focusedItem.getComponent().removeComponentListener(itemMoveListener);
        }

        focusedItem = newItem;

        if (null != focusedItem) {
            // Hover is shown only when the panel owns focus; otherwise focusListener shows it once
            // focus arrives.
            if(true == thumbnailView.isFocusOwner()) {
                focusedItem.setHovered(true);
            }

            focusedItem.getComponent().addComponentListener(itemMoveListener);
            scrollToComponent(focusedItem.getComponent());
        }
    }

    public AbstractThumbnailView getFocusedThumbnail() {
        return focusedItem;
    }

    /**
     * Finds the focused view's index and returns the model photo at that index, or null when
     * nothing is focused or the view is not in items.
     */
    @Override
    public Object getFocusedItem() {
        final List photos = thumbnailModel.getPhotos();
        final int count = items.size();

        for (int i = 0; i < count; i++) {
            AbstractThumbnailView item = getItem(i);

            if (item == focusedItem) {
                return photos.get(i);
            }
        }

        return null;
    }

    /**
     * Only ViewerPhotoImage arguments take effect, through the view they hold; anything else,
     * including null, leaves focus unchanged.
     */
    @Override
    public void setFocusedItem(Object item) {
        if(item instanceof ViewerPhotoImage) {
            AbstractThumbnailView thumbnail = (AbstractThumbnailView)((ViewerPhotoImage)item).getView();
            setFocusedItem(thumbnail);
        }
    }

    public DataChangeListener getDataListener() {
        return dataListener;
    }

    /**
     * Looks up the photo's index in the model and uses it as the item index; a photo not in the
     * model is ignored. The cast requires the item at that index to be a PhotoView.
     */
    @Override
    public void bindItem(final ImageItem imageitem, final boolean flag) {
        final List photos = thumbnailModel.getPhotos();
        final int index = photos.indexOf(imageitem);

        if (-1 == index) {
            return;
        }

        final PhotoView item = (PhotoView) getItem(index);
        item.setFocused(flag);
    }

    /**
     * Walks from the end, so the list holds Integer indices in descending order, for example [5,
     * 2, 0].
     */
    public List indexesByState(final boolean state) {
        final List result = new LinkedList();

        for (int i = items.size() - 1; i >= 0; i--) {
            AbstractThumbnailView item = getItem(i);

            if (state == item.isIncluded()) {
                result.add(new Integer(i));
            }
        }

        return result;
    }

    // toggles the inclusion state of every selected item
    @Override
    public void clearSelection() {
        for (int i = items.size() - 1; i >= 0; i--) {
            AbstractThumbnailView item = getItem(i);

            if (item.isSelected()) {
                item.setIncluded(!item.isIncluded());
            }
        }
    }

    @Override
    public void setSelectionEnabled(boolean enabled) {
        for (int i = items.size() - 1; i >= 0; i--) {
            AbstractThumbnailView item = getItem(i);
            item.setIncluded(enabled);
        }
    }

    /**
     * Sorts the caller's list in place before setting the included flag; an index outside items
     * throws.
     */
    public void setItemsStateAt(List indices, boolean flag) {
        Collections.sort(indices);

        for (Iterator i = indices.iterator(); i.hasNext(); ) {
            Integer index = (Integer) i.next();
            AbstractThumbnailView item = getItem(index.intValue());
            item.setIncluded(flag);
        }
    }

    @Override
    public void setSelected(final int index, final boolean state) {
        final AbstractThumbnailView item = getItem(index);
        item.setIncluded(state);
    }

    /**
     * Empties the panel and items together. updateLastComponent then detaches layoutListener
     * because no child is left, and onLayoutChanged sets the height to the spacing alone.
     */
    @Override
    public void reset() {
        thumbnailView.removeAll();
        items.clear();
        updateLastComponent();
        onLayoutChanged();

        thumbnailView.revalidate();
        thumbnailView.repaint();
    }

    /**
     * The index must be valid in both the panel and items; the removed view is not destroyed here.
     */
    @Override
    public void removeAt(final int index) {
        thumbnailView.remove(index);
        items.remove(index);
        updateLastComponent();
        onLayoutChanged();

        thumbnailView.revalidate();
        thumbnailView.repaint();
    }

    /**
     * Sorts ascending and drains the caller's list while removing. Each earlier removal shifts
     * later items down one place, so the loop subtracts the count already removed: indices [2, 5]
     * remove position 2, then position 4.
     */
    @Override
    public void removeItems(final List removeindices) {
        Collections.sort(removeindices);
        int focusedIndex = -1;

        for (int index = 0; 0 < removeindices.size(); index++) {
            final Integer rIndex = (Integer) removeindices.remove(0);

            thumbnailView.remove(rIndex.intValue() - index);
            final AbstractThumbnailView thumb = (AbstractThumbnailView)items.remove(rIndex
                .intValue() - index);

            if (getFocusedThumbnail() == thumb) {
                focusedIndex = rIndex.intValue() - index;
            }
        }

        // If the focused thumbnail was removed, focus goes to the item just before its former
        // position, or to the new first item when it stood at 0. If that position no longer
        // exists, focus is left alone. Example: a focused thumbnail removed at 3 moves focus to
        // the item now at 2.
        if ((-1 != focusedIndex)) {
            focusedIndex--;

            if(0 > focusedIndex) {
                focusedIndex = 0;
            }

            if(focusedIndex < thumbnailView.getComponentCount()) {
                setFocusedItem(getItem(focusedIndex));
            }
        }

        // Layout bookkeeping is deferred to the event queue, after the removals have been
        // processed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateLastComponent();
                onLayoutChanged();

                thumbnailView.revalidate();
                thumbnailView.repaint();
            }
        });
    }

    /**
     * Asks the model to remove every photo whose thumbnail's included flag equals state, passing
     * the indices highest first.
     */
    public void selectByState(final boolean state) {
        final List removeindices = indexesByState(state);
        thumbnailModel.removePhotoIndices(removeindices);
    }

    /**
     * Removes the views of all thumbnails whose selected flag is set; the model is not touched
     * here.
     */
    @Override
    public void refresh() {
        final List removeindices = getVisibleItems();
        removeItems(removeindices);
    }

    /**
     * Removal goes through the model. The album cover is refreshed afterwards when the skin is an
     * album sharer.
     */
    public void removePhotoAt(final int index) {
        thumbnailModel.removePhotoAt(index);

        if (skin instanceof AlbumSharerPanel) {
            AlbumSharerPanel sharer = (AlbumSharerPanel)skin;
            sharer.refreshCover();
        }
    }

    /**
     * Out-of-range indices are ignored, and so is any index when the panel is empty.
     */
    @Override
    public void selectIndex(final int index, final boolean flag) {
        if ((index < 0) || (index > (thumbnailView.getComponentCount() - 1))) {
            return;
        }

        AbstractThumbnailView item = getItem(index);
        item.setSelected(flag);
    }

    /**
     * Returns the photos, not the views, whose included flag is set, pairing each view with the
     * next model photo. This needs the model to hold at least as many photos as there are items.
     */
    @Override
    public List getAllItems() {
        LinkedList resultList = new LinkedList();
        int itemCount = items.size();
        Iterator photoIter = thumbnailModel.getPhotos().iterator();

        for (int index = 0; index < itemCount; index++) {
            AbstractThumbnailView thumb = getItem(index);
            Object itemObj = photoIter.next(); //the object that corresponds to the thumb

            if (thumb.isIncluded()) {
                resultList.add(itemObj);
            }
        }

        return resultList;
    }

    /**
     * Returns the model photos whose thumbnails have the selected flag, matched by shared index.
     */
    @Override
    public List getSelectedItems() {
        final LinkedList list = new LinkedList();
        final List photos = thumbnailModel.getPhotos();
        final int count = items.size();

        for (int i = 0; i < count; i++) {
            AbstractThumbnailView item = getItem(i);

            if (item.isSelected()) {
                list.add(photos.get(i));
            }
        }

        return list;
    }

    /**
     * Returns positions, as Integers in ascending order, of thumbnails whose selected flag is set;
     * refresh passes them to removeItems.
     */
    @Override
    public List getVisibleItems() {
        final LinkedList list = new LinkedList();
        final int count = items.size();

        for (int i = 0; i < count; i++) {
            AbstractThumbnailView item = getItem(i);

            if (item.isSelected()) {
                list.add(new Integer(i));
            }
        }

        return list;
    }

    /**
     * Keeps layoutListener on exactly one component, the panel's last child, whose bottom edge
     * onLayoutChanged treats as the bottom of the content. When the last child is unchanged
     * nothing happens, so repeated calls never attach the listener twice.
     */
    private void updateLastComponent() {
        final int count = thumbnailView.getComponentCount();
        Component lastComponent = null;

        if (0 < count) {
            lastComponent = thumbnailView.getComponent(count - 1);
        }

        if (lastComponent == this.lastComponent) {
            return;
        }

        if (null != this.lastComponent) {
            this.lastComponent.removeComponentListener(layoutListener);
            this.lastComponent = null;
        }

        if (null != lastComponent) {
            this.lastComponent = lastComponent;
            lastComponent.addComponentListener(layoutListener);
        }
    }

    /**
     * Inserts views for the given objects starting at startIndex, where -1 means append. An
     * ImageItem gets a new PhotoView, while a ViewerPhotoImage reuses the view it holds and is
     * made visible. startIndex grows by one for every element, so an element of neither type still
     * advances the insert position.
     */
    @Override
    public void moveItems(final List belist, int startIndex) {
        if (-1 == startIndex) {
            startIndex = thumbnailView.getComponentCount();
        }

        final ListIterator iter = belist.listIterator();

        while (iter.hasNext()) {
            final Object instance = iter.next();
            AbstractThumbnailView item = null;

            if (instance instanceof ImageItem) {
                final ImageItem photo = (ImageItem) instance;
                final File file = new File(photo.getPath());

                item = new PhotoView(skin.getView(), this, file, photo);
                item.initListeners();
                // The position is passed through Ranges.clamp with bounds 0 and the current child
                // count before use.
                startIndex = Ranges.clamp(0, thumbnailView.getComponentCount(),
                        startIndex);

                int index = startIndex;

                // Inserting at the end is done as an append, with index -1 for the panel and add
                // for the vector, which keeps both in the same order.
                if (index == thumbnailView.getComponentCount()) {
                    index = -1;
                }

                thumbnailView.add(item.getComponent(), index);

                if (-1 == index) {
                    items.add(item);
                } else {
                    items.insertElementAt(item, index);
                }
            } else if (instance instanceof ViewerPhotoImage) {
                item = (AbstractThumbnailView) ((ViewerPhotoImage)instance).getView();
                item.initListeners();

                final JComponent component = item.getComponent();
                // This branch inserts at startIndex without the bound adjustment used in the
                // branch above.
                thumbnailView.add(component, startIndex);
                items.insertElementAt(item, startIndex);
                component.setVisible(true);
            }

            startIndex++;
        }

        updateLastComponent();

        thumbnailView.revalidate();
        thumbnailView.repaint();
    }

    /**
     * Sets the panel's preferred height to the last child's bottom plus the vertical spacing.
     * Example: a last child at y 500 with height 120 and spacing 8 gives 628. A bottom of 0 means
     * the child has not been laid out yet, so the update is skipped; with no child at all, the
     * height becomes the spacing alone.
     */
    @Override
    public void onLayoutChanged() {
        int y = 0;

        if (null != lastComponent) {
            y = lastComponent.getLocation().y + (int) lastComponent.getSize().getHeight();
            if (0 == y) {
                y = -1;
            }
        }

        if (0 <= y) {
            final PhotoBrowseView view = skin.getView();
            y += view.getThumbnailSpacingY();

            // Only a changed height revalidates and schedules the scroll back to the focused
            // thumbnail, which runs after the new layout.
            if (thumbnailView.getPreferredSize().height != y) {
                Dimension dim = new Dimension(0, y);
                thumbnailView.setPreferredSize(dim);
                thumbnailView.revalidate();

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        final AbstractThumbnailView focusedItem = getFocusedThumbnail();

                        if (null == focusedItem) {
                            return;
                        }

                        final JComponent component = focusedItem.getComponent();
                        scrollToComponent(component);
                    }
                });
            }
        }
    }

    /**
     * Moves the thumbnails at indicesList to destIndex in both the views and the model. An empty
     * or null list, or a destIndex outside the current children, returns without change.
     */
    @Override
    public void insertItems(List indicesList, int destIndex) {
        if ((indicesList == null) || (indicesList.size() < 1)) {
            return;
        }

        if ((destIndex < 0) || (destIndex > (thumbnailView.getComponentCount() - 1))) {
            return;
        }

        int shift = 0;
        boolean down = true;
        AbstractThumbnailView focusedItem = null;
        final Vector shiftedComps = new Vector();

        // Entries are removed from the last one back, and each removed view is put at the front of
        // shiftedComps. With an ascending list, earlier indices stay valid and the moved views
        // keep their relative order. shift counts moved items that sat above destIndex, and down
        // stays true only if all of them did.
        for (int i = indicesList.size() - 1; i > -1; i--) {
            final int value = ((Integer) indicesList.get(i)).intValue();

            if ((value > -1) && (value < thumbnailView.getComponentCount())) {
                if (thumbnailView.getComponent(value) != null) {
                    AbstractThumbnailView item = (AbstractThumbnailView)items.remove(value);

                    if(item == getFocusedThumbnail()) {
                        focusedItem = item;
                        // Focus is cleared while the view is out of the panel, which detaches the
                        // move listener; it is restored after reinsertion, which also scrolls to
                        // the view.
                        setFocusedItem(null);
                    }

                    thumbnailView.remove(value);

                    shiftedComps.add(0, item);

                    if (value < destIndex) {
                        shift++;
                    } else {
                        down = false;
                    }
                }
            }
        }

        final int compCount = shiftedComps.size();
        // Example: moving [1, 3] to 5 gives shift 2 with down true, so insertion starts at 4, just
        // after the item that was at 5. Moving [6, 7] to 2 gives 2, before the original item 2.
        // Moving [1, 6] to 3 also gives 2, before the original item 3.
        int destIndex2 = destIndex - shift;

        // all moved items were above the destination, so insert after it
        if (down) {
            destIndex2++;
        }

        for (int i = 0; i < compCount; i++) {
            AbstractThumbnailView item = (AbstractThumbnailView)shiftedComps.elementAt(i);
            thumbnailView.add(item.getComponent(), destIndex2);
            items.add(destIndex2, item);
            // Every moved thumbnail ends up with the selected flag set.
            item.setSelected(true);
            destIndex2++;
        }

        // The model receives the original indices and destination, so its own reordering must
        // match the placement above for indices to stay aligned.
        thumbnailModel.movePhotos(indicesList, destIndex);

        if(null != focusedItem) {
            setFocusedItem(focusedItem);
        }

        updateLastComponent();
        thumbnailView.revalidate();
    }

    /**
     * Returns the child position under location, or -1 when the point is outside the panel or on
     * the panel itself between thumbnails, since getComponentAt then yields null or the panel.
     */
    @Override
    public int indexAt(final Point location) {
        final Component component = thumbnailView.getComponentAt(location);

        if (null == component) {
            return -1;
        }

        final int count = thumbnailView.getComponentCount();

        for (int i = 0; i < count; i++) {
            if (thumbnailView.getComponent(i) == component) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Sets the selected flag on every thumbnail; releaseListener calls it with false.
     */
    @Override
    public void setEnabledState(final boolean flag) {
        final int count = items.size();

        for (int i = 0; i < count; i++) {
            AbstractThumbnailView item = getItem(i);
            item.setSelected(flag);
        }
    }

    public void setAllExcept(final boolean selected, final AbstractThumbnailView exceptionItem) {
        final int count = items.size();

        for (int i = 0; i < count; i++) {
            AbstractThumbnailView item = getItem(i);

            if (item != exceptionItem) {
                item.setSelected(selected);
            }
        }
    }

    // selects every item from whichever of the two comes first up to the other one
    public void selectPair(AbstractThumbnailView item1, AbstractThumbnailView item2) {
        AbstractThumbnailView first = null;
        AbstractThumbnailView last = null;

        final int count = items.size();

        // If item1 and item2 are the same thumbnail, both checks match it and the loop returns
        // after selecting just that one. If the second is never found, selection runs to the end
        // of the list.
        for (int i = 0; i < count; i++) {
            final AbstractThumbnailView item = getItem(i);

            if (null == first) {
                if (item1.equals(item)) {
                    first = item1;
                    last = item2;
                    first.setSelected(true);
                }

                if (item2.equals(item)) {
                    first = item2;
                    last = item1;
                    first.setSelected(true);
                }
            }

            if (null != first) {
                item.setSelected(true);

                if ((null != last) && last.equals(item)) {
                    return;
                }
            }
        }
    }

    /**
     * Pushes the current size to every thumbnail, then recomputes the panel height, since the last
     * child's bottom may have moved.
     */
    public void applyThumbnailSizeToAll() {
        final int count = items.size();

        for (int i = 0; i < count; i++) {
            AbstractThumbnailView item = getItem(i);
            item.setThumbnailSize(thumbnailSize);
        }

        onLayoutChanged();
        thumbnailView.revalidate();
        thumbnailView.repaint();
    }

    /**
     * Scrolls the least distance that brings the component fully into view with one spacing of
     * padding, aligning it to whichever edge is nearer. A component already inside leaves the
     * scroll bar alone. Example: origin 200, extent 400, height 100 and spacing 10 give an allowed
     * range of 210 to 490; y 600 scrolls to 310, and y 100 scrolls to 90.
     */
    public void scrollToComponent(final Component component) {
        final JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
        final int y = component.getY();
        final int extent = scrollBar.getModel().getExtent();
        final int origin = scrollBar.getValue();
        final PhotoBrowseView view = skin.getView();
        final int padding = view.getThumbnailSpacingY();
        final int top = origin + padding;
        final int bottom = origin + extent - component.getHeight() - padding;

        if ((top <= y) && (y <= bottom)) {
            return;
        }

        int target;
        if (Math.abs(top - y) < Math.abs(bottom - y)) {
            target = y - padding;
        } else {
            target = y - (extent - component.getHeight() - padding);
        }

        scrollBar.setValue(target);
    }

    /**
     * Prefers the thumbnail a ValueComponent names. Otherwise it finds the component's position
     * among the panel children and returns the item there, or null.
     */
    protected AbstractThumbnailView findItem(final Component component) {
        if (null == component) {
            DevLog.log("Invalid input component!!!", DevLog.LogLevel.ERROR, true);
            return null;
        }

        if (component instanceof ValueComponent) {
            final Object instance = ((ValueComponent)component).getValue();

            if (instance instanceof AbstractThumbnailView) {
                return (AbstractThumbnailView) instance;
            }
        }

        final int count = thumbnailView.getComponentCount();

        for (int i = 0; i < count; i++) {
            if (component.equals(thumbnailView.getComponent(i))) {
                return (AbstractThumbnailView) items.get(i);
            }
        }

        return null;
    }

    protected AbstractThumbnailView getItem(final int index) {
        return (AbstractThumbnailView) items.get(index);
    }

    /**
     * Returns null when nothing lies under the point.
     */
    protected AbstractThumbnailView findItemAt(final Point location) {
        final Component component = thumbnailView.getComponentAt(location);
        AbstractThumbnailView item = null;

        if (null != component) {
            item = findItem(component);
        }

        return item;
    }

    /**
     * Logs and returns -1 for null; otherwise does a linear search by equals among the panel
     * children.
     */
    protected int indexOfComponent(final Component component) {
        if (null == component) {
            DevLog.log("Invalid input component!!!", DevLog.LogLevel.ERROR, true);
            return -1;
        }

        final int count = thumbnailView.getComponentCount();

        for (int i = 0; i < count; i++) {
            if (component.equals(thumbnailView.getComponent(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the anchor point kept by the selection UI, not the scroll bar value.
     */
    public Point getScrollOrigin() {
        return viewportUI.getAnchorPoint();
    }

    /**
     * Stays 0 until destroy begins, then 1 from then on, so the teardown below runs once.
     */
    private int destroyState = 0;

    @Override
    public void destroy() {
        // The check inside the lock lets only one caller make the change from 0 to 1; every other
        // caller returns.
        if(0 == destroyState) {
            synchronized(this) {
                if(0 == destroyState) {
                    destroyState = 1;
                } else {
                    return;
                }
            }
        } else {
            if(1 == destroyState) {
                return;
            }
        }

        // detach all listeners:

        // viewport listeners:
        scrollPane.getVerticalScrollBar().removeMouseListener(pressListener);
        scrollPane.getViewport().removeMouseListener(pressListener);
        scrollPane.getViewport().removeMouseListener(releaseListener);
        scrollPane.getViewport().setUI(null);
        scrollPane.getViewport().removeChangeListener(viewportChangeListener);

        // thumbnail panel stuff:
        thumbnailView.removeKeyListener(keyListener);
        thumbnailView.removeFocusListener(focusListener);

        // drop support:
        thumbnailView.setTransferHandler(null);
        scrollPane.getViewport().setTransferHandler(null);

        // panel / other stuff:
        thumbnailView.setUI(null);
        thumbnailView.setOwner(null);

        // remove all popup listeners:
        thumbnailModel.removePopupListener(scrollPane.getViewport());
        thumbnailModel.removePopupListener(thumbnailView);

        // remove all items:
        thumbnailView.removeAll();
        thumbnailView.setOwner(null);

        // Each thumbnail is destroyed after its component has left the panel, and the cast
        // requires every item to be Disposable. The items vector itself is not cleared.
        for(int i = 0; i < items.size(); i++) {
            ((Disposable)items.get(i)).destroy();
        }

        super.destroy();
    }

}
