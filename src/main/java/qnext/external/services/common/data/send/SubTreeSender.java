/*
 * Abstract base of filters that send one sub tree: it keeps the sub tree's root Duid and the
 * downstream node and data handlers. Commands arrive through the SubTreeCallbacks object returned
 * by getCallbacks. That object passes filter commands to handleSend, plain commands to
 * handleReceive, and root Duids to handle. Subclasses implement the two abstract methods and read
 * the root and the handlers through the getters.
 */
package qnext.external.services.common.data.send;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.BaseCommandListener;
import qnext.external.services.common.data.interf.CommandListener;
import qnext.external.services.common.data.interf.FilterCommandListener;
import qnext.external.services.common.data.interf.FilterSource;
import qnext.external.services.common.data.interf.ListItemsListener;
import qnext.external.services.common.data.interf.SourceListener;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.framework.filter.StatefulFilter;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public abstract class SubTreeSender
    extends StatefulFilter
{

    //==========INSTANCE FIELDS----------------
    private Duid subTreeRootDuid = Duid.NONE;
    /**
     * Both handlers stay null until setListeners or their setters are called, and subclasses read
     * them through the getters.
     */
    private ListItemsListener nodeHandler;
    private SourceListener dataHandler;


    //==========ACCESSORS----------------
  /**Return the callbacks of this sender, created on first use
   */
    private SubTreeCallbacks callbacks;
    public BaseCommandListener getCallbacks()
    {
        if(null == callbacks)
        {
            callbacks = new SubTreeCallbacks();
        }
        return callbacks;
    }

    /**
     * A source that implements both interfaces becomes both handlers. One that implements neither
     * leaves both handlers as they were.
     */
    public void setListeners(final FilterSource underfoot)
    {
        if(underfoot instanceof ListItemsListener)
        {
            setNodeHandler((ListItemsListener)underfoot);
        }
        if(underfoot instanceof SourceListener)
        {
            setDataHandler((SourceListener)underfoot);
        }
    }

    public void setNodeHandler(final ListItemsListener toNodeHandler)
    {
        this.nodeHandler = toNodeHandler;
    }

    public void setDataHandler(final SourceListener toDataHandler)
    {
        this.dataHandler = toDataHandler;
    }

    public Duid getSubTreeRootDuid()    {        return subTreeRootDuid;    }
    public ListItemsListener getNodeHandler()    {        return nodeHandler;    }
    public SourceListener getDataHandler()    {        return dataHandler;    }


    //==========INSTANCE CLASSES----------------
    protected class SubTreeCallbacks
        implements
        FilterCommandListener,
        CommandListener,
        BaseCommandListener
    {

        /**
         * Filter commands go to the subclass's send side, while onCommand below goes to its
         * receive side.
         */
        public void onFilterCommand(final FilterMessage message)
        {
            handleSend(message);
        }

        public void onCommand(final FilterMessage sendMessage)
        {
            handleReceive(sendMessage);
        }

        //**Sets the root Duid of the sub tree
        public void handle(final Duid duid)
        {
            // The root is replaced only when the new Duid is NONE, the root is still NONE, or both
            // are equal. For example, with root A, handle(B) logs and keeps A; handle(NONE) resets
            // the root to NONE, after which handle(B) is accepted.
            if( false == Duid.NONE.equals(duid)
                && false == Duid.NONE.equals(subTreeRootDuid)
                && false == subTreeRootDuid.equals(duid))
            {
                DebugLog.logMessage("Error in "+getClass().getName()+
                    ":setSubTreeRootDuid: subTreeRootDuid"
                    + " is initialized already.");
            }
            else
            {
                subTreeRootDuid = duid;
            }
        }
    }//class SubTreeCallbacks

  //==========ABSTRACT METHODS----------------
    protected abstract void handleSend(final FilterMessage message);
    protected abstract void handleReceive(final FilterMessage initMessage);
}//class SubTreeSender
