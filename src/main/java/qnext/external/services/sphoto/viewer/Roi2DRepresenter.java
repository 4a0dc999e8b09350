/*
 * Turns region-of-interest requests into tile subscriptions, and pushes the rendered image views
 * to a downstream listener. Requests enter through the inner SelectionRepresenter: notifyFilter
 * records the latest request and receive hands it on to handleMessage, which clips the region and
 * calls updateRoi. updateRoi picks the covering tiles via collectTilesInRegion and convertToDuids,
 * and refreshSelection subscribes to them with the root duid first. Nodes come back through
 * onNotification. The subtree root builds the tile set and the shared buffer, a TileContainer
 * resolves leftover ids, and binary tiles are either pasted into the shared buffer or, in tile
 * mode, rendered into per-tile cached views. selectedIds tracks tiles still outstanding, and
 * several entry points synchronize on the representer instance.
 */
package qnext.external.services.sphoto.viewer;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.imageio.ImageIO;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.SelectRepresentation;
import qnext.external.services.common.data.interf.UpdateRepresentation;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.ref.DataReference;
import qnext.external.services.common.data.representer.AbstractRepresenter;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;
import qnext.external.services.lib.framework.filter.FilterRequest;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.ImageGeometry;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.ImageSlot;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.sphoto.common.PhotoSettings;
import qnext.external.services.sphoto.common.listeners.FilterListener;
import qnext.external.services.sphoto.common.listeners.FilterNotifier;
import qnext.external.services.sphoto.common.imaging.TileCursor;
import qnext.external.services.sphoto.common.imaging.TileGrouper;
import qnext.external.services.sphoto.common.imaging.TileRange;
import qnext.external.services.sphoto.common.tiles.BinaryTileBase;
import qnext.external.services.sphoto.common.tiles.ImageRectUniTile;
import qnext.external.services.sphoto.common.tiles.TileContainer;
import qnext.external.services.sphoto.viewer.gui.ImageMetrics;
import qnext.external.services.sphoto.viewer.model.DetailViewModel;
import qnext.external.services.sphoto.viewer.model.ViewModel;

public class Roi2DRepresenter extends AbstractRepresenter implements PhotoSettings {

    private static final boolean debugFlagA = false;

    private static final boolean debugFlagB = false;

    /**
     * Region last passed to updateRoi; its resolution is compared with the next request's to
     * decide whether the current buffer can be reused.
     */
    private FrameRequest lastRoi = null;

    /**
     * Becomes true once notifyFilter has received an image request, so a later root initialization
     * knows there is a request to replay.
     */
    private boolean imageReady = false;

    /**
     * Most recent request seen by notifyFilter; it is replayed when the root initializes, when a
     * TileContainer arrives, and on resume after suspension.
     */
    private FrameRequest lastImage = null;

    /**
     * First child of the tile set, always placed at the head of the subscription list; a change of
     * this value clears selection and subscription state.
     */
    private Duid rootDuid;

    /**
     * Reference to the subtree root node; it is kept active while tiles are outstanding and
     * deactivated once selectedIds empties.
     */
    protected DataReference tileSetRef = null;

    private FilterListener outUpdate;

    /**
     * Holds the shared image buffer read by getParams; setting it to null forces a new buffer to
     * be created on next use.
     */
    protected DataReference paramsRef = null;

    /**
     * Set after a tile result is applied and cleared by renderFullBuffer; onNotification renders
     * only while it is set.
     */
    private boolean ready = false;

    /**
     * Progress counter whose start and current are set to the negated number of selected tiles,
     * and copied into every published view.
     */
    private TileRange pendingCount = new TileRange(-10, -10, 0);

    /**
     * Row holds the pyramid's top level and column holds the layer of the last region request.
     */
    private TileCursor renderState = new TileCursor();

    private ImageMetrics viewSettings;

    /**
     * Loaded with the second config flag false; used only to rotate tile regions when rendering
     * single tiles.
     */
    private ImageMetrics altViewSettings;

