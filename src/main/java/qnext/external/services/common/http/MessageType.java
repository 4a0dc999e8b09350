package qnext.external.services.common.http;

/**
 * Description of the class <b>MessageType</b><br/>
 *
 * Here is set of codes corresponding to a content type of the origin
 * content.
 */
public interface MessageType {

    /**
     * respond() switches on these values, so renumbering a code changes which branch serves it.
     */
    public final static int TYPE_NONE   = 0;
    public final static int TYPE_HTML   = 1;
    public final static int TYPE_CSS    = 2;
    public final static int TYPE_SCRIPT = 3;
    public final static int TYPE_STREAM = 4;
    public final static int TYPE_IMAGE  = 5;
    public final static int TYPE_ID     = 6;
    public final static int TYPE_FILE   = 7;
    public final static int TYPE_XML    = 8;
    public final static int TYPE_CACHED = 9;

}
