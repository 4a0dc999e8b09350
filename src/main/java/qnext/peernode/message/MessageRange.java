/*
 * Holder pairing a message wrapper with start and end positions, set once by the constructor and
 * kept in protected fields.
 */
package qnext.peernode.message;

public class MessageRange {
    protected MessageWrapper wrapper = null;
    protected int start = 0;
    protected int end = 0;
    
    public MessageRange(MessageWrapper wrapper, int start, int end) {
        this.wrapper = wrapper;
        this.start = start;
        this.end = end;
    }
}
