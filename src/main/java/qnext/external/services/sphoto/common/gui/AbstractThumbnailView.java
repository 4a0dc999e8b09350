package qnext.external.services.sphoto.common.gui;

import com.zalrelix.skin.FrameBorder;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;

import qnext.external.services.common.gui.skinsupport.SkinDefaults;
import qnext.external.services.lib.image.ImageTransforms;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoViewSkin;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;

/**
 * Base class for thumbnail views.
 */
public abstract class AbstractThumbnailView extends BasePhotoPanel implements ActionListener {

    /** select flag for border */
    public static final int SELECTED_FRAME_STYLE = 5;

    /** normal flag for border */
    public static final int NORMAL_FRAME_STYLE = 4;

    private static final String ELLIPSIS = "...";

    /** the margin for thumbnails that don't use a border */
    private static final int FRAMELESS_MARGIN = 2;

    private static final int FRAMELESS_MARGIN_END = 2;


    /** the default border */
    protected static SkinBorder DEFAULT_BORDER = null;

    /** border for a thumbnail that is selected */
    protected static SkinBorder SELECTED_BORDER = null;

    protected static SkinBorder FOCUSED_BORDER = null;

    protected static SkinBorder SELECTED_FOCUSED_BORDER = null;

    /** default border for a movie */
    protected static SkinBorder MOVIE_BORDER = null;

    /** movie border for a selected presenter */
    protected static SkinBorder SELECTED_MOVIE_BORDER = null;

    protected static SkinBorder FOCUSED_MOVIE_BORDER = null;

    protected static SkinBorder SELECTED_FOCUSED_MOVIE_BORDER = null;

    /** cache of rendered frame images */
    protected static Map imageCache = new HashMap();

    /** the currently active border */
    protected SkinBorder currentBorder;

    protected ThumbnailSize thumbnailSize;

    /** true if the thumbanail is selected */
    protected boolean selected;

    /** true if the mouse is over the component */
    protected boolean hovered;

    /** true if the thumbnail has keyboard focus */
    protected boolean focused;

    /** if true then the checkbox is displayed */
    protected boolean checkBoxVisible;

    /** the checkbox for the thumbnail */
    protected InstanceCheckBox checkBox;

    /** the view for this thumbnail */
    protected ThumbnailGridView photoPresenter;

    /** true if listeners are attached */
    private boolean listenersAttached;

    /** hide the text beneath the thumbnail */
    private boolean textHidden;

    private static Rectangle2D ellipsisBounds = null;

    /** if true then the thumbnail was drawn without a border */
    protected boolean borderless;

    /** the rotation transform being used during rotation operations */
    protected AffineTransform rotationTransform;

    /** the timer for managing animation rotations */
    private Timer animationTimer;

    /** the originating rotation before the rotation animation */
    private int animationOrigin;

    /** the target of the rotation */
    protected int targetRotation;

    /** the current rotation */
    protected int currentRotation;

    /** the rotation offset */
    protected int rotationOffset;

    /** the number of frames in the transition. */
    private static int animationSteps = 8;

    /** the current animation animationFrame */
    private int animationFrame;

    /**
     * Constructs thumbnail object
     * 
     * @param browseview the browse view
     * @param presenter the presenter
     * @param photo the photo reference
     */
    public AbstractThumbnailView(PhotoBrowseView browseview, ThumbnailGridView presenter, PhotoItem photo) {
        super(browseview, photo);

        photoPresenter = presenter;

        // Borders are built lazily, the first time any thumbnail is created, because they need
        // this instance's skin.
        if ((null == DEFAULT_BORDER) || (null == FOCUSED_BORDER)) {
            loadBorders();
        }
        currentBorder = DEFAULT_BORDER;

        // The text starts hidden, so the preferred height is just the frame until this is changed.
        setTextHidden(true);
    }

