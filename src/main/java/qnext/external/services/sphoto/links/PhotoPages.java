/*
 * Serves a photo-sharing web front end from a single shared instance. classifyRequest turns a
 * request's parameters into a status code, and dispatch sends it to a handler that returns HTML
 * pages (album list, paged album photos, slideshow, zoom viewer), an XML description, or raw bytes
 * (stylesheet, scripts, resources, tiles, rendered images). Photos are found through the album
 * registry, whose map pairs each root album with the photo service that serves it. Photo data
 * arrives asynchronously from that service's send node set, so a handler submits a fetch carrying
 * a task and polls it every 50 ms; sub-tasks created while descending an image's containers pass
 * their results and completion up a parent chain to that task. The static registry and link
 * builder are set only in getInstance, so instances should come from it.
 */
package qnext.external.services.sphoto.links;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;

import qnext.external.services.common.data.FetchRequest;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.FilterSink;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageGeometry;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.PyramidParams;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.lib.image.codec.ImageEncoder;
import qnext.external.services.lib.file.core.xml.XmlHelper;
import qnext.external.services.sphoto.PhotoHTTPApplication;
import qnext.external.services.sphoto.PhotoService;
import qnext.external.services.sphoto.common.PhotoShareConfig;
import qnext.external.services.sphoto.common.imaging.ImageBuffer;
import qnext.external.services.sphoto.common.album.AlbumRegistry;
import qnext.external.services.sphoto.common.tiles.BinaryTileBase;
import qnext.external.services.sphoto.common.tiles.ImageRectUniTile;
import qnext.external.services.sphoto.common.tiles.TileContainer;
import qnext.external.services.sphoto.sharer.data.media.Album;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;
import qnext.external.services.sphoto.viewer.gui.ImageMetrics;
import qnext.services.api.ResourceAPI;

/**
 * Implements StatusCodes so its mode constants (STYLE, HTML, ALBUM_LIST and the rest) can be used
 * unqualified in classification, dispatch and the returned StatusCodeMapper objects.
 */
public class PhotoPages implements StatusCodes {
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static PhotoPages instance = null;
	/**
	 * Shared by every handler; assigned once, together with the instance, inside getInstance.
	 */
	private static AlbumRegistry registry;
	private static LinkBuilder linkBuilder;
	
	/**
	 * Element and attribute names for the XML output of serveAlbumList and serveAlbumPhotos.
	 */
	private static String albumsTag = "albums";
	private static String albumTag = "album";
	private static String photoTag = "photo";
	private static String nameAttr = "name";
	private static String sizeAttr = "size";
	private static String duidAttr = "duid";
	
	/**
	 * Element and attribute names for the pyramid description written by serveTileXml.
	 */
	private static String pyramidTag = "pyramid";
	private static String tileTag = "tile";
	private static String layerTag = "layer";
	private static String sizeTag = "size";
	private static String widthAttr = "width";
	private static String heightAttr = "height";
	private static String countAttr = "count";
	
	private static final boolean verbose = false;
	
	/**
	 * Each holds the bytes from the most recent load; serveCss and serveScripts overwrite them on
	 * every call.
	 */
	private byte[] webCss;
	private byte[] photoJs;
	private byte[] domDragJs;
	private byte[] dojoJs;
	private byte[] combinedJs;
	
	/**
	 * Constant true, so the album-photos breadcrumb always gets the full album link in its second
	 * cell.
	 */
	private static final boolean enabled = true;
	
	/**
	 * Photos per album page, e.g. 45 photos give ceil(45/20) = 3 pages, and page 2 shows photo
	 * indexes 20 to 39.
	 */
	private int pageSize = 20;
	/**
	 * Controls how many page links appendPaginator writes before it elides the rest with "...".
	 */
	private int pageWindow = 10;

	/**
	 * Synchronized so that concurrent first calls create only one instance and assign the statics
	 * only once.
	 */
	public static synchronized PhotoPages getInstance() 
	{
		if (null == instance) {
			
			instance = new PhotoPages();
			registry = AlbumRegistry.getInstance();
			
			PhotoShareConfig psc = (PhotoShareConfig)(PhotoShareConfig.getInstance());
			
			linkBuilder = new LinkBuilder(psc);
		}

		return instance;
	}
	
	/**
	 * Reads a whole file under the fixed web root into an array. The path is checked before
	 * opening, and any failure (outside the root, missing, unreadable) is logged through ErrorLog
	 * and makes the method return null, which callers then receive.
	 */
	private byte[] loadResource(String name)
	{
		byte[] scratch = null;
		
		try {
			String root = "s://resources/sphoto/wwwroot/";
			File file = new File(root+name);
			// The trailing separator keeps a sibling such as ".../wwwroot2/x" from passing the
			// prefix test just because its path starts with the root's name.
			String basePath = new File(root).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			// Canonical paths resolve ".." and links, so a name like "../other" that ends up
			// outside the root is rejected before any file is opened.
			if (!file.getCanonicalPath().startsWith(basePath)) {
				throw new FileNotFoundException(name);
			}
			FileInputStream fileIn = new FileInputStream(file);
			try {
				// The array is sized from the file length; readFully either fills it completely or
				// throws EOFException, an IOException, if the file turns out shorter.
				scratch = new byte[(int)file.length()];
				new DataInputStream(fileIn).readFully(scratch);
			}
			finally {
				// Closed in finally so the stream is released even when the read throws.
				fileIn.close();
			}
		}
		catch (FileNotFoundException e1) {
			ErrorLog.report(e1);
		}
		catch (IOException e1) {
			ErrorLog.report(e1);
		}
		
		return scratch;
	}
	
	/**
	 * Load and serve the style sheet.
	 */
	public StatusCodeMapper serveCss()
	{
		if (null!=webCss) {
			
		}

		// Read from disk again on each call; the response wraps whatever loadResource returned.
		webCss = this.loadResource("web_photo.css");
		
		return new StatusCodeMapper(STYLE, webCss);
	}
	
