package qnext.peernode.message.handler;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import qnext.peernode.message.MessageNode;
import qnext.peernode.message.MessageSlots;
import qnext.services.peernode.PeerNodeWrapper;

public class MessageHelper {

    public static Object deserialize(byte[] bytes) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bis);
            Object o = ois.readObject();
            ois.close();
            return o;
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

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