    /**
     * Initializes listeners.
     */
    public void initListeners() {
        if (true == listenersAttached) {
            return;
        }

        // The flag is set before the presenter checks, so a second call returns even if the first
        // call attached no listeners.
        listenersAttached = true;

        if (null != photoPresenter && null != photoPresenter.thumbnailView) {

            JComponent component = getComponent();

            // forward mouse events to the presenter's thumbnail view
            component.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent event) {
                    forwardMouseEvent(event);
                }

                public void mousePressed(MouseEvent event) {
                    forwardMouseEvent(event);
                }

                public void mouseReleased(MouseEvent event) {
                    forwardMouseEvent(event);
                }

                public void mouseEntered(MouseEvent event) {
                    forwardMouseEvent(event);
                }

                public void mouseExited(MouseEvent event) {
                    forwardMouseEvent(event);
                }
            });

            component.addMouseMotionListener(new MouseMotionListener() {

                public void mouseDragged(MouseEvent event) {
                    forwardMouseEvent(event);
                }

                public void mouseMoved(MouseEvent event) {
                    forwardMouseEvent(event);
                }
            });
        }
        // This line is outside the null check, so photoPresenter must be non-null when this method
        // is called.
        setThumbnailSize(photoPresenter.getThumbnailSize());
    }

    private void forwardMouseEvent(MouseEvent event) {
        // This is checked again on every event because destroy nulls photoPresenter while the
        // listeners stay registered.
        if (null != photoPresenter && null != photoPresenter.thumbnailView) {

            translateToComponent(event);
            event.setSource( photoPresenter.thumbnailView );
            photoPresenter.thumbnailView.dispatchEvent(event);
        }
    }

    /**
     * Adds the component's location in its parent, mutating the event in place. This must happen
     * before the source is swapped and the event is dispatched to the thumbnail view.
     */
    private void translateToComponent(MouseEvent event) {
        Point location = getComponent().getLocation();
        event.translatePoint(location.x, location.y);
    }

    /**
     * Sets selection.
     * 
     * @param isSelected true if selected
     */
    public void setSelected(boolean isSelected) {
        // Repaints and notifies the model only when the state actually changes. Setting the same
        // value again is a no-op.
        int dirty = isSelected != this.selected ? 1 : 0;
        this.selected = isSelected;
        if (dirty != 0) {
            getComponent().repaint();
            photoPresenter.thumbnailModel.onDataChanged();
        }
    }

    /**
     * Gets selection.
     * 
     * @return the selection state
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Flag to indicate if the mouse is over this photo.
     * 
     * @return the hovered state
     */
    public boolean isHovered() {
        return hovered;
    }

    public void setHovered(boolean isHovered) {
        hovered = isHovered;
        getComponent().repaint();
    }

    /**
     * Sets the active flag. This gives the thumbnail a chance to cache the scaled image for fast rendering.
     * 
     * @param isActive True if the thumbnail is active
     */
    public void setActive(boolean isActive) {

        // Does nothing until a cached image exists.
        if (null != getCachedImage()) {
            updateCache(isActive);
        }
    }

    /**
     * Gets included.
     *
     * @return the included (checked) state
     */
    public boolean isIncluded() {
        // Without a visible checkbox every thumbnail counts as included.
        if (true == checkBoxVisible) {
            return checkBox.isSelected();
        }

        return true;
    }

    /**
     * Sets included.
     * 
     * @param isIncluded <code>true</code> if the checkbox is selected
     */
    public void setIncluded(boolean isIncluded) {

        // Ignored while the checkbox is hidden, so the included state cannot be set before the
        // checkbox is shown.
        if (false == checkBoxVisible) {
            return;
        }

        checkBox.setSelected(isIncluded);
    }

    /**
     * Sets checkBoxVisible.
     * 
     * @param hasVisibleCheckBox <code>true</code> if the checkbox is visible
     */
    public void setCheckBoxVisible(boolean hasVisibleCheckBox) {
        if (hasVisibleCheckBox == checkBoxVisible) {
            return;
        }

        checkBoxVisible = hasVisibleCheckBox;
        if (true == checkBoxVisible) {
            checkBox = skin.getSkinContext().getSkinApi().getUtility().createTemplateCheckBox();

            checkBox.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent itemEvent) {
                    photoPresenter.thumbnailModel.onDataChanged();
                }
            });
            // Starts checked, which matches isIncluded returning true while the checkbox was
            // hidden.
            checkBox.setSelected( true );
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();

            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.fill = GridBagConstraints.NONE;
            constraints.gridheight = 1;
            constraints.gridwidth = 1;
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.insets = new Insets(1, 3, 0, 0);
            constraints.ipadx = 0;
            constraints.ipady = 0;
            // The full weights combined with the NORTHWEST anchor keep the checkbox pinned to the
            // top-left corner, 1 pixel down and 3 pixels in.
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;

            layout.setConstraints(checkBox, constraints);
            getComponent().setLayout(layout);
            getComponent().add(checkBox);
        } else if (null != checkBox) {
            getComponent().remove(checkBox);
            getComponent().revalidate();
            getComponent().repaint();
        }
    }

    /**
     * Sets the size of the thumbnail and updates the preferred size of the component.
     * 
     * @param thumbnailSize the maximum size
     */
    public void setThumbnailSize(ThumbnailSize thumbnailSize) {

        // cache the maximum image size
        this.thumbnailSize = thumbnailSize;

        // A null size leaves the preferred size unchanged. The frame dimensions then fall back to
        // the component size.
        if (null == thumbnailSize) {
            return;
        }

        // set the component size
        getComponent().setPreferredSize(new Dimension(getPreferredWidth(), getPreferredHeight()));

        // repaint the component
        getComponent().repaint();
    }

    /**
     * Paints the frame using the cached representation.
     * 
     * @param graphics the graphics to paint to
     */
    public void paintCachedFrame(Graphics graphics) {
        // This must run before the image is rendered, so that currentBorder matches the selected
        // and focused state stored in the key.
        updateBorder();
        int width = getFrameWidth();
        int height = getFrameHeight();
        String type = photo.getString("Type");
        // The border drawn into the image depends only on selected, focused and whether the type
        // is "Movie". Those values, together with the size, make up the key. The cache is static
        // and shared by all thumbnails.
        CacheKey key = new CacheKey(width, height, selected, focused, type);
        BufferedImage image = null;
        Reference ref = (Reference)imageCache.get(key);

        if (null != ref) {
            // The soft reference may have been cleared under memory pressure. In that case the
            // frame is rendered again and put back in the cache.
            image = (BufferedImage)ref.get();
        }

        if (null == image) {
            // This image type has no alpha channel, so it is first filled with the viewport
            // background. Otherwise the areas outside the border would not match the viewport.
            image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
            Graphics imageGraphics = image.getGraphics();

            Color currentColor = photoPresenter.getScrollPane().getViewport().getBackground();
            imageGraphics.setColor(currentColor);
            imageGraphics.fillRect(0, 0, width, height);

            currentBorder.paintBorder(getComponent(), imageGraphics, 0, 0, width, height);

            imageGraphics.dispose();

            imageCache.put(key, new SoftReference(image));
        }

        graphics.drawImage(image, 0, 0, null);

    }

    /**
     * Paints the default album cover scaled to the frame size using bicubic interpolation.
     * 
     * @param graphics the graphics context
     */
    protected void paintFullImage(Graphics graphics) {
        Image image = ((PhotoViewSkin)skin).getDefaultAlbumCover().getImage();
        int width = getFrameWidth();
        int height = getFrameHeight();

        Graphics2D g2 = (Graphics2D)graphics;
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        graphics.drawImage(image, 0, 0, width, height, null);
        // This resets the hint to nearest neighbour rather than restoring the hint that was set
        // before.
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    /**
     * Paints the template album cover scaled to the frame size using bicubic interpolation.
     * 
     * @param graphics the graphics context
     */
    protected void paintThumbnailImage(Graphics graphics) {
        Image image = ((PhotoViewSkin)skin).getTemplateAlbumCover().getImage();
        int width = getFrameWidth();
        int height = getFrameHeight();

        Graphics2D g2 = (Graphics2D)graphics;
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        graphics.drawImage(image, 0, 0, width, height, null);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    protected void paintIcon(Graphics graphics) {

        PhotoBrowseView browse = (PhotoBrowseView)skin;
        ImageIcon icon;

        if (true == selected) {
            icon = browse.getSelectedVideoThumbnailStamp();
        } else {
            icon = browse.getVideoThumbnailStamp();
        }

        if (null == icon) {
            return;
        }

        Insets insets = currentBorder.getBorderInsets(null);

        graphics.setPaintMode();
        // Places the stamp one pixel up and to the left of the content's top-left corner inside
        // the border.
        graphics.drawImage(icon.getImage(), insets.left - 1, insets.top - 1, null);
    }

    /**
     * Sets the flag for the text to hide it
     * 
     * @param isHidden true to hide the text beneath the thumbnail
     */
    public void setTextHidden(boolean isHidden) {
        textHidden = isHidden;
    }

    /**
     * Renders the label text beneath the frame, truncating it with an ellipsis when it doesn't fit.
     * 
     * @param graphics the graphics to draw with
     * @param truncatableText the text to draw
     */
    public void paintLabel(Graphics graphics, String truncatableText) {

        if ((null == truncatableText) || (true == textHidden)) {
            return;
        }

        graphics.setFont(SkinDefaults.getLabelFont());

        FontMetrics metrics = graphics.getFontMetrics();
        int horizontalPadding = 10;
        int availableWidth = getPreferredWidth() - horizontalPadding;

        // This is measured once, with the first graphics context, and reused by every thumbnail
        // after that.
        if (null == ellipsisBounds) {
            ellipsisBounds = metrics.getStringBounds(ELLIPSIS, graphics);
        }

        // measure the string
        Rectangle2D bounds = metrics.getStringBounds(truncatableText, graphics);

        Color oldColor = graphics.getColor();

        int stringWidth = (int)bounds.getWidth();
        int stringHeight = (int)bounds.getHeight();
        int fillWidth = 4;
        int fillHeight = 4;
        int borderWidth = 1;

        Rectangle clipRect = null;

        // Truncation starts once the text plus 4 pixels of fill is wider than the available width.
        // For example, a preferred width of 120 leaves 110, so a text 130 wide is clipped to 110.
        if (availableWidth < bounds.getWidth() + fillWidth) {
            clipRect = new Rectangle(availableWidth, stringHeight);
        } else {
            clipRect = new Rectangle(stringWidth, stringHeight);
        }

        // center the text in the available space
        int x;

        // Centers within a 5-pixel inset. With an available width of 110 and a text 60 wide, x = 5
        // + 25 + 1 = 31.
        x = 5 + (availableWidth - (int)clipRect.getWidth()) / 2 + 1;

        // The label starts 4 pixels below the frame, inside the 8-pixel gap added by
        // getPreferredHeight.
        int y = getFrameHeight() + 4;

        Skin gui = skin.getSkinContext().getSkin();

        if (true == selected) {
            graphics.setColor(SkinDefaults.getSelectionColor());
            // The selection fill and the hover outline use the same rectangle: the text box
            // widened by 2 pixels of fill plus a 1-pixel border on the left.
            graphics.fillRect(x
                    + (int)clipRect.getX() - fillWidth / 2 - borderWidth, y
                    + (int)clipRect.getY() - borderWidth, (int)clipRect.getWidth()
                    + fillWidth, (int)clipRect.getHeight() + fillHeight / 2
                    + borderWidth);
        }

        if (true == isHovered()) {
            graphics.setColor(gui.getFocusColor());
            graphics.drawRect(x
                    + (int)clipRect.getX() - fillWidth / 2 - borderWidth, y
                    + (int)clipRect.getY() - borderWidth, (int)clipRect.getWidth()
                    + fillWidth, (int)clipRect.getHeight() + fillHeight / 2
                    + borderWidth);
        }
        // reset the graphics
        graphics.setColor(oldColor);

        if (availableWidth < bounds.getWidth() + fillWidth) {
            Shape oldClip = graphics.getClip();
            // Reserves the ellipsis width plus one pixel at the right end of the clip, so the text
            // never runs under the ellipsis.
            graphics.clipRect(x, y, (int)clipRect.getWidth() - (int)ellipsisBounds.getWidth() - borderWidth, (int)clipRect.getHeight());
            // getY is the negative ascent, so subtracting it places the top of the text at y.
            graphics.drawString(truncatableText, x, y - (int)bounds.getY());

            // reset the clip
            graphics.setClip(oldClip);

            graphics.drawString(ELLIPSIS, x + (int)clipRect.getWidth() - (int)ellipsisBounds.getWidth(), y - (int)bounds.getY());
        } else {
            graphics.drawString(truncatableText, x, y - (int)bounds.getY());
        }
    }

    /**
     * Gets the current rotation minus the rotation offset.
     * 
     * @return the current rotation adjusted to account for offset rendering
     */
    public int getDisplayRotation() {
        // The offset is subtracted so that painting can account for a rotation already present in
        // the rendered image.
        return currentRotation - rotationOffset;
    }

    /**
     * Paints to the graphics context but applies the current rotation. This sets the affine transform for the rotation.
     * 
     * @param g the graphics context
     * @param x the x coordinate of the image
     * @param y the y coodinate of the image
     * @param width the width of the image area
     * @param height the height of the image area
     */
    public void paintRotated(Graphics2D g, int x, int y, int width, int height) {
        int rotation = getDisplayRotation();

        // Without a view state nothing is painted at all, not even unrotated content.
        if (null == viewState) {
            return;
        }

        // The result is stored in the field so that the transform is still available after
        // painting.
        rotationTransform = ImageTransforms.getInstance().createRotationTransform(rotation, x, y, width, height, viewState.getWidth(), viewState.getHeight());

        AffineTransform oldTransform = null;

        // When no transform is returned, the content is painted untransformed at the origin, not
        // at x and y.
        if (null != rotationTransform) {
            oldTransform = g.getTransform();
            g.transform(rotationTransform);
        }

        // paint the content at the origin of the transformed context
        paintContent(g, 0, 0, width, height);

        if (null != oldTransform) {
            g.setTransform(oldTransform);
        }
    }

    /**
     * Abstract method for the paint. This is where the actual content is painted for the thumbnail.
     * 
     * @param g the graphics context
     * @param x the x coordinate of the image
     * @param y the y coodinate of the image
     * @param width the width of the image area
     * @param height the height of the image area
     */
    public abstract void paintContent(Graphics2D g, int x, int y, int width, int height);

    /**
     * Sets the borderless flag. When set, the content is inset by a fixed margin instead of the border insets.
     * 
     * @param isBorderless True if the presenter was drawn without a border
     */
    public void setBorderless(boolean isBorderless) {
        borderless = isBorderless;
    }

    /**
     * Gets the content bounds.
     * 
     * @return the available size for content
     */
    public Rectangle getContentBounds() {
        int x;
        int y;

        if (false == borderless) {
            Insets insets = currentBorder.getBorderInsets(null);
            x = insets.left;
            y = insets.top;
        } else {
            x = FRAMELESS_MARGIN;
            y = FRAMELESS_MARGIN;
        }

        // With no border, a 2-pixel margin applies on each side. A 100x100 frame gives 96x96
        // content at (2, 2).
        int width = getContentWidth();
        int height = getContentHeight();

        return new Rectangle(x, y, width, height);
    }

    /**
     * Gets the content width.
     * 
     * @return the width of the content
     */
    public int getContentWidth() {
        int left;
        int right;

        if (false == borderless) {
            Insets insets = currentBorder.getBorderInsets(null);
            left = insets.left;
            right = insets.right;

        } else {
            left = FRAMELESS_MARGIN;
            right = FRAMELESS_MARGIN_END;
        }

        return getFrameWidth() - left - right;
    }

    /**
     * Gets the content height.
     * 
     * @return the height of the content
     */
    public int getContentHeight() {
        int top;
        int bottom;

        if (false == borderless) {
            Insets insets = currentBorder.getBorderInsets(null);
            top = insets.top;
            bottom = insets.bottom;
        } else {
            top = FRAMELESS_MARGIN;
            bottom = FRAMELESS_MARGIN_END;
        }

        return getFrameHeight() - top - bottom;
    }

    /**
     * Gets the available size for the image.
     * 
     * @return the available space for content
     */
    public int getFrameWidth() {
        // Without a size the frame is the shorter side of the component, so both dimensions come
        // out equal and the frame is square.
        if (null == thumbnailSize) {
            Dimension size = getComponent().getSize();
            return Math.min(size.width, size.height);
        }

        return thumbnailSize.getFrameWidth();
    }

    /**
     * Gets the frame height.
     * 
     * @return the height of the frame
     */
    public int getFrameHeight() {
        if (null == thumbnailSize) {
            Dimension size = getComponent().getSize();
            return Math.min(size.width, size.height);
        }

        return thumbnailSize.getFrameHeight();
    }

    public int getTextHeight() {
        int textHeight;

        if (true == textHidden) {
            textHeight = 0;
        } else {
            // The maximum character bounds give a fixed height that does not depend on the label's
            // characters. Antialiasing and fractional metrics are off.
            textHeight =
                    (int) SkinDefaults.getLabelFont().getMaxCharBounds(
                    new FontRenderContext(SkinDefaults.getLabelFont().getTransform(), false, false)).getHeight();
        }

        return textHeight;
    }

    /**
     * Gets the fixed width of the presenter.
     * 
     * @return the fixed width of the presenter
     */
    public int getPreferredWidth() {
        return getFrameWidth();
    }

    /**
     * Gets the calculated preferred height.
     * 
     * @return the size of the text plus the frame
     */
    public int getPreferredHeight() {
        int textHeight = getTextHeight();

        if (0 != textHeight) {
            // With a 100-pixel frame and 15-pixel text, the preferred height is 100 + 8 + 15 =
            // 123. A hidden label adds nothing.
            textHeight = 8 + textHeight; //this is a buffer between the photo and the caption
        }

        return getFrameHeight() + textHeight;
    }

    protected void rotate(int degrees) {
        // If a rotation is already running, the animation restarts from the current angle toward
        // the new target and reuses the running timer. The frame count resets to 0.
        animationOrigin = currentRotation;

        int rotation = ImageTransforms.normalizeAngle(targetRotation);

        // This is a right turn only when degrees is exactly 90 past the normalized target, for
        // example target 270 and degrees 0. Any other value, including one more than 90 away,
        // turns left by 90.
        boolean rotateRight = 0 == rotation && 90 == degrees || 90 == rotation && 180 == degrees || 180 == rotation && 270 == degrees || 270 == rotation && 0 == degrees;

        if (true == rotateRight) {
            targetRotation += 90;
        } else {
            targetRotation -= 90;
        }

        animationFrame = 0;

        // if there is more than one presenter selected then execute the
        // rotation immediately
        if (photoPresenter.getSelectedItems().size() > 1) {
            // animationSteps is static, so this also changes the length of any other thumbnail's
            // animation that is still running.
            animationSteps = 1;
        } else {
            animationSteps = 8;
        }
        if (null == animationTimer) {
            animationTimer = new Timer(30, this);
            animationTimer.start();
        }
    }

    public void actionPerformed(ActionEvent actionEvent) {
        if (null == animationTimer) {
            return;
        }

        // The timer stops one tick after the last frame. The angles are normalized only then, so
        // during the animation they may lie outside 0..359.
        if (animationFrame >= animationSteps) {
            animationTimer.stop();
            animationTimer = null;

            // normalize the current, target and origin rotations
            currentRotation = ImageTransforms.normalizeAngle(currentRotation);
            targetRotation = ImageTransforms.normalizeAngle(targetRotation);
            animationOrigin = ImageTransforms.normalizeAngle(animationOrigin);

            return;
        }

        // The frame is incremented before pct is computed, so pct is never 0 and the logarithm
        // stays finite. With 1 step the first tick jumps straight to the target.
        ++animationFrame;

        float pct = (float)animationFrame / animationSteps;

        float newRotation;

        if (0.0 != pct) {
            // Eases out: the fraction is 1 + ln(pct) / e, which reaches exactly 1 on the last
            // frame. With 8 steps and a turn from 0 to 90, frame 1 gives pct 0.125 and about
            // 0.235, so 21 degrees; frame 4 gives pct 0.5 and about 0.745, so 67 degrees; frame 8
            // gives 90. The int cast truncates each value.
            newRotation = 1 - -(float)Math.log(pct) / (float)Math.E;

            currentRotation = (int)(animationOrigin + (newRotation * (targetRotation - animationOrigin)));
        }

        getComponent().repaint();
    }

    private void loadBorders() {
        // The null checks are repeated inside the lock so that each border pair is built only once
        // even when several constructors race.
        synchronized (getClass()) {
            if (null == DEFAULT_BORDER)
            {
                FrameBorder thumnailBorder = ((PhotoBrowseView)skin).getThumbnailBorder();

                DEFAULT_BORDER = new SkinBorder(thumnailBorder);

                FrameBorder selectedBorder = ((PhotoBrowseView)skin).getSelectedThumbnailBorder();

                SELECTED_BORDER = new SkinBorder(selectedBorder);
            }

            if (null == FOCUSED_BORDER)
            {
                FOCUSED_BORDER = DEFAULT_BORDER;

                SELECTED_FOCUSED_BORDER = SELECTED_BORDER;
            }

            if (null == MOVIE_BORDER)
            {
                FrameBorder movieThumnailBorder = ((PhotoBrowseView)skin).getMovieThumbnailBorder();

                MOVIE_BORDER = new SkinBorder(movieThumnailBorder);

                FrameBorder movieThumnailSelectedBorder = ((PhotoBrowseView)skin).getMovieThumbnailSelectedBorder();

                SELECTED_MOVIE_BORDER = new SkinBorder(movieThumnailSelectedBorder);
            }

            if (null == FOCUSED_MOVIE_BORDER)
            {
                FOCUSED_MOVIE_BORDER = MOVIE_BORDER;

                SELECTED_FOCUSED_MOVIE_BORDER = SELECTED_MOVIE_BORDER;
            }
        }
    }

    private void updateBorder() {
        //if not a movie
        if (false == isMovie()) {
            if (selected) {
                if (focused) {
                    currentBorder = SELECTED_FOCUSED_BORDER;
                } else {
                    currentBorder = SELECTED_BORDER;
                }
            } else //not selected
            {
                if (focused) {
                    currentBorder = FOCUSED_BORDER;
                } else {
                    currentBorder = DEFAULT_BORDER;
                }
            }
        } else {
            if (selected) { //movie and selected
                if (focused) {
                    currentBorder = SELECTED_FOCUSED_MOVIE_BORDER;
                } else {
                    currentBorder = SELECTED_MOVIE_BORDER;
                }

            } else //not selected
            {
                if (focused) {
                    currentBorder = FOCUSED_MOVIE_BORDER;
                } else {
                    currentBorder = MOVIE_BORDER;
                }
            }
        }
    }//end updateBorder()

    protected boolean isMovie() {
        String type = photo.getString("Type");

        // Only the exact, case-sensitive string "Movie" counts as a movie. A missing type does
        // not.
        if (null == type) {
            return false;
        }

        if (type.equals("Movie")) {
            return true;
        }

        return false;
    }

    private int destroyState = 0;

    /**
     * Releases all references.
     */
    @Override
    public void destroy() {
        // Once the flag is 1, later calls return before super.destroy and before the presenter is
        // cleared.
        if (destroyState == 0)
            synchronized (this) {
                if (destroyState == 0)
                    destroyState = 1;//prevents re-entry
            }
        else if (destroyState == 1)
            return;
        super.destroy();
        photoPresenter = null;
    }

    /**
     * Key object for thumbnails.
     */
    private static class CacheKey implements Cloneable {

        private int width;

        private int height;

        private boolean selected;

        private boolean focused;

        private String type;

        private int hash;

        /**
         * Constructs Key object for thumbnails.
         * 
         * @param width the width of the thumbnail
         * @param height the height of the thumbnail
         * @param selected True for a selected thumbnail
         * @param focused True if the thumbnail has keyboard focus
         * @param type the type of the photo item
         */
        public CacheKey(int width, int height, boolean selected, boolean focused, String type) {
            this.width = width;
            this.height = height;
            this.selected = selected;
            this.focused = focused;
            this.type = type;

            // create the hash
            hash = width * height;
            hash = 1000 * hash + (selected ? 1 : 0);
            hash = 1000 * hash + (focused ? 1 : 0);

            if (null != type) {
                hash = hash + type.hashCode();
            }
        }

        /**
         * Overridden equals method.
         * 
         * @param object the object to compare to
         * @return true if each of the attributes match
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }

            if (false == (object instanceof CacheKey)) {
                return false;
            }

            CacheKey rhsCacheKey = (CacheKey)object;

            if (selected != rhsCacheKey.selected) {
                return false;
            }

            if (focused != rhsCacheKey.focused) {
                return false;
            }

            if (width != rhsCacheKey.width) {
                return false;
            }

            if (height != rhsCacheKey.height) {
                return false;
            }

            // Identical references, including two null types, count as a match here.
            if (type != rhsCacheKey.type) { // not the same instance
                if (null == type || false == type.equals(rhsCacheKey.type)) {
                    return false;
                }

                if (null == rhsCacheKey.type) {
                    return false;
                }

                if (null == type) {
                    return false;
                }

            } // else type Strings are the same instance

            return true;
        }

        /**
         * Overridden hashcode method.
         * 
         * @return the hash code for this object
         */
        @Override
        public int hashCode() {
            return hash;
        }
    }

} // end-AbstractThumbnailView
