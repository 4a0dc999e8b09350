package qnext.external.services.common.data.send;

import qnext.external.services.common.data.DataFilterBase;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidVersionPair;
import qnext.external.services.common.data.interf.ModeConstants;
import qnext.external.services.common.data.interf.NodeListener;
import qnext.external.services.common.data.interf.PacketEventListener;
import qnext.external.services.common.data.interf.PacketIdListener;
import qnext.external.services.common.data.interf.PairListener;
import qnext.external.services.common.data.interf.VersionListener;
import qnext.external.services.common.data.packet.DuidVersionPacket;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.FilterStateMachine;

/**
 * Filter that feeds version and data events into its VersionTracker and passes nodes on to the
 * handler. Each listener and forward method drops its event unless the filter machine reports the
 * STARTED state.
 */
public class SendController
    extends DataFilterBase
    implements
    PacketIdListener,
    ModeConstants
{

  //==========INSTANCE FIELDS
  private final VersionTracker sender = new VersionTracker();

  
  //==========STATIC FIELDS
  
  private static final Class generatorClass
      = new SendTask(null).getClass();
    
  
  //==========PACKET LISTENER
  
  protected VersionListener packetListener = new VersionListener()
  {
    public void onVersion(final byte packetType, final DuidVersionPair pair)
    {
      if (FilterState.STARTED != getMachine().getCurrentState())
      {
        return;
      }
      // Type 1 sets the node version with true and type 2 with false. Any other type only prints a
      // stack trace, and the pair is otherwise ignored.
      switch(packetType)
      {
        case 1:
          getSender().setNodeVersion(pair, true);
          break;
        case 2:
          getSender().setNodeVersion(pair, false);
        break;
        default:
          try
          {
            throw new IllegalStateException("Illegal packet type");
          } catch(Exception ex)
          {
            ex.printStackTrace();
          }
      }
    }//onVersion
  };
  

  //==========ACCESSORS
  public VersionTracker getSender()
  {
    return sender;
  }
  
  
  //-----DATA-----------------
  
    //-----Subscriptions-----------------
  private PairListener dataListener = new PairListener() {
      public void onPair(final TypeDataPair pair)
      {
        if (FilterState.STARTED != getMachine().getCurrentState())
        {
            return;
        }
        getSender().addNode(pair);
      }
  };
  public PairListener getDataListener()
  {
    return dataListener;
  }
  
  
 //-----NODE HANDLER

    private NodeListener handler;
    public void setHandler(final NodeListener handler)
    {
        this.handler = handler;
    }
    private NodeListener getHandler()
    {
        return handler;
    }

 //-----PACKET LISTENER

    public VersionListener getPacketListener()
    {
        return packetListener;
    }

    
  //-----PACKET EVENT LISTENER
    
    protected PacketEventListener consumer;
    public void setConsumer(PacketEventListener consumer)
    {
      this.consumer = consumer;
    }
  

  //==========IMPLEMENT PacketIdListener
  
  public void onPacketId(final DuidVersionPair pair) {
      try {
        if (FilterState.STARTED != getMachine().getCurrentState())
        {
            return;
        }
        //--Send a copy of the pair
        DuidVersionPair breadCopy = (DuidVersionPair)pair.clone();
        DuidVersionPacket packet = new DuidVersionPacket(breadCopy);
        // setConsumer must have been called before packet ids arrive in the STARTED state.
        consumer.onPacket(packet);
      } catch(CloneNotSupportedException ex)
      {
        // If the pair cannot be cloned, no packet is sent.
        ex.printStackTrace();
      }

  }

  //---------------------------------
  public void forwardNodes(DataTreeNode[] nodes) {
    //Pass to handler
      if (FilterState.STARTED != getMachine().getCurrentState())
      {
          return;
      }

      // setHandler must have been called before nodes are forwarded in the STARTED state.
      getHandler().onNodesAdded(nodes);
  }

  //---------------------------------
  public void forwardDataNodes(Duid[] duids) {
      //Pass to handler
      if (FilterState.STARTED != getMachine().getCurrentState())
      {
          return;
      }

      getHandler().onKindsChanged(duids);
  }


  //==========FILTER BASE PROVIDER OF MACHINE

  /**Return a state machine for the filter states
   */
  @Override
  protected StateMachine createMachine()
  {
    return new FilterStateMachine(this)
    {
        @Override
        public FilterState getStartStatus()
        {
            // The SendTask class is the key under which the environment holds the task. Entering
            // DO binds the tracker to that task, and leaving through getStopStatus removes the same
            // completion listener. Both lookups must therefore return the same task.
            SendTask sendTask
                = (SendTask)SendController.this.getEnvironment().findByClass(generatorClass);
            sendTask.addListener(sender.sendCompleteListener);
            sender.setVersionListener(SendController.this);
            sender.setSendTask(sendTask);
            sender.setSender(SendController.this);

            return super.getStartStatus();
        }

        @Override
        public FilterState getStopStatus()        
        {
            SendTask sendTask
                = (SendTask)SendController.this.getEnvironment().findByClass(generatorClass);
            sendTask.removeListener(
                sender.sendCompleteListener);
            return super.getStopStatus();
        }
    };
  }

  
  //==========IMPLEMENT Destroyable
  /**Set once destroy has started so that later calls return early.
   */
  private int destroyState = 0;
  @Override
  public void destroy()
  {
      // The first call sets the mark and tears down the base filter and then the tracker. A call
      // that finds the mark already set returns at once.
      if(destroyState == 0)
      {
          synchronized (this)
          {
              if(destroyState != 0)
                return;
              destroyState = 1;
          }
      }
      else if(destroyState == 1)
      {
          return;
      }
      super.destroy();
      getSender().destroy();
  }
    
}//class SendController
