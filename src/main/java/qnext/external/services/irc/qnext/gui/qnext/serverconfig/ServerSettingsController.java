/*
 * Copies IRC server and identity values between up to three settings panels and a shared property
 * store, in both directions. setEnabled and applySkin route each attached panel to its transfer
 * method: true writes the panel's values into the store, and false fills the panel from the store
 * or from a live connection, then applies the CONNECTION and IDENTITY options. The server registry
 * is built by initServers from a list bundled in the jar plus the user's servers file. It can be
 * swapped for a clone by backupServers and put back by restoreServers. initServers must run before
 * any panel is filled from settings, since that path dereferences the registry.
 */
package qnext.external.services.irc.qnext.gui.qnext.serverconfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.w3c.dom.Element;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcEvent;
import qnext.external.services.irc.qnext.IrcCommandSender;
import qnext.external.services.irc.qnext.core.properties.PropertyStore;
import qnext.external.services.irc.qnext.core.server.ServerRegistry;
import qnext.external.services.irc.qnext.core.server.ServerRegistry.ServerGroup;
import qnext.external.services.irc.qnext.core.server.ServerRegistry.ServerInfo;
import qnext.external.services.irc.qnext.config2.IrcConfig;
import qnext.external.services.irc.qnext.providers.ServersProvider;
import qnext.external.services.irc.qnext.gui.qnext.common.BaseConfiguration;
import qnext.external.services.irc.qnext.gui.qnext.view.panels.AdvancedPanel;
import qnext.external.services.irc.qnext.gui.qnext.view.panels.BasicPanel;
import qnext.external.services.irc.qnext.gui.qnext.view.panels.PersonalPanel;

public class ServerSettingsController extends BaseConfiguration {

    /**
     * Keys used here are "host", "password", "port", "autostart", "name", "email", "nick",
     * "alternatenick", "invisible" and "pluginmode"; values are strings, booleans stored via
     * Boolean.toString.
     */
    private final PropertyStore settings;
    
    /**
     * Null until initServers runs.
     */
    private ServerRegistry servers;
    /**
     * Holds the registry from before backupServers() and stays non-null until restoreServers()
     * hands it back.
     */
    private ServerRegistry backupServers;
    /**
     * Read by initServers and written by saveServers.
     */
    private File serversFile;
    
    private BasicPanel basicPanel;
    private PersonalPanel personalPanel;
    private AdvancedPanel advancedPanel;
    /**
     * When set, its event's host and identity take precedence over stored values whenever a panel
     * is filled.
     */
    private IrcCommandSender connection;

    private static final boolean debug = false;
    
    public ServerSettingsController(PropertyStore settings) {
        this.settings = settings;
    }

    /**
     * Transfers every attached panel; panels whose setter was never called are skipped.
     */
    @Override
    public void setEnabled(boolean active) {
        if (basicPanel != null) transferBasicPanel(active);
        if (personalPanel != null) transferPersonalPanel(active);
        if (advancedPanel != null) transferAdvancedPanel(active);
    }

    /**
     * Matches the panel by reference, so at most one panel is transferred and an unknown panel
     * does nothing.
     */
    @Override
    public void applySkin(boolean active, SkinNode panel) {
        if (basicPanel == panel) transferBasicPanel(active);
        else if (personalPanel == panel) transferPersonalPanel(active);
        else if (advancedPanel == panel) transferAdvancedPanel(active);
    }

