package qnext.external.services.irc.qnext.notify;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcEvent;
import qnext.external.services.irc.core.MessageSender;
import qnext.external.services.irc.core.ReflectionUtil;
import qnext.external.services.irc.core.ReplyServerListener;
import qnext.external.services.irc.core.module.IrcModule;
import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.irc.qnext.text.IrcTextEscaper;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyHandler;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyListener;
import qnext.external.services.irc.qnext.gui.qnext.client.notifylist.NotifyListDialog;

public class NotifyManager
    extends IrcModule
    implements NotifyHandler, ReplyServerListener, NotifyListDialog.NotifyItemListener
{

    public static interface TooltipNode
        extends TreeNode
    {

        public abstract String getTooltip();

    }

    public static class OnlineNode
        extends DefaultMutableTreeNode
    {

        OnlineNode()
        {
            super("Online", true);
        }
    }

    public static class OfflineNode
        extends DefaultMutableTreeNode
    {

        OfflineNode()
        {
            super("Offline", true);
        }
    }

    public static class NickNode
        extends DefaultMutableTreeNode
    {
        final IrcConnection connection;

        NickNode(qnext.external.services.irc.core.IrcConnection connection)
        {
            super(connection.getServerName(), true);
            this.connection = connection;
        }
    }

    public static class NotifyNode
        extends DefaultMutableTreeNode
        implements TooltipNode
    {

        private static String formatElapsed(long seconds)
        {
            return IrcTextEscaper.formatDuration(seconds);
        }

        private final NotifyEntry entry;

        NotifyNode(NotifyEntry notifyEntry)
        {
            entry = notifyEntry;
            setAllowsChildren(false);

            String info = notifyEntry.getInfo();
            if(info != null && info.length() != 0)
            {
                setUserObject(notifyEntry.getNick() + " (" + info + ')');
            }
            else
            {
                setUserObject(notifyEntry.getNick());
            }
        }

        public String getTooltip()
        {
            if(entry.isOnline())
            {

                return entry.getHostmask() + " Time online " + formatElapsed(entry.getOnlineSeconds());

            }
            return null;
        }
    }

    private static class NickComparator
        implements Comparator
    {
        public int compare(Object a, Object b)
        {
            NickNode nodeA = (NickNode) a;
            NickNode nodeB = (NickNode) b;

            IrcConnection connectA = nodeA.connection;
            IrcConnection connectB = nodeB.connection;

            return connectA.getServerName().compareToIgnoreCase(connectB.getServerName());
        }
    }

    // instance variables :

    private final Timer timer;

    private final NotifyList notifyList = new NotifyList();

    private String isonCommand;

    private final Map nodes;

    private DefaultTreeModel treeModel;

    private DefaultMutableTreeNode onlineNode;

    private DefaultMutableTreeNode offlineNode;

    private NotifyListDialog listener;

    // constants :
    private static final String ISON_COMMAND = "ISON";

    private static final long POLL_INTERVAL_MS = 1000L * 60;

    public NotifyManager(IrcContext context)
    {
        super(context);

        timer = new Timer();

        nodes = new Hashtable();
    }

    @Override
    public synchronized void start()
    {
        super.start();

        SkinThreads.runInGui(new Runnable()
        {
            public void run()
            {
                DefaultMutableTreeNode root = new DefaultMutableTreeNode("ROOT");

                onlineNode = new OnlineNode();
                offlineNode = new OfflineNode();

                treeModel = new DefaultTreeModel(root);

                treeModel.insertNodeInto(onlineNode, root, 0);
                treeModel.insertNodeInto(offlineNode, root, 1);

                if(listener != null)
                {
                    listener.setTreeModel(treeModel);
                    listener.addNotifyItemListener(NotifyManager.this);

                }
            }
        });

        TimerTask task = new TimerTask()
        {
            public void run()
            {
                pollNotify();
            }
        };

        timer.schedule(task, new Date(), POLL_INTERVAL_MS);

    }

    @Override
    public synchronized void stop()
    {
        if(timer != null)
        {
            timer.cancel();
        }

        SkinThreads.runInGui(new Runnable()
        {
            public void run()
            {
                treeModel.removeNodeFromParent(onlineNode);

                treeModel.removeNodeFromParent(offlineNode);

                treeModel = null;

                if(listener != null)
                {
                    listener.removeNotifyItemListener(NotifyManager.this);

                    listener = null;
                }
            }
        });

        nodes.clear();

        notifyList.clear();

        super.stop();

    }

    public synchronized void setListener(final NotifyListDialog listener)
    {
        SkinThreads.runInGui(new Runnable()
            {

                public void run()
                {
                    NotifyManager.this.listener = listener;
                }
            });
    }

    /** link to a network */
    @Override
    public synchronized void onMessage(IrcEvent event)
    {
        if(!(event instanceof IrcConnection))
        {
            return;
        }

        final NickNode node = new NickNode((IrcConnection) event);

        nodes.put((IrcConnection) event, node);

        ((IrcConnection) event).addReplyListener(this);

        sendIsonIfNeeded((IrcConnection) event);

        SkinThreads.runInGui(new Runnable()
            {
                public void run()
                {
                    List children = Collections.list(onlineNode.children());
                    Comparator comparator = new NickComparator();

                    int index = Collections.binarySearch(children, node, comparator);

                    if(index < 0)
                    {
                        index = -index - 1;
                    }

                    treeModel.insertNodeInto(node, onlineNode, index);
                }
            });

        if(notifyList.isEnabled() && notifyList.isShowListOnConnect())
        {
            SkinThreads.runInGui(new Runnable()
            {
                public void run()
                {

                    if(listener != null)
                    {
                        listener.showDialog();
                    }
                }
            });
        }
    }

    /** lost an established network */
    @Override
    public synchronized void onSignOff(IrcEvent event)
    {
        if(!(event instanceof IrcConnection))
        {
            return;
        }

        ((IrcConnection) event).removeReplyListener(this);

        Iterator iterator = notifyList.signOffCandidates();

        while(iterator.hasNext())
        {
            NotifyEntry entry = (NotifyEntry) iterator.next();

            if(entry != null && entry.matchesServer(event.getServerName()))
            {

                entry.getSignOffText();
            }
        }

        final NickNode node = (NickNode) nodes.remove(event);

        if(node != null)
        {
            SkinThreads.runInGui(new Runnable()
                {
                    public void run()
                    {
                        NotifyManager.this.treeModel.removeNodeFromParent(node);
                    }
                });
        }

        rebuildTree();

    }

    /** polls all networks at once */
    public synchronized void onItemChanged()
    {
        pollNotify();
    }

    public synchronized void settingsChanged(NotifyListener listener)
    {
        notifyList.load(listener);

        StringBuffer b = new StringBuffer(ISON_COMMAND);

        Iterator i = notifyList.iterator();

        while(i.hasNext())
        {
            NotifyEntry entry = (NotifyEntry) i.next();
            b.append(' ');
            b.append(entry.getNick());
        }

        isonCommand = b.toString();
    }

    /** handles the ISON (303) and USERHOST (302) replies */
    public synchronized Boolean replyReceived(String id, String commandType, String[] args, IrcConnection conn)
    {
        if("303".equals(commandType) && nodes.containsKey(conn))
        {
            // nicks in the reply are online, listed ones missing from it have signed off

            conn.getSender().setIsonPending(false);

            String server = conn.getServerName();

            String response = args[1];

            Set answer = new HashSet();

            if(response != null && response.length() > 0)
            {

                String[] alts = response.split("\\s+");

                for(int i = 0; i < alts.length; i++)
                {
                    NotifyEntry entry = notifyList.find(alts[i]);

                    if(entry != null && !entry.isOnline())
                    {
                        entry.signOn(server);

                        conn.getSender().setUserhostPending(true);

                        conn.execute("USERHOST " + entry.getNick());

                    }
                    if(entry != null)
                    {
                        answer.add(entry);
                    }
                }
            }

            notifyList.updateCurrent(answer);

            final Iterator iterator = notifyList.signOffCandidates();

            while(iterator.hasNext())
            {
                NotifyEntry entry = (NotifyEntry) iterator.next();

                if(entry != null && entry.matchesServer(server) && notifyList.isListed(entry.getNick()))
                {

                    String report = entry.formatSignOff(notifyList.isShowHostmask(), notifyList.isShowTime());

                    if(notifyList.isEnabled())
                    {

                        conn.printMessage("\u0002\u0003" + '4' + report);
                        if(notifyList.isReportToStatus())
                        {

                            reportToStatus(report);

                        }
                        if(entry.isIgnored())
                        {
                            notifyOnline();
                        }

                    }
                }
            }

            notifyList.storePrevious(answer);

            rebuildTree();
        }
        else if("302".equals(commandType))
        {
            conn.getSender().setUserhostPending(false);

            String response = args[1];

            if(response.indexOf('=') < 0)
            {
                return Boolean.FALSE;
            }

            String nick = response.substring(0, response.indexOf('='));

            NotifyEntry entry = notifyList.find(nick);

            if(entry != null)
            {

                entry.setHostmask(response.substring(response.indexOf('@') + 1));

                if(notifyList.isEnabled())
                {

                    String report = entry.formatSignOn(notifyList.isShowHostmask(), notifyList.isShowTime());

                    conn.printMessage("\u0002\u0003" + '4' + report);

                    if(entry.isServiceBot())
                    {
                        conn.execute("WHOIS " + entry.getNick());
                    }
                    if(notifyList.isReportToStatus())
                    {
                        reportToStatus(report);

                    }

                    if(entry.isBlocked())
                    {
                        notifyOffline();
                    }

                }

            }
        }

        return Boolean.FALSE;
    }

    private synchronized void pollNotify()
    {
        if(notifyList.isEmpty())
        {
            notifyList.clear();

            rebuildTree();

            return;
        }

        Iterator iter = nodes.keySet().iterator();

        while(iter.hasNext())
        {
            NickNode node = (NickNode) nodes.get(iter.next());

            sendIson(node.connection, isonCommand);
        }
    }

    private void sendIsonIfNeeded(qnext.external.services.irc.core.IrcConnection connection)
    {
        if(notifyList.isEmpty())
        {
            return;
        }

        sendIson(connection, isonCommand);
    }

    private void sendIson(qnext.external.services.irc.core.IrcConnection connection, String s)
    {
        if(ReflectionUtil.isIrcThread())
        {
            executeISONprivate(connection, s);
        }
        else
        {
            ReflectionUtil.invokeLater(this, "executeISONprivate", new Object[]{connection, s});
        }
    }

    public static void executeISONprivate(IrcConnection connection, String string)
    {
        if(false == connection.isConnected())
        {
            return;
        }

        connection.getSender().setIsonPending(true);

        connection.execute(string);

    }

    private void reportToStatus(String text)
    {
        try
        {
            if(application.getActiveWindow() != null && application.getActiveWindow().getOutput() instanceof MessageSender == false)
            {
                application.getActiveWindow().getOutput().report("\u0002\u0003" + '4' + text);
            }
        }
        catch(NullPointerException e)
        {
            ErrorLogger.log(e, LogLevel.WARNING);
        }
        catch(Exception e)
        {
            ErrorLogger.log(e, LogLevel.ERROR);
        }
    }

    private void notifyOffline()
    {
        services.getEventNotifier().fire("Irc.NotifyOffline");
    }

    private void notifyOnline()
    {
        services.getEventNotifier().fire("Irc.NotifyOffline");
    }

    private void rebuildTree()
    {
        SkinThreads.runInGui(new Runnable()
            {
                public void run()
                {
                    if(listener == null)
                    {
                        return;
                    }

                    //clear all nodes
                    offlineNode.removeAllChildren();
                    for(int index = 0; index < onlineNode.getChildCount(); index++)
                    {
                        ((DefaultMutableTreeNode) onlineNode.getChildAt(index)).removeAllChildren();
                    }

                    //populate the tree :
                    Iterator iterator = notifyList.iterator();

                    while(iterator.hasNext())
                    {
                        NotifyEntry entry = (NotifyEntry) iterator.next();

                        NotifyNode node = new NotifyNode(entry);
                        if(entry.isOnline())
                        {
                            String serverHostname = entry.getServer();
                            NickNode nickNode = findNickNode(serverHostname);
                            if(nickNode != null)
                            {
                                nickNode.add(node);
                            }
                            else
                            {
                                offlineNode.add(node);
                            }
                        }
                        else //offline
                        {
                            offlineNode.add(node);
                        }
                    }

                    //reload tree model
                    treeModel.reload();
                    listener.expandAllRows();
                }
            });
    }

    private NickNode findNickNode(String serverHostname)
    {
        Iterator iterator = nodes.keySet().iterator();
        
        while(iterator.hasNext())
        {
            NickNode nickNode = (NickNode)nodes.get(iterator.next());
            if(serverHostname.equals(nickNode.connection.getServerName()))
            {
                return nickNode;
            }
        }
        return null; //not found
    }
    
}
