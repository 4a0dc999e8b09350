package qnext.external.services.sphoto.links;

import qnext.external.services.common.http.MessageType;

/**
 * State codes 100 to 108. StatusCodeMapper folds each of them into the smaller set of codes that
 * its superclass responds with.
 */
public interface StatusCodes extends MessageType
  {                
    public static final int STATE_IDLE = 100;
    public static final int STATE_LOADING = 101;
    public static final int STATE_READY = 102;
    public static final int STATE_BUSY = 103;
    public static final int STATE_EMPTY = 104;
    public static final int STATE_FAILED = 105;
    public static final int STATE_CANCELLED = 106;
    public static final int STATE_PAUSED = 107;
    public static final int STATE_DONE = 108;  

    /**
     * The pages PhotoPages serves. Each code is also the type its page is answered with, directly
     * or through the state code that StatusCodeMapper folds into that type: HTML pages (sent as
     * text), XML documents (text), JPEG images, a style sheet and scripts (bytes).
     */
    public static final int HTML = TYPE_NONE;
    public static final int ALBUM_LIST = STATE_IDLE;
    public static final int ALBUM_PHOTOS = STATE_LOADING;
    public static final int PHOTO_ZOOM = STATE_BUSY;
    public static final int SLIDESHOW = STATE_EMPTY;
    public static final int PHOTO_ZOOM_WINDOW = STATE_PAUSED;
    public static final int XML = TYPE_SCRIPT;
    public static final int PHOTO_XML = STATE_CANCELLED;
    public static final int IMAGE_TILE = TYPE_ID;
    public static final int PHOTO_BYTES = STATE_READY;
    public static final int SERVICE_IMAGE = TYPE_XML;
    public static final int STYLE = TYPE_HTML;
    public static final int SCRIPTS = TYPE_CSS;
  }
