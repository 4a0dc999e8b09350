/*
 * Converts the file client's saved state to and from an XML string: GUI view states, divider
 * positions, the local path, a server UID and a queue of unfinished transfers. save builds a root
 * element and has buildXml append a guiState element, a sharerUID element and one queue element
 * per non-null transfer. load parses the string, and loadFromDocument reads the same tags back
 * into guiState, serverUid and transfers. Transfers go in through exportUnfinishedTransfers before
 * saving and come out through importUnfinishedTransfers after loading, as a Hashtable keyed by the
 * server UID. Download entries also carry the remote file's length, modification time and file
 * flag; upload entries carry only the paths and direction.
 */
package qnext.external.services.file.client;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.util.log.Logger;
import qnext.external.services.debug.profile.Profiler;
import qnext.external.services.file.client.gui.ClientGuiState;
import qnext.external.services.file.client.logic.transferqueue.KFSPersistentPairInfo;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.xml.XmlConfigurable;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

public final class ClientConfiguration implements XmlConfigurable {

    /**
     * Marker value for a UID that is not set; serverUid itself starts at 0, the int default, not
     * at this value.
     */
    public static final int INVALID_UID = -1;

    /** XML root tag name */
    private static final String CONFIG_TAG = "clientConfiguraion";

    /**
     * A single element that holds the four integer GUI settings and the optional serialized local
     * path as attributes.
     */
    private static final String GUI_STATE_TAG = "guiState";

    /**
     * Written once per saved transfer; on load each match fills the transfers slot with the same
     * index.
     */
    private static final String QUEUE_TAG = "queue";

    /**
     * Holds the server UID in its value attribute; on load each match overwrites serverUid, so the
     * last one read stands.
     */
    private static final String SHARER_UID_TAG = "sharerUID";

    /** XML attribute name */
    private static final String VALUE_ATTR = "value";

    /** XML attribute name */
    private static final String DEST_PATH_ATTR = "utDestpath";

    /** XML attribute name */
    private static final String SRC_PATH_ATTR = "utSrcpath";

    /** XML attribute name */
    private static final String IS_DOWNLOAD_ATTR = "utIsDownload";

    /** XML attribute name */
    private static final String FILE_LENGTH_ATTR = "utFileLength";

    /** XML attribute name */
    private static final String FILE_IS_FILE_ATTR = "utFileIsFile";

    /** XML attribute name */
    private static final String FILE_LAST_MODIFIED_ATTR = "utFileLastModified";

    /** XML attribute name */
    private static final String QUEUE_DIVIDER_ATTR = "queueDividerLoc";

    /** XML attribute name */
    private static final String LOCAL_REMOTE_DIVIDER_ATTR = "localRemoteDividerLoc";

    private static final String LOCAL_VIEW_STATE_ATTR = "localViewState";

    private static final String REMOTE_VIEW_STATE_ATTR = "remoteViewState";

    /**
     * Optional; when it is absent or empty on load, the GUI state keeps its current path.
     */
    private static final String LOCAL_PATH_ATTR = "pathlocal";

    /**
     * Maps the server UID, as an Integer, to the transfers array; only loadFromDocument sets it,
     * and only when at least one queue element exists, so it is null until such a load.
     */
    private Hashtable pendingTransfers;

    /**
     * Created eagerly and never reassigned here, so getGuiState never returns null and load always
     * has an object to write into.
     */
    private ClientGuiState guiState = new ClientGuiState();

    /** Debug logging is on when a log location is set */
    private static final boolean logEnabled = (null != DebugFlags.logLocation);

    /**
     * Set by a sharerUID element on load or by exportUnfinishedTransfers; 0 until then.
     */
    private int serverUid;

    /**
     * Set by exportUnfinishedTransfers for saving or by loadFromDocument; it must be set before
     * save or buildXml runs, because the queue loop reads its length.
     */
    private KFSPersistentPairInfo[] transfers;


    /**
     * Keeps the defaults: an empty GUI state, server UID 0 and no transfers.
     */
    public ClientConfiguration() {
        ;
    }

    /**
     * Parses the given XML at once; the load result is discarded, so bad input leaves the defaults
     * or whatever was read before the failure.
     */
    public ClientConfiguration(String configuration) {
        this();
        load(configuration);
    }

    public ClientGuiState getGuiState() {
        return guiState;
    }


    /**
     * Creates a fresh document rooted at the configuration tag, lets buildXml fill it, and returns
     * the serialized text that load can read back.
     */
    public String save() {
        Element root = XmlUtil.createRootElement(CONFIG_TAG);
        buildXml(root);
        String xmlText = XmlUtil.toXmlString(root.getOwnerDocument());
        return xmlText;
    }

