package qnext.external.services.sphoto.sharer.data;

/**
 * A block of text that is built on request, such as the search text of a zone.
 */
public interface TextBlock {

    String getText();

    void reset();
}
