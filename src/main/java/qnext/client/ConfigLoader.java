/*
 * Rebuilds the server's settings and its list of accounts from a saved XML file by reacting to SAX
 * parse callbacks. load() starts a Parser that turns each tag name into its index in TAG_NAMES and
 * drives startElement, characters and endElement. The fields below carry the object currently
 * being built between those calls. A start tag creates or resets an object, the text inside it
 * fills that object in, and the matching end tag hands it to its owner. A version mismatch throws
 * VersionException, which stops the parse at the first callback that sees it.
 */
package qnext.client;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.awt.Rectangle;
import java.io.File;

import org.xml.sax.SAXException;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.server.ConfigStore;
import qnext.client.server.ProxySettings;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.client.user.ZoneRegistry;

/**
 * Reads config.xml as QNextServer.writeConfig and Account.writeAccount write it: the settings,
 * then each account with its window bounds, options, plug-in data, state, contacts and groups,
 * zones and bans. Each tag constant is that tag's index in TAG_NAMES.
 */
public class ConfigLoader extends SAXHandler {
    /**
     * Parser maps each tag to its position in this array, so any reordering must be matched in the
     * constants below. Positions 19 and 53 to 58 have no named constant; 53 to 58 are reached
     * through STATUS_MESSAGES.
     */
    private static final String[] TAG_NAMES = {
        "qnext", "version", "settings", "port", "skin", "originalskin", "dictionary", "netmask", "confirm",
        "selected", "throttle", "enabled", "limit", "proxy", "host", "type", "authenticate", "user", "password",
        "accounts", "account", "name", "uid", "validated", "zoneuid", "main", "alwaysontop", "collapse", "bounds",
        "x", "y", "w", "h", "options", "contacts", "display", "close", "show", "action", "warn", "node", "data",
        "http", "application", "extension", "live", "state", "status", "link", "hilite", "sort", "idle",
        "message", "available", "away", "na", "dnd", "busy", "brb", "peers", "anonymous", "known", "group",
        "peer", "proxyact", "proxyuse", "menunode", "zones", "zone", "wizard", "advertisement", "active",
        "content", "description", "keywords", "services", "service", "anchor", "left", "top", "width", "height",
        "sdata", "banned", "client"
    };
    /**
     * Each value must equal its tag's position in TAG_NAMES. For example, ACCOUNT = 20 selects
     * "account", and LINK = 48 selects "link".
     */
    private static final int QNEXT = 0, VERSION = 1, SETTINGS = 2, PORT = 3, SKIN = 4, ORIGINALSKIN = 5, DICTIONARY = 6,
        NETMASK = 7, CONFIRM = 8, SELECTED = 9, THROTTLE = 10, ENABLED = 11, LIMIT = 12, PROXY = 13, HOST = 14,
        TYPE = 15, AUTHENTICATE = 16, USER = 17, PASSWORD = 18, ACCOUNT = 20, NAME = 21, UID = 22,
        VALIDATED = 23, ZONEUID = 24, MAIN = 25, ALWAYSONTOP = 26, COLLAPSE = 27, BOUNDS = 28, X = 29, Y = 30,
        W = 31, H = 32, OPTIONS = 33, CONTACTS = 34, DISPLAY = 35, CLOSE = 36, SHOW = 37, ACTION = 38, WARN = 39,
        NODE = 40, DATA = 41, HTTP = 42, APPLICATION = 43, EXTENSION = 44, LIVE = 45, STATE = 46, STATUS = 47,
        LINK = 48, HILITE = 49, SORT = 50, IDLE = 51, MESSAGE = 52, PEERS = 59, ANONYMOUS = 60, KNOWN = 61,
        GROUP = 62, PEER = 63, PROXYACT = 64, PROXYUSE = 65, MENUNODE = 66, ZONES = 67, ZONE = 68, WIZARD = 69,
        ADVERTISEMENT = 70, ACTIVE = 71, CONTENT = 72, DESCRIPTION = 73, KEYWORDS = 74, SERVICES = 75,
        SERVICE = 76, ANCHOR = 77, LEFT = 78, TOP = 79, WIDTH = 80, HEIGHT = 81, SDATA = 82, BANNED = 83, CLIENT = 84;
    /** The status messages, in the order of their status codes. */
    private static final int[] STATUS_MESSAGES = {53, 54, 55, 56, 57, 58};