    /**
     * Save the state to the node. A NullPointerException for a single queue item is logged and
     * the item is skipped.
     *
     * @param configNode the node to save the state to
     */
    public void buildXml(Element configNode) {
        // Child elements must be created by the same document that owns the node before they can
        // be appended to it.
        Document doc = configNode.getOwnerDocument();
        Element gui = doc.createElement(GUI_STATE_TAG);
        gui.setAttribute(LOCAL_VIEW_STATE_ATTR, Integer.toString(guiState.getLocalViewState()));
        gui.setAttribute(REMOTE_VIEW_STATE_ATTR, Integer.toString(guiState.getRemoteViewState()));
        gui.setAttribute(QUEUE_DIVIDER_ATTR, Integer.toString(guiState.getMainDividerLocation()));
        gui.setAttribute(LOCAL_REMOTE_DIVIDER_ATTR, Integer.toString(guiState.getLocalRemoteDividerLocation()));
        SystemPath path = guiState.getPath();
        if (null != path) {
            String serializedPath = path.serialize();
            // load treats an empty path value as absent, so a null or empty serialization is left
            // out and only a warning is logged.
            if (null != serializedPath && serializedPath.length() > 0) {
                gui.setAttribute(LOCAL_PATH_ATTR, serializedPath);
            } else {
                Logger.log("Cannot serialize path: " + path, Logger.LogLevel.WARNING, false);
            }
        } // else the default path -- this is OK

        configNode.appendChild(gui);

        // The UID is written even when it is still the default 0.
        Element uidNode = doc.createElement(SHARER_UID_TAG);
        uidNode.setAttribute(VALUE_ATTR, Integer.toString(serverUid));
        configNode.appendChild(uidNode);

        // Null slots produce no element, so the saved queue can be shorter than the array; on load
        // the entries are renumbered from index 0.
        for (int i = 0; i < transfers.length; i++) {
            // The element is created before the try but appended only at its end, so an item that
            // throws partway leaves no half-filled element in the output.
            Element element = doc.createElement(QUEUE_TAG);
            KFSPersistentPairInfo info = transfers[i];
            if (null != info) {
                try {
                    KPath srcPath = info.getSrcTagFullName();
                    KPath destPath = info.getDestTagFullName();
                    boolean isDownload = info.isDownload();
                    PersistentFile file = info.getRemotePersistentFile();
                    element.setAttribute(SRC_PATH_ATTR, srcPath.toString());
                    element.setAttribute(DEST_PATH_ATTR, destPath.toString());
                    element.setAttribute(IS_DOWNLOAD_ATTR, Boolean.toString(isDownload));

                    // Uploads need only their paths; downloads also record the remote file's
                    // metadata so that loadFromDocument can rebuild a PersistentFile for them.
                    if (isDownload) {
                        element.setAttribute(FILE_LENGTH_ATTR, Long.toString(file.length()));
                        element.setAttribute(FILE_LAST_MODIFIED_ATTR, Long.toString(file.lastModified()));
                        element.setAttribute(FILE_IS_FILE_ATTR, Boolean.toString(file.isFile()));
                    }
                    configNode.appendChild(element);

                } catch (NullPointerException e) {
                    // an item may be incomplete while exporting
                    Logger.info("ClientConfiguration:buildXml NPE for item " + i + " while exporting");
                }
            }
        }
    }

    /**
     * Load a configuration.
     *
     * @param configXml -- the XML of the configuration to use.
     * @return the load result; currently always 0
     */
    public int load(String configXml) {
        // Null or empty input is never parsed; it returns 0 and logs only when a log location is
        // set.
        if (null != configXml && configXml.length() > 0) {
            Profiler profiler = null;
            // Both timing calls below test the same flag as this creation, so the profiler is
            // never used while it is null.
            if (DebugFlags.loadVerbose) {
                profiler = new Profiler(true);
            }
            Document doc = XmlUtil.parseXml(configXml);
            if (DebugFlags.loadVerbose) {
                profiler.record(DebugFlags.tempLocation, "\tRead XML");
            }
            // A null document ends the load with every field unchanged.
            if (null == doc) {
                return 0;
            }
            int retval = loadFromDocument(doc);
            if (DebugFlags.loadVerbose) {
                profiler.finish(DebugFlags.tempLocation, "\tExtract XML");
            }
            return retval;
        }
        if (true == logEnabled) {
            Logger.debug(DebugFlags.logLocation, "String for parse is empty!");
        }
        return 0;
    }


