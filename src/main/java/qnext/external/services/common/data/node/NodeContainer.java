/*
 * Keeps an ordered list of child entries for a node in a data tree and keeps the tree's node set
 * informed about which children belong to this container. Each entry pairs a child id with a type
 * and a byte value. The inner ChildList stores the entries in a Vector and holds two
 * soft-referenced lookup maps, one from child id to position and one from child id to entry. These
 * maps are rebuilt from the Vector whenever they have been dropped or collected. Most ChildList
 * operations lock on the object returned by getDataTree(). Serialization writes the base fields
 * and then the child entries; reading restores both and reattaches each child to this container.
 */
package qnext.external.services.common.data.node;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import qnext.external.services.common.cache.NodeStoreKey;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.NodeByteValue;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.representer.BindingInfo;
import qnext.external.services.common.data.error.NodeException;
import qnext.external.services.common.data.interf.ContainerNode;
import qnext.external.services.common.data.send.SendManager;
import qnext.external.services.common.data.send.listener.FileSendListener;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.io.stream.StreamCodec;
import qnext.external.services.lib.io.stream.StreamSerializable;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;

public class NodeContainer extends DataNode implements StreamSerializable,ContainerNode,Disposable {
    private static final String TYPE_NAME = "NodeContainer";

    private static final StreamCodec NO_PARENT = null;
    private static final StreamCodec NO_CHILD = null;
    public static final int ELSE_FLAG = 2;
    // Listeners are only kept when they are inner classes of SendManager
    private static final Class ownerClass = new SendManager().getClass();
    /**
     * Created by the constructor through initChildren and set to null by destroy, so no method
     * that uses it may run after destroy.
     */
    protected ChildList children;
    /**
     * 0 until destroy starts, then 1; every later destroy call returns early.
     */
    private int destroyState=0;
    /**
     * Transient, so Java serialization skips it; only onDataEvent assigns it, and destroy disposes
     * it and clears it.
     */
    private transient FileSendListener listener;

    /**
     * Called from the constructor; a subclass may override it to install a different list.
     */
    protected void initChildren() {
        children = new ChildList();
    }

    public ChildList getChildren() {
        return children;
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "| ";
        if( null != children ) {
            result += children.toString();
        }
        else {
            result = result + "null";
        }
        return result;
    }

    /**
     * Maps a position to the child id, then asks the tree for the node object; an index outside
     * 0..size()-1 throws from the Vector.
     */
    protected DataNode getNodeAt(int index) {
        Duid tuid = children.getNode(index);
        return getDataTree().findNode(tuid);
    }

    /**
     * Returns null when the id is not a child. Otherwise it builds the node from the stored entry,
     * passing this node's id as the parent and the tree's node type.
     */
    public DataNode getChildNode(Duid tuid) throws NodeException {
        if( false == children.contains(tuid) ) {
            return null;
        }

        qnext.external.services.common.data.node.Tuid node = children.getEntry(tuid);

        Duid parentDuid = getTuid();
        return getDataTree().createNode(node, parentDuid, getDataTree().getNodeType());
    }

    public NodeContainer(NodeContext context) {
        super(context);

        // The list has to exist before any other method reads children.
        initChildren();
    }

    @Override
    public Object getKind() {
        return TYPE_NAME;
    }

    @Override
    public void onDataEvent(FileSendListener listener) {
        super.onDataEvent(listener);

        // For a top-level listener class, getDeclaringClass() returns null, so the test fails and
        // only the superclass handles the event.
        if ( listener.getClass().getDeclaringClass() == ownerClass ) {
            this.listener = listener;
        }
    }

    protected FileSendListener getListener() {
        return listener;
    }


    public BindingInfo[] getChildNodes() {
        return null;
    }

    /**
     * A null array sets the index to ELSE_FLAG and leaves children unchanged. Otherwise each
     * binding's entry is appended with index -1, and insert skips any id that is already present.
     */
    public void setChildNodes(BindingInfo[] nodes) {
        if (null == nodes) {
            setIndex(ELSE_FLAG);
        }
        else {
            for (BindingInfo node : nodes) {
                qnext.external.services.common.data.node.Tuid dataTypeTuid = node.getNode();

                children.insert(dataTypeTuid, -1);
            }
        }
    }

