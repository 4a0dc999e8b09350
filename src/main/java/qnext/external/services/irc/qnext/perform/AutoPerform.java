/*
 * Sends configured command lines over a connection when it is established, but only while perform
 * settings are enabled. Entries targeted at "All" are sent first. After them come entries whose
 * target equals, ignoring case, the registry name found for the connection's server name.
 * setSettings must be called before any connection event arrives, and setServer before an enabled
 * one, since both fields are dereferenced without null checks.
 */
package qnext.external.services.irc.qnext.perform;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcEvent;
import qnext.external.services.irc.core.MessageSender;
import qnext.external.services.irc.core.module.IrcModule;
import qnext.external.services.irc.qnext.core.server.ServerRegistry;
import qnext.external.services.irc.qnext.core.server.ServerRegistry.ServerInfo;
import qnext.external.services.irc.qnext.gui.qnext.options.perform.PerformHandler;
import qnext.external.services.irc.qnext.gui.qnext.options.perform.PerformSettings;

public class AutoPerform
    extends IrcModule
    implements PerformHandler
{
    private ServerRegistry server;
    private PerformSettings settings;

    
    public AutoPerform(IrcContext context)
    {
        super(context);
    }

    
    @Override
    public void onMessage(IrcEvent event)
    {
        if(!(event instanceof IrcConnection))
        {
            return;
        }
        
        if(!settings.isEnabled())
        {
            return;
        }

        performAll((IrcConnection) event);

        String nick = event.getServerName();

        // Without a registry match serverName stays null, so only the "All" entries, already sent
        // above, reach this connection.
        ServerInfo server = this.server.getServer(nick);
        String serverName = null;

        if(server != null)
        {
            serverName = server.getName();
        }
        
        if(serverName != null)
        {
            for(int i = 0; i < settings.getEntries().length; i++)
            {
                // Each entry is guarded separately, so an exception from one entry is logged and
                // the remaining entries are still tried.
                try
                {
                    if(serverName.equalsIgnoreCase(settings.getEntries()[i].getTarget()))
                    {
                        String[] lines = settings.getEntries()[i].getCommands();
                        sendLines((IrcConnection) event, lines);
                    }
                }
                catch(Exception ex)
                {
                    ErrorLogger.log(ex, LogLevel.ERROR);
                }
            }
        }

    }

    
    private static final boolean debug = false;

    
    /**
     * Lines go to the connection's sender one by one in array order, so commands that depend on
     * earlier ones must be listed after them.
     */
    private static void sendLines(IrcConnection connection, String[] lines)
    {
        MessageSender sender = connection.getSender();

        for(int i = 0; i < lines.length; i++)
        {
            sender.sendString(lines[i]);
        }

    }

    
    private void performAll(IrcConnection connection)
    {
        for(int i = 0; i < settings.getEntries().length; i++)
        {
            try
            {
                // "All" is compared ignoring case, so a target of "all" or "ALL" also applies to
                // every connection.
                if("All".equalsIgnoreCase(settings.getEntries()[i].getTarget()))
                {
                    sendLines(connection, settings.getEntries()[i].getCommands());
                }
            }
            catch(Exception ex)
            {
                ErrorLogger.log(ex, LogLevel.ERROR);
            }
        }

    } // performAll

    
    public void setServer(ServerRegistry server)
    {
        this.server = server;
    }

    
    public void setSettings(PerformSettings settings)
    {
        this.settings = settings;
    }
}