	/**
	 * Sends the three scripts as one response. The buffer order is dojo, then dom-drag, then
	 * photo, which differs from the load order.
	 */
	public StatusCodeMapper serveScripts(RequestParams params)
	{
		if (null!=combinedJs) {
			
		}
		
		photoJs = this.loadResource("photo.js");
		dojoJs = this.loadResource("dojo.js");
		domDragJs = this.loadResource("dom-drag.js");
		
		// The buffer is exactly the sum of the three lengths; with lengths 100, 30 and 50 it holds
		// 180 bytes, and the copies start at offsets 0, 100 and 130.
		combinedJs = new byte[photoJs.length + dojoJs.length + domDragJs.length];
		
		int offset = 0;
		System.arraycopy(dojoJs, 0, combinedJs, offset, dojoJs.length );
		offset += dojoJs.length;
		
		System.arraycopy(domDragJs, 0, combinedJs, offset, domDragJs.length);
		offset += domDragJs.length;
		
		System.arraycopy(photoJs, 0, combinedJs, offset, photoJs.length);
		offset += photoJs.length;
		
		return new StatusCodeMapper(SCRIPTS, combinedJs);
	}
	
	/**
	 * The file name comes from the html parameter; the bytes are decoded with the platform default
	 * charset.
	 */
	public StatusCodeMapper serveResource(RequestParams params)
	{
		byte[] scratch = this.loadResource(params.getHtml());
		return new StatusCodeMapper(HTML, new String(scratch));
	}
	
	public StatusCodeMapper serveServiceResource(RequestParams params)
	{
		String name = params.getImage();
				
		// Looked up under "http/" among the resources bundled for PhotoHTTPApplication's service.
		byte[] scratch = ResourceAPI.findServiceResource(PhotoHTTPApplication.class, "http/"+name);
		
		return new StatusCodeMapper(SERVICE_IMAGE, scratch);
	}
	
	/**
	 * The stylesheet and script links point back to this same key with ?style=true and
	 * ?script=..., which classifyRequest maps to STYLE and SCRIPTS, so these requests come back
	 * through dispatch. The breadcrumb is appended last.
	 */
	public String buildPageHeader(RequestParams params)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("<html>\n<head>");
		
		sb.append("<link type=\"text/css\" href=\"");
		sb.append(linkBuilder.buildKey(params));
		sb.append("?style=true\" rel=\"stylesheet\"/>\n");
		
		sb.append("<script type='text/javascript' ");
		sb.append("src='");
		sb.append(linkBuilder.buildKey(params));
		sb.append("?script=");
		// classifyRequest only checks that the script parameter is non-null, so its value does not
		// matter.
		sb.append("hello");
		sb.append("'></script>\n");
		
		sb.append("</head>\n");

		sb.append("<body>\n<title>Qnext :: Photo Sharing</title>\n");
		
		sb.append(buildBreadcrumb(params));
		