    @Override
    public void onCleanup() {
        // Runs after the base cleanup. A stored listener is first passed to isSent and then gets a
        // filter notification that wraps this node.
        super.onCleanup();

        if( null != listener ) {
            isSent(listener);
            listener.notifyFilter(new ValueHolder(this));
        }
    }

    @Override
    public void destroy() {
        // The first caller moves destroyState from 0 to 1 under this node's monitor. The re-check
        // inside the lock stops two threads that both saw 0 from both going on. After that, the
        // order is base destroy, listener disposal, then the child list, which leaves children
        // null.
        if( 0==destroyState ) {
            synchronized( this ) {
                if( 0==destroyState ) {
                    destroyState = 1;
                }
                else {
                    return;
                }
            }
        }
        else if( 1==destroyState ) {
            return;
        }

        super.destroy();

        Disposer.dispose(listener);
        listener = null;

        children.destroy();
        children = null;
    }

    @Override
    protected void writeFields(DataOutputStream out) throws IOException {
        super.writeFields( out );

        // Child entries follow the base fields, so readFields must read them in the same order.
        children.writeEntries(out);
    }

    @Override
    protected void readFields(DataReader in) throws IOException {
        super.readFields(in);

        children.readEntries(in);
        // Attaching runs only after the whole list has been read, so each restored child is
        // registered with this container in the tree's node set.
        children.attachTo(this);
    }

    /**
     * Returns one key per child in list order, using each child's Duid directly as the
     * NodeStoreKey. An empty list gives an empty array.
     */
    @Override
    public final NodeStoreKey[] getCacheItems() {
        NodeStoreKey[] result = null;
        final int count = children.size();
        if( 0 <= count ) {
            result = new NodeStoreKey[count];
            for( int i=0; i<count; i++ ) {
                Duid child = children.getNode(i);
                result[i] = child;
            }
        }
        else {
            result = null;
        }
        return result;
    }
    

    /**
     * A non-static inner class, so each instance uses getDataTree() and getTuid() of its enclosing
     * NodeContainer.
     */
    public class ChildList implements StreamSerializable,Disposable, Serializable
    {
        /**
         * Holds entries of this package's Tuid class, not the imported data Tuid, in child order.
         * Initial capacity is 10 and it grows by 100.
         */
        protected Vector entries = new Vector(10, 100);
        /**
         * Soft references let the garbage collector drop a lookup map under memory pressure. A
         * null field and a cleared reference both mean the map is rebuilt on next use.
         */
        private Reference indexCache;
        private Reference entryCache;

        /**
         * Returns the cached id-to-position map if the soft reference still holds it. Otherwise it
         * makes and caches a new map, then fills it by walking entries; for example, entries [a,
         * b, c] give {a=0, b=1, c=2}.
         */
        private HashMap createIndexMap() {
            HashMap indexMap = null;

            if( null == indexCache ) {
                indexMap = createIndexMapStore();
            }
            else {
                indexMap = (HashMap)indexCache.get();
                if( null != indexMap ) {
                    return indexMap;
                }
                else {
                    indexMap = createIndexMapStore();
                }
            }

            int i = 0;
            final Iterator iterator = entries.iterator();
            for( ; iterator.hasNext(); i++){
                qnext.external.services.common.data.node.Tuid tuid = (qnext.external.services.common.data.node.Tuid)iterator.next();
                indexMap.put(tuid.getTuid(), new Integer(i) );
            }
            return indexMap;
        }

        private HashMap createIndexMapStore() {
            HashMap map = new HashMap();
            indexCache = new SoftReference(map);

            return map;
        }

        /**
         * Uses the same caching scheme as createIndexMap, but maps each child id to its whole
         * entry. contains, getEntry and removeEntry all go through it.
         */
        private HashMap getEntryMap() {
            HashMap map = null;

            if( null == entryCache ) {
                map = createEntryMap();
            }
            else {
                map = (HashMap)entryCache.get();
                if( null != map ) {
                    return map;
                }
                else {
                    map = createEntryMap();
                }
            }

            final Iterator iter = entries.iterator();
            while( iter.hasNext() ) {
                qnext.external.services.common.data.node.Tuid tuid = (qnext.external.services.common.data.node.Tuid)iter.next();
                map.put( tuid.getTuid(), tuid );
            }
            return map;
        }

