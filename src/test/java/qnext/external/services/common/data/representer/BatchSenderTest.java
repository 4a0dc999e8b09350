/*
 * Queues five stream requests in a BatchSender, runs process once, and decodes what reached the
 * receiver. A close cancels an earlier open of the same key, so only the last open of b remains,
 * delivered in one byte buffer.
 */
package qnext.external.services.common.data.representer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.StreamKey;
import qnext.external.services.common.data.interf.DataReceiver;
import qnext.external.services.common.data.packet.Packet;
import qnext.external.services.common.data.packet.StreamPacket;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/** The client channel's outgoing stream requests: opposite requests for one node cancel, the rest go out in one buffer. */
public class BatchSenderTest {

    @Test
    public void oppositeRequestsCancelAndTheRestGoOutTogether() {
        final List<Object> sent = new ArrayList<Object>();
        RequestResponseChannel.BatchSender sender = new RequestResponseChannel.BatchSender(true);
        // The receiver records both values and raw messages, so the size check counts every
        // delivery of either kind.
        sender.setReceiver(new DataReceiver() {
            public void onReceive(ValueHolder holder) { sent.add(holder.getValue()); }
            public void onRawMessage(Object message) { sent.add(message); }
        });
        StreamKey a = new StreamKey(new Duid(7));
        StreamKey b = new StreamKey(new Duid(8));

        // Trace: open a, open b, then close a cancels open a and close b cancels open b. The final
        // open b is left with nothing to cancel it, so exactly one request remains.
        sender.send(new StreamPacket(DataFacade.STREAM_OPEN, a));
        sender.send(new StreamPacket(DataFacade.STREAM_OPEN, b));
        sender.send(new StreamPacket(DataFacade.STREAM_CLOSE, a));
        sender.send(new StreamPacket(DataFacade.STREAM_CLOSE, b));
        sender.send(new StreamPacket(DataFacade.STREAM_OPEN, b));
        // process flushes the queue. The single delivery is a byte array that Packet.parse decodes
        // here without a registry.
        sender.process();

        assertEquals(1, sent.size());
        List packets = Packet.parse((byte[]) sent.get(0), null);
        assertEquals(1, packets.size());
        StreamPacket left = (StreamPacket) packets.get(0);
        // The surviving packet is the last request sent: an open of b.
        assertEquals(b, left.getKey());
        assertEquals(DataFacade.STREAM_OPEN, left.getType());
    }
}
