/*
 * Describes IRC channel mode letters with text from message resources. One lazily created instance
 * sits behind the static describe methods.
 */
package qnext.external.services.irc.qnext.messages;

public class ChannelModeStrings extends ModeStrings {
    private static final String prefix = "IDS_IRCCLNT_CHANNEL_MODE_";
    private static ChannelModeStrings instance = null;

    public ChannelModeStrings(){
        super(prefix);
    }

    @Override
    protected void registerModes(){
        this.addMode('t');
        this.addMode('n');
        this.addMode('i');
        this.addMode('k');
        this.addMode('l');
        this.addMode('m');
        this.addMode('p');
        this.addMode('s');
        this.addMode('r');
        this.addMode('z');
        this.addMode('u');
        this.addMode('c');
        this.addMode('f');
        this.addMode('j');
        this.addMode('G');
        this.addMode('C');
        this.addMode('A');
        this.addMode('R');
        this.addMode('O');
        this.addMode('K');
        this.addMode('N');
        this.addMode('Q');
        this.addMode('T');
        this.addMode('V');
        this.addMode('S');
        this.addMode('M');
        this.addMode('L');
    }

    private static void ensureInstance(){
        if (instance == null){
            instance = new ChannelModeStrings();
        }        
    }

    public static String describeMode(char mode){
        ensureInstance();
        return instance.lookupDescription(mode);
    }

    /**
     * For "tx", 't' gets its own indented line if its id resolves to text. 'x' is not registered,
     * so it goes to the trailing unknown-mode line.
     */
    public static String describeModes(String mode){
        ensureInstance();
        return instance.buildDescription(mode);
    }
}
