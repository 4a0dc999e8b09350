/*
 * Keeps nine boolean preferences and writes them as XML elements named from KEY_NAMES. Each KEY_
 * constant is the index of its element name in KEY_NAMES, and SettingsParser hands the same array
 * to its parser as the tag list. A new key therefore needs both a constant and a name at that
 * position.
 */
package qnext.peernode.message;

public final class Settings
{
    protected static final int KEY_AUTOREAD        =  0;
    protected static final int KEY_SPELLCHECKER    =  1;
    protected static final int KEY_VISITORS        =  2;
    protected static final int KEY_SOUND           =  3;
    protected static final int KEY_TYPING          =  4;
    protected static final int KEY_EMOTICONS       =  5;
    protected static final int KEY_LOGBLOCK        =  6;
    protected static final int KEY_AUTOHIDE        =  7;
    protected static final int KEY_MESSAGE         =  8;
    protected static final int KEY_ENTER           =  9;
    protected static final int KEY_EXTERNAL        = 10;
    protected static final int KEY_PROTOCOL        = 11;
    protected static final int KEY_ID              = 12;
    protected static final int KEY_VERSION         = 13;
    protected static final int KEY_CONNECT         = 14;
    protected static final int KEY_STATE           = 15;
    protected static final int KEY_RECONNECT       = 16;
    protected static final int KEY_USERNAME        = 17;
    protected static final int KEY_PASSWORD        = 18;
    /**
     * Order matters: KEY_ENTER is 9 and KEY_NAMES[9] is "enter", so inserting a name shifts the
     * element of every later key. Only keys with a matching field below are written by toXml;
     * SettingsParser also reads external, protocol, id, state, connect, reconnect, username and
     * password for nested client entries.
     */
    protected static final String[] KEY_NAMES      = { "autoread"    ,
                                                       "spellchecker",
                                                       "visitors"    ,
                                                       "sound"       ,
                                                       "typing"      ,
                                                       "emoticons"   ,
                                                       "logblock"    ,
                                                       "autohide"    ,
                                                       "message"     ,
                                                       "enter"       ,
                                                       "external"    ,
                                                       "protocol"    ,
                                                       "id"          ,
                                                       "version"     ,
                                                       "connect"     ,
                                                       "state"       ,
                                                       "reconnect"   ,
                                                       "username"    ,
                                                       "password"    };
    /**
     * Defaults: seven flags start true, while logBlock and autoHide start false. A parse keeps the
     * default for any element it does not find.
     */
    protected boolean autoRead       = true;
    protected boolean spellChecking  = true;
    protected boolean visitors       = true;
    protected boolean sound          = true;
    protected boolean typing         = true;
    protected boolean emoticons      = true;
    protected boolean logBlock       = false;
    protected boolean autoHide       = false;
    protected boolean enter          = true;

    public String toXml()
    {
        // Writes nine sibling elements with no enclosing root, in an order unlike the key order
        // (sound before visitors, enter before emoticons). With the defaults the output begins
        // <autoread>true</autoread><spellchecker>true</spellchecker>.
        return "<" + KEY_NAMES[KEY_AUTOREAD    ] + ">" + autoRead        + "</" + KEY_NAMES[KEY_AUTOREAD    ] + ">"
             + "<" + KEY_NAMES[KEY_SPELLCHECKER] + ">" + spellChecking  + "</" + KEY_NAMES[KEY_SPELLCHECKER] + ">"
             + "<" + KEY_NAMES[KEY_SOUND       ] + ">" + sound           + "</" + KEY_NAMES[KEY_SOUND       ] + ">"
             + "<" + KEY_NAMES[KEY_VISITORS    ] + ">" + visitors        + "</" + KEY_NAMES[KEY_VISITORS    ] + ">"
             + "<" + KEY_NAMES[KEY_TYPING      ] + ">" + typing          + "</" + KEY_NAMES[KEY_TYPING      ] + ">"
             + "<" + KEY_NAMES[KEY_ENTER       ] + ">" + enter           + "</" + KEY_NAMES[KEY_ENTER       ] + ">"
             + "<" + KEY_NAMES[KEY_EMOTICONS   ] + ">" + emoticons       + "</" + KEY_NAMES[KEY_EMOTICONS   ] + ">"
             + "<" + KEY_NAMES[KEY_LOGBLOCK    ] + ">" + logBlock        + "</" + KEY_NAMES[KEY_LOGBLOCK    ] + ">"
             + "<" + KEY_NAMES[KEY_AUTOHIDE    ] + ">" + autoHide        + "</" + KEY_NAMES[KEY_AUTOHIDE    ] + ">";
    }
}
