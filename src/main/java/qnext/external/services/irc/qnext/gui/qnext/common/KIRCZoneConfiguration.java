/*
 * Holds the IRC settings for one zone: a property store plus sub-setting objects, two of which are
 * built on that store. loadFromDirectory works out the user subdirectory, moves an older file into
 * it, parses the XML configuration and passes its root element to each sub-setting. save collects
 * the same sub-settings into a new root element, writes it back to the remembered file and then
 * saves the servers. saveToDirectory points the session settings at the servers file.
 * initClientData supplies a client handle that switches user settings to per-client reading and
 * writing, so it must run before loading or saving for that to apply.
 */
package qnext.external.services.irc.qnext.gui.qnext.common;

import java.io.File;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.irc.qnext.IrcEventListener;
import qnext.external.services.irc.qnext.config2.IrcConfig;
import qnext.external.services.irc.qnext.core.properties.PropertyAccess;
import qnext.external.services.irc.qnext.core.properties.PropertyStore;
import qnext.external.services.irc.qnext.core.properties.ProtocolTypes;
import qnext.external.services.irc.qnext.core.session.SessionData;
import qnext.external.services.irc.qnext.config.IrcConfigWriter;
import qnext.external.services.irc.qnext.gui.qnext.settings.chat.channels.ChannelSettings;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreController;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.DccFileFiltersPage;
import qnext.external.services.irc.qnext.gui.qnext.settings.keys.KeyBindings;
import qnext.external.services.irc.qnext.gui.qnext.settings.layout.WindowLayout;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyState;
import qnext.external.services.irc.qnext.gui.qnext.settings.preferences.display.DisplaySettings;
import qnext.external.services.irc.qnext.gui.qnext.settings.preferences.notification.NotificationSettings;
import qnext.external.services.irc.qnext.gui.qnext.settings.preferences.users.UserSettings;
import qnext.external.services.irc.qnext.gui.qnext.serverconfig.ServerSettingsController;
import qnext.external.services.irc.qnext.identity.ClientHandle;
import qnext.external.services.lib.external.util.DesktopSupport;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.component.SkinnableComponent;
import qnext.external.services.lib.external.util.xml.XmlUtil;

public class KIRCZoneConfiguration extends BaseConfiguration implements SkinnableComponent {

    private final static boolean ALWAYS_ENABLED = true;
    public static final String PROPERTIES_NAME = "IRCProperties";
    private static final boolean DISABLED_FLAG = false;

    // property access
    private PropertyStore                          properties       = null;
    /**
     * Set by loadFromDirectory, even when the file does not yet exist, so a later save can create
     * it. While it is null, save writes nothing.
     */
    private File                                   configFile       = null;

    // save state: 0 = not yet saving, 1 = saving
    private int         loadState           = 0;

    // client data hold transient info about the client
    private ClientData  clientData          = null;

    // sub-settings
    private final ServerSettingsController         sessionSettings;
    private final DisplaySettings                  displaySettings;
    private final NotificationSettings             notificationSettings;
    private final KeyBindings                      keyBindings;
    private final WindowLayout                     windowLayout;
    
    // aliases file data
    private final ChannelSettings  channelSettings;
    private final NotifyState      serverSettings;
    private final IgnoreController commandSettings;
    private final UserSettings     userSettings;
    private final DccFileFiltersPage   pluginSettings;    
    
    protected ProtocolTypes.Type  getProtocolType()               { return ProtocolTypes.Type.DEFAULT; }
    
    public KIRCZoneConfiguration() {
        properties = new PropertyStore();
        // getProtocolType is a virtual call made during construction, so a subclass override runs
        // before the subclass's own fields are initialised and must not depend on them.
        properties.setProtocolType(getProtocolType());

        // Only the session and display settings receive the property store; the remaining
        // sub-settings are built without it.
        sessionSettings      = new ServerSettingsController(properties);
        displaySettings      = new DisplaySettings(properties);
        notificationSettings = new NotificationSettings();
        keyBindings          = new KeyBindings();
        windowLayout         = new WindowLayout();
        
        // aliases file data
        channelSettings    = new ChannelSettings();
        serverSettings     = new NotifyState();
        commandSettings    = new IgnoreController();
        userSettings       = new UserSettings();
        pluginSettings     = new DccFileFiltersPage();
    }