    private int selectedCount = 0;

    /**
     * Tile ids requested for the current region that have not yet arrived; each arriving tile
     * removes its id.
     */
    private Set selectedIds = Collections.synchronizedSet(new TreeSet());

    /**
     * Tile ids whose child nodes are currently subscribed; used to filter the tiles chosen for a
     * region.
     */
    private Set candidateIds = Collections.synchronizedSet(new TreeSet());

    private ImagePyramid imageData;

    private AffineTransform rotation;

    private SelectionRepresenter selectRepresentation;

    /**
     * Taken from the index of any tile with a non-zero index, and published as the page number of
     * each view.
     */
    private int resolutionLevel = 0;

    private TileContainer tileContainer;

    private TileGrouper tileConverter = new TileGrouper();

    private boolean registered;

    /**
     * Maps TileId to a SoftReference of its DetailViewModel, so cached tile views can be reclaimed
     * under memory pressure.
     */
    private HashMap tileCache = new HashMap();

    /**
     * Zero while alive, one after destroy has started; guards against tearing down twice.
     */
    private int destroyState = 0;

    private boolean reinitPending;

    /**
     * Set by a BoolPair whose first value is true; while set, every updateRoi also renders the
     * current buffer.
     */
    private boolean suspended;

    /**
     * Set by a ResetSignal; switches tile handling to per-tile cached views, forces new buffers
     * and skips candidate collection.
     */
    private boolean tileMode;

    private static final boolean debugFlagC = false;

    private static int dumpCounter;

    @Override
    protected void initListener() {
        super.initListener();
    }

    public boolean getReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Maps the request to a rotated bounding region and a pyramid layer, fetches the tiles for
     * that region, filters them against candidateIds, and records the result as the selection.
     * With 4 tiles, start and current both become -4. With none, start becomes -1 and current 0,
     * and convertToDuids returns null.
     */
    private synchronized Collection collectTilesInRegion(final FrameRequest request) {
        final byte topLevel = imageData.getTopLevel();
        Collection tiles = null;
        final qnext.external.services.sphoto.common.imaging.ImageBuffer buffer = getParams();
        final Rectangle2D.Double bounds = buffer.toRotatedRegion(true, buffer.prepareBuffer(request).getRegion());
        final byte layer = buffer.computeLayer(request);
        renderState.setRow(topLevel);
        renderState.setColumn(layer);
        tiles = imageData.getTilesForRect(bounds, layer).getTiles();
        // Outside tile mode the candidate set is rebuilt from live subscriptions before filtering.
        if (false == tileMode) {
            collectCandidates();
        }
        tiles = buffer.filterTiles(tiles, candidateIds);
        selectedIds.clear();
        selectedIds.addAll(tiles);
        selectedCount = selectedIds.size();
        pendingCount.setStart(-selectedCount);
        if (selectedCount == 0) {
            pendingCount.setStart(-1);
        }
        pendingCount.setCurrent(-selectedCount);
        return convertToDuids(tiles);
    }

    /**
     * Null or empty input returns null, which makes refreshSelection stop. More than three tiles
     * are grouped by layer before lookup, so five tiles go through the grouper while three do not.
     */
    private synchronized Collection convertToDuids(Collection tiles) {
        Collection result = null;
        if (null == tiles || 0 == tiles.size()) {
            return result;
        }
        if (tiles.size() > 3) {
            tiles = tileConverter.groupByLayer(tiles);
        }
        result = getTileSet().lookupTileIds(tiles);
        // A lookup that resolved fewer ids than requested is completed either from the last child
        // of the tile set or through the TileContainer.
        if (result.size() != tiles.size()) {
            if (null == tileContainer) {
                // Without a tile container the unresolved tiles are expected to live in the last child
                final NodeContainer.ChildList children = getTileSet().getChildren();
                final int lastChildIndex = children.size() - 1;
                if (false == children.getTypeAt(lastChildIndex).equals(TileContainer.containerType)) {
                    DebugLog.log("Not all tileIds are converted to duids " +
                            "and we are not in TileContainer mode. lastChildIndex: " + lastChildIndex);
                }
                // The last child's duid is added even when its type is not the container type; the
                // mismatch is only logged.
                result.add(children.getNode(lastChildIndex));
            } else {
                result.addAll(tileContainer.translateIds(tiles));
                if (result.size() != tiles.size()) {
                    DebugLog.log("Not all tileIds are converted even after TileContainer was used");
                }
            }
        }
        return result;
    }

