package qnext.external.services.lib.external.util.xml;

/**
 * An {@link XmlSerializable} that is only written: requests and responses sent as XML.
 */
public interface XmlWritable extends XmlSerializable {
}