		return sb.toString();
	}
	
	/**
	 * Writes one 800x600 size-query URL for each item in the requested album, joined by
	 * semicolons: the separator goes before every item except the first.
	 */
	private void appendSlideshowUrls(StringBuffer sb, RequestParams params)
	{
		String album = params.getAlbum();

		Iterator<ImageItem> list = registry.getAlbumItems(album).iterator();
		
		boolean first = true;
		while (list.hasNext()) {
			if (false==first) {
				sb.append(";");
			}
			else {
				first = false;
			}
			
			ImageItem imageItem = list.next();

			this.linkBuilder.appendSizeQuery(sb, params, imageItem.getDuid(), 800, 600);			
		}
	}
	
	/**
	 * Builds the "Albums / album / photo" trail from the request mode. The current level is shown
	 * as highlighted text and the levels above it as links; e.g. in ALBUM_PHOTOS for album "Trip"
	 * the trail is an Albums link, then a highlighted, HTML-escaped "Trip", plus a second cell
	 * holding the full album link.
	 */
	public String buildBreadcrumb(RequestParams params)
	{
		String albumName = params.getAlbum();
		int mode = classifyRequest(params);
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("<table class=\"HeadingOne\" cellspacing=\"0\">\n");
		
		sb.append("<tr><td><h1>\n");

		if (ALBUM_LIST==mode){
			sb.append("<font color=\"#ff0084\">");
			sb.append("Albums");
			sb.append("</font>");
		}
		else {
			linkBuilder.appendAlbumsLink(sb, params, " style=\"text-decoration: none;\"");
		}

		
		if (null!=albumName) {
			sb.append(" / ");
			// In the zoom and slideshow views the album is not the current level, so it is written
			// as a link back to its page.
			if (PHOTO_ZOOM==mode||SLIDESHOW==mode) {
				linkBuilder.appendAlbumLinkWithLabel(sb, params, albumName, " style=\"text-decoration: none;\"");
			}
			else {
				sb.append("<font color=\"#ff0084\">");
				LinkBuilder.appendEscaped(sb, albumName);
				sb.append("</font>");
			}
		}
		
		if (PHOTO_ZOOM==mode) {
			sb.append(" / ");
			
			// resolvePhoto's array holds the image item at index 0 and its album at index 1; this
			// adds a further link labelled with that album's name, then the highlighted photo
			// name.
			Object[] ent = this.resolvePhoto(params);
			
			ImageItem imageItem = (ImageItem)(ent[0]);
			Album album = (Album)(ent[1]);
			
			linkBuilder.appendAlbumLinkWithLabel(sb, params, album.getName(), " style=\"text-decoration: none;\"");
			sb.append(" / ");
			
			
			
			sb.append("<font color=\"#ff0084\">");
			sb.append(imageItem.getName());
			sb.append("</font>");
		}
		
		sb.append("</h1></td>");
		

		// Only the album-photos and slideshow views get a second heading cell: the slideshow gets
		// a label, the album view the full album link.
		if (ALBUM_PHOTOS==mode||SLIDESHOW==mode) {
			sb.append("<td><h1>");
			if (SLIDESHOW==mode) {
				sb.append("<font color=\"#ff0084\">");
				sb.append("Slideshow");
				sb.append("</font>");
			}
			else {
				if (enabled) {
					linkBuilder.appendAlbumLinkFull(sb, params, albumName, " style=\"text-decoration: none;\"", true);
				}
			}
			
			sb.append("</h1></td>");
		}
		
		sb.append("</tr>\n");
		sb.append("</table>\n");

		return sb.toString();
	}
	
	/**
	 * Adds the two divs the page scripts use, ids d1 and console, then closes body and html.
	 */
	public String buildFooter(RequestParams params)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("<div id='d1' visible='false' class='h2Bkgnd'></div>");
		sb.append("<div id='console' style='margin-top: 600'></div>");
		sb.append("</body></html>");
		
		return sb.toString();
	}
	
	/**
	 * Fetch image document synchronously.
	 */
	public ImageRectUniTile fetchSynchronously(SendNodeSet nodeSet, Duid duid)
	{
		// A DocumentTask completes as soon as the image document node arrives.
		TaskBase dt = new DocumentTask(nodeSet);
		
		FetchRequest fr = new FetchRequest(duid, dt, true);
		nodeSet.submit(fr);
		
    	// wait(50) needs this object's monitor; dispatch is synchronized and supplies it, while a
    	// call from a thread without it throws IllegalMonitorStateException. wait releases the
    	// monitor during each 50 ms pause, so other dispatch calls can run meanwhile.
    	while (false==dt.isDone()) {
    		try {
    			PhotoPages.this.wait(50);
    		} catch (InterruptedException e) {
    			// Restores the interrupt flag and stops waiting; the result read below may then
    			// still be null.
    			Thread.currentThread().interrupt();
    			break;
    		}
    	}

		ImageRectUniTile result = (ImageRectUniTile)(dt.getResult());

		return result;
	}

	public String renderThumbnail(RequestParams params, ImageItem item, PhotoService ps, int zoom)
	{
		// Same as the full form with thumbOnly false, so an image is included.
		return renderThumbnail(params, item, ps, zoom, false);
	}

	/**
	 * Renders a zoom link for the photo; with thumbOnly set, the link shows only the name.
	 */
	public String renderThumbnail(RequestParams params, ImageItem item, PhotoService ps, int zoom, boolean thumbOnly)
	{
		SendNodeSet nodeSet = ps.getSendNodeSet();
		Duid duid = item.getDuid();
		
		ImageMetrics im = new ImageMetrics();
		// The image document is fetched synchronously for each thumbnail, only to read its
		// properties for the scale.
		ImageRectUniTile irut = fetchSynchronously(nodeSet, duid);
		
		im.loadConfig(irut.getProperties(), false);
		
		// The scale becomes a rectangle whose width and height are multiplied by 100 and rounded
		// for the img attributes; e.g. 1.0 by 0.75 gives width 100 and height 75.
		Rectangle2D.Double scale = ImageGeometry.regionForAspect(im.getScale());

		StringBuffer sb = new StringBuffer();

		sb.append("<a href=\"");
		// The outer link uses the caller's zoom, while the img source below uses zoom -1.
		linkBuilder.appendZoomQuery(sb, params, duid, zoom);
		sb.append("\" ");
		
		sb.append( ">" );
		if (!thumbOnly) {
			sb.append("<img class='thumbnail' src=\"");
			linkBuilder.appendZoomQuery(sb, params, duid, -1);
			
			sb.append("\" width=\"");
			sb.append(Math.round(scale.getWidth()*100));
			sb.append("\" height=\"");
			sb.append(Math.round(scale.getHeight()*100));
			
			sb.append("\" ");
			// The alt attribute is left open so the item name written next becomes its value; with
			// thumbOnly the name is the link text instead.
			sb.append("alt=\"");
		}
		
		sb.append(item.getName());
		
		if (!thumbOnly) {
			sb.append("\">");
		}
		
		sb.append("</a>");
		
		return sb.toString();
	}

	/**
	 * Serves the tile grid of one zoom level of a photo.
	 */
	public StatusCodeMapper serveThumbnailGrid(RequestParams params)
	{
		// resolvePhoto's array holds the image item at index 0 and its photo service at index 2.
		Object[] ent = this.resolvePhoto(params);
		
		ImageItem imageItem = (ImageItem)(ent[0]);
		PhotoService ps = (PhotoService)(ent[2]);

		String zoomStr = params.getZoom();
		// Returns null when no zoom is given; a non-numeric zoom makes parseInt throw
		// NumberFormatException.
		if (null==zoomStr) {
			return null;
		}
		
		int zoom = Integer.parseInt(zoomStr);
		SendNodeSet nodeSet = ps.getSendNodeSet();
		
		ImageRectUniTile irut = fetchSynchronously(nodeSet, imageItem.getDuid());
		
		ImagePyramid pyramid = irut.getTileGrid();
		PyramidParams imageParams = pyramid.getParams();

		// The zoom level is narrowed to a byte for the pyramid queries.
		byte xCount = imageParams.getColumnCount((byte)zoom);
		
		Iterator<TileId> list = imageParams.getLevelTiles((byte)zoom).iterator();
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(buildPageHeader(params));
		sb.append("<br>\n");
		
		sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"200\">\n");
		int count = 0;
		while (list.hasNext()) {
			TileId tid = list.next();

			// A new row starts whenever count is a multiple of xCount; with 3 columns, tiles 0, 3
			// and 6 open rows, and every row after the first closes the previous one.
			boolean eol = (count%xCount)==0;
			if (eol) {
				if (0!=count) {
					sb.append("</tr>\n");
				}
				
				sb.append("<tr>\n");
			}
			
			// True only when zoom is the top layer index, layerCount - 1.
			boolean isMax = (pyramid.getLayerCount()-1)==zoom;
			sb.append("<td align=\"center\" valign=\"center\" border=\"0\">");
			linkBuilder.appendImageLinkWithOptions(sb, params, imageItem.getDuid(), ps, tid, true, isMax);
			sb.append("</td>\n");
			
			count++;
		}
		
		sb.append("</tr>\n");
		sb.append("</table>\n");
		sb.append("<br>\n");
		sb.append(buildFooter(params));
		
		return new StatusCodeMapper(PHOTO_ZOOM, sb.toString());
	}
	
	/**
	 * Serve list of albums, as a page or as xml.
	 */
	public StatusCodeMapper serveAlbumList(RequestParams params)
	{
		boolean xml = params.isXmlOutput();
		
		Element rootNode = null;
		if (true==xml) {
			rootNode = XmlHelper.createRoot(albumsTag);
		}

		StringBuffer sb = new StringBuffer();

		if (false==xml) {
			sb.append(buildPageHeader(params));
		}
		
		// The map keys are root albums and the values the photo services that serve them, as
		// serveAlbumPhotos shows by casting each value to PhotoService.
		Iterator<?> serviceList = registry.getServices().entrySet().iterator();
		
		while (serviceList.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)(serviceList.next());
			Album rootAlbum = (Album)(entry.getKey());
			List whole = rootAlbum.getAllSubAlbums();
			Iterator iter = whole.iterator();
			while (iter.hasNext()) {
				Album album = (Album)(iter.next());
				if (false==xml) {
					linkBuilder.appendAlbumLink(sb, params, album.getName());
					sb.append("<p>");					
				}
				else {
					Element albumNode = XmlHelper.addChild(rootNode, albumTag);
					albumNode.setAttribute(nameAttr, album.getName());
					
					List allPhotos = album.getAllPhotos();
					int count = allPhotos.size();
					
					albumNode.setAttribute(sizeAttr, String.valueOf(count));
				}
				
			}
		}
		
		if (false==xml) {
			sb.append(buildFooter(params));
			return new StatusCodeMapper(ALBUM_LIST, sb.toString());
		}
		else {
			String xmlResult = XmlHelper.toXmlString(rootNode.getOwnerDocument());
			return new StatusCodeMapper(XML, xmlResult);			
		}
	}
	
	/**
	 * The name is compared with album names, not photo names: the result collects every photo of
	 * every sub-album with that name, across all services, duplicates included. The name must be
	 * non-null, since equals is called on it.
	 */
	public Vector findPhotosNamed(String name)
	{
		Vector result = new Vector();
		
		Iterator<?> serviceList = registry.getServices().entrySet().iterator();
		
		while (serviceList.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)(serviceList.next());
			Album rootAlbum = (Album)(entry.getKey());
			List whole = rootAlbum.getAllSubAlbums();
			Iterator iter = whole.iterator();
			while (iter.hasNext()) {
				Album album = (Album)(iter.next());
				if (name.equals(album.getName())) {
					Iterator<?> iter2 = album.getAllPhotos().iterator();
					while (iter2.hasNext()) {
						result.add(iter2.next());
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Serve the photos of one album, as a paged list or as xml.
	 */
	public StatusCodeMapper serveAlbumPhotos(RequestParams params)
	{
		String album = params.getAlbum();
		boolean xml = params.isXmlOutput();

		Element rootNode = null;
		if (true==xml) {
			rootNode = XmlHelper.createRoot(albumTag);
		}
		
		StringBuffer sb = new StringBuffer();
		if (false==xml) {
			sb.append(buildPageHeader(params));
			sb.append("<div class='window'>\n");
			sb.append("<div class='contents'>\n");
		}

		int count = findPhotosNamed(album).size();
		// Zero photos give zero pages; 41 photos give ceil(41 / 20.0) = 3.
		int pageNum = (int)Math.ceil(count/(double)(this.pageSize));
		
		Integer page = params.getPage();
		if (null==page) {
			// A missing page parameter means the first page.
			page = new Integer(1);
		}
		
		// Inclusive index range of the page; page 3 with 20 per page covers indexes 40 to 59.
		int pageStart = (page.intValue()-1)*this.pageSize;
		int pageEnd = (page.intValue()*this.pageSize)-1;
		
		Iterator<?> serviceList = registry.getServices().entrySet().iterator();
		
		int count2 = 0;
		while (serviceList.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)(serviceList.next());
			Album rootAlbum = (Album)(entry.getKey());
			PhotoService ps = (PhotoService)(entry.getValue());
			
			List whole = rootAlbum.getAllSubAlbums();
			Iterator iter = whole.iterator();
			while (iter.hasNext()) {
				Album subAlbum = (Album)(iter.next());
				if (subAlbum.getName().equals(album)) {
					Iterator<?> iter2 = subAlbum.getAllPhotos().iterator();
					while (iter2.hasNext()) {
						ImageItem photo = (ImageItem)(iter2.next());
						
						if (false==xml) {
							if (pageStart<=count2&&count2<=pageEnd) {
								sb.append("<p class='StreamList'>\n");
								sb.append(renderThumbnail(params, photo, ps, 0));
								sb.append("</p>\n");
							}							
						}
						else {
							Element rv = XmlHelper.addChild(rootNode, photoTag);
							rv.setAttribute(nameAttr, photo.getName());
							rv.setAttribute(duidAttr, photo.getDuid().toString());							
						}
						
						count2++;
					}
				}
			}
		}
		
		if (false==xml) {
			sb.append("</div>\n");
			sb.append("</div>\n");
			appendPaginator(sb, pageNum, page.intValue(), album, count);
			sb.append(buildFooter(params));
			return new StatusCodeMapper(ALBUM_PHOTOS, sb.toString());			
		}
		else {
			String xmlResult = XmlHelper.toXmlString(rootNode.getOwnerDocument());
			return new StatusCodeMapper(XML, xmlResult);				
		}
	}
		
	/**
	 * Writes the page links below an album.
	 */
	public void appendPaginator(StringBuffer sb, int pageNum, int activePage, String album, int photoCount)
	{
		sb.append("<div class=\"paginator\">\n");
		sb.append("Pages:&nbsp;&nbsp;&nbsp;&nbsp;\n");

		// Near the start or the end: list the pages from the first one.
		if (activePage<(pageWindow-2) ||
				(pageNum-activePage<(pageWindow-2))) {
			for (int k=1; k<=pageNum; k++) {
				linkBuilder.appendPageLink(sb, album, k, k==activePage);
				
				// The check comes after the append, so this loop writes at most pageWindow + 1 =
				// 11 links.
				if (k>pageWindow) {
					break;
				}
			}			
		}
		else {
			for (int k=1;k<3;k++) {
				linkBuilder.appendPageLink(sb, album, k, k==activePage);
			}
			
			sb.append("<span class=\"break\">...</span>");
			
			// Up to three pages on either side of the active one, but stops before pageNum - 3 so
			// these do not run into the trailing block.
			for (int k=activePage-3; k<=activePage+3&&k<pageNum-3; k++) {
				linkBuilder.appendPageLink(sb, album, k, k==activePage);				
			}
		}
		
		// A trailing block is added only for more than pageWindow + 2 = 12 pages; with 3 pages
		// every link is already in the leading loop.
		if (pageNum>pageWindow+2) {
			
			sb.append("<span class=\"break\">...</span>");
			
			int pivot = 0;
			// Near the end the trailing block starts at pageNum - 10 so that it covers the active
			// page; otherwise it shows only the last four pages.
			if (pageNum-activePage<(pageWindow-2)) {
				pivot = pageNum-10;
			}
			else {
				pivot = pageNum-3;
			}
			
			for (int k=pivot; k<=pageNum; k++){
				linkBuilder.appendPageLink(sb, album, k, k==activePage);
			}
		}
		
		sb.append("<span class=\"DateTime\">&nbsp;&nbsp;&nbsp;&nbsp;(");
		sb.append(photoCount);
		sb.append(" photos)</span>");
		
		sb.append("</div>\n");
	}

	/**
	 * A photoId takes priority and is parsed as a long (NumberFormatException when it is not
	 * numeric); without one the photo is looked up by album and photo name. Callers read index 0
	 * as the ImageItem, 1 as its Album and 2 as its PhotoService.
	 */
	public Object[] resolvePhoto(RequestParams params)
	{
		String album = params.getAlbum();
		String photoName = params.getPhoto();
		String photoId = params.getPhotoId();
		
		Duid duid = null;
		if (null!=photoId) {
			duid = new Duid(Long.parseLong(photoId));
		}
		
		if (null!=duid) {
			return registry.findByDuid(duid);
		}
		else {
			return registry.findItem(album, photoName);			
		}
	}
	
	/**
	 * Serves the bytes of one tile of a photo.
	 */
	public StatusCodeMapper servePhotoBytes(RequestParams params)
	{
		Object[] entry = this.resolvePhoto(params);
		
		ImageItem imageItem = (ImageItem)(entry[0]);
		PhotoService ps = (PhotoService)(entry[2]);

		SendNodeSet nodeSet = ps.getSendNodeSet();
		TileDispatchTask dt = new TileDispatchTask(nodeSet);
		
		TileId tid = params.getTileLocation();
		// Without a tile location the task uses TileId.zero once it reaches the image document,
		// because the base collectTiles adds nothing.
		if (null!=tid) {
			Collection tileIds = new LinkedList();
			tileIds.add(tid);
			
			dt.setTiles(tileIds);
		}
		
		Duid duid = imageItem.getDuid();

		FetchRequest fr = new FetchRequest(duid, dt, true);
		nodeSet.submit(fr);

    	// Same polling as fetchSynchronously: it needs the monitor that dispatch holds, and an
    	// interrupt ends the wait early.
    	while (false==dt.isDone()) {
    		try {
    			PhotoPages.this.wait(50);
    		} catch (InterruptedException e) {
    			Thread.currentThread().interrupt();
    			break;
    		}
    	}
		
		BinaryTileBase batb = (BinaryTileBase)(dt.getResult());
		
		byte[] data = batb.getDataBuffer().toBytes();
		
		return new StatusCodeMapper(PHOTO_BYTES, data);
	}
	
	public StatusCodeMapper servePhotoImage(RequestParams params)
	{
		Object[] entry = this.resolvePhoto(params);
		
		ImageItem imageItem = (ImageItem)(entry[0]);
		PhotoService ps = (PhotoService)(entry[2]);

		SendNodeSet nodeSet = ps.getSendNodeSet();
		
		Integer imageX = params.getSizeX();
		Integer imageY = params.getSizeY();
		// A single given dimension is copied to the other, so sizeX 300 with no sizeY renders a
		// 300x300 target. classifyRequest routes here only when at least one dimension is set.
		if (null==imageX) imageX = imageY;
		if (null==imageY) imageY = imageX;
		
		// The render task chooses the tiles for the target size and pastes each arriving tile into
		// one buffer, which becomes its result.
		ImageRenderTask dt = new ImageRenderTask(nodeSet);
		
		Dimension targetSize = new Dimension(imageX.intValue(), imageY.intValue());
		// Must be set before the fetch is submitted, because collectTiles reads it when the image
		// document arrives.
		dt.setTargetSize(targetSize);
		
		Duid duid = imageItem.getDuid();

		FetchRequest fr = new FetchRequest(duid, dt, true);
		nodeSet.submit(fr);

    	while (false==dt.isDone()) {
    		try {
    			PhotoPages.this.wait(50);
    		} catch (InterruptedException e) {
    			Thread.currentThread().interrupt();
    			break;
    		}
    	}
		
		// The result is the render buffer, not a tile, because ImageRenderTask.setResult passes
		// the buffer on.
		ImageBuffer ib = (ImageBuffer)(dt.getResult());

		ByteArrayOutputStream outputStream = ImageEncoder.encode(ib.getPaintable().toBufferedImage());
		return new StatusCodeMapper(IMAGE_TILE, outputStream.toByteArray());
	}
	
	/**
	 * Serves the size, tile size and layer count of a photo's pyramid as xml.
	 */
	public StatusCodeMapper serveTileXml(RequestParams params)
	{
		Object[] entry = this.resolvePhoto(params);
		
		ImageItem imageItem = (ImageItem)(entry[0]);
		PhotoService ps = (PhotoService)(entry[2]);

		SendNodeSet nodeSet = ps.getSendNodeSet();
		
		ImageRectUniTile irut = fetchSynchronously(nodeSet, imageItem.getDuid());
		
		ImagePyramid pyramid = irut.getTileGrid();
		PyramidParams ipParams = pyramid.getParams();

		ImageMetrics im = new ImageMetrics();
		im.loadConfig(irut.getProperties(), false);
		
		Element rootNode = XmlHelper.createRoot(pyramidTag);
		
		Element sizeNode = XmlHelper.addChild(rootNode, sizeTag);
		int topLayer = pyramid.getLayerCount();
		sizeNode.setAttribute(widthAttr, String.valueOf(ipParams.getLevelWidth((byte)(topLayer-1))));
		sizeNode.setAttribute(heightAttr, String.valueOf(ipParams.getLevelHeight((byte)(topLayer-1))));
		
		Element tileNode = XmlHelper.addChild(rootNode, tileTag);
		tileNode.setAttribute(widthAttr, String.valueOf(ipParams.getTileWidth()));
		tileNode.setAttribute(heightAttr, String.valueOf(ipParams.getTileHeight()));		

		Element layerNode = XmlHelper.addChild(rootNode, layerTag);
		layerNode.setAttribute(countAttr, String.valueOf(pyramid.getLayerCount()));
		

		String xmlResult = XmlHelper.toXmlString(rootNode.getOwnerDocument());

		return new StatusCodeMapper(PHOTO_XML, xmlResult);		
	}
	
	/**
	 * Builds a page with a SlideShow widget whose imgUrls attribute holds the semicolon-separated
	 * 800x600 URLs of the album, with fixed timing and size attributes.
	 */
	public StatusCodeMapper serveSlideshow(RequestParams params)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(buildPageHeader(params));

		sb.append("<div class='window'>\n");
		
		sb.append("<img dojoType=\"SlideShow\" \n");
		sb.append("    imgUrls=\"");
		appendSlideshowUrls(sb, params);
		sb.append("\"");
		
		sb.append("    transitionInterval=\"700\"\n" +
				    "    imgWidth=\"700\"\n" +		
			        "    imgHeight=\"500\"\n" +		
			        "    delay=\"7000\"\n"+
			        "    src=\"\" />\n");
		
		sb.append("</div>\n");
		
		sb.append(buildFooter(params));
		
		return new StatusCodeMapper(SLIDESHOW, sb.toString());		
	}
	
	/**
	 * Builds a page with an ImageComponent widget and a ZoomSlider widget, both keyed by the
	 * photo's duid, plus absolutely positioned anchors with dbg-prefixed ids labelled with view
	 * state.
	 */
	public StatusCodeMapper serveZoomViewer(RequestParams params)
	{
		Object[] entry = this.resolvePhoto(params);
		
		ImageItem imageItem = (ImageItem)(entry[0]);
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(buildPageHeader(params));
		
		sb.append("<div class='zoomwindow'>\n");
		
		sb.append("<div dojoType=\"ImageComponent\" \n");
		sb.append("imgWidth=\"800\" ");
		sb.append("imgHeight=\"600\" ");
		sb.append("duid=\"");
		sb.append(imageItem.getDuid());
		sb.append("\">\n");
		sb.append("</div>\n");
		
		sb.append("<div dojoType=\"ZoomSlider\" ");
		sb.append("duid=\"");
		sb.append(imageItem.getDuid());
		sb.append("\"");		
		sb.append(">\n");
		sb.append("</div>\n");
		
		sb.append("</div>\n");

		sb.append("<h2 style=\"position: absolute; top: 40px; left: 850px; width: 130px;\">Debug</h2>");
		sb.append("<a id=\"dbgLayer\" style=\"position: absolute; top: 70px; left: 900px; width: 130px;\">Layer: </a>");
		sb.append("<a id=\"dbgViewTileStartX\" style=\"position: absolute; top: 100px; left: 900px; width: 130px;\">ViewStartX: </a>");
		sb.append("<a id=\"dbgViewTileStartY\" style=\"position: absolute; top: 120px; left: 900px; width: 130px;\">ViewStartY: </a>");
		sb.append("<a id=\"dbgViewTileCountX\" style=\"position: absolute; top: 140px; left: 900px; width: 130px;\">ViewTileCountX: </a>");
		sb.append("<a id=\"dbgViewTileCountY\" style=\"position: absolute; top: 160px; left: 900px; width: 130px;\">ViewTileCountY: </a>");
		sb.append("<a id=\"dbgViewTileWidth\" style=\"position: absolute; top: 190px; left: 900px; width: 130px;\">ViewTileWidth: </a>");
		sb.append("<a id=\"dbgViewTileHeight\" style=\"position: absolute; top: 210px; left: 900px; width: 130px;\">ViewTileHeight: </a>");
		sb.append("<a id=\"dbgLastUpdateTileX\" style=\"position: absolute; top: 230px; left: 900px; width: 130px;\">LastUpdateTileX: </a>");
		sb.append("<a id=\"dbgLastUpdateTileY\" style=\"position: absolute; top: 250px; left: 900px; width: 130px;\">LastUpdateTileY: </a>");
		sb.append(buildFooter(params));
		
		return new StatusCodeMapper(SLIDESHOW, sb.toString());		
	}

	/**
	 * Maps the request parameters to the status code of the page to serve.
	 */
	public int classifyRequest(RequestParams params)
	{
		if (null!=params.getSlideshow()) {
			return SLIDESHOW;
		}
		
		if (null!=params.getPyramid()) {
			return PHOTO_XML;
		}
		
		Integer xSize = params.getSizeX();
		Integer ySize = params.getSizeY();
		
		boolean imageParams =  (null!=xSize||null!=ySize);

		if (imageParams) {
			return IMAGE_TILE;
		}
		else {		
			
			if (null!=params.getHtml()) {
				return HTML;
			}
			
			if (null!=params.getImage()) {
				return SERVICE_IMAGE;
			}
			
			if (null!=params.getScript()) {
				return SCRIPTS; 
			}
			
			String style = params.getStyle();
			if (null!=style && style.equals("true")) {
				return STYLE;
			}
			
			if (null!=params.getZoomWindow()) {
				return PHOTO_ZOOM_WINDOW;
			}
			
			String album = params.getAlbum();
			String photo = params.getPhoto();
			String photoId = params.getPhotoId();
			
			if (null==album&&null==photoId) {
				return ALBUM_LIST;
			}
			
			if ((null==photo&&null!=album)&&null==photoId) {
				return ALBUM_PHOTOS;
			}
			
			
			if (null!=params.getZoom()) {
				return PHOTO_ZOOM;
			}
			
			if (null!=params.getTileLocation()) {
				return PHOTO_BYTES;
			}
			
			return PHOTO_BYTES;
		}		
	}
	
	/**
	 * Synchronized, so it runs one request at a time and holds the monitor that the polling waits
	 * need; each wait releases it while it pauses. Every code classifyRequest can return has a
	 * case, and both zoom codes lead to serveZoomViewer.
	 */
	public synchronized StatusCodeMapper dispatch(RequestParams params)
	{	
		StatusCodeMapper result = null;
		
		int mode = classifyRequest(params);
		switch (mode) {
		case HTML:
			result = serveResource(params);
			break;
			
		case SCRIPTS:
			result = serveScripts(params);
			break;
			
		case STYLE:
			result = serveCss();
			break;
			
		case ALBUM_LIST:
			result = serveAlbumList(params);
			break;
			
		case ALBUM_PHOTOS:
			result = serveAlbumPhotos(params);
			break;
			
		case PHOTO_ZOOM:
			result = serveZoomViewer(params);
			break;
			
		case PHOTO_BYTES:
			result = servePhotoBytes(params);
			break;

		case IMAGE_TILE:
			result = servePhotoImage(params);
			break;
			
		case PHOTO_XML:
			result = serveTileXml(params);
			break;
			
		case SLIDESHOW:
			result = serveSlideshow(params);
			break;
			
		case PHOTO_ZOOM_WINDOW:
			result = serveZoomViewer(params);
			break;
			
		case SERVICE_IMAGE:
			result = serveServiceResource(params);
			break;			
		}
		
		return result;
	}	
	
	/**
	 * Waits for the image document of a photo and keeps it as the result.
	 */
	private class DocumentTask extends TaskBase {

		public DocumentTask(SendNodeSet nodeSet)
		{
			super(nodeSet);
		}
		
		@Override
		public void receive(ValueHolder filter)
		{
			// Completes on the image document. After any node it still submits a further fetch of
			// that node's tuid with the flag false, as every task does after handling a node.
			DataNode objectNode = (DataNode)(filter.getValue());
			if (objectNode instanceof ImageRectUniTile) {

				ImageRectUniTile irut = (ImageRectUniTile)(objectNode);
				
				setResult(irut);
				setDone(true);				
			}

			this.dispatchFetch(objectNode.getTuid());
		}		
	}
	
	/**
	 * Fetches tiles of a photo, following its containers down to the tile data.
	 */
	private class TileDispatchTask extends TaskBase {
		
		/**
		 * The image document the tiles descend from, handed from each task to its sub-tasks.
		 */
		private ImageRectUniTile original;
		protected TileContainer sourceRequest;

		public TileDispatchTask(SendNodeSet nodeSet)
		{
			super(nodeSet);
		}
		
		/**
		 * The wanted tile ids. The same collection is passed to every sub-task, so a tile removed
		 * by any task is removed for all of them.
		 */
		private Collection tiles;
		
		public void setTiles(Collection val)
		{
			tiles = val;
		}
		
		public void setOriginal(ImageRectUniTile val)
		{
			original = val;
		}
		
		public void setSourceRequest(TileContainer val)
		{
			sourceRequest = val;
		}
		
		/**
		 * Hook for adding tile ids once the image document arrives; the base adds none, so the
		 * default single tile applies.
		 */
		protected void collectTiles(Collection tiles, ImageRectUniTile irut)
		{
		}

		/**
		 * Handles three node kinds. For an image document, the wanted ids are mapped to duids and
		 * fetched by one sub-task, or the document's last child is fetched if none match. For a
		 * container, translateIds maps the ids to deeper duids, fetched by a new sub-task. For a
		 * tile, it becomes the result and the task completes once no wanted ids remain. Every
		 * sub-task takes this task as its parent, so results and completion climb back to the task
		 * the handler polls.
		 */
		@Override
		public void receive(ValueHolder filter)
		{
			DataNode filterObject = (DataNode)(filter.getValue());
			
			if (filterObject instanceof ImageRectUniTile) {
				ImageRectUniTile irut = (ImageRectUniTile)(filterObject);
				
				if (null==tiles) {
					tiles = new LinkedList();
				}
				
				collectTiles(tiles, irut);

				// TileId.zero is the default whenever neither the request nor collectTiles
				// supplied an id.
				if (0==tiles.size()) {
					tiles.add(TileId.zero());
				}
				
				Collection duids = irut.lookupTileIds(tiles);
				if (0==duids.size()) {
					// No tile matched: fetch the last child node instead.
					TileDispatchTask subTask = null;
					NodeContainer.ChildList tc = irut.getChildren();
					Duid jrul = tc.getNode(tc.size()-1);
					
					subTask = new TileDispatchTask(fetcher);
					subTask.setTiles(tiles);
					subTask.setOriginal(irut);
					subTask.setParent(this);
					
					FetchRequest fr = new FetchRequest(jrul, subTask, true);
					fetcher.submit(fr);
					// Returning here skips the further fetch of this node's tuid at the end of the
					// method.
					return;
				}
				else {

					TileDispatchTask subTask = null;
					
					// A single sub-task receives every matched tile, so all of them report through
					// the same parent.
					subTask = new TileDispatchTask(fetcher);
					subTask.setTiles(tiles);
					subTask.setOriginal(irut);
					subTask.setParent(this);

					Iterator<Duid> iter = duids.iterator();
					while (iter.hasNext()) {
						Duid singleTuid = iter.next();
						
						
						FetchRequest fr = new FetchRequest(singleTuid, subTask, true);
						
						fetcher.submit(fr);						
					}
				}
			}
			else if (filterObject instanceof TileContainer) {
				TileContainer irut = (TileContainer)(filterObject);
				Collection source = irut.translateIds(tiles);
				
				TileDispatchTask subTask = null;

				subTask = new TileDispatchTask(fetcher);
				subTask.setTiles(tiles);
				subTask.setSourceRequest(irut);
				subTask.setOriginal(this.original);
				subTask.setParent(this);
								
				Iterator<Duid> iter = source.iterator();
				while (iter.hasNext()) {
					Duid singleTuid = iter.next();
					
					FetchRequest fr = new FetchRequest(singleTuid, subTask, true);
					fetcher.submit(fr);						
				}
			}
			else if (filterObject instanceof BinaryTileBase) {
				BinaryTileBase batb = (BinaryTileBase)(filterObject);
				
				// Passed up the parent chain; a render task above uses it to paste the tile.
				setResult(batb);
				
				tiles.remove(batb.getTileId());
				// With two wanted tiles, the first arrival leaves one id and reports done false;
				// the second empties the collection and reports true, which climbs to the top
				// task.
				setDone(0==tiles.size());
			}

			dispatchFetch(filterObject.getTuid());
		}
	}
	
	/**
	 * Renders a photo into a buffer fitted to a target size.
	 */
	private class ImageRenderTask extends TileDispatchTask {
		/**
		 * Read by collectTiles, so it must be set before the image document arrives.
		 */
		private Dimension targetSize;
		/**
		 * Created in collectTiles; setResult pastes into it, so tiles can only be accepted after
		 * the image document has been handled.
		 */
		private ImageBuffer renderer;
		
		public ImageRenderTask(SendNodeSet nodeSet) 
		{
			super(nodeSet);
		}
		
		public void setTargetSize(Dimension size)
		{
			targetSize = size;
		}
		
		/**
		 * Adds every tile of the level that findLevelBySize picks for the target size. It then
		 * prepares a render buffer over the whole aspect region at the level from resolutionFor,
		 * rotated by the image's stored rotation. Because tiles become non-empty here, the default
		 * tile zero is not added.
		 */
		@Override
		protected void collectTiles(Collection wrompt, ImageRectUniTile irut)
		{
			ImagePyramid pyramid = irut.getTileGrid();
			PyramidParams params = pyramid.getParams();
			
			ImageMetrics sourceMetrics = new ImageMetrics();
			sourceMetrics.loadConfig(irut.getProperties(), true);
			
			int level = ImageGeometry.resolutionFor(targetSize.width, targetSize.height, sourceMetrics.getColorDepth(), sourceMetrics.getStride());
			
			Collection seed = params.getLevelTiles(params.findLevelBySize(targetSize.width, targetSize.height)); 
			
			wrompt.addAll(seed);
			
			Rectangle2D.Double dasRect = ImageGeometry.regionForAspect(pyramid.getAspectRatio());
			FrameRequest dasConsumerFrame = new FrameRequest(dasRect, level);
			
			// The rotation from the metrics is in degrees and is converted to radians for the
			// transform.
			AffineTransform af = AffineTransform.getRotateInstance(Math.toRadians(sourceMetrics.getRotation()));

			renderer = new ImageBuffer(sourceMetrics, pyramid, af);
			
			renderer.setMaxLayer(pyramid.getTopLevel());
			
			renderer.prepareBuffer(dasConsumerFrame);
		}
		
		/**
		 * Tiles reach this method through the parent chain from plain TileDispatchTask sub-tasks.
		 * Each one is pasted in, and the buffer rather than the tile is stored and passed up.
		 */
		@Override
		public void setResult(Object val)
		{
			BinaryTileBase batb = (BinaryTileBase)(val);
			
			renderer.pasteTile(batb);			
			
			super.setResult(renderer);
		}

	}		
	
	/**
	 * Receives fetched nodes and holds the result of a fetch.
	 * Completion and results are passed on to the parent task.
	 */
	private class TaskBase implements FilterSink {
		protected SendNodeSet fetcher;
		/**
		 * Volatile so that a write from whichever thread delivers nodes is seen by the polling
		 * loop.
		 */
		private volatile boolean done;
		private Object result;
		
		/**
		 * Null for the task a handler polls; set on each sub-task so completion and results climb
		 * to it.
		 */
		protected TaskBase parent;
		
		public TaskBase(SendNodeSet fetcher)
		{
			this.fetcher = fetcher;
		}
		
		public void receive(ValueHolder filter)
		{}
		
		/**
		 * Submits a fetch for the given duid with this task as sink and the flag false.
		 */
		protected void dispatchFetch(Duid duid)
		{
			FetchRequest fr = new FetchRequest(duid, this, false);
			fetcher.submit(fr);
		}

		public boolean isDone() {
			return done;
		}

		/**
		 * Propagates up to the root, so the state the handler polls is the one the last reporting
		 * sub-task set.
		 */
		public void setDone(boolean done) {
			this.done = done;
			if (null!=parent) {
				parent.setDone(done);
			}
			
		}

		public Object getResult() {
			return result;
		}

		/**
		 * Each ancestor overwrites its own result, so the root ends up holding whatever arrived
		 * last.
		 */
		public void setResult(Object result) {
			this.result = result;
			if (null!=parent) {
				parent.setResult(result);
			}
		}
		
		public TaskBase getParent()
		{
			return parent;
		}
		
		protected void setParent(TaskBase task)
		{
			parent = task;
		}
	}

}
