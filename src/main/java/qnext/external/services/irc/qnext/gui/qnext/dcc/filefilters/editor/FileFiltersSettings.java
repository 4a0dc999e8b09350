package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.util.logging.ErrorLogger;

/**
 * A container class to hold instances of
 * {@link FileFilterItem configuration items} and an additional flag
 * whether the settings are enabled or disabled. This also provides basic XML
 * serialization (see {@link XmlSerializable}).
 */
public class FileFiltersSettings implements XmlSerializable {

    /**
     * The enabled status for this configuration.
     */
    private boolean enabled;

    /**
     * The filter matching all file types, shown as the first table row.
     */
    private FileFilterItem defaultFilter;

    /**
     * The list of configured filters.
     * Each element of this list corresponds to file types
     * and a destination path associated with them.
     */
    private List filters;

    /**
     * Create a list with no entries and defaults
     * for the {@link #enabled}-state and sets the default item to its initial value.
     */
    public FileFiltersSettings() {
        // A new instance starts with enabled set to false and an empty list.
        this(new Vector());
    }

    /**
     * Create a new {@link FileFiltersSettings} instance
     * based on the given filters list. The {@link #enabled}-state is
     * automatically set to false.
     *
     * @param filters A list of {@link FileFilterItem filter items}.
     */
    public FileFiltersSettings(List filters) {
        this.filters = filters;
        this.defaultFilter = new FileFilterItem();
    }

    /**
     * Change the list of filters.
     *
     * @param filters A list of {@link FileFilterItem filter items}.
     */
    public void setFilters(List filters) {
        this.filters = filters;
    }

    /**
     * @return The list of filters
     */
    public List getFilters() {
        return filters;
    }

    /**
     * @return The enabled status for this configuration.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled The new enabled status for this configuration.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return The filter matching all file types.
     */
    public FileFilterItem getDefaultFilter() {
        return defaultFilter;
    }

    /**
     * @param filter The new filter matching all file types.
     */
    public void setDefaultFilter(FileFilterItem filter) {
        defaultFilter = filter;
    }

    /**
     * Initialize data from a XML element.
     * Items without path or types or with a negative behavior are skipped.
     *
     * @param e The "filefilters" element containing the stored options.
     */
    public void readXml(Element e) {
        if (e.getTagName().equalsIgnoreCase("filefilters")) {
            try {
                // Restore enabled status
                enabled = XmlUtil
                        .getBooleanAttribute(e.getAttributes(), "enabled", false);

                // Restore path and behavior for default item
                final String path = XmlUtil.getAttribute(e.getAttributes(), "path",
                        FileFilterItem.DEFAULT_PATH);
                final int behavior = XmlUtil.getIntAttribute(e.getAttributes(), "behavior",
                        FileFilterItem.DEFAULT_BEHAVIOR);
                defaultFilter = new FileFilterItem(
                        FileFilterItem.MATCH_ANY_TYPES,
                        path, behavior);

                // Read all configured items
                NodeList nl = e.getElementsByTagName("item");

                int nodes = nl.getLength();
                // Sorted by priority, which restores the order that writeXml stored. Items sharing
                // a priority value collapse to the first one read.
                final SortedSet filters = new TreeSet();

                for (int i = 0; i < nodes; ++i) {
                    if (nl.item(i) instanceof Element) {
                        FileFilterItem nfi = new FileFilterItem();
                        nfi.readXml((Element) nl.item(i));
                        if ((nfi.getPath() != null) && (nfi.getTypes() != null)
                                && (nfi.getBehavior() >= 0))
                        {
                            filters.add(nfi);
                        }
                    }
                }

                // The list is replaced only after every item was read. An exception above leaves
                // the earlier list in place.
                this.filters = new Vector(filters);
            } catch (Throwable t) {
                ErrorLogger.logException(t, ErrorLogger.LogLevel.WARNING);
            }
        }
    } // readXml

    /**
     * Save the current data to the given element.
     * The default filter is stored as attributes, every other filter
     * as an "item" child element with its list position as priority.
     *
     * @param e The parent element to use for storage.
     */
    public void writeXml(Element e) {
        e.setAttribute("enabled", Boolean.toString(enabled));
        e.setAttribute("path", defaultFilter.getPath());
        e.setAttribute("behavior", Integer.toString(defaultFilter.getBehavior()));

        int filterCount = filters.size();

        for (int i = 0; i < filterCount; ++i) {
            Element item = XmlUtil.appendElement(e, "item");
            FileFilterItem fi = (FileFilterItem) filters.get(i);
            // The list position becomes the priority. For example, three filters are stored with
            // priorities 0, 1 and 2. This mutates the items themselves.
            fi.setPriority(i);
            fi.writeXml(item);
        }
    } // writeXml
}
