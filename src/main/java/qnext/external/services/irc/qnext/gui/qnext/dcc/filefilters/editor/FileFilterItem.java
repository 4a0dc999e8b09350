package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor;

import java.util.Locale;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.irc.qnext.messages.MessageResources;
import qnext.external.services.irc.qnext.messages.ModeFlags;
import qnext.external.services.irc.qnext.text.IrcTextEscaper;
import qnext.external.services.irc.qnext.dcc.DccTransferHandler;
import qnext.external.services.lib.external.util.DesktopSupport;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.lib.external.util.text.StringUtils;
import qnext.external.services.util.logging.ErrorLogger;

/**
 * A file filter item is associated with a list of file types
 * and defines the destination path and behavior for files
 * that match these types. This class is one entry
 * in the {@link FileFiltersTableModel filter list}.
 */
public class FileFilterItem implements XmlSerializable, Comparable {

    /**
     * Behaviors are indexes into BEHAVIOR_LABELS. Valid values are 0 to 2.
     */
    public static final int BEHAVIOR_ASK = 0;

    public static final int BEHAVIOR_REJECT = 1;

    public static final int BEHAVIOR_AUTO_ACCEPT = 2;

    /**
     * Human-readable labels of the possible behaviors, indexed by behavior.
     */
    private static final String[] BEHAVIOR_LABELS;

    static {
        MessageResources messages = MessageResources.getInstance();
        // Labels are resolved once, when the class is loaded. Their order must match the BEHAVIOR
        // constants.
        BEHAVIOR_LABELS = new String[] {
                messages.get(ModeFlags.DCCFILEFILTERS_BEHAVIOR_ASK),
                messages.get(ModeFlags.DCCFILEFILTERS_BEHAVIOR_REJECT),
                messages.get(ModeFlags.DCCFILEFILTERS_BEHAVIOR_AUTO_ACCEPT),
        };
    }

    /**
     * The file types pattern that matches every file.
     */
    public static final String MATCH_ANY_TYPES = "*.*";

    /**
     * Path variables substituted by expandVariables. Each starts and ends with '%', so "%Qnext%"
     * is not a prefix of "%QnextUID%".
     */
    public static final String QNEXT_VAR = "%Qnext%";

    public static final String QNEXT_UID_VAR = "%QnextUID%";

    public static final String QNEXT_NICK_VAR = "%QnextNick%";

    public static final String SENDER_NICK_VAR = "%SenderNick%";

    public static final String RECEIVER_NICK_VAR = "%ReceiverNick%";

    /**
     * The default destination path, built from path variables
     * and the directory for received files.
     */
    public static final String DEFAULT_PATH = QNEXT_VAR + DesktopSupport.separatorChar
    + QNEXT_UID_VAR + DesktopSupport.separatorChar
    + DccTransferHandler.receivedDir + DesktopSupport.separatorChar
    + SENDER_NICK_VAR;

    /**
     * The priority of an item that has not been stored in a filter list yet.
     */
    public static final int NO_PRIORITY = -1;

    public static final int DEFAULT_BEHAVIOR = BEHAVIOR_ASK;

    /**
     * Supplies the value of a path variable.
     */
    public static interface Replacer {

        /**
         * Returns the value for the given path variable.
         *
         * @param variable  The variable to be replaced
         * @param qnext     The first value passed to {@link FileFilterItem#expandVariables}
         * @param nickname  The second value passed to {@link FileFilterItem#expandVariables}
         * @return The value of the variable
         */
        String replace(String variable, String qnext, String nickname);
    } // interface Replacer

    /**
     * The priority value of this filter compared to other filters.
     * Lower values are sorted first.
     */
    int priority = NO_PRIORITY;

    /**
     * The comma-separated file types this filter applies to.
     */
    String types;

    /**
     * The destination path for files matching {@link #types}.
     */
    String path;

    /**
     * The behavior for files matching {@link #types}.
     */
    int behavior;

    /**
     * The patterns compiled from {@link #types}, or a single pattern
     * that accepts all files if no types are given.
     */
    private Pattern[] patterns;

    /**
     * A pre-compiled pattern that matches any file name.
     */
    private static final Pattern MATCH_ALL = Pattern.compile(".*");

    public FileFilterItem() {
        this(MATCH_ANY_TYPES, DEFAULT_PATH, DEFAULT_BEHAVIOR);
    }

    /**
     * b is stored unchecked here, unlike setBehavior and readXml. getBehaviorLabel needs it within
     * 0 to 2.
     */
    public FileFilterItem(String t, String p, int b) {
        types = t;
        path = p;
        behavior = b;

        updatePatterns();
    }

    /**
     * Change the comprised file types.
     *
     * @param t A comma-separated string of file type patterns
     */
    public void setTypes(String t) {
        types = t;

        updatePatterns();
    } // setTypes

    /**
     * Change the destination path.
     *
     * @param p The new destination path
     */
    public void setPath(String p) {
        path = p;
    } // setPath

    /**
     * Change the behavior; invalid values fall back to the default behavior.
     *
     * @param b The new behavior
     */
    public void setBehavior(int b) {
        // For example, 3 or -1 both become DEFAULT_BEHAVIOR (0).
        if (0 > b || b >= BEHAVIOR_LABELS.length)
            b = DEFAULT_BEHAVIOR;

        behavior = b;
    } // setBehavior