    private void transferBasicPanel(boolean active) {
        if (active) {
            // To settings
            boolean autostart;
            // With no server selected, the stored host, password and port keep their previous
            // values.
            ServerInfo server = (ServerInfo) basicPanel.getServerCombo().getSelectedItem();
            if (server != null) {
                settings.set("host", server.getHost());
                settings.set("password",server.getPassword());
                settings.set("port", server.getPort());
            }
            if (isPluginMode()) {
                autostart = basicPanel.getAutostartCheckBox().isSelected();
                settings.set("autostart", Boolean.toString(autostart));
            }
        } else {
            // From settings
            ServerInfo server = null;

            // Both combos are emptied, but this method adds items only to the group combo.
            basicPanel.getGroupCombo().removeAllItems();
            basicPanel.getServerCombo().removeAllItems();
            // A live connection's host takes precedence over the stored one
            String host = settings.get("host");
            // The event host wins only when non-empty, e.g. stored "irc.a" with event host "irc.b"
            // gives "irc.b"; with "" the stored host is kept.
            if (connection != null && connection.getConnection().getEvent().getHost().length() > 0) {
                host = connection.getConnection().getEvent().getHost();
            }
            server = servers.findByHost(host);
            // Unknown hosts are registered as a custom server entry
            if (null == server && host != null && host.length() > 0) {
                // Built from the host twice, the default type, "Custom" and an empty string, and
                // registered before the groups are listed so its group appears in the group combo.
                server = servers.createServer(host, host, ServerRegistry.DEFAULT_TYPE, "Custom", "");
                servers.register(null, server);
            }

            Iterator groups = servers.groupIterator();
            while (groups.hasNext()) {
                ServerGroup group = (ServerGroup) groups.next();
                basicPanel.getGroupCombo().addItem(group.getName());
            }
            
            // A found server is selected, shown in the text fields and written back to the store
            // before CONNECTION is applied.
            if (null != server) {
                basicPanel.getGroupCombo().setSelectedItem(server.getGroupName());
                basicPanel.getServerCombo().setSelectedItem(server);
                basicPanel.getHostField().setText(server.getHost());
                basicPanel.getPortField().setText(server.getPort());
                basicPanel.getPasswordField().setText(server.getPassword());
                settings.set("host", server.getHost());
                settings.set("password",server.getPassword());
                settings.set("port", server.getPort());
                applyOption(PropertyStore.CONNECTION);
            } else {
                //Set the selected index to the first item in each combo
                if (basicPanel.getGroupCombo().getItemCount() > 0) {
                    basicPanel.getGroupCombo().setSelectedIndex(0);
                }
                // Can only succeed if something refills the server combo, since it was emptied
                // above.
                if (basicPanel.getServerCombo().getItemCount() > 0) {
                    basicPanel.getServerCombo().setSelectedIndex(0);
                }
            }

            if (isPluginMode()) {
                // Boolean.valueOf yields false for a missing key, so the box is then cleared.
                boolean autostart = Boolean.valueOf(settings.get("autostart"));
                basicPanel.getAutostartCheckBox().setSelected(autostart);
            }
        }
    }
    
