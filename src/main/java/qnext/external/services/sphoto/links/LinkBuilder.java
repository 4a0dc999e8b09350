/*
 * Writes HTML fragments and query strings for the photo web pages into a caller's StringBuffer:
 * page, album, albums and image links, plus photo, tile, zoom and size queries. Album names are
 * HTML-escaped through appendEscaped before they go into hrefs or link text, while ids and numbers
 * are appended as they are. Image links pair an anchor to the next zoom layer with an img whose
 * source addresses the current tile. The base query comes from the inherited buildKey, built from
 * the config passed to the constructor.
 */
package qnext.external.services.sphoto.links;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.http.ConnectionKeyBuilder;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.sphoto.PhotoService;
import qnext.external.services.sphoto.common.PhotoShareConfig;
import qnext.external.services.sphoto.sharer.data.media.Album;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;

/**
 * Creates the HREF urls for the given types.
 * See RequestParams to get the request params.
 */
public class LinkBuilder extends ConnectionKeyBuilder
  {
    /**
     * Visible text of the link written by appendAlbumsLink.
     */
    public static final String ALBUMS_LABEL = "Albums";

    public LinkBuilder(PhotoShareConfig config)
      {
        super(config);
      }

    public void appendPageLink(StringBuffer buffer, String albumName, int page, boolean isCurrent)
      {
        // The current page is written as plain text in a span rather than a link; any other page,
        // e.g. page 3 of album "A&B", becomes <a href="?album=A&amp;B&page=3">3</a>.
        if (isCurrent)
          {
            buffer.append("<span class=\"this-page\">");
            buffer.append(page);
            buffer.append("</span>\n");
          }
        else
          {
            buffer.append("<a href=\"?album=");
            appendEscaped(buffer, albumName);
            buffer.append("&page=");
            buffer.append(page);            
            buffer.append("\">");
            buffer.append(page);
            buffer.append("</a>\n");
          }
      }

    /**
     * Shorthand for an anchored image link that is not upscaled.
     */
    public void appendImageLink(
      StringBuffer buffer, RequestParams params, Duid photoId,
      PhotoService photoService, TileId zoomedTile)
      {
        appendImageLinkWithOptions(buffer, params, photoId, photoService, zoomedTile, false, false);
      }

    public void appendImageLinkWithOptions(
      StringBuffer buffer, RequestParams params, Duid photoId,
      PhotoService photoService, TileId zoomedTile, boolean isUpScaled, boolean omitAnchor)
      {
        if (false == omitAnchor)
          {
            buffer.append("<a href=\"");
            // The zoom is one layer deeper than the shown tile, e.g. a tile at layer 2 links to
            // zoom=3.
            appendZoomQuery(buffer, params, photoId, zoomedTile.getLayer() + 1);
            buffer.append("\" ");
            buffer.append(">\n");
          }
        buffer.append("<img src=\"");
        appendLocationQuery(buffer, params, photoId, zoomedTile);
        buffer.append("\"");
        // The inline style strips border, margin and padding and makes the img a block.
        if (true == isUpScaled)
          {
            buffer.append(" style=\"border:0; display:block; margin:0; padding:0\" ");
          }
        buffer.append("/>");
        buffer.append("</a>");
      }

    public void appendAlbumLink(StringBuffer buffer, RequestParams params, String name)
      {
        appendAlbumLinkWithLabel(buffer, params, name, null);
      }

    public void appendAlbumLinkWithLabel(StringBuffer buffer, RequestParams params, String name, String label)
      {
        appendAlbumLinkFull(buffer, params, name, label, false);
      }

    /**
     * Links by album name. With isSlideShow it adds slideshow=true and shows the text Slideshow
     * instead of the escaped name. A non-null label is written as it is, right after the closing
     * quote of the href and inside the opening tag.
     */
    public void appendAlbumLinkFull(StringBuffer buffer, RequestParams params, String name, String label, boolean isSlideShow)
      {
        buffer.append("<a href=\"");
        buffer.append("?album=");
        appendEscaped(buffer, name);
        if (true == isSlideShow)
          {
            buffer.append("&slideshow=true");
          }
        buffer.append("\"");
        if (null != label) buffer.append(label);
        buffer.append(">");
        if (true == isSlideShow)
          {
            buffer.append("Slideshow");
          }
        else
          {
            appendEscaped(buffer, name);
          }
        buffer.append("</a>");
      }

    /**
     * Escapes the five HTML-special characters, e.g. a&b becomes a&amp;b. Null text is written as
     * "null" by String.valueOf.
     */
    static void appendEscaped(StringBuffer buffer, String text)
      {
        String value = String.valueOf(text);
        for (int i = 0; i < value.length(); i++)
          {
            char c = value.charAt(i);
            switch (c)
              {
                case '&': buffer.append("&amp;"); break;
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '"': buffer.append("&quot;"); break;
                case '\'': buffer.append("&#39;"); break;
                default: buffer.append(c);
              }
          }
      }

    /**
     * Links to the base query from buildKey, with ALBUMS_LABEL as its text and any label written
     * inside the opening tag.
     */
    public void appendAlbumsLink(StringBuffer buffer, RequestParams params, String label)
      {
        buffer.append("<a href=\"");
        appendBaseQuery(buffer, params);
        buffer.append("\"");
        if (null != label) buffer.append(label);
        buffer.append(">");
        buffer.append(ALBUMS_LABEL);
        buffer.append("</a>");
      }

    /**
     * Appends the base query built from the request params.
     */
    public void appendBaseQuery(StringBuffer buffer, RequestParams params)
      {
        buffer.append(buildKey(params));
      }
    
    /**
     * Identifies album and photo by their Duid values, unlike appendAlbumLinkFull, which uses the
     * album name.
     */
    public void appendAlbumPhotoQuery(
      StringBuffer buffer, RequestParams params, Album album, ImageItem photo)
      {
        buffer.append("?album=");
        buffer.append(album.getDuid());
        buffer.append("&photo=");
        buffer.append(photo.getDuid());
      }

    /**
     * Writes photoId and the tile's layer, X and Y as the L, X and Y params, e.g.
     * ?photoId=<id>&L=2&X=0&Y=1.
     */
    public void appendLocationQuery(
      StringBuffer buffer, RequestParams params, Duid photoId, TileId tileLocation)
      {
        buffer.append("?photoId=");
        buffer.append(photoId);
        buffer.append("&L=");
        buffer.append(tileLocation.getLayer());
        buffer.append("&X=");
        buffer.append(tileLocation.getTileX());
        buffer.append("&Y=");
        buffer.append(tileLocation.getTileY());
      }

    public void appendZoomQuery(
      StringBuffer buffer, RequestParams params, Duid photoId, int zoom)
      {
        buffer.append("?photoId=");
        buffer.append(photoId);
        // -1 leaves the zoom param out
        if (-1 != zoom)
          {
            buffer.append("&zoom=");
            buffer.append(zoom);
          }
      }
      
    /**
     * Requests the photo at an explicit width and height through the sizeX and sizeY params.
     */
    public void appendSizeQuery(
      StringBuffer buffer, RequestParams params, Duid photoId, int sizeX, int sizeY)
      {
        buffer.append("?photoId=");
        buffer.append(photoId);
        buffer.append("&sizeX=");
        buffer.append(sizeX);
        buffer.append("&sizeY=");
        buffer.append(sizeY);
      }
        
  }
