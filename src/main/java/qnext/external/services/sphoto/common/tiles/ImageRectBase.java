/*
 * Provides the abstract base for image rect container nodes. Each holds a PropertySet that is
 * persisted after the superclass fields and described to SendHelper field objects by a fixed list
 * of ten property names. Binding, cleanup and persistence follow the same pattern as the album
 * node, with rotation given a starting value on load.
 */
package qnext.external.services.sphoto.common.tiles;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.interf.PropertiesHolder;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeContext;
import qnext.external.services.common.data.send.SendHelper;
import qnext.external.services.common.data.send.listener.FileSendListener;
import qnext.external.services.lib.io.persist.Listener;
import qnext.external.services.lib.io.persist.Persistable;
import qnext.external.services.lib.io.persist.StreamReader;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

public abstract class ImageRectBase extends NodeContainer implements PropertiesHolder, Persistable {
    /** Property names bound to the send fields. */
    private static final String[] propertyNames = new String[] {
        "Name",
        "Width [Pixels]",
        "Height [Pixels]",
        "Size [Bytes]",
        "DateModified",
        "BitDepth",
        "RotationDegree",
        "Type",
        "Encoding",
        "FrameRate",
    };
    /**
     * Compared against the declaring class of incoming field objects, so only member classes of
     * SendHelper are bound.
     */
    private static final Class ownerClass = new SendHelper().getClass();
    protected transient FileSendListener visitor;
    private PropertySet properties;

    private static final Listener listener = null;

    private static final String className = "ImageRectBase";

    public ImageRectBase(NodeContext context) {
        super(context);
        // Created in the constructor, so subclasses see a non-null set before readFields fills it.
        this.properties = new PropertySet();
    }

    @Override
    public Object getKind() {
        return className;
    }

    @Override
    public void onDataEvent(FileSendListener fields) {
        super.onDataEvent(fields);

        // Only for particular class.
        if (fields.getClass().getDeclaringClass() == ImageRectBase.ownerClass) {
            // Bind with the fields.
            ((SendHelper.Fields)fields).setNames(propertyNames);
            // Stored in the protected field that onCleanup notifies; the subclass ImageRectUniTile
            // binds PhotoImageLoader listeners in a separate private field of the same name.
            this.visitor = fields;
        }
    }

    @Override
    public void onCleanup() {
        super.onCleanup();

        this.isSent(this.visitor);

        this.visitor.notifyFilter(new ValueHolder(this));
    }

    public PropertySet getProperties() {
        return this.properties;
    }

    public void setProperties(PropertySet copy) {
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
        // RotationDegree is set to 0 before readFrom fills the same set, giving it a starting
        // value ahead of the stored entries.
        this.properties.setInt("RotationDegree", 0);
        this.properties.readFrom(stream);
    }
}