    /**
     * Set at the start of load, before parsing, because every callback reads it.
     */
    private QNextServer server;
    /**
     * The registry that receives each account at its end tag.
     */
    private ZoneRegistry accounts;
    /**
     * Set only when the version text differs from ConfigStore.VERSION. A missing file leaves it
     * false.
     */
    private boolean versionChanged = false;
    /**
     * Counts throttle blocks. It is incremented on each throttle's enabled value, so the first
     * block uses index 1 and the second uses index 2. A limit then goes to the throttle last
     * counted, so it must follow its enabled tag.
     */
    private int throttleIndex = 0;

    /**
     * Non-null from an account's start tag to its end tag. Text for account-level tags is handled
     * only while it is set.
     */
    private Account account = null;
    /**
     * Shared by window bounds and service anchors. Its start value differs between the two: -1,
     * -1, 0, 0 for bounds and 0, 0, 100, 100 for anchors.
     */
    private Rectangle bounds = null;
    /**
     * The last name text read inside the account. It is consumed by the end tags of node,
     * application, live, menunode and banned peer.
     */
    private String name = null;
    private String data = null;
    /**
     * The uid of the peer being read. It is reset to 0 at each peer start.
     */
    private int uid = 0;
    /**
     * The tree node that new groups and peers attach to. A group or peer start descends into the
     * new child, and its end climbs back to the parent.
     */
    private ClientTreeNode node = null;
    /**
     * Within a banned block, peers are collected into the banned list and never enter the tree.
     */
    private boolean inBanned = false;
    /**
     * Non-null only inside a zone directly under zones. While it is set, account text is routed to
     * zoneCharacters.
     */
    private Zone zone = null;
    /**
     * The service being read inside the current zone. It is null outside a service tag.
     */
    private ServiceConnection service = null;

