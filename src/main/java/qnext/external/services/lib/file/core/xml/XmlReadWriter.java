package qnext.external.services.lib.file.core.xml;

/**
 * A part of the shared album store that writes itself into the album XML and reads itself back.
 */
public interface XmlReadWriter {
}
