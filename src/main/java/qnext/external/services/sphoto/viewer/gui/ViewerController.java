/*
 * Shows one slide-show photo through a viewer element and its image panel, and wires both to the
 * dialog's dynamic filter. setPhoto builds a fresh ViewerPhotoImage from the given entry's data
 * pair. attachFilters then binds the panel and the element to the filter and listens for
 * photo-info changes, and detachFilters undoes this before a new photo is set or on destroy. The
 * attached flag is the shared state: setPhoto activates the new view, and name changes reach the
 * dialog, only while it is true. setMode resizes the panel either to the dialog's image area or to
 * the fixed thumbnail preload size.
 */
package qnext.external.services.sphoto.viewer.gui;

import java.awt.Dimension;

import javax.swing.plaf.PanelUI;

import qnext.external.services.common.data.interf.DataChangeListener;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.BuildGraph;
import qnext.external.services.lib.framework.filter.DynamicFilter;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.common.gui.slideshow.SlideShowDialog;
import qnext.external.services.sphoto.common.gui.slideshow.PhotoEntry;
import qnext.external.services.sphoto.common.gui.slideshow.SlideShowItem;

public class ViewerController extends SlideShowItem
{
	private ViewerPhotoImage viewerElement;
	private ViewerImagePanel viewer;
	  
    /**
     * Sends every photo-info change to onNameChanged; it is added in attachFilters and removed in
     * detachFilters.
     */
    private DataChangeListener updateListener = new DataChangeListener()
    {
        @Override
        public void onDataChanged(Object data)
        {
            onNameChanged();
        }
    };
    public static final int MODE_IMAGE = 1;
    public static final int MODE_THUMBNAIL = 2;
    public static final int MODE_VIEW = 3;
    /**
     * Holds the last value passed to setMode, even a value that matches no case there.
     */
    private int mode;
    private boolean attached;        
	/**
	 * Stays 0 until destroy first runs, then becomes 1; a later destroy call that sees 1 returns
	 * at once.
	 */
	private int disposeState = 0;
	  
	public ViewerController(SlideShowDialog parent)
	{
		super(parent);
	}
	
	@Override
	public void setPhoto(PhotoEntry element)
	{
		// detach any previous ViewerPhotoImage
		if (null != viewerElement || null != viewer)
			detachFilters();

		// The entry must be a ViewerPhotoImage. Only its data pair is reused, and a new
		// thumbnail-mode element replaces it, so getPhoto returns that new element, not the
		// argument.
		ViewerPhotoImage currentElement = (ViewerPhotoImage)element;

		// update viewer
		viewerElement = new ViewerPhotoImage(MODE_THUMBNAIL, currentElement.getDataPair());
		BuildGraph graph = dialog.getBuildGraph();
		viewerElement.setBuildGraph(graph);
		DynamicFilter dynFilter = graph.getDynamicFilter();
		viewerElement.setDynamicFilter(dynFilter);
		viewer = (ViewerImagePanel)viewerElement.getView();

		// attach the filters of the new element
		attachFilters();
		// If binding failed in attachFilters, the view is neither activated nor sized to thumbnail
		// mode.
		if (true == attached)
		{
		    viewer.activate();
		    viewerElement.activate();
		    setMode(MODE_THUMBNAIL);
		} // if
	} // setPhoto
	
	@Override
	public PhotoEntry getPhoto()
	{
		return viewerElement;
	}
	
	@Override
	public PanelUI getUI()
	{
		// viewer is set only by setPhoto, so a photo must have been set before this is called.
		return viewer.getPanelUI();
	}
	
    public void setMode(int mode)
    {
    	this.mode = mode;
    	
        switch(mode)
        {
            // Image and view modes both fit the panel to the dialog's current image area;
            // thumbnail mode uses the fixed preload dimension instead.
            case MODE_IMAGE:
            	{
	                Dimension size = dialog.getImageViewPanel().getSize();
	                viewer.onPanelResized(size);
            	}
                break;
            case MODE_VIEW:
            	{
                    Dimension size = dialog.getImageViewPanel().getSize();
                    viewer.onPanelResized(size);                    		
            	}
            	break;
            case MODE_THUMBNAIL:
            	{
	                viewer.onPanelResized(SlideShowDialog.PRELOAD_THUMBNAIL_IMAGE_DIMENSION);            		
            	}
            	break;
        } // switch
    } // setMode
    
    public int getMode() {return mode;}
    
    protected void onNameChanged()
    {
        synchronized(this)
        {
            // Changes that arrive after detach are ignored, and the dialog refreshes its file name
            // only when the photo info holds a Name.
            if (false == attached)
                return;
            
            String name = viewerElement.getPhotoInfo().getString("Name");
            if (null != name)
                dialog.updateFileName();
        }
    } // onNameChanged
    
    protected boolean attachFilters()
    {
        // Any earlier binding is cleared first, so each attach starts from the detached state.
        if (true == attached)
            detachFilters();
        
        DynamicFilter filter = viewerElement.getDynamicFilter();
        
        try
        {
            filter.bind(viewer, "getInUpdateView", "setOutSelectView");
            filter.attach(viewer);
            
            filter.bind(viewerElement, "getInUpdateProperty", "setOutSelectProperty");
            filter.attach(viewerElement);
            
            viewerElement.getPhotoInfo().addListener(updateListener);
            attached = true;
        }
        catch(Exception x)
        {
            x.printStackTrace();
            // Any binding failure leaves attached false, which stops setPhoto from activating the
            // view.
            attached = false;
        }
        
        return attached;
    } // attachFilters

    protected void detachFilters()
    {
        // Does nothing unless attachFilters succeeded. The filter is detached from the views only
        // when the element reports the filter attached.
        if (false == attached || null == viewerElement)
            return;

        PhotoItem item = viewerElement.getPhotoInfo();
        if (null != item)
            item.removeListener(updateListener);
        
        DynamicFilter filter = viewerElement.getDynamicFilter();
        if (true == viewerElement.isFilterAttached())
        {
            filter.detach(viewer);
            filter.detach(viewerElement);
        } // if
        attached = false;
    } // detachFilters

    public void destroy()
    {
    	// The first call sets disposeState to 1 under the lock and carries on with disposal.
    	if (disposeState == 0)
    	{
    		synchronized(this)
    		{
    			if (disposeState == 0)
    				disposeState = 1;
    		}
    	}
    	else if (disposeState == 1)
    		return;

    	// Detaching comes first because detachFilters reads viewerElement, which is set to null
    	// below.
    	detachFilters();
    	Disposer.dispose(new Object[] { updateListener, viewerElement });
    	
    	updateListener = null;
    	viewerElement = null;
    	viewer = null;
    }
    
    public ViewerImagePanel getImageView() {return viewer;}
}