    private void transferPersonalPanel(boolean active) {
        // These defaults stand in for the alternate nick and invisible flag when the live event is
        // not an IrcConnection.
        String name = "";
        String email = "";
        String nick = "";
        String alternatenick = "";
        boolean invisibile = false;
        
        if (active) {
            // To settings
            name = personalPanel.getNameField().getText();
            email = personalPanel.getEmailField().getText();
            nick = personalPanel.getNickField().getText();
            alternatenick = personalPanel.getAlternateNickField().getText();
            invisibile = personalPanel.getInvisibleCheckBox().isSelected();
            settings.set("name", name);
            settings.set("email", email);
            settings.set("nick", nick);
            settings.set("alternatenick", alternatenick);
            settings.set("invisible", Boolean.toString(invisibile));
        } else {
            // From settings
            if (connection != null) {
                // from the live connection
                IrcEvent event = connection.getConnection().getEvent();
                name = event.getName();
                nick = event.getNick();
                // Only an IrcConnection event carries an alternate nick and user modes; then the
                // fields are enabled, otherwise they are disabled and the alternate nick and
                // invisible flag are reset.
                if (event instanceof IrcConnection) {
                    alternatenick = ((IrcConnection) event).getAlternateNick();
                    // Invisible means the mode string contains "i": "iw" gives true and "w" gives
                    // false.
                    invisibile = (((IrcConnection) event).getUserModes().indexOf("i") != -1);
                    if (!personalPanel.getNameField().isEnabled()) {
                        personalPanel.getNameField().setEnabled(true);
                    }
                    if (!personalPanel.getEmailField().isEnabled()) {
                        personalPanel.getEmailField().setEnabled(true);
                    }
                    if (!personalPanel.getNickField().isEnabled()) {
                        personalPanel.getNickField().setEnabled(true);
                    }
                    if (!personalPanel.getAlternateNickField().isEnabled()) {
                        personalPanel.getAlternateNickField().setEnabled(true);
                    }
                    if (!personalPanel.getInvisibleCheckBox().isEnabled()) {
                        personalPanel.getInvisibleCheckBox().setEnabled(true);
                    }
                } else {
                    alternatenick = "";
                    invisibile = false;
                    if (personalPanel.getNameField().isEnabled()) {
                        personalPanel.getNameField().setEnabled(false);
                    }
                    if (personalPanel.getEmailField().isEnabled()) {
                        personalPanel.getEmailField().setEnabled(false);
                    }
                    if (personalPanel.getNickField().isEnabled()) {
                        personalPanel.getNickField().setEnabled(false);
                    }
                    if (personalPanel.getAlternateNickField().isEnabled()) {
                        personalPanel.getAlternateNickField().setEnabled(false);
                    }
                    if (personalPanel.getInvisibleCheckBox().isEnabled()) {
                        personalPanel.getInvisibleCheckBox().setEnabled(false);
                    }
                }
            } else {
                // from the settings
                name = settings.get("name");
                nick = settings.get("nick");
                alternatenick = settings.get("alternatenick");
                // A missing "invisible" key reads as false.
                invisibile = Boolean.valueOf(settings.get("invisible"));
            }
            personalPanel.getNameField().setText(name);
            personalPanel.getNickField().setText(nick);
            personalPanel.getAlternateNickField().setText(alternatenick);
            personalPanel.getInvisibleCheckBox().setSelected(invisibile);
            // Writing back the values taken from a live connection copies them into the store, so
            // later reads without a connection see them.
            settings.set("name", name);
            settings.set("nick", nick);
            settings.set("alternatenick", alternatenick);
            settings.set("invisible", Boolean.toString(invisibile));

            applyOption(PropertyStore.CONNECTION);
            applyOption(PropertyStore.IDENTITY);

            // Email always comes from the store, even with a live connection, and is read after
            // both options are applied.
            email = settings.get("email");
            personalPanel.getEmailField().setText(email);
        }
    }
    