        private HashMap createEntryMap() {
            HashMap map = new HashMap();
            entryCache = new SoftReference(map);
            return map;
        }

        /**
         * Removes by position and releases the child from this container in the node set. The
         * whole position map is dropped because every later position shifts down by one, while the
         * entry map loses only the one key. An out-of-range index throws from the Vector before
         * anything is released.
         */
        public void removeAt( int index ) {
        	NodeManager ds = getDataTree();
            synchronized( ds ) {
                NodeLoader nodeSet = ds.getNodeSet();
                qnext.external.services.common.data.node.Tuid child = (qnext.external.services.common.data.node.Tuid)entries.remove(index);
                nodeSet.releaseChild(child.getTuid(), NodeContainer.this.getTuid());
                indexCache = null;
                if(null!=entryCache) {
                    HashMap map = (HashMap)entryCache.get();
                    if( null != map ) {
                        // remove
                        map.remove(child.getTuid());
                    }
                }
            }
        }

        /**
         * removeEntry finds the entry and deletes it from the entry map; an id that is not a child
         * returns with nothing changed. The same entry object is then removed from the Vector and
         * released, and the position map is dropped.
         */
        public void remove( Duid child )
        {
        	NodeManager ds = getDataTree();
            synchronized( ds ) {
                NodeLoader nodeSet = ds.getNodeSet();

                qnext.external.services.common.data.node.Tuid tuid = removeEntry(child);
                if( null == tuid ) {
                    return;
                }

                entries.remove(tuid);
                
                nodeSet.releaseChild(tuid.getTuid(), NodeContainer.this.getTuid());
                indexCache = null;
            }
        }

        /**
         * Releases every child in list order before clearing, then drops both maps so they rebuild
         * empty on next use.
         */
        public void clearAll() {
        	NodeManager ds = getDataTree();
            synchronized( ds ) {
                NodeLoader nodeSet = ds.getNodeSet();
                for( int i=0; i<entries.size(); i++ ) {
                    qnext.external.services.common.data.node.Tuid child = (qnext.external.services.common.data.node.Tuid)entries.get(i);
                    nodeSet.releaseChild(child.getTuid(), NodeContainer.this.getTuid());
                }

                entries.clear();

                // clean up indexCache
                indexCache = null;
                entryCache = null;
            }
        }

        /**
         * Returns -1 for an absent id; the position map may be rebuilt first.
         */
        public int indexOf(Duid tuid)
        {
            synchronized( getDataTree() ) {
                HashMap map = createIndexMap();
                Integer index = (Integer)map.get(tuid);
                if( null == index )
                    return -1;
                return index.intValue();
            }
        }

        public boolean contains(Duid tuid)
        {
            synchronized( getDataTree() ) {
                qnext.external.services.common.data.node.Tuid node = getEntry(tuid);

                return (null != node);
            }
        }