    // create a configuration sharing the settings of another KIRCZoneConfiguration object
    protected KIRCZoneConfiguration(KIRCZoneConfiguration other) {
        // Every sub-setting and the property store are the same instances as in other, so changes
        // through either object show in both. configFile and clientData are not copied and start
        // as null, and loadState starts at 0.
        properties           = other.properties;
        sessionSettings      = other.sessionSettings;
        displaySettings      = other.displaySettings;
        notificationSettings = other.notificationSettings;
        keyBindings          = other.keyBindings;
        windowLayout         = other.windowLayout;

        // aliases file data
        channelSettings      = other.channelSettings;
        serverSettings       = other.serverSettings;
        commandSettings      = other.commandSettings;
        userSettings         = other.userSettings;
        pluginSettings       = other.pluginSettings;        
    }

    /**
     * Clones a KIRCZoneConfiguration object, giving the clone its own copy
     * of the property store.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Only the property store is replaced below; every other field keeps whatever
        // super.clone() gave it, so the sub-setting objects stay shared with the original.
        KIRCZoneConfiguration kioc = (KIRCZoneConfiguration) super.clone();

        kioc.properties = (PropertyStore) this.properties.clone();

        return kioc;
    }

    /**
     * Tries to load the configuration from the specified directory.
     */
    public void loadFromDirectory(String directory) {

        try {
            String commandFile = IrcConfig.getInstance().getConfigFileName();
            // ensureUserDirectory also creates the subdirectory if it is missing, so the rename
            // and read below have a target.
            String localConfigDir = ensureUserDirectory(directory);
            
            // move an old "irc_aliases.xml" file into the user directory
            try
            {
                // configFile briefly names the old file here and is reassigned to the real
                // configuration file below.
                configFile = new File(directory, "irc_aliases.xml");
                if(configFile.exists() == true )
                    configFile.renameTo(new File(localConfigDir, commandFile));
            }
            catch(Exception e)
            {
                ErrorLogger.log(e, ErrorLogger.LogLevel.ERROR);
            }
            
            // attempt to load the configuration file
            configFile = new File(localConfigDir, commandFile);
            // The early return leaves configFile set, so the first save writes a new file at that
            // path.
            if (configFile.exists() == false) {
                // if the file does not exist then we are done.
                return;
            }
    
            // attempt to read in the file.
            String xmlString = FileUtils2.readFile(configFile, true);
            
            // attempt to get the DocumentElement
            Element documentElement = null;
            try
            {
                // A parse failure is swallowed without logging, and every sub-setting keeps its
                // current values.
                documentElement = XmlUtil.parse(xmlString).getDocumentElement();
            }
            catch(Exception e)
            {
                // if the document cannot be parsed nothing is read
                documentElement = null;
            }
    
            // Each sub-setting reads its own part from the same root element.
            if(null != documentElement)
            {
                // 
                // read in "Key bindings"
                //
                
                keyBindings.readFromElement(documentElement);
                
                //
                // read in "layout"
                //
                
                windowLayout.readFromElement(documentElement);
                
                //  
                // read in aliases data
                //  
                
                channelSettings.readFromElement(documentElement);
                serverSettings.load(documentElement);
                commandSettings.readFromElement(documentElement);
                // clientData exists only after initClientData, so user settings are read per
                // client only if that call came first.
                if (null != clientData)
                {
                    // read in user settings for a client
                    userSettings.readFromElement(documentElement, clientData.handle);
                }
                else
                {
                    userSettings.readFromElement(documentElement);
                }
                pluginSettings.readXml(documentElement);
            }
        }
        catch (Exception e) {
            // Any other failure, such as reading the file, is logged as a warning; sub-settings
            // already read before the failure keep the values they loaded.
            ErrorLogger.log(e, ErrorLogger.LogLevel.WARNING);
        }

    }

