/*
 * Holds one header as a numeric type plus a name and a value string, each set by the constructor.
 */
package qnext.peernode.message;

public class MessageHeader
{
    protected int              type  = 0;
    protected String           name  = null;
    protected String           value = null;

    public MessageHeader(int type, String name, String value)
    {
        this.type = type;
        this.name = name;
        this.value = value;
    }
}
