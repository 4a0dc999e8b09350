/*
 * One notify list entry: a nickname, a note, and three flags for sound on coming online, sound on
 * going offline, and a whois lookup. Entries are saved to and loaded from XML child elements named
 * after each field. The table shows only the nick and note, through toVector. Equality and hashing
 * use only the nickname, so collections treat two entries with the same nick as one.
 */
package qnext.external.services.irc.qnext.gui.qnext.notify;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;

public class NotifyEntry implements XmlSerializable {
    public static final String DEFAULT_NICK = "";
    public static final String DEFAULT_NOTE = "";
    public static final boolean DEFAULT_SOUND_ONLINE = false;
    public static final boolean DEFAULT_SOUND_OFFLINE = false;
    public static final boolean DEFAULT_PERFORM_WHOIS = false;
    private String nick;
    private String note;
    private boolean soundOnline;
    private boolean soundOffline;
    private boolean performWhois;

    /**
     * Uses the DEFAULT values: an empty nick and note with all three flags off.
     */
    public NotifyEntry() {
        this("", "", false, false, false);
    }

    public NotifyEntry(String nick, String note, boolean soundOnline,
                       boolean soundOffline, boolean performWhois) {
        this.nick = nick;
        this.note = note;
        this.soundOnline = soundOnline;
        this.soundOffline = soundOffline;
        this.performWhois = performWhois;
    }

    public String getNick() {
        return this.nick;
    }

    public String getNote() {
        return this.note;
    }

    public boolean isSoundOnline() {
        return this.soundOnline;
    }

    public boolean isSoundOffline() {
        return this.soundOffline;
    }

    public boolean isPerformWhois() {
        return this.performWhois;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * Row form with exactly two cells, nick then note, matching the two table columns.
     */
    public Vector toVector() {
        Vector v = new Vector(2);
        v.add(this.nick);
        v.add(this.note);
        return v;
    }

    /**
     * Only nick is compared; note and flags are ignored. For example, ("bob", "a", true, ...)
     * equals ("bob", "b", false, ...). Two null nicks are also equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof NotifyEntry)) {
            return false;
        } else {
            NotifyEntry other = (NotifyEntry) obj;
            if (this.nick != null) {
                if (!this.nick.equals(other.nick)) {
                    return false;
                }
            } else if (other.nick != null) {
                return false;
            }

            return true;
        }
    }

    /**
     * Agrees with equals by hashing only the nick, with 0 for a null nick.
     */
    @Override
    public int hashCode() {
        return this.nick != null ? this.nick.hashCode() : 0;
    }

    /**
     * Reads only when the given element is named item (any case). Child names are matched without
     * regard to case, and a field whose child is absent keeps its current value.
     */
    public void load(Element e) {
        if (e.getTagName().equalsIgnoreCase("item")) {
            NodeList childNodes = e.getChildNodes();

            // Each child is parsed inside its own try block, so a bad value is logged as a warning
            // and the remaining children are still read.
            for (int i = 0; i < childNodes.getLength(); ++i) {
                try {
                    Node n = childNodes.item(i);
                    // Type 1 is the DOM element node type, so text and comment nodes between the
                    // elements are skipped.
                    if (n.getNodeType() == 1) {
                        if (n.getNodeName().equalsIgnoreCase("nick")) {
                            this.nick = XmlUtil.getString(n, "");
                        } else if (n.getNodeName().equalsIgnoreCase("note")) {
                            this.note = XmlUtil.getString(n, "");
                        } else if (n.getNodeName().equalsIgnoreCase("soundonline")) {
                            this.soundOnline = XmlUtil.getBoolean(n, false);
                        } else if (n.getNodeName().equalsIgnoreCase("soundoffline")) {
                            this.soundOffline = XmlUtil.getBoolean(n, false);
                        } else if (n.getNodeName().equalsIgnoreCase("performwhois")) {
                            this.performWhois = XmlUtil.getBoolean(n, false);
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex, ErrorLogger.Level.WARNING);
                }
            }
        }

    }

    /**
     * Appends five child elements to the given element, with the flags written as "true" or
     * "false". load reads them back only if that element is named item, so a round trip requires
     * an item element.
     */
    public void save(Element e) {
        XmlUtil.addElement(e, "nick", this.nick);
        XmlUtil.addElement(e, "note", this.note);
        XmlUtil.addElement(e, "soundonline", Boolean.toString(this.soundOnline));
        XmlUtil.addElement(e, "soundoffline", Boolean.toString(this.soundOffline));
        XmlUtil.addElement(e, "performwhois", Boolean.toString(this.performWhois));
    }

    public void writeXml(Element target) {
        save(target);
    }

    public void readXml(Element source) {
        load(source);
    }
}
