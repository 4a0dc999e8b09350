/*
 * Data filter that owns a ReceiveNotificatorManager helper and exposes it as a NodeListener. Its
 * packet listener takes the DuidVersionPair out of each packet and hands it to helper.onPacketId.
 * When the state machine reaches start, it finds the ClientRegistry in the environment and gives
 * it to the helper as tree manager. Subclasses report through notifyStatus, which turns a boolean
 * into a mode for the VersionListener, and through forwardData, which passes a new pair to the
 * PairListener. Both listeners must be set before these calls.
 */
package qnext.external.services.common.data.presenter;

import qnext.external.services.common.data.DataFilterBase;
import qnext.external.services.common.data.DuidVersionPair;
import qnext.external.services.common.data.interf.ModeConstants;
import qnext.external.services.common.data.interf.NodeListener;
import qnext.external.services.common.data.interf.PacketEventListener;
import qnext.external.services.common.data.interf.PairListener;
import qnext.external.services.common.data.interf.VersionListener;
import qnext.external.services.common.data.packet.DuidVersionPacket;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.lib.framework.filter.EnvironmentInterface;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;

public class SessionManager extends DataFilterBase implements ModeConstants
{
	private ReceiveNotificatorManager helper;
	private PacketEventListener packetListener;
	private VersionListener commandListener;
	private PairListener dataListener;

	public SessionManager()
    {
		super();
		// The helper is built with a reference back to this manager, before any listener is set.
		helper = new ReceiveNotificatorManager(this);
		packetListener = new PacketEventListener() {
			public void onPacket(DuidVersionPacket rp)
			{
				// Only the DuidVersionPair inside the packet reaches the helper.
				DuidVersionPair arg = rp.getDuidVersion();
				helper.onPacketId(arg);
			}
		};
    }

	public ReceiveNotificatorManager getHelper() {
		return helper;
	}

	public PacketEventListener getPacketListener() {
		return packetListener;
	}

	public NodeListener getHelperInterface()
	{
		return getHelper();
	}

	public void setCommandListener(VersionListener commandListener) 
	{
		this.commandListener = commandListener;
	}

	public void setDataListener(PairListener dataListener) 
	{
		this.dataListener = dataListener;
	}

	protected void notifyStatus(DuidVersionPair arg, boolean ex)
	{
		// For example, ex true sends MODE_1 (1) and ex false sends MODE_2 (2); MODE_0 is never
		// sent from here.
		byte mode = ex ? MODE_1 : MODE_2;
		commandListener.onVersion(mode, arg);
	}

	protected void forwardData(TypeDataPair arg)
	{
		// The listener receives a new TypeDataPair built from arg, not arg itself.
		TypeDataPair cloned = new TypeDataPair(arg);
		dataListener.onPair(cloned);
	}
    
	/**
	 * A ClientRegistry built with null exists only to supply the Class used as the lookup key.
	 */
	private static final Class filterClass = new ClientRegistry(null).getClass();

	protected class InitStateMachine extends FilterStateMachine
    {
    	public InitStateMachine(FilterContext ctx) 
    	{
			super(ctx);
		}

		@Override
		public FilterState getStartStatus() 
		{
			EnvironmentInterface ctx = SessionManager.this.getEnvironment();
			ClientRegistry nodes = (ClientRegistry) ctx.findByClass(filterClass);
			// The registry is attached at start rather than at init, so before start the helper
			// has no tree manager from here.
			helper.setTreeManager(nodes);
			return super.getStartStatus();
		}
    }
    
	@Override
	protected StateMachine createMachine() 
	{
		return new InitStateMachine(this);
	}
}
