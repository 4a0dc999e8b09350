/*
 * Shows one photo in the expanded viewer as a filter. Once the skin is ready, the inner
 * ViewerFilter wires up the skin's buttons, zoom slider and key listeners. Each openPhoto call
 * then releases the previous ViewerPhotoImage and PhotoViewPanel pair and builds a new pair bound
 * into the dynamic filter. Opening from the thumbnail grid first plays a TransitionPane animation
 * on the root pane's glass pane and loads the photo when it ends; next, previous and other views
 * load at once. Zoom changes come back through a ZoomListener into the zoom label, progress
 * indicator and slider, while the slider, mode buttons, modifier keys and popup menu drive the
 * viewer controller. DropArea hosts the current view in the skin's image panel and accepts dropped
 * thumbnail index lists; destroy runs once and unhooks the key, button and slider listeners.
 */
package qnext.external.services.sphoto.viewer.gui;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.utility.Toolbox;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.data.interf.DataCallback;
import qnext.external.services.common.data.interf.DataChangeListener;
import qnext.external.services.common.data.node.Tuid;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.sphoto.common.gui.transfer.ListTransferable;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.AbstractFilter;
import qnext.external.services.lib.framework.filter.BaseFilter;
import qnext.external.services.lib.framework.filter.DynamicFilter;
import qnext.external.services.lib.framework.filter.Filter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterResult;
import qnext.external.services.lib.image.ImageTransforms;
import qnext.external.services.sphoto.common.PhotoSettings;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.common.gui.ProgressPanel;
import qnext.external.services.sphoto.common.gui.ThumbnailGridView;
import qnext.external.services.sphoto.sharer.gui.album.drm.DrmSettings;
import qnext.external.services.sphoto.viewer.gui.canvas.PhotoViewPanel;
import qnext.external.services.sphoto.viewer.gui.canvas.ZoomController;
import qnext.external.services.sphoto.viewer.gui.canvas.ZoomListener;
import qnext.external.services.sphoto.viewer.gui.canvas.ZoomMode;
import qnext.external.services.sphoto.viewer.gui.canvas.ZoomState;
import qnext.external.services.sphoto.viewer.gui.expanded.ExpandedViewerController;
import qnext.external.services.sphoto.viewer.gui.expanded.ExpandedViewerSkin;
import qnext.services.api.SkinAPI;

/**
 * Displays a single Photo.
 */
public class PhotoViewer extends AbstractFilter implements ViewerConstants {
   /**
    * Looked up from the component registry in ViewerFilter.process; setupViewer, the popup menu
    * and destroy all read contentModel and the skin API through it, so none of them may run before
    * that lookup.
    */
   private ViewerGui context;
   private JPanel viewerPanel;
   /**
    * Identity of the photo whose filters are live. loadPhoto sets it before initializeFilters,
    * which builds ViewerPhotoImage from it.
    */
   private Tuid currentPhoto;
   /**
    * Set while a transition animation runs and cleared by loadPhoto; openPhoto ignores a request
    * for this same photo meanwhile.
    */
   private Tuid pendingPhoto;
   private JRootPane rootPane;
   /**
    * The root pane's own glass pane, captured only on the first transition so that every
    * TransitionPane.destroy restores the original overlay and never a previous TransitionPane.
    */
   private Component savedGlassPane;
   private TransitionPane transitionPane;

   /**
    * The mode buttons below take the skin buttons as assigned in initButtons; selectModeButton
    * maps them to modes: fitButton PAN, actualSizeButton ZOOM_IN, panButton ZOOM_OUT, zoomButton
    * ZOOM_REGION.
    */
   private AbstractButton fitButton;
   private AbstractButton actualSizeButton;
   private AbstractButton panButton;
   private AbstractButton zoomButton;
   private InstanceMenuItem bestFitItem;
   private InstanceMenuItem zoom50Item;
   private InstanceMenuItem zoom100Item;
   private InstanceMenuItem zoom200Item;
   private InstanceMenuItem zoomInItem;
   private InstanceMenuItem zoomOutItem;
   private JMenuItem rotateClockwiseItem;
   private JMenuItem rotateCounterClockwiseItem;
   private InstanceMenuItem saveViewItem;
   private InstanceMenuItem downloadOriginalItem;
   private InstanceMenuItem saveReducedItem;
   private InstanceMenuItem propertiesItem;
   private InstanceMenuItem nextPhotoItem;
   private InstanceMenuItem previousPhotoItem;
   private AbstractButton rotateClockwiseButton;
   private AbstractButton rotateCounterClockwiseButton;
   private AbstractButton nextButton;
   private AbstractButton previousButton;
	
   private ViewerPhotoImage photoFilter;
   private PhotoViewPanel viewFilter;
	
   private ProgressPanel zoomIndicator;
   /**
    * The remembered, non-transient tool; updateAfterKeyRelease falls back to it once a modifier
    * key is let go.
    */
   private ZoomMode currentMode = ZoomMode.ZOOM_IN;
   private DropArea dropArea;
   private SkinAPI skinApi;
   private boolean busy = false;
   private ExpandedViewerSkin skinView;
   private SliderListener sliderListener;

   /**
    * Mouse button down mask
    */
   private static final int MODIFIER_MASK = MouseEvent.BUTTON1_DOWN_MASK
         | MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK;
   private ActionListener buttonListener;
   private MouseListener popupListener;
   /**
    * Component that currently receives popupListener; DropArea.showFilter sets it to the panel of
    * the view being shown.
    */
   private JComponent popupTarget;

   // longer names are cut to 20 characters plus "..."
   private static final int TITLE_LIMIT = 24;

   /**
    * Modifier keys switch tools only while held: Shift gives PAN, Ctrl ZOOM_IN, Alt ZOOM_OUT, and
    * setMode gets transientChange true so currentMode is kept for the release.
    */
   public KeyListener keyListener = new KeyAdapter() {

		@Override
		public void keyPressed(KeyEvent e) {
			// A key pressed while any mouse button is down is ignored, so a drag in progress keeps
			// its tool.
			if (0 != (e.getModifiersEx() & (KeyEvent.BUTTON1_DOWN_MASK | KeyEvent.BUTTON2_DOWN_MASK | KeyEvent.BUTTON3_DOWN_MASK))) {
				return;
			}
			// Any other key leaves mode null, which setMode drops without effect.
			ZoomMode mode = null;
			
			if (KeyEvent.VK_SHIFT == e.getKeyCode()) {
				mode = ZoomMode.PAN;
			} else if (KeyEvent.VK_CONTROL == e.getKeyCode()) {
				mode = ZoomMode.ZOOM_IN;
			} else if (KeyEvent.VK_ALT == e.getKeyCode()) {
				mode = ZoomMode.ZOOM_OUT;
			}
			setMode(mode, true);
		}

		@Override
		public void keyReleased(KeyEvent e) {
			// Only the three modifier keys restore the tool; releasing any other key does nothing.
			if (KeyEvent.VK_SHIFT == e.getKeyCode() || KeyEvent.VK_CONTROL == e.getKeyCode() || KeyEvent.VK_ALT == e.getKeyCode()) {
				updateAfterKeyRelease();	
			}
		}
	};
	/**
	 * List of Tuid values the next and previous commands step through; setPhotoList replaces it,
	 * and a drop sets it to every photo in the content model.
	 */
	private List photoList;
	/**
	 * True only during showNextPhoto and showPreviousPhoto, so openPhoto skips the transition
	 * animation for those steps.
	 */
	private boolean switching;
	
