/*
 * Holds the expanded viewer's skin lookup keys; each key joins the viewer's root key, a dot and a
 * fixed suffix. ROOT_KEY is read from the PhotoShareConfig singleton once, when the class is
 * initialised. The configuration must therefore be available by then, and later changes to it are
 * not picked up. ExpandedViewerSkin looks its components up under these keys.
 */
package qnext.external.services.sphoto.viewer.gui.expanded;

import qnext.external.services.sphoto.common.PhotoShareConfig;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoSkinKeys;

public class ExpandedViewerSkinIds extends PhotoSkinKeys
{
    /**
     * Also returned as the skin id by ExpandedViewerSkin and as the skin name by the key handler.
     */
    public static final String ROOT_KEY = PhotoShareConfig.getInstance().getViewerSkinKey();

    /**
     * Prefix shared by every key below: with a root key R, mainSplit is "R.mainsplit" and save is
     * "R.save".
     */
    static final String keyPrefix = ROOT_KEY + ".";

    /**
     * These are instance fields, so every new ExpandedViewerSkinIds builds the same strings again
     * from the static prefix.
     */
    public final String mainSplit = keyPrefix + "mainsplit";
    public final String leftSplit = keyPrefix + "leftsplit";
    public final String save = keyPrefix + "save";

    public final String titleImage = keyPrefix + "TitleImage";

    // Actual content panels

    public final String expandedContainer = keyPrefix + "ExpandedViewerContainer";
    /**
     * Panel keys read by ExpandedViewerSkin.loadComponents; each value is the prefix followed by
     * the suffix exactly as written, case included.
     */
    public final String expandedImagePanel = keyPrefix + "ExpandedViewerImagePanel";
    public final String expandedRightBottomResize = keyPrefix + "ExpandedViewerRightBottomResizePanel";
    public final String expandedBottomResize = keyPrefix + "ExpandedViewerBottomResizePanel";
    public final String expandedStatusPanel = keyPrefix + "ExpandedViewerStatusPanel";

    public final String expandedQualityIndicator = keyPrefix + "ExpandedViewerQualityIndicator";

    // Custom cursors

    public final String expandedPanCursor = keyPrefix + "ExpandedViewerPanCursorImage";
    /**
     * Cursor keys; loadComponents casts the component under each one to InstanceImage.
     */
    public final String expandedPanPressedCursor = keyPrefix + "ExpandedViewerPanPressedCursorImage";
    public final String expandedZoomInCursor = keyPrefix + "ExpandedViewerZoomInCursorImage";
    public final String expandedZoomOutCursor = keyPrefix + "ExpandedViewerZoomOutCursorImage";
    public final String expandedZoomIntoCursor = keyPrefix + "ExpandedViewerZoomIntoCursorImage";
    public final String expandedZoomMaxCursor = keyPrefix + "ExpandedViewerZoomMaxCursorImage";

    // Buttons

    public final String expandedPan = keyPrefix + "ExpandedViewerPan";
    /**
     * Button keys; the components under them are cast to AbstractButton.
     */
    public final String expandedZoomIn = keyPrefix + "ExpandedViewerZoomIn";
    public final String expandedZoomOut = keyPrefix + "ExpandedViewerZoomOut";
    public final String expandedZoomInto = keyPrefix + "ExpandedViewerZoomInto";
    public final String expandedOriginal = keyPrefix + "ExpandedViewerOriginal";
    public final String expandedRotate = keyPrefix + "ExpandedViewerRotate";
    public final String expandedRotateC = keyPrefix + "ExpandedViewerRotateC";

    // Labels

    public final String expandedZoomLabel = keyPrefix + "ExpandedViewerZoomLabel";
    /**
     * Label keys; the components under them are cast to InstanceLabel.
     */
    public final String expandedNameLabel = keyPrefix + "ExpandedViewerNameLabel";
    public final String expandedSizeLabel = keyPrefix + "ExpandedViewerSizeLabel";

    // Zoom

    public final String expandedZoomSlider = keyPrefix + "ExpandedViewerZoomSlider";

    // Previous / Next

    public final String expandedPreviousPhoto = keyPrefix + "ExpandedViewerPreviousPhoto";
    public final String expandedNextPhoto = keyPrefix + "ExpandedViewerNextPhoto";

    // Album Cover

    public final String albumCoverPanel = keyPrefix + "AlbumCoverPanel";
    public final String photoSharingLogo = keyPrefix + "PhotoSharingLogo";

    /**
     * Returns the same static prefix that every key above starts with.
     */
    @Override
    protected String getKeyPrefix()
    {
        return keyPrefix;
    }
}
