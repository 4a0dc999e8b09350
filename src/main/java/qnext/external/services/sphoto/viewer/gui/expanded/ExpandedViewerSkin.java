/*
 * Looks up the expanded viewer's skinned components by the keys in ExpandedViewerSkinIds and hands
 * them to the view layer through getters. initSkin first makes sure a content pane exists,
 * attaching the viewer's frame through the SkinLoader when it is missing, and only then runs the
 * base initialization. The component fields stay null until loadComponents has run, and the
 * getters return whatever those fields hold. The skin is identified by
 * ExpandedViewerSkinIds.ROOT_KEY and read from viewer.xml. setZoomViewEnabled writes a skin
 * property and reloads the skin only when setSkinProperty reports true.
 */
package qnext.external.services.sphoto.viewer.gui.expanded;

import qnext.external.services.common.gui.skin.SkinCallback;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.InstanceSplitter;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinSliderUI;

import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import javax.swing.AbstractButton;

import qnext.external.services.common.app.context.SkinLoader;
import qnext.external.services.common.gui.skin.BaseSkinKeys;
import qnext.external.services.common.gui.skin.KeyAccelerator;
import qnext.external.services.common.gui.skin.SliderUIDelegate;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoViewSkin;

/**
 * Defines methods for retrieving our skin components
 */