        /**
         * An index of -1 appends and keeps a live position map valid by adding the new last
         * position. Any other index shifts later entries, so the position map is dropped; for
         * example, inserting x at 0 into [a, b] gives [x, a, b] and a rebuilt map {x=0, a=1, b=2}.
         * An id that is already present is ignored.
         */
        public void insert(qnext.external.services.common.data.node.Tuid tuid, int index)
        {
        	NodeManager ds = getDataTree();
            synchronized( ds ) {
                // A node passed in is wrapped in a new qnext.external.services.common.data.node.Tuid, so the list never holds the node
                // object itself.
                if( true == tuid instanceof DataNode ) {
                    tuid = new qnext.external.services.common.data.node.Tuid(tuid);
                }

                Duid node2 = tuid.getTuid();

                if( false == contains(node2) ) {
                    if( -1 == index ) {
                        entries.add(tuid);

                        if( null != indexCache ) {
                            HashMap map = (HashMap)indexCache.get();
                            if( null != map ) {
                                map.put(node2, new Integer(entries.size()-1));
                            }
                        }
                    }
                    else {
                        entries.add(index, tuid);

                        indexCache = null;
                    }

                    if( null != entryCache ) {
                        HashMap map = (HashMap)entryCache.get();
                        if( null != map ) {
                            map.put(node2, tuid);
                        }
                    }

                    NodeLoader nodeSet = ds.getNodeSet();

                    // The child is attached in the node set unless do mode is off and this
                    // container's type is the search-results type; in that case the entry is
                    // listed without being attached.
                    if( true == NodeContainer.this.isDoMode()
                            ||
                        false == NodeContainer.this.type.equals(SearchResultsNode.searchResultsTuid)
                    ){
                        nodeSet.attachNode(node2, NodeContainer.this);
                    }
                }
                else {
                    qnext.external.services.common.data.node.Tuid oldEntry = getEntry(node2);
                    Tuid oldType = oldEntry.getType();
                    if( false == tuid.getType().equals(oldType) ) {
                        // The exception is built and caught at once only to print a stack trace.
                        // The caller sees a normal return, and the old entry stays in place.
                        try {
                            throw new Exception("Try to change the type of a child");
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return;
                }
            }
        }

        /**
         * Position lookups here and below read the entry at index, which throws for an index
         * outside 0..size()-1.
         */
        public Duid getNode(int index) {
            synchronized( getDataTree() ) {
                return getEntryAt(index).getTuid();
            }
        }

        public Tuid getTypeAt(int index)
        {
            synchronized( getDataTree() ) {
                return getEntryAt(index).getType();
            }
        }

        /**
         * Returns the entry's byte value, the same value writeEntries writes in its third block.
         */
        public NodeByteValue getAttributesAt(int index)
        {
            synchronized( getDataTree() ) {
                return getEntryAt(index).getVersion();
            }
        }

        public qnext.external.services.common.data.node.Tuid getEntryAt(int index) {
            synchronized( getDataTree() ) {
                return (qnext.external.services.common.data.node.Tuid)(entries.get(index));
            }
        }

        public qnext.external.services.common.data.node.Tuid getEntry(Duid tuid) {
            synchronized( getDataTree() ) {
                return (qnext.external.services.common.data.node.Tuid)getEntryMap().get(tuid);
            }
        }

        /**
         * Removes the id only from the entry map, rebuilding that map first if needed. The caller
         * must remove the Vector entry itself, as remove does.
         */
        protected qnext.external.services.common.data.node.Tuid removeEntry(Duid tuid) {
            synchronized( getDataTree() ) {
                return (qnext.external.services.common.data.node.Tuid)getEntryMap().remove(tuid);
            }
        }

        /**
         * getEntry returns null for an id that is not a child, so this call then throws
         * NullPointerException.
         */
        public Tuid getType( Duid tuid ) {
            synchronized( getDataTree() ) {
                return getEntry(tuid).getType();
            }
        }

        /**
         * Disposes the Vector and then clears every field; the list is unusable afterwards.
         */
        public void destroy() {
            synchronized( getDataTree() ) {
                Disposer.dispose(new Object[]{entries});
                entries = null;

                indexCache = null;
                entryCache = null;
            }
        }

        public int size() {
            synchronized( getDataTree() ) {
                return entries.size();
            }
        }

        /**
         * Scans every entry and compares types with equals; an empty list gives 0.
         */
        public int countOfType(Tuid type) {
            synchronized( getDataTree() ) {
                int counter = 0;
                for (Iterator iter = entries.iterator(); iter.hasNext();) {
                    qnext.external.services.common.data.node.Tuid tuid = (qnext.external.services.common.data.node.Tuid) iter.next();
                    if( true == tuid.getType().equals(type) ) {
                        ++ counter;
                    }
                }
                return counter;
            }
        }

        /**
         * Each child prints as " [i] type id value"; for example, two children give " [0] ... [1]
         * ...".
         */
        @Override
        public String toString()
        {
            synchronized( getDataTree() ) {
                StringBuffer buffer = new StringBuffer();
                int childCount = children.size();
                for (int i=0; i<childCount; i++)
                {
                    Tuid type = getTypeAt(i);
                    Duid tuid = getNode(i);
                    NodeByteValue attributes = getAttributesAt(i);

                    buffer.append(" [");
                    buffer.append(i);
                    buffer.append("] ");
                    buffer.append(type.toString());
                    buffer.append(" ");
                    buffer.append(tuid.toString());
                    buffer.append(" ");
                    buffer.append(attributes.toString());
                }
                return buffer.toString();
            }
        }

        /**
         * Registers each child id with the given parent in the tree's node set.
         */
        public void attachTo(NodeContainer parent) {
        	NodeManager ds = getDataTree();
            synchronized( ds ) {
                if( null != ds ) {
                    NodeLoader nodeSet = ds.getNodeSet();
                    for(Iterator iter = entries.iterator(); iter.hasNext();) {
                        qnext.external.services.common.data.node.Tuid child = (qnext.external.services.common.data.node.Tuid)iter.next();
                        Duid node = child.getTuid();

                        nodeSet.attachNode(node, parent);
                    }
                }
            }
        }

        /**
         * Unregisters each child id from the node set but leaves entries and both maps unchanged.
         */
        public void unregisterAll() {
            synchronized( getDataTree() ) {
                NodeLoader nodeSet = getDataTree().getNodeSet();

                for( Iterator iter = entries.iterator(); iter.hasNext(); ) {
                    qnext.external.services.common.data.node.Tuid tuid = (qnext.external.services.common.data.node.Tuid)iter.next();
                    nodeSet.unregister(tuid.getTuid());
                }
            }
        }

        /**
         * Writes in column order: a short count, then all ids, then all types, then all byte
         * values, each block in list order. For example, children a and b write 2, a, b, type(a),
         * type(b), value(a), value(b). writeShort keeps only the low 16 bits of the size.
         */
        public void writeEntries(DataOutputStream out) throws IOException {
            final int size = entries.size();
            out.writeShort(size);

            Iterator iter;
            qnext.external.services.common.data.node.Tuid tuid;
            for(iter=entries.iterator(); iter.hasNext(); ) {
                tuid = (qnext.external.services.common.data.node.Tuid)iter.next();
                Duid duid = tuid.getTuid();
                duid.writeTo(out);
            }

            for(iter=entries.iterator(); iter.hasNext(); ) {
                tuid = (qnext.external.services.common.data.node.Tuid)iter.next();
                Tuid type = tuid.getType();
                type.writeTo(out);
            }

            for(iter=entries.iterator(); iter.hasNext(); ) {
                tuid = (qnext.external.services.common.data.node.Tuid)iter.next();
                NodeByteValue attr = tuid.getVersion();
                attr.writeTo(out);
            }
        }

        /**
         * Reads the three blocks from writeEntries into separate lists, so a read that fails
         * throws before entries is touched. Only after that is the old list replaced. A count of 0
         * leaves an empty list.
         */
        public void readEntries(DataReader in) throws IOException {
            ArrayList nodes = new ArrayList();
            short count = in.readShort();
            for( int i=0; i<count; i++ ) {
                Duid node = Duid.read(in);
                nodes.add(node);
            }

            ArrayList types = new ArrayList();
            for( int i=0; i<count; i++ ) {
                Tuid type = Tuid.read(in);
                types.add(type);
            }

            ArrayList attributes = new ArrayList();
            for( int i=0; i<count; i++ ) {
                NodeByteValue attr = NodeByteValue.read(in);
                attributes.add(attr);
            }

            entries.clear();
            for( int i=0; i<nodes.size(); i++ ) {
                Duid node = (Duid)nodes.get(i);
                Tuid type = (Tuid)types.get(i);
                NodeByteValue attr = (NodeByteValue)attributes.get(i);

                entries.add(new qnext.external.services.common.data.node.Tuid(type, node, attr));
            }

            // Both maps still describe the old list, so they are dropped.
            indexCache = null;
            entryCache = null;
        }
    }
}
