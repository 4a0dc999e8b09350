/*
 * Resolves message ids to text through a SkinStringResolver and fills in parameters with
 * java.text.MessageFormat. One instance is created from a Skin and then shared. The package-level
 * string-id helpers return null until create has run.
 */
package qnext.external.services.irc.qnext.messages;

import com.zalrelix.skin.Skin;

import java.text.MessageFormat;

import qnext.external.services.irc.core.MessageSource;

public class MessageResources implements MessageSource {
    /**
     * Static so the static lookup helpers can reach it. Only the constructor sets it.
     */
    private static SkinStringResolver messages = null;
    private static MessageResources instance;

    private MessageResources(Skin skin) {
        super();
        messages = new SkinStringResolver(skin);
    }

    public static MessageResources create(Skin skin) {
        // Only the first call builds the instance. Later calls return that instance and ignore
        // their skin.
        if (instance == null) {
            instance = new MessageResources(skin);
        }
        return instance;
    }

    public static MessageResources getInstance() {
        return instance;
    }

    public String format(int messageId, String[] parms) {
        return formatMessage(messages.getString(messageId), parms);
    }

    /**
     * The text still goes through MessageFormat, so its quoting and brace rules apply even with no
     * parameters.
     */
    public String get(int messageId) {
        return format(messageId, new String[] {});
    }

    public String format(int messageId, String parameter1) {
        return format(messageId, new String[] {parameter1});
    }

    public String format(int messageId, String parameter1, String parameter2) {
        return format(messageId, new String[] {parameter1, parameter2});
    }

    public String format(int messageId, String parameter1, String parameter2, String parameter3) {
        return format(messageId, new String[] {parameter1, parameter2, parameter3});
    }

    static String formatMessage(String messageFormat, Object[] arguments) {
        if (messageFormat != null) {
            // For example, "{0} joined {1}" with "bob" and "#chat" gives "bob joined #chat". A
            // null format, as from an id that does not resolve, gives null.
            return MessageFormat.format(messageFormat, arguments);
        }
        return null;
    }

    static String lookup(String messageId) {
        if (getInstance() == null) {
            return null;
        }
        return messages.getStringById(messageId);
    }

    /**
     * ModeStrings reads its default texts through this in its static initializer. Those defaults
     * stay in effect if create has not run by the time that class loads.
     */
    static String lookupOrDefault(String messageString, String defaultString) {
        String str = lookup(messageString);
        return str != null ? str : defaultString;
    }

    static String formatById(String messageString, String[] parms) {
        return formatMessage(lookup(messageString), parms);
    }

}
