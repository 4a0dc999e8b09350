package qnext.external.services.sphoto.viewer.gui.canvas;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Stack;

import qnext.external.services.lib.math.util.MathUtil;
import qnext.external.services.lib.util.core.ArrayUtil;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.sphoto.common.PhotoSettings;
import qnext.external.services.sphoto.common.gui.BasePhotoPanel;
import qnext.external.services.sphoto.common.listeners.FilterNotifier;
import qnext.external.services.sphoto.viewer.Roi2DRepresenter;
import qnext.external.services.sphoto.viewer.gui.ImageMetrics;

/**
 * Controller for panning/zooming images to view/browse.<BR>
 * A zoom-history is maintained using a first-in-last-out (FILO) stack
 * of zoom states (see {@link ViewTransform} and {@link ZoomState}).<BR>
 * All rectangular units are specified in pixels of the view component.
 */
public class ZoomController implements Disposable
{

/** Zoom factor for actual size. */
public static final double UNIT_SCALE = 1;

/** Square root of 2. */
public static final double SQRT_2 = Math.sqrt (2);

/** Display model */
private ViewTransform zoomModel;

/** Source-viewing component. */
private BasePhotoPanel view;

/** Image metrics of the view; establishes image dimensions. */
private ImageMetrics viewport;

/** History of zoom states. */
private Stack history = new Stack ();

/** True once the reset filter has been sent to the filter notifier. */
private boolean filterAttached;

/** Zoom steps within one order of magnitude. */
private static final double[] ZOOM_LEVELS = { 0.1, 0.12, 0.15, 0.2, 0.25, 0.3, 0.4, 0.5, 0.6, 0.8, 1};

/** Rounding precision of zoom values. */
private static final double EPSILON = .001;

/**
 * Opens the debug log only when a start photo is configured; getZoomStepFactor writes to it under
 * the same condition.
 */
static
{
if (null != PhotoSettings.startPhoto)
	{
	DebugLog.openLog (PhotoSettings.startPhoto, "./services/KDbg_Photo_ViewImageCompProc.txt", 0);
	}
}

/**
 * Constructor.<BR>
 * Takes the image metrics from <CODE>srcGui</CODE>.
 * @param srcGui source panel
 */
public ZoomController (BasePhotoPanel srcGui)
{
super ();

view = srcGui;
viewport = srcGui.getViewState ();

zoomModel = new ViewTransform (srcGui);
}

/**
 * Zooms by a factor around the center of the view component.
 * @param zoomScale scale to apply on model's current zoom-scale
 * @return status code - <UL>
 * <LI>0  - action carried out
 * <LI>3  - zoom denied;   nothing was done
 * </UL>
 */
public int zoomAtCenter (double zoomScale)
{
// Integer halving of the panel size; an odd width of 801 gives a center of 400.
return zoomAt (zoomScale,
view.getComponent ().getWidth () >> 1, view.getComponent ().getHeight () >> 1);
}

/**
 * Zooms by a factor around a location in the coordinates of the view component.
 * @param zoomScale scale to apply on model's current zoom-scale
 * @return status code - <UL>
 * <LI>0  - action carried out
 * <LI>3  - zoom denied;   nothing was done
 * </UL>
 */
public int zoomAt (double zoomScale, int x, int y)
{
	// Stays 3 when applyZoom denies the zoom; the view and history are then untouched.
	int retval = 3;
	FrameRequest rqRendered = applyZoom (zoomScale, x, y);
	
	if (null != rqRendered)
	{
	displayImage (rqRendered);
	retval = 0;
	}

	return retval;
}

/**
 * Zooms in one step around a location, typically a mouse location.
 * @return status code - <UL>
 * <LI>0  - action carried out
 * <LI>2  - zoom denied;   nothing was done
 * </UL>
 */
public int zoomInAt (int x, int y)
{
	int retval = 2;
	// A denied zoom-in reports 2, while zoomAt and zoomOutAt report 3.
	FrameRequest rqRendered = applyZoom (getZoomStepFactor (false), x, y);
	
	if (null != rqRendered)
	{
	displayImage (rqRendered);
	retval = 0;
	}

	return retval;
}

/**
 * Zooms so that the given rectangle fills the view component.
 * @return status code - 0 when done, 2 for an empty rectangle, 3 when the zoom was denied
 */
public int zoomToRect (Rectangle rect)
{
	int retval = 2;
	int w = rect.width;
	int h = rect.height;

	// Zero or negative sizes return 2 without touching the model.
	if ((0 < w) && (0 < h))
	{
	int cX = rect.x + (w >> 1);
	int cY = rect.y + (h >> 1);
	double dW = view.getComponent ().getWidth ();
	double dH = view.getComponent ().getHeight ();
	// Ratio of the square roots of panel area and rectangle area; a 200x150 rectangle in an
	// 800x600 panel gives 692.8 / 173.2 = 4.
	retval = zoomAt (Math.sqrt (dW * dH) / Math.sqrt (w * h),
			cX, cY);
	}

	return retval;
}

/**
 * Zooms out one step around a location.
 * @see #zoomInAt
 * @return status code - <UL>
 * <LI>0  - action carried out
 * <LI>3  - zoom denied;   nothing was done
 * </UL>
 */
public int zoomOutAt (int x, int y)
{
	int retval = 3;
	FrameRequest rqRendered = applyZoom (getZoomStepFactor (true), x, y);
	
	if (null != rqRendered)
	{
	displayImage (rqRendered);
	retval = 0;
	}

	return retval;
}

/**
 * Applies a zoom transform centered over a point, cumulatively onto
 * the current state of the model.
 * @param newScale requested zoom factor;  1 keeps metrics unchanged
 * @param x horizontal center
 * @param y vertical center.<BR>
 * Pass -1 in either value to zoom around the middle of the last view.
 * @return new rendering-request;  null when the zoom was denied
 */
private synchronized FrameRequest applyZoom (double newScale, int x, int y)
{
FrameRequest retval = null;

if (false == isZoomAllowed (newScale))
	{ /* model as-is */ }
else
	{
	double dZoom = zoomModel.getFitWidth () * newScale;
	// no less than unit scale
	if (UNIT_SCALE > dZoom)
	{ dZoom = UNIT_SCALE; }

	// Read before the offsets change, since the middle of the last view is computed from them.
	double dWidCrop = zoomModel.getViewEndX ();
	double dHgtCrop = zoomModel.getViewEndY ();

	// Both coordinates must differ from -1 to zoom around the point.
	if ((-1 != x) && (-1 != y))
	{
	// image point under the given location
	double dShiftX = zoomModel.toImageX (x);
	double dShiftY = zoomModel.toImageY (y);

	// Puts the image point in the middle of a view 1/newScale as wide; newScale 2 with view width
	// 400 sets the offset 100 before the point.
	double dShrinkageCenter = (1 / (2 * newScale));
	zoomModel.setOffsetX (dShiftX - (dShrinkageCenter * zoomModel.getViewWidth ()));
	zoomModel.setOffsetY (dShiftY - (dShrinkageCenter * zoomModel.getViewHeight ()));
	}
	// zoom around the middle of the last view
	else
	{
	double lastOffX = zoomModel.getOffsetX ();
	double lastOffY = zoomModel.getOffsetY ();
	
	double midX = (dWidCrop + lastOffX) / 2;
	double midY = (dHgtCrop + lastOffY) / 2;
	
	// Keeps the middle fixed while the offset moves toward it; offset 0, end 400 and newScale 2
	// give mid 200 and offset 100.
	zoomModel.setOffsetX (midX + ((lastOffX - midX) * (1 / newScale)));
	zoomModel.setOffsetY (midY + ((lastOffY - midY) * (1 / newScale)));
	}

	// Set after the offsets, so the calculations above read the model at its previous zoom.
	zoomModel.setZoom (dZoom);

	// Clamps the new offsets to the image and commits them.
	retval = cropVisible ();
	}

return retval;
}

/**
 * Limits the visible region to the image bounds and commits the offsets.
 * @return request for the visible region
 */
private FrameRequest cropVisible ()
{
// Callers hold the controller lock; this method reads and writes the model without taking it.
Rectangle2D.Double refImageBounds = viewport.getBounds ();

	double winWidth = zoomModel.getViewWidth ();
	double winHeight = zoomModel.getViewHeight ();
	// (upper-left corner)
	double retX = zoomModel.getOffsetX ();
	double retY = zoomModel.getOffsetY ();

	// shift back by the overflow past the image end
	double relWidth = zoomModel.getViewEndX ()- refImageBounds.width;
	// Image width 1000, offset 900 and view end 1200 give an overflow of 200 and an offset of 700.
	if (0 < relWidth)
	{
	retX -= relWidth;
	}
	double relHeight = zoomModel.getViewEndY ()- refImageBounds.height;
	if (0 < relHeight)
	{
	retY -= relHeight;
	}
	// no offset before the image origin
	if (refImageBounds.x > retX)
	{ retX = refImageBounds.x; }
	// Applied after the overflow shift, so when the view exceeds the image the origin wins.
	if (refImageBounds.y > retY)
	{ retY = refImageBounds.y; }

	// shrink the window to the image
	if (refImageBounds.getWidth () < (retX + winWidth))
	{
	// The window is cut to the part of the image left after the offset.
	winWidth = refImageBounds.getWidth ()- retX;
	}
	if (refImageBounds.getHeight () < (retY + winHeight))
	{
	winHeight = refImageBounds.getHeight ()- retY;
	}

	Rectangle2D.Double rctCropLimited = new Rectangle2D.Double ();
	rctCropLimited.setRect (retX, retY, winWidth, winHeight);

	FrameRequest rqTransform = new FrameRequest ();
	rqTransform.setCropRect (rctCropLimited);
	rqTransform.setContentSize (zoomModel.getContentSize ());

	// commit
	zoomModel.setOffsetX (retX);
	zoomModel.setOffsetY (retY);

return (rqTransform);
}

/**
 * @return request for the currently visible region of the model
 */
public synchronized FrameRequest getVisibleImage ()
{
	return (cropVisible ());
}

/**
 * Pans the view;  panning does not affect the zoom history.
 * @param x horizontal pan-amount
 * @param y vertical pan-amount
 * @return new view-state
 */
public synchronized FrameRequest panBy (int x, int y)
{
FrameRequest retval;

		double dShiftX = zoomModel.toImageUnits (x);
		double dShiftY = zoomModel.toImageUnits (y);

	// Subtracting moves the offset opposite to the pan amount.
	zoomModel.setOffsetX (zoomModel.getOffsetX ()- dShiftX);
	zoomModel.setOffsetY (zoomModel.getOffsetY ()- dShiftY);

	// Returned only; nothing is displayed and no history entry is pushed here.
	retval = cropVisible ();

return retval;
}

/**
 * Determines if requested zoom scale is within existing bounds.
 * @param aScale scale to test
 * @return true if the scaled content size stays below both image-by-panel products,
 * or when the image dimensions are unknown
 */
protected boolean isZoomAllowed (double aScale)
{
	// image metrics
	int imageWidth = viewport.getWidth ();
	int imageHeight = viewport.getHeight ();
	boolean boolRetVal = true;

	// panel size
	int panelWidth = view.getComponent ().getWidth ();
	int panelHeight = view.getComponent ().getHeight ();
	
	// An unknown image size (-1) always allows the zoom.
	if ((-1 == imageWidth) || (-1 == imageHeight))
	{ /* unknown image size */ }
	else
	{
	int widthProduct = imageWidth * panelWidth;
	int heightProduct = imageHeight * panelHeight;
	double dScaledImageSide = zoomModel.getContentSize ()* aScale;
	// Strict comparison; a 1000x800 image in a 500x400 panel allows scaled content sizes below
	// 320000.
	boolRetVal = (widthProduct > dScaledImageSide) && (heightProduct > dScaledImageSide);
	}

return (boolRetVal);
}

/**
 * @return zoom model (mutable)
 */
public ViewTransform getZoomModel ()
{
return (zoomModel);
}

/**
 * Resets the zoom to at least unit scale, clears history
 * and stores the current state as its first entry.
 */
public void resetZoom ()
{
// Never below actual size, even when the fit-width zoom is smaller.
double zoomScale = Math.max (UNIT_SCALE, zoomModel.getFitWidth ());

zoomModel.setZoom (zoomScale);
notifyChanged ();

// The history then holds only the reset state, which navigateHistory(-1) returns to.
history.clear ();

// Pushed after notifyChanged, so with a select view present the entry holds the offsets committed
// by cropVisible.
pushHistory ();
}

/**
 * Pushes the visible image to the view, sending the reset filter
 * to the filter notifier the first time.
 */
protected void notifyChanged ()
{
FilterNotifier target = view.getSelectView ();

// Without a select view nothing is signalled or displayed.
if (null != target )
{
// The reset signal goes out once per controller; the flag is never cleared.
if (false == filterAttached)
	{
	filterAttached = true;

	target.notifyFilter (new ValueHolder (new Roi2DRepresenter.ResetSignal ()));
	}

FrameRequest rqSynchronize = getVisibleImage ();

view.setImage (rqSynchronize);
}
}

/**
 * Displays the given view request;  the state is stored in history
 * when the view changed.
 * @param rqView view-settings
 */
public void displayImage (FrameRequest rqView)
{
// History grows only when the view reports a change, so a repeated zoom that yields the same image
// adds no entry.
boolean boolHistoryUpdate = view.setImageIfChanged (rqView);

if (true == boolHistoryUpdate)
	{
	pushHistory ();
	}
}

/**
 * Saves current zoom model state into history.<BR>
 * @see #navigateHistory
 */
protected void pushHistory ()
{
ZoomState snapshot = zoomModel.getState ();
history.push (snapshot);
}

/**
 * Restores a state from history.
 * @param direction positive: number of steps back, keeping at least the first entry;
 * -1: back to the first entry, clearing the rest;  other values are ignored
 */
public void navigateHistory (int direction)
{
int nStackCount = history.size ();
ZoomState nextState = null;

if (0 < direction)
	{
	// Keeps the first entry: 5 entries and direction 10 pop 4; with one or no entries nothing
	// happens.
	int nFromStart = Math.min (direction, nStackCount - 1);

		if (0 < nFromStart)
		{
			for (int nCount = 0; nCount < nFromStart; nCount ++)
				{
				// Popped states are discarded; there is no forward navigation.
				history.pop ();
				}
	
		nextState = (ZoomState) history.peek ();
		}
	}
	else if ((-1 == direction) && (0 < nStackCount))
	{
	// Reached only with a non-empty history.
	nextState = (ZoomState) history.get (0);
	
history.clear ();
	history.push (nextState);
	}

if (null != nextState)
	{
	// Cleared before the state is restored and the image pushed again.
	view.clearImage ();

	zoomModel.setState (nextState);

	notifyChanged ();
	}
}

public double getCurrentZoom ()
{
return (computeZoom (zoomModel.getContentSize ()));
}

public double getZoomForSize (int width, int height)
{
return (computeZoom (Math.max (width, height)));
}

private double computeZoom (int contentSide)
{
// Replaced by the larger maximum resolution when both are known.
int imgSide = viewport.getMaxDimension ();

int areaHorz = viewport.getMaxHorizontalResolution ();
int areaVert =  viewport.getMaxVerticalResolution ();
if ((-1 != areaHorz) && (-1 != areaVert))
	{
	imgSide = Math.max (areaHorz, areaVert);
	}

// Double division: content 500 over side 2000 gives 0.25; a zero side yields Infinity or NaN, not
// an exception.
double retval = (contentSide) / (1.0 * imgSide);

return retval;
}

/**
 * Rounds a zoom value to the next predefined zoom step,
 * scaled to the value's order of magnitude.
 */
private static double roundZoomStep (double zoom, boolean reduceTo)
{
// order-of-magnitude base
double oomb = MathUtil.log10 (zoom);

// Power of ten at or above the zoom, so zoom / zoomOom lies in (0.1, 1]; zoom 2.5 gives 10 and
// 0.25.
double zoomOom = Math.pow (10, Math.ceil (oomb));

// Rounded to three decimals so float noise such as 0.2499999 still matches 0.25.
double stripped = Math.round ((zoom / zoomOom)/ EPSILON)* EPSILON;

int index = ArrayUtil.findIndex (ZOOM_LEVELS, stripped, reduceTo);
// wrap into the neighbouring order of magnitude
if (0 > index)
	{
	// The table ends 0.1 and 1 are the same value in adjacent magnitudes, so wrapping skips to 0.8
	// one magnitude down, or 0.12 one magnitude up.
	index = ZOOM_LEVELS.length - 2;
	zoomOom /= 10;
	}
	else if (index >= ZOOM_LEVELS.length)
	{
	index = 1;
	zoomOom *= 10;
	}

return (ZOOM_LEVELS[index] * zoomOom);
}

/**
 * Returns the factor that takes the current zoom to the next zoom step.
 * @param zoomDown true for zooming out
 * @return zoom step, or 1 if the image size is unknown
 */
protected double getZoomStepFactor (boolean zoomDown)
{
// Stays 1, a no-op zoom, when the image size is unknown or zero.
double retval = UNIT_SCALE;

int imgSide = viewport.getWidth ();
int imgHgt =  viewport.getHeight ();
if ((-1 != imgSide) && (-1 != imgHgt))
	{
	double currentZoom = zoomModel.getContentSize ();
	int maxSide = Math.max (imgSide, imgHgt);
	if (0 < maxSide)
		{
		double currentFactor = (currentZoom) / (1.0 * maxSide);
		double zFact = currentFactor;

		double zNextStep = roundZoomStep (currentFactor, zoomDown);

		// fixed steps below 3%
		if (0.03 > zNextStep)
		{
		if (0.02 > zNextStep)
			{
			if (0.01 > zNextStep)
				{
				zNextStep = 0.01;
				}
				else
				{
				zNextStep = zoomDown ? 0.01 : 0.02;
				}
			}
			else
			{
			zNextStep = zoomDown ? 0.02 : 0.03;
			}
		}

	// Factor taking the current zoom to the next step; 0.25 to 0.3 gives 1.2, which applyZoom
	// multiplies onto the fit-width zoom.
	retval = (zNextStep) / (zFact);
	
		if (null != PhotoSettings.startPhoto)
		{
		DebugLog.printToNamedStreamDefault (PhotoSettings.startPhoto, "; Zoom Cur: " + currentFactor
				+ "; Zoom Next: " + zNextStep
				+ "; Scale Increase Rounded: " + retval);
		}
	}
	}

return retval;
}

/**
 * @return associated image metrics
 */
public ImageMetrics getViewport ()
{
return (viewport);
}

/**
 * Disposes related objects.
 */
public void destroy ()
{
// Fields are nulled, so the controller cannot be used after this.
Disposer.disposeAll (new Object[] { zoomModel, history });
zoomModel = null;
history = null;


view = null;
viewport = null;
}

}