    public ImageRectUniTile getTileSet() {
        return (null == tileSetRef) ? null : (ImageRectUniTile) tileSetRef.get();
    }

    /**
     * Succeeds only for the node matching the subtree root and only when the primary view config
     * loads. Any exception is printed and reported as false.
     */
    private boolean initImageRoot(final DataNode root) {
        try {
            final Duid subTreeRoot = getSubTreeRoot();
            if (false == root.getTuid().equals(subTreeRoot)) {
                System.out.println("Unsuccessful imageRoot initialization. Received " + root);
                System.out.println("Waiting for duid: " + getSubTreeRoot());
                return false;
            }
            tileSetRef = new DataReference(root);
            tileSetRef.setActive(true);
            final ImageRectUniTile tileSet = getTileSet();
            final Duid firstDuid = tileSet.getChildren().getNode(0);
            // A different first child means a different image, so the selection, the pending and
            // subscribed duids and the buffer reference are dropped, and a fresh buffer is made
            // below.
            if (null != rootDuid && false == rootDuid.equals(firstDuid)) {
                selectedIds.clear();
                pendingDuids.clear();
                subscribedDuids.clear();
                paramsRef = null;
            }
            rootDuid = firstDuid;
            imageData = tileSet.getTileGrid();
            viewSettings = new ImageMetrics();
            if (false == viewSettings.loadConfig(tileSet.getProperties(), true)) {
                return false;
            }
            altViewSettings = new ImageMetrics();
            altViewSettings.loadConfig(tileSet.getProperties(), false);
            // The configured rotation is in degrees; for example 90 becomes a rotation of pi/2
            // radians.
            rotation = AffineTransform.getRotateInstance(
                    Math.toRadians(viewSettings.getRotation()));
            qnext.external.services.sphoto.common.imaging.ImageBuffer buffer = getParams();
            if (null == buffer) {
                buffer = createDataParams();
            }
            // The callback is reassigned even for an existing buffer, so it points at the newly
            // initialized tile set.
            buffer.setCallback(tileSet);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setOutUpdateRepresentation(final UpdateRepresentation representation) {
        outUpdate = (FilterListener) representation;
    }

    @Override
    public SelectRepresentation getInSelectRepresentation() {
        if (null == selectRepresentation) {
            selectRepresentation = new SelectionRepresenter(this);
            selectRepresentation.setCapacity(1);
        }
        return selectRepresentation;
    }

    @Override
    protected StateMachine createMachine() {
        return new DetachableFilter(this);
    }

    /**
     * Creates the shared buffer on first use and otherwise activates its reference. When the
     * buffered region already covers the request at the same resolution (outside tile mode), the
     * buffer is published immediately before tiles are reselected. It always ends with
     * refreshSelection and always returns 0.
     */
    private synchronized int updateRoi(FrameRequest roi) {
        qnext.external.services.sphoto.common.imaging.ImageBuffer buffer = getParams();
        if (null == buffer) {
            buffer = createDataParams();
        } else {
            setImageLock(true);
        }
        final FrameRequest region = buffer.getBufferRegion();
        // The current buffer already covers the requested region at the same resolution
        if (null != region && roi.getResolution() == lastRoi.getResolution() &&
                false == tileMode && true == ImageGeometry.covers(roi,
                ImageGeometry.regionForAspect(viewSettings.getScale()), region, new FrameRequest())) {
            lastRoi = roi;
            renderFullBuffer();
            // With nothing outstanding, the tile set reference is released right after rendering.
            if (0 == selectedIds.size()) {
                tileSetRef.setActive(false);
            }
        }
        if (true == suspended) {
            renderFullBuffer();
        }
        lastRoi = roi;
        refreshSelection();
        return 0;
    }

    /**
     * The casts to Vector require the collection from convertToDuids to be a Vector; otherwise a
     * ClassCastException follows.
     */
    private void refreshSelection() {
        final Collection expectedDuids = collectTilesInRegion(lastRoi);
        if (null == expectedDuids) {
            return;
        }
        // The root duid always goes first
        final boolean contains = expectedDuids.contains(rootDuid);
        // Removing and reinserting moves an existing root to the front, so [a, root, b] becomes
        // [root, a, b] without a duplicate.
        if (false == contains) {
            ((Vector) expectedDuids).add(0, rootDuid);
        } else {
            expectedDuids.remove(rootDuid);
            ((Vector) expectedDuids).add(0, rootDuid);
        }
        updateSubscriptions(expectedDuids, true);
    }

    /**
     * Returns 1 when the region lies completely outside the image, otherwise clips it and returns 0.
     */
    private int validateRoiBounds(final FrameRequest roi) {
        // The region is clipped in place, so the caller's request object itself carries the
        // adjusted bounds afterwards.
        Rectangle2D.Double region = roi.getRegion();
        final Rectangle2D.Double scaled = ImageGeometry.regionForAspect(viewSettings.getScale());
        // One step is the normalized size of a single sample at the request's resolution; a width
        // of 1.0 at resolution 512 gives about 0.00195.
        final double stepX = scaled.getWidth() / roi.getResolution();
        final double stepY = scaled.getHeight() / roi.getResolution();
        double x = region.getX();
        double y = region.getY();
        final double maxX = region.getX() + region.getWidth();
        final double maxY = region.getY() + region.getHeight();
        if (x > 1 || y > 1 || maxX < 0 || maxY < 0) {
            return 1;
        }
        // An origin closer to zero than one step is snapped to exactly zero.
        if (x < stepX) {
            x = 0;
            region.x = x;
        }
        if (y < stepY) {
            y = 0;
            region.y = y;
        }
        // A right edge within one step of the scaled width is stretched to end exactly there; with
        // x 0.5, width 0.4999, scaled width 1 and step 0.002, the width becomes 0.5.
        if (scaled.getWidth() - stepX < maxX) {
            region.width = scaled.getWidth() - region.getX();
        }
        if (scaled.getHeight() - stepY < maxY) {
            region.height = scaled.getHeight() - region.getY();
        }
        return 0;
    }

    /**
     * Dispatches on the node type. The subtree root initializes state, a TileContainer enables id
     * translation, and binary tiles are applied; only the tile path can go on to render.
     */
    @Override
    protected synchronized void onNotification(final ValueHolder notification) {
        final DataNode node = (DataNode) notification.getValue();
        final Duid subTreeRoot = getSubTreeRoot();
        if (true == node.getTuid().equals(subTreeRoot)) {
            if (false == initImageRoot(node)) {
                DebugLog.log("Roi2DRepresenter @ callback : Image Root Initialization failure.",
                        DebugLog.LogLevel.ERROR, false);
                return;
            }
            // A request that arrived before the root was ready is replayed now that tiles can be
            // looked up.
            if (true == imageReady) {
                selectRepresentation.receive(new ValueHolder(new FrameRequest[]{lastImage}));
            }
            return;
        }
        if (node instanceof TileContainer) {
            tileContainer = (TileContainer) node;
            // Replaying the last request lets unresolved tile ids be translated through the new
            // container.
            selectRepresentation.receive(new ValueHolder(new FrameRequest[]{lastImage}));
            return;
        }
        if (node instanceof BinaryTileBase) {
            final BinaryTileBase tile = (BinaryTileBase) node;
            final TileId tileId = tile.getTileId();
            selectedIds.remove(tileId);
            applyTileResult(tile);
            if (0 == selectedIds.size()) {
                tileSetRef.setActive(false);
            }
        }
        if (getReady()) {
            renderFullBuffer();
        }
    }

    /**
     * A tile with a non-zero index only carries the resolution level and marks the representer
     * ready. Index-zero tiles are cached in tile mode or pasted into the shared buffer; in tile
     * mode the result stays 0, so the representer always becomes ready.
     */
    private void applyTileResult(final BinaryTileBase tile) {
        if (0 != tile.getIndex()) {
            resolutionLevel = tile.getIndex();
            setReady(true);
            return;
        }
        int result = 0;
        if (true == tileMode) {
            renderTileToCache(tile);
        } else {
            result = getParams().pasteTile(tile);
        }
        if (0 == result) {
            setReady(true);
        }
    }

    /**
     * Skips work while a cached view for this tile is still reachable. Otherwise it builds a
     * private buffer covering only this tile's rotated region, pastes the tile and caches the
     * resulting view softly.
     */
    private void renderTileToCache(final BinaryTileBase tile) {
        final TileId tileId = tile.getTileId();
        final Reference cached = (Reference) tileCache.get(tileId);
        if (null != cached && null != cached.get()) {
            return;
        }
        final qnext.external.services.sphoto.common.imaging.ImageBuffer buffer = new qnext.external.services.sphoto.common.imaging.ImageBuffer(viewSettings, imageData, rotation);
        buffer.setMaxLayer(imageData.getTopLevel());
        final FrameRequest frame = imageData.getParams().getTileInfo(tileId);
        final Rectangle2D.Double region = qnext.external.services.sphoto.common.imaging.ImageBuffer.rotateRegion(false,
                frame.getRegion(), altViewSettings);
        buffer.prepareBuffer(new FrameRequest(region, frame.getResolution()));
        buffer.pasteTile(tile);
        final DetailViewModel view = buildTileRepresentation(buffer, tileId);
        final SoftReference softRef = new SoftReference(view);
        tileCache.put(tileId, softRef);
    }

    /**
     * Mirrors renderFullBuffer but publishes a DetailViewModel tagged with the tile id. It returns
     * null when the buffer lacks a region or a paintable image, and it leaves the ready flag
     * untouched.
     */
    private DetailViewModel buildTileRepresentation(final qnext.external.services.sphoto.common.imaging.ImageBuffer buffer,
                                                    final TileId tileId) {
        final FrameRequest frame = buffer.getBufferRegion();
        if (null == frame) {
            DebugLog.log("null == bufferRoiParam      @  " + DebugLog.describe(this));
            return null;
        }
        if (null == buffer.getPaintable()) {
            DebugLog.log("image not initialized!      @  " + DebugLog.describe(this));
            return null;
        }
        pendingCount.setCurrent(-selectedIds.size());
        final ImageBuffer imageBuffer = new ImageBuffer();
        imageBuffer.setBuffer(buffer);
        final DetailViewModel view = new DetailViewModel(tileId);
        view.setBuffer(imageBuffer);
        // Only layer-zero tiles get the pyramid as an overlay.
        if (0 == tileId.getLayer()) {
            view.setOverlay(imageData);
        }
        view.setSettings(new TileRange(pendingCount));
        view.setSource(renderState);
        view.setPageNumber(resolutionLevel);
        view.setTile(frame);
        if (outUpdate != null) {
            outUpdate.applyFilter(new ValueHolder(new ImageSlot[]{view}));
        }
        return view;
    }

    /**
     * Publishes the shared buffer as one ViewModel to the downstream listener, if one is set. It
     * then clears ready and keeps the buffer reference active only while tiles are still
     * outstanding.
     */
    private void renderFullBuffer() {
        final qnext.external.services.sphoto.common.imaging.ImageBuffer buffer = getParams();
        final FrameRequest frame = buffer.getBufferRegion();
        if (null == frame) {
            DebugLog.log("null == bufferRoiParam      @  " + DebugLog.describe(this));
            return;
        }
        if (null == buffer.getPaintable()) {
            DebugLog.log("image not initialized!      @  " + DebugLog.describe(this));
            return;
        }
        // The current counter is refreshed from the live selection size before being copied into
        // the view.
        pendingCount.setCurrent(-selectedIds.size());
        final ImageBuffer imageBuffer = new ImageBuffer();
        imageBuffer.setBuffer(buffer);
        final ViewModel view = new ViewModel();
        view.setBuffer(imageBuffer);
        view.setSettings(new TileRange(pendingCount));
        view.setSource(renderState);
        view.setPageNumber(resolutionLevel);
        view.setTile(frame);
        if (outUpdate != null) {
            outUpdate.applyFilter(new ValueHolder(new ImageSlot[]{view}));
        }
        setReady(false);
        setImageLock(0 != selectedIds.size());
    }

    /**
     * Builds the shared buffer from the current view settings, pyramid and rotation, and caps it
     * at the top pyramid level. It stores the buffer in an active paramsRef and wires the tile set
     * as its callback.
     */
    private qnext.external.services.sphoto.common.imaging.ImageBuffer createDataParams() {
        final qnext.external.services.sphoto.common.imaging.ImageBuffer buffer = new qnext.external.services.sphoto.common.imaging.ImageBuffer(viewSettings, imageData, rotation);
        if (true == tileMode) {
            buffer.setForced(true);
        }
        buffer.setMaxLayer(imageData.getTopLevel());
        paramsRef = new DataReference(buffer);
        paramsRef.setActive(true);
        buffer.setCallback(getTileSet());
        return buffer;
    }

    /**
     * Requires paramsRef to be set, because both branches write its active flag.
     */
    private void setImageLock(final boolean locked) {
        if (true == locked) {
            final qnext.external.services.sphoto.common.imaging.ImageBuffer buffer = getParams();
            paramsRef.setActive(locked);
        } else {
            paramsRef.setActive(locked);
        }
    }

    protected qnext.external.services.sphoto.common.imaging.ImageBuffer getParams() {
        qnext.external.services.sphoto.common.imaging.ImageBuffer buffer = null;
        if (null != paramsRef) {
            buffer = (qnext.external.services.sphoto.common.imaging.ImageBuffer) paramsRef.get();
        }
        return buffer;
    }

    /**
     * Walks every child of the tile set and keeps the TileId of each child currently subscribed
     * under the subtree root; children with no matching tile are skipped.
     */
    private void collectCandidates() {
        candidateIds.clear();
        final ImageRectUniTile tileSet = getTileSet();
        final NodeContainer.ChildList children = tileSet.getChildren();
        final int count = children.size();
        for (int i = 0; i < count; i++) {
            final Duid duid = children.getNode(i);
            if (true == getNotificatorSink().isSubscribed(getSubTreeRoot(), duid)) {
                final TileId tileId = tileSet.findTile(duid);
                if (null != tileId) {
                    candidateIds.add(tileId);
                }
            }
        }
    }

    /**
     * The first caller moves the state from 0 to 1 under the lock; every later or concurrent
     * caller returns without disposing anything.
     */
    @Override
    public void destroy() {
        // Only the first call tears down the representer
        if (destroyState == 0) {
            synchronized (this) {
                if (destroyState == 0) {
                    destroyState = 1;
                } else {
                    return;
                }
            }
        } else if (destroyState == 1) {
            return;
        }
        super.destroy();
        // Disposal runs before the fields are nulled, so the disposer still receives the live
        // objects.
        Disposer.disposeAll(new Object[]{selectedIds, tileConverter, renderState, pendingCount, selectRepresentation});
        selectedIds = null;
        tileConverter = null;
        renderState = null;
        pendingCount = null;
        selectRepresentation = null;
        imageData = null;
        outUpdate = null;
        tileSetRef = null;
        lastRoi = null;
    }

    /**
     * Debug helper that writes the tile image to disk.
     */
    private void saveRoiDebugImage(final BinaryTileBase tile) {
        final BufferedImage image = tile.getDataBuffer().toBufferedImage();
        try {
            final File imageFile = new File("s:\\test\\roi" + dumpCounter + ".jpg");
            ImageIO.write(image, "jpeg", imageFile);
        } catch (IOException e) {
            DebugLog.log(e);
        }
        // The counter advances even when writing fails, so each call uses a new file name.
        dumpCounter++;
    }

    /**
     * Two flags that must differ, so exactly one is true: notifyFilter treats a true first value
     * as suspend and a true second value as resume.
     */
    public static class BoolPair {

        private boolean first;

        private boolean second;

        /**
         * Both fields are assigned before the check, but an equal pair never escapes the
         * constructor because it throws.
         */
        public BoolPair(final boolean first, final boolean second) {
            this.first = first;
            this.second = second;
            if (this.first == second) {
                throw new IllegalArgumentException("Values can't be the same");
            }
        }

        public boolean getFirst() {
            return first;
        }

        public boolean getSecond() {
            return second;
        }
    }

    public static class ResetSignal {
    }

    /**
     * Receives region requests and control signals for the enclosing representer and routes
     * accepted requests into updateRoi under its lock.
     */
    private class SelectionRepresenter extends BufferedFilter implements FilterNotifier {

        public SelectionRepresenter(final FilterRequest parent) {
            super(parent);
        }

        /**
         * Only the first element of the request array is used. Without a tile set, the request
         * triggers a subtree subscription and is dropped; it is replayed once the root node
         * arrives. Regions lying entirely outside the image are ignored.
         */
        public void handleMessage(final FilterMessage notification) {
            final FrameRequest request = ((FrameRequest[]) notification.getValue())[0];
            synchronized (Roi2DRepresenter.this) {
                if (null == getTileSet()) {
                    subscribeSubTree();
                    return;
                }
                tileSetRef.setActive(true);
                if (validateRoiBounds(request) != 0) {
                    return;
                }
                updateRoi(request);
            }
        }

        /**
         * A ResetSignal switches on tile mode. A BoolPair suspends, or resumes and replays the
         * last request. Anything else is treated as a FrameRequest array whose first element
         * becomes the last image. A non-positive resolution is only logged, and the request still
         * proceeds.
         */
        public void notifyFilter(final ValueHolder notification) {
            if (notification.getValue() instanceof ResetSignal) {
                tileMode = true;
                return;
            }
            if (notification.getValue() instanceof BoolPair) {
                final BoolPair pair = (BoolPair) notification.getValue();
                if (true == pair.getFirst()) {
                    suspended = true;
                } else if (true == pair.getSecond()) {
                    suspended = false;
                    reinitPending = true;
                    receive(new ValueHolder(new FrameRequest[]{lastImage}));
                }
                return;
            }
            final FrameRequest request = ((FrameRequest[]) notification.getValue())[0];
            if (request.getResolution() <= 0) {
                DebugLog.log("Negative resolution: " + request.getResolution(), DebugLog.LogLevel.WARNING, true);
            }
            imageReady = true;
            lastImage = request;
            // The first real request attaches this filter to the subscription filter, exactly
            // once.
            if (false == registered) {
                subscriptionFilter.attach(selectRepresentation);
                registered = true;
            }
            receive(notification);
        }

        /**
         * Forwards the new root to the enclosing representer, so the next root notification is
         * matched against it.
         */
        public void onRootChanged(final Duid duid) {
            setSubTreeRoot(duid);
        }
    }

    /**
     * State machine that detaches the selection filter from the subscription filter when the
     * representer disconnects.
     */
    protected class DetachableFilter extends AbstractRepresenterFilter {

        public DetachableFilter(final FilterContext parentFilter) {
            super(parentFilter);
        }

        @Override
        public FilterState getDisconnectStatus() {
            // The null check covers a disconnect after destroy has cleared the selection filter.
            if (null != selectRepresentation) {
                subscriptionFilter.detach(selectRepresentation);
            }
            return super.getDisconnectStatus();
        }
    }

}