    /**
     * Sets the priority associated with this filter.
     *
     * @param p The new priority
     */
    public void setPriority(int p) {
        this.priority = p;
    } // setPriority

    public int getBehavior() {
        return behavior;
    } // getBehavior

    public Object getBehaviorLabel() {
        // Indexes the labels directly, so an out-of-range behavior throws
        // ArrayIndexOutOfBoundsException.
        return BEHAVIOR_LABELS[behavior];
    } // getBehaviorLabel

    public String getPath() {
        return path;
    } // getPath

    public String getTypes() {
        return types;
    } // getTypes

    public int getPriority() {
        return priority;
    } // getPriority

    /**
     * Substitutes all path variables in the destination path
     * with the values supplied by the replacer.
     *
     * @param replacer A provider of values to substitute
     * @param qnext    The first value passed to the replacer
     * @param nickname The second value passed to the replacer
     * @return The expanded path, or an empty string if no path is set
     */
    public String expandVariables(Replacer replacer, String qnext, String nickname) {
        int i;

        if (path == null || path.length() == 0)
            return "";

        // The replacer is asked for all five variables on every call, even those absent from path.
        String[] vars = new String[]
                { QNEXT_VAR, QNEXT_UID_VAR, QNEXT_NICK_VAR, RECEIVER_NICK_VAR, SENDER_NICK_VAR };
        String[] vals = new String[vars.length];

        for (i = 0; i < vars.length; ++i)
            vals[i] = replacer.replace(vars[i], qnext, nickname);

        return IrcTextEscaper.replaceAll(path, vars, vals, true);
    } // expandVariables

    public void readXml(Element e) {
        if (e.getTagName().equalsIgnoreCase("item")) {
            NodeList nl = e.getChildNodes();

            for (int i = 0; i < nl.getLength(); ++i) {
                try {
                    Node n = nl.item(i);

                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        if (n.getNodeName().equalsIgnoreCase("types")) {
                            // The patterns are rebuilt right away so matches agrees with the
                            // types just read.
                            types = XmlUtil.getText(n, MATCH_ANY_TYPES);
                            updatePatterns();
                        } else if (n.getNodeName().equalsIgnoreCase("path"))
                            path = XmlUtil.getText(n, DEFAULT_PATH);
                        else if (n.getNodeName().equalsIgnoreCase("behavior")) {
                            behavior = XmlUtil.getInt(n, DEFAULT_BEHAVIOR);

                            // Out-of-range stored values fall back to the default, as setBehavior
                            // does.
                            if (0 > behavior || behavior >= BEHAVIOR_LABELS.length)
                                behavior = DEFAULT_BEHAVIOR;
                        } else if (n.getNodeName().equalsIgnoreCase("priority"))
                            priority = XmlUtil.getInt(n, NO_PRIORITY);
                    }
                } catch (Exception ex) {
                    // A bad child is logged and skipped. Children read before and after it still
                    // apply.
                    ErrorLogger.logException(ex, ErrorLogger.LogLevel.WARNING);
                }
            } // for
        }
    } // readXml

    public void writeXml(Element parent) {
        XmlUtil.appendTextElement(parent, "types", types);
        XmlUtil.appendTextElement(parent, "path", path);
        XmlUtil.appendTextElement(parent, "behavior", Integer.toString(behavior));
        XmlUtil.appendTextElement(parent, "priority", Integer.toString(priority));
    } // writeXml


    /**
     * Rebuilds patterns from types. It must run after every change to types.
     */
    private void updatePatterns() {
        // Without types the filter accepts every file
        if (types == null || types.length() <= 0) {
            patterns = new Pattern[1];

            patterns[0] = MATCH_ALL;
        } else {
            // For example, "*.jpg, ,*.gif" gives three slots, and the blank middle slot stays
            // null. Whitespace-only types give one null slot and match no file.
            String[] customTypes = types.trim().split(",");

            patterns = new Pattern[customTypes.length];

            for (int i = 0; i < customTypes.length; ++i) {
                String custom = customTypes[i].trim();

                if (custom.length() > 0) {
                    patterns[i] = StringUtils.toPattern(custom);
                } // if trim
            } // for each filter
        } // else custom patterns involved
    } // updatePatterns

    /**
     * True if any non-null pattern matches the whole file name.
     */
    public boolean matches(String fileName) {
        for (int i = 0; i < patterns.length; ++i)
            if (patterns[i] != null && patterns[i].matcher(fileName).matches())
                return true;

        return false;
    }

    @Override
    public boolean equals(Object t) {
        if (this == t) return true;
        if (t == null || getClass() != t.getClass())
            return false;

        FileFilterItem q = (FileFilterItem) t;

        // Equality depends only on types, ignoring case. Path, behavior and priority are not
        // compared.
        if (types != null ? !types.equalsIgnoreCase(q.types) : q.types != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (types != null ? types.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode() : 0);
    }

    public int compareTo(Object t) {
        if (false == t instanceof FileFilterItem) {
            throw new IllegalArgumentException("Trying to compare KIRCDCCFileFiltersItem to a different type.");
        } else {
            // Items with equal priority compare as 0, so a sorted set keeps only one of them.
            FileFilterItem q = (FileFilterItem) t;

            // Items are ordered by priority only
            return (priority == q.priority) ? 0 : ((priority < q.priority) ? -1 : 1);
        }
    }
}
