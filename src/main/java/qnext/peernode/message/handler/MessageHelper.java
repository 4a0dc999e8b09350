/*
 * Rebuilds objects from serialized plug-in data while accepting only the classes in ALLOWED, and
 * picks which MessageSlots handler serves a given contact.
 */
package qnext.peernode.message.handler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import qnext.peernode.message.MessageNode;
import qnext.peernode.message.MessageSlots;
import qnext.peernode.message.MessageWrapper;
import qnext.peernode.message.external.LocalDisplayName;
import qnext.peernode.message.external.LocalOptions;
import qnext.services.peernode.PeerNodeWrapper;

public class MessageHelper {

    /** The classes that the plug-in serializes: a message, and the local names and options of outside contacts. */
    private static final List ALLOWED = Arrays.asList(new String[] {MessageWrapper.class.getName(), Date.class.getName(),
            Object[].class.getName(), LocalDisplayName.class.getName(), LocalOptions.class.getName()});

    /**
     * Any failure, such as a refused class, a broken stream or an empty array, is printed and
     * returned as null, so callers must check for null.
     */
    public static Object deserialize(byte[] bytes) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bis) {
                // any other class is refused, whoever sent the bytes
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Names are compared exactly as Class.getName gives them, so an Object array
                    // appears as [Ljava.lang.Object; and every other array type is refused.
                    if (!ALLOWED.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "not a class of the plug-in's data");
                    }
                    return super.resolveClass(desc);
                }
            };
            // Only one object is read; any bytes after it are ignored.
            Object o = ois.readObject();
            ois.close();
            return o;
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * The Qnext check comes first, so a wrapper that reports both kinds gets the internal handler.
     * A wrapper of neither kind gets null.
     */
    public static MessageSlots getHandler(MessageNode node, PeerNodeWrapper wrapper) {
        if (wrapper.isQnextClient()) {
            return InternalMessageHandler.getInstance(node);
        }
        else if (wrapper.isExternalNode()) {
            return ExternalMessageHandler.getInstance(node, wrapper);
        }
        return null;
    }

}