    /**
     * Loads the file into the server: its settings and its accounts, which are added after the
     * registry's placeholder account. False when the file is missing, unreadable, or of another
     * version (isVersionChanged then tells).
     */
    public boolean load(String path, QNextServer server) {
        // Both fields must be in place before the parse, since the callbacks use them.
        this.server = server;
        this.accounts = server.getAccounts();
        File file = new File(path);
        if (!file.exists()) return false;
        try {
            // Settings and accounts are applied as the parse goes, so a failure partway leaves the
            // values and accounts already read in the server.
            new Parser(this, TAG_NAMES).parse(file);
        } catch (VersionException e) {
            // Thrown from characters when the version text differs. A non-numeric version instead
            // raises NumberFormatException and lands in the general catch below.
            versionChanged = true;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean isVersionChanged() {
        return versionChanged;
    }

    /**
     * Extends SAXException so it can leave the callbacks through their throws clause while load
     * can still tell it apart from other failures.
     */
    private static class VersionException extends SAXException {
        VersionException() {
            super("config.xml has another version");
        }
    }

    /**
     * Valid only while an account is open.
     */
    private PeerTreeModel tree() {
        return account.getPeerTree();
    }

    public void startElement(int tag) throws SAXException {
        switch (tag) {
            case ACCOUNT:
                account = new Account(accounts);
                break;
            case BOUNDS:
                // The -1 position stays if the file gives no x or y.
                bounds = new Rectangle(-1, -1, 0, 0);
                break;
            // Cleared so that a name or data value from an earlier sibling cannot carry into this
            // element.
            case NODE: case APPLICATION: case LIVE: case MENUNODE:
                name = null;
                data = null;
                break;
            case BANNED:
                inBanned = true;
                break;
            case GROUP:
                if (account != null) {
                    // Starts with an empty name, which a later group name sets. Linking it to the
                    // current node lets its end tag climb back.
                    ClientTreeNode group = new ClientTreeNode(tree(), "", -103, 6);
                    group.setParent(node);
                    node = group;
                }
                break;
            case PEER:
                // Reset for banned peers too, because their name and uid feed the banned list.
                name = null;
                uid = 0;
                if (!inBanned && account != null) {
                    // Only peers outside the banned block become tree nodes.
                    PeerNodeClient peer = new PeerNodeClient(tree(), "", 0, 22);
                    peer.setParent(node);
                    node = peer;
                }
                break;
            case ANONYMOUS:
                // Anonymous and known select the account's fixed tree roots as the parent for the
                // groups and peers inside them.
                node = tree().getAnonymousNode();
                break;
            case KNOWN:
                node = tree().getFriendsNode();
                break;
            case ZONE:
                // Only a zone directly under zones creates a Zone. Zone tags inside peers or
                // groups hold node ids, handled in accountCharacters.
                if (tokenPath(new int[] {ZONES, ZONE})) zone = new Zone();
                break;
            case SERVICE:
                // Bound to the open zone, so a service must sit inside one.
                service = new ServiceConnection(server, zone);
                break;
            case ANCHOR:
                bounds = new Rectangle(0, 0, 100, 100);
                break;
        }
    }

    public void endElement(int tag) throws SAXException {
        switch (tag) {
            case ACCOUNT:
                // The account is added only at its end tag, after all of its content has been
                // read.
                accounts.addZone(account);
                account = null;
                break;
            case BOUNDS:
                // Index 0 receives the main window bounds and index 1 the collapsed bounds. A
                // bounds tag under any other parent is dropped.
                if (tokenPath(new int[] {MAIN, BOUNDS})) account.setBounds(bounds, 0);
                else if (tokenPath(new int[] {COLLAPSE, BOUNDS})) account.setBounds(bounds, 1);
                break;
            case NODE:
                // Only a node directly under the account carries plug-in configuration. It is
                // stored under the account's uid, so the uid tag must come earlier in the file.
                if (tokenPath(new int[] {ACCOUNT, NODE})) {
                    PeerNodeMenu menu = server.findNodeMenuByName(name);
                    if (menu != null && data != null) menu.setConfigurationData(account.getUid(), data);
                }
                break;
            case APPLICATION:
                // An application entry needs both a name and data. A live entry needs only a name,
                // and its data may be null.
                if (name != null && data != null) account.putHttpConfig(name, data);
                break;
            case LIVE:
                if (name != null) account.setExtension(name, data);
                break;
            case MENUNODE: {
                // The menu data is keyed by the type of the current tree node, so a menunode
                // belongs inside a peer or group.
                PeerNodeMenu menu = server.findNodeMenuByName(name);
                if (menu != null && data != null) menu.setNodeData(node.getType(), data);
                break;
            }
            case GROUP: case PEER:
                if (tag == PEER && inBanned) {
                    // A banned peer with no name text is recorded with an empty name.
                    account.getBannedList().addPeer(name == null ? "" : name, uid);
                } else if (account != null) {
                    // Moves the cursor back to the parent, drops the temporary parent link, and
                    // inserts the child through the tree model. For example, with known, group,
                    // peer, the peer's end adds it under the group, and the group's end adds the
                    // group under the known root.
                    ClientTreeNode child = node;
                    node = child.getParent();
                    child.setParent(null);
                    tree().addNodeChild(node, child);
                }
                break;
            case BANNED:
                inBanned = false;
                break;
            case ANONYMOUS: case KNOWN:
                // Clears the cursor so that nothing later attaches to a closed root.
                node = null;
                break;
            case ZONE:
                if (tokenPath(new int[] {ZONES, ZONE})) {
                    // Clearing zone stops routing text to zoneCharacters once the zone has ended.
                    account.getZoneList().addZone(zone);
                    zone = null;
                }
                break;
            case SERVICE:
                // the zone's server half, from the plug-in that the service's name identifies
                service.setService(server.createPeerService(service.getName()));
                zone.addService(service);
                service = null;
                break;
            case ANCHOR:
                // Hands over the shared rectangle. The next anchor start replaces it with a fresh
                // one.
                service.setAnchor(bounds);
                break;
        }
    }

    public void characters(String text) throws SAXException {
        // Numbers and flags use the trimmed value. Proxy host, user and password receive the raw
        // text.
        String value = text.trim();
        if (tokenPath(new int[] {QNEXT, VERSION})) {
            // The first matching branch wins, so the order of these tests decides which tag path a
            // text belongs to.
            if (Integer.parseInt(value) != ConfigStore.VERSION) throw new VersionException();
        } else if (tokenPath(new int[] {SETTINGS, PORT})) {
            server.getConfigStore().setPort(Integer.parseInt(value));
        } else if (tokenPath(new int[] {SETTINGS, SKIN})) {
            server.getConfigStore().setSkin(value);
        } else if (tokenPath(new int[] {SETTINGS, ORIGINALSKIN})) {
            server.getConfigStore().setOriginalSkin(value);
        } else if (tokenPath(new int[] {SETTINGS, DICTIONARY})) {
            server.getConfigStore().setDictionary(value);
        } else if (tokenPath(new int[] {SETTINGS, NETMASK})) {
            server.getConfigStore().setNetmask(value);
        } else if (tokenPath(new int[] {SETTINGS, CONFIRM})) {
            // The file holds a confirm flag, while the store keeps its inverse.
            server.getConfigStore().setConfirmDisabled(!parseBoolean(value));
        } else if (tokenPath(new int[] {SETTINGS, SELECTED})) {
            accounts.setLastAccountIndex(Integer.parseInt(value));
        } else if (tokenPath(new int[] {THROTTLE, ENABLED})) {
            // Increments before use, as described at throttleIndex.
            server.getThrottle(++throttleIndex).setEnabled(parseBoolean(value));
        } else if (tokenPath(new int[] {THROTTLE, LIMIT})) {
            server.getThrottle(throttleIndex).setLimit(Integer.parseInt(value));
        } else if (tokenPath(new int[] {PROXY, ENABLED})) {
            ProxySettings.getInstance().setEnabled(parseBoolean(value));
        } else if (tokenPath(new int[] {PROXY, HOST})) {
            ProxySettings.getInstance().setHost(text);
        } else if (tokenPath(new int[] {PROXY, PORT})) {
            ProxySettings.getInstance().setPort(Integer.parseInt(value));
        } else if (tokenPath(new int[] {PROXY, TYPE})) {
            ProxySettings.getInstance().setType(Integer.parseInt(value));
        } else if (tokenPath(new int[] {PROXY, AUTHENTICATE})) {
            ProxySettings.getInstance().setAuthenticate(parseBoolean(value));
        } else if (tokenPath(new int[] {PROXY, USER})) {
            ProxySettings.getInstance().setUsername(text);
        } else if (tokenPath(new int[] {PROXY, PASSWORD})) {
            ProxySettings.getInstance().setPassword(text);
        } else if (account != null) {
            accountCharacters(text, value);
        }
    }

    private void accountCharacters(String text, String value) {
        // Inside a zone, every text goes to zoneCharacters, even if it would match an account tag.
        if (zone != null) {
            zoneCharacters(text, value);
        } else if (tokenPath(new int[] {ACCOUNT, NAME})) {
            account.setName(text);
        } else if (tokenPath(new int[] {ACCOUNT, UID})) {
            account.setUid(Integer.parseInt(value));
        } else if (tokenPath(new int[] {ACCOUNT, VALIDATED})) {
            account.setValidated(parseBoolean(value));
        } else if (tokenPath(new int[] {ACCOUNT, ZONEUID})) {
            account.getZoneList().setNextId(Integer.parseInt(value));
        } else if (tokenPath(new int[] {ACCOUNT, PASSWORD})) {
            account.decryptPassword(value);
            // The saved-password flag is set to the negation of isInstance().
            account.setPasswordSaved(!account.isInstance());
        } else if (tokenPath(new int[] {MAIN, ALWAYSONTOP})) {
            account.setAlwaysOnTop(parseBoolean(value));
        } else if (tokenPath(new int[] {BOUNDS, X})) {
            // The same four tags fill the rectangle for either main or collapsed bounds.
            bounds.x = Integer.parseInt(value);
        } else if (tokenPath(new int[] {BOUNDS, Y})) {
            bounds.y = Integer.parseInt(value);
        } else if (tokenPath(new int[] {BOUNDS, W})) {
            bounds.width = Integer.parseInt(value);
        } else if (tokenPath(new int[] {BOUNDS, H})) {
            bounds.height = Integer.parseInt(value);
        } else if (tokenPath(new int[] {CONTACTS, DISPLAY})) {
            account.displayOptions.setDisplayName(value);
        } else if (tokenPath(new int[] {CLOSE, SHOW})) {
            account.displayOptions.setShown(parseBoolean(value));
        } else if (tokenPath(new int[] {CLOSE, ACTION})) {
            account.displayOptions.setAction(Integer.parseInt(value));
        } else if (tokenPath(new int[] {CLOSE, WARN})) {
            account.displayOptions.setWarn(parseBoolean(value));
        } else if (tokenPath(new int[] {NAME})) {
            // Any name inside the account is kept for the end tag. A group or peer name outside
            // the banned block also names its tree node right away.
            name = text;
            if (!inBanned && (tokenPath(new int[] {GROUP, NAME}) || tokenPath(new int[] {PEER, NAME}))) node.setName(text);
        } else if (tokenPath(new int[] {DATA})) {
            // Any data text is kept for the end tag of the element around it.
            data = text;
        } else if (tokenPath(new int[] {STATE, STATUS})) {
            account.setStatus(Integer.parseInt(value));
        } else if (tokenPath(new int[] {STATE, LINK})) {
            account.setLink(parseBoolean(value));
        } else if (tokenPath(new int[] {STATE, HILITE})) {
            account.setHilite(parseBoolean(value));
        } else if (tokenPath(new int[] {STATE, SORT})) {
            account.setSortEnabled(parseBoolean(value));
        } else if (tokenPath(new int[] {STATE, IDLE})) {
            account.setIdleTime(Integer.parseInt(value));
        } else if (statusMessage(text)) {
            return;
        } else if (tokenPath(new int[] {PEER, UID})) {
            uid = Integer.parseInt(value);
            // Banned peers have no tree node, so for them the uid is only kept for the banned
            // list.
            if (!inBanned) node.setType(uid);
        } else if (tokenPath(new int[] {PEER, PROXYACT})) {
            node.setConnected(parseBoolean(value));
        } else if (tokenPath(new int[] {PEER, PROXYUSE})) {
            node.setExpanded(parseBoolean(value));
        } else if (tokenPath(new int[] {PEERS, ANONYMOUS, ZONE, UID}) || tokenPath(new int[] {KNOWN, ZONE, UID})
                || tokenPath(new int[] {GROUP, ZONE, UID}) || tokenPath(new int[] {PEER, ZONE, UID})) {
            // Applied to the node that is current when the text arrives.
            node.details.addId(Integer.parseInt(value), false);
        }
    }

    private boolean statusMessage(String text) {
        // The index within STATUS_MESSAGES is the status code. For example, "away" is tag 54,
        // which sits at position 1, so message/away text goes to setStatusMessage(1, text).
        for (int i = 0; i < STATUS_MESSAGES.length; i++) {
            if (tokenPath(new int[] {MESSAGE, STATUS_MESSAGES[i]})) {
                account.setStatusMessage(i, text);
                return true;
            }
        }
        return false;
    }

    private void zoneCharacters(String text, String value) {
        // Name and uid directly under zones and zone belong to the zone itself. The same tags
        // inside a service are matched below under SERVICE.
        if (tokenPath(new int[] {ZONES, ZONE, NAME})) {
            zone.setName(text);
        } else if (tokenPath(new int[] {ZONES, ZONE, UID})) {
            zone.setUid(Integer.parseInt(value));
        } else if (tokenPath(new int[] {ZONE, WIZARD})) {
            zone.setWizard(parseBoolean(value));
        } else if (tokenPath(new int[] {ADVERTISEMENT, ACTIVE})) {
            zone.getDescription().setActive(parseBoolean(value));
        } else if (tokenPath(new int[] {ADVERTISEMENT, CONTENT})) {
            zone.getDescription().setContent(parseBoolean(value));
        } else if (tokenPath(new int[] {ADVERTISEMENT, DESCRIPTION})) {
            zone.getDescription().setDescription(text);
        } else if (tokenPath(new int[] {ADVERTISEMENT, KEYWORDS})) {
            zone.getDescription().setKeywords(text);
        } else if (service != null) {
            // Anchor coordinates go into the shared rectangle that ANCHOR's start tag created.
            if (tokenPath(new int[] {ANCHOR, X})) bounds.x = Integer.parseInt(value);
            else if (tokenPath(new int[] {ANCHOR, Y})) bounds.y = Integer.parseInt(value);
            else if (tokenPath(new int[] {ANCHOR, W})) bounds.width = Integer.parseInt(value);
            else if (tokenPath(new int[] {ANCHOR, H})) bounds.height = Integer.parseInt(value);
            else if (tokenPath(new int[] {SERVICE, LEFT})) service.setLeft(Integer.parseInt(value));
            else if (tokenPath(new int[] {SERVICE, TOP})) service.setTop(Integer.parseInt(value));
            else if (tokenPath(new int[] {SERVICE, WIDTH})) service.setWidth(Integer.parseInt(value));
            else if (tokenPath(new int[] {SERVICE, HEIGHT})) service.setHeight(Integer.parseInt(value));
            else if (tokenPath(new int[] {SERVICE, NAME})) service.setName(text);
            else if (tokenPath(new int[] {SERVICE, UID})) service.setLocalId(Integer.parseInt(value));
            else if (tokenPath(new int[] {SERVICE, DATA})) service.setData(text);
            else if (tokenPath(new int[] {SERVICE, SDATA})) service.setServerData(text);
            else if (tokenPath(new int[] {SERVICE, CLIENT, NAME})) service.setClientName(text);
            else if (tokenPath(new int[] {SERVICE, CLIENT, VERSION})) service.setClientVersion(text);
        }
    }
}
