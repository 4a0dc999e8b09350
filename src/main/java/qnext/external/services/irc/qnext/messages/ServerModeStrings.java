package qnext.external.services.irc.qnext.messages;

/**
 * Describes server mode characters. One lazily created instance backs the static methods.
 */
public class ServerModeStrings extends ModeStrings {
    private static final String prefix = "IDS_IRCCLNT_SERVER_MODE_";

    private static ServerModeStrings instance = null;

    private ServerModeStrings() {
        super(prefix);
    }

    @Override
    protected void registerModes(){
        this.addMode('i');
        this.addMode('x');
        this.addMode('o');
        this.addMode('a');
        this.addMode('z');
        this.addMode('s');
        this.addMode('w');
        this.addMode('h');
        this.addMode('d');
        this.addMode('r');
        this.addMode('t');
        this.addMode('g');
        this.addMode('p');
        this.addMode('v');
        this.addMode('q');
        this.addMode('O');
        this.addMode('A');
        this.addMode('N');
        this.addMode('C');
        this.addMode('B');
        this.addMode('S');
        this.addMode('V');
        this.addMode('W');
        this.addMode('T');
        this.addMode('G');
        this.addMode('H');
        this.addMode('R');
    }

    /**
     * Lookup if the given mode is supported for this purpose.
     * @return A message description or null if none.
     */
    public static String describeMode(char mode){
        ensureInstance();
        return instance.lookupDescription(mode);
    }

    /**
     * Describes each mode character of the given string on its own line;
     * characters without a description are listed together at the end.
     */
    public static String describeModes(String mode){
        ensureInstance();
        return instance.buildDescription(mode);
    }

    /**
     * The table holds only resource ids, so each description comes from whatever MessageResources
     * holds at lookup time.
     */
    private static void ensureInstance(){
        if (instance == null){
            instance = new ServerModeStrings();
        }        
    }

}