    /**
     * Combines the server and identity transfers on one panel, without clearing combos, without
     * host, port or password fields, and without email.
     */
    private void transferAdvancedPanel(boolean active) {
        String host;
        String name = "";
        String nick = "";
        String alternatenick = "";
        boolean invisibile = false;
        
        if (active) {
            // To settings
            boolean autostart;
            // As in the basic panel, no selection leaves host, password and port unchanged.
            ServerInfo server = (ServerInfo) advancedPanel.getServerCombo().getSelectedItem();
            if (server != null) {
                settings.set("host", server.getHost());
                settings.set("password", server.getPassword());
                settings.set("port", server.getPort());
            }
            if (isPluginMode()) {
                autostart = advancedPanel.getAutostartCheckBox().isSelected();
                settings.set("autostart", Boolean.toString(autostart));
            }
            name = advancedPanel.getNameField().getText();
            nick = advancedPanel.getNickField().getText();
            alternatenick = advancedPanel.getAlternateNickField().getText();
            invisibile = advancedPanel.getInvisibleCheckBox().isSelected();
            settings.set("name", name);
            settings.set("nick", nick);
            settings.set("alternatenick", alternatenick);
            settings.set("invisible", Boolean.toString(invisibile));
        } else {
            // From settings
            ServerInfo server = null;
                    
            host = settings.get("host");
            if (connection != null && connection.getConnection().getEvent().getHost().length() > 0) {
                host = connection.getConnection().getEvent().getHost();
            }
            server = servers.findByHost(host);
            if (null == server && host != null && host.length() > 0) {
                server = servers.createServer(host, host, ServerRegistry.DEFAULT_TYPE, "Custom", "");
                servers.register(null, server);
                // Removing before adding leaves the group name in the combo exactly once, at the
                // end.
                advancedPanel.getGroupCombo().removeItem(server.getGroupName());
                advancedPanel.getGroupCombo().addItem(server.getGroupName());
            }
            if (null != server) {
                advancedPanel.getGroupCombo().setSelectedItem(server.getGroupName());
                advancedPanel.getServerCombo().setSelectedItem(server);

                settings.set("host", server.getHost());
                settings.set("password", server.getPassword());
                settings.set("port", server.getPort());
                applyOption(PropertyStore.CONNECTION);
            } else {
                // Unlike the basic panel, only the group combo falls back to its first item.
                if (advancedPanel.getGroupCombo().getItemCount() > 0) {
                    advancedPanel.getGroupCombo().setSelectedIndex(0);
                }
            }
            if (isPluginMode()) {
                boolean autostart = Boolean.valueOf(settings.get("autostart"));
                advancedPanel.getAutostartCheckBox().setSelected(autostart);
            }
            if (connection != null) {
                // from the live connection
                IrcEvent event = connection.getConnection().getEvent();
                name = event.getName();
                nick = event.getNick();
                if (event instanceof IrcConnection) {
                    alternatenick = ((IrcConnection) event).getAlternateNick();
                    // Reads the flag directly rather than searching the user modes.
                    invisibile = ((IrcConnection) event).isInvisible();
                    if (!advancedPanel.getNameField().isEnabled()) {
                        advancedPanel.getNameField().setEnabled(true);
                    }
                    if (!advancedPanel.getNickField().isEnabled()) {
                        advancedPanel.getNickField().setEnabled(true);
                    }
                    if (!advancedPanel.getAlternateNickField().isEnabled()) {
                        advancedPanel.getAlternateNickField().setEnabled(true);
                    }
                    if (!advancedPanel.getInvisibleCheckBox().isEnabled()) {
                        advancedPanel.getInvisibleCheckBox().setEnabled(true);
                    }
                } else {
                    alternatenick = "";
                    invisibile = false;
                    if (advancedPanel.getNameField().isEnabled()) {
                        advancedPanel.getNameField().setEnabled(false);
                    }
                    if (advancedPanel.getNickField().isEnabled()) {
                        advancedPanel.getNickField().setEnabled(false);
                    }
                    if (advancedPanel.getAlternateNickField().isEnabled()) {
                        advancedPanel.getAlternateNickField().setEnabled(false);
                    }
                    if (advancedPanel.getInvisibleCheckBox().isEnabled()) {
                        advancedPanel.getInvisibleCheckBox().setEnabled(false);
                    }
                }
            } else {
                // from the settings
                name = settings.get("name");
                nick = settings.get("nick");
                alternatenick = settings.get("alternatenick");
                invisibile = Boolean.valueOf(settings.get("invisible"));
            }
            advancedPanel.getNameField().setText(name);
            advancedPanel.getNickField().setText(nick);
            advancedPanel.getAlternateNickField().setText(alternatenick);
            advancedPanel.getInvisibleCheckBox().setSelected(invisibile);
            settings.set("name", name);
            settings.set("nick", nick);
            settings.set("alternatenick", alternatenick);
            settings.set("invisible", Boolean.toString(invisibile));
            // When a server was found, CONNECTION has already been applied above, so it is applied
            // a second time here.
            applyOption(PropertyStore.CONNECTION);
            applyOption(PropertyStore.IDENTITY);
        }
    }

    /**
     * The element is ignored; server data persists through saveServers and the servers file.
     */
    public void loadFromXml(Element options) {
        // Do nothing
    }
    
    public void saveToXml(Element parent) {
        // Do nothing
    }

