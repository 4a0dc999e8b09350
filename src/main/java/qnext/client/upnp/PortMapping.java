package qnext.client.upnp;

/**
 * <b>PortMapping</b> is a trivial class used to hold the port/protocol
 * for lists.
 * 
 */
public final class PortMapping {
	private int port;
	private boolean tcp;
	
	/**
	 * There is no equals override, so owned-port lists match entries by identity or by port and
	 * protocol.
	 */
	protected PortMapping(int port, boolean tcp) {
		this.port=port;
		this.tcp=tcp;
	}
		
	public String toString() {
		return port+" ("+(tcp?"TCP":"UDP")+")";
	}
	
	protected int getPort() {			
		return port;
	}
	
	protected boolean isTcp() {
		return tcp;
	}	
}
