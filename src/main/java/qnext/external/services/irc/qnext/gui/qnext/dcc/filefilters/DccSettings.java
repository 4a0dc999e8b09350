package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor.FileFiltersSettings;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.general.GeneralDccSettings;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.util.logging.ErrorLogger;

/**
 * Holds the general and file filter halves of the DCC configuration and maps them to one "IRCDcc"
 * XML element.
 */
public class DccSettings implements XmlSerializable {

  private GeneralDccSettings general = new GeneralDccSettings();
  private FileFiltersSettings fileFilters = new FileFiltersSettings();

  DccSettings() {
    // Intentionally empty.
  }

  public FileFiltersSettings getFileFilters() {
    return fileFilters;
  }

  public GeneralDccSettings getGeneral() {
    return general;
  }

  /**
   * Initialize data from a XML element.
   * The element is either the "IRCDcc" element itself or contains exactly one of them.
   *
   * @param e The XML element containing the stored options
   */
  public void readXml(Element e) {
    try {
      Element root = e;

      String nodeName = e.getNodeName();
      // getElementsByTagName below is case-sensitive and searches all descendants, not just direct
      // children.
      if (false == "IRCDcc".equalsIgnoreCase(nodeName)) {
        NodeList list = e.getElementsByTagName("IRCDcc");
        // Zero or several IRCDcc elements are rejected, and the current values are kept.
        if (list.getLength() != 1 || !(list.item(0) instanceof Element)) {
          ErrorLogger.log("Invalid dcc tag:" + nodeName, ErrorLogger.LogLevel.WARNING, false);
          return;
        }
        root = (Element) list.item(0);
      }

      NodeList list = root.getChildNodes();
      for (int i = 0; i < list.getLength(); ++i) {
        Node node = list.item(i);
        if (node.getNodeType() != Node.ELEMENT_NODE) continue;

        // Unknown child elements are ignored. An exception is logged, and whatever was read before
        // it stays applied.
        if (node.getNodeName().equalsIgnoreCase("general"))
          general.readXml((Element) node);
        else if (node.getNodeName().equalsIgnoreCase("filefilters"))
          fileFilters.readXml((Element) node);
      } // for each node

    } catch (Exception ex) {
      ErrorLogger.logException(ex, ErrorLogger.LogLevel.WARNING);
    }
  } // readXml

  /**
   * Save the current data to the given element.
   * An "IRCDcc" element with "general" and "filefilters" children
   * is appended to the argument.
   *
   * @param element The parent element to use
   */
  public void writeXml(Element element) {
    // Each call appends a new IRCDcc element. A parent holding two of them is rejected by readXml.
    Element parent = XmlUtil.appendElement(element, "IRCDcc");
    Element general = XmlUtil.appendElement(parent, "general");
    Element fileFilters = XmlUtil.appendElement(parent, "filefilters");

    this.general.writeXml(general);
    this.fileFilters.writeXml(fileFilters);
  } // writeXml
}
