package qnext.external.services.sphoto.viewer.gui.expanded;

import qnext.external.services.sphoto.common.PhotoShareConfig;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoSkinKeys;

/**
 * Skin key names for the expanded viewer. Each key is ROOT_KEY plus "." plus a fixed suffix, so a
 * root of R gives "R.mainsplit".
 */
public class ExpandedViewerSkinIds extends PhotoSkinKeys
{
    /**
     * Read once, when the class is initialised. Later changes to the viewer skin key in
     * PhotoShareConfig do not change any key here.
     */
    public static final String ROOT_KEY = PhotoShareConfig.getInstance().getViewerSkinKey();

    /**
     * Static, so it is set before any instance field that concatenates it is initialised.
     */
    static final String keyPrefix2 = ROOT_KEY + ".";

    public final String mainSplit = keyPrefix2 + "mainsplit";
    public final String leftSplit = keyPrefix2 + "leftsplit";
    public final String save = keyPrefix2 + "save";

    public final String titleImage = keyPrefix2 + "TitleImage";

    // Actual content panels

    public final String expandedContainer = keyPrefix2 + "ExpandedViewerContainer";
    public final String expandedImagePanel = keyPrefix2 + "ExpandedViewerImagePanel";
    public final String expandedRightBottomResize = keyPrefix2 + "ExpandedViewerRightBottomResizePanel";
    public final String expandedBottomResize = keyPrefix2 + "ExpandedViewerBottomResizePanel";
    public final String expandedStatusPanel = keyPrefix2 + "ExpandedViewerStatusPanel";

    public final String expandedQualityIndicator = keyPrefix2 + "ExpandedViewerQualityIndicator";

    // Custom cursors

    public final String expandedPanCursor = keyPrefix2 + "ExpandedViewerPanCursorImage";
    public final String expandedPanPressedCursor = keyPrefix2 + "ExpandedViewerPanPressedCursorImage";
    public final String expandedZoomInCursor = keyPrefix2 + "ExpandedViewerZoomInCursorImage";
    public final String expandedZoomOutCursor = keyPrefix2 + "ExpandedViewerZoomOutCursorImage";
    public final String expandedZoomIntoCursor = keyPrefix2 + "ExpandedViewerZoomIntoCursorImage";
    public final String expandedZoomMaxCursor = keyPrefix2 + "ExpandedViewerZoomMaxCursorImage";

    // Buttons

    public final String expandedPan = keyPrefix2 + "ExpandedViewerPan";
    public final String expandedZoomIn = keyPrefix2 + "ExpandedViewerZoomIn";
    public final String expandedZoomOut = keyPrefix2 + "ExpandedViewerZoomOut";
    public final String expandedZoomInto = keyPrefix2 + "ExpandedViewerZoomInto";
    public final String expandedOriginal = keyPrefix2 + "ExpandedViewerOriginal";
    public final String expandedRotate = keyPrefix2 + "ExpandedViewerRotate";
    public final String expandedRotateC = keyPrefix2 + "ExpandedViewerRotateC";

    // Labels

    public final String expandedZoomLabel = keyPrefix2 + "ExpandedViewerZoomLabel";
    public final String expandedNameLabel = keyPrefix2 + "ExpandedViewerNameLabel";
    public final String expandedSizeLabel = keyPrefix2 + "ExpandedViewerSizeLabel";

    // Zoom

    public final String expandedZoomSlider = keyPrefix2 + "ExpandedViewerZoomSlider";

    // Previous / Next

    public final String expandedPreviousPhoto = keyPrefix2 + "ExpandedViewerPreviousPhoto";
    public final String expandedNextPhoto = keyPrefix2 + "ExpandedViewerNextPhoto";

    // Album Cover

    public final String albumCoverPanel = keyPrefix2 + "AlbumCoverPanel";
    public final String photoSharingLogo = keyPrefix2 + "PhotoSharingLogo";

    /**
     * Returns the same prefix used for every key in this class, so base-class keys and these keys
     * share one namespace.
     */
    @Override
    protected String getKeyPrefix()
    {
        return keyPrefix2;
    }
}
