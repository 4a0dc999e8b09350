/*
 * Fills a Settings object from XML and turns each protocol element nested in external into a
 * ClientConfig handed to the ExternalProtocolManager. startElement creates the entry, characters
 * fills its fields as well as the top-level flags, and endElement passes it on with
 * createClient(entry, true) and then drops it. As a result, currentEntry is set from the start of
 * such a protocol element until its end. Parse errors are printed, and the settings read so far
 * are still returned.
 */
package qnext.peernode.message;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

import qnext.peernode.message.external.ClientConfig;
import qnext.peernode.message.external.ExternalProtocolManager;

public final class SettingsParser extends SAXHandler
{
    /**
     * Public, and returned by both getSettings and parseXml; a second parse writes into the same
     * object.
     */
    public Settings                              settings     = new Settings();
    private ClientConfig                         currentEntry = null;
    private ExternalProtocolManager              listener     = null;

    public SettingsParser(ExternalProtocolManager listener)
    {
        this.listener = listener;
    }

    public Settings getSettings()
    {
        return settings;
    }

    public Settings parseXml(String xml)
    {
        try
        {
            // KEY_NAMES is the parser's tag list, so tags arrive as Settings.KEY_ indices.
            Parser parser = new Parser(this, Settings.KEY_NAMES);
            parser.parse(xml.getBytes("UTF-8"));
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return settings;
    }

    public void startElement(int tag) throws SAXException
    {
        switch (tag)
        {
        case Settings.KEY_PROTOCOL:
            // Only a protocol element under external starts an entry; a protocol element elsewhere
            // leaves currentEntry unchanged.
            if (tokenPath(new int[] {Settings.KEY_EXTERNAL, Settings.KEY_PROTOCOL}))
            {
                currentEntry = new ClientConfig();
            }
            break;
        default:
            break;
        }
    }

    public void endElement(int tag) throws SAXException
    {
        switch (tag)
        {
        case Settings.KEY_PROTOCOL:
            if (tokenPath(new int[] {Settings.KEY_EXTERNAL, Settings.KEY_PROTOCOL}))
            {
                // The entry goes out on the closing tag, so all of its child values have been read
                // first.
                listener.createClient(currentEntry, true);
                currentEntry = null;
            }
            break;
        default:
            break;
        }
    }

    public void characters(String data) throws SAXException
    {
        // The branches are tried in order and the first match returns, so each text callback sets
        // at most one field.
        if (tokenPath(new int[] {Settings.KEY_AUTOREAD}))
        {
            settings.autoRead =  parseBoolean(data);
            return;
        }
        else if (tokenPath(new int[] {Settings.KEY_SPELLCHECKER}))
        {
            settings.spellChecking = parseBoolean(data);
            return;
        }
        else if (tokenPath(new int[] {Settings.KEY_SOUND}))
        {
            settings.sound = parseBoolean(data);
            return;
        }
        else if (tokenPath(new int[] {Settings.KEY_VISITORS}))
        {
            settings.visitors = parseBoolean(data);
            return;
        }
        else if (tokenPath(new int[] {Settings.KEY_TYPING}))
        {
            settings.typing = parseBoolean(data);
            return;
        }
        else if (tokenPath(new int[] {Settings.KEY_ENTER}))
        {
            settings.enter = parseBoolean(data);
            return;
        }
        else if (tokenPath(new int[] {Settings.KEY_AUTOHIDE}))
        {
            settings.autoHide = parseBoolean(data);
            return;
        }
        else if (tokenPath(new int[] {Settings.KEY_EMOTICONS}))
        {
            settings.emoticons = parseBoolean(data);
            return;
        }
        else if (tokenPath(new int[] {Settings.KEY_LOGBLOCK}))
        {
            settings.logBlock = parseBoolean(data);
            return;
        }
        else if (tokenPath(new int[] {Settings.KEY_EXTERNAL, Settings.KEY_PROTOCOL, Settings.KEY_USERNAME}))
        {
            currentEntry.userName = data;
            return;
        }
        else if (tokenPath(new int[] {Settings.KEY_EXTERNAL, Settings.KEY_PROTOCOL, Settings.KEY_PASSWORD}))
        {
            currentEntry.password = data;
            return;
        }
        else if (tokenPath(new int[] {Settings.KEY_EXTERNAL, Settings.KEY_PROTOCOL, Settings.KEY_ID}))
        {
            // trim lets whitespace around the number through parseInt, so " 3 " gives 3.
            currentEntry.protocolIndex = Integer.parseInt(data.trim());
            return;
        }
        else if (tokenPath(new int[] {Settings.KEY_EXTERNAL, Settings.KEY_PROTOCOL, Settings.KEY_STATE}))
        {
            currentEntry.state = Integer.parseInt(data.trim());
            return;
        }
        else if (tokenPath(new int[] {Settings.KEY_EXTERNAL, Settings.KEY_PROTOCOL, Settings.KEY_CONNECT}))
        {
            currentEntry.autoConnect = parseBoolean(data);
            return;
        }
        else if (tokenPath(new int[] {Settings.KEY_EXTERNAL, Settings.KEY_PROTOCOL, Settings.KEY_RECONNECT}))
        {
            currentEntry.reconnect = parseBoolean(data);
            return;
        }
    }
}