	/**
	 * Runs on every zoom change of the current view: pushes the zoom factor to the label,
	 * indicator and slider, then sends a synthetic MOUSE_ENTERED so the view refreshes its tool
	 * state.
	 */
	private ZoomListener viewListener = new ZoomListener() {

		public void onZoomChanged(ZoomState zoomState) {
			ZoomController zoomController = viewFilter.getViewModel();
			viewFilter.getViewState();
			double zoom = zoomController.getCurrentZoom();
			updateZoomDisplay(zoom);
			viewFilter.handleMouse(new MouseEvent(viewerPanel, MouseEvent.MOUSE_ENTERED, 0L, 0, 0, 0, 0, false));
		}
	};
	/**
	 * Raised while updateZoomDisplay moves the slider so that SliderListener does not answer the
	 * programmatic change with another zoom.
	 */
	private boolean updatingSlider;
	/**
	 * 0 until destroy starts, then 1; the photo info listener and destroy itself check it to stop
	 * work after teardown begins.
	 */
	private int disposeState = 0;

   /**
    * Constructs a PhotoViewer object
    * 
    * @param skinView
    */
   public PhotoViewer(ExpandedViewerSkin skinView) {
      this.skinView = skinView;
   }

   /**
    * Takes the buttons from the skin under these field names; nextButton holds the skin's previous
    * button and previousButton the skin's next one, and the listener below pairs them so each skin
    * button triggers the matching controller call.
    */
   private void initButtons() {
		fitButton = skinView.getPanButton();
		actualSizeButton = skinView.getZoomInButton();
		panButton = skinView.getZoomOutButton();
		zoomButton = skinView.getZoomIntoButton();
		rotateClockwiseButton = skinView.getRotateClockwiseButton();
		rotateCounterClockwiseButton = skinView.getRotateCButton();
		nextButton = skinView.getPreviousButton();
		previousButton = skinView.getNextButton();

		// A ButtonGroup keeps exactly one of the four mode buttons selected; the rotate and
		// navigation buttons stay outside it.
		ButtonGroup group = new ButtonGroup();

		group.add(fitButton);
		group.add(actualSizeButton);
		group.add(zoomButton);
		group.add(panButton);

		buttonListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// One shared listener tells the buttons apart by event source; rotate and
				// navigation cases return before the mode lookup.
				if (e.getSource() == rotateClockwiseButton) {
					rotate(90);
					return;
				}

				if (e.getSource() == rotateCounterClockwiseButton) {
					rotate(-90);
					return;
				}

				if (e.getSource() == nextButton) {
					((ExpandedViewerController)skinView.getViewerController()).previousPhoto();
					return;
				}

				if (e.getSource() == previousButton) {
					((ExpandedViewerController)skinView.getViewerController()).nextPhoto();
					return;
				}

				// Mode buttons make a permanent change (transientChange false), so currentMode
				// follows them.
				ZoomMode mode = null;
				if (e.getSource() == fitButton) {
					mode = ZoomMode.PAN;
				} else if (e.getSource() == actualSizeButton) {
					mode = ZoomMode.ZOOM_IN;
				} else if (e.getSource() == panButton) {
					mode = ZoomMode.ZOOM_OUT;
				} else if (e.getSource() == zoomButton) {
					mode = ZoomMode.ZOOM_REGION;
				}
				setMode(mode, false);
			}
		};
		fitButton.addActionListener(buttonListener);
		actualSizeButton.addActionListener(buttonListener);
		panButton.addActionListener(buttonListener);
		zoomButton.addActionListener(buttonListener);
		rotateClockwiseButton.addActionListener(buttonListener);
		rotateCounterClockwiseButton.addActionListener(buttonListener);
		nextButton.addActionListener(buttonListener);
		previousButton.addActionListener(buttonListener);
   }

   /**
    * The mouse adapter is created once and reused; each call adds it to the current popupTarget,
    * and showFilter(null) removes it from the outgoing panel.
    */
   private void installPopupListener() {
      if (null == popupListener) {
         popupListener = new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
               // The popup trigger is checked on both press and release because platforms differ
               // in which of the two events reports it.
               if (true == e.isPopupTrigger()) {
                  showPopupMenu(e, popupTarget);
               }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
               if (true == e.isPopupTrigger()) {
                  showPopupMenu(e, popupTarget);
               }
            }
         };
      }

      popupTarget.addMouseListener(popupListener);
   }

   /**
    * A fresh SkinPopupMenu is built for each click, so the item fields always point at the items
    * of the menu on screen, and the click position is passed on for the zoom-in and zoom-out
    * items.
    */
   private void showPopupMenu(MouseEvent e, JComponent target) {
      SkinPopupMenu menu = new SkinPopupMenu();

      context.getSkinApi().getUtility().getSkinMenu()
            .initializePopup(menu);
      buildPopupMenu(menu, e.getX(), e.getY());
      menu.show(target, e.getX(), e.getY());
   }

   /**
    * Finds the thumbnail grid's ViewerPhotoImage whose duid matches the current photo and passes
    * the angle to it; when none matches, the viewer's own photoFilter gets it. rotateImage then
    * rebuilds the view rotated.
    */
   private void rotate(int angle) {

      // Rotate the image held by the thumbnail view
      boolean found = false;
      for (ViewerPhotoImage p : (List<ViewerPhotoImage>) context.contentModel.getPhotos()) {
         if (p.getPhotoInfo().getDuid().equals(currentPhoto.getTuid())) {
            found = true;
            p.setPhotoIndex(angle);
            break;
         }
      }
      if (!found) {
         photoFilter.setPhotoIndex(angle);
      }
      rotateImage(angle);
   }

   /**
    * The listener captures x and y so that the zoom-in and zoom-out items zoom at the point where
    * the menu was opened.
    */
   private void buildPopupMenu(JComponent popup, final int x, final int y) {
      SkinMenu skinMenu = context.getSkinApi().getUtility().getSkinMenu();
      ActionListener listener = new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();

            if (source == bestFitItem) {
               ((ExpandedViewerController)skinView.getViewerController()).bestFit();
            } else if (source == zoom50Item) {
               ((ExpandedViewerController)skinView.getViewerController()).zoomToScale(0.5);
            } else if (source == zoom100Item) {
               ((ExpandedViewerController)skinView.getViewerController()).zoomToScale(1.0);
            } else if (source == zoom200Item) {
               ((ExpandedViewerController)skinView.getViewerController()).zoomToScale(2.0);
            } else if (source == zoomInItem) {
               ((ExpandedViewerController)skinView.getViewerController()).zoomInAt(x, y);
            } else if (source == zoomOutItem) {
               ((ExpandedViewerController)skinView.getViewerController()).zoomOutAt(x, y);
            } else if (source == saveViewItem) {
               ((ExpandedViewerController)skinView.getViewerController()).savePhoto();
            } else if (source == saveReducedItem) {
               // Reduced save and original download both hand the controller a one-element list
               // holding the current photoFilter; they differ only in the boolean passed, false
               // here and true below.
               List photos = new LinkedList();
               photos.add(photoFilter);
               ((ExpandedViewerController)skinView.getViewerController()).loadPhotos(photos, false);
            } else if (source == downloadOriginalItem) {
               List photos = new LinkedList();
               photos.add(photoFilter);
               ((ExpandedViewerController)skinView.getViewerController()).loadPhotos(photos, true);
            } else if (source == propertiesItem) {
               ((ExpandedViewerController)skinView.getViewerController()).showProperties(photoFilter.getPhotoInfo());
            } else if (source == nextPhotoItem) {
   				showNextPhoto();
            } else if (source == previousPhotoItem) {
   				showPreviousPhoto();
            } else if (source == rotateClockwiseItem) {
   				rotate(90);
            } else if (source == rotateCounterClockwiseItem) {
   				rotate(-90);
            }
         }
      };

      // Each constructMenuItem call appends to the popup in order, so the item order here is the
      // order the user sees.
      bestFitItem = skinMenu.constructMenuItem(
            "Photo.MenuItem.BestFit", null, listener, popup,
            0);
      zoom50Item = skinMenu.constructMenuItem(
            "Photo.MenuItem.Zoom50", null, listener, popup,
            0);
      zoom100Item = skinMenu.constructMenuItem(
            "Photo.MenuItem.Zoom100", null, listener, popup,
            0);
      zoom200Item = skinMenu.constructMenuItem(
            "Photo.MenuItem.Zoom200", null, listener, popup,
            0);
      zoomInItem = skinMenu.constructMenuItem(
            "Photo.MenuItem.ZoomIn", null, listener, popup,
            0);
      zoomOutItem = skinMenu.constructMenuItem(
            "Photo.MenuItem.ZoomOut", null, listener, popup,
            0);
      skinMenu.addSeparator(popup);
     
		// Rotate items appear only while the rotate buttons are enabled, which initializeFilters'
		// data listener allows once the photo info is flagged and the view has a size.
		if (rotateClockwiseButton.isEnabled()) {
			rotateClockwiseItem = skinMenu.constructMenuItem("Photo.MenuItem.RotateClockwise", null, listener, popup, 0);
		}

		if (rotateCounterClockwiseButton.isEnabled()) {
			rotateCounterClockwiseItem = skinMenu.constructMenuItem("Photo.MenuItem.RotateCounterClockwise", null, listener, popup, 0);
		}

      skinMenu.addSeparator(popup);

      // Next and previous appear only when there is more than one photo to step through, the same
      // rule setPhotoList uses for the buttons.
      if (true == ((null != photoList) && (1 < photoList.size()))) {
			nextPhotoItem = skinMenu.constructMenuItem("Photo.MenuItem.NextPhoto", null, listener, popup, 0);
			previousPhotoItem = skinMenu.constructMenuItem("Photo.MenuItem.PreviousPhoto", null, listener, popup, 0);
         skinMenu.addSeparator(popup);
      }

      saveViewItem = skinMenu.constructMenuItem(
            "Photo.MenuItem.SaveView", null, listener, popup,
            0);
      
		// Saving the view needs a live PhotoViewPanel; with no view the item is shown but
		// disabled.
		saveViewItem.setEnabled(hasView());

		saveReducedItem = skinMenu.constructMenuItem("Photo.MenuItem.SaveReducedImage", null, listener, popup, 0);

		// The DrmSettings instance serves only to get its class as the registry key; the
		// registered instance decides whether the original download item is offered.
		Class<?> c = new DrmSettings().getClass();
      DrmSettings drm = (DrmSettings)getComponentRegistry()
            .lookup(c);

      if (PhotoSettings.hackedPhotoClient
            || (!drm.isOriginalDownloadForbidden())) {
         downloadOriginalItem = skinMenu.constructMenuItem(
               "Photo.MenuItem.DownloadOriginal", null, listener, popup,
               0);
      }

      skinMenu.addSeparator(popup);

      propertiesItem = skinMenu.constructMenuItem(
            "Photo.MenuItem.Properties", null, listener, popup,
            0);
   }

   /**
    * Set the mode of the view
    * 
    * @param mode The mode to set
    * @param transientChange If true, don't remember the value permanently
    */
   public void setMode(ZoomMode mode, boolean transientChange) {
      // Returns early when no view exists, when mode is null (an unmapped key or button), or when
      // the tool is already active, so repeated key-repeat presses cost nothing.
      if (null == viewFilter) {
         return;
      }

      if (null == mode) {
         return;
      }

      if (viewFilter.getTool() == mode) {
         return;
      }

      // Transient changes from held modifier keys leave currentMode alone so the key release can
      // return to it.
      if (false == transientChange) {
         currentMode = mode;
      }

      viewFilter.setTool(mode);
      selectModeButton(mode);

      // Force update...
      viewFilter.handleMouse(new MouseEvent(viewerPanel, MouseEvent.MOUSE_ENTERED, 0L, 0,
            0, 0, 0, false));
   }

   /**
    * Switches back to the default mode that was in effect before the modifier key
    * was pressed.
    * 
    */
   public void updateAfterKeyRelease() {
      if (null == viewFilter) {
         return;
      }
      boolean changed = currentMode != viewFilter.getTool();
      // Release the pan...
      if (true == viewFilter.getPanTool().isDragging()) {
         // A synthetic BUTTON1 release ends an active pan drag before the tool is swapped, so the
         // pan tool is not left mid-drag.
         viewFilter.handleMouse(new MouseEvent(viewerPanel,
               MouseEvent.MOUSE_RELEASED, 0L, 0, 0, 0, 0, false,
               MouseEvent.BUTTON1));
      }
      viewFilter.setTool(currentMode);
      selectModeButton(currentMode);
      // The MOUSE_ENTERED refresh is sent only when the tool actually changed.
      if (true == changed) {
	      viewFilter.handleMouse(new MouseEvent(viewerPanel,
	         MouseEvent.MOUSE_ENTERED, 0L, 0, 0, 0, 0, false));
      }
   }

	/**
	 * Builds the filter pair for currentPhoto: the ViewerPhotoImage supplies the PhotoViewPanel,
	 * both are bound and attached to the dynamic filter, the zoom indicator and zoom listener are
	 * hooked to the view, and the view is handed to the drop area for display. loadPhoto calls it
	 * after setting currentPhoto and releasing the previous pair.
	 */
	protected boolean initializeFilters() {
		// Setup the filters
		photoFilter = new ViewerPhotoImage(1, currentPhoto);

		photoFilter.setBuildGraph(getBuildGraph());
		viewFilter = (PhotoViewPanel)photoFilter.getView();

		// Configure the progress indicator
		viewFilter.setProgressListener(zoomIndicator);
		viewFilter.getViewModel().getZoomModel().setListener(viewListener);

		// Binding names the getter and setter the dynamic filter uses to connect each filter; the
		// view is bound and attached before the photo filter.
		DynamicFilter dynamicFilter = getDynamicFilter();

		// Add the image view filter
		dynamicFilter.bind(viewFilter, "getInUpdateView", "setOutSelectView");

		dynamicFilter.attach(viewFilter);

		// Add the image filter
		dynamicFilter.bind(photoFilter, "getInUpdateProperty", "setOutSelectProperty");
		dynamicFilter.attach(photoFilter);

		photoFilter.initialize();
		viewFilter.initialize();

		// The rotate buttons stay disabled until the data listener below finds the photo's size
		// known.
		rotateClockwiseButton.setEnabled(false);
		rotateCounterClockwiseButton.setEnabled(false);
		
		// Fills the name and size labels once the photo info is flagged and the view has a size;
		// it returns while teardown runs or after the filters are released.
		DataChangeListener listener = new DataChangeListener() {
			@Override
			public void onDataChanged(Object data) {
				if ((1 == disposeState) || (null == photoFilter)) {
					return;
				}
				
				PhotoItem info = photoFilter.getPhotoInfo();
				if (false == info.getFlag()) {
					return;
				}
				if (viewFilter.getViewState().hasSize()) {
					rotateClockwiseButton.setEnabled(true);
					rotateCounterClockwiseButton.setEnabled(true);
					String name = info.getName();
					// Names of up to 24 characters are shown whole; a 25-character name becomes
					// its first 20 characters plus "...".
					if (TITLE_LIMIT < name.length()) {
						name = name.substring(0, TITLE_LIMIT - 4) + "...";
					}
					skinView.getNameLabel().setText(name);

					// The size text is "w x h" only when both dimensions are non-zero, then a
					// comma and the byte count as formatted by Toolbox.bytesToDisplay; with a zero
					// dimension it starts with the comma.
					String size = "";
					int w = info.getInt("Width [Pixels]");
					int h = info.getInt("Height [Pixels]");
					if ((0 != w) && (0 != h)) {
						size = "" + w + " x " + h;
					}
					long bytes = info.getLong("Size [Bytes]");
					size += ", " + Toolbox.bytesToDisplay(bytes, " bytes", " KB", " MB");

					skinView.getSizeLabel().setText(size);
				}
			}
		};
		photoFilter.getPhotoInfo().addListener(listener);
		// The listener also runs once on the event thread, so info that arrived before it was
		// registered still reaches the labels.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				listener.onDataChanged(null);
			}
		});
		
		// Update the canvas
		dropArea.showFilter(viewFilter);
		// Zoom controls, disabled in ViewerFilter.process, are enabled now that a view exists.
		skinView.setZoomViewEnabled(true);

		return true;
	}


	/**
	 * Clears the image panel first, then detaches and drops both filters. The null checks make a
	 * second call do nothing to the filters, which matters because openPhoto and loadPhoto both
	 * call it.
	 */
	protected void releaseFilters() {
		// Update the canvas
		dropArea.showFilter(null);
      
		DynamicFilter dynamicFilter = getDynamicFilter();
		if (null != viewFilter) {
			dynamicFilter.detach(viewFilter);
			viewFilter = null;
		}
		if (null != photoFilter) {
			dynamicFilter.detach(photoFilter);
			photoFilter = null;
		}
	}

   public boolean hasView() {
      return (null != viewFilter);
   }

   /**
    * One-time wiring once the skin is ready; the controls start disabled and DropArea.showFilter
    * enables them when a view is displayed.
    */
   private void setupViewer() {
		dropArea = new DropArea(skinView.getImagePanel());
		zoomIndicator = createProgressBar(skinView.getStatusPanel());
		initButtons();
		setControlsEnabled(false);
		
		// The slider starts at 0 over 0 to 100; updateZoomDisplay later narrows its minimum to the
		// fit-to-window zoom.
		InstanceSlider slider = skinView.getZoomSlider();
		if (null != slider) {
			sliderListener = new SliderListener();
			slider.addChangeListener(sliderListener);
			slider.setMinimum(0);
			slider.setMaximum(100);
			slider.setValue(0);
		}
		
		// Also need to support key events on the "preview side"
		context.contentModel.getDetailsPanel().table
				.addKeyListener(keyListener);
		ThumbnailGridView p = context.contentModel.getThumbnailPanel();
		p.thumbnailView.addKeyListener(keyListener);
		p.getScrollPane().addKeyListener(keyListener);
	}

   /**
    * fitButton's enabled state serves as the flag for the whole control set, so a call with the
    * same state returns at once.
    */
   private void setControlsEnabled(boolean enable) {
		if (enable == fitButton.isEnabled()) {
			return;
		}

		fitButton.setEnabled(enable);
		actualSizeButton.setEnabled(enable);
		panButton.setEnabled(enable);
		zoomButton.setEnabled(enable);
		rotateClockwiseButton.setEnabled(enable);
		rotateCounterClockwiseButton.setEnabled(enable);
		
		InstanceSlider slider = skinView.getZoomSlider();
		if (null != slider) {
			slider.setEnabled(enable);
		}
	}

	/**
	 * Only the button is selected here; the ButtonGroup deselects the others, and a mode with no
	 * button leaves the selection unchanged.
	 */
	private void selectModeButton(ZoomMode mode) {
		if (ZoomMode.PAN == mode) {
			fitButton.setSelected(true);
		} else if (ZoomMode.ZOOM_IN == mode) {
			actualSizeButton.setSelected(true);
		} else if (ZoomMode.ZOOM_OUT == mode) {
			panButton.setSelected(true);
		} else if (ZoomMode.ZOOM_REGION == mode) {
			zoomButton.setSelected(true);
		}
	}

   /**
    * @return Returns the viewFilter.
    */
   public PhotoViewPanel getViewFilter() {
      return viewFilter;
   }

   /**
    * @return Returns the photoFilter.
    */
   public ViewerPhotoImage getPhotoFilter() {
      return photoFilter;
   }

   /**
    * The enable state is applied on the event thread; next and previous are enabled only for lists
    * with more than one entry, and only previousButton is compared because both always change
    * together.
    */
   public synchronized void setPhotoList(final List p) {
      photoList = p;
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            boolean en = (null != p) && (1 < p.size());

            if (en != previousButton.isEnabled()) {
					previousButton.setEnabled(en);
					nextButton.setEnabled(en);
            }
         }
      });
   }

   public List getPhotoList() {
      return photoList;
   }

   /**
    * photoList must be non-null and non-empty. Steps forward with wraparound: with three photos
    * and the current at index 2, index 3 wraps to 0; a current photo missing from the list gives
    * indexOf -1, so the first photo opens.
    */
   public synchronized void showNextPhoto() {
      int index = photoList.indexOf(currentPhoto);
      index += 1;
      if (photoList.size() <= index) {
         index = 0;
      }
      // switching is held across openPhoto so this step loads directly without the thumbnail
      // transition.
      switching = true;
      openPhoto((Tuid) photoList.get(index));
      switching = false;
   }

   /**
    * Steps back with wraparound: from index 0, -1 wraps to the last photo; a current photo missing
    * from the list gives -2, which also wraps to the last photo.
    */
   public synchronized void showPreviousPhoto() {
      int index = photoList.indexOf(currentPhoto);
      index -= 1;
      if (0 > index) {
         index = photoList.size() - 1;
      }
      switching = true;
      openPhoto((Tuid) photoList.get(index));
      switching = false;
   }

   /**
    * duid must be non-null. Requests for the photo already shown or already in transition are
    * ignored.
    */
   public synchronized void openPhoto(Tuid duid) {
      if (((null != currentPhoto) && duid.equals(currentPhoto))
            || ((null != pendingPhoto) && duid.equals(pendingPhoto))) {
         return;
      }
      // Filters are released before the transition starts, so the old photo disappears while the
      // animation runs.
      releaseFilters();
      // Transition also for selections in the preview
      Object o = context.contentModel.getCurrentView();
      // Only a selection from the thumbnail grid, and not a next or previous step, animates;
      // TransitionPane calls loadPhoto when its last step is done.
      if ((o instanceof ThumbnailGridView)
            && (false == switching)) {
         // Setup transition
         pendingPhoto = duid;
         showTransition();
      } else {
         loadPhoto(duid);
      }
   }

	/**
	 * Sets currentPhoto first because initializeFilters builds the new ViewerPhotoImage from it;
	 * pendingPhoto is cleared only after the new filters exist.
	 */
	protected void loadPhoto(Tuid duid) {
		currentPhoto = duid;
      releaseFilters();
      initializeFilters();
		pendingPhoto = null;
	}

   /**
    * @param degrees
    */
   public void rotateImage(int degrees) {
		// Expects a live viewFilter whenever currentPhoto is set.
		if (null == currentPhoto) {
			return;
		}
		// Restore the preview
		((ExpandedViewerController)(((ExpandedViewerSkin) context.getSkin()).getViewerController())).restoreDivider();
		
		// The zoom state and visible bounds are read from the current controller before loadPhoto
		// replaces the view, and that state is then carried over to the new model.
		ZoomController vc = viewFilter.getViewModel();

		ZoomState zoom = vc.getZoomModel().getState();
		Rectangle2D.Double size = vc.getVisibleImage().bounds();

		ImageMetrics vs = viewFilter.getViewState();

		Point2D p1 = new Point2D.Double(zoom.offsetX, zoom.offsetY);
		boolean aspect = true;

		// The rotation is built from the view bounds and the image size so that the pan offset
		// maps into the rotated image's coordinates.
		AffineTransform at = ImageTransforms.createRotation(degrees, aspect,
				(float)vs.getBounds().width, (float)vs.getBounds().height,
				vs.getWidth(), vs.getHeight());
		Point2D p2 = new Point2D.Double();

		at.transform(p1, p2);

		zoom.offsetX = p2.getX();
		zoom.offsetY = p2.getY();

		// A rotation by 90 moves the offset reference to the other side on x, and by -90 on y, so
		// the visible width or height is subtracted to keep the same area in view; other angles
		// are left as transformed.
		if (90 == degrees) {
			// Reverse the width
			zoom.offsetX -= size.getWidth();
		} else if (-90 == degrees) {
			// Reverse the height
			zoom.offsetY -= size.getHeight();
		}
		// Now create a new model...

		loadPhoto(currentPhoto);
		// The saved zoom state, offsets now rotated, goes onto the freshly built model so the
		// rotated photo keeps its zoom and position.
		viewFilter.getViewModel().getZoomModel().setState(zoom);
	}

   /**
    * Takes the focused thumbnail's painter as the animation source and installs a new
    * TransitionPane as the glass pane; an overlay still running is destroyed first.
    */
   private void showTransition() {
      ViewerPhotoPainter p = (ViewerPhotoPainter) context.contentModel
            .getThumbnailPanel().getFocusedThumbnail();
      // Put the transition in place
      JRootPane r = viewerPanel.getRootPane();
      if (null == savedGlassPane) {
         rootPane = r;
         savedGlassPane = r.getGlassPane();
      }
      // Clean up the old overlay
      if (null != transitionPane) {
         transitionPane.destroy();
      }
      transitionPane = new TransitionPane(p);

      // The glass pane is made non-opaque so the viewer underneath stays visible around the
      // animated image.
      r.setGlassPane(transitionPane);
      transitionPane.setOpaque(false);
      transitionPane.setVisible(true);
   }

   /**
    * The indicator shows the skin's quality icon instead of a percentage string; updateZoomDisplay
    * feeds it the zoom percent.
    */
   private ProgressPanel createProgressBar(JPanel parent) {
      ProgressPanel pb = new ProgressPanel(skinApi, parent);
		pb.getProgressBar().setStringPainted(false);
		pb.showIcon(skinView.getQualityIndicator().getIcon());
      return pb;
   }

   public boolean isBusy() {
      return busy;
   }

   private void updateZoomDisplay(final double zoom) {
		// Calls off the event thread hand the update to it and return: a filter's worker waiting
		// here would block the event thread that detaches its filter (next or previous photo).
		if (false == SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						// the photo may have been released meanwhile
						if (null != viewFilter)
							updateZoomDisplay(zoom);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return;
		}
		
		// A zoom of 0.456 gives 46, shown as "46%" and passed to the indicator and slider.
		int percent = (int)Math.round(zoom * 100);
		String s = "" + percent + "%";
		skinView.getZoomLabel().setText(s);
		this.zoomIndicator.setPercent(percent);
		InstanceSlider slider = skinView.getZoomSlider();
		if (null != slider) {
			Dimension size = viewFilter.getComponent().getSize();
			PhotoItem info = photoFilter.getPhotoInfo();

			// Careful, the user may be dragging the slider
			int min = (int)Math.round(viewFilter.getViewModel().getZoomForSize((int)size.getWidth(), (int)size.getHeight()) * 100);
			
			// min is the zoom percent that fits the image in the view. At 100 or more the image
			// already fits at full size, so the slider is fixed at 100 over 99 to 100 and
			// disabled; otherwise the range runs from the fit zoom to 100.
			updatingSlider = true;
			if (100 <= min) {
				slider.setMinimum(99);
				slider.setMaximum(100);
				slider.setValue(100);
				slider.setEnabled(false);
			} else {
				if (false == slider.isEnabled()) {
					slider.setEnabled(true);
				}
				// Make sure the slider min and max are correct
				slider.setMinimum(min);
				slider.setMaximum(100);
				// The value is set only when it differs, which avoids moving the slider under a
				// user's drag.
				if (slider.getValue() != percent) {
					slider.setValue(percent);
				}
			}
			updatingSlider = false;
		}
		skinView.getSkin().getSkinContentPane().resizeComponents(skinView.getZoomLabel().getParent());
	}

	/**
	 * Turns slider moves into zoom requests: a value of 50 out of a maximum of 100 gives scale
	 * 0.5. A change within 0.009 of the current zoom is ignored, so the slider echoing a zoom of
	 * 0.503 at 50 does not zoom again.
	 */
	private class SliderListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			if ((true == updatingSlider) || (null == viewFilter)) {
				return;
			}
			InstanceSlider s = skinView.getZoomSlider();
			int p = s.getValue();
			ExpandedViewerController c = (ExpandedViewerController)skinView.getViewerController();
			float scale = (float)p/s.getMaximum();
			if (0.009 < Math.abs(scale - viewFilter.getViewModel().getCurrentZoom())) {
				c.zoomToScale(scale);
			}
		}
	}
	
   @Override
   protected Filter createFilter() {
      return new ViewerFilter(this);
   }
   
   /**
    * Setup happens inside process so it waits for the skin: until isSkinReady is true it only
    * passes on to the base filter. Any exception during setup ends this pass with
    * FilterResult.ERROR.
    */
   private class ViewerFilter extends BaseFilter {
      public ViewerFilter(FilterContext context) {
         super(context);
      }

      @Override
      public FilterResult process() {
         try {
				if (false == skinView.isSkinReady()) {
					return super.process();
				}
				// Setup
				viewerPanel = (JPanel) skinView.getLeftSplitter().getLeftComponent();
				skinApi = (SkinAPI) getComponentRegistry().lookup(SkinAPI.class);
				context = (ViewerGui) getComponentRegistry().lookup(new ViewerGui().getClass());
				setupViewer();
				// Zoom controls stay off until initializeFilters has a photo to show.
				skinView.setZoomViewEnabled(false);
         } catch (Exception e) {
				e.printStackTrace();
            return FilterResult.ERROR;
         }
         return super.process();
      }
   }

   /**
    * The synchronized check lets only the first caller proceed; any later call finds disposeState
    * at 1 and returns.
    */
   @Override
   public void destroy() {
      
      if (disposeState == 0) {
         synchronized (this) {
            if (disposeState == 0) {
               disposeState = 1;  // one time flag to prevent re-entrance
            } else {
               return;
            }
         }	
      } else if (disposeState == 1) {
         // destroy logic has started and not yet completed
         return;
      }
      
      // The base filter is destroyed before this class's listeners are removed and its helpers
      // disposed.
      super.destroy();
      
      // Don't forget the key listeners
      context.contentModel.getDetailsPanel().table
            .removeKeyListener(keyListener);
      ThumbnailGridView p = context.contentModel.getThumbnailPanel();
      p.thumbnailView
            .removeKeyListener(keyListener);
      p.getScrollPane()
            .removeKeyListener(keyListener);
      
      fitButton.removeActionListener(buttonListener);
      actualSizeButton.removeActionListener(buttonListener);
      panButton.removeActionListener(buttonListener);
      zoomButton.removeActionListener(buttonListener);
      nextButton.removeActionListener(buttonListener);
      previousButton.removeActionListener(buttonListener);
      
      rotateClockwiseButton.removeActionListener(buttonListener);
      rotateCounterClockwiseButton.removeActionListener(buttonListener);
      InstanceSlider slider = skinView.getZoomSlider();
      if (null != slider) {
         slider.removeChangeListener(sliderListener);
      }
		
      // The transition pane, viewer panel, indicator and drop area go to Disposer together; the
      // fields are cleared afterwards so later callbacks find nulls, as updateZoomDisplay's posted
      // update and the data listener expect.
      Disposer.dispose(new Object[] {this.transitionPane, this.viewerPanel,
							this.zoomIndicator, this.dropArea});
		viewerPanel = null;
		photoFilter = null;
		zoomIndicator = null;
		dropArea = null;
		currentPhoto = null;
		fitButton = null;
		viewFilter = null;
		skinApi = null;
		skinView = null;
		zoomIndicator = null;
		context = null;
		zoomButton = null;
		panButton = null;
		actualSizeButton = null;
   }

	/**
	 * Overlay that animates the focused thumbnail from its place in the grid to the full image
	 * panel over eight timer steps, then loads the photo and removes itself. The target fields
	 * hold the thumbnail rectangle and the start fields the image panel rectangle, both in root
	 * pane coordinates.
	 */
	public class TransitionPane extends JComponent implements ActionListener,
         HierarchyListener, Disposable {
		/**
		 * Painter of the thumbnail being animated; its photo identity is what actionPerformed
		 * loads at the end.
		 */
		private ViewerPhotoPainter source;

		private int targetX;
		private int targetY;
		private int targetWidth;
		private int targetHeight;

		private int startX;
		private int startY;
		private int startWidth;
		private int startHeight;

		/**
		 * Rectangle drawn on this frame; it begins at the thumbnail rectangle.
		 */
		private float currentX;
		private float currentY;
		private float currentWidth;
		private float currentHeight;

		/**
		 * Rectangle of the previous frame, used by updateBounds to size the repaint.
		 */
		private float previousX;
		private float previousY;
		private float previousWidth;
		private float previousHeight;

		/**
		 * Eight steps at 30 ms each; the ninth tick ends the animation, roughly 270 ms in all.
		 */
		private int step = 0;
		private int stepCount = 8;
	   private Rectangle dirtyRect = new Rectangle();
		private Timer timer;
		/**
		 * Starts at 20 percent opacity; each step raises it as the image nears the panel.
		 */
		private Composite composite;
	   private int disposeState = 0;

      /**
       * Constructs a TransitionPane object.
       * 
       * @param source
       */
      public TransitionPane(ViewerPhotoPainter source) {
         super();
         this.source = source;
         JComponent sourceView = source.getComponent();
         JComponent targetView = skinView.getImagePanel();
         // The thumbnail's content bounds are relative to its own component, so they are offset by
         // that component's location below.
         Rectangle targetBounds = source.getContentBounds();

			Point sourcePoint = computeLocation(sourceView);
			Point targetPoint = computeLocation(targetView);
      
         targetX = sourcePoint.x + targetBounds.x;
         targetY = sourcePoint.y + targetBounds.y;
         targetWidth = targetBounds.width;
         targetHeight = targetBounds.height;

         startX = targetPoint.x;
         startY = targetPoint.y;
         startWidth = targetView.getWidth();
         startHeight = targetView.getHeight();

         previousX = currentX = targetX;
         previousY = currentY = targetY;
         previousWidth = currentWidth = targetWidth;
         previousHeight = currentHeight = targetHeight;

         composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);

         timer = new Timer(30, this);
         updateBounds();
         
			// Any hierarchy change on the viewer panel cancels the animation through
			// hierarchyChanged.
			viewerPanel.addHierarchyListener(this);
			timer.start();
      }

		/**
		* Compute the location of a component 
		* with respect to the ancestor container
		*/
		private Point computeLocation(JComponent component) {
			JRootPane ancestor = component.getRootPane();
			Component current = component;
			Point location = new Point();
			// Adds each component's location up the parent chain until the root pane, giving
			// coordinates in the space the glass pane paints in; a component outside any root pane
			// sums up to the top of its chain.
			while (null != current) {
				if (ancestor == current) {
					break;
				}
				Point p = current.getLocation();
				location.translate(p.x, p.y);
				current = current.getParent();
			}
			return location;
		}
      
      /**
       * Favours speed over quality in every hint but antialiasing, since each frame lasts only 30
       * ms.
       */
      @Override
      public void paintComponent(Graphics g) {
         if (false == this.isVisible()) {
            return;
         }

         Graphics2D g2 = (Graphics2D) g;
         g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
         g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
         g2.setRenderingHint(RenderingHints.KEY_DITHERING,
				RenderingHints.VALUE_DITHER_DISABLE);
         g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_SPEED);
         g2.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED);

         // Paints the thumbnail at the interpolated rectangle with the current opacity.
         g2.setComposite(composite);
         source.paintRotated(g2, Math.round(currentX), Math
               .round(currentY), Math.round(currentWidth),
               Math.round(currentHeight));
      }

      /**
       * Once the step reaches stepCount the timer stops, the photo loads and the overlay is
       * removed; until then each tick moves one step.
       */
      public void actionPerformed(ActionEvent e) {
         if (step >= stepCount) {
            timer.stop();
            loadPhoto(source.getPhotoData().getIdentity());
            destroy();
            return;
         }

         ++step;

         previousX = currentX;
         previousY = currentY;
         previousWidth = currentWidth;
         previousHeight = currentHeight;

         // n runs from 1/8 to 1. The weight -ln(n)/e toward the thumbnail is about 0.765 at step
         // 1, 0.255 at step 4 and 0 at step 8, so the image jumps away from the thumbnail fast and
         // eases onto the panel; opacity is one minus that weight.
         float n = (float) step / (float) stepCount;

         if (0 != n) {
            float percent = (float) (-(float) Math.log(n) / Math.E);
            currentX = startX + (percent * (targetX - startX));
            currentY = startY + (percent * (targetY - startY));
            currentWidth = startWidth + (percent * (targetWidth - startWidth));
				currentHeight = startHeight + (percent * (targetHeight - startHeight));
            composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                  1.0f - percent);
         } else {
            currentX = targetX;
            currentY = targetY;
            currentWidth = targetWidth;
            currentHeight = targetHeight;
         }
         updateBounds();
      }

      /**
       * The dirty rectangle covers both the previous and the current frame, so the old image is
       * erased as the new one is drawn.
       */
      private void updateBounds() {
         dirtyRect.x = Math.round(currentX);
         dirtyRect.y = Math.round(currentY);
         // The repaint spans from the current corner to the farther of the previous and current
         // far edges, plus 1 for rounding. With previous x 100, width 50, current x 80 and width
         // 60, the width is 71.
         dirtyRect.width = Math.round(Math.abs(Math.max(previousX + previousWidth,
				currentX + currentWidth) - currentX)) + 1;
         dirtyRect.height = Math.round(Math.abs(Math.max(previousY + previousHeight,
				currentY + currentHeight) - currentY)) + 1;
         repaint(dirtyRect);
      }

		/**
		 * Removal or reparenting of the viewer panel ends the overlay at once, before the photo is
		 * loaded.
		 */
		public void hierarchyChanged(HierarchyEvent e) {
			destroy();
      }
      
		/**
		 * Runs once, like the outer destroy: it removes the hierarchy listener, hides the overlay,
		 * restores the original glass pane and stops the timer.
		 */
		public void destroy() {
		   if (disposeState == 0) {
			      synchronized (this) {
			         if (disposeState == 0) {
			            disposeState = 1;  // one time flag to prevent re-entrance
			         } else {
			            return;
			         }
			      }	
			} else if (disposeState == 1) {
				// destroy logic has started and not yet completed
			return;
		   }
         if (null != viewerPanel) {
            viewerPanel.removeHierarchyListener(this);
			}
         setVisible(false);
         rootPane.setGlassPane(savedGlassPane);
         timer.stop();
      }
	}

	/**
	* A drop area
	*/
	public class DropArea implements Disposable {
		
		/**
		 * Holds the DropTarget created for the panel so destroy can dispose it.
		 */
		private Vector dropTargets;
		private DropTargetListener dropListener;
		private JPanel panel;
       /**
        * Drops are offered for copy or move; checkDragAccept and drop test actions against this
        * mask.
        */
       private int dropActions = DnDConstants.ACTION_COPY_OR_MOVE;
		/**
		 * A mouse press on the shown view makes the content model's current view run
		 * onScrollChanged.
		 */
		private MouseListener mouseListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
					// Force an update...
				context.contentModel
						.getCurrentView().onScrollChanged();
			}
		};

      /**
       * The DropTarget registers itself on the panel; destroy removes it with setDropTarget(null).
       */
      public DropArea(JPanel panel) {
         dropTargets = new Vector();
			dropListener = new DropListener();
         this.panel = panel;
         dropTargets.add(new DropTarget(this.panel, dropActions, dropListener, true));
      }

      /**
       * Callers off the event thread have the call reposted to it and return at once; the swap
       * then happens later.
       */
      public void showFilter(final PhotoViewPanel view) {
			if (false == SwingUtilities.isEventDispatchThread()) {
				try {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try {
								showFilter(view);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			// A null view empties the panel, removing the mouse and popup listeners from the
			// outgoing component first.
			if (null == view) {
				if (0 < panel.getComponentCount()) {
					Component c = panel.getComponent(0);
					if (null != c) {						
						c.removeMouseListener(mouseListener);
						c.removeMouseListener(popupListener);
					}
					panel.removeAll();
				}
				return;
			}
			// The view's InstancePanel is hidden while its skin bounds are set to fill the parent,
			// then added and shown.
			InstancePanel p = (InstancePanel)view.getComponent();
			p.setVisible(false);
			ComponentBounds bounds = p.getComponentBounds();
			bounds.setX("0");
			bounds.setY("0");
			bounds.setWidth("Parent.Width");
			bounds.setHeight("Parent.Height");
			p.getFrameComponent().setSkinBounded(true);
			panel.removeAll();
			panel.add(p);
			p.setVisible(true);
			// The popup and mouse listeners go onto the new panel, controls are enabled, and the
			// tool cursor is applied before the skin relayouts the expanded container.
			popupTarget = p;
			installPopupListener();
			p.addMouseListener(mouseListener);
			setControlsEnabled(true);
			// Set the cursor for the current tool
			updateAfterKeyRelease();
			skinView.getSkin().getSkinContentPane().resizeComponents(skinView.getExpandedContainer());
      }

		/**
		 * The panel's drop target is cleared before the listener and the target vector are
		 * disposed.
		 */
		public void destroy() {
			panel.setDropTarget(null);
			Disposer.dispose(new Object[] {dropListener, dropTargets});
		}
      
		/**
		 * Accepts only local drags carrying ListTransferable.listFlavor whose action overlaps copy
		 * or move; drop opens the photo at the dragged index.
		 */
		class DropListener implements DropTargetListener {
			private boolean isDragAcceptable(DropTargetDragEvent event){
				if(event.isDataFlavorSupported(ListTransferable.listFlavor)){
				return(true);
				}
				return(false);
			}

			private DataFlavor getDropFlavor(DropTargetDropEvent event){
				if (event.isLocalTransfer() == true){
					if(event.isDataFlavorSupported(ListTransferable.listFlavor)){
					return ListTransferable.listFlavor;
					}
				}
				return(null);
			}

			/**
			 * Both failure paths log to the start album's stream only when
			 * PhotoSettings.startAlbum is set; a rejected drag is not reported elsewhere.
			 */
			private boolean checkDragAccept(DropTargetDragEvent event){
				if (!isDragAcceptable(event)){
					if(null != PhotoSettings.startAlbum)
						DebugLog.printToNamedStreamDefault(PhotoSettings.startAlbum,"isDragOk data flavor is not supported");
					return(false);
				}
				int suggestedAction = event.getDropAction();
				if ((suggestedAction & dropActions) == 0) {
					if(null != PhotoSettings.startAlbum)
						DebugLog.printToNamedStreamDefault(PhotoSettings.startAlbum,"isDragOk: Unsupported action"+ DebugLog.describe(suggestedAction));
					return(false);
				}
				return true;
			}

			/**
			 * Enter, over and action-change run the same check and accept with the action the drag
			 * suggests.
			 */
			public void dragEnter(DropTargetDragEvent event){
				if(!checkDragAccept(event)){
					event.rejectDrag();
					return;
				}
				int suggestedAction = event.getDropAction();
				event.acceptDrag(suggestedAction);
			}


			public void dragOver(DropTargetDragEvent event){
				if(!checkDragAccept(event)){
					event.rejectDrag();
					return;
				}
				int suggestedAction = event.getDropAction();
				event.acceptDrag(suggestedAction);
			}

			public void dropActionChanged(DropTargetDragEvent event){
				if(!checkDragAccept(event)){
					event.rejectDrag();
					return;
				}
				int suggestedAction = event.getDropAction();
				event.acceptDrag(suggestedAction);
			}

			public void dragExit(DropTargetEvent event){
			}

			/**
			 * getDropFlavor returns null for non-local transfers, so drops from other applications
			 * are rejected before any data is read.
			 */
			public void drop(DropTargetDropEvent event){
				DataFlavor df = getDropFlavor(event);
				if (df == null){
					event.rejectDrop();
					return;
				}

				{
					// The source's offered actions must include copy or move.
					int action = event.getSourceActions();
					if ((action & dropActions) == 0){
						event.rejectDrop();
						return;
					}
				}
				Object o = null;
				// A null transfer result is thrown as a NullPointerException so that it ends in
				// the same failed dropComplete path as any other error.
				try {
					event.acceptDrop(dropActions);
					Transferable t = event.getTransferable();
					Object obj = t.getTransferData(df);
					if (obj == null){
						throw new NullPointerException();
					}
					o = obj;
				}catch (Throwable th){
					System.err.println("Couldn't get transfer data: "+ th.getMessage());
					th.printStackTrace();
					event.dropComplete(false);
					return;
				}

				// Only a list whose first element is an Integer is handled; anything else
				// completes the drop as failed.
				if (o instanceof List) {
					// List of indexes
					Object first = ((List)o).get(0);
					if (first instanceof Integer) {
						// The photo list becomes every photo in the content model in its current
						// order, so after a drop next and previous step through the whole album.
						List dragOrder = new LinkedList();
						List p = context.contentModel
								.getPhotos();
							
						for (ViewerPhotoImage photo : (List<ViewerPhotoImage>)p) {
							dragOrder.add(photo.getPhotoInfo().getIdentity());
						}
						// With five photos and index 2, the third photo opens; an index outside 0
						// to 4 opens nothing but the drop still reports success.
						int index = ((Integer)first).intValue();
						if ((-1 < index) && (index < p.size())) {
							ViewerPhotoImage filter = ((ViewerPhotoImage)p
								.get(index));
							// Open the photo and set the list
							openPhoto(filter.getPhotoInfo().getIdentity());
							setPhotoList(dragOrder);
						}
						event.dropComplete(true);
						return;
					}
				}
				event.dropComplete(false);
			}
		}
	}
}
