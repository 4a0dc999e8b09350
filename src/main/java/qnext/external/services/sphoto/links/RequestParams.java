package qnext.external.services.sphoto.links;

import qnext.client.http.HTTPConnect;
import qnext.external.services.lib.image.TileId;

/**
 *
 * HTTPConnect.request.param helper.  Holds and retrieves the param strings
 * from the connection.  Provides type-safe and commonly used param retrieval.
 * Assumes all params are sent as strings.
 */
public class RequestParams extends qnext.external.services.common.http.RequestParams
  {
    /**
     * These names must match the query keys that LinkBuilder writes, e.g. "album", "photoId",
     * "sizeX" and "sizeY".
     */
    private static final String PARAM_IMAGE = "image";
    private static final String PARAM_ALBUM = "album";
    private static final String PARAM_PHOTO = "photo";
    
    private static final String PARAM_PHOTO_ID = "photoId";
    
    
    private static final String PARAM_ZOOM = "zoom";
    private static final String PARAM_ZOOM_WINDOW = "zoomWindow";
    private static final String PARAM_PAGE = "page";
    private static final String PARAM_SIZE_X = "sizeX";
    private static final String PARAM_SIZE_Y = "sizeY";
    private static final String PARAM_PYRAMID = "pyramid";
    private static final String PARAM_SLIDESHOW = "slideshow";
    
    /**
     * Create from connection.
     */
    public RequestParams(HTTPConnect connection)
      {
        super(connection);
      }
      
    public String getImage()
      {
        return getParam(PARAM_IMAGE);
      }
      
    public String getAlbum()
      {
        return getParam(PARAM_ALBUM);
      }
      
    public String getPhoto()
      {
        return getParam(PARAM_PHOTO);
      }
      
    public String getPhotoId()
      {
        return getParam(PARAM_PHOTO_ID);
      }
      
    public String getZoom()
      {
        return getParam(PARAM_ZOOM);
      }
      
    public String getZoomWindow()
      {
        return getParam(PARAM_ZOOM_WINDOW);
      }      
      
    public String getPyramid()
      {
        return getParam(PARAM_PYRAMID);
      }      

    public String getSlideshow()
      {
        return getParam(PARAM_SLIDESHOW);
      }      
            
    /**
     * Returns null if not set.
     */
    public Integer getSizeX()
      {
        // A missing param gives null, but a non-numeric value throws NumberFormatException.
        String valueString = getParam(PARAM_SIZE_X);
        if (null == valueString) return null;
        return new Integer(valueString);
      }

    /**
     * Returns null if not set.
     */
    public Integer getSizeY()
      {
        // A missing param gives null, but a non-numeric value throws NumberFormatException.
        String valueString = getParam(PARAM_SIZE_Y);
        if (null == valueString) return null;
        return new Integer(valueString);
      }

    /** Returns null if not set; a page of 0 is treated as 1. */
    public Integer getPage()
      {
        String valueString = getParam(PARAM_PAGE);
        int page;
        if (null != valueString)
          {
            // Non-numeric text throws NumberFormatException. Only 0 is remapped, so negative pages
            // pass through unchanged.
            page = Integer.parseInt(valueString);
            if (0 == page) page = 1;
            return new Integer(page);
          }
        return null;
      }
    
    /**
     * Reads the tile location from the L, X and Y params; null if any is missing.
     */
    public TileId getTileLocation()
      {
        // Reads L, X and Y straight from the request in that order and stops at the first missing
        // one. Each is parsed as a byte, so any value outside -128 to 127 throws
        // NumberFormatException.
        String param = connection.request.getParam("L");
        if (null != param)
          {
            byte layer = Byte.parseByte(param);
            param = connection.request.getParam("X");
            if (null != param)
              {
                byte tileX = Byte.parseByte(param);
                param = connection.request.getParam("Y");
                if (null != param)
                  {
                    byte tileY = Byte.parseByte(param);
                    return TileId.of(layer, tileX, tileY);
                  }
              }
          }
        return null;
      }    
    
  }