    /**
     * Reads the three kinds of tag in order: GUI state, then server UID, then queue, because the
     * queue pass files the transfers under the serverUid read just before it. Any Throwable stops
     * the remaining steps and is logged; the result is always 0.
     */
    private int loadFromDocument(Document doc) {
        int retval = 0;
        try {
            if (null != DebugFlags.cacheLocation) {
                Logger.debug(DebugFlags.cacheLocation, "Load Virtual Config; root=" + doc.getDocumentElement().getNodeName());
            }

            // Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric
            // attribute; only the outer catch handles it, so the UID and the queue are then not
            // read.
            NodeList nlist = doc.getElementsByTagName(GUI_STATE_TAG);
            int nnodes = nlist.getLength();
            for (int i = 0; i < nnodes; i++) {
                Node node = nlist.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    NamedNodeMap attributes = node.getAttributes();

                    String stxt = XmlUtil.getAttribute(attributes, LOCAL_VIEW_STATE_ATTR, null);
                    guiState.setLocalViewState(Integer.parseInt(stxt));

                    stxt = XmlUtil.getAttribute(attributes, REMOTE_VIEW_STATE_ATTR, null);
                    guiState.setRemoteViewState(Integer.parseInt(stxt));

                    stxt = XmlUtil.getAttribute(attributes, LOCAL_REMOTE_DIVIDER_ATTR, null);
                    guiState.setLocalRemoteDividerLocation(Integer.parseInt(stxt));

                    stxt = XmlUtil.getAttribute(attributes, QUEUE_DIVIDER_ATTR, null);
                    guiState.setMainDividerLocation(Integer.parseInt(stxt));

                    stxt = XmlUtil.getAttribute(attributes, LOCAL_PATH_ATTR, null);
                    if (null != stxt && stxt.length() > 0) {
                        SystemPath path = SystemPath.parse(stxt);
                        if (null == path) {
                            Logger.log("Cannot deserialize path: " + stxt, Logger.LogLevel.WARNING, false);
                        } else {
                            guiState.setPath(path);
                        }
                    } // else the default path -- this is OK
                }
            }

            // This inner catch lets a bad UID value be logged without losing the queue; serverUid
            // keeps the value it had before.
            try {
                NodeList nlist2 = doc.getElementsByTagName(SHARER_UID_TAG);
                int nnodes2 = nlist2.getLength();
                for (int i = 0; i < nnodes2; i++) {
                    Node node = nlist2.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        NamedNodeMap attributes2 = node.getAttributes();

                        String s = XmlUtil.getAttribute(attributes2, VALUE_ATTR, null);
                        // A sharerUID element with no value attribute leaves serverUid unchanged.
                        if (s != null) {
                            serverUid = Integer.parseInt(s);
                        }
                    }
                }
            } catch (NumberFormatException nfe) {
                Logger.log(nfe, Logger.LogLevel.ERROR);
            }

            NodeList qlist = doc.getElementsByTagName(QUEUE_TAG);
            int qlistLength = qlist.getLength();
            // Sized to every matching queue element; a slot whose node is not an element stays
            // null.
            transfers = new KFSPersistentPairInfo[qlistLength];
            for (int i = 0; i < qlistLength; i++) {
                Node node2 = qlist.item(i);
                if (node2.getNodeType() == Node.ELEMENT_NODE) {
                    NamedNodeMap attributes2 = node2.getAttributes();

                    // Boolean.valueOf gives true only for "true" in any case, so a missing or
                    // other value (for example "yes") reads the entry as an upload.
                    boolean isDownload = Boolean.valueOf(XmlUtil.getAttribute(attributes2, IS_DOWNLOAD_ATTR, null));
                    String stxt = XmlUtil.getAttribute(attributes2, SRC_PATH_ATTR, null);
                    SystemPath srcPath = new SystemPath(stxt);
                    stxt = XmlUtil.getAttribute(attributes2, DEST_PATH_ATTR, null);
                    VirtualPath2 destPath = new VirtualPath2(stxt);

                    KFSPersistentPairInfo info;

                    if (isDownload) {
                        VirtualPath2 saveTo = new VirtualPath2(destPath);
                        // Long.parseLong throws on a missing attribute, which ends the rest of the
                        // load through the outer catch, so a download entry needs all three
                        // metadata attributes.
                        long fileLength = Long.parseLong(XmlUtil.getAttribute(attributes2, FILE_LENGTH_ATTR, null));
                        long lastModified = Long.parseLong(XmlUtil.getAttribute(attributes2, FILE_LAST_MODIFIED_ATTR, null));
                        // For example, utFileIsFile="true" gives isDir false, so the
                        // PersistentFile is built as a file and not a directory; a missing
                        // attribute gives a directory.
                        boolean isDir = !Boolean.valueOf(XmlUtil.getAttribute(attributes2, FILE_IS_FILE_ATTR, null));
                        PersistentFile pFile = new PersistentFile(saveTo, !isDir, isDir, fileLength, lastModified);

                        info = new KFSPersistentPairInfo(pFile, isDownload, srcPath, destPath);
                    } else {
                        info = new KFSPersistentPairInfo(srcPath, destPath, isDownload);
                    }

                    transfers[i] = info;
                }
                // Rebuilt on each queue pass and keyed by the current serverUid, so after the loop
                // it holds a single entry for the transfers array; with no queue elements it is
                // not created.
                pendingTransfers = new Hashtable();
                pendingTransfers.put(new Integer(serverUid), transfers);
            }
        } catch (Throwable t) {
            Logger.log(t, Logger.LogLevel.ERROR);
        }
        return retval;
    }


    /**
     * Stores the array for buildXml to write; null entries are allowed and skipped there.
     */
    public void exportUnfinishedTransfers(int serverUID, KFSPersistentPairInfo[] exportData) {
        serverUid = serverUID;
        transfers = exportData;
    }

    /**
     * Returns null unless a loaded configuration contained queue elements.
     */
    public Hashtable importUnfinishedTransfers() {
        return pendingTransfers;
    }

    public int getServerUID() {
        return serverUid;
    }

}
