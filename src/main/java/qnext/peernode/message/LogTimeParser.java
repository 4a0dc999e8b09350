/*
 * Reads a data document holding log and time flags into a ParseResult, and writes one back out
 * with toXml. The TAG_ constants are indices into tagNames, which the parser is given as its tag
 * list. Parse errors are swallowed, so the result keeps its defaults (log true, time false) for
 * any value not read.
 */
package qnext.peernode.message;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

public class LogTimeParser extends SAXHandler
{
    private static final int TAG_DATA  = 0;
    private static final int TAG_LOG = 1;
    private static final int TAG_TIME = 2;

    private String[] tagNames = { "data", "log", "time" };

    /**
     * The same instance is returned by every parseXml call and updated in place.
     */
    public ParseResult result = new ParseResult();

    public ParseResult parseXml(String xml)
    {
        try
        {
            Parser parser = new Parser(this, tagNames);
            parser.parse(xml.getBytes("UTF-8"));
        }
        catch (SAXException e)
        {
        }
        catch (IOException e)
        {
        }
        return result;
    }

    public void characters(String data) throws SAXException
    {
        if (tokenPath(new int[] {TAG_LOG}))
        {
            result.log = parseBoolean(data);
            return;
        }
        else if (tokenPath(new int[] {TAG_TIME}))
        {
            result.time = parseBoolean(data);
            return;
        }
    }

    public static class ParseResult
    {
        public boolean log = true;
        public boolean time = false;

        public String toXml()
        {
            return "<data>" +
                       "<log>" + log + "</log>" +
                       "<time>" + time + "</time>" +
                   "</data>";
        }
    }
}