public class ExpandedViewerSkin
    extends PhotoViewSkin
{
    /**
     * Main and left split panes, cast from the components found under mainSplit and leftSplit.
     */
    protected InstanceSplitter mainSplitter;
    protected InstanceSplitter leftSplitter;

    protected AbstractButton saveButton;

    /**
     * Explicitly null like the other fields' default; both are filled in by loadComponents.
     */
    protected InstanceScrollPane tableScrollPane = null;
    protected InstanceTable thumbnailTable = null;

    private InstanceImage titleImage;

    // Left Panel
    protected AbstractButton panButton;
    /**
     * Each button field is cast from the component under its key in skinIds; rotateClockwiseButton
     * comes from expandedRotate and rotateCButton from expandedRotateC.
     */
    protected AbstractButton zoomInButton;
    protected AbstractButton zoomOutButton;
    protected AbstractButton zoomIntoButton;
    protected AbstractButton rotateClockwiseButton;
    protected AbstractButton rotateCButton;
    protected AbstractButton previousButton;
    protected AbstractButton nextButton;

    protected InstancePanel expandedContainer;
    protected InstancePanel imagePanel;
    protected InstancePanel rightBottomResizePanel;
    protected InstancePanel bottomResizePanel;
    protected InstancePanel statusPanel;

    /**
     * Common resource directory handed out by getSkinRoot.
     */
    private static final String skinRoot = "qnext/external/services/sphoto";
    /**
     * Returned both as the skin file and as the settings file.
     */
    private static final String settingsFile = "viewer.xml";
    private InstanceImage qualityIndicator;
    private InstanceImage panCursorImage;
    private InstanceImage panPressedCursorImage;
    private InstanceImage zoomInCursorImage;
    private InstanceImage zoomOutCursorImage;
    private InstanceImage zoomIntoCursorImage;
    private InstanceImage zoomMaxCursorImage;
    private InstanceLabel zoomLabel;
    private InstanceLabel nameLabel;
    private InstanceLabel sizeLabel;
    private InstanceSlider zoomSlider;
    private InstanceImage logoImage;
    private InstancePanel albumCoverPanel;
    /**
     * Thumbnail spacing read from the skin's Photo.Thumbnail.Spacing.X and .Y values, 0 when the
     * skin gives none.
     */
    private int thumbnailSpacingX;
    private int thumbnailSpacingY;
    /**
     * Each skin instance builds its own key set, and getSkinKeys returns this same object; all its
     * keys start with ROOT_KEY followed by a dot.
     */
    private ExpandedViewerSkinIds skinIds = new ExpandedViewerSkinIds();

    /** Puts the viewer's frame (ROOT_KEY of viewer.xml) into the client's panel. */
    private final SkinLoader skinLoader = new SkinLoader(this);

    /**
     * Created on the first call to getKeyDispatcher and reused afterwards.
     */
    private KeyAccelerator keyDispatcher;

    public SkinLoader getSkinLoader()
    {
        return skinLoader;
    }

    /**
     * The frame is realized in the loader's container before its components are looked up; an
     * IllegalStateException when it can't be.
     */
    @Override
    protected void initSkin()
    {
        // Because of the &&, attach is tried only when the manager has no content pane yet; a pane
        // that already exists is used as it is.
        if (null == getSkinManager().getContentPane() && false == skinLoader.attach())
        {
            throw new IllegalStateException("No skin for " + getSkinId());
        }
        // Base initialization runs only once a content pane is known to exist.
        super.initSkin();
    }

    @Override
    public String getSkinFile()
    {
        // Same file name as getSettingsFile.
        return settingsFile;
    }

    @Override
    public String getSkinId()
    {
        // Same key as getRootKey and as the key handler's skin name.
        return ExpandedViewerSkinIds.ROOT_KEY;
    }

    /** The skin type: 2 puts the frame into a panel as it is (AbstractSkin's modes). */
    public void setSkinType(int type)
    {
        setMode(type);
    }

    public boolean isSkinReady()
    {
        // Ready means the base skin reports itself active.
        return isActive();
    }

    /** The window the viewer's components are laid out in. */
    public SkinWindow getSkinPane()
    {
        // Null while the skin manager has no content pane, the case initSkin checks for.
        return getSkinManager().getContentPane();
    }

    /** The skinned window the viewer is shown in. */
    public SkinFrame getSkin()
    {
        return getSkinManager().getSkinFrame();
    }

    /** The key accelerators of the viewer's components, which the keys of the viewer go to. */
    public KeyAccelerator getKeyDispatcher()
    {
        if (null == keyDispatcher)
        {
            // Built around the loader's container as it is on the first call; later calls return
            // this same accelerator.
            keyDispatcher = new KeyAccelerator(skinLoader.getContainer());
        }
        return keyDispatcher;
    }

    /**
     * Retrieves skin components to be used by view layer
     */
    @Override
    protected void loadComponents()
    {
        // Base components are loaded first. Every lookup below is cast to the type the skin must
        // define under that key, so a component of another type throws ClassCastException.
        super.loadComponents();

        mainSplitter = (InstanceSplitter)lookup(skinIds.mainSplit);
        leftSplitter = (InstanceSplitter)lookup(skinIds.leftSplit);

        saveButton = (AbstractButton)lookup(skinIds.save);
        tableScrollPane = (InstanceScrollPane)lookup(skinIds.thumbnailScrollPaneKey);
        thumbnailTable = (InstanceTable)lookup(skinIds.detailsTableKey);

        titleImage = (InstanceImage)lookup(skinIds.titleImage);

        // Left Panel
        panButton = (AbstractButton)lookup(skinIds.expandedPan);
        zoomInButton = (AbstractButton)lookup(skinIds.expandedZoomIn);
        zoomOutButton = (AbstractButton)lookup(skinIds.expandedZoomOut);
        zoomIntoButton = (AbstractButton)lookup(skinIds.expandedZoomInto);
        rotateClockwiseButton = (AbstractButton)lookup(skinIds.expandedRotate);
        rotateCButton = (AbstractButton)lookup(skinIds.expandedRotateC);
        previousButton = (AbstractButton)lookup(skinIds.expandedPreviousPhoto);
        nextButton = (AbstractButton)lookup(skinIds.expandedNextPhoto);

        zoomLabel = (InstanceLabel)lookup(skinIds.expandedZoomLabel);
        nameLabel = (InstanceLabel)lookup(skinIds.expandedNameLabel);
        sizeLabel = (InstanceLabel)lookup(skinIds.expandedSizeLabel);
        zoomSlider = (InstanceSlider)lookup(skinIds.expandedZoomSlider);
        // The slider's current UI must be a SkinSliderUI. It is wrapped in a SliderUIDelegate,
        // which then replaces it as the slider's UI, so this step must follow the slider lookup.
        SliderUIDelegate qualityUI = new SliderUIDelegate(zoomSlider, (SkinSliderUI)zoomSlider.getUI());
        zoomSlider.setUI(qualityUI);

        imagePanel = (InstancePanel)lookup(skinIds.expandedImagePanel);
        bottomResizePanel = (InstancePanel)lookup(skinIds.expandedBottomResize);
        rightBottomResizePanel = (InstancePanel)lookup(skinIds.expandedRightBottomResize);
        statusPanel = (InstancePanel)lookup(skinIds.expandedStatusPanel);

        expandedContainer = (InstancePanel)lookup(skinIds.expandedContainer);

        panCursorImage = (InstanceImage)lookup(skinIds.expandedPanCursor);
        panPressedCursorImage = (InstanceImage)lookup(skinIds.expandedPanPressedCursor);
        zoomInCursorImage = (InstanceImage)lookup(skinIds.expandedZoomInCursor);
        zoomOutCursorImage = (InstanceImage)lookup(skinIds.expandedZoomOutCursor);
        zoomIntoCursorImage = (InstanceImage)lookup(skinIds.expandedZoomIntoCursor);
        zoomMaxCursorImage = (InstanceImage)lookup(skinIds.expandedZoomMaxCursor);
        qualityIndicator = (InstanceImage)lookup(skinIds.expandedQualityIndicator);

        logoImage = (InstanceImage)lookup(skinIds.photoSharingLogo);
        albumCoverPanel = (InstancePanel)lookup(skinIds.albumCoverPanel);
        // Resolved again each time components load, with 0 as the default for either value.
        thumbnailSpacingX = getSkinContext().getSkin().resolveInteger("Photo.Thumbnail.Spacing.X", 0);
        thumbnailSpacingY = getSkinContext().getSkin().resolveInteger("Photo.Thumbnail.Spacing.Y", 0);
    }

    /**
     * @return common parent directory for resources
     */
    public String getSkinRoot()
    {
        return skinRoot;
    }

    public String getRootKey()
    {
        // Same value as getSkinId.
        return ExpandedViewerSkinIds.ROOT_KEY;
    }

    /**
     * @return settings file
     */
    public String getSettingsFile()
    {
        // Same value as getSkinFile.
        return settingsFile;
    }

    /**
     * @return Image for titlebar
     */
    public InstanceImage getTitleImage()
    {
        // Like the other component getters, returns null until loadComponents has set the field.
        return titleImage;
    }

    /**
     * @return main split pane
     */
    public InstanceSplitter getMainSplitter()
    {
        return mainSplitter;
    }

    /**
     * @return save button
     */
    public AbstractButton getSaveButton()
    {
        return saveButton;
    }

    public AbstractButton getPanButton()
    {
        return panButton;
    }

    public AbstractButton getZoomInButton()
    {
        return zoomInButton;
    }

    /**
     * @return zoom out button
     */
    public AbstractButton getZoomOutButton()
    {
        return zoomOutButton;
    }

    /**
     * @return zoom into button
     */
    public AbstractButton getZoomIntoButton()
    {
        return zoomIntoButton;
    }

    public AbstractButton getRotateClockwiseButton()
    {
        return rotateClockwiseButton;
    }

    /**
     * @return second rotate button
     */
    public AbstractButton getRotateCButton()
    {
        // Component under the expandedRotateC key.
        return rotateCButton;
    }

    /**
     * @return previous button
     */
    public AbstractButton getPreviousButton()
    {
        return previousButton;
    }

    /**
     * @return next button
     */
    public AbstractButton getNextButton()
    {
        return nextButton;
    }

    /**
     * @return quality indicator bitmap
     */
    public InstanceImage getQualityIndicator()
    {
        // Image under the expandedQualityIndicator key.
        return qualityIndicator;
    }

    /**
     * The cursor image getters return the images under the six expanded cursor keys.
     */
    public InstanceImage getPanCursorImage()
    {
        return panCursorImage;
    }

    public InstanceImage getPanPressedCursorImage()
    {
        return panPressedCursorImage;
    }

    public InstanceImage getZoomInCursorImage()
    {
        return zoomInCursorImage;
    }

    public InstanceImage getZoomOutCursorImage()
    {
        return zoomOutCursorImage;
    }

    public InstanceImage getZoomIntoCursorImage()
    {
        return zoomIntoCursorImage;
    }

    public InstanceImage getZoomMaxCursorImage()
    {
        return zoomMaxCursorImage;
    }

    public InstanceLabel getZoomLabel()
    {
        return zoomLabel;
    }

    public InstanceLabel getNameLabel()
    {
        return nameLabel;
    }

    public InstanceLabel getSizeLabel()
    {
        return sizeLabel;
    }

    /**
     * @return zoom slider
     */
    public InstanceSlider getZoomSlider()
    {
        // The slider's UI at this point is the SliderUIDelegate installed by loadComponents, not
        // the skin's original UI.
        return zoomSlider;
    }

    public InstancePanel getExpandedContainer()
    {
        return expandedContainer;
    }

    public InstancePanel getImagePanel()
    {
        return imagePanel;
    }

    public InstancePanel getRightBottomResizePanel()
    {
        return rightBottomResizePanel;
    }

    public InstancePanel getBottomResizePanel()
    {
        return bottomResizePanel;
    }

    public InstancePanel getStatusPanel()
    {
        return statusPanel;
    }

    /**
     * Image under the photoSharingLogo key.
     */
    public InstanceImage getLogoImage()
    {
        return logoImage;
    }

    public InstanceSplitter getLeftSplitter()
    {
        return leftSplitter;
    }

    public InstanceScrollPane getTableScrollPane()
    {
        return tableScrollPane;
    }

    public InstanceTable getThumbnailTable()
    {
        return thumbnailTable;
    }

    /**
     * Panel under the albumCoverPanel key.
     */
    public InstancePanel getAlbumCoverPanel()
    {
        return albumCoverPanel;
    }

    @Override
    public BaseSkinKeys getSkinKeys()
    {
        // The same key object loadComponents used for its lookups.
        return skinIds;
    }

    public void setZoomViewEnabled(boolean flag)
    {
        // Skin property values are strings, so the flag is stored as "true" or "false"; the skin
        // reloads only when setSkinProperty returns true.
        if (true == setSkinProperty("ZoomViewEnabled", String.valueOf(flag)))
            reloadSkin();
    }

    public int getThumbnailSpacingX()
    {
        // Set by loadComponents; 0 before it runs or when the skin defines no spacing.
        return thumbnailSpacingX;
    }

    public int getThumbnailSpacingY()
    {
        return thumbnailSpacingY;
    }

    /** The viewer's controller: the receiver of the skin's actions. */
    public SkinCallback getViewerController()
    {
        // The base class's controller, typed as SkinCallback.
        return getController();
    }
}