    /**
     * Replaces any current registry and leaves backupServers untouched; either stream passed to
     * load may be null when its source cannot be opened.
     */
    public void initServers(File serversFile, ServersProvider serversProvider) {
            this.serversFile = serversFile;
            servers = new ServerRegistry(serversProvider);
            servers.load(openDefaultServersXml(), openServersFile(serversFile));
    }

    /** A server added or changed on the server page: chosen in its combos and kept in the user's list. */
    public void showServer(ServerInfo server) {
        // Needs the basic panel attached; the selection is then persisted through saveServers.
        basicPanel.getGroupCombo().setSelectedItem(server.getGroupName());
        basicPanel.getServerCombo().setSelectedItem(server);
        saveServers();
    }

    /**
     * When initServers has not run, this logs a warning instead of failing.
     */
    public void saveServers() {
        if(servers != null && serversFile != null) {
            servers.save(serversFile);
        } else {
            ErrorLogger.warn("Somehow serversProvider or serversFile is NULL!");
        }
    }
    
    /**
     * Editing continues on a clone while the old registry is kept, so restoreServers can undo by
     * swapping it back; if cloning throws, the error is logged and both fields refer to the same
     * registry.
     */
    public void backupServers() {
        try {
            backupServers = servers;
            servers = (ServerRegistry) servers.clone();            
        } catch (CloneNotSupportedException ex) {
            ErrorLogger.log(ex, ErrorLogger.LogLevel.ERROR);
        }
    }
    
    /**
     * Does nothing without a backup, and clears the backup so a second call is a no-op.
     */
    public void restoreServers() {
        if (backupServers != null) {
            servers = backupServers;
            backupServers = null;
        }
    }

    public void setBasicPanel(BasicPanel panel) {
        basicPanel = panel;
    }

    public void setPersonalPanel(PersonalPanel panel) {
        personalPanel = panel;
    }

    public void setAdvancedPanel(AdvancedPanel panel) {
        advancedPanel = panel;
    }

    public void setConnection(IrcCommandSender connection) {
        this.connection = connection;
    }

    public IrcCommandSender getConnection() {
        return connection;
    }

    public ServerRegistry getServers() {
        return servers;
    }
    
    /**
     * A missing "pluginmode" key reads as false, so the autostart box is then neither read nor
     * set.
     */
    public boolean isPluginMode() {
        return Boolean.valueOf(settings.get("pluginmode"));
    }
    
    public boolean isOptionSet(PropertyStore.Option option) {
        return settings.isSet(option);
    }
    
    public void applyOption(PropertyStore.Option option) {
        settings.apply(option);
    }
    
    /**
     * Both the jar path and the entry path come from IrcConfig; on success the jar is left open
     * because the returned stream reads from it.
     */
    private static InputStream openDefaultServersXml() {
        JarFile ircJar;
        InputStream serversStream = null;
        try {
            ircJar = new JarFile(IrcConfig.getInstance().getJarPath());
            JarEntry serversXml = ircJar.getJarEntry(IrcConfig.getInstance().getServersPath());
            if (serversXml == null) {
                ircJar.close();
                // Thrown so the catch below treats a missing entry like an unreadable jar.
                throw new FileNotFoundException(IrcConfig.getInstance().getServersPath());
            }
            serversStream = ircJar.getInputStream(serversXml);
        } catch (IOException ex) {
            serversStream = null;
            // Any IOException, including the one thrown above, yields null and a warning instead
            // of propagating.
            ErrorLogger.log("irc_servers.xml not found or opened in irc.jar",ErrorLogger.LogLevel.WARNING, true);
        }
        return serversStream;
    }
    
    private static InputStream openServersFile(File serversFile) {
        InputStream serversStream = null;
        try {
            // The caller closes nothing here; ownership of the stream passes to
            // ServerRegistry.load.
            serversStream = new FileInputStream(serversFile);
        } catch (FileNotFoundException fnfe) {
            // A missing servers file yields a null stream.
        }
        return serversStream;
    }

    
 
}
