package qnext.services.emoticon;

/**
 * A document that limits its length; an emoticon is put in only while the document has room for
 * the text it stands for.
 */
public interface EmoticonDocument
{
    public boolean documentHasRoom(int additional);
}
