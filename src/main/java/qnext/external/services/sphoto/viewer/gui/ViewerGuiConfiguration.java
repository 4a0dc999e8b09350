/*
 * Holds the viewer's layout settings (two splitter divider positions, thumbnail or details view,
 * and thumbnail size) and moves them between the live ViewerGui and XML attributes. update(true)
 * reads the current layout from the GUI, and update(false) pushes the stored values back into it.
 * initFromXml and buildXml load and save the same fields. setViewerGui must be called before
 * update, and before reading a divider still at its default, because both dereference viewerGui.
 */
package qnext.external.services.sphoto.viewer.gui;

import org.w3c.dom.Element;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.external.util.xml.XmlConfigurable;
import qnext.external.services.sphoto.common.gui.CommonGuiConfiguration;
import qnext.external.services.sphoto.common.gui.ThumbnailGridView;
import qnext.external.services.sphoto.common.gui.ThumbnailSize;

public class ViewerGuiConfiguration extends CommonGuiConfiguration implements Disposable, XmlConfigurable
{
    
    /**
     * 32000 acts as a sentinel meaning no saved position; the getters replace it with a value
     * computed from the splitter.
     */
    public static final int DEFAULT_DIVIDER1_POSITION = 32000;
    public static final int DEFAULT_DIVIDER2_POSITION = 32000;
    
    /**
     * Amount subtracted from the top splitter's maximum divider location while the first divider
     * is still at its default.
     */
    public static final int ALBUM_DEFAULT_EXTEND = 90;
    
    private ThumbnailSize thumbnailSize = new ThumbnailSize();
    private int divider1 = DEFAULT_DIVIDER1_POSITION;
    private int divider2 = DEFAULT_DIVIDER2_POSITION;
    private boolean isThumbnailView = true;
    private transient ViewerGui viewerGui;
    
    public static final String CONFIGURATION_TAG = "ViewerGuiConfiguration";
    
    protected static final String THUMB_SIZE_ATTR_NAME = "thumb-size";
    protected static final String DIVIDER_1_ATTR_NAME = "div-1";
    protected static final String DIVIDER_2_ATTR_NAME = "div-2";
    
    public ThumbnailSize getThumbnailSize()
    {
        return thumbnailSize;
    }
    
    public void setThumbnailSize(ThumbnailSize thumbnailSize)
    {
        this.thumbnailSize = thumbnailSize;
    }
    
    public int getDivider1()
    {
        if (DEFAULT_DIVIDER1_POSITION == divider1)
        {
            // Example: if the top splitter's maximum divider location is 700, this returns 700 -
            // 90 = 610 while divider1 is unset. Any other stored value, even 0, is returned as is.
            return viewerGui.getTopSplitter().getMaximumDividerLocation() - ALBUM_DEFAULT_EXTEND;
        }
        else
        {
            return divider1;
        }
    }
    
    public void setDivider1(int divider1)
    {
        this.divider1 = divider1;
    }
    
    public int getDivider2()
    {
        if (DEFAULT_DIVIDER2_POSITION == divider2)
        {
            // Unlike the first divider, this default is the splitter's maximum location with no
            // offset.
            return viewerGui.getBottomSplitter().getMaximumDividerLocation();
        }
        else
        {
            return divider2;
        }
    }
    
    public void setDivider2(int divider2)
    {
        this.divider2 = divider2;
    }
    
    /**
     * Returns whether the viewer gui is set to be in thumbnail view or in
     * details view.
     */
    public boolean getIsThumbnailView()
    {
        return isThumbnailView;
    }
    
    /**
     * Set whether the viewer gui is to be in thumbnail view or in details view.
     * 
     * @param isThumbnailView
     */
    public void setIsThumbnailView(boolean isThumbnailView)
    {
        this.isThumbnailView = isThumbnailView;
    }
    
    
    /**
     * The true branch copies the GUI's state into this object, and the false branch restores the
     * GUI from it. Restoring goes through the getters, so sentinel dividers become computed
     * positions.
     */
    public void update(boolean readFromGui)
    {
        if (readFromGui)
        {
            setDivider1(viewerGui.getTopSplitter().getDividerLocation());
            setDivider2(viewerGui.getBottomSplitter().getDividerLocation());
            // Any current view other than a ThumbnailGridView is recorded as details view.
            setIsThumbnailView(viewerGui.contentModel.getCurrentView() instanceof ThumbnailGridView);
            setThumbnailSize(viewerGui.contentModel.getThumbnailPanel().getThumbnailSize());
        }
        else
        {
            viewerGui.getTopSplitter().setDividerLocation(getDivider1());
            viewerGui.getBottomSplitter().setDividerLocation(getDivider2());
            viewerGui.contentModel.switchView(getIsThumbnailView());
            viewerGui.contentModel.getThumbnailPanel().applyThumbnailSize(getThumbnailSize());
        }
    }
    
    public void setViewerGui(ViewerGui viewerGui)
    {
        this.viewerGui = viewerGui;
    }
    
    @Override
    public void destroy()
    {
        // After this, viewerGui and thumbnailSize are null, so the object cannot be used again.
        Disposer.dispose(thumbnailSize);
        viewerGui = null;
        thumbnailSize = null;
    }
    
    @Override
    public void initFromXml(Element rootElement)
    {
        if (null == rootElement)
        {
            DebugLog.log("Null root XML element", DebugLog.LogLevel.ERROR, true);
            return;
        }
        String sizeString = rootElement.getAttribute(THUMB_SIZE_ATTR_NAME);
        // A missing or empty thumb-size attribute is read as details view. This matches buildXml,
        // which writes thumb-size only in thumbnail view.
        if (null == sizeString || 0 == sizeString.length())
        {
            setIsThumbnailView(false);
        }
        else
        {
            setIsThumbnailView(true);
            thumbnailSize.setThumbnailSizeIndex(Integer.parseInt(sizeString));
        }
        // Both divider attributes must hold integers, or Integer.parseInt throws
        // NumberFormatException after the view mode has already been set.
        setDivider1(Integer.parseInt(rootElement.getAttribute(DIVIDER_1_ATTR_NAME)));
        setDivider2(Integer.parseInt(rootElement.getAttribute(DIVIDER_2_ATTR_NAME)));
    }
    
    @Override
    public void buildXml(Element rootElement)
    {
        if (getIsThumbnailView())
        {
            rootElement.setAttribute(THUMB_SIZE_ATTR_NAME, Integer.toString(thumbnailSize.getThumbnailSizeIndex()));
        }
        
        // Writes the raw fields rather than the getters, so an unset divider is saved as 32000 and
        // is still treated as unset, and recomputed from the splitter, when read back.
        rootElement.setAttribute(DIVIDER_1_ATTR_NAME, Integer.toString(divider1));
        rootElement.setAttribute(DIVIDER_2_ATTR_NAME, Integer.toString(divider2));
    }
}
