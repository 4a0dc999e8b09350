package qnext.external.services.irc.qnext.messages;

import java.util.HashMap;

/**
 * Maps mode characters to localized descriptions. Each resource id is the prefix followed by the
 * character.
 */
abstract public class ModeStrings {
    /**
     * Provides the text to use if no mode flags are set (empty).
     */
    private static String emptyText = "";

    /**
     * Format used to list the mode characters that have no registered description;
     * those characters are passed as the only format argument.
     */
    private static String unknownText = "{0}";

    /**
     * Indentation placed before each description line.
     */
    private static String indentText = "   ";

    private final HashMap /*Character->String*/ modeTable = new HashMap();
    private final String resourcePrefix;

    static {
        // These lookups run once, at class load. If MessageResources has no instance yet, lookup
        // returns null and the defaults stay for the life of the class.
        emptyText = MessageResources.lookupOrDefault("IDS_IRCCLNT_COMMON_MODE_EMPTY",
                    emptyText);
        unknownText = MessageResources.lookupOrDefault("IDS_IRCCLNT_COMMON_MODE_UNKNOWN",
                    unknownText);
        indentText = MessageResources.lookupOrDefault("IDS_IRCCLNT_COMMON_MODE_OFFSET", 
                    indentText);
    }

    protected ModeStrings(String resourcePrefix){
        this.resourcePrefix = resourcePrefix;
        // This runs inside the base constructor, before subclass field initializers.
        // resourcePrefix is already set, so addMode builds full ids.
        this.registerModes();
    }

    protected abstract void registerModes();

    /**
     * Every line starts with a newline and the indent, so the result begins with '\n'. A
     * registered character whose resource is missing is grouped with the unknown ones at the end.
     */
    protected String buildDescription(String mode){
       if (mode == null || mode.length() == 0){
            return emptyText;
        }
        StringBuffer unknown = new StringBuffer();
        StringBuffer known = new StringBuffer();
        for (int i=0; i<mode.length(); i++){
            char ch = mode.charAt(i);
            String entry = this.lookupDescription(ch);
            if (entry == null){
                unknown.append(ch);
            }else{
                known.append('\n').append(indentText);
                known.append(entry);
            }
        }
        if (unknown.length() > 0){
            known.append('\n').append(indentText);
             String [] strings = new String[]{unknown.toString()};
            known.append(MessageResources.formatMessage(unknownText, strings));
        }
        return known.toString();
    }

    /* if we have prefixed mode string id, lookup otherwise nothing */
    protected String lookupDescription(char ch){
        String id = getEntry(ch);
        if (id != null)
            return MessageResources.lookup(id);
        return null;
    }

    private String getEntry(char ch){
        return (String)modeTable.get(new Character(ch));
    }

    protected void addMode(char ch){
        // For example, prefix "IDS_IRCCLNT_SERVER_MODE_" plus 'i' gives
        // "IDS_IRCCLNT_SERVER_MODE_i". Adding the same character again replaces the entry.
        modeTable.put(new Character(ch), resourcePrefix + ch);
    }
}
