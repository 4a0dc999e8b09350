/*
 * Defines a container node for the photo tile tree. Its node type is registered once, at class
 * load, by passing a prototype instance to NodeFactory.createNode with the PhotoShareConfig
 * instance. Each album carries a PropertySet that is persisted right after the superclass fields.
 * When a send event arrives whose field object is a member class of SendHelper, the album gives it
 * the one-entry property name list and keeps it as its visitor. Cleanup later hands the album to
 * that visitor's filter. The two count methods look only at direct children and tell them apart by
 * node type.
 */
package qnext.external.services.sphoto.common.tiles;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.PropertiesHolder;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeContext;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.send.SendHelper;
import qnext.external.services.common.data.send.listener.FileSendListener;
import qnext.external.services.lib.io.persist.Listener;
import qnext.external.services.lib.io.persist.Persistable;
import qnext.external.services.lib.io.persist.StreamReader;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.sphoto.common.PhotoShareConfig;

public class Album extends NodeContainer implements Persistable, PropertiesHolder {
    private static final Listener listener = null;
    /** Prototype used to create the node type. */
    private static final Album prototype = new Album(new NodeContext(null, null, null, null));
    /**
     * Static fields initialise in textual order, so prototype must stay above this line or
     * createNode would receive null.
     */
    public static final Tuid albumType = NodeFactory.createNode(Album.prototype, new Tuid.Serial(0L), PhotoShareConfig.getInstance());
    private static final String[] propertyNames = new String[] {
        "Name",
    };
    /**
     * getDeclaringClass returns null for top-level classes, so only listeners declared as nested
     * classes of SendHelper pass the check in onDataEvent.
     */
    private static final Class ownerClass = new SendHelper().getClass();
    protected transient FileSendListener visitor;
    private PropertySet properties = new PropertySet();
    private static final String className = "Album";

    public Album(NodeContext context) {
        super(context);
    }

    @Override
    public Object getKind() {
        return className;
    }

    @Override
    public Tuid getType() {
        return albumType;
    }

    @Override
    public void onDataEvent(FileSendListener fields) {
        super.onDataEvent(fields);

        // Only for particular class.
        if (fields.getClass().getDeclaringClass() == Album.ownerClass) {
            // Bind with the fields.
            ((SendHelper.Fields)fields).setNames(propertyNames);
            this.visitor = fields;
        }
    }

    @Override
    public void onCleanup() {
        super.onCleanup();

        this.isSent(this.visitor);

        this.visitor.notifyFilter(new ValueHolder(this));
    }

    @Override
    public boolean isCacheable() {
        return this.isDoMode();
    }

    public PropertySet getProperties() {
        return this.properties;
    }

    public void setProperties(PropertySet copy) {
        // Replaces the set by reference; writeFields then persists whatever set was passed in
        // here.
        this.properties = copy;
    }

    @Override
    protected void writeFields(DataOutputStream stream) throws IOException {
        super.writeFields(stream);
        this.properties.writeTo(stream);
    }

    @Override
    protected void readFields(qnext.external.services.lib.io.serial.DataReader stream) throws IOException {
        super.readFields(stream);
        this.properties.readFrom(stream);
    }

    /**
     * @return count of first level ImageRectUniTile.
     */
    public int countImageRects() {
        return this.getChildren().countOfType(ImageRectUniTile.imageRectType);
    }

    /**
     * @return count of first level Albums.
     */
    public int countAlbums() {
        return this.getChildren().countOfType(Album.albumType);
    }
}
