/*
 * Singleton registry of payload prototypes keyed by Byte type id. Payload classes register an
 * instance from their static initializers.
 */
package qnext.external.services.common.data.payload;

import qnext.external.services.lib.data.prototype.PrototypeRegistry;

public class PayloadRegistry extends PrototypeRegistry
{
	private static final PayloadRegistry instance = new PayloadRegistry();
	
	private PayloadRegistry() {
		super();
	}
	
	public static PayloadRegistry getInstance(){
		return instance;
	}

	public Payload lookup(byte b)
	{
		// Boxes the byte id and casts whatever the base class's create returns to Payload.
		Object o = create(new Byte(b));
		return (Payload) o;
	}
	
	@Override
	public Object copy(Cloneable ob) throws CloneNotSupportedException 
	{
		// The cast means only Payload prototypes can be copied; any other Cloneable throws
		// ClassCastException.
		Payload p = (Payload) ob;
		Object o = p.clone();
		return o;
	}
}