    public void saveToDirectory(String directory) {

        try {
            // Apart from moving an old servers file, nothing is written here; the servers file is
            // written later by save through saveServers.
            String localConfigDir = ensureUserDirectory(directory);
            
            String serverFile = IrcConfig.getInstance().getServersFileName();
            
            // move an old servers file into the user directory
            try
            {
                // An old servers file sitting directly in the base directory is moved into the
                // user subdirectory under the same name.
                File checkFile = new File(directory, serverFile);
                if(checkFile.exists() == true )
                    checkFile.renameTo(new File(localConfigDir, serverFile));
            }
            catch(Exception e)
            {
                ErrorLogger.log(e, ErrorLogger.LogLevel.ERROR);
            }
            
            // Without client data the handle passed is null.
            sessionSettings.initServers(new File(localConfigDir, serverFile), null != clientData ? clientData.handle : null);
        } catch (Exception e) {
            ErrorLogger.log(e, ErrorLogger.LogLevel.WARNING);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only these five sub-settings are switched; key bindings, layout, server, user and plugin
        // settings are not touched.
        sessionSettings.setEnabled(enabled);
        notificationSettings.setEnabled(enabled);
        channelSettings.setEnabled(enabled);
        commandSettings.setEnabled(enabled);
        displaySettings.setEnabled(enabled);
    }
    
    @Override
    public void applySkin(boolean newSkin, SkinNode skin) {
    }

    public void readFromElement(Element element) {
        // Only the property store goes through the element; the sub-settings are persisted through
        // the configuration file in save.
        properties.readFromElement(element);
    }

    public void writeToElement(Element element) {
        properties.writeToElement(element);
    }

    /**
     * The call sets loadState to 1 while it writes. Any call made while loadState is 1 returns
     * without writing, which stops nested saves started by the writes below.
     */
    public void save() {
        // on the first call switch into the saving state
        synchronized(this)
        {
            // The check and the set happen under one lock, so a concurrent call from another
            // thread also returns without writing, not only a nested one.
            if(loadState == 1)
            {
                // if we are already in the saving state, then
                // we can just skip writing (to avoid recursion)
                return;
            }
            loadState = 1;
        }
        
        // With no configFile, neither the configuration file nor the servers are written.
        try
        {
            // attempt to write out the configuration
            if(configFile != null)
            {
                // create the root element and document
                Element rootElement = IrcConfigWriter.createRoot();
                
                //  
                // write aliases data (broken up by category)
                //  
                
                channelSettings.writeToElement(rootElement);
                // Server settings use save and load rather than writeToElement and
                // readFromElement.
                serverSettings.save(rootElement);
                commandSettings.writeToElement(rootElement);
                if (null != clientData)
                {
                    userSettings.writeToElement(rootElement, clientData.handle);
                }
                else
                {
                    userSettings.writeToElement(rootElement);
                }
                // The write order differs from the read order in loadFromDirectory; each part goes
                // under the same root element.
                pluginSettings.writeXml(rootElement);

                //  
                // write out "Key bindings"
                //  
                
                keyBindings.writeToElement(rootElement);
                
                //  
                // write out "layout"
                //  
                
                windowLayout.writeToElement(rootElement);
                
                //  
                // actually write the file
                //  
                
                IrcConfigWriter.writeToFile(rootElement, configFile);
                
                // write out the sessions
                sessionSettings.saveServers();
            }
        }
        catch(Exception e)
        {
            ErrorLogger.log(e, ErrorLogger.LogLevel.ERROR);
        }
        finally
        {
            // the next save writes again
            synchronized(this)
            {
                // Resetting in finally means a failed write does not leave every later save
                // blocked.
                loadState = 0;
            }
        }
    }

    public void initClientData(String qnextDirectory, String scopedName, int qnextUID) {
        // Client data can be set only once per object, and a second call throws. Objects made by
        // the copy constructor or by clone start without client data.
        if (null != clientData)
        {
            throw new IllegalStateException("Qnext client data has been already set in KIRCZoneConfiguration!");
        }
        // A uid of 0 gives the default client handle; see ClientData.
        clientData = new ClientData(qnextUID);
        
        String qnextDir = properties.getProperty("qnextdir");
        // An existing qnextdir is kept, and qnextDirectory must not be empty because charAt(-1)
        // would throw. One trailing separator is removed, so "/home/u/qnext/" becomes
        // "/home/u/qnext".
        if (null == qnextDir || 0 == qnextDir.length())
        {
            // need to remove the trailing separator
            if (qnextDirectory.charAt(qnextDirectory.length() - 1) == DesktopSupport.separatorChar)
            {
                qnextDirectory = qnextDirectory.substring(0, qnextDirectory.length() - 1);
            }
            properties.setProperty("qnextdir", qnextDirectory);
        }

        String qnextUid = properties.getProperty("qnextuid");
        if (null == qnextUid || 0 == qnextUid.length())
        {
            // The uid is stored as decimal text, e.g. 42 becomes "42"; an existing non-empty value
            // is kept even if it differs.
            properties.setProperty("qnextuid", Integer.toString(qnextUID));
        }
        
        String qnextNick = properties.getProperty("qnextnick");
        if (null == qnextNick || 0 == qnextNick.length())
        {
            // only fill in the nick when it is empty
            properties.setProperty("qnextnick", scopedName);
        }
        String nick = properties.getProperty("nick");
        if (null == nick || 0 == nick.length())
        {
            // nick and name also fall back to scopedName only when they are missing or empty.
            properties.setProperty("nick", scopedName);
        }
        String name = properties.getProperty("name");
        if (null == name || 0 == name.length())
        {
            properties.setProperty("name", scopedName);
        }

    }
    
    public void setPluginMode(boolean isPlugin) {
        // Stored as the text "true" or "false".
        properties.setProperty("pluginmode", Boolean.toString(isPlugin));
    }
    
    public void setEventListener(IrcEventListener eventListener) {
        // Only the session and notification settings receive the listener.
        sessionSettings.setConnection(eventListener);
        notificationSettings.setConnection(eventListener);
    }
    
    public SessionData getSessionData() {
        return sessionSettings.getServers();
    }
    
    public PropertyAccess getProperties() {
        // Returns the live store, so changes made through it reach every configuration sharing
        // this store.
        return properties;
    }

    public void loadDefaults() {
        properties.loadDefaults();
    }

    public void applyDefaults() {
        properties.applyDefaults();
    }

    public String getHost() {
        return properties.getProperty("host");
    }
    
    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    public ServerSettingsController getSessionSettings() {
        return sessionSettings;
    }

    public DisplaySettings getDisplaySettings() {
        return displaySettings;
    }

    public ChannelSettings getChannelSettings() {
        return channelSettings;
    }

    public NotifyState getServerSettings() {
        return serverSettings;
    }

    public IgnoreController getCommandSettings() {
        return commandSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public DccFileFiltersPage getPluginSettings() {
        return pluginSettings;
    }
    
    public KeyBindings getKeyBindings() {
        return keyBindings;
    }
    
    public WindowLayout getWindowLayout() {
        return windowLayout;
    }

    private static String ensureUserDirectory(String directory) {
        // The path is the base directory, a separator and the configured user directory name, e.g.
        // "/cfg" and "user" give "/cfg/user" on a system whose separator is '/'.
        String localConfigDir  = directory + DesktopSupport.separatorChar + IrcConfig.getInstance().getUserDirName();
        File   directoryFile   = new File(localConfigDir);

        if (!directoryFile.exists())
        {
            // mkdirs also creates any missing parent directories.
            directoryFile.mkdirs();
        }
        
        return localConfigDir;
    }

    // the client handle is not serialized
    private static class ClientData {
        private final transient ClientHandle handle;

        /**
         * The int uid from initClientData is widened to long here; 0 selects the default handle
         * instead of building one from the number.
         */
        ClientData(long handle) {
            if (0 != handle)
            {
                this.handle = new ClientHandle(handle);
            }
            else
            {
                this.handle = ClientHandle.getDefault();
            }
        }
    }
}
