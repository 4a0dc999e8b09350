/*
 * Carries one capture reply (which media are captured, the frame size, the audio and video format
 * names, a frame rate and an id) and moves it to and from XML. writeXml adds a response child
 * under the given parent, and parse looks for that child under a given element and rebuilds the
 * object, reading attributes through the AvcXmlHandler helpers.
 */
package qnext.peernode.video;

import java.awt.Dimension;
import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.lib.external.util.xml.XmlWritable;

/**
 * Immutable capture response, written as a "response" element with a nested "size" element.
 * writeXml and parse use the same names, so written output parses back.
 */
public final class CaptureResponse implements XmlWritable {
    /**
     * Tag and attribute names shared by writeXml and parse; renaming one on a single side makes
     * the other side's output unreadable.
     */
    private static final String RESPONSE_TAG = "response";
    private static final String ID_ATTR = "id";
    private static final String FPS_ATTR = "fps";

    private static final String SIZE_TAG = "size";
    private static final String WIDTH_ATTR = "width";
    private static final String HEIGHT_ATTR = "height";

    private static final String FORMAT_AUDIO_ATTR = "formataudio";
    private static final String FORMAT_VIDEO_ATTR = "formatvideo";

    private static final String CAPTURE_AUDIO_ATTR = "captureaudio";
    private static final String CAPTURE_VIDEO_ATTR = "capturevideo";

    protected final boolean capturesVideo;
    protected final boolean capturesAudio;
    /**
     * Stores the Dimension reference the constructor receives.
     */
    protected final Dimension size;
    protected final String audioFormat;
    protected final String videoFormat;
    protected final int fps;
    protected final int id;

    public CaptureResponse(boolean captureVideo,boolean captureAudio,Dimension size,String audioFormat,String videoFormat,int fps,int id) {
        capturesVideo=captureVideo;
        capturesAudio=captureAudio;
        this.size=size;
        this.audioFormat=audioFormat;
        this.videoFormat=videoFormat;
        this.fps=fps;
        this.id=id;
    }
    /**
     * Returns null when the element has no response child, but throws IllegalArgumentException
     * when response exists without a size child. The format attributes go through
     * getRequiredAttribute, while the id, fps and size values go through getIntAttribute.
     */
    static CaptureResponse parse(Element element) throws IOException  {
        // Suck in the outer tag
        Node outerNode=XmlUtil.findChild(element,RESPONSE_TAG);
        if (null==outerNode) {
            return null;
        }
        NamedNodeMap outerAttributes = outerNode.getAttributes();

        boolean captureAudio = AvcXmlHandler.getBooleanAttribute(outerAttributes, CAPTURE_AUDIO_ATTR);
        boolean captureVideo = AvcXmlHandler.getBooleanAttribute(outerAttributes,CAPTURE_VIDEO_ATTR);

        // This is unique for capture, so suck in here
        Node node=XmlUtil.findChild(outerNode,SIZE_TAG);
        // The instanceof test is false for null too, so a missing size child reaches this
        // exception with the outer node in the message.
        if (node instanceof Element == false) {
            throw new IllegalArgumentException("Cannot find obligatory child: "+SIZE_TAG+" in element "+outerNode);
        }

        NamedNodeMap attr =node.getAttributes();

        Dimension size=new Dimension();
        size.width = AvcXmlHandler.getIntAttribute(attr,WIDTH_ATTR);
        size.height = AvcXmlHandler.getIntAttribute(attr,HEIGHT_ATTR);

        String audioFormat = AvcXmlHandler.getRequiredAttribute(outerAttributes,FORMAT_AUDIO_ATTR);
        String videoFormat = AvcXmlHandler.getRequiredAttribute(outerAttributes,FORMAT_VIDEO_ATTR);
        int id=AvcXmlHandler.getIntAttribute(outerAttributes,ID_ATTR);
        int fps=AvcXmlHandler.getIntAttribute(outerAttributes,FPS_ATTR);

        return new CaptureResponse(captureVideo,captureAudio,size,audioFormat,videoFormat,fps,id);
    }
    /**
     * Width and height go on the nested size element, and every other value is an attribute of
     * response itself; the booleans are written as "true" or "false" for getBooleanAttribute to
     * read back.
     */
    public void writeXml(Element parent) {
        Element el= XmlUtil.addChild(parent,RESPONSE_TAG);
        el.setAttribute(CAPTURE_AUDIO_ATTR,Boolean.toString(this.capturesAudio));
        el.setAttribute(CAPTURE_VIDEO_ATTR,Boolean.toString(this.capturesVideo));

        Element sizeElement = XmlUtil.addChild(el,SIZE_TAG);

        sizeElement.setAttribute(WIDTH_ATTR,Integer.toString(size.width));
        sizeElement.setAttribute(HEIGHT_ATTR,Integer.toString(size.height));

        el.setAttribute(FORMAT_AUDIO_ATTR,audioFormat);
        el.setAttribute(FORMAT_VIDEO_ATTR,videoFormat);
        el.setAttribute(ID_ATTR,Integer.toString(id));
        el.setAttribute(FPS_ATTR,Integer.toString(fps));

    }
}
